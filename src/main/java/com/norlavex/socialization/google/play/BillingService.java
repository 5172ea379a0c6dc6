/*
 * Wraps one Play BillingClient that this singleton owns and rebuilds on each init, and routes
 * every client call through whenReady, which connects first when needed. A payment stores its
 * activity, order bundle and callback in the pay fields, because the client reports every purchase
 * to the single onPurchasesUpdated listener. endPay clears those fields and hands back the
 * callback, so an update that arrives with no payment in progress is ignored. A store purchase
 * goes to the confirmer, and only a server answer of SUCCESS leads to consume, so an unconfirmed
 * purchase stays owned in the store for the two unfinished-purchase checks.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.components.PayChannel;
import com.norlavex.socialization.components.AGSPayConfirmer;
import com.norlavex.socialization.interfaces.OnAGSPayCallback;
import com.norlavex.socialization.utils.AGSDebugUtil;

import java.util.List;

/**
 * Google Play in-app billing: buys one product through the Play Billing client, has the platform
 * server confirm the purchase, then consumes it. A purchase the server has not confirmed stays
 * kept (AGSPayConfirmer) and unconsumed in the store; onEnterGame sends both again.
 */
public class BillingService implements PurchasesUpdatedListener {

    /**
     * Created lazily by getInstance and never replaced, so all callers share one client and one
     * set of pay fields.
     */
    private static BillingService instance = null;

    /**
     * Sends purchases to the platform server and keeps those not yet confirmed; getKept and resend
     * read what it keeps.
     */
    private final AGSPayConfirmer confirmer = new AGSPayConfirmer("google_play");
    /**
     * Set by init and used by the unfinished-purchase checks; pay uses its own activity argument
     * instead.
     */
    private Activity activity;
    /**
     * Null until init; whenReady dereferences it, so calling pay, consume or
     * checkIabUnFinishedPurchase before init throws a NullPointerException.
     */
    private BillingClient billingClient;
    /**
     * The payment in progress: the client has one listener, so its answer is matched here.
     */
    private Activity payActivity;
    private Bundle payInfo;
    private OnAGSPayCallback payCallback;

    /**
     * Consumes what the server confirmed; used by the unfinished-purchase checks.
     */
    private final AGSPayConfirmer.OnConfirmCallback consumeWhenConfirmed = new AGSPayConfirmer.OnConfirmCallback() {
        @Override
        public void onConfirm(Bundle order, int code) {
            // Any other code leaves the purchase unconsumed, so queryPurchases lists it again at
            // the next check.
            if (code == AGPPassportResponse.SUCCESS.ordinal()) {
                // The order the confirmer hands back carries the store token under
                // "purchaseToken".
                consume(order.getString("purchaseToken"));
            }
        }
    };

    /**
     * Synchronized so two threads calling at once cannot create two instances with two clients.
     */
    public static synchronized BillingService getInstance() {
        if (instance == null) {
            instance = new BillingService();
        }
        return instance;
    }

    /**
     * key is the app's Play licence key and url the platform server; the purchase check is the
     * server's, which NativeManager already addresses, so only the client is set up here.
     */
    public void init(Activity activity, String key, String url) {
        this.activity = activity;
        // The old client is ended before it is replaced, so a second init does not leave an
        // earlier connection open with this listener.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases().build();
        // Passing null only starts the connection, so the first pay usually finds the client
        // already ready.
        whenReady(null);
    }

    /**
     * Buys payInfo's productId; the outcome reaches callback once.
     */
    public void pay(final Activity activity, final Bundle payInfo, OnAGSPayCallback callback) {
        // Stored before whenReady because the launch may run later in the connection callback, and
        // onPurchasesUpdated reads these fields; a second pay before the first is answered
        // overwrites them.
        this.payActivity = activity;
        this.payInfo = payInfo;
        this.payCallback = callback;
        whenReady(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(payInfo.getString("productId"))
                        .setType(BillingClient.SkuType.INAPP).build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                // Only a failed launch is handled here; a launch that opens the Play sheet is
                // answered through onPurchasesUpdated.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    AGSDebugUtil.logErrorPrint("BillingService - pay():" + result.getDebugMessage());
                    endPay().onPayError();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // No payment in progress: the purchase is not confirmed here and stays owned for
        // checkIabUnFinishedPurchase.
        if (payCallback == null) {
            return;
        }
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            // Copied because endPay nulls the field while the confirmer answers later.
            final OnAGSPayCallback callback = payCallback;
            // Only the first purchase is confirmed; any others in the list stay owned in the
            // store.
            Purchase purchase = purchases.get(0);
            confirmer.confirm(payActivity, payInfo, purchase.getOrderId(), purchase.getPurchaseToken(),
                    new AGSPayConfirmer.OnConfirmCallback() {
                        @Override
                        public void onConfirm(Bundle order, int confirmCode) {
                            if (confirmCode == AGPPassportResponse.SUCCESS.ordinal()) {
                                consume(order.getString("purchaseToken"));
                                callback.onPayFinish();
                            } else {
                                callback.onPayError();
                            }
                        }
                    });
            // Cleared once confirmation has started; the outcome still reaches the copied
            // callback.
            endPay();
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            endPay().onPayCancel();
        } else {
            AGSDebugUtil.logErrorPrint("BillingService - onPurchasesUpdated():" + code + " "
                    + billingResult.getDebugMessage());
            endPay().onPayError();
        }
    }

    /**
     * Sends what the store still holds unconsumed; one kept by the client is left to
     * checkClientUnFinishedPurchase.
     */
    public void checkIabUnFinishedPurchase() {
        whenReady(new Runnable() {
            @Override
            public void run() {
                // Lists the in-app purchases the store still reports as owned, that is, not
                // consumed.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || result.getPurchasesList() == null) {
                    return;
                }
                for (Purchase purchase : result.getPurchasesList()) {
                    // A purchase the confirmer still keeps is sent by
                    // checkClientUnFinishedPurchase instead, so it is not confirmed twice.
                    if (confirmer.getKept(activity, purchase.getOrderId()) != null) {
                        continue;
                    }
                    // The game's payInfo is gone by now, so the order is rebuilt from store data
                    // with just the product and channel.
                    Bundle order = new Bundle();
                    order.putString("productId", purchase.getSku());
                    order.putInt("payChannel", PayChannel.GooglePlay.ordinal());
                    confirmer.confirm(activity, order, purchase.getOrderId(),
                            purchase.getPurchaseToken(), consumeWhenConfirmed);
                }
            }
        });
    }

    /**
     * Sends the purchases kept since they were paid.
     */
    public void checkClientUnFinishedPurchase() {
        confirmer.resend(activity, consumeWhenConfirmed);
    }

    public void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Consuming removes the purchase from the store's owned list so it is no longer returned by
     * queryPurchases; the response is only logged, so a failed consume leaves it owned for the
     * next check.
     */
    private void consume(final String purchaseToken) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String token) {
                                AGSDebugUtil.logPrint("BillingService - consume():"
                                        + billingResult.getResponseCode());
                            }
                        });
            }
        });
    }

    /**
     * Runs task once the client is connected; a failed connection runs it too, and the client's
     * calls then answer with their own error.
     */
    private void whenReady(final Runnable task) {
        // A connected client runs the task at once, on the calling thread.
        if (billingClient.isReady()) {
            if (task != null) {
                task.run();
            }
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (task != null) {
                    task.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Returns the pending callback, or null when no payment is in progress, and clears all three
     * pay fields.
     */
    private OnAGSPayCallback endPay() {
        OnAGSPayCallback callback = payCallback;
        payActivity = null;
        payInfo = null;
        payCallback = null;
        return callback;
    }
}
