package com.norlavex.platform.components;

import android.os.Bundle;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSManager;

import java.io.File;

/**
 * Runs off the UI thread so the image can be saved; UI start and end steps are posted back through
 * runOnUiThread.
 */
final class ShareTask extends Thread {
    private final Bundle shareBundle;

    ShareTask(Bundle bundle) {
        shareBundle = bundle;
    }

    @Override
    public final void run() {
        AGPDebugUtil.printInfo("AGPManager -> openShare():executed");

        String contentTitle = shareBundle.getString("contentTitle", "");
        String contentText = shareBundle.getString("contentText", "");
        String contentImagePath = shareBundle.getString("contentImage", null);
        String contentUrl = shareBundle.getString("contentUrl", null);

        AGPManager.getGameActivity().runOnUiThread(new ShareStartRunnable(this));

        // A null image path makes new File throw, ending the thread after the start runnable was
        // posted.
        File file = new File(contentImagePath);
        if (!file.exists() || !file.isFile()) {
            // A path that is not an existing file is treated as a drawable name and saved as PNG,
            // replacing the path.
            contentImagePath = AGPStorageUtil.saveDrawableToPng(AGPManager.getGameActivity(), contentImagePath);
        }

        // When throttled or sharing is closed, the end runnable is never posted, so whatever the
        // start runnable began stays open.
        if (AGPManager.isCanOperate) {
            AGPManager.operationIntervalTimer.start();
            if (AGPConfigManager.getInstance().isShareChannelOpen()) {
                AGSManager.openShare(
                        AGPManager.getGameActivity(),
                        contentTitle,
                        contentText,
                        contentImagePath,
                        contentUrl);
                AGPManager.getGameActivity().runOnUiThread(new ShareEndRunnable(this));
            }
        }
    }
}
