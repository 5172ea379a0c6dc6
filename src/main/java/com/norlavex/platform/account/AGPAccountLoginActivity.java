/*
 * Shows the EGLS account login form and waits for the server's answer. The login button passes the
 * trimmed account and the password to NativeManager.loginAccount. The answer comes back as a
 * broadcast to the receiver, which is registered in onCreate and removed in onDestroy; it reads
 * the result from NativeManager's static getters. On success, AGPAccountFlow.finishLogin saves the
 * account, tells the login listener and starts the heartbeat, and then the screen closes. The
 * return button and the back key both go to the index screen.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResourceUtil;

/**
 * EGLS account login: account and password go to the server; a refusal shows the server's
 * message and reaches the login listener with the server's code.
 */
public class AGPAccountLoginActivity extends Activity implements View.OnClickListener {

    /**
     * View ids are looked up by name at runtime through AGPResourceUtil and kept so onClick can
     * tell the two buttons apart.
     */
    private int btnLoginId;
    private int btnReturnId;
    private EditText etAccount;
    private EditText etPassword;

    /**
     * Every account screen listens for the same action, so each answer can reach more than one
     * screen. The request-type check keeps this receiver to answers of loginAccount only.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NativeManager.getPassportRequestType() != AGPBindThirdType.loginAccount.ordinal()) {
                return;
            }
            // A missing stateCode reads as 0, so any value other than 1 ends in the
            // lost-connection toast, and the listener is not called.
            if (intent.getIntExtra("stateCode", 0) != 1) {
                Toast.makeText(context, getString(AGPResourceUtil.getStringId(context,
                        "egls_agp_lost_connection")), Toast.LENGTH_SHORT).show();
                return;
            }
            int resultCode = NativeManager.getPassportResponse();
            if (resultCode == AGPPassportResponse.SUCCESS.ordinal()) {
                // Only the login type is set here. saveAccount, called from finishLogin, fills in
                // the token, uid, account name, mobile and mail from NativeManager.
                AccountConfig account = new AccountConfig();
                account.setAccountType("" + AGPLoginType.EGLS.ordinal());
                AGPAccountFlow.finishLogin(context, account);
                finish();
            } else {
                // On a refusal the screen stays open, so the user can correct the input and press
                // login again.
                Toast.makeText(context, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                if (AGPManager.agpLoginListener != null) {
                    AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null,
                            NativeManager.getPassportMessage());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPAccountFlow.listen(this, receiver);
        setContentView(AGPResourceUtil.getLayoutId(this, "egls_agp_accountlogin_layout"));
        etAccount = (EditText) findViewById(AGPResourceUtil.getViewId(this, "et_accountlogin_account"));
        etPassword = (EditText) findViewById(AGPResourceUtil.getViewId(this, "et_accountlogin_password"));
        btnLoginId = AGPResourceUtil.getViewId(this, "btn_accountlogin_login");
        findViewById(btnLoginId).setOnClickListener(this);
        btnReturnId = AGPResourceUtil.getViewId(this, "btn_accountlogin_return");
        findViewById(btnReturnId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLoginId) {
            // The account name is trimmed but the password is sent as typed, so spaces in a
            // password count.
            NativeManager.loginAccount(etAccount.getText().toString().trim(),
                    etPassword.getText().toString());
        } else if (v.getId() == btnReturnId) {
            backToIndex();
        }
    }

    /**
     * Starts a new index screen before finishing, so both return and back replace this screen with
     * the index instead of just closing it.
     */
    private void backToIndex() {
        startActivity(new Intent(this, AGPIndexActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key is handled here; repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToIndex();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it, the destroyed activity would still
        // hold a registered receiver.
        unregisterReceiver(receiver);
    }
}
