package com.norlavex.platform.components;

/**
 * Posted to the UI thread by ShareTask after its start runnable on every path, throttled or not:
 * dismisses the progress dialog.
 */
final class ShareEndRunnable implements Runnable {
    private final ShareTask shareTask;

    ShareEndRunnable(ShareTask task) {
        shareTask = task;
    }

    @Override
    public final void run() {
        // Checks isShowing, so running after the dialog is already closed does nothing.
        if (AGPManager.agpProgress != null && AGPManager.agpProgress.isShowing()) {
            AGPManager.agpProgress.dismiss();
        }
    }
}
