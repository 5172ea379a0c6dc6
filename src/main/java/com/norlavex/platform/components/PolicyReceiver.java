package com.norlavex.platform.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResourceUtil;

/**
 * Hears the device init answer and ends initSDK: the spinner goes and the init listener gets 0 on
 * SUCCESS, else the server's code and message, or 1 with the lost-connection text when the server
 * could not be reached. Answers to other requests are left to their screens.
 */
final class PolicyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the device init answer is handled; the request type tells which request this
        // broadcast answers.
        if (NativeManager.getPassportRequestType() != AGPBindThirdType.deviceInit.ordinal()) {
            return;
        }
        // A missing extra reads as 0, the same as an unreachable server.
        int stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("PolicyReceiver stateCode = " + stateCode);
        // The spinner goes before the listener check, so it closes even with no listener.
        if (AGPManager.agpProgress != null) {
            AGPManager.agpProgress.dismiss();
        }
        if (AGPManager.agpInitListener == null) {
            return;
        }
        // 1 means the server answered; its own code is passed on, with SUCCESS as 0.
        if (stateCode == 1) {
            // AGPPassportResponse ordinal: SUCCESS is 0.
            AGPManager.agpInitListener.onInitSDK(NativeManager.getPassportResponse(),
                    NativeManager.getPassportMessage());
        } else {
            AGPManager.agpInitListener.onInitSDK(1, context.getString(
                    AGPResourceUtil.getStringId(context, "egls_agp_lost_connection")));
        }
    }
}
