/*
 * Receives broadcasts for three actions, which are device boot, notification cancel and
 * notification click. On boot it starts BackgroundService. On cancel it sends
 * BackgroundService.EXISTNOTIFICALCEL to the app. On click it sends EXISTNOTIFICLICK and then
 * brings the game to the front. To do that it reads the package and main activity names from the
 * shared preferences that UnityCallNotificationService.startService writes. A running task of that
 * package, if one is found, supplies the activity to launch instead.
 */
package com.renvevia.android.third.Notification.Service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

public class ServiceBroadcastReceiver extends BroadcastReceiver{

    private static final String BOOT_COMPLETE_ACTION = Intent.ACTION_BOOT_COMPLETED;
    private static final String NOTIFICATION_CLICK = "notification_clicked";
    private static final String NOTIFICATION_CALCEL = "notification_canceled";
    private static String TAG = "ServiceBroadcastReceiver";

    /**
     * Both names are cached on this receiver instance and read from preferences only while they
     * are still null.
     */
    private String pkgName;
    private String gameActivityName;

	@Override
	public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "VVVVVVVVVVVVVVVVVVVVVVV");

        Log.i(TAG, intent.getAction().toString()+"===========");

        // The three checks are separate ifs, not else-if, but the action strings differ, so at
        // most one branch runs per broadcast.
        if(intent.getAction().equals(BOOT_COMPLETE_ACTION))
        {
            Log.i(TAG, "=== Start BOOT_COMPLETE_ACTION ===");
            Intent bootStartIntent = new Intent(Intent.ACTION_RUN);
            bootStartIntent.setClass(context, BackgroundService.class);
            bootStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(bootStartIntent);
        }

        //用户通知					Clean键
        if(intent.getAction().equals(NOTIFICATION_CALCEL)){

            Log.i(TAG, "NOTIFICATION_CALCEL");
            //android And Unity 工程内必须建立一致的广播及响应用户自定义容错
            context.sendBroadcast(new Intent(BackgroundService.EXISTNOTIFICALCEL));
        }
        //用户通知					单击通知栏 -- 进入游戏
        if(intent.getAction().equals(NOTIFICATION_CLICK))
        {
            Log.i(TAG, "NOTIFICATION_CLICK");
            //android And Unity 工程内必须建立一致的广播及响应用户自定义点击通知栏
            context.sendBroadcast(new Intent(BackgroundService.EXISTNOTIFICLICK));

            if(pkgName == null)
            {
                SharedPreferences packSharedPreferences = context.getSharedPreferences(BackgroundService.SpName, Context.MODE_PRIVATE);
                // Falls back to this fixed package name when the key was never written, for
                // example if the boot path ran before any startService call.
                pkgName = packSharedPreferences.getString(BackgroundService.SpKey_packageName, "tsjj.renvevia.com.renvevia");
            }
            Log.i(TAG, "pkgName = " + pkgName);
            if(gameActivityName == null)
            {
                SharedPreferences packSharedPreferences = context.getSharedPreferences(BackgroundService.SpName, Context.MODE_PRIVATE);
                // Defaults to an empty string, which ends the click handling at the check below
                // unless a running task supplies a name.
                gameActivityName = packSharedPreferences.getString(BackgroundService.SpKey_mainActivity, "");
            }
            Log.i(TAG, "gameActivityName = " + gameActivityName);
            ActivityManager.RunningTaskInfo forWardTask = null;
            forWardTask  = IsTianSuRunning(context, pkgName);

            // A running task's base activity class replaces the stored name, so the existing task
            // is resumed rather than a fresh start of the saved activity.
            if(forWardTask != null)
            {
                gameActivityName = forWardTask.baseActivity.getClassName();
            }
            // The click broadcast has already gone out at this point, so returning here only skips
            // bringing the game to the front.
            if(gameActivityName == null || gameActivityName.isEmpty())
            {
                Log.i(TAG, "gameActivityName is null !!!");
                return;
            }

            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName(pkgName, gameActivityName));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces the whole flag set, so CLEAR_TOP from above is dropped and only
            // NEW_TASK and RESET_TASK_IF_NEEDED remain. NEW_TASK is needed to start an activity
            // from a receiver's context.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            context.startActivity(launchIntent);
        }
	}

    /**
     * Returns the first task whose top or base activity belongs to pkName. It returns null when no
     * task matches or when the task list cannot be read because of a SecurityException.
     * Integer.MAX_VALUE asks for as many tasks as the system will report.
     */
    private RunningTaskInfo IsTianSuRunning(Context context, String pkName) {
        RunningTaskInfo runningForWrodTaskInfo = null;
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> lists = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
            for (RunningTaskInfo running : lists) {
                if(running.topActivity.getPackageName().equals(pkName) ||running.baseActivity.getPackageName().equals(pkName))
                {
                    runningForWrodTaskInfo = running;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return runningForWrodTaskInfo;
    }

}
