/*
 * Tests NativeManager against a local PlatformServer. Results arrive as broadcasts on
 * NativeManager.ACTION_RECEIVER, and their stateCode extras are queued in states. setUp registers
 * the receiver, starts the server, then calls init before setting the URL, app id and udid.
 * tearDown destroys the manager before stopping the server. awaitState idles the paused main
 * looper so broadcasts get delivered, and sleeps so network work can finish.
 */
package com.norlavex.platform.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platformserver.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** Faults of the platform client: unreachable server, refused tokens; and the heartbeat service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NativeManagerTest {
    /**
     * This is a FIFO: the receiver appends to it, and awaitState takes from the head.
     */
    private final List<Integer> states = new ArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AGPConfigManager.getInstance().setActivity(activity);
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, the same value awaitState returns on timeout.
                states.add(intent.getIntExtra("stateCode", 0));
            }
        }, new IntentFilter(NativeManager.ACTION_RECEIVER));
        server = new PlatformServer(0);
        server.start();
        // init is called again mid-test to drop a login, so the setters come after it here to stay
        // in effect.
        NativeManager.init();
        NativeManager.setServerUrl(server.getUrl());
        NativeManager.setAppId("1001");
        NativeManager.setUdid("device-1");
    }

    @After
    public void tearDown() {
        NativeManager.destroy();
        server.stop();
    }

    private int awaitState() throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, ending as soon as a state has arrived.
        for (int i = 0; i < 500 && states.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // No test expects 0, so a timeout shows up as a failed assertion, not a hang.
        return states.isEmpty() ? 0 : states.remove(0);
    }

    @Test
    public void unreachableServerGivesStateTwoAndMinusOne() throws Exception {
        // With the server stopped before the login, the request cannot connect, and state 2 is
        // expected.
        server.stop();
        NativeManager.loginQuick();
        assertEquals(2, awaitState());
        assertEquals(AGPBindThirdType.loginQuick.ordinal(), NativeManager.getPassportRequestType());
        assertFalse(NativeManager.isLogin());
        Bundle pay = new Bundle();
        pay.putString("orderId", "order-1");
        // When unreachable, confirmPayment gives -1. When the server answers but nobody is logged
        // in, it gives the LOGIN_FAIL ordinal, as the next test shows.
        assertEquals(-1, NativeManager.confirmPayment(pay));
        assertFalse(NativeManager.heartbeat());
    }

    @Test
    public void refusedTokensAreLoginFail() throws Exception {
        NativeManager.loginToken("10001", "not-a-token");
        assertEquals(1, awaitState());
        assertEquals(AGPBindThirdType.loginToken.ordinal(), NativeManager.getPassportRequestType());
        assertEquals(AGPPassportResponse.LOGIN_FAIL.ordinal(), NativeManager.getPassportResponse());
        assertFalse(NativeManager.getPassportMessage().isEmpty());
        assertFalse(NativeManager.isLogin());

        // a payment without a login is refused and not recorded
        Bundle pay = new Bundle();
        pay.putString("orderId", "order-1");
        assertEquals(AGPPassportResponse.LOGIN_FAIL.ordinal(), NativeManager.confirmPayment(pay));
        assertTrue(server.getPayments().isEmpty());

        // a saved token given with another account's uid is refused too
        NativeManager.loginQuick();
        // State 1 follows both the refused token above and this quick login. So it marks that the
        // server answered, and the outcome is read from getPassportResponse.
        assertEquals(1, awaitState());
        String token = NativeManager.getLoginToken();
        // Re-running init drops the quick login, so the token is tried on its own with a different
        // uid.
        NativeManager.init();
        NativeManager.loginToken("99999", token);
        assertEquals(1, awaitState());
        assertEquals(AGPPassportResponse.LOGIN_FAIL.ordinal(), NativeManager.getPassportResponse());
    }

    @Test
    public void heartbeatServiceBeatsUntilDestroyed() throws Exception {
        // The service is created and then started with flags 0 and start id 1.
        ServiceController<AGPNetworkCommunicationService> service =
                Robolectric.buildService(AGPNetworkCommunicationService.class).create()
                        .startCommand(0, 1);
        // Polls for up to about five seconds. Exactly one heartbeat is expected by the time the
        // first one is seen.
        for (int i = 0; i < 250 && server.getHeartbeats() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, server.getHeartbeats());
        service.destroy();
    }
}
