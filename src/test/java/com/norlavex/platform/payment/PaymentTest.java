/*
 * Tests paying through every PayChannel in the GameRun harness, which starts the game together
 * with a PlatformServer that records confirmed payments. Each channel's store double is switched
 * between paid and unpaid with setPaidForTest, and setUp and tearDown put all of them back to
 * unpaid. pay drives Unity's Pay and returns the onFinishPay code. The tests expect 0 when paid
 * and confirmed, 1 when the store reports no payment, and 2 when billing or the server fails.
 * Other tests cover pay for config from the manifest, a guest binding an account before paying,
 * and orders confirmed later on OnEnterGame.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.LooperMode.Mode.PAUSED;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.gashplus.sdk.GashPayment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PayChannel;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platformserver.PlatformServer;
import com.norlavex.socialization.google.signin.GoogleSignInActivity;
import com.norlavex.testsupport.GameRun;
import com.onestore.iap.api.PurchaseClient;
import com.unity3d.player.UnityPlayer;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import brivavik.android.cqztw.EglsAndroidClass;
import soft_world.mycard.paymentapp.MyCardSDK;
import tsjj.renvevia.com.activity.TSJJNativeActivity;

/** Pay through each channel, pay for config, unconfirmed orders on enter game. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(PAUSED)
public class PaymentTest {
    /**
     * Role JSON sent with every pay. Its roleId r7 is checked on each confirmed payment.
     */
    private static final String ROLE = "{\"serverId\":\"s1\",\"roleId\":\"r7\",\"roleLevel\":12,\"vipLevel\":3}";
    private GameRun run;

    @Before
    public void setUp() throws Exception {
        // Store doubles keep their paid flag in static state, so every channel starts unpaid
        // before the harness initialises.
        setAllPaid(false);
        run = new GameRun();
        run.init();
    }

    @After
    public void tearDown() {
        setAllPaid(false);
        run.stop();
    }

    private static void setAllPaid(boolean paid) {
        for (PayChannel channel : PayChannel.values()) {
            setPaid(channel.ordinal(), paid);
        }
    }

    /**
     * Maps a channel ordinal to its store double. Any ordinal not matched by the first three
     * checks falls through to the Gash branch.
     */
    private static void setPaid(int channel, boolean paid) {
        if (channel == PayChannel.GooglePlay.ordinal()) {
            BillingClient.setPaidForTest(paid);
        } else if (channel == PayChannel.Mycard.ordinal()) {
            MyCardSDK.setPaidForTest(paid);
        } else if (channel == PayChannel.OneStore.ordinal()) {
            PurchaseClient.setPaidForTest(paid);
        } else {
            GashPayment.setPaidForTest(paid);
        }
    }

    /** An EGLS account is logged in: the server issued its token, the account database holds it. */
    private void loginEglsAccount() {
        // Registering logs in through the server. The issued uid and token are then saved so that
        // pay finds a logged-in EGLS account whose token the server accepts.
        NativeManager.register("payer", "secret");
        GameRun.await("register", NativeManager::isLogin);
        AccountConfig account = new AccountConfig();
        account.setAccountType("" + AGPLoginType.EGLS.ordinal());
        account.setEglsAccount(NativeManager.getLoginPassportAccount(), false);
        account.setEglsUid(NativeManager.getLoginPassportAccountId());
        account.setEglsToken(NativeManager.getLoginToken());
        AGPAccountDbHelper db = new AGPAccountDbHelper(run.game);
        db.saveAccount(account);
        db.close();
    }

    /** Unity's Pay of product gem_<channel>; returns the code of Unity's onFinishPay. */
    private int pay(int channel) {
        // Two seconds pass before each pay, so a pay right after another is not dropped by the
        // operation interval.
        GameRun.pass(2000);
        EglsAndroidClass.Pay("30", "gem_" + channel, "Gems", "cp-" + channel, channel, true, ROLE);
        GameRun.started(AGPPaymentActivity.class);
        // Waits for the payment activity to start, then reads Unity's onFinishPay. A missing code
        // reads as -1 so it can never pass as a result.
        return GameRun.unity("onFinishPay").optInt("code", -1);
    }

    @Test
    public void eachChannelCancelsPaysAfterConfirmationAndErrsWhenRefused() throws Exception {
        loginEglsAccount();
        // Without the Play licence key in the manifest, billing is not set up: the pay errs.
        assertEquals(2, pay(PayChannel.GooglePlay.ordinal()));
        // The failed Google Play pay must not reach the server.
        assertEquals(0, run.server.getPayments().size());
        for (PayChannel channel : PayChannel.values()) {
            int c = channel.ordinal();
            // Google Play is skipped in the loop because, without billing set up, it can only err.
            if (channel == PayChannel.GooglePlay) {
                continue;
            }
            int before = run.server.getPayments().size();
            // Unpaid gives code 1, and the server's record count must stay the same.
            assertEquals(channel + " unpaid", 1, pay(c));
            assertEquals(before, run.server.getPayments().size());

            setPaid(c, true);
            assertEquals(channel + " paid", 0, pay(c));
            List<Map<String, String>> payments = run.server.getPayments();
            assertEquals(before + 1, payments.size());
            // New records are appended, so index before is this channel's payment. For channel 3
            // the checks are productId gem_3, cpOrderInfo cp-3, payChannel "3", TWD and r7.
            Map<String, String> confirmed = payments.get(before);
            assertEquals("gem_" + c, confirmed.get("productId"));
            assertEquals("cp-" + c, confirmed.get("cpOrderInfo"));
            assertEquals("" + c, confirmed.get("payChannel"));
            assertEquals("TWD", confirmed.get("payUnit"));
            assertEquals("r7", confirmed.get("roleId"));
            assertTrue(confirmed.get("purchaseToken").length() > 0);

            // A server that does not know the login token refuses the order.
            PlatformServer stranger = new PlatformServer(0);
            stranger.start();
            // The stranger server never issued this token, so the confirmation is refused and pay
            // returns 2.
            NativeManager.setServerUrl(stranger.getUrl());
            assertEquals(channel + " refused", 2, pay(c));
            stranger.stop();
            NativeManager.setServerUrl(run.server.getUrl());
            // Restoring the URL and unpaid state keeps the next channel from inheriting this one's
            // setup.
            setPaid(c, false);
        }
    }

    @Test
    public void missingPriceWarnsAndOpensNothing() {
        loginEglsAccount();
        // An empty price is rejected before anything opens: only the warning toast appears, and
        // Unity hears nothing.
        EglsAndroidClass.Pay("", "gem", "Gems", "cp", PayChannel.Gash.ordinal(), true, ROLE);
        GameRun.pass(100);
        assertEquals(run.game.getString(run.game.getResources().getIdentifier(
                "egls_agp_payment_warning_data", "string", run.game.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, UnityPlayer.messages.size());
    }

    @Test
    public void guestBindsFirstThenPays() {
        // Login(false) shows the index screen, and quick login there makes the player a guest.
        EglsAndroidClass.Login(false);
        AGPIndexActivity index = GameRun.started(AGPIndexActivity.class);
        index.findViewById(id(index, "btn_index_quick_login")).performClick();
        assertEquals(0, GameRun.unity("onFinishLogin").optInt("code", -1));

        setPaid(PayChannel.Mycard.ordinal(), true);
        // With a guest account, Pay first opens the bind screen carrying the product id. Binding
        // through the test Google user lets the payment go ahead.
        GoogleSignIn.setTestUser("g-payer", "Payer");
        GameRun.pass(2000);
        EglsAndroidClass.Pay("30", "gem_guest", "Gems", "cp-guest", PayChannel.Mycard.ordinal(), true, ROLE);
        AGPBindAccountActivity bind = GameRun.started(AGPBindAccountActivity.class);
        assertEquals("gem_guest", bind.getIntent().getStringExtra("productId"));
        bind.findViewById(id(bind, "ib_bindaccount_googleplus")).performClick();
        GoogleSignInActivity signIn = GameRun.started(GoogleSignInActivity.class);
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // The picker's RESULT_OK completes the Google sign-in, and after that the payment activity
        // starts.
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent());

        GameRun.started(AGPPaymentActivity.class);
        assertEquals(0, GameRun.unity("onFinishPay").optInt("code", -1));
        assertEquals("gem_guest", run.server.getPayments().get(0).get("productId"));
    }

    @Test
    public void payForConfigTakesChannelSandboxAndParamFromTheManifest() throws Exception {
        loginEglsAccount();
        final List<String> heard = new ArrayList<>();
        AGPClientPayProcessListener listener = new AGPClientPayProcessListener() {
            public void onClientPayFinish() { heard.add("finish"); }
            public void onClientPayError() { heard.add("error"); }
            public void onClientPayCancel() { heard.add("cancel"); }
        };
        // No channel, sandbox mode or role is passed. The extras show the channel and sandbox flag
        // coming from the manifest, and serverId is empty because there is no role.
        AGPManager.eglsPayForConfig("30", "gem_cfg", "Gems", "cp-cfg", listener);
        AGPPaymentActivity payment = GameRun.started(AGPPaymentActivity.class);
        Bundle extras = payment.getIntent().getExtras();
        assertEquals(PayChannel.Mycard.ordinal(), extras.getInt("payChannel"));
        assertTrue(extras.getBoolean("isSandboxMode"));
        assertEquals("", extras.getString("serverId"));
        // Every store is unpaid from setUp, so the listener hears cancel.
        GameRun.await("pay answer", () -> !heard.isEmpty());
        assertEquals("[cancel]", heard.toString());

        GameRun.metaData().remove("EGLS_PAY_CHANNEL"); // no channel: nothing is paid
        // 1.1 seconds pass so this call is not dropped by the interval after the previous pay.
        GameRun.pass(1100);
        AGPManager.eglsPayForConfig("30", "gem_cfg", "Gems", "cp-cfg", listener);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ordersPaidWhileTheServerWasDownAreConfirmedOnEnterGame() throws Exception {
        loginEglsAccount();
        int[] resent = {PayChannel.Mycard.ordinal(), PayChannel.OneStore.ordinal()};
        run.server.stop();
        for (int c : resent) {
            setPaid(c, true);
            // The store reports paid, but confirming fails with the server down, so pay returns 2
            // and the order is kept.
            assertEquals(2, pay(c));
        }
        run.server.start();
        EglsAndroidClass.OnEnterGame();
        GameRun.await("two confirmations", () -> run.server.getPayments().size() == 2);
        Set<String> products = new HashSet<>();
        for (Map<String, String> payment : run.server.getPayments()) {
            products.add(payment.get("productId"));
        }
        // Products are named gem_<ordinal>, so this set only matches if the two resent channels
        // have ordinals 1 and 2.
        assertEquals(new HashSet<>(List.of("gem_1", "gem_2")), products);
        // Confirmed store purchases were consumed: the same products can be bought again.
        for (int c : resent) {
            assertEquals(0, pay(c));
        }
        // Two kept confirmations plus two fresh pays make four records.
        assertEquals(4, run.server.getPayments().size());

        // A MyCard order kept while the server is down is sent after the game starts again.
        run.server.stop();
        assertEquals(2, pay(PayChannel.Mycard.ordinal()));
        run.server.start();
        // A new game activity and a new init stand for the game starting again. After that comes
        // auto login with the saved account, then OnEnterGame.
        Robolectric.buildActivity(TSJJNativeActivity.class).setup();
        run.init();
        GameRun.pass(1100);
        EglsAndroidClass.Login(true); // auto login with the saved account
        GameRun.started(AGPAlreadyLoginActivity.class);
        assertEquals(0, GameRun.unity("onFinishLogin").optInt("code", -1));
        EglsAndroidClass.OnEnterGame();
        GameRun.await("the kept order confirmed", () -> run.server.getPayments().size() == 5);
        // Index 4 is the fifth record, the kept order on channel 1.
        assertEquals("gem_1", run.server.getPayments().get(4).get("productId"));
    }

    /**
     * Looks up a view id by resource name in the activity's own package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
