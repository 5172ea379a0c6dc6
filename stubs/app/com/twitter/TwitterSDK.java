// Stand-in for the Twitter share SDK's com.twitter.TwitterSDK. There is no Twitter service here:
// post() composes the tweet as the SDK does (title, text and link in one status, at most 280
// characters, the image a readable file), records it in POSTS and tells the listener on the main
// thread: 0 with the status when it was posted, 1 with the reason when it was refused.
package com.twitter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterSDK {

    private static final int MAX_STATUS_LENGTH = 280;

    /** Every accepted post: { status, imagePath or null }. */
    public static final List<String[]> POSTS = Collections.synchronizedList(new ArrayList<String[]>());

    private static String consumerKey;
    private static OnTwitterPostListener listener;

    public static void sdkInitialize(Activity activity, String strConsumerKey, String strConsumerSecret,
                                     String strCallback, OnTwitterPostListener postListener) {
        if (strConsumerKey == null || strConsumerKey.length() == 0
                || strConsumerSecret == null || strConsumerSecret.length() == 0) {
            consumerKey = null;
            return;
        }
        consumerKey = strConsumerKey;
        listener = postListener;
    }

    public static void post(String title, String text, String imagePath, String url) {
        StringBuilder status = new StringBuilder();
        for (String part : new String[]{title, text, url}) {
            if (part != null && part.length() > 0) {
                if (status.length() > 0) {
                    status.append('\n');
                }
                status.append(part);
            }
        }
        if (consumerKey == null) {
            report(1, "TwitterSDK is not initialized");
        } else if (status.length() == 0 && imagePath == null) {
            report(1, "nothing to post");
        } else if (status.codePointCount(0, status.length()) > MAX_STATUS_LENGTH) {
            report(1, "status is over " + MAX_STATUS_LENGTH + " characters");
        } else if (imagePath != null && !new File(imagePath).canRead()) {
            report(1, "cannot read image " + imagePath);
        } else {
            POSTS.add(new String[]{status.toString(), imagePath});
            report(0, status.toString());
        }
    }

    private static void report(final int result, final String description) {
        final OnTwitterPostListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPost(result, description);
            }
        });
    }
}
