// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. There is
// no Google account picker here: its answer is the user the run chose with setTestUser, or no
// account (the user closed the picker) when none was chosen. Differences from the real API: the
// client takes no GoogleSignInOptions, and getSignedInAccountFromIntent answers the account (or
// null) directly instead of a Task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {

    private static String testUserId;
    private static String testUserName;
    private static GoogleSignInAccount lastSignedInAccount;

    /** Chooses the Google user the picker signs in (null: the picker is closed); signs out. */
    public static synchronized void setTestUser(String id, String name) {
        testUserId = id;
        testUserName = name;
        lastSignedInAccount = null;
    }

    public static GoogleSignInClient getClient(Activity activity) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }

    /** The picker's answer to getSignInIntent(): the chosen user, now signed in, or null. */
    public static synchronized GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        // The intent's data is ignored; the chosen test user alone decides the answer.
        if (testUserId == null) {
            return null;
        }
        lastSignedInAccount = new GoogleSignInAccount(testUserId, testUserName);
        return lastSignedInAccount;
    }
}
