/*
 * Runs BackgroundService under Robolectric against a config served by a local HttpServer, and
 * checks what it posts, stores and starts. Three fields tie the threads together. The test thread
 * writes config and status, and the server's handler thread reads them and counts each hit in
 * requests. loop is the service's own thread, taken by reflection. Every test sets config and
 * builds the game activity before calling startService, which sets the clock and waits for the
 * first read. Each passAt then shifts the clock, wakes the loop and waits for the next read before
 * the asserts look at the notification manager.
 */
package com.renvevia.unityd.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renvevia.android.third.Notification.Service.BackgroundService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import tsjj.renvevia.com.activity.TSJJNativeActivity;

/**
 * The Unity call starts BackgroundService, whose loop reads the config from a URL served
 * here and posts the notifications its rules pick. The loop reads the local clock through
 * Calendar.getInstance() and sleeps 30 s between passes; the test moves the local clock (the
 * default time zone) and interrupts the sleep, which the loop treats as the start of its next pass.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationServiceTest {

    /**
     * Class name the Unity call passes as the activity to open; the saved GameActivityName and the
     * activity a notification click starts are both checked against it.
     */
    private static final String GAME = TSJJNativeActivity.class.getName();
    /**
     * One day in milliseconds, 86,400,000; setLocalTime works within one day and shifts by whole
     * days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Default zone as it was before this test changed it, restored in tearDown because
     * TimeZone.setDefault is JVM-wide.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Number of requests the handler has received; await and passAt compare it to a target, since
     * each awaited pass is marked by one more config read.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * HTTP status the handler answers with; the current config body is sent either way. Volatile
     * because the handler thread reads what the test thread writes.
     */
    private volatile int status = 200;
    /**
     * Body served for each request; every test sets it before startService, since the handler
     * calls getBytes on it.
     */
    private volatile String config;
    private HttpServer server;
    private Application app;
    /**
     * The service's worker thread, read from its mThread field; it stays null until startService
     * sets it, which the handler's wait allows for.
     */
    private volatile Thread loop;
    /** Local days ahead of today, so that a test can choose the day of the week. */
    private int days;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The click flag is static, so it is reset before each test to keep an earlier click from
        // showing up in GetNotifyClicked.
        UnityCallNotificationService.isClickedNotify = false;
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify.json", exchange -> {
            requests.incrementAndGet();
            // this server answers once the loop's pass is over and it sleeps again
            long end = System.currentTimeMillis() + 10000;
            // TIMED_WAITING is the state of a thread inside Thread.sleep; after 10 s the handler
            // answers anyway, so a stuck loop ends in a failed await rather than a hang.
            while ((loop == null || loop.getState() != Thread.State.TIMED_WAITING) && System.currentTimeMillis() < end) {
                pause(10);
            }
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so non-ASCII text
            // is framed correctly.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void startServicePostsTheRuleOfTheMinuteAndAClickOpensTheGame() throws Exception {
        // Two type-3 rules for 10:00, one turned off and one on, plus one loop time and one loop
        // content entry.
        config = "{\"loopTimes\":[{\"triggerTimes\":120,\"remindTimes\":240}],"
                + "\"loopContentList\":[{\"subject\":\"Loop\",\"body\":\"Loop body\"}],\"fixedContentsList\":["
                + fixed(3, false, "10:00", "Off", "Disabled rule") + ","
                + fixed(3, true, "10:00", "Daily gift", "Come and collect it") + "]}";
        TSJJNativeActivity game = Robolectric.buildActivity(TSJJNativeActivity.class).setup().get();
        // Building the activity sets UnityPlayer.currentActivity, which is confirmed before the
        // service is started.
        assertEquals(game, UnityPlayer.currentActivity);

        // The service starts at 9:59:30 local time, one minute before the rule.
        startService(9, 59);

        // After the start, this file holds the URL, the activity name, the package name and two
        // resource ids, checked key by key.
        SharedPreferences sp = app.getSharedPreferences("packNameFile", Context.MODE_PRIVATE);
        assertEquals(app.getPackageName(), sp.getString("PackageName", null));
        assertEquals(url(), sp.getString("NotifyUrl", null));
        assertEquals(GAME, sp.getString("GameActivityName", null));
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), sp.getInt("IconId", 0));
        assertNotEquals(0, sp.getInt("NameId", 0));
        assertNull(posted()); // 9:59 has no rule

        passAt(10, 0);
        // At 10:00:30 the enabled rule's subject and body become the title and text.
        Notification n = posted();
        assertEquals("Daily gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come and collect it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shadowOf(manager()).size());

        assertFalse(UnityCallNotificationService.GetNotifyClicked());
        // Sending the content intent acts like a tap; the paused main looper must be idled before
        // the started activity is recorded.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME, opened.getComponent().getClassName());
        assertTrue(UnityCallNotificationService.GetNotifyClicked());

        // A boot broadcast makes the app start BackgroundService again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), boot.getComponent().getClassName());
    }

    @Test
    public void idleHoursRuleFiresOnlyWhenIdleLongEnoughAndOncePerIdlePeriod() throws Exception {
        // Ticks at 14:00 and 14:01 plus two type-7 rules written as idle hours then time: 24 hours
        // at 14:00 and 48 hours at 14:01.
        config = "{\"loopTimes\":[],\"loopContentList\":[],\"fixedContentsList\":["
                + fixed(3, true, "14:00", "tick", "a") + "," + fixed(3, true, "14:01", "tick", "b") + ","
                + fixed(7, true, "24;14:00", "idle24", "c") + "," + fixed(7, true, "48;14:01", "idle48", "d") + "]}";
        // the game last ran 25 hours ago, as a service that saw it running saved it
        app.getSharedPreferences("lastTimeData", Context.MODE_PRIVATE).edit()
                .putLong("lastMillis", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        startService(13, 59);

        passAt(14, 0); // type 3 then type 7: 25 idle hours reach the 24 of the rule
        // Every post uses the same notification id, so after type 3 and then type 7 at 14:00 the
        // title shows the idle rule.
        assertEquals("idle24", title(posted()));
        passAt(14, 1); // type 3 only: 25 idle hours do not reach 48
        assertEquals("tick", title(posted()));
        passAt(14, 0); // the 24-hour rule has fired in this idle period
        assertEquals("tick", title(posted()));
    }

    @Test
    public void missingOrBrokenConfigKeepsWhatTheServiceHad() throws Exception {
        config = "{\"loopTimes\":[],\"loopContentList\":[],\"fixedContentsList\":["
                + fixed(3, true, "18:00", "Evening", "e") + "]}";
        Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        startService(17, 59);

        // A 404 answer, still carrying the valid body, is the first failed read; the rule loaded
        // at 17:59 must still fire at 18:00.
        status = 404;
        passAt(18, 0);
        assertEquals("Evening", title(posted()));
        status = 200;
        // Truncated JSON is the second failed read, at 18:01, a minute with no rule.
        config = "{\"fixedContentsList\": [";
        passAt(18, 1);
        // Clearing first means the title read after the next pass comes from a new post, not the
        // 18:00 one.
        manager().cancelAll();
        passAt(18, 0); // both failed reads have come back; the rule is still there
        assertEquals("Evening", title(posted()));
        // Neither failure ended the worker thread.
        assertTrue(loop.isAlive());
    }

    @Test
    public void weeklyRuleDayZeroFiresOnSunday() throws Exception {
        config = "{\"loopTimes\":[],\"loopContentList\":[],\"fixedContentsList\":["
                + fixed(9, true, "0;0;15:00", "Sunday", "s") + "]}";
        Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        setLocalTime(14, 59);
        // Days from the local weekday at 14:59:30 to the next Sunday, 0 if today is Sunday. On a
        // Wednesday (4): (1 - 4 + 7) % 7 = 4.
        days = (Calendar.SUNDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // Starting at 14:59 again now adds those days, so the asserted weekday is Sunday.
        startService(14, 59);
        assertEquals(Calendar.SUNDAY, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

        passAt(15, 0);
        assertEquals("Sunday", title(posted()));
    }

    @Test
    public void aSecondStartKeepsTheLoopAndDestroyEndsIt() throws Exception {
        // No rules, so this test is about the thread, not about posts.
        config = "{\"fixedContentsList\":[]}";
        Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that escape any thread are collected instead of printed, so a crash on a
        // worker thread fails the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ServiceController<BackgroundService> service = startService(9, 0);
            // A second start command to the same service, with start id 2. The test then waits for
            // a second config read and gives any crash 100 ms to be reported.
            service.startCommand(0, 2);
            await(2);
            pause(100);
            assertEquals(List.of(), crashes);
            // loop is still the thread taken at the first start, so the first loop survived the
            // second start.
            assertTrue(loop.isAlive());

            service.destroy();
            loop.join(5000);
            assertFalse(loop.isAlive());
            // After destroy, no receiver for the service's TS_START action remains registered.
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BackgroundService.TS_START)).isEmpty());
        } finally {
            // Restores the JVM-wide handler even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Builds one fixedContentsList entry by string splicing with no escaping, so the arguments
     * must hold no quote or backslash; fixed(3, true, "10:00", "A", "B") gives
     * {"typeId":3,"ableUse":true,"conditions":"10:00","subjects":"A","bodys":"B"}.
     */
    private static String fixed(int type, boolean on, String when, String subject, String body) {
        return "{\"typeId\":" + type + ",\"ableUse\":" + on + ",\"conditions\":\"" + when
                + "\",\"subjects\":\"" + subject + "\",\"bodys\":\"" + body + "\"}";
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notify.json";
    }

    /** Unity's call, then the service start Android would run; waits for the first config read. */
    private ServiceController<BackgroundService> startService(int hour, int minute) throws Exception {
        // The clock is set before the Unity call so the service's first pass already sees it.
        setLocalTime(hour, minute);
        UnityCallNotificationService.startService(url(), GAME);
        // The Unity call only asks Android to start the service. Robolectric records that intent,
        // and the test creates and starts the service from it with start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), start.getComponent().getClassName());
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, start)
                .create().startCommand(0, 1);
        // Reflection reads the private mThread after create and startCommand; passAt interrupts
        // that thread and the last test checks whether it is alive.
        Field f = BackgroundService.class.getDeclaredField("mThread");
        f.setAccessible(true);
        loop = (Thread) f.get(service.get());
        // Returns only after the first config request has been answered and handled.
        await(1);
        return service;
    }

    /** Moves the local clock to hour:minute:30 (days ahead of today) and lets the loop run its next pass. */
    private void passAt(int hour, int minute) throws Exception {
        // The count is taken before the clock moves and the loop is woken, so the read awaited is
        // the one this pass makes.
        int before = requests.get();
        setLocalTime(hour, minute);
        loop.interrupt();
        // each pass of a new idle minute ending in 0 reads the config again before its checks
        await(before + 1);
    }

    /** Waits for the count-th config request and for its answer to be read. */
    private void await(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Keeps waiting while a thread is still inside requestInfoFromService, so the response has
        // been applied before the caller asserts. Gives up after 10 s and lets the assertion name
        // the count.
        while ((requests.get() < count || reading()) && System.currentTimeMillis() < end) {
            pause(20);
        }
        assertTrue("config read " + count, requests.get() >= count && !reading());
    }

    private static boolean reading() {
        // Scans a snapshot of every live thread's stack for a frame with that method name, in any
        // class.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("requestInfoFromService")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            // An interrupt ends the sleep early and is dropped; callers loop against a deadline,
            // so it only shortens one wait.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    private void setLocalTime(int hour, int minute) {
        // The zone offset makes local time of day equal the target. If the UTC time of day is
        // 20:00 (72,000,000 ms) and the target is 10:00:30 (36,030,000 ms), the offset is
        // -35,970,000 ms. The extra 30 s leaves room before the minute changes, and up to 6 extra
        // days still fit in an int.
        long target = (hour * 60L + minute) * 60000 + 30000 + days * DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) (target - System.currentTimeMillis() % DAY), "test"));
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        // Every lookup uses the app_name string id, the id these tests expect posts under, so a
        // later post replaces an earlier one. The lookup gives null when nothing was posted, which
        // the 9:59 check relies on.
        int id = app.getResources().getIdentifier("app_name", "string", app.getPackageName());
        return shadowOf(manager()).getNotification(id);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
