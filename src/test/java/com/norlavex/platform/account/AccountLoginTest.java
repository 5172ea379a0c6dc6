/*
 * Robolectric tests that drive the SDK's login from Unity's Login call through its account
 * screens, with the looper paused so each step advances only as the helpers let time pass. Each
 * test opens the screens the SDK starts. It then checks the JSON Unity receives with onFinishLogin
 * or onFinishLogout and the last-login row savedAccount reads. Account types seen in that row: 0
 * guest, 1 account, 2 Google, 3 Facebook.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.AccountRun.click;
import static com.norlavex.platform.account.AccountRun.login;
import static com.norlavex.platform.account.AccountRun.savedAccount;
import static com.norlavex.platform.account.AccountRun.type;
import static com.norlavex.testsupport.GameRun.pass;
import static com.norlavex.testsupport.GameRun.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import brivavik.android.cqztw.EglsAndroidClass;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.platform.components.AGPPassportRegion;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.facebook.FacebookSignInActivity;
import com.norlavex.socialization.google.signin.GoogleSignInActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Guest, account, Google and Facebook login, auto login, cancel and the kr agreement boxes, from
 * Unity's Login through the account screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountLoginTest {
    /**
     * Built anew before each test and stopped after it, so screens opened in one test do not carry
     * into the next.
     */
    private AccountRun run;

    @Before
    public void setUp() throws Exception {
        // No Google or Facebook user is set unless a test sets one; the first Facebook attempt
        // below relies on that.
        GoogleSignIn.setTestUser(null, null);
        LoginManager.setTestUser(null, null);
        run = new AccountRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void guestLoginSavesTheAccountAndComesBackAsSaved() {
        run.init();
        JSONObject answer = run.quickLogin();
        assertEquals(0, answer.optInt("code"));
        // The uid Unity gets is the passport account id the native side holds as logged in.
        assertEquals(NativeManager.getLoginPassportAccountId(), answer.optString("uid"));
        assertFalse(answer.optString("token").isEmpty());
        String[] saved = savedAccount();
        assertEquals("0", saved[0]);
        assertEquals(answer.optString("uid"), saved[1]);
        assertEquals(answer.optString("token"), saved[2]);

        // With a saved account, a second Login opens the already-login screen, whose text shows
        // the account kind and uid.
        login(false);
        AGPAlreadyLoginActivity again = run.open(AGPAlreadyLoginActivity.class);
        String shown = text(again, "tv_alreadylogin_account");
        assertTrue(shown, shown.contains("guest account") && shown.contains(saved[1]));
    }

    @Test
    public void registerThenAccountLoginAndWrongPassword() {
        run.init();
        login(false);
        click(run.open(AGPIndexActivity.class), "btn_index_register");
        AGPNewAccountActivity register = run.open(AGPNewAccountActivity.class);
        type(register, "et_newaccount_account", "alice");
        type(register, "et_newaccount_password", "secret");
        click(register, "btn_newaccount_confirm");
        // Registering logs in at once and saves the row with type 1.
        JSONObject registered = unity("onFinishLogin");
        assertEquals(0, registered.optInt("code"));
        assertEquals("1", savedAccount()[0]);

        login(false);
        // The other-account button leads back to the index screen, from which account login is
        // chosen.
        click(run.open(AGPAlreadyLoginActivity.class), "btn_alreadylogin_other");
        click(run.open(AGPIndexActivity.class), "btn_index_account_login");
        AGPAccountLoginActivity account = run.open(AGPAccountLoginActivity.class);
        type(account, "et_accountlogin_account", "alice");
        type(account, "et_accountlogin_password", "wrong");
        click(account, "btn_accountlogin_login");
        // A wrong password reports code 2 to Unity and shows a toast, leaving the login screen
        // open for another try.
        assertEquals(2, unity("onFinishLogin").optInt("code"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

        type(account, "et_accountlogin_password", "secret");
        click(account, "btn_accountlogin_login");
        JSONObject loggedIn = unity("onFinishLogin");
        assertEquals(0, loggedIn.optInt("code"));
        // Logging in to the registered account returns the uid that registration got.
        assertEquals(registered.optString("uid"), loggedIn.optString("uid"));
    }

    @Test
    public void googleAndFacebookLoginReachTheServerAndCancelLeavesNoLogin() {
        run.init();
        login(false);
        AGPIndexActivity index = run.open(AGPIndexActivity.class);
        // With no Facebook test user this sign-in gives no login.
        click(index, "ib_index_facebook");
        run.open(FacebookSignInActivity.class);
        // pass(200) gives any late report time to arrive before the checks that none came.
        pass(200);
        assertFalse(NativeManager.isLogin());
        // Not even a failing onFinishLogin may reach Unity, and no row may be saved.
        for (String[] message : UnityPlayer.messages) {
            assertFalse(message[2].contains("onFinishLogin"));
        }
        assertNull(savedAccount());

        // The index screen is still open, so its Facebook button can be clicked again with a user
        // set.
        LoginManager.setTestUser("fb-7", "Fay");
        click(index, "ib_index_facebook");
        run.open(FacebookSignInActivity.class);
        JSONObject facebook = unity("onFinishLogin");
        assertEquals(0, facebook.optInt("code"));
        assertEquals("3", savedAccount()[0]);

        GoogleSignIn.setTestUser("g-7", "Gus");
        login(false);
        click(run.open(AGPAlreadyLoginActivity.class), "btn_alreadylogin_other");
        click(run.open(AGPIndexActivity.class), "ib_index_googleplus");
        AccountRun.pickGoogleAccount(run.open(GoogleSignInActivity.class));
        JSONObject google = unity("onFinishLogin");
        assertEquals(0, google.optInt("code"));
        assertEquals("2", savedAccount()[0]);
        assertFalse(google.optString("uid").equals(facebook.optString("uid")));
    }

    @Test
    public void facebookCountdownReportsOnceAndStopsWithItsScreen() throws Exception {
        run.init();
        // Synchronized because the callback may run on another thread than the test, which reads
        // the list while waiting.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        AGSManager.getAGSFacebookHelper().requestLogin(run.game, FacebookHelper.LOGIN_MODE_NORMAL, false,
                new FacebookHelper.FacebookSignInCallback() {
                    public void onSuccess(String token, String uid) {
                        heard.add(uid);
                    }

                    public void onError(FacebookException error) {
                    }

                    public void onCancel() {
                    }
                });
        // The intent requestLogin started from the game activity; all three screens below are
        // built from it.
        Intent normal = shadowOf(run.game).getNextStartedActivity();
        LoginManager.setTestUser("fb-8", "Flo");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-fb-8", "fb-8"));
        Profile.setCurrentProfile(new Profile("fb-8", "Flo"));
        run.game.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("versionCode", 1).commit();

        // each screen counts down from the session: one is closed, one resumed twice, and on
        // the last one the login button succeeds
        Robolectric.buildActivity(FacebookSignInActivity.class, normal).setup().pause().stop().destroy();
        Robolectric.buildActivity(FacebookSignInActivity.class, normal).setup().pause().resume();
        Robolectric.buildActivity(FacebookSignInActivity.class, normal).setup();
        LoginManager.getInstance().logIn();
        // The login button's success is heard at once, before any countdown report.
        assertEquals(1, heard.size());
        // The second report has to come later. The one-second sleep then gives any further report
        // time to show. Exactly two means the countdown reported once and the screens closed or
        // paused earlier added none.
        GameRun.await("countdown reported", () -> heard.size() > 1);
        Thread.sleep(1000);
        assertEquals(2, heard.size());
    }

    @Test
    public void autoLoginUsesTheSavedTokenAndARefusedTokenLogsOut() {
        run.init();
        JSONObject guest = run.quickLogin();
        // Login with autoLogin true and a saved guest passes through the already-login screen and
        // returns the same uid and token without a click.
        login(true);
        run.open(AGPAlreadyLoginActivity.class);
        JSONObject auto = unity("onFinishLogin");
        assertEquals(0, auto.optInt("code"));
        assertEquals(guest.optString("uid"), auto.optString("uid"));
        assertEquals(guest.optString("token"), auto.optString("token"));

        AGPAccountDbHelper db = new AGPAccountDbHelper(RuntimeEnvironment.getApplication());
        // Overwriting the saved token makes the next auto login fail. Unity then hears
        // onFinishLogout and the index screen is started, which open waits for.
        db.updateField("egls_token", "expired");
        db.close();
        login(true);
        run.open(AGPAlreadyLoginActivity.class);
        unity("onFinishLogout");
        run.open(AGPIndexActivity.class);
    }

    @Test
    public void closeOrBackOnTheIndexScreenCancels() {
        run.init();
        login(false);
        // Both the close button and the back key report code 1 to Unity, the cancel case.
        click(run.open(AGPIndexActivity.class), "btn_index_close");
        assertEquals(1, unity("onFinishLogin").optInt("code"));

        login(false);
        AGPIndexActivity index = run.open(AGPIndexActivity.class);
        // The back key goes straight to onKeyDown, and the screen must end up finishing.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, unity("onFinishLogin").optInt("code"));
        assertTrue(index.isFinishing());
    }

    @Test
    public void krLoginPanelNeedsBothAgreements() {
        // This test calls Init itself with the kr region instead of run.init, and checks
        // onInitComplete for code 0.
        EglsAndroidClass.Init("1001", AGPPassportRegion.kr.ordinal(), "1.0");
        assertEquals(0, unity("onInitComplete").optInt("code"));
        login(false);
        AGPIndexActivity index = run.open(AGPIndexActivity.class);
        View panel = index.findViewById(AGPResourceUtil.getViewId(index, "ll_index_account_login"));
        // The account login panel stays hidden until both agreement boxes are checked; one box
        // alone is not enough.
        assertEquals(View.GONE, panel.getVisibility());
        click(index, "ib_index_agreement_check");
        assertEquals(View.GONE, panel.getVisibility());
        click(index, "ib_index_intelligence_check");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Join free", text(index, "btn_index_free_kr"));
    }

    /**
     * Reads a TextView's text, finding the view by its resource name.
     */
    private static String text(android.app.Activity screen, String id) {
        return ((TextView) screen.findViewById(AGPResourceUtil.getViewId(screen, id))).getText().toString();
    }
}
