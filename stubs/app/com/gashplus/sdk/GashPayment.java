// Stand-in for the GASH payment gateway (GASH Point Service's CP order, normally an HTTPS order page
// that answers the game's RETURN_URL with RCODE, PAY_STATUS and RRN). Here an order is handed to
// the gateway and its answer reaches a listener. Every order ends unpaid (PAY_STATUS "0", user left
// the order page) unless a test called setPaidForTest(true), then it is paid (PAY_STATUS "S").
package com.gashplus.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GashPayment {

    /** RCODE "0000" is success; PAY_STATUS "S" paid, "F" failed, "0" not paid. */
    public interface OnOrderResultListener {
        void onOrderResult(String rcode, String payStatus, String coid, String rrn);
    }

    private static volatile boolean paidForTest = false;
    private static int rrnCount = 0;

    /** Test-facing only: makes the next orders end paid instead of unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Orders amount in currency (CUID, e.g. "TWD") for the game's order id (COID) and item name.
     */
    public static void order(Activity activity, final String coid, final String cuid, final String amount,
                             final String itemName, final OnOrderResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (coid == null || cuid == null || amount == null || itemName == null) {
                    listener.onOrderResult("9001", "F", coid, "");
                } else if (!paidForTest) {
                    listener.onOrderResult("0000", "0", coid, "");
                } else {
                    listener.onOrderResult("0000", "S", coid, nextRrn());
                }
            }
        });
    }

    private static synchronized String nextRrn() {
        rrnCount++;
        return String.format("RRN%09d", rrnCount);
    }
}
