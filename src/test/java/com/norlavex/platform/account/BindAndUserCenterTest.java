/*
 * Robolectric tests of binding a guest account and of the user center. Before each test, Google
 * and Facebook test users are set and run.init is called, so both sign-ins succeed at once.
 * bindScreen goes from openUserCenter through the bind dialog to the bind screen. awaitSavedType
 * waits until the saved last-login row has the given account type.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.AccountRun.click;
import static com.norlavex.platform.account.AccountRun.savedAccount;
import static com.norlavex.platform.account.AccountRun.type;
import static com.norlavex.testsupport.GameRun.await;
import static com.norlavex.testsupport.GameRun.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.socialization.facebook.FacebookSignInActivity;
import com.norlavex.socialization.google.signin.GoogleSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a guest and the user center, from AGPManager.openUserCenter. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BindAndUserCenterTest {
    private AccountRun run;

    @Before
    public void setUp() throws Exception {
        GoogleSignIn.setTestUser("g-8", "Gil");
        LoginManager.setTestUser("fb-8", "Fox");
        run = new AccountRun();
        run.init();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** A guest's openUserCenter shows the bind dialog; its confirm opens the bind screen. */
    private AGPBindAccountActivity bindScreen() {
        AGPManager.openUserCenter();
        pass(10);
        // The confirm button is looked up in the latest dialog's own view tree, using that
        // dialog's context for the id.
        ShadowDialog.getLatestDialog().findViewById(AGPResourceUtil.getViewId(
                ShadowDialog.getLatestDialog().getContext(), "egls_core_dialog_confirm")).performClick();
        return run.open(AGPBindAccountActivity.class);
    }

    private static void awaitSavedType(final String type) {
        // Polls savedAccount until column 0, the account type, equals type.
        await("saved account type " + type, () -> type.equals(savedAccount()[0]));
    }

    @Test
    public void bindGuestToGoogleFacebookAndEglsAndRefuseABoundGoogleAccount() {
        // Binding keeps the guest's uid, which each step below checks in column 1.
        String uid = run.quickLogin().optString("uid");
        click(bindScreen(), "ib_bindaccount_googleplus");
        AccountRun.pickGoogleAccount(run.open(GoogleSignInActivity.class));
        awaitSavedType("2");
        assertEquals(uid, savedAccount()[1]);

        run.quickLogin();
        click(bindScreen(), "ib_bindaccount_facebook");
        run.open(FacebookSignInActivity.class);
        awaitSavedType("3");
        assertEquals(uid, savedAccount()[1]);

        run.quickLogin();
        String guestAccount = savedAccount()[4];
        click(bindScreen(), "ib_bindaccount_egls");
        AGPNewAccountActivity egls = run.open(AGPNewAccountActivity.class);
        type(egls, "et_newaccount_account", "bob");
        type(egls, "et_newaccount_password", "pw-bob");
        click(egls, "btn_newaccount_confirm");
        awaitSavedType("1");
        assertEquals(uid, savedAccount()[1]);
        // Binding to a new account keeps the uid but replaces the account name in column 4 that
        // the guest had.
        assertNotEquals(guestAccount, savedAccount()[4]);
        assertEquals("bind success", ShadowToast.getTextOfLatestToast());

        String newGuest = run.quickLogin().optString("uid");
        // After that bind, quick login no longer returns the first guest but a new uid.
        assertNotEquals(uid, newGuest);
        click(bindScreen(), "ib_bindaccount_googleplus");
        AccountRun.pickGoogleAccount(run.open(GoogleSignInActivity.class));
        // The Google user is the one already bound above, so this bind is refused with a toast and
        // the saved row stays the new guest, type 0.
        await("the warning", () -> ShadowToast.getTextOfLatestToast().contains("already bound"));
        assertEquals("0", savedAccount()[0]);
        assertEquals(newGuest, savedAccount()[1]);
    }

    @Test
    public void userCenterShowsTheAccount() {
        String uid = run.quickLogin().optString("uid");
        click(bindScreen(), "ib_bindaccount_egls");
        AGPNewAccountActivity egls = run.open(AGPNewAccountActivity.class);
        type(egls, "et_newaccount_account", "carol");
        type(egls, "et_newaccount_password", "pw-carol");
        click(egls, "btn_newaccount_confirm");
        awaitSavedType("1");

        // Now that the account is no longer a guest, openUserCenter starts the user center screen
        // directly, showing the typed account name and the uid.
        AGPManager.openUserCenter();
        AGPUserCenterActivity center = run.open(AGPUserCenterActivity.class);
        assertEquals("carol", text(center, "tv_usercenter_account"));
        assertTrue(text(center, "tv_usercenter_uid").contains(uid));
        click(center, "btn_usercenter_close");
        // The close button finishes the screen.
        assertTrue(center.isFinishing());
    }

    /**
     * Reads a TextView's text, finding the view by its resource name.
     */
    private static String text(android.app.Activity screen, String id) {
        return ((TextView) screen.findViewById(AGPResourceUtil.getViewId(screen, id))).getText().toString();
    }
}
