package com.norlavex.socialization.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.socialization.utils.AGSDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Confirms a paid purchase with the platform server (NativeManager.confirmPayment, off the UI
 * thread) and keeps it in SharedPreferences from the moment the store reports it paid until the
 * server has answered. A server that cannot be reached leaves it kept; resend() sends the kept ones
 * again. One per pay channel; all share one worker thread, so the requests run one after another.
 */
public class AGSPayConfirmer {

    public interface OnConfirmCallback {
        /**
         * On the UI thread. order is the pay bundle with "orderId" and "purchaseToken"; code is the
         * AGPPassportResponse ordinal (0 confirmed), -1 when the server could not be reached.
         */
        void onConfirm(Bundle order, int code);
    }

    /**
     * Static and shared by every channel, so confirmations of all channels run one after another.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final String prefsName;

    public AGSPayConfirmer(String channelName) {
        // One preferences file per channel, e.g. "gash" gives "egls_ags_unconfirmed_gash"; its
        // keys are order ids.
        prefsName = "egls_ags_unconfirmed_" + channelName;
    }

    /** Keeps the purchase, then asks the server to confirm it. */
    public void confirm(Context context, Bundle payInfo, String orderId, String purchaseToken,
                        OnConfirmCallback callback) {
        // A copy, so the caller's payInfo is left as it was.
        Bundle order = new Bundle(payInfo);
        order.putString("orderId", orderId);
        order.putString("purchaseToken", purchaseToken);
        JSONObject json = new JSONObject();
        try {
            for (String key : order.keySet()) {
                // Every value is stored as text, so a kept order read back by getKept has only
                // String values.
                json.put(key, String.valueOf(order.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit() writes before the request is queued, so the order stays kept if the process
        // dies during it. The same orderId overwrites the earlier entry.
        prefs(context).edit().putString(orderId, json.toString()).commit();
        send(context.getApplicationContext(), orderId, order, callback);
    }

    /** Sends every kept purchase again; one that got its answer meanwhile is skipped. */
    public void resend(Context context, OnConfirmCallback callback) {
        for (String orderId : prefs(context).getAll().keySet()) {
            // A null bundle makes send read the kept copy on the worker; an order removed
            // meanwhile is skipped and gets no callback.
            send(context.getApplicationContext(), orderId, null, callback);
        }
    }

    /** The kept pay bundle of orderId (values as text), or null when none is kept. */
    public Bundle getKept(Context context, String orderId) {
        String kept = prefs(context).getString(orderId, null);
        if (kept == null) {
            return null;
        }
        Bundle order = new Bundle();
        try {
            JSONObject json = new JSONObject(kept);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                order.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }

    private void send(final Context context, final String orderId, final Bundle given,
                      final OnConfirmCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh confirm sends the given bundle with its original types; resend sends the
                // kept one as text.
                final Bundle order = given != null ? given : getKept(context, orderId);
                if (order == null) {
                    return;
                }
                final int code = NativeManager.confirmPayment(order);
                AGSDebugUtil.logPrint("AGSPayConfirmer: order " + orderId + " -> " + code);
                // Any answer of the server ends the keeping; only an unreachable server keeps it.
                if (code != -1) {
                    prefs(context).edit().remove(orderId).commit();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Also called for -1, with the order still kept for the next resend.
                        callback.onConfirm(order, code);
                    }
                });
            }
        });
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
