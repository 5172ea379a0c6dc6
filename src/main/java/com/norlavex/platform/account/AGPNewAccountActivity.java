/*
 * One form serves two operations, chosen by the intent's operationCode: Register by default, or
 * Bind. In Bind mode the title and confirm button show the bind text, and confirm calls
 * NativeManager.bindAccount instead of register. The receiver takes answers to either request.
 * Register answers go to the register listener, and a successful register is finished as a login.
 * A successful bind saves the new account in place of the saved guest's row, without the login
 * listener or a heartbeat. It then opens the payment screen when the intent carries productId.
 * Return and back lead to the index after Register, and only close the screen after Bind.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPOperationType;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.payment.AGPPaymentActivity;
import com.norlavex.platform.utils.AGPResourceUtil;

/**
 * A new EGLS account: Register creates it and logs it in; Bind turns the logged-in guest into it.
 */
public class AGPNewAccountActivity extends Activity implements View.OnClickListener {

    /**
     * Compared with AGPOperationType ordinals: only Bind's value switches to bind mode, and any
     * other value behaves as Register.
     */
    private int operationCode;
    private int btnConfirmId;
    private int btnReturnId;
    private EditText etAccount;
    private EditText etPassword;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once, because register and bind answers take different paths further down.
            int requestCode = NativeManager.getPassportRequestType();
            if (requestCode != AGPBindThirdType.register.ordinal()
                    && requestCode != AGPBindThirdType.bindAccount.ordinal()) {
                return;
            }
            // Anything but stateCode 1, including a missing one read as 0, stops here with the
            // lost-connection toast. In that case the register listener is not told.
            if (intent.getIntExtra("stateCode", 0) != 1) {
                Toast.makeText(context, getString(AGPResourceUtil.getStringId(context,
                        "egls_agp_lost_connection")), Toast.LENGTH_SHORT).show();
                return;
            }
            int resultCode = NativeManager.getPassportResponse();
            String message = NativeManager.getPassportMessage();
            boolean success = resultCode == AGPPassportResponse.SUCCESS.ordinal();
            // The register listener hears every register answer, successful or not, and gets a
            // token and uid only on success. Bind answers never reach it.
            if (requestCode == AGPBindThirdType.register.ordinal() && AGPManager.agpRegisterListener != null) {
                AGPManager.agpRegisterListener.onRegisterProcess(resultCode,
                        success ? NativeManager.getLoginToken() : null,
                        success ? NativeManager.getLoginPassportAccountId() : null, message);
            }
            // On failure only the message is shown and the form stays open for another try.
            if (!success) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return;
            }
            AccountConfig account = new AccountConfig();
            account.setAccountType("" + AGPLoginType.EGLS.ordinal());
            if (requestCode == AGPBindThirdType.register.ordinal()) {
                AGPAccountFlow.finishLogin(context, account);
            } else {
                // savedAccount() runs as an argument, before saveAccount clears and rewrites the
                // rows, so it still finds the guest's row, which is then removed.
                AGPAccountFlow.saveAccount(context, account, savedAccount());
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // a guest sent to bind by the payment goes on to pay
                if (getIntent().hasExtra("productId")) {
                    // putExtras(getIntent()) copies every extra of this screen, productId and
                    // operationCode included, to the payment screen.
                    startActivity(new Intent(context, AGPPaymentActivity.class).putExtras(getIntent()));
                }
            }
            // Reached on both register and bind success; failures have already returned.
            finish();
        }
    };

    /** The saved (encrypted) account name of the last login: the guest being bound. */
    private String savedAccount() {
        // Stays null when there is no row. saveAccount then removes only the new account's own
        // older row.
        String eglsAccount = null;
        AGPAccountDbHelper dbHelper = new AGPAccountDbHelper(this);
        Cursor cursor = dbHelper.queryAccount();
        if (cursor != null && cursor.moveToFirst()) {
            eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
        }
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();
        return eglsAccount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the form acts as Register.
        operationCode = getIntent().getIntExtra("operationCode", AGPOperationType.Register.ordinal());
        AGPAccountFlow.listen(this, receiver);
        setContentView(AGPResourceUtil.getLayoutId(this, "egls_agp_newaccount_layout"));
        etAccount = (EditText) findViewById(AGPResourceUtil.getViewId(this, "et_newaccount_account"));
        etPassword = (EditText) findViewById(AGPResourceUtil.getViewId(this, "et_newaccount_password"));
        btnConfirmId = AGPResourceUtil.getViewId(this, "btn_newaccount_confirm");
        Button btnConfirm = (Button) findViewById(btnConfirmId);
        btnConfirm.setOnClickListener(this);
        btnReturnId = AGPResourceUtil.getViewId(this, "btn_newaccount_return");
        findViewById(btnReturnId).setOnClickListener(this);
        // In bind mode the same bind string is used for both the title and the button.
        if (operationCode == AGPOperationType.Bind.ordinal()) {
            String bind = getString(AGPResourceUtil.getStringId(this, "egls_agp_account_bind"));
            ((TextView) findViewById(AGPResourceUtil.getViewId(this, "tv_newaccount_title"))).setText(bind);
            btnConfirm.setText(bind);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnConfirmId) {
            // The account name is trimmed but the password is sent unchanged.
            String name = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString();
            if (operationCode == AGPOperationType.Bind.ordinal()) {
                NativeManager.bindAccount(name, password);
            } else {
                NativeManager.register(name, password);
            }
        } else if (v.getId() == btnReturnId) {
            goBack();
        }
    }

    /** Register came from the index screen and goes back there; Bind just closes. */
    private void goBack() {
        // Only Register returns to the index; Bind just closes the screen.
        if (operationCode != AGPOperationType.Bind.ordinal()) {
            startActivity(new Intent(this, AGPIndexActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key takes this path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
