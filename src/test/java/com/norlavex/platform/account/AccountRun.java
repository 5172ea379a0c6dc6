/*
 * Test helper on top of GameRun that plays the part of Android's activity launching: open finds
 * the started intent for a screen and builds that screen with Robolectric. The static helpers
 * click, type, log in and read the saved account. The list of opened screens lets finished ones be
 * destroyed before the next open, and all of them at stop.
 */
package com.norlavex.platform.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.testsupport.GameRun;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import brivavik.android.cqztw.EglsAndroidClass;

/** A game run (GameRun) that also opens the screens the SDK starts, as Android would. */
public class AccountRun extends GameRun {
    /**
     * Every screen open has built, kept so closeScreens can destroy them.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public AccountRun() throws Exception {
        super();
    }

    /**
     * Waits until a screen of this type was started and opens it; screens that finished are
     * destroyed first, and one that finishes while being created is not resumed.
     */
    public <T extends Activity> T open(Class<T> type) {
        closeScreens(false);
        final Intent[] found = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other screens seen
        // while searching are dropped, not kept for a later open.
        await(type.getSimpleName() + " started", () -> {
            Application app = RuntimeEnvironment.getApplication();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Matched by full class name; intents without a component are skipped.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Built from the found intent so the screen sees its extras.
        ActivityController<T> screen = Robolectric.buildActivity(type, found[0]).create();
        // A screen that finishes already in onCreate is left only created. It is still listed, so
        // a later closeScreens destroys it.
        if (!screen.get().isFinishing()) {
            screen.start().postCreate(null).resume().visible();
        }
        screens.add(screen);
        pass(10);
        return screen.get();
    }

    public void closeScreens(boolean all) {
        for (ActivityController<? extends Activity> screen : screens) {
            // Only finished screens unless all is set, and never one already destroyed.
            if ((all || screen.get().isFinishing()) && !screen.get().isDestroyed()) {
                screen.close();
            }
        }
    }

    public static void click(Activity screen, String id) {
        screen.findViewById(AGPResourceUtil.getViewId(screen, id)).performClick();
        // The short pass lets work posted by the click handler run before the test checks.
        pass(10);
    }

    public static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(AGPResourceUtil.getViewId(screen, id))).setText(text);
    }

    /** Unity's Login, past the SDK's throttle. */
    public static void login(boolean autoLogin) {
        pass(1100);
        EglsAndroidClass.Login(autoLogin);
        pass(10);
    }

    /** Login (past the saved-account screen), then quick login; returns Unity's onFinishLogin. */
    public JSONObject quickLogin() {
        login(false);
        // A saved account makes Login show the already-login screen first; its other-account
        // button leads to the index screen.
        if (savedAccount() != null) {
            click(open(AGPAlreadyLoginActivity.class), "btn_alreadylogin_other");
        }
        click(open(AGPIndexActivity.class), "btn_index_quick_login");
        return unity("onFinishLogin");
    }

    /** Google's account picker answers the sign-in screen. */
    public static void pickGoogleAccount(Activity signIn) {
        // The picker was started for a result; answering RESULT_OK with no data completes it.
        ShadowActivity.IntentForResult picker = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_OK, null);
        pass(10);
    }

    /** The saved last-login row: account_type, egls_uid, egls_token, third_token, egls_account. */
    public static String[] savedAccount() {
        AGPAccountDbHelper db = new AGPAccountDbHelper(RuntimeEnvironment.getApplication());
        Cursor cursor = db.queryAccount();
        String[] row = null;
        // Null when there is no row. The array order follows columns, which the tests index by.
        if (cursor != null && cursor.moveToFirst()) {
            row = new String[5];
            String[] columns = {"account_type", "egls_uid", "egls_token", "third_token", "egls_account"};
            for (int i = 0; i < columns.length; i++) {
                row[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return row;
    }

    @Override
    public void stop() {
        // Screens are destroyed before GameRun's own stop.
        closeScreens(true);
        super.stop();
    }
}
