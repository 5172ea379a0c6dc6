package com.norlavex.platform.components;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.utils.AGSFileUtil;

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

        // A null, empty or web image path is passed on as it is.
        if (!TextUtils.isEmpty(contentImagePath) && !AGSFileUtil.isUrl(contentImagePath)) {
            File file = new File(contentImagePath);
            if (!file.exists() || !file.isFile()) {
                // A local path that is not an existing file is treated as a drawable name and saved
                // as PNG, replacing the path.
                contentImagePath = AGPStorageUtil.saveDrawableToPng(AGPManager.getGameActivity(), contentImagePath);
            }
        }

        // When throttled or sharing is closed nothing is shared, but the end runnable still
        // follows the start one.
        if (AGPManager.isCanOperate) {
            AGPManager.operationIntervalTimer.start();
            if (AGPConfigManager.getInstance().isShareChannelOpen()) {
                AGSManager.openShare(
                        AGPManager.getGameActivity(),
                        contentTitle,
                        contentText,
                        contentImagePath,
                        contentUrl);
            }
        }
        AGPManager.getGameActivity().runOnUiThread(new ShareEndRunnable(this));
    }
}
