/*
 * Robolectric tests that start the game activity against a local PlatformServer, call the SDK the
 * way Unity would through EglsAndroidClass, and read back the JSON replies recorded in
 * UnityPlayer.messages. Each test gets its own server on a free port from setUp, and tearDown
 * stops it. launch has to run before Init, because it writes the server URL into the manifest
 * metadata before the activity is created. The looper is paused, so nothing runs on the main
 * thread until a helper idles it. awaitInit also sleeps between rounds so that work done off the
 * main looper has time to finish.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import brivavik.android.cqztw.EglsAndroidClass;

import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platformserver.PlatformServer;
import com.norlavex.testsupport.GameRun;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

import tsjj.renvevia.com.activity.TSJJNativeActivity;

/** Init, logout and the throttle, driven from Unity's calls. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoreFlowTest {
    /**
     * Each test creates a new server on port 0, and its address is read back with getUrl.
     */
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // This is a static flag that lives on across tests in the same JVM. Setting it to true
        // keeps whatever an earlier test left behind from blocking this test's first guarded call.
        AGPManager.isCanOperate = true;
        // The recorded Unity messages are static. Clearing them keeps awaitInit from matching an
        // onInitComplete sent during a previous test.
        UnityPlayer.messages.clear();
        // Port 0 lets the operating system pick any free port, so tests never clash on a fixed
        // one.
        server = new PlatformServer(0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Points the app at url, grants storage when asked, and launches the game. */
    private void launch(String url, boolean grantStorage) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getApplicationInfo hands out copies; the package manager's own entry is the one to change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("EGLS_PLATFORM_SERVER", url);
        // When storage is not granted, Init has to go through the runtime permission request,
        // which initFailsWhenStoragePermissionIsClosed depends on.
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() drives the activity through create, start and resume. The metadata is written
        // before this call so anything that reads it during startup sees the test URL.
        game = Robolectric.buildActivity(TSJJNativeActivity.class).setup().get();
    }

    /** Runs the main looper until Unity heard onInitComplete; returns that message. */
    private JSONObject awaitInit() throws Exception {
        // Up to 500 rounds with a 20 ms sleep each gives roughly ten seconds before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The whole list is scanned every round. m[2] holds the JSON payload, and the first
            // message whose callbackType is onInitComplete is returned, whichever earlier messages
            // came before it.
            for (String[] m : UnityPlayer.messages) {
                JSONObject json = new JSONObject(m[2]);
                if ("onInitComplete".equals(json.optString("callbackType"))) {
                    return json;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no onInitComplete");
    }

    /**
     * Expected texts are looked up by resource name, so the assertions follow whatever the app's
     * string resources say.
     */
    private String text(String name) {
        return game.getString(AGPResourceUtil.getStringId(game, name));
    }

    @Test
    public void initEndsWithCodeZeroOnceTheServerAnswered() throws Exception {
        launch(server.getUrl(), true);
        EglsAndroidClass.Init("1001", AGPPassportRegion.tw.ordinal(), "1.0");
        JSONObject answer = awaitInit();
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // After init has answered, the progress dialog must already be dismissed and the config
        // file written to disk.
        assertFalse(AGPManager.agpProgress.isShowing());
        assertTrue(AGPConfigManager.getInstance().getConfigFile().isFile());
    }

    @Test
    public void initForConfigTakesAppIdAndServerTypeFromTheManifest() throws Exception {
        launch(server.getUrl(), true);
        // A one-element array lets the lambda write the result. -1 means "no answer yet" because
        // the await below waits for any value of zero or more.
        final int[] heard = {-1};
        AGPManager.initSDKForConfig(game, "role", (result, message) -> heard[0] = result);
        GameRun.await("init", () -> heard[0] >= 0);
        assertEquals(0, heard[0]);
        // Neither the app id nor the server type was passed to initSDKForConfig, so these values
        // can only have come from the manifest.
        assertEquals("1001", AGPConfigManager.getInstance().getCpInfo().getAppId());
        assertEquals(AGPPassportRegion.tw.ordinal(), AGPConfigManager.getInstance().getCpInfo().getServerType());
    }

    @Test
    public void initFailsWhenTheServerAnswersNothing() throws Exception {
        // Binding to port 0 and then closing the socket yields a port that was free a moment ago.
        // Connecting to it is refused, so init gets no answer.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        launch("http://127.0.0.1:" + closedPort, true);
        EglsAndroidClass.Init("1001", AGPPassportRegion.tw.ordinal(), "1.0");
        JSONObject answer = awaitInit();
        assertEquals(1, answer.getInt("code"));
        assertEquals(text("egls_agp_lost_connection"), answer.getString("msg"));
    }

    @Test
    public void initFailsWhenStoragePermissionIsClosed() throws Exception {
        launch(server.getUrl(), false);
        EglsAndroidClass.Init("1001", AGPPassportRegion.tw.ordinal(), "1.0");
        // Idling first lets Init post its permission request before the denial below is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // The system dialog answers "deny"; the SDK's dialog is closed with its cancel button.
        game.onRequestPermissionsResult(PermissionType.WRITE_EXTERNAL_STORAGE.ordinal(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(AGPResourceUtil.getViewId(game, "egls_core_dialog_cancel")).performClick();
        JSONObject answer = awaitInit();
        assertEquals(1, answer.getInt("code"));
        assertEquals(text("egls_core_init_failed_permission"), answer.getString("msg"));
        assertFalse(AGPManager.agpProgress.isShowing());
    }

    /**
     * Returns the activity Login started, or null when nothing was started, which the throttle
     * test relies on.
     */
    private Intent login() {
        EglsAndroidClass.Login(true);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void afterLogoutASavedAccountIsNotLoggedInAutomatically() throws Exception {
        launch(server.getUrl(), true);
        EglsAndroidClass.Init("1001", AGPPassportRegion.tw.ordinal(), "1.0");
        awaitInit();
        // A saved account of EGLS type gives Login an account it could log in with automatically.
        AccountConfig saved = new AccountConfig();
        saved.setAccountType("" + AGPLoginType.EGLS.ordinal());
        saved.setEglsUid("uid-1");
        saved.setEglsToken("token-1");
        AGPAccountDbHelper db = new AGPAccountDbHelper(game);
        db.saveAccount(saved);
        db.close();

        // The intent's default is true, so the assertion below fails both when the extra is
        // missing and when it is true.
        AGPManager.eglsLogout();
        Intent intent = login();
        assertEquals(AGPAlreadyLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("isOpenAutoLogin", true));

        // Entering the game clears the logout: auto login is asked for again.
        AGPManager.onEnterGame();
        // This runs everything posted up to one second ahead on the paused looper, so delayed work
        // from onEnterGame and the earlier login has finished before the next Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login().getBooleanExtra("isOpenAutoLogin", false));
    }

    @Test
    public void throttleDropsASecondLoginInsideTheInterval() throws Exception {
        launch(server.getUrl(), true);
        // There is no Init here. The activity is handed to the config manager directly, so Login
        // has something to start activities from.
        AGPConfigManager.getInstance().setActivity(game);
        assertNotNull(login());
        // The second Login inside the interval starts nothing, so null is returned.
        assertNull(login());
        // Moving the paused clock forward by exactly INTERVAL_MS is enough for the next Login to
        // get through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OperationIntervalTimer.INTERVAL_MS));
        assertNotNull(login());
        // The clock also moves past the third login's interval, so its delayed work has run before
        // the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OperationIntervalTimer.INTERVAL_MS));
    }
}
