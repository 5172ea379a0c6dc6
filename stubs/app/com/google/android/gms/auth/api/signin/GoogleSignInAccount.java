// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    /** Derived from the user id, so it is the same on every sign-in of that user. */
    public String getIdToken() {
        // Never null here, unlike the real account when the options asked for no ID token.
        return "google-id-token-" + id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
