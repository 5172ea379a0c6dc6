// Stand-in for the Facebook SDK's com.facebook.CallbackManager. The real manager routes the result
// of the Facebook login/share activity to the registered callback; the stand-ins here answer
// without an activity round trip, so no activity result is ever pending for it.
package com.facebook;

import android.content.Intent;

/**
 * Here onActivityResult always answers false, unlike the SDK's manager, which answers true when a
 * registered callback takes the result.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
