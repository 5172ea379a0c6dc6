package com.norlavex.socialization.google.games;

import android.app.Activity;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /**
     * Starts the result's resolution (its answer comes back to onActivityResult with requestCode);
     * a result without one, or a resolution that cannot start, shows errorStringId.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, int errorStringId) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                // True only when a resolution started; its answer then arrives in
                // onActivityResult.
                return true;
            } catch (IntentSender.SendIntentException e) {
                // the resolution is gone; try connecting again
                client.connect();
                return false;
            }
        }
        // An errorStringId of 0 shows no message.
        if (errorStringId != 0) {
            Toast.makeText(activity, activity.getString(errorStringId), Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
