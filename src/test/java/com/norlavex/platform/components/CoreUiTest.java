/*
 * Robolectric tests on a plain Activity registered with AGPConfigManager. They cover the SDK's
 * dialogs, the runtime permission flow, the config storage helpers, encrypt, and the checks made
 * on pay fields. Callbacks append labels to calls, so a test can assert in one step which
 * callbacks ran, in what order, and how often. Dialog views are found by resource name and clicked
 * on whichever dialog was shown last. tearDown clears the static PayErrorState.hasError.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Dialogs, the runtime permission, the storage helpers and faults. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoreUiTest {
    /**
     * Shared by record and request. Order matters, because the tests compare this whole list, or a
     * slice of it, against an expected sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AGPManager.isCanOperate = true;
        // A bare Activity is enough here. Registering it lets SDK calls that take their activity
        // from the config manager find one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AGPConfigManager.getInstance().setActivity(activity);
    }

    @After
    public void tearDown() {
        // The flag is static, so it is cleared after every test whatever that test did to it.
        PayErrorState.hasError = false;
    }

    private AGPDialogCallBack record(final String name) {
        return new AGPDialogCallBack() {
            @Override
            public void onCallBack() {
                calls.add(name);
            }
        };
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(AGPResourceUtil.getViewId(activity, id));
    }

    /**
     * This always targets ShadowDialog.getLatestDialog(), so it must be called after the dialog in
     * question has opened.
     */
    private void click(String id) {
        view(ShadowDialog.getLatestDialog(), id).performClick();
    }

    @Test
    public void dialogsShowTheirTextsAndEachButtonCallsItsCallbackOnce() {
        // In the one-button form the cancel button is hidden; the GONE check below asserts this.
        AGPManager.showDialog(activity, "Title", "Message", "OK", record("ok"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) view(dialog, "egls_core_dialog_title")).getText().toString());
        assertEquals("Message", ((TextView) view(dialog, "egls_core_dialog_message")).getText().toString());
        assertEquals("OK", ((TextView) view(dialog, "egls_core_dialog_confirm")).getText().toString());
        assertEquals(View.GONE, view(dialog, "egls_core_dialog_cancel").getVisibility());
        click("egls_core_dialog_confirm");
        assertFalse(dialog.isShowing());

        AGPManager.showDialog(activity, "T2", "M2", "Yes", record("yes"), "No", record("no"));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("No", ((TextView) view(dialog, "egls_core_dialog_cancel")).getText().toString());
        click("egls_core_dialog_cancel");
        assertFalse(dialog.isShowing());
        // "yes" never appears because only clicked buttons fire their callbacks, and each one
        // fires once.
        assertEquals(List.of("ok", "no"), calls);
    }

    private void request(int code) {
        // The three callbacks stand for granted, continue after the explanation dialog, and
        // closed. Each records the permission type it was given. The forever flag is not recorded.
        AGPManager.requestRuntimePermission(activity, code,
                type -> calls.add("active " + type),
                type -> calls.add("continue " + type),
                (type, forever) -> calls.add("closed " + type));
    }

    /**
     * Simulates the system dialog answering "denied" for the storage permission.
     */
    private void deny(int code) {
        AGPManager.onRequestPermissionsResult(activity, code,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void runtimePermissionGrantedDeniedContinuedClosed() {
        int storage = PermissionType.WRITE_EXTERNAL_STORAGE.ordinal();
        request(storage);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denying and then confirming the SDK dialog gives "continue 0". Denying again and
        // cancelling gives "closed 0". Once the permission is granted, the request reports "active
        // 0" straight away with no dialog.
        deny(storage);
        click("egls_core_dialog_confirm");
        request(storage);
        deny(storage);
        click("egls_core_dialog_cancel");
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request(storage);
        assertEquals(List.of("continue 0", "closed 0", "active 0"), calls);

        // The overlay permission goes through the settings screen and is checked when the game
        // activity hands its result to the SDK.
        int overlay = PermissionType.SYSTEM_ALERT_WINDOW.ordinal();
        // With overlays refused, the request goes to the settings screen instead of a system
        // permission dialog.
        ShadowSettings.setCanDrawOverlays(false);
        request(overlay);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Both results here report RESULT_CANCELED, so the outcome follows the canDrawOverlays
        // answer: first refused, so a dialog whose cancel gives "closed 1", then allowed, which
        // gives "active 1".
        AGPManager.onActivityResult(overlay, Activity.RESULT_CANCELED, null);
        click("egls_core_dialog_cancel");
        request(overlay);
        ShadowSettings.setCanDrawOverlays(true);
        AGPManager.onActivityResult(overlay, Activity.RESULT_CANCELED, null);
        // subList(3, 5) skips the three storage entries recorded earlier.
        assertEquals(List.of("closed 1", "active 1"), calls.subList(3, 5));
    }

    @Test
    public void storageHelpersRoundTrip() throws Exception {
        AGPStorageUtil.setConfigValue(activity, "pay_channel", "2");
        AGPStorageUtil.setConfigValue(activity, "left", "12");
        assertEquals("2", AGPStorageUtil.getConfigValue(activity, "pay_channel", "0"));
        assertEquals("12", AGPStorageUtil.getConfigValue(activity, "left", "0"));
        // A key that was never set returns the default passed in.
        assertEquals("none", AGPStorageUtil.getConfigValue(activity, "top", "none"));

        File file = new File(activity.getFilesDir(), "cfg");
        HashMap<String, String> map = new HashMap<>();
        map.put("left", "12");
        // This value holds '=' characters, and it must come back whole through write and read.
        map.put("url", "a=b=c");
        // Writing to a file that does not exist yet is expected to leave it absent, so the file is
        // created before the second write.
        AGPStorageUtil.writeConfigFile(file, map);
        assertFalse(file.exists());
        assertTrue(file.createNewFile());
        AGPStorageUtil.writeConfigFile(file, map);
        HashMap<String, String> read = new HashMap<>();
        AGPStorageUtil.readConfigFile(file, read);
        assertEquals(map, read);

        // The storage root is cached in a static field. Clearing it makes the next call work it
        // out again from the storage state set just below.
        Field cachedDir = AGPStorageUtil.class.getDeclaredField("resRootDir");
        cachedDir.setAccessible(true);
        cachedDir.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, no file is written and null is returned.
        assertNull(AGPStorageUtil.saveDrawableToPng(activity, "app_icon"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String png = AGPStorageUtil.saveDrawableToPng(activity, "app_icon");
        Bitmap saved = BitmapFactory.decodeFile(png);
        Bitmap original = BitmapFactory.decodeResource(activity.getResources(), AGPResourceUtil.getDrawableId(activity, "app_icon"));
        // Matching width and top-left pixel shows the PNG decodes back to the same image as the
        // resource.
        assertEquals(original.getWidth(), saved.getWidth());
        assertEquals(original.getPixel(0, 0), saved.getPixel(0, 0));
    }

    @Test
    public void encryptDependsOnTheKeyAndNeverGivesThePlainText() {
        // The same key and text give the same result, another key gives a different one, and even
        // empty text gives a non-empty result.
        String a = AGPResultDispatcher.encrypt("key-a", "player@example.com");
        assertEquals(a, AGPResultDispatcher.encrypt("key-a", "player@example.com"));
        assertNotEquals(a, AGPResultDispatcher.encrypt("key-b", "player@example.com"));
        // The output must not contain the readable part of the input.
        assertFalse(a.contains("player"));
        assertNotEquals("", AGPResultDispatcher.encrypt("key-a", ""));
    }

    @Test
    public void payWithFaultyFieldsWarnsAndOpensNothing() {
        AccountConfig account = new AccountConfig();
        account.setAccountType("" + AGPLoginType.EGLS.ordinal());
        // An EGLS account is saved so that only the field checks decide whether each pay is
        // rejected.
        new AGPAccountDbHelper(activity).saveAccount(account);
        String warning = activity.getString(AGPResourceUtil.getStringId(activity, "egls_agp_payment_warning_data"));
        String good = "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleLevel\":3,\"vipLevel\":0}";
        // Each row spoils one input in turn: empty price, empty product id, empty name, role JSON
        // that does not parse, and role JSON lacking roleLevel and vipLevel.
        String[][] faulty = {{"", "p1", "Gem", good}, {"30", "", "Gem", good}, {"30", "p1", "", good},
                {"30", "p1", "Gem", "{not json"}, {"30", "p1", "Gem", "{\"serverId\":\"s1\",\"roleId\":\"r1\"}"}};
        for (String[] f : faulty) {
            // Resetting the toasts makes the latest toast belong to this call alone.
            ShadowToast.reset();
            AGPManager.eglsPay(f[0], f[1], f[2], "", PayChannel.GooglePlay.ordinal(), true, f[3], null);
            assertEquals(warning, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Moving past the operation interval keeps the next row's pay from being dropped by
            // the throttle instead of by the field checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OperationIntervalTimer.INTERVAL_MS));
        }
    }
}
