/*
 * Sends battery and power broadcasts through the game activity and checks what
 * BatteryBroadcastReciever passes to Unity. The results are read from UnityPlayer.messages as
 * object, method and JSON triples. Each test clears that static list after setup and calls Init
 * before its broadcasts.
 */
package tsjj.renvevia.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.LooperMode.Mode.PAUSED;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Every tenth battery broadcast reaches Unity; ReleaseAsset stops them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(PAUSED)
public class BatteryBroadcastRecieverTest {

    @Test
    public void everyTenthBroadcastReachesUnityUntilReleased() {
        Activity activity = Robolectric.buildActivity(TSJJNativeActivity.class).setup().get();
        UnityPlayer.messages.clear();

        // Init names the Unity object and method that receive each message.
        BatteryBroadcastReciever.Init("Battery", "OnBattery");
        for (int i = 0; i < 11; i++) {
            // The 11th comes from a full, unplugged battery: not charging.
            int status = i < 10 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_FULL;
            send(activity, 50 + i, status);
        }

        // Only the 1st and 11th broadcasts reach Unity, as levels 50 and 60 show.
        assertEquals(2, UnityPlayer.messages.size());
        assertArrayEquals(new String[]{"Battery", "OnBattery", "{\"level\":50,\"total\":100,\"charging\":true}"},
                UnityPlayer.messages.get(0));
        assertArrayEquals(new String[]{"Battery", "OnBattery", "{\"level\":60,\"total\":100,\"charging\":false}"},
                UnityPlayer.messages.get(1));

        // After ReleaseAsset no receiver for ACTION_BATTERY_CHANGED remains, so ten more
        // broadcasts leave the count at two.
        BatteryBroadcastReciever.ReleaseAsset();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(battery).isEmpty());
        for (int i = 0; i < 10; i++) {
            send(activity, 70, BatteryManager.BATTERY_STATUS_CHARGING);
        }
        assertEquals(2, UnityPlayer.messages.size());
    }

    @Test
    public void aPowerBroadcastSendsTheLastBatteryState() {
        Activity activity = Robolectric.buildActivity(TSJJNativeActivity.class).setup().get();
        UnityPlayer.messages.clear();

        BatteryBroadcastReciever.Init("Battery", "OnBattery");
        for (int i = 0; i < 10; i++) {
            // Sticky broadcasts stay available after delivery; with the looper paused, all ten and
            // the power broadcast are delivered at the idle below.
            activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
                    .putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        }
        // The power broadcast adds a second message carrying the last battery state, level 80 and
        // charging.
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, UnityPlayer.messages.size());
        assertEquals("{\"level\":80,\"total\":100,\"charging\":true}", UnityPlayer.messages.get(1)[2]);
        BatteryBroadcastReciever.ReleaseAsset();
    }

    /**
     * With the looper paused, idling the main looper is what delivers the broadcast before send
     * returns.
     */
    private static void send(Activity activity, int level, int status) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
