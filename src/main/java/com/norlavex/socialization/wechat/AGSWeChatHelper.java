package com.norlavex.socialization.wechat;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.utils.AGSTools;

/**
 * Shares to the WeChat app by an ACTION_SEND intent addressed to it: its timeline screen or its
 * send-to-friend screen.
 */
public class AGSWeChatHelper {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String WX_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";

    private static AGSWeChatHelper instance = null;

    /**
     * wxShareText and wxShareImage start from this activity. Before initIWXAPI it is null, the
     * start throws inside sendShareIntent, and the callback hears 2.
     */
    private Activity activity = null;
    private String appId = null;

    private AGSWeChatHelper() {
    }

    public static synchronized AGSWeChatHelper getInstance() {
        if (instance == null) {
            instance = new AGSWeChatHelper();
        }
        return instance;
    }

    /**
     * Keeps the activity the later shares start from and the app id from the manifest.
     */
    public void initIWXAPI(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    /**
     * False until initIWXAPI, even when WeChat is on the device.
     */
    public boolean isInstalled() {
        return activity != null && AGSTools.isAppInstalled(activity, WX_PACKAGE);
    }

    public void wxShareText(String content, boolean isTimeline) {
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_WX, WX_PACKAGE, screen(isTimeline), null, content, null);
    }

    /**
     * isLocalFile: the path is a file on this device (the only form sent here).
     */
    public void wxShareImage(String path, boolean isTimeline, boolean isLocalFile) {
        // With isLocalFile false nothing is attached and no text goes along, so the intent is sent
        // as text/plain.
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_WX, WX_PACKAGE, screen(isTimeline), null, null,
                isLocalFile ? path : null);
    }

    /**
     * Unlike the other two shares, this one starts from the activity passed in.
     */
    public void wxShareWebPage(Activity activity, String title, String content, String filePath, String url, boolean isTimeline) {
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_WX, WX_PACKAGE, screen(isTimeline), title,
                joinText(content, url), filePath);
    }

    private static String screen(boolean isTimeline) {
        // Both screens are in WX_PACKAGE; the choice is made only by component class name.
        return isTimeline ? WX_TIMELINE_UI : WX_FRIEND_UI;
    }

    /**
     * ("Hi", "u") gives "Hi\nu", ("", "u") gives "u", and ("Hi", null) gives "Hi". (null, null)
     * gives null, so no text extra is sent.
     */
    private static String joinText(String content, String url) {
        if (content == null || content.length() == 0) {
            return url;
        }
        return url == null ? content : content + "\n" + url;
    }
}
