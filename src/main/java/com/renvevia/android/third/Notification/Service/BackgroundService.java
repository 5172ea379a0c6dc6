/*
 * Runs as a started service that watches whether one configured app package appears in the running
 * task list and, while it does not, posts reminder notifications on schedules downloaded as JSON.
 * onStart reads the package name, feed URL and resource ids from shared preferences, restores the
 * last time the app was seen, starts the single watch thread and fetches the schedule on a worker
 * thread. The watch thread wakes about every 30 seconds and records when the app was last seen.
 * While the app is absent, it runs the looping reminder and the five fixed-schedule checks once
 * per new clock minute. Those checks read lists that requestInfoFromService replaces, and they
 * share idle-time state with the broadcast receiver and showNotification.
 */
package com.renvevia.android.third.Notification.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renvevia.android.third.Notification.utils.JsonExpress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service {
    /**
     * Actions handled by serviceReceiver: the two notification ones clear isExistTianSuNotifi, and
     * TS_START marks the watched app as running and leaves loop mode.
     */
    public static final String EXISTNOTIFICALCEL = "existNotifiCalcel";
    public static final String EXISTNOTIFICLICK = "existNotifiClick";
    public static final String TS_START = "tsstart";
    private static String VER = "140924.1507";
    private static String TAG = "BackgroundService";
    /**
     * Preferences file and keys that onStart reads to learn which package to watch, where to fetch
     * the schedule, and which icon and notification id to use.
     */
    public static final String SpName = "packNameFile";
    public static final String SpKey_packageName = "PackageName";
    public static final String SpKey_url = "NotifyUrl";
    public static final String SpKey_mainActivity = "GameActivityName";
    public static final String SpKey_iconId = "IconId";
    public static final String SpKey_nameId = "NameId";

    public static String infoUrl = "";
    /**
     * Number of watch-loop passes since onStart reset it; taken modulo gapMinsCheckUnityIsRunning
     * to pick the passes that query the task list.
     */
    private int checkUnityRunningCounter;
    private final int sleepTime = 30 * 1000; // 30 sec
    /**
     * Both gaps are used as divisors. A value of 1 makes the running check happen on every
     * 30-second pass. A value of 10 refetches the schedule whenever the idle minute count is a
     * multiple of 10.
     */
    private int gapMinsCheckUnityIsRunning = 1;
    private int gapMinsGetMessage = 10;

    /**
     * lastGameCalendar is the last moment the watched app was seen, and all idle-minute counts are
     * measured from it. nowCalendar is the time of the current watch pass. installCalendar is when
     * this service instance was created.
     */
    private Calendar lastGameCalendar = null;
    private Calendar nowCalendar = null;
    private Calendar installCalendar = null;
    private String packageName = null;
    private String notifyUrl = "";
    private int IconResId = 0;
    private int NameResId = 0;
    /**
     * isExistTianSuNotifi is set when a notification is posted and cleared by the receiver.
     * isTianshuRunning is written by both the watch thread and the receiver, and each task-list
     * check overwrites it.
     */
    private boolean isExistTianSuNotifi = false;
    private boolean isTianshuRunning = false;

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        // A TS_START broadcast turns loop mode off, so the looping reminder starts again from its
        // trigger tiers in the next idle stretch. The running flag it sets holds only until the
        // watch thread's next task-list check.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "This In BackgroundService ServiceBroadcastReceiver OnReceive");
            Log.i(TAG, intent.getAction() + "=======");
            if (intent.getAction().equals(EXISTNOTIFICALCEL)) {
                Log.i(TAG, "onReceive = EXISTNOTIFICALCEL");
                isExistTianSuNotifi = false;
            }
            if (intent.getAction().equals(EXISTNOTIFICLICK)) {
                Log.i(TAG, "onReceive = EXISTNOTIFICLICK");
                isExistTianSuNotifi = false;
            }
            if (intent.getAction().equals(TS_START)) {
                Log.i(TAG, "onReceive = TS_START");
                isTianshuRunning = true;
                loopTipMode = false;
            }

        }
    };

    /**
     * Set only by onDestroy and read by the watch thread; volatile makes the change visible across
     * threads, so the loop ends before starting another pass.
     */
    private volatile boolean isDestroyed = false;

    /**
     * A loop of about 30-second passes until the service is destroyed. An interrupt is only
     * logged, and the loop goes on with its next pass.
     */
    private Thread mThread = new Thread() {
        // Each pass checks whether the app is running and detects a change of clock minute. It
        // then either runs the notification checks (app absent, new minute) or resets idle state
        // (app present), and finally sleeps.
        @Override
        public void run() {
            while (!isDestroyed) {
                try {
                    checkUnityRunningCounter++;
                    Log.i("HIPPO", "checkUnityRunningisTianshuRunning : " + isTianshuRunning);
                    Log.i("HIPPO", "checkUnityRunningCounter : " + checkUnityRunningCounter);
                    Log.i("HIPPO", "checkUnityRunninggapMinsCheckUnityIsRunning : " + gapMinsCheckUnityIsRunning);
                    // With gapMinsCheckUnityIsRunning at 1 every pass qualifies; a value of N
                    // would query the task list every N passes, roughly every N times 30 seconds.
                    if (checkUnityRunningCounter % gapMinsCheckUnityIsRunning == 0) {
                        Log.i(TAG, " Tian shu Checking In running");
                        isTianshuRunning = IsTianSuRunning(packageName);
                        Log.i(TAG, "Return IsTianSuRunning ====== :" + isTianshuRunning);

                        if (isTianshuRunning) {
                            // Saves lastGameCalendar before the else branch below moves it to now,
                            // so the stored value lags at most one pass. A restart of the service
                            // resumes idle counting from that stored moment.
                            SharedPreferences mSharedPreferences = getSharedPreferences("lastTimeData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putLong("lastMillis", lastGameCalendar.getTimeInMillis());
                            editor.commit();
                        }
                    }

                    Boolean changeMinuteed = false;

                    Calendar nowCalendarTemp = Calendar.getInstance();
                    // Compares day of year, hour and minute instead of milliseconds, so
                    // changeMinuteed is true only on the first pass inside a new clock minute.
                    // Because nowCalendar is replaced on every pass, the checks do not run twice
                    // in the same minute.
                    if (nowCalendar.get(Calendar.DAY_OF_YEAR) != nowCalendarTemp.get(Calendar.DAY_OF_YEAR) ||
                            nowCalendar.get(Calendar.HOUR_OF_DAY) != nowCalendarTemp.get(Calendar.HOUR_OF_DAY) ||
                            nowCalendar.get(Calendar.MINUTE) != nowCalendarTemp.get(Calendar.MINUTE)) {
                        changeMinuteed = true;
                    }
                    // Updated before the checks because every check, GetPassMinute and
                    // GetLoopPassMinute read nowCalendar as the current time.
                    nowCalendar = nowCalendarTemp;


                    if (!isTianshuRunning)
                    {
                        if (changeMinuteed) {
                            Log.i(TAG, "Tian shu is NOT running");
                            Log.i(TAG, "======================== isExistTianSuNotifi = " + isExistTianSuNotifi);
                            Log.i(TAG, "======================== lastGameCalendar  at " + lastGameCalendar.get(Calendar.HOUR_OF_DAY) + ":" + lastGameCalendar.get(Calendar.MINUTE));
                            int passTime = GetPassMinute();
                            Log.i(TAG, "======================== passTime = " + passTime);

                            // passTime is whole idle minutes, so the schedule is refetched at idle
                            // minutes 0, 10, 20 and so on. Minute 0 only occurs in the first
                            // minute after the app was last seen.
                            if (passTime % gapMinsGetMessage == 0) {
                                requestInfo();
                            }
                            // Several checks can post in the same minute, and since all posts use
                            // the same notification id, the last one posted in this order is the
                            // one left showing.
                            CheckNotifyType1();
                            CheckNotifyType3();
                            CheckNotifyType5();
                            CheckNotifyType7();
                            CheckNotifyType9();
                            CheckNotifyType11();
                        }
                    } else {
                        // While the app runs, the per-idle-stretch records are reset. notifyedList
                        // lets type 7 entries fire again after the next absence, loop mode returns
                        // to trigger tiers, and lastGameCalendar moves to now so idle minutes
                        // restart at zero.
                        notifyedList.clear();
                        loopTipMode = false;
                        Log.i(TAG, "Tian shu is  running");

                        lastGameCalendar = Calendar.getInstance();
                        Log.i(TAG, "************************** lastGameCalendar  at " + lastGameCalendar.get(Calendar.HOUR_OF_DAY) + ":" + lastGameCalendar.get(Calendar.MINUTE));
                    }
                    Thread.sleep(sleepTime);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * loopTimeList holds objects with triggerTimes and remindTimes, and loopContentList holds
     * subject and body pairs picked at random. loopTipCalendar marks the last loop notification
     * once loopTipMode is on.
     */
    private JSONArray loopTimeList = null;
    private JSONArray loopContentList = null;
    private int loopTipTime = 0;
    private boolean loopTipMode = false;
    private Calendar loopTipCalendar = null;

    /**
     * One list per typeId accepted by requestInfoFromService. notifyedType5 and notifyedType11
     * limit those types to one post, and notifyedList holds the type 7 condition strings already
     * used in the current idle stretch.
     */
    private ArrayList<JSONObject> notifyInfoList3 = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> notifyInfoList5 = new ArrayList<JSONObject>();
    private boolean notifyedType5 = false;
    private ArrayList<JSONObject> notifyInfoList7 = new ArrayList<JSONObject>();
    private ArrayList<String> notifyedList = new ArrayList<String>();
    private ArrayList<JSONObject> notifyInfoList9 = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> notifyInfoList11 = new ArrayList<JSONObject>();
    private boolean notifyedType11 = false;

    /**
     * Registers the one receiver for the three actions at the highest priority, and records the
     * creation time that the type 11 day count starts from; onDestroy unregisters the receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilterCancel = new IntentFilter();
        intentFilterCancel.addAction(EXISTNOTIFICALCEL);
        intentFilterCancel.setPriority(Integer.MAX_VALUE);
        registerReceiver(serviceReceiver, intentFilterCancel);
        Log.i(TAG, "intentFilterCancel.addAction(EXISTNOTIFICALCEL)");

        IntentFilter intentFilterClick = new IntentFilter();
        intentFilterClick.addAction(EXISTNOTIFICLICK);
        intentFilterClick.setPriority(Integer.MAX_VALUE);
        registerReceiver(serviceReceiver, intentFilterClick);
        Log.i(TAG, "intentFilterCancel.addAction(EXISTNOTIFICLICK)");


        IntentFilter intentFilterTsStart = new IntentFilter();
        intentFilterTsStart.addAction(TS_START);
        intentFilterTsStart.setPriority(Integer.MAX_VALUE);
        registerReceiver(serviceReceiver, intentFilterTsStart);
        Log.i(TAG, "intentFilterCancel.addAction(TS_START)");

        installCalendar = Calendar.getInstance();
        Log.i(TAG, "installCalendar  at " + installCalendar.get(Calendar.HOUR_OF_DAY) + ":" + installCalendar.get(Calendar.MINUTE));
    }


    /**
     * Runs on every start request, so preferences and both calendars are reloaded and
     * notifyedType5 is cleared each time, while notifyedType11 keeps its value.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

        Log.i(TAG, "BackgroundService.onStart VER=" + VER);

        SharedPreferences sp = getSharedPreferences(SpName, MODE_PRIVATE);
        packageName = sp.getString(SpKey_packageName,
                "tsjj.renvevia.com.renvevia");
        notifyUrl = sp.getString(SpKey_url, "");
        IconResId = sp.getInt(SpKey_iconId, 0);
        NameResId = sp.getInt(SpKey_nameId, 0);

        Log.i(TAG, "packageName = " + packageName + ", notifyUrl = "
                + notifyUrl + ", iconId = " + IconResId + ", nameId = "
                + NameResId);

        // nowCalendar has to be set before the watch thread is started below, because its first
        // pass reads the field directly.
        nowCalendar = Calendar.getInstance();
        lastGameCalendar = Calendar.getInstance();
        SharedPreferences spLastTimeData = getSharedPreferences("lastTimeData", MODE_PRIVATE);
        if (spLastTimeData != null) {
            // When nothing was saved, the default is the current time, so idle minutes count from
            // this start; a saved value carries idle time across service restarts.
            long lastMillis = spLastTimeData.getLong("lastMillis", System.currentTimeMillis());
            if (lastMillis > 0) {
                Log.i(TAG, "GetLastGameCalender form localSave lastMillis=" + lastMillis);
                lastGameCalendar.setTimeInMillis(lastMillis);
            }
        }
        Log.i(TAG, "nowCalendar  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE));
        Log.i(TAG, "lastGameCalendar  at " + lastGameCalendar.get(Calendar.HOUR_OF_DAY) + ":" + lastGameCalendar.get(Calendar.MINUTE));

        notifyedType5 = false;

        // The watch loop is started from a separate short-lived thread, with the counter reset
        // first; a later start of the service keeps the loop that runs.
        new Thread(new Runnable() {
            public void run() {
                checkUnityRunningCounter = 0;
                if (mThread.getState() == Thread.State.NEW) {
                    mThread.start();
                }
            }

        }).start();

        // Fetches the schedule once per start; later fetches come from the watch loop at every
        // tenth idle minute.
        requestInfo();
    }

    /**
     * isDestroyed is set before the interrupt, so the thread woken from its sleep sees it at the
     * while condition and stops instead of starting another pass.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        mThread.interrupt();
        unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    /**
     * Returns null, so a bind request gets no binder, and LocalBinder below is not handed out by
     * this method.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "============> BackgroundService.onBind");
        return null;
    }

    /**
     * Returning false means the system does not call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "BackgroundService.onUnbind");
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "BackgroundService.onRebind");
    }

    /**
     * Looping reminder. Finds the tier that idle minutes have reached, posts when idle minutes are
     * a multiple of its triggerTimes, and then switches to loop mode. In loop mode it posts every
     * remindTimes minutes after the previous loop post, until the watched app is seen again.
     */
    private void CheckNotifyType1() {
        Log.i(TAG, "");
        Log.i(TAG, "CheckNotifyType1  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE));

        // Without both lists there is nothing to schedule or show, so loop mode and loopTipTime
        // are left as they were.
        if (loopTimeList == null || loopTimeList.length() == 0 || loopContentList == null || loopContentList.length() == 0) {
            Log.w(TAG, "loopTimeList or loopContentList= null");
            return;
        }

        int checkPassTime = 0;
        int passTime = GetPassMinute();

        try {
            int maxLoopTime = 0;
            for (int i = 0; i < loopTimeList.length(); i++) {
                JSONObject loopTimesListInfo = loopTimeList.getJSONObject(i);
                int triggerTimes = loopTimesListInfo.getInt("triggerTimes");
                int remindTimes = loopTimesListInfo.getInt("remindTimes");
                Log.w(TAG, "loopTimeList" + i + " triggerTimes=" + triggerTimes + " remindTimes=" + remindTimes);

                // Keeps the largest triggerTimes not above passTime, and the later entry wins
                // ties. With tiers {30, 60} and {120, 30}, at 130 idle minutes maxLoopTime becomes
                // 120 and loopTipTime 30. At 20 minutes maxLoopTime stays 0 and loopTipTime keeps
                // its previous value.
                if (passTime >= triggerTimes && triggerTimes >= maxLoopTime) {
                    maxLoopTime = triggerTimes;
                    loopTipTime = remindTimes;
                }
            }

            // In loop mode the count restarts at the last loop post, but loopTipTime still follows
            // total idle minutes. With the tiers above it posts at idle minute 30, again 60
            // minutes later at 90, then every 30 minutes from idle minute 120.
            if (loopTipMode) {
                passTime = GetLoopPassMinute();
                checkPassTime = loopTipTime;
            } else {
                checkPassTime = maxLoopTime;
            }
            Log.w(TAG, "loopTipMode=" + loopTipMode + " passTime=" + passTime + " checkPassTime=" + checkPassTime);

            // A zero divisor means no tier has been reached, or a remindTimes of 0; skipping it
            // avoids a modulo by zero.
            if (checkPassTime != 0) {
                if (passTime % checkPassTime == 0) {
                    loopTipMode = true;
                    // Reset on every post, so each loop period is measured from the latest loop
                    // notification.
                    loopTipCalendar = Calendar.getInstance();

                    // Math.random() is below 1, so the truncated index runs from 0 to length minus
                    // 1.
                    JSONObject loopContent = loopContentList.getJSONObject((int) (Math.random() * loopContentList.length()));
                    String subject = loopContent.getString("subject");
                    String body = loopContent.getString("body");
                    showNotification(subject, body);
                }
            }
        } catch (Exception e1) {
            // A missing key or wrong type in any entry abandons this minute's check without
            // posting.
            e1.printStackTrace();
        }
    }

    /**
     * Whole minutes from the last loop post to the current pass, truncated by integer division; 0
     * until the first loop post sets loopTipCalendar.
     */
    private int GetLoopPassMinute() {
        int rtnPassMin = 0;
        if (loopTipCalendar != null && nowCalendar != null) {
            rtnPassMin = Integer.parseInt(String.valueOf((nowCalendar.getTimeInMillis() - loopTipCalendar.getTimeInMillis()) / 60000));
        }
        return rtnPassMin;
    }

    /**
     * Daily fixed-time message. conditions is HH:mm, and an entry fires when the current hour and
     * minute equal it, whatever the idle time. Only the first matching entry posts, because of the
     * break. Since checks run once per clock minute and only while the app is absent, an entry can
     * fire at most once a day.
     */
    private void CheckNotifyType3() {
        Log.i(TAG, "");
        Log.i(TAG, "CheckNotifyType3  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE));

        Calendar tmpFixedTimeCalendar = Calendar.getInstance();

        try {
            if (notifyInfoList3 != null && notifyInfoList3.size() > 0) {
                for (int i = 0; i < notifyInfoList3.size(); i++) {
                    JSONObject notifyInfo = notifyInfoList3.get(i);
                    String conditions = notifyInfo.getString("conditions");
                    Log.i(TAG, "conditions" + conditions);

                    String[] sArray = conditions.split(":");
                    // The parsed numbers are written into a calendar and read back, so the
                    // comparison uses the calendar's normalised hour and minute rather than the
                    // raw values.
                    tmpFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sArray[0]));
                    tmpFixedTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(sArray[1]));

                    if (tmpFixedTimeCalendar.get(Calendar.HOUR_OF_DAY) != nowCalendar.get(Calendar.HOUR_OF_DAY)) {
                        continue;
                    }

                    if (tmpFixedTimeCalendar.get(Calendar.MINUTE) != nowCalendar.get(Calendar.MINUTE)) {
                        continue;
                    }

                    Log.i(TAG, "We Are In OK The Time CheckNotifyType3");
                    String notifyTitle = notifyInfo.getString("subjects");
                    String notifyMsg = notifyInfo.getString("bodys");
                    showNotification(notifyTitle, notifyMsg);
                    break;
                }
            } else {
                Log.w(TAG, "get message from service's notifyInfoList3 infoList is 0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * conditions is a whole number of hours N. An entry fires at N:00 once the app has been idle
     * at least N times 60 minutes; for example, 6 posts at 06:00 only after 360 idle minutes.
     * After one post, notifyedType5 blocks every type 5 entry until the next onStart.
     */
    private void CheckNotifyType5() {
        Log.i(TAG, "");
        Log.i(TAG, "CheckNotifyType5  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE) + " notifyedType5=" + notifyedType5);

        if (notifyedType5) {
            return;
        }

        Calendar tmpFixedTimeCalendar = Calendar.getInstance();

        try {
            if (notifyInfoList5 != null && notifyInfoList5.size() > 0) {
                for (int i = 0; i < notifyInfoList5.size(); i++) {
                    JSONObject notifyInfo = notifyInfoList5.get(i);
                    String conditions = notifyInfo.getString("conditions");
                    Log.i(TAG, "conditions" + conditions);

                    int hour = Integer.parseInt(conditions);
                    tmpFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    tmpFixedTimeCalendar.set(Calendar.MINUTE, 0);

                    if (tmpFixedTimeCalendar.get(Calendar.HOUR_OF_DAY) != nowCalendar.get(Calendar.HOUR_OF_DAY)) {
                        continue;
                    }

                    if (tmpFixedTimeCalendar.get(Calendar.MINUTE) != nowCalendar.get(Calendar.MINUTE)) {
                        continue;
                    }

                    // The same number serves as both the hour of day and the idle threshold in
                    // hours.
                    int checkPassTime = hour * 60;
                    int passTime = GetPassMinute();
                    Log.i(TAG, "We Are In OK The Time CheckNotifyType5 checkPassTime=" + checkPassTime + " passTime=" + passTime + " notifyed=" + notifyedList.contains(conditions));
                    if (passTime >= checkPassTime) {
                        String notifyTitle = notifyInfo.getString("subjects");
                        String notifyMsg = notifyInfo.getString("bodys");
                        showNotification(notifyTitle, notifyMsg);

                        notifyedType5 = true;
                        break;
                    }
                }
            } else {
                Log.w(TAG, "get message from service's notifyInfoList5 infoList is 0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * conditions is idleHours;HH:mm, so 3;20:30 posts at 20:30 after at least 180 idle minutes.
     * The string is then added to notifyedList, and that entry stays silent until the watched app
     * is seen and the list is cleared. Entries with identical strings share one record.
     */
    private void CheckNotifyType7() {
        Log.i(TAG, "");
        Log.i(TAG, "CheckNotifyType7  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE));

        Calendar tmpFixedTimeCalendar = Calendar.getInstance();

        try {
            if (notifyInfoList7 != null && notifyInfoList7.size() > 0) {
                for (int i = 0; i < notifyInfoList7.size(); i++) {
                    JSONObject notifyInfo = notifyInfoList7.get(i);
                    String conditions = notifyInfo.getString("conditions");
                    Log.i(TAG, "conditions" + conditions);

                    String[] sArray = conditions.split(";");
                    int hour = Integer.parseInt(sArray[0]);
                    // A string lacking ';' or ':' makes the array index fail, and the handler
                    // below ends the whole check for this minute.
                    String[] tArray = sArray[1].split(":");
                    tmpFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tArray[0]));
                    tmpFixedTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(tArray[1]));

                    if (tmpFixedTimeCalendar.get(Calendar.HOUR_OF_DAY) != nowCalendar.get(Calendar.HOUR_OF_DAY)) {
                        continue;
                    }

                    if (tmpFixedTimeCalendar.get(Calendar.MINUTE) != nowCalendar.get(Calendar.MINUTE)) {
                        continue;
                    }

                    int checkPassTime = hour * 60;
                    int passTime = GetPassMinute();
                    Log.i(TAG, "We Are In OK The Time CheckNotifyType7 checkPassTime=" + checkPassTime + " passTime=" + passTime + " notifyed=" + notifyedList.contains(conditions));
                    if (!notifyedList.contains(conditions) && passTime >= checkPassTime) {
                        String notifyTitle = notifyInfo.getString("subjects");
                        String notifyMsg = notifyInfo.getString("bodys");
                        showNotification(notifyTitle, notifyMsg);

                        notifyedList.add(conditions);
                        break;
                    }
                }
            } else {
                Log.w(TAG, "get message from service's notifyInfoList7 infoList is 0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Weekly message. An entry fires when weekday, hour and minute all match and the app has been
     * idle at least idleHours times 60 minutes. No once-only record is kept, so a qualifying entry
     * can post every week, and only the first qualifying entry posts in a given minute.
     */
    private void CheckNotifyType9() {
        Log.i(TAG, "");
        Log.i(TAG, "CheckNotifyType9  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE));

        Calendar tmpFixedTimeCalendar = Calendar.getInstance();

        try {
            if (notifyInfoList9 != null && notifyInfoList9.size() > 0) {
                for (int i = 0; i < notifyInfoList9.size(); i++) {
                    JSONObject notifyInfo = notifyInfoList9.get(i);
                    String conditions = notifyInfo.getString("conditions");
                    Log.i(TAG, "conditions" + conditions);

                    String[] sArray = conditions.split(";");
                    int day = Integer.parseInt(sArray[0]);
                    int hour = Integer.parseInt(sArray[1]);
                    String[] tArray = sArray[2].split(":");
                    // Type 9 conditions are "day;idleHours;HH:mm". The day is compared with
                    // Calendar.DAY_OF_WEEK minus 1, so a configured 2 matches when Calendar
                    // reports 3 (Tuesday, with Sunday as 1), and 0 matches Sunday.
                    tmpFixedTimeCalendar.set(Calendar.DAY_OF_WEEK, day);
                    tmpFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tArray[0]));
                    tmpFixedTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(tArray[1]));

                    Log.i(TAG, "calendar " + tmpFixedTimeCalendar.get(Calendar.DAY_OF_WEEK) + "-" + tmpFixedTimeCalendar.get(Calendar.HOUR_OF_DAY) + ":" + tmpFixedTimeCalendar.get(Calendar.MINUTE) + " vs " + (nowCalendar.get(Calendar.DAY_OF_WEEK) - 1) + "-" + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE));

                    if (day != (nowCalendar.get(Calendar.DAY_OF_WEEK) - 1)) {
                        continue;
                    }

                    if (tmpFixedTimeCalendar.get(Calendar.HOUR_OF_DAY) != nowCalendar.get(Calendar.HOUR_OF_DAY)) {
                        continue;
                    }

                    if (tmpFixedTimeCalendar.get(Calendar.MINUTE) != nowCalendar.get(Calendar.MINUTE)) {
                        continue;
                    }

                    // Example 2;5;19:00: on a Tuesday at 19:00 the entry posts if the app has been
                    // idle for at least 300 minutes.
                    int checkPassTime = hour * 60;
                    int passTime = GetPassMinute();
                    Log.i(TAG, "We Are In OK The Time CheckNotifyType9 checkPassTime=" + checkPassTime + " passTime=" + passTime);
                    if (passTime >= checkPassTime) {
                        String notifyTitle = notifyInfo.getString("subjects");
                        String notifyMsg = notifyInfo.getString("bodys");
                        showNotification(notifyTitle, notifyMsg);

                        break;
                    }
                }
            } else {
                Log.w(TAG, "get message from service's notifyInfoList9 infoList is 0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * conditions is days;hour. An entry is checked at hour:00 on or after a due date a given
     * number of days from installCalendar, and it needs hour times 60 idle minutes. After one
     * post, notifyedType11 stays true, because no method in this class sets it back to false.
     */
    private void CheckNotifyType11() {
        Log.i(TAG, "");
        Log.i(TAG, "CheckNotifyType11  at " + nowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + nowCalendar.get(Calendar.MINUTE) + " notifyedType11=" + notifyedType11);

        if (notifyedType11) {
            return;
        }

        Calendar tmpFixedTimeCalendar = Calendar.getInstance();

        try {
            if (notifyInfoList11 != null && notifyInfoList11.size() > 0) {
                for (int i = 0; i < notifyInfoList11.size(); i++) {
                    JSONObject notifyInfo = notifyInfoList11.get(i);
                    String conditions = notifyInfo.getString("conditions");
                    Log.i(TAG, "conditions" + conditions);

                    String[] sArray = conditions.split(";");

                    int configDay = Integer.parseInt(sArray[0]);
                    int configHour = Integer.parseInt(sArray[1]);

                    tmpFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, configHour);
                    tmpFixedTimeCalendar.set(Calendar.MINUTE, 0);

                    if (tmpFixedTimeCalendar.get(Calendar.HOUR_OF_DAY) != nowCalendar.get(Calendar.HOUR_OF_DAY)) {
                        continue;
                    }

                    if (tmpFixedTimeCalendar.get(Calendar.MINUTE) != nowCalendar.get(Calendar.MINUTE)) {
                        continue;
                    }

                    int checkPassTime = configHour * 60;
                    int passTime = GetPassMinute();
                    // installCalendar is set in onCreate, so the day count starts when this
                    // service instance was created; it goes on across a new year.
                    Calendar dueCalendar = (Calendar) installCalendar.clone();
                    // Example: created on day 100 with 3;9 gives due day 103, so the entry can
                    // post at 09:00 on day 103 or any later day after at least 540 idle minutes.
                    dueCalendar.add(Calendar.DAY_OF_YEAR, configDay);
                    int installDay = installCalendar.get(Calendar.DAY_OF_YEAR);
                    // tmpFixedTimeCalendar still holds today's date, because only its hour and
                    // minute were changed.
                    int nowDay = tmpFixedTimeCalendar.get(Calendar.DAY_OF_YEAR);
                    Log.i(TAG, "We Are In OK The Time CheckNotifyType11 nowDay=" + nowDay + " installDay=" + installDay + " checkPassTime=" + checkPassTime + " passTime=" + passTime + " notifyed=" + notifyedList.contains(conditions));
                    if (tmpFixedTimeCalendar.get(Calendar.YEAR) < dueCalendar.get(Calendar.YEAR)
                            || (tmpFixedTimeCalendar.get(Calendar.YEAR) == dueCalendar.get(Calendar.YEAR)
                            && nowDay < dueCalendar.get(Calendar.DAY_OF_YEAR))) {
                        continue;
                    }

                    if (passTime >= checkPassTime) {
                        String notifyTitle = notifyInfo.getString("subjects");
                        String notifyMsg = notifyInfo.getString("bodys");
                        showNotification(notifyTitle, notifyMsg);

                        notifyedType11 = true;
                        break;
                    }
                }
            } else {
                Log.w(TAG, "get message from service's notifyInfoList11 infoList is 0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Whole minutes from the last sighting of the app to the current pass, truncated. Last seen at
     * 10:00:20 and now 10:25:10 is 1,490 seconds, giving 24. Returns 0 while either calendar is
     * unset.
     */
    private int GetPassMinute() {
        int rtnPassMin = 0;
        if (lastGameCalendar != null && nowCalendar != null) {
            rtnPassMin = Integer.parseInt(String.valueOf((nowCalendar.getTimeInMillis() - lastGameCalendar.getTimeInMillis()) / 60000));
        }

        return rtnPassMin;
    }

    /**
     * Reports true when any running task has its top or base activity in pkgName; a
     * SecurityException from the task query is caught and leaves the result false.
     */
    protected boolean IsTianSuRunning(String pkgName) {
        Log.i(TAG, "Tian shu package name = " + pkgName.toString());

        boolean isAppRunning = false;
        try {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> run = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
            for (Iterator<ActivityManager.RunningTaskInfo> iterator = run.iterator(); iterator.hasNext(); ) {
                ActivityManager.RunningTaskInfo info = iterator.next();
                if (info.topActivity.getPackageName().equals(pkgName)
                        || info.baseActivity.getPackageName().equals(pkgName)) {
                    isAppRunning = true;
                    Log.i(TAG, "Find It pro.processName = " + info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());

                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return isAppRunning;
    }

    /**
     * Starts a new thread for each call, so network access stays off the caller; fetches started
     * from onStart and from the watch loop can overlap.
     */
    private void requestInfo() {
        new Thread(new Runnable() {
            public void run() {
                requestInfoFromService();
            }

        }).start();
    }

    /**
     * Stores the downloaded schedule in the fields the checks read. Loop lists are replaced only
     * when their key is present, so a missing key keeps the previous list. A failed fetch returns
     * before any field changes.
     */
    private void requestInfoFromService() {
        Log.i(TAG, "BackgroundService VER=" + VER);
        // only download service info if notifyUrl is set
        if ("".equals(notifyUrl)) {
            Log.i(TAG, "notifyUrl is null");
            return;
        }

        Log.i(TAG, "Tian shu is downloaded service Info");
        // The random t parameter makes each request URL different.
        String serviceInfoUrl = notifyUrl + "?t=" + Math.random();
        Log.i(TAG, "serviceInfoUrl=" + serviceInfoUrl);
        HashMap<String, Object> infoMap;
        try {
            infoMap = JsonExpress.getInfo(serviceInfoUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "infoMap cannot get!!!");
            return;
        }

        /// LOOP MESSAGE
        Log.i(TAG, "");
        Log.i(TAG, "check loopTimes");
        if (infoMap.get("loopTimes") != null) {
            loopTimeList = (JSONArray) infoMap.get("loopTimes");
            Log.i(TAG, "loopTimeList.length() = " + loopTimeList.length());
            Log.i(TAG, "loopTimeList = " + loopTimeList);
        } else {
            Log.w(TAG, "loopTimes list is null");
        }

        Log.i(TAG, "");
        Log.i(TAG, "check loopContentList");
        if (infoMap.get("loopContentList") != null) {
            loopContentList = (JSONArray) infoMap.get("loopContentList");
            Log.i(TAG, "loopContentList.length() = " + loopContentList.length());
            Log.i(TAG, "loopContentList = " + loopContentList);
        } else {
            Log.w(TAG, "loopContentList list is null");
        }

        /// FIXED MESSAGE
        Log.i(TAG, "");
        Log.i(TAG, "check fixedContentsList");
        // All fixed lists are cleared and refilled only when this key is present, so each fetch
        // that has it fully replaces the earlier entries of every type.
        if (infoMap.get("fixedContentsList") != null) {
            Log.i(TAG, "clear notifyInfoList3-6");
            notifyInfoList3.clear();
            notifyInfoList5.clear();
            notifyInfoList7.clear();
            notifyInfoList9.clear();
            notifyInfoList11.clear();

            JSONArray fixedContentsList = (JSONArray) infoMap.get("fixedContentsList");
            Log.i(TAG, "fixedContentsList.length() = " + fixedContentsList.length());
            Log.i(TAG, "fixedContentsList = " + fixedContentsList);

            try {
                for (int i = 0; i < fixedContentsList.length(); i++) {
                    JSONObject fixedContents = fixedContentsList.getJSONObject(i);
                    // Entries with ableUse false, and any typeId other than 3, 5, 7, 9 or 11, are
                    // skipped. A JSONException stops the loop and leaves the lists holding only
                    // the entries added before it.
                    boolean enabled = fixedContents.getBoolean("ableUse");
                    if (!enabled) {
                        continue;
                    }

                    int typeId = fixedContents.getInt("typeId");
                    Log.i(TAG, "add typeId=" + typeId);
                    switch (typeId) {
                        case 3:
                            notifyInfoList3.add(fixedContents);
                            break;
                        case 5:
                            notifyInfoList5.add(fixedContents);
                            break;
                        case 7:
                            notifyInfoList7.add(fixedContents);
                            break;
                        case 9:
                            notifyInfoList9.add(fixedContents);
                            break;
                        case 11:
                            notifyInfoList11.add(fixedContents);
                            break;
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            Log.w(TAG, "fixedContentsList list is null");
        }
    }

    /**
     * Static check for callers: scans the running services for one whose class name equals this
     * class, and returns true if any matches.
     */
    public static boolean checkServiceStatus(Context context) {
        boolean isServiceRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundService.class.getName().equals(service.service.getClassName()))
                isServiceRunning = true;
        }

        return isServiceRunning;
    }

    /**
     * Builds a notification with auto cancel, default sound and a green light, sets
     * isExistTianSuNotifi, and posts it under the id NameResId. Because every post uses that id, a
     * new notification replaces the one still showing instead of adding another.
     */
    private void showNotification(String titleString, String contentString) {
        Log.i(TAG, "showNotification and isExistTianSuNotifi = " + isExistTianSuNotifi);
        isExistTianSuNotifi = true;
        Log.i(TAG, "start BackgroundService.showNotification");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // IconResId comes from preferences and is 0 when none was saved.
        Notification notification = new Notification(IconResId, contentString, System.currentTimeMillis());


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300; //闪光时间，毫秒
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Tapping and dismissing send broadcasts to ServiceBroadcastReceiver with different
        // actions, and those actions keep the two PendingIntents distinct even though both use
        // request code 0.
        notification.contentIntent = getContentIntent();
        notification.deleteIntent = getDeleteIntent();
        notification.setLatestEventInfo(this, titleString, contentString, notification.contentIntent);

        notificationManager.notify(NameResId, notification);
        Log.i(TAG, "end BackgroundService.showNotification");
    }

    private PendingIntent getContentIntent() {
        Intent intent = new Intent(this, ServiceBroadcastReceiver.class);
        intent.setAction("notification_clicked");
        Log.i(TAG, "notification_clicked");
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(this, ServiceBroadcastReceiver.class);
        intent.setAction("notification_canceled");
        Log.i(TAG, "notification_canceled");
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    /**
     * Hands the enclosing service instance to a holder of this binder.
     */
    public class LocalBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }
}
