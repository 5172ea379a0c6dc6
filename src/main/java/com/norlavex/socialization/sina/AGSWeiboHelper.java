/*
 * Weibo sharing through a lazily created singleton: initWBAPI stores the activity and app key, and
 * isInstalled needs that stored activity. The two share methods use the activity passed to them
 * instead. They hand the text, plus an image path for wbShareImage, to AGSTools.sendShareIntent
 * addressed to the Weibo package.
 */
package com.norlavex.socialization.sina;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.utils.AGSTools;

/**
 * Shares to the Weibo app by an ACTION_SEND intent addressed to it.
 */
public class AGSWeiboHelper {

    private static final String WB_PACKAGE = "com.sina.weibo";

    private static AGSWeiboHelper instance = null;

    private Activity activity = null;
    private String appKey = null;

    private AGSWeiboHelper() {
    }

    public static synchronized AGSWeiboHelper getInstance() {
        if (instance == null) {
            instance = new AGSWeiboHelper();
        }
        return instance;
    }

    public void initWBAPI(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }

    public boolean isInstalled() {
        // False before initWBAPI has stored an activity, whether or not the app is on the device.
        return activity != null && AGSTools.isAppInstalled(activity, WB_PACKAGE);
    }

    public void wbShareText(Activity activity, String content) {
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_WB, WB_PACKAGE, null, null, content, null);
    }

    public void wbShareImage(Activity activity, String content, String filePath) {
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_WB, WB_PACKAGE, null, null, content, filePath);
    }
}
