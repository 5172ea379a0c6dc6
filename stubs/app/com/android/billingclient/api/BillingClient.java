// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingClient (the Play
// store is not here): the connection, the purchase flow, the query of owned purchases and consume.
// The store answers "user cancelled" to every purchase flow unless a test called setPaidForTest(true);
// a paid purchase stays owned (unconsumed) until consumed, as on a device.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Owned, unconsumed purchases per installed app (its application context). */
    private static final Map<Context, List<Purchase>> OWNED = new WeakHashMap<>();
    private static volatile boolean paidForTest = false;
    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    /** Test-facing only: makes the store's next purchase flows end paid instead of cancelled. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; in the library, build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the main looper without reaching any store. This stub never calls
     * onBillingServiceDisconnected, which the library calls when the connection to Google Play
     * drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Shows the store's purchase screen; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }
        if (params.getSku() == null || params.getSku().length() == 0) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU can't be null");
        }
        final String sku = params.getSku();
        // No purchase screen is shown here; the posted task decides at once. It gives
        // ITEM_ALREADY_OWNED for an unconsumed SKU, USER_CANCELED while paidForTest is false, and
        // otherwise OK with a new purchase. In the library, the result comes from the user's
        // choice in Google Play.
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> owned = owned();
                for (Purchase purchase : owned) {
                    if (purchase.getSku().equals(sku)) {
                        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                                "Item is already owned"), null);
                        return;
                    }
                }
                if (!paidForTest) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                            "User canceled"), null);
                    return;
                }
                Purchase purchase = new Purchase(nextOrderId(), sku, UUID.randomUUID().toString());
                owned.add(purchase);
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The owned purchases that are not consumed yet (from the store's cache, synchronous). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<>(owned()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                int code = BillingResponseCode.ITEM_NOT_OWNED;
                if (!ready) {
                    code = BillingResponseCode.SERVICE_DISCONNECTED;
                } else {
                    List<Purchase> owned = owned();
                    for (Purchase purchase : owned) {
                        if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                            owned.remove(purchase);
                            code = BillingResponseCode.OK;
                            break;
                        }
                    }
                }
                consumeListener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
            }
        });
    }

    private List<Purchase> owned() {
        synchronized (OWNED) {
            List<Purchase> owned = OWNED.get(context);
            if (owned == null) {
                owned = new ArrayList<>();
                OWNED.put(context, owned);
            }
            return owned;
        }
    }

    /**
     * Order ids here come from a process-wide counter, not from Google Play.
     */
    private static synchronized String nextOrderId() {
        orderCount++;
        return String.format("GPA.%04d-%04d-%04d-%05d", orderCount, orderCount * 7 % 10000,
                orderCount * 13 % 10000, orderCount);
    }
}
