package com.norlavex.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPPassportRegion;
import com.norlavex.platformserver.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Iterator;

import brivavik.android.cqztw.EglsAndroidClass;
import tsjj.renvevia.com.activity.TSJJNativeActivity;

/**
 * Runs the game as the device and Unity do: the platform server stand-in on a free 127.0.0.1 port
 * (the app pointed at it through EGLS_PLATFORM_SERVER), permissions granted, the game activity
 * started; waits while idling the main looper (its clock moves on, so throttles reopen).
 */
public class GameRun {
    public final PlatformServer server;
    public final TSJJNativeActivity game;

    public GameRun() throws Exception {
        // The message list is static; cleared so unity() cannot match a callback from an earlier
        // run.
        UnityPlayer.messages.clear();
        // The SDK's throttle is static; a test that ended inside its interval left it closed (its
        // reopening was posted to that test's main looper).
        Field canOperate = AGPManager.class.getDeclaredField("isCanOperate");
        canOperate.setAccessible(true);
        canOperate.setBoolean(null, true);
        int port;
        // Binds port 0 to learn a free port, then releases it for the server to bind.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server = new PlatformServer(port);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlay drawing allowed so the float view can be added to the window.
        ShadowSettings.setCanDrawOverlays(true);
        game = Robolectric.buildActivity(TSJJNativeActivity.class).setup().get();
        // Must be in place before init(), so the Init request goes to this server.
        metaData().putString("EGLS_PLATFORM_SERVER", server.getUrl());
    }

    /** The installed package's meta-data bundle, as the app reads it from then on. */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // The internal mutable copy, so changes are seen by later reads of the installed package.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** Unity's Init for a tw game; the SDK must answer code 0. */
    public void init() {
        // The region is passed by ordinal, as an int.
        EglsAndroidClass.Init("1001", AGPPassportRegion.tw.ordinal(), "1.0");
        // A missing code defaults to -1, so it fails as well.
        assertEquals(0, unity("onInitComplete").optInt("code", -1));
    }

    /** Waits for the next Unity message of this callback type and takes it off the list. */
    public static JSONObject unity(String callbackType) {
        JSONObject[] found = new JSONObject[1];
        await(callbackType, () -> {
            for (Iterator<String[]> it = UnityPlayer.messages.iterator(); it.hasNext(); ) {
                // The third element of a Unity message holds the JSON payload.
                JSONObject json = new JSONObject(it.next()[2]);
                if (callbackType.equals(json.optString("callbackType"))) {
                    // Removed so one message is never matched twice.
                    it.remove();
                    found[0] = json;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until an activity of this class was started, then creates and resumes it. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent[] found = new Intent[1];
        await(type.getSimpleName() + " started", () -> {
            Application app = RuntimeEnvironment.getApplication();
            // Intents of other classes are consumed and dropped while searching.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Implicit intents have no component.
                if (intent.getComponent() != null
                        && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Fails after ten seconds. */
    public static void await(String what, Condition done) {
        try {
            // 1000 tries of 50 ms looper time plus a 10 ms real sleep: about 10 s of real waiting
            // and 50 s of looper clock.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (done.holds()) {
                    return;
                }
                // Real time, so the server threads can answer.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition is reported under the wait's label.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets this much time pass on the main looper (e.g. past the SDK's operation throttle). */
    public static void pass(long millis) {
        // Runs every task due within this span of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void stop() {
        server.stop();
    }
}
