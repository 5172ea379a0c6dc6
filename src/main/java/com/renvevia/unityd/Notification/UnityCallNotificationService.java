/*
 * Called from the Unity side to start BackgroundService, which is done only if it is not already
 * running. Before starting it, it commits the package name, info URL, main activity name and the
 * icon and name resource ids to shared preferences. ServiceBroadcastReceiver reads these back
 * later. Every call then registers a receiver that records a notification click in a static flag,
 * and sends the TS_START broadcast. GetNotifyClicked returns that flag.
 */
package com.renvevia.unityd.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.renvevia.android.third.Notification.Service.BackgroundService;
import com.unity3d.player.UnityPlayer;

public class UnityCallNotificationService {

    public static String packageName;
    private static String TAG = "UnityCallNotificationService";
    private static final String ProductName = "app_name";
    private static final String IconFileName = "app_icon";
    /**
     * In this class only the click receiver writes this flag, and only to true, so once it is set
     * it stays true for the process.
     */
    public static boolean isClickedNotify  = false;

    public static void startService(String infoUrl, String gameActivityName){

        Log.i(TAG, "UnityCallNotificationService.startService infoUrl="+infoUrl);

        // Only the setup inside this block is skipped when the service already runs; receiver
        // registration and TS_START still happen on every call.
        if(!BackgroundService.checkServiceStatus(UnityPlayer.currentActivity)){

            Log.i(TAG, "This In StarScever =====");
			packageName = UnityPlayer.currentActivity.getApplicationContext().getPackageName();

            // getIdentifier returns 0 when no such resource exists, and that 0 is stored as the
            // id.
            int tempIconId = UnityPlayer.currentActivity.getResources().getIdentifier(IconFileName, "drawable", packageName);
            int tempNameId = UnityPlayer.currentActivity.getResources().getIdentifier(ProductName, "string", packageName);

            SharedPreferences mSharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(BackgroundService.SpName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(BackgroundService.SpKey_packageName, packageName);
            editor.putString(BackgroundService.SpKey_url, infoUrl);
            editor.putString(BackgroundService.SpKey_mainActivity, gameActivityName);
            editor.putInt(BackgroundService.SpKey_iconId, tempIconId);
            editor.putInt(BackgroundService.SpKey_nameId, tempNameId);
            // commit writes synchronously, so the preferences are saved before the service is
            // started below.
            editor.commit();

            Intent startServiceIntent = new Intent(UnityPlayer.currentActivity, BackgroundService.class);
            startServiceIntent.putExtra("packName", packageName);
            startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startService(startServiceIntent);
        }
       
        // ServiceBroadcastReceiver sends "existNotifiClick" when a notification is clicked; this is
        // the game side's answer to it, read back by GetNotifyClicked.
        BroadcastReceiver clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isClickedNotify = true;
            }
        };
        // Each call registers one more receiver and none is unregistered here; several receivers
        // only repeat the same write of true.
        IntentFilter clickFilter = new IntentFilter(BackgroundService.EXISTNOTIFICLICK);
        // The flags overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app, such as the one ServiceBroadcastReceiver sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            UnityPlayer.currentActivity.registerReceiver(clickReceiver, clickFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            UnityPlayer.currentActivity.registerReceiver(clickReceiver, clickFilter);
        }

        //添加广播类 并发送广播
        UnityPlayer.currentActivity.sendBroadcast(new Intent(BackgroundService.TS_START));
    }

    /**
     * Reads the flag without clearing it.
     */
    public static boolean GetNotifyClicked(){
        Log.i(TAG, "GetNotifyClicked = " + isClickedNotify);
        return isClickedNotify;
    }
}
