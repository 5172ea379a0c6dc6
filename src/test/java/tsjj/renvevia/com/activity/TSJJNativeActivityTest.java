/*
 * Drives TSJJNativeActivity through Robolectric's lifecycle and checks the player's recorded
 * calls. init must come first and resume after it. pause and quit must follow the activity's pause
 * and destroy, and a finishing activity must quit on pause.
 */
package tsjj.renvevia.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.LooperMode.Mode.PAUSED;

import android.view.ViewGroup;

import com.norlavex.platform.components.AGPConfigManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The game starts; its lifecycle reaches BaoyuActivityFix and the player. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(PAUSED)
public class TSJJNativeActivityTest {

    @Before
    public void sdkNotInitialised() {
        // Clears the activity AGPConfigManager holds, so each test starts without one.
        AGPConfigManager.getInstance().setActivity(null);
    }

    @Test
    public void startsThePlayerAndForwardsTheLifecycle() {
        ActivityController<TSJJNativeActivity> controller =
                Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        TSJJNativeActivity activity = controller.get();
        // The test reads the activity's player field directly, from the same package.
        UnityPlayer player = activity.mUnityPlayer;

        assertNotNull(player);
        assertSame(activity, UnityPlayer.currentActivity);
        // The view is shown from the fix's onCreat callback, after init.
        assertNotNull(BaoyuActivityFix.activityFix);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player's view must be the first child of the content view.
        assertSame(player.getView(), content.getChildAt(0));
        assertEquals(0, player.calls.indexOf("init"));
        assertTrue(player.calls.indexOf("resume") > 0);

        controller.pause();
        assertEquals("pause", last(player.calls));
        // Stopping and then destroying ends with quit as the player's last call.
        controller.stop().destroy();
        assertEquals("quit", last(player.calls));
    }

    @Test
    public void finishingActivityQuitsThePlayerOnPause() {
        ActivityController<TSJJNativeActivity> controller =
                Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        UnityPlayer player = controller.get().mUnityPlayer;

        controller.get().finish();
        // A finishing activity quits the player on pause already, with no stop or destroy.
        controller.pause();

        assertEquals("quit", last(player.calls));
    }

    private static String last(List<String> calls) {
        // Throws if no call was recorded.
        return calls.get(calls.size() - 1);
    }
}
