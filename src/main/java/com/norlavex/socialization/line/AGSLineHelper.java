/*
 * Singleton front for sharing to LINE: isInstalled checks for the LINE package, and both share
 * methods go through AGSTools.sendShareIntent with channel TYPE_SHARE_LN, passing either the text
 * or the file path and null for every other argument.
 */
package com.norlavex.socialization.line;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.utils.AGSTools;

/**
 * Shares to the LINE app by an ACTION_SEND intent addressed to it.
 */
public class AGSLineHelper {

    /**
     * Package name that both the install check and the share intent target.
     */
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    private static AGSLineHelper instance = null;

    private AGSLineHelper() {
    }

    public static synchronized AGSLineHelper getInstance() {
        if (instance == null) {
            instance = new AGSLineHelper();
        }
        return instance;
    }

    public boolean isInstalled(Activity activity) {
        return AGSTools.isAppInstalled(activity, LINE_PACKAGE);
    }

    public void lnShareText(Activity activity, String content) {
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_LN, LINE_PACKAGE, null, null, content, null);
    }

    public void lnShareImage(Activity activity, String filePath) {
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_LN, LINE_PACKAGE, null, null, null, filePath);
    }
}
