/*
 * Singleton wrapper around TwitterSDK for sharing text, images and web pages. initTWAPI
 * initializes the SDK once with a listener that forwards each post result to
 * AGSHelper.onAGSShareCallback, tagged TYPE_SHARE_TW. The share methods fill in empty text and
 * pass title, text, image path and URL to TwitterSDK.post. Results arrive only through that
 * listener, since post returns nothing here.
 */
package com.norlavex.socialization.twitter;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.twitter.OnTwitterPostListener;
import com.twitter.TwitterSDK;

public class AGSTwitterHelper {

    /**
     * Non-null once initTWAPI has run, so it also marks the SDK as initialized.
     */
    private static OnTwitterPostListener onTwitterPostListener = null;
    private static AGSTwitterHelper instance = null;

    private AGSTwitterHelper() {
    }

    public static synchronized AGSTwitterHelper getInstance() {
        if (instance == null) {
            instance = new AGSTwitterHelper();
        }

        return instance;
    }

    /**
     * 初始化Twitter API
     *
     * @param strConsumerKey
     * @param strConsumerSecret
     * @param strCallback
     */
    public void initTWAPI(Activity activity, String strConsumerKey, String strConsumerSecret, String strCallback) {
        // A second call, even with different keys or callback, changes nothing.
        if (onTwitterPostListener == null) {
            onTwitterPostListener = new OnTwitterPostListener() {
                @Override
                public void onPost(int iRet, String strDescription) {
                    // With no share callback registered, the post result is dropped.
                    if (AGSHelper.onAGSShareCallback != null) {
                        AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_TW, iRet, strDescription);
                    }
                }
            };
            TwitterSDK.sdkInitialize(activity, strConsumerKey, strConsumerSecret, strCallback, onTwitterPostListener);
        }
    }

    public void twShareText(Activity activity, String strTitle, String strContentText) {
        // Null or empty title and text both become "", so post never receives null for them.
        if (strTitle == null || strTitle.length() == 0) {
            strTitle = "";
        }
        if (strContentText == null || strContentText.length() == 0) {
            strContentText = "";
        }

        // A plain text post passes no image and no URL.
        TwitterSDK.post(strTitle, strContentText, null, null);
    }

    public void twShareImage(Activity activity, String strTitle, String strContentText, String strImagePath) {
        // Here the title is passed as given, even if null, unlike in twShareText.
        if (strContentText == null || strContentText.length() == 0) {
            strContentText = "";
        }
        // Without an image path the call returns silently and no share callback fires.
        if (strImagePath == null || strImagePath.length() == 0) {
            return;
        }

        TwitterSDK.post(strTitle, strContentText, strImagePath, null);
    }

    public void twShareWebPage(Activity activity, String strTitle, String strContentText, String strImagePath, String strContentURL) {
        if (strContentText == null || strContentText.length() == 0) {
            strContentText = "";
        }
        // A web page share needs both an image path and a URL; missing either returns silently.
        if (strImagePath == null || strImagePath.length() == 0) {
            return;
        }
        if (strContentURL == null || strContentURL.length() == 0) {
            return;
        }

        TwitterSDK.post(strTitle, strContentText, strImagePath, strContentURL);
    }

}
