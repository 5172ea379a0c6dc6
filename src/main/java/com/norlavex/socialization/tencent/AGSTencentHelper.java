/*
 * QQ sharing through a lazily created singleton. Both public share methods go through share, which
 * first checks that the QQ package is installed and reports a missing app to the share callback.
 * Otherwise it joins the link onto the text and hands title, text and the optional image path to
 * AGSTools.sendShareIntent, which reports the outcome.
 */
package com.norlavex.socialization.tencent;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSTools;

/**
 * Shares to the QQ app by an ACTION_SEND intent addressed to it.
 */
public class AGSTencentHelper {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static AGSTencentHelper instance = null;

    private String appId = null;

    private AGSTencentHelper() {
    }

    public static synchronized AGSTencentHelper getInstance() {
        if (instance == null) {
            instance = new AGSTencentHelper();
        }
        return instance;
    }

    public void initTencent(Activity activity, String appId) {
        this.appId = appId;
    }

    public void qqShareWords(Activity activity, String title, String content, String url) {
        share(activity, title, content, null, url);
    }

    public void qqShareImage(Activity activity, String title, String content, String filePath, String url) {
        share(activity, title, content, filePath, url);
    }

    /**
     * qqShare has no installed check of its own, so it is made here; a missing app reports 2.
     */
    private void share(Activity activity, String title, String content, String filePath, String url) {
        if (!AGSTools.isAppInstalled(activity, QQ_PACKAGE)) {
            if (AGSHelper.onAGSShareCallback != null) {
                // 2 is also the failure code sendShareIntent reports, so callers see one code for
                // every failure.
                AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_QQ, 2, "QQ is not installed");
            }
            return;
        }
        String text = content;
        if (url != null) {
            text = (content == null || content.length() == 0) ? url : content + "\n" + url;
        }
        AGSTools.sendShareIntent(activity, AGSGlobal.TYPE_SHARE_QQ, QQ_PACKAGE, null, title, text, filePath);
    }
}
