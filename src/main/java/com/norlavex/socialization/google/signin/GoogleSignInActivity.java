package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.norlavex.socialization.components.AGSHelper;

/**
 * Transparent sign-in screen for Google: reuses the signed-in account unless a logout was asked
 * for, else opens Google's account picker; the result goes to GoogleSignInHelper's callback as
 * (token, uid), then the screen closes.
 */
public class GoogleSignInActivity extends Activity {

    /**
     * Matches the account picker's result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static, set through GoogleSignInHelper.setNeedLogout before the screen opens; used once.
     */
    private static boolean isNeedLogout = false;

    public static void setNeedLogout(boolean needLogout) {
        isNeedLogout = needLogout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignInClient client = GoogleSignIn.getClient(this);
        // Cleared before use, so one logout request signs out only once.
        if (isNeedLogout) {
            isNeedLogout = false;
            client.signOut();
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // A remembered account skips the picker.
        if (account != null) {
            deliver(account);
        } else {
            startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // Any result code other than RESULT_OK counts as no account.
        GoogleSignInAccount account = resultCode == RESULT_OK
                ? GoogleSignIn.getSignedInAccountFromIntent(data) : null;
        if (account == null) {
            // the picker was closed without an account
            if (GoogleSignInHelper.googleSignInCallback != null) {
                GoogleSignInHelper.googleSignInCallback.onCancel();
            }
            finish();
        } else {
            deliver(account);
        }
    }

    private void deliver(GoogleSignInAccount account) {
        String token = account.getIdToken();
        // A missing id token or id is reported as an error, not a cancel.
        if (token == null || account.getId() == null) {
            if (GoogleSignInHelper.googleSignInCallback != null) {
                GoogleSignInHelper.googleSignInCallback.onError();
            }
        } else {
            // achievements connect only after a Google sign-in
            AGSHelper.getInstance().setGoogleSignedIn(true);
            if (GoogleSignInHelper.googleSignInCallback != null) {
                GoogleSignInHelper.googleSignInCallback.onSuccess(token, account.getId());
            }
        }
        // Closes in every case, even when no callback is set.
        finish();
    }
}
