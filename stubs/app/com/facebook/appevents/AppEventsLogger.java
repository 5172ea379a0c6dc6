// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: app activation is kept
// as a flag, there is no events server here.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private static boolean active;

    public static synchronized void activateApp(Context context) {
        active = true;
    }

    public static synchronized void deactivateApp(Context context) {
        active = false;
    }
}
