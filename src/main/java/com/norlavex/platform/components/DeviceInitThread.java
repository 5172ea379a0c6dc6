package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.norlavex.platform.natives.NativeManager;

/**
 * Device init: registers the PolicyReceiver that hears the answer on the game activity, then asks
 * NativeManager, both on the main thread so the receiver is in place before the answer is sent.
 */
final class DeviceInitThread extends Thread {

    @Override
    public void run() {
        final Activity activity = AGPManager.getGameActivity();
        // This thread only hands the work to the main thread; registration and the request run
        // there in this order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second init replaces the receiver of the first one.
                if (AGPManager.policyReceiver != null) {
                    try {
                        // unregisterReceiver throws IllegalArgumentException when the receiver is
                        // not registered on this activity.
                        activity.unregisterReceiver(AGPManager.policyReceiver);
                    } catch (IllegalArgumentException e) {
                        // registered on an earlier game activity
                    }
                }
                AGPManager.policyReceiver = new PolicyReceiver();
                IntentFilter filter = new IntentFilter(NativeManager.ACTION_RECEIVER);
                // Android 13 and up takes an export flag; not exported means only this app's
                // broadcasts reach the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(AGPManager.policyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(AGPManager.policyReceiver, filter);
                }
                // Sent after registration, so the answer cannot arrive before a receiver is
                // listening.
                NativeManager.deviceInit();
            }
        });
    }
}
