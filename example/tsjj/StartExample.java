package tsjj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import brivavik.android.cqztw.EglsAndroidClass;
import com.norlavex.platform.components.AGPPassportRegion;
import com.norlavex.platformserver.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tsjj.renvevia.com.activity.TSJJNativeActivity;

/**
 * The start of the program (not a test): plays Unity's part. It starts the platform server
 * stand-in, launches the game activity as Android would, calls Init and Login as the game's scripts
 * do, and prints what reached Unity and the screen that opened.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // getPort, printed below, reports the port the server ended up on; the meta-data takes the
        // full address from getUrl.
        PlatformServer server = new PlatformServer(0);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // getApplicationInfo hands out copies; the installed package's own entry is the one to change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("EGLS_PLATFORM_SERVER", server.getUrl());
        try {
            // The meta-data above is set before this, so initialize finds the server address when
            // it reads the manifest entry.
            TSJJNativeActivity activity = Robolectric.buildActivity(TSJJNativeActivity.class).setup().get();
            System.out.println("started " + activity.getClass().getName() + " on " + server.getPort());

            EglsAndroidClass.Init("1001", AGPPassportRegion.tw.ordinal(), "1.0");
            // Runs what Init posted to the main looper, such as the storage permission request
            // checked below.
            shadowOf(Looper.getMainLooper()).idle();
            // The user allows storage when the SDK asks for it.
            ShadowActivity shadow = shadowOf(activity);
            // Null when the SDK asked for nothing, so there is no answer to give.
            if (shadow.getLastRequestedPermission() != null) {
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
            // Device init is answered by the server on a worker thread, then broadcast.
            for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            EglsAndroidClass.Login(false);
            // Lets Login's startActivity run, so the started intent can be read below.
            shadowOf(Looper.getMainLooper()).idle();

            for (String[] m : UnityPlayer.messages) {
                System.out.println("Unity <- " + m[0] + "." + m[1] + ": " + m[2]);
            }
            // The most recent start: the login screen that Login opened.
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("screen opened: " + next.getComponent().getClassName());
        } finally {
            // In finally, so the server stops even when a step above throws.
            server.stop();
        }
    }
}
