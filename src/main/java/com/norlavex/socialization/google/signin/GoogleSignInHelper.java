/*
 * Lazily created singleton that stores the caller's callback in a public static field and starts
 * GoogleSignInActivity. The logout flag is handed straight to a static setter on that activity.
 */
package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInHelper {

    public static final int LOGIN_MODE_NORMAL = 0;
    public static final int LOGIN_MODE_IMMEDIATENESS = 1;
    private static GoogleSignInHelper instance = null;
    /**
     * Replaced on every login call, even when activity is null, so only the latest caller hears
     * results.
     */
    public static GoogleSignInCallback googleSignInCallback = null;

    private GoogleSignInHelper() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized GoogleSignInHelper getInstance() {

        if (instance == null) {
            instance = new GoogleSignInHelper();
        }

        return instance;
    }

    public void login(int idLoginMode, Activity activity, GoogleSignInCallback callback) {
        googleSignInCallback = callback;

        // With a null activity the callback is stored but no screen is started.
        if (activity != null) {
            Intent intent = new Intent(activity, GoogleSignInActivity.class);
            activity.startActivity(intent);
        }
    }

    public void setNeedLogout(boolean isNeedLogout) {
        GoogleSignInActivity.setNeedLogout(isNeedLogout);
    }

    public interface GoogleSignInCallback {
        /**
         * Parameter order is token first, then user id, as both callers read it.
         */
        public abstract void onSuccess(String strToken, String strUserID);
        public abstract void onCancel();
        /**
         * Unlike onSuccess, error reports carry no detail.
         */
        public abstract void onError();
    }

}
