// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, for the
// games API. connect() ends, on the main thread, in onConnected when the manifest names a games
// app id and a Google account is signed in (the Google sign-in stand-in's user), else in
// onConnectionFailed with the reason.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Object> apis;
    private volatile GoogleSignInAccount account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
        apis = new ArrayList<>(builder.apis);
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    return;
                }
                ConnectionResult failure = null;
                GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
                if (apis.isEmpty()) {
                    // An empty API list fails here only at connect, with DEVELOPER_ERROR. The real
                    // Builder.build() already throws when no API was added.
                    failure = new ConnectionResult(ConnectionResult.DEVELOPER_ERROR, null, "no API added");
                } else if (!hasGamesAppId()) {
                    failure = new ConnectionResult(ConnectionResult.DEVELOPER_ERROR, null,
                            "no com.google.android.gms.games.APP_ID in the manifest");
                } else if (signedIn == null) {
                    // No resolution is passed, so hasResolution() is false. Play services attaches
                    // the sign-in screen to SIGN_IN_REQUIRED, so startResolutionForResult can open
                    // it.
                    failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null,
                            "no Google account is signed in");
                }
                if (failure != null) {
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(failure);
                    }
                    return;
                }
                account = signedIn;
                for (ConnectionCallbacks c : connectionCallbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** The signed-in Google account the client is connected for; null when not connected. */
    public GoogleSignInAccount getConnectedAccount() {
        return account;
    }

    private boolean hasGamesAppId() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String appId = info.metaData == null ? null : info.metaData.getString("com.google.android.gms.games.APP_ID");
            return appId != null && appId.length() > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Object> apis = new ArrayList<>();
        /**
         * Scopes are stored but never read. The real client asks for them when the user signs in.
         */
        private final List<Object> scopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Object scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
