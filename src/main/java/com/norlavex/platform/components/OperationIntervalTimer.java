package com.norlavex.platform.components;

import android.os.Handler;
import android.os.Looper;

/**
 * The throttle of login, pay and share: start() closes AGPManager.isCanOperate and opens it again
 * after INTERVAL_MS on the main looper; a new start() restarts the interval.
 */
final class OperationIntervalTimer {
    static final long INTERVAL_MS = 1000;
    private Handler handler;

    private final Runnable reopen = new Runnable() {
        @Override
        public void run() {
            AGPManager.isCanOperate = true;
        }
    };

    synchronized void start() {
        if (handler == null) {
            // Made lazily on the main looper, so start() may be called from any thread.
            handler = new Handler(Looper.getMainLooper());
        }
        AGPManager.isCanOperate = false;
        // Drops the earlier reopen: starts at 0 and 600 ms reopen at 1600 ms, not at 1000.
        handler.removeCallbacks(reopen);
        handler.postDelayed(reopen, INTERVAL_MS);
    }
}
