/*
 * Owns at most one heartbeat thread per service instance: onStartCommand creates it if it is
 * absent, and onDestroy interrupts it and drops it.
 */
package com.norlavex.platform.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norlavex.platform.natives.NativeManager;

/**
 * Started by AGPConfigManager.startHeartbeat() after a login and stopped by AGPManager.onDestory();
 * while it runs, a background thread sends the platform heartbeat at once and then every
 * HEARTBEAT_INTERVAL milliseconds.
 */
public class AGPNetworkCommunicationService extends Service {

    static final long HEARTBEAT_INTERVAL = 60 * 1000L;

    private Thread heartbeatThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts also reach here, and the null check keeps a single loop running.
        if (heartbeatThread == null) {
            heartbeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        NativeManager.heartbeat();
                        try {
                            Thread.sleep(HEARTBEAT_INTERVAL);
                        } catch (InterruptedException e) {
                            // An interrupt during sleep, or one set while heartbeat() was running,
                            // ends the loop here.
                            return;
                        }
                    }
                }
            }, "AGPHeartbeat");
            // As a daemon, the thread never keeps the process alive by itself.
            heartbeatThread.setDaemon(true);
            heartbeatThread.start();
        }
        // Sticky: the system may restart the service with a null intent, which this method
        // ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
            // Cleared so that a later start builds a fresh thread.
            heartbeatThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
