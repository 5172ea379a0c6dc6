// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (the tw statistics; its service is
// not here): one instance that keeps what it is given (started, customer user id, each event with
// its values) so a run can see it, and logs each call.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Events in order: { name, values } */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    public volatile boolean started = false;
    public volatile String customerUserId = null;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        started = true;
        Log.i("AppsFlyerLib", "start " + context.getPackageName());
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, new HashMap<String, Object>(eventValues)});
        Log.i("AppsFlyerLib", "logEvent " + eventName + " " + eventValues.keySet());
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
        Log.i("AppsFlyerLib", "setCustomerUserId " + userId);
    }
}
