/*
 * The single instance is created on first use. pay sends one order to the gateway and maps the
 * gateway's result to the game's callback. A paid order is handed to the confirmer, and the
 * server's code then decides between finish and error.
 */
package com.norlavex.socialization.gash;

import android.app.Activity;
import android.os.Bundle;

import com.gashplus.sdk.GashPayment;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.socialization.components.AGSPayConfirmer;
import com.norlavex.socialization.interfaces.OnAGSPayCallback;
import com.norlavex.socialization.utils.AGSDebugUtil;

import java.util.UUID;

/**
 * GASH payment: one order of the game (its own order id) is paid on the GASH gateway, then the
 * platform server confirms it; an unconfirmed order stays kept (AGSPayConfirmer).
 */
public class GashService {

    private static GashService instance = null;

    /**
     * Kept orders are stored under the preferences name "egls_ags_unconfirmed_gash".
     */
    private final AGSPayConfirmer confirmer = new AGSPayConfirmer("gash");

    public static synchronized GashService getInstance() {
        if (instance == null) {
            instance = new GashService();
        }
        return instance;
    }

    /**
     * The gateway needs no set-up.
     */
    public void init() {
        AGSDebugUtil.logPrint("GashService - init()");
    }

    /**
     * Orders payInfo's amount in its pay unit; the outcome reaches callback once.
     */
    public void pay(final Activity activity, final Bundle payInfo, final OnAGSPayCallback callback) {
        // A new id is made on each call, "GASH" followed by 32 hex characters, so retrying a
        // payment creates a separate order.
        String coid = "GASH" + UUID.randomUUID().toString().replace("-", "");
        GashPayment.order(activity, coid, payInfo.getString("payUnit"), payInfo.getString("amount"),
                payInfo.getString("productName"), new GashPayment.OnOrderResultListener() {
                    @Override
                    public void onOrderResult(String rcode, String payStatus, String orderId, String rrn) {
                        // An rcode other than "0000" or a status of "F" means error. With "0000",
                        // any status other than "S" or "F" means cancel. Only "0000" with "S" goes
                        // on to confirmation.
                        if (!"0000".equals(rcode) || "F".equals(payStatus)) {
                            AGSDebugUtil.logErrorPrint("GashService - pay():" + rcode + " " + payStatus);
                            callback.onPayError();
                        } else if (!"S".equals(payStatus)) {
                            callback.onPayCancel();
                        } else {
                            // The gateway's orderId is used as the key for the kept order, not
                            // coid, and rrn is sent as the purchaseToken.
                            confirmer.confirm(activity, payInfo, orderId, rrn, new AGSPayConfirmer.OnConfirmCallback() {
                                @Override
                                public void onConfirm(Bundle order, int code) {
                                    // Any server code other than SUCCESS, or -1, reports an error.
                                    // The order stays kept only in the -1 case.
                                    if (code == AGPPassportResponse.SUCCESS.ordinal()) {
                                        callback.onPayFinish();
                                    } else {
                                        callback.onPayError();
                                    }
                                }
                            });
                        }
                    }
                });
    }
}
