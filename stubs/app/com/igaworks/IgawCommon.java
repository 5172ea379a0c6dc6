// Stand-in for IGAW's com.igaworks.IgawCommon (the kr statistics SDK; its service is not here):
// it records each session call in CALLS so a run can see them.
package com.igaworks;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawCommon {

    /** Every call in order: "startSession", "endSession". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void startSession(Activity activity) {
        CALLS.add("startSession");
        Log.i("IgawCommon", "startSession " + activity.getPackageName());
    }

    public static void endSession() {
        CALLS.add("endSession");
        Log.i("IgawCommon", "endSession");
    }
}
