/*
 * Singleton over one ONE store PurchaseClient, which whenConnected builds lazily with the appId
 * from init and reconnects whenever isConnected is false. pay launches the purchase flow, passes a
 * success to the confirmer and consumes the purchase only after the server answers SUCCESS.
 * checkHistoryPurchase sends the store's unconsumed purchases, and checkUnFinishedPurchase sends
 * the ones the confirmer keeps. consume cannot take a purchase id directly, so it queries the
 * store and consumes the matching PurchaseData.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.os.Bundle;

import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.components.PayChannel;
import com.norlavex.socialization.components.AGSPayConfirmer;
import com.norlavex.socialization.interfaces.OnAGSPayCallback;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

/**
 * ONE store in-app purchase: buys one product through the ONE store purchase client, has the
 * platform server confirm it, then consumes it. Unconfirmed purchases stay kept (AGSPayConfirmer)
 * and unconsumed in the store until onEnterGame sends them again.
 */
public class OneStoreService {

    /**
     * API version passed to every purchase client call.
     */
    private static final int IAP_API_VERSION = 5;
    private static final int REQUEST_CODE_PURCHASE = 1001;
    /**
     * The same product type is used for launching and querying, so the queries see exactly the
     * kind of product pay buys.
     */
    private static final String PRODUCT_TYPE_IN_APP = "inapp";

    private static OneStoreService instance = null;

    /**
     * Sends purchases to the platform server and keeps those not yet confirmed; getKept and resend
     * read what it keeps.
     */
    private final AGSPayConfirmer confirmer = new AGSPayConfirmer("onestore");
    private String appId;
    /**
     * Null until the first whenConnected after init; built with whatever appId init last stored.
     */
    private PurchaseClient purchaseClient;
    /**
     * Set only by the connection listener; false makes whenConnected call connect again before any
     * task.
     */
    private boolean isConnected = false;

    public static synchronized OneStoreService getInstance() {
        if (instance == null) {
            instance = new OneStoreService();
        }
        return instance;
    }

    /**
     * appId is the app's ONE store id (its licence key; may be null when the manifest has none, then
     * every purchase flow fails); url is the platform server, which NativeManager already addresses.
     */
    public void init(String appId, String url) {
        this.appId = appId;
        if (purchaseClient != null) {
            // Terminated and dropped so the next whenConnected builds a fresh client with the new
            // appId.
            purchaseClient.terminate();
            purchaseClient = null;
        }
        // Reset so the new client is connected before its first use.
        isConnected = false;
    }

    /**
     * Buys payInfo's productId; the outcome reaches callback once.
     */
    public void pay(final Activity activity, final Bundle payInfo, final OnAGSPayCallback callback) {
        whenConnected(activity, new Runnable() {
            @Override
            public void run() {
                purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, activity, REQUEST_CODE_PURCHASE,
                        payInfo.getString("productId"), payInfo.getString("productName"),
                        PRODUCT_TYPE_IN_APP, payInfo.getString("cpOrderInfo"), "", false,
                        new PurchaseClient.PurchaseFlowListener() {
                            @Override
                            public void onSuccess(PurchaseData purchaseData) {
                                // The store's order id and purchase id go to the confirmer; the
                                // purchase id is what comes back under "purchaseToken" and is
                                // passed to consume.
                                confirmer.confirm(activity, payInfo, purchaseData.getOrderId(),
                                        purchaseData.getPurchaseId(), new AGSPayConfirmer.OnConfirmCallback() {
                                            @Override
                                            public void onConfirm(Bundle order, int code) {
                                                // On any other code the purchase stays unconsumed,
                                                // so checkHistoryPurchase finds it again.
                                                if (code == AGPPassportResponse.SUCCESS.ordinal()) {
                                                    consume(activity, order.getString("purchaseToken"));
                                                    callback.onPayFinish();
                                                } else {
                                                    callback.onPayError();
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onError(IapResult result) {
                                // User cancellation is reported as cancel; every other store error
                                // is logged and reported as an error.
                                if (result == IapResult.RESULT_USER_CANCELED) {
                                    callback.onPayCancel();
                                } else {
                                    AGSDebugUtil.logErrorPrint("OneStoreService - pay():" + result.getDescription());
                                    callback.onPayError();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends what the store still holds unconsumed (one kept by the client is left to
     * checkUnFinishedPurchase); isConsume: consume each once the server confirmed it.
     */
    public void checkHistoryPurchase(final Activity activity, final boolean isConsume) {
        whenConnected(activity, new Runnable() {
            @Override
            public void run() {
                purchaseClient.queryPurchasesAsync(IAP_API_VERSION, PRODUCT_TYPE_IN_APP,
                        new PurchaseClient.QueryPurchaseListener() {
                            @Override
                            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                                for (PurchaseData purchase : purchaseDataList) {
                                    // A purchase the confirmer still keeps is left to
                                    // checkUnFinishedPurchase, so it is not sent twice.
                                    if (confirmer.getKept(activity, purchase.getOrderId()) != null) {
                                        continue;
                                    }
                                    // No game order exists for these, so the order is rebuilt from
                                    // store data with only the product and channel.
                                    Bundle order = new Bundle();
                                    order.putString("productId", purchase.getProductId());
                                    order.putInt("payChannel", PayChannel.OneStore.ordinal());
                                    confirmer.confirm(activity, order, purchase.getOrderId(),
                                            purchase.getPurchaseId(), new AGSPayConfirmer.OnConfirmCallback() {
                                                @Override
                                                public void onConfirm(Bundle confirmed, int code) {
                                                    // With isConsume false the confirmation is still
                                                    // sent but the purchase stays in the store, so a
                                                    // later check sends it again.
                                                    if (isConsume && code == AGPPassportResponse.SUCCESS.ordinal()) {
                                                        consume(activity, confirmed.getString("purchaseToken"));
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onError(IapResult result) {
                                AGSDebugUtil.logErrorPrint("OneStoreService - checkHistoryPurchase():"
                                        + result.getDescription());
                            }
                        });
            }
        });
    }

    /**
     * Sends the purchases kept since they were paid; confirmed ones are consumed.
     */
    public void checkUnFinishedPurchase(final Activity activity) {
        // Every kept purchase confirmed with SUCCESS is consumed; any other answer leaves it kept
        // and unconsumed.
        confirmer.resend(activity, new AGSPayConfirmer.OnConfirmCallback() {
            @Override
            public void onConfirm(Bundle order, int code) {
                if (code == AGPPassportResponse.SUCCESS.ordinal()) {
                    consume(activity, order.getString("purchaseToken"));
                }
            }
        });
    }

    /**
     * Consumes the store's purchase with this purchase id (the client consumes PurchaseData, so it
     * is looked up first).
     */
    private void consume(final Activity activity, final String purchaseId) {
        whenConnected(activity, new Runnable() {
            @Override
            public void run() {
                purchaseClient.queryPurchasesAsync(IAP_API_VERSION, PRODUCT_TYPE_IN_APP,
                        new PurchaseClient.QueryPurchaseListener() {
                            @Override
                            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                                for (PurchaseData purchase : purchaseDataList) {
                                    // Only a purchase whose id matches is consumed; with no match
                                    // nothing is consumed and nothing is logged.
                                    if (purchase.getPurchaseId().equals(purchaseId)) {
                                        purchaseClient.consumeAsync(IAP_API_VERSION, purchase, new PurchaseClient.ConsumeListener() {
                                            @Override
                                            public void onSuccess(PurchaseData purchaseData) {
                                                AGSDebugUtil.logPrint("OneStoreService - consumed " + purchaseData.getOrderId());
                                            }

                                            @Override
                                            public void onError(IapResult result) {
                                                AGSDebugUtil.logErrorPrint("OneStoreService - consume():" + result.getDescription());
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onError(IapResult result) {
                                AGSDebugUtil.logErrorPrint("OneStoreService - consume():" + result.getDescription());
                            }
                        });
            }
        });
    }

    /**
     * Creates and connects the client on first use; task runs once it is connected, or at once when
     * the connection failed (the client's calls then answer with their own error).
     */
    private void whenConnected(Activity activity, final Runnable task) {
        // Fast path: a client that is already connected runs the task straight away.
        if (purchaseClient != null && isConnected) {
            task.run();
            return;
        }
        // The client is created once per init and reused across reconnects.
        if (purchaseClient == null) {
            purchaseClient = new PurchaseClient(activity, appId);
        }
        purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                isConnected = true;
                task.run();
            }

            @Override
            public void onDisconnected() {
                // Cleared so the next call reconnects before using the client.
                isConnected = false;
                task.run();
            }
        });
    }
}
