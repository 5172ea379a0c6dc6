// Stand-in for ONE store's in-app purchase client com.onestore.iap.api.PurchaseClient (IAP API v5,
// the ONE store service app is not here): connect, purchase flow, query of unconsumed purchases,
// consume, terminate. Listener methods are reduced to success and error. The store answers "user
// cancelled" to every purchase flow unless a test called setPaidForTest(true); a paid purchase stays
// unconsumed until consumed.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    /** Unconsumed purchases per installed app (its application context). */
    private static final Map<Context, List<PurchaseData>> OWNED = new WeakHashMap<>();
    private static volatile boolean paidForTest = false;
    private static int orderCount = 0;

    private final Context context;
    private final String licenseKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    /** Test-facing only: makes the store's next purchase flows end paid instead of cancelled. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PurchaseClient(Context context, String licenseKey) {
        this.context = context.getApplicationContext();
        this.licenseKey = licenseKey;
    }

    /**
     * Always reports a connection on the main thread without binding to anything, so no connect
     * ever fails here, unlike ONE store's client, which binds to the ONE store service app.
     */
    public void connect(final ServiceConnectionListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
    }

    /**
     * Settles the flow at once through the listener, with no pay screen and no activity result to
     * hand back. apiVersion, activity, requestCode, productName, productType, gameUserId and
     * promotionApplicable are ignored.
     */
    public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode,
                                           final String productId, String productName, String productType,
                                           final String devPayload, String gameUserId,
                                           boolean promotionApplicable, final PurchaseFlowListener listener) {
        if (!connected) {
            post(listener, null, IapResult.RESULT_SERVICE_UNAVAILABLE);
            return false;
        }
        if (licenseKey == null || licenseKey.length() == 0) {
            post(listener, null, IapResult.RESULT_DEVELOPER_ERROR);
            return false;
        }
        List<PurchaseData> owned = owned();
        for (PurchaseData purchase : owned) {
            if (purchase.getProductId().equals(productId)) {
                post(listener, null, IapResult.RESULT_ITEM_ALREADY_OWNED);
                return true;
            }
        }
        if (!paidForTest) {
            post(listener, null, IapResult.RESULT_USER_CANCELED);
            return true;
        }
        PurchaseData purchase = new PurchaseData(nextOrderId(), context.getPackageName(), productId,
                UUID.randomUUID().toString(), devPayload);
        owned.add(purchase);
        post(listener, purchase, IapResult.RESULT_OK);
        return true;
    }

    /**
     * Lists every unconsumed purchase of this app whatever productType is asked for, while ONE
     * store's client lists only purchases of that product type. productType is only echoed back to
     * onSuccess.
     */
    public void queryPurchasesAsync(int apiVersion, final String productType,
                                    final QueryPurchaseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onError(IapResult.RESULT_SERVICE_UNAVAILABLE);
                } else {
                    listener.onSuccess(new ArrayList<>(owned()), productType);
                }
            }
        });
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onError(IapResult.RESULT_SERVICE_UNAVAILABLE);
                    return;
                }
                List<PurchaseData> owned = owned();
                for (PurchaseData purchase : owned) {
                    if (purchase.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                        owned.remove(purchase);
                        listener.onSuccess(purchase);
                        return;
                    }
                }
                listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
            }
        });
    }

    private void post(final PurchaseFlowListener listener, final PurchaseData purchase, final IapResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onError(result);
                }
            }
        });
    }

    private List<PurchaseData> owned() {
        synchronized (OWNED) {
            List<PurchaseData> owned = OWNED.get(context);
            if (owned == null) {
                owned = new ArrayList<>();
                OWNED.put(context, owned);
            }
            return owned;
        }
    }

    private static synchronized String nextOrderId() {
        orderCount++;
        return String.format("ONESTORE%012d", orderCount);
    }
}
