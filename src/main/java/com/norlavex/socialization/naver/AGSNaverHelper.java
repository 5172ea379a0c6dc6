/*
 * Singleton front for the Naver cafe Glink SDK: initNVAPI initialises Glink for one cafe and
 * remembers its id, and each share method opens Glink's article writer with a title, text and an
 * optional image. Every share reports success, result 0, to AGSHelper's share callback as soon as
 * the writer is opened, not when an article is posted.
 */
package com.norlavex.socialization.naver;

import android.app.Activity;

import com.naver.glink.android.sdk.Glink;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/**
 * Naver cafe through Glink: init once per cafe, shares open the cafe's article writer.
 */
public class AGSNaverHelper {

    /**
     * Glink's "no menu chosen": the writer lets the user pick the board.
     */
    private static final int NO_MENU = -1;

    private static AGSNaverHelper instance = null;

    /**
     * Zero means not yet initialised; Glink.init runs only when the cafe id changes, so repeated
     * calls with the same id do nothing, and a cafe id of 0 is never initialised.
     */
    private int initCafeId = 0;

    private AGSNaverHelper() {
    }

    public static synchronized AGSNaverHelper getInstance() {
        if (instance == null) {
            instance = new AGSNaverHelper();
        }
        return instance;
    }

    public void initNVAPI(Activity activity, String clientId, String clientSecret, int cafeId) {
        if (initCafeId != cafeId) {
            Glink.init(activity, clientId, clientSecret, cafeId);
            initCafeId = cafeId;
        }
    }

    public void nvShareText(Activity activity, String title, String content) {
        Glink.startWrite(activity, NO_MENU, title, content);
        onWriterOpened();
    }

    public void nvShareImage(Activity activity, String title, String content, String filePath) {
        Glink.startImageWrite(activity, NO_MENU, title, content, filePath);
        onWriterOpened();
    }

    public void nvShareWebPage(Activity activity, String title, String content, String filePath, String contentUrl) {
        // For example, content "Hi" and url "u" give "Hi\nu"; null or empty content gives the url
        // alone.
        String text = (content == null || content.length() == 0) ? contentUrl : content + "\n" + contentUrl;
        // The image writer is used only for a non-empty path; otherwise a text-only article is
        // opened.
        if (filePath != null && filePath.length() > 0) {
            Glink.startImageWrite(activity, NO_MENU, title, text, filePath);
        } else {
            Glink.startWrite(activity, NO_MENU, title, text);
        }
        onWriterOpened();
    }

    private void onWriterOpened() {
        if (AGSHelper.onAGSShareCallback != null) {
            AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_NV, 0, "");
        }
    }
}
