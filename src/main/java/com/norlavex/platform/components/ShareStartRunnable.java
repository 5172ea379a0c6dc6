package com.norlavex.platform.components;

/**
 * Posted to the UI thread by ShareTask before the image is prepared: shows the progress dialog.
 */
final class ShareStartRunnable implements Runnable {
    private final ShareTask shareTask;

    ShareStartRunnable(ShareTask task) {
        shareTask = task;
    }

    @Override
    public final void run() {
        // Skipped when the dialog is already up, so it is not shown twice.
        if (AGPManager.agpProgress != null && !AGPManager.agpProgress.isShowing()) {
            AGPManager.agpProgress.show();
        }
    }
}
