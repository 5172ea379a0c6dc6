// Stand-in for MyCard's in-app payment SDK soft_world.mycard.paymentapp.MyCardSDK (the MyCard app
// and its trade server are not here). The real SDK opens MyCard's pay screen for a trade and hands
// back a "returnJson" (returnCode, returnMsg, payResult, facTradeSeq, mycardTradeNo); here that JSON
// reaches a listener. Every trade ends unpaid (payResult "0", user left the pay screen) unless a test
// called setPaidForTest(true), then it is paid (payResult "3").
package soft_world.mycard.paymentapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardSDK {

    public interface OnPayResultListener {
        void onPayResult(String returnJson);
    }

    private static volatile boolean paidForTest = false;
    private static int tradeCount = 0;

    private final Activity activity;

    /** Test-facing only: makes the next trades end paid instead of unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays one trade of the game (facTradeSeq) for amount in currency; isTest picks MyCard's test
     * environment.
     */
    public void StartPayActivityForResult(final boolean isTest, final String facTradeSeq, final String amount,
                                          final String currency, final OnPayResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("facTradeSeq", facTradeSeq);
                    if (activity == null || facTradeSeq == null || amount == null || currency == null) {
                        json.put("returnCode", "-1");
                        json.put("returnMsg", "trade data missing");
                        json.put("payResult", "0");
                    } else if (!paidForTest) {
                        json.put("returnCode", "1");
                        json.put("returnMsg", "user left the pay screen");
                        json.put("payResult", "0");
                    } else {
                        json.put("returnCode", "1");
                        json.put("returnMsg", "success");
                        json.put("payResult", "3");
                        json.put("mycardTradeNo", (isTest ? "TEST" : "MC") + nextTradeNo());
                        json.put("amount", amount);
                        json.put("currency", currency);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onPayResult(json.toString());
            }
        });
    }

    private static synchronized String nextTradeNo() {
        tradeCount++;
        return String.format("%010d", tradeCount);
    }
}
