// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. There is no Facebook app or
// server here: a login signs in the user the run chose with setTestUser (the token is derived from
// the user id, so it is the same on every login of that user) and is cancelled when none was
// chosen, as when the user closes the Facebook dialog. The answer goes to the registered callback;
// as in the SDK, the user's Profile arrives a moment after the login (posted to the main thread).
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

    private static LoginManager instance;
    private static String testUserId;
    private static String testUserFirstName;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Chooses the Facebook user who signs in from now on (null: every login is cancelled); the
     * device starts signed out.
     */
    public static synchronized void setTestUser(String id, String firstName) {
        testUserId = id;
        testUserFirstName = firstName;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * callbackManager is ignored here; the SDK routes the login result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Called by LoginButton. */
    public void logIn() {
        String id;
        String firstName;
        synchronized (LoginManager.class) {
            id = testUserId;
            firstName = testUserFirstName;
        }
        if (id == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        final AccessToken token = new AccessToken("fb-token-" + id, id);
        final Profile profile = new Profile(id, firstName);
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AccessToken.getCurrentAccessToken() == token) {
                    Profile.setCurrentProfile(profile);
                }
            }
        });
        // Success is heard at once inside logIn, before the Profile post runs; the SDK answers
        // only after its login activity returns.
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
