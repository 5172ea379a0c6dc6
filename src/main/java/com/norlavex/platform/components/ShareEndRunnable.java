package com.norlavex.platform.components;

/**
 * Posted to the UI thread by ShareTask once the share screen was asked for: dismisses the progress
 * dialog.
 */
final class ShareEndRunnable implements Runnable {
    private final ShareTask shareTask;

    ShareEndRunnable(ShareTask task) {
        shareTask = task;
    }

    @Override
    public final void run() {
        if (AGPManager.agpProgress != null && AGPManager.agpProgress.isShowing()) {
            AGPManager.agpProgress.dismiss();
        }
    }
}
