package com.norlavex.platform.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PayChannel;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSPayCallback;

/**
 * The pay screen eglsPay opens (directly, or from the bind screen for a guest): transparent and
 * without a layout. It pays the pay bundle of its extras through the service of its payChannel,
 * tells AGPManager.agpPayListener finish, cancel or error once, and finishes.
 */
public class AGPPaymentActivity extends Activity implements OnAGSPayCallback {

    /**
     * Stops a second outcome, e.g. a late error after finish, from reaching the listener again.
     */
    private boolean isAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle payInfo = getIntent().getExtras();
        // Without extras there is nothing to pay: error at once, and the activity finishes.
        if (payInfo == null) {
            onPayError();
            return;
        }
        // A missing payChannel gives -1, which matches no channel and ends in error.
        int payChannel = payInfo.getInt("payChannel", -1);
        AGPLogger.printLog("AGPPaymentActivity - pay " + payInfo.getString("productId") + " channel " + payChannel);
        AGPConfigManager config = AGPConfigManager.getInstance();
        // The next start (AGPManager.initCPInformation) sets up this channel again, so that
        // onEnterGame sends its unconfirmed orders.
        AGPStorageUtil.setConfigValue(this, "pay_channel", String.valueOf(payChannel));

        // A channel that is not set up yet is set up as AGPManager.initPaySetting does.
        if (payChannel == PayChannel.GooglePlay.ordinal()) {
            // Set up again when the flag is off or the service is absent; set-up uses the game
            // activity, not this one.
            if (!config.isGooglePlayPayEnabled() || AGSManager.getBillingService() == null) {
                config.setGooglePlayPayEnabled(true);
                config.initGooglePlayPay(AGPManager.getGameActivity());
            }
            if (AGSManager.getBillingService() != null) {
                // pay() returns before the outcome; the service answers through this activity's
                // callbacks later, and the activity stays open until then.
                AGSManager.getBillingService().pay(this, payInfo, this);
                return;
            }
        } else if (payChannel == PayChannel.Mycard.ordinal()) {
            if (!config.isMycardPayEnabled() || AGSManager.getMyCardService() == null) {
                config.setMycardPayEnabled(true);
                config.initMycardPay(AGPManager.getGameActivity());
            }
            if (AGSManager.getMyCardService() != null) {
                AGSManager.getMyCardService().pay(this, payInfo, this);
                return;
            }
        } else if (payChannel == PayChannel.OneStore.ordinal()) {
            if (!config.isOneStorePayEnabled() || AGSManager.getOneStoreService() == null) {
                config.setOneStorePayEnabled(true);
                config.initOneStorePay(AGPManager.getGameActivity());
            }
            if (AGSManager.getOneStoreService() != null) {
                AGSManager.getOneStoreService().pay(this, payInfo, this);
                return;
            }
        } else if (payChannel == PayChannel.Gash.ordinal()) {
            if (!config.isGashPayEnabled() || AGSManager.getGashService() == null) {
                config.setGashPayEnabled(true);
                // GASH set-up takes no activity.
                config.initGashPay();
            }
            if (AGSManager.getGashService() != null) {
                AGSManager.getGashService().pay(this, payInfo, this);
                return;
            }
        }
        // An unknown channel, or one that could not be set up (e.g. no key in the manifest).
        onPayError();
    }

    @Override
    public void onPayFinish() {
        answer(0, "egls_agp_payment_finish");
    }

    @Override
    public void onPayCancel() {
        answer(1, "egls_agp_payment_cancel");
    }

    @Override
    public void onPayError() {
        answer(2, "egls_agp_payment_error");
    }

    /**
     * result: 0 finish, 1 cancel, 2 error; only the first answer counts.
     */
    private void answer(int result, String messageName) {
        if (isAnswered) {
            return;
        }
        isAnswered = true;
        AGPLogger.printLog("AGPPaymentActivity - result " + result);
        // The toast comes first, then the listener; finish() is always last.
        Toast.makeText(this, getString(AGPResourceUtil.getStringId(this, messageName)), Toast.LENGTH_SHORT).show();
        AGPClientPayProcessListener listener = AGPManager.agpPayListener;
        if (listener != null) {
            if (result == 0) {
                listener.onClientPayFinish();
            } else if (result == 1) {
                listener.onClientPayCancel();
            } else {
                listener.onClientPayError();
            }
        }
        finish();
    }
}
