package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.os.Bundle;

import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.socialization.components.AGSPayConfirmer;
import com.norlavex.socialization.interfaces.OnAGSPayCallback;
import com.norlavex.socialization.utils.AGSDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import soft_world.mycard.paymentapp.MyCardSDK;

/**
 * MyCard payment: one trade of the game (its own trade id) is paid on MyCard's pay screen, then the
 * platform server confirms it. An unconfirmed trade stays kept (AGSPayConfirmer) until
 * checkUnNotifyOrder sends it again.
 */
public class MyCardService {

    private static MyCardService instance = null;

    /**
     * Keeps trades under the "mycard" name until the server confirms them.
     */
    private final AGSPayConfirmer confirmer = new AGSPayConfirmer("mycard");

    public static synchronized MyCardService getInstance() {
        if (instance == null) {
            instance = new MyCardService();
        }
        return instance;
    }

    /**
     * url is the platform server, which NativeManager already addresses for the confirmation; the
     * gateway needs no set-up.
     */
    public void init(String url) {
        // Only logs the url; nothing else is set up.
        AGSDebugUtil.logPrint("MyCardService - init():" + url);
    }

    /**
     * Pays payInfo's amount in the currency eglsPay puts in otherParam for MyCard; the outcome
     * reaches callback once.
     */
    public void pay(final Activity activity, final Bundle payInfo, final OnAGSPayCallback callback) {
        // New for every pay call: "MYC" plus a UUID with its four dashes removed, 3 + 32 = 35
        // characters.
        final String facTradeSeq = "MYC" + UUID.randomUUID().toString().replace("-", "");
        new MyCardSDK(activity).StartPayActivityForResult(payInfo.getBoolean("isSandboxMode"), facTradeSeq,
                payInfo.getString("amount"), payInfo.getString("otherParam"), new MyCardSDK.OnPayResultListener() {
                    @Override
                    public void onPayResult(String returnJson) {
                        try {
                            JSONObject result = new JSONObject(returnJson);
                            // A returnCode other than "1" is an error. With "1", only payResult
                            // "3" goes on to confirmation, and any other value is a cancel.
                            if (!"1".equals(result.optString("returnCode"))) {
                                AGSDebugUtil.logErrorPrint("MyCardService - pay():" + result.optString("returnMsg"));
                                callback.onPayError();
                            } else if (!"3".equals(result.optString("payResult"))) {
                                callback.onPayCancel();
                            } else {
                                // The game's trade id is the order id and MyCard's trade number is
                                // the token. The confirmer keeps both until the server confirms.
                                confirmer.confirm(activity, payInfo, facTradeSeq, result.getString("mycardTradeNo"),
                                        new AGSPayConfirmer.OnConfirmCallback() {
                                            @Override
                                            public void onConfirm(Bundle order, int code) {
                                                if (code == AGPPassportResponse.SUCCESS.ordinal()) {
                                                    callback.onPayFinish();
                                                } else {
                                                    callback.onPayError();
                                                }
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparsable JSON, or a missing mycardTradeNo thrown by getString, is
                            // reported as an error.
                            callback.onPayError();
                        }
                    }
                });
    }

    /**
     * Sends the paid trades the server has not confirmed yet.
     */
    public void checkUnNotifyOrder(Activity activity) {
        // Results are only logged; nothing is consumed for MyCard trades.
        confirmer.resend(activity, new AGSPayConfirmer.OnConfirmCallback() {
            @Override
            public void onConfirm(Bundle order, int code) {
                AGSDebugUtil.logPrint("MyCardService - checkUnNotifyOrder():" + order.getString("orderId") + " " + code);
            }
        });
    }
}
