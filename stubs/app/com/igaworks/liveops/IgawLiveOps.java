// Stand-in for IGAW's com.igaworks.liveops.IgawLiveOps (push and popup ads; the ad service is not
// here): it records each call in CALLS. This ad service holds no campaign, so a popup that is
// asked for is shown as closed at once: the listener hears onCancelPopupBtnClick on the main
// thread.
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawLiveOps {

    /** Every call in order, e.g. "initialize", "enableService:true", "showPopUp:egls_login". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        CALLS.add(call);
        Log.i("IgawLiveOps", call);
    }

    public static void initialize(Context context) {
        record("initialize");
    }

    public static void enableService(Context context, boolean enable) {
        record("enableService:" + enable);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        record("onNewIntent:" + (intent == null ? null : intent.getDataString()));
    }

    public static void resume(Activity activity) {
        record("resume");
    }

    public static void showPopUp(Activity activity, String spaceKey, final LiveOpsPopupEventListener listener) {
        record("showPopUp:" + spaceKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelPopupBtnClick();
            }
        });
    }
}
