// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. The real dialog hands the
// content to the Facebook app and reports through the registered callback; here the shown content
// is checked as the SDK validates it, recorded in SHOWN, and the callback hears success (with a
// post id) on the main thread, or cancel for content the SDK would refuse.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {

    /** Content of every accepted share, in order. */
    public static final List<Object> SHOWN = Collections.synchronizedList(new ArrayList<Object>());

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * callbackManager is ignored here; the SDK registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void show(final Object content) {
        final boolean valid = isValid(content);
        final String postId;
        if (valid) {
            synchronized (SHOWN) {
                SHOWN.add(content);
                // A post id is made up here, not Facebook's: the third accepted share of package p
                // gets "p_3".
                postId = activity.getPackageName() + "_" + SHOWN.size();
            }
        } else {
            postId = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (valid) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    private static boolean isValid(Object content) {
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            if (link.getImageUrl() != null && !isWebUrl(link.getImageUrl().getScheme())) {
                return false;
            }
            return link.getContentUrl() != null
                    || !isEmpty(link.getContentDescription()) || !isEmpty(link.getContentTitle());
        }
        if (content instanceof SharePhotoContent) {
            List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
            if (photos.isEmpty()) {
                return false;
            }
            for (SharePhoto photo : photos) {
                if (photo == null || photo.getBitmap() == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean isWebUrl(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
