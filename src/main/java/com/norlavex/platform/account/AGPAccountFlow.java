package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.natives.NativeManager;

/**
 * What the account screens share: listening for NativeManager's answers, and the end of a
 * successful login as IndexReceiver's queryAccount branch does it (account saved, listener told,
 * heartbeat started).
 */
final class AGPAccountFlow {

    private AGPAccountFlow() {
    }

    /** Registers the receiver of "com.norlavex.platform.RECEIVER", as AGPIndexActivity does. */
    static void listen(Activity activity, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NativeManager.ACTION_RECEIVER);
        // From Android 13 a runtime receiver states whether it is exported; not exported keeps
        // other apps from sending it this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Fills the account (login type and third-party fields already set by the caller) with
     * NativeManager's answer and saves it as the last login, in place of its older row and of
     * replacedAccount (the saved, encrypted account a bind turns into this one), if any.
     */
    static void saveAccount(Context context, AccountConfig account, String replacedAccount) {
        // These read NativeManager's latest answer, so this runs from the receiver of the request
        // that produced it.
        account.setEglsToken(NativeManager.getLoginToken());
        account.setEglsUid(NativeManager.getLoginPassportAccountId());
        account.setEglsAccount(NativeManager.getLoginPassportAccount(), true);
        account.setMobile(NativeManager.getAccountMobile());
        account.setMail(NativeManager.getAccountMail());

        AGPAccountDbHelper passportDB = new AGPAccountDbHelper(context);
        // Old rows go before the save, so the account is stored once and is the only last login.
        passportDB.clearLastLogin();
        // Uses the name set just above, so it must follow setEglsAccount.
        passportDB.removeAccount(account.getEglsAccount());
        if (replacedAccount != null) {
            passportDB.removeAccount(replacedAccount);
        }
        passportDB.saveAccount(account);
        passportDB.close();
    }

    /** The end of every successful login on the account screens. */
    static void finishLogin(Context context, AccountConfig account) {
        // Saves first: the token and uid handed to the listener are the ones saveAccount filled
        // in.
        saveAccount(context, account, null);
        if (AGPManager.agpLoginListener != null) {
            AGPManager.agpLoginListener.onLoginProcess(AGPPassportResponse.SUCCESS.ordinal(), account.getEglsToken(),
                    account.getEglsUid(), NativeManager.getPassportMessage());
        }
        // 启动心跳
        AGPConfigManager.getInstance().startHeartbeat();
    }
}
