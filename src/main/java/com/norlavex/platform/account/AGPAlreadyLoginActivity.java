/*
 * Reads the last saved account when the screen is created, shows its type name and uid, and logs
 * in by passing the saved uid and token to NativeManager.loginToken. That call is made at once
 * when the intent's isOpenAutoLogin is true, and otherwise when the login button is pressed. The
 * server's answer arrives as a broadcast. On success the account is saved again through
 * AGPAccountFlow.finishLogin, and the third-party fields read from the database are kept. The
 * other button opens the index screen. The back key cancels the login for the listener and closes
 * the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResourceUtil;

/**
 * The saved account (type and uid; the saved account name is encrypted and not shown) logs in with
 * its saved token, at once when auto login is on, else on the button. A refused token is a token
 * failure and leads to the index screen.
 */
public class AGPAlreadyLoginActivity extends Activity implements View.OnClickListener {

    private int btnLoginId;
    private int btnOtherId;
    /**
     * accountType, uid and token start as empty strings. With no saved row, the screen still shows
     * text and sends a login request with empty values, while the two third-party fields stay
     * null.
     */
    private String accountType = "";
    private String uid = "";
    private String token = "";
    private String thirdToken;
    private String thirdUid;

    /**
     * This receiver only acts on answers to loginToken; answers to other requests on the shared
     * action are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NativeManager.getPassportRequestType() != AGPBindThirdType.loginToken.ordinal()) {
                return;
            }
            // A missing stateCode counts as 0, so only 1 goes on to read the result.
            if (intent.getIntExtra("stateCode", 0) != 1) {
                toast(getString(AGPResourceUtil.getStringId(context, "egls_agp_lost_connection")));
                return;
            }
            int resultCode = NativeManager.getPassportResponse();
            if (resultCode == AGPPassportResponse.SUCCESS.ordinal()) {
                // The third-party token and uid from onCreate are copied over because saveAccount
                // fills only the EGLS fields from NativeManager. It also deletes the older row, so
                // without this copy the new row would lose them.
                AccountConfig account = new AccountConfig();
                account.setAccountType(accountType);
                account.setThirdToken(thirdToken);
                account.setThirdUid(thirdUid);
                AGPAccountFlow.finishLogin(context, account);
                finish();
            } else if (resultCode == AGPPassportResponse.LOGIN_FAIL.ordinal()) {
                toast(getString(AGPResourceUtil.getStringId(context, "egls_agp_token_failure")));
                if (AGPManager.agpLoginListener != null) {
                    AGPManager.agpLoginListener.onTokenFailure();
                }
                openIndex();
            } else {
                toast(NativeManager.getPassportMessage());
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
        setContentView(AGPResourceUtil.getLayoutId(this, "egls_agp_alreadylogin_layout"));

        AGPAccountDbHelper dbHelper = new AGPAccountDbHelper(this);
        Cursor cursor = dbHelper.queryAccount();
        // Only the first row is read. If queryAccount returns null or no rows, the empty defaults
        // stay in place.
        if (cursor != null && cursor.moveToFirst()) {
            accountType = cursor.getString(cursor.getColumnIndex("account_type"));
            uid = cursor.getString(cursor.getColumnIndex("egls_uid"));
            token = cursor.getString(cursor.getColumnIndex("egls_token"));
            thirdToken = cursor.getString(cursor.getColumnIndex("third_token"));
            thirdUid = cursor.getString(cursor.getColumnIndex("third_uid"));
        }
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();

        TextView tvAccount = (TextView) findViewById(AGPResourceUtil.getViewId(this,
                "tv_alreadylogin_account"));
        // The saved-account string takes two arguments: the localized name of the login type that
        // typeName picks, and the uid.
        tvAccount.setText(getString(AGPResourceUtil.getStringId(this, "egls_agp_account_saved"),
                getString(AGPResourceUtil.getStringId(this, typeName())), uid));
        btnLoginId = AGPResourceUtil.getViewId(this, "btn_alreadylogin_login");
        findViewById(btnLoginId).setOnClickListener(this);
        btnOtherId = AGPResourceUtil.getViewId(this, "btn_alreadylogin_other");
        findViewById(btnOtherId).setOnClickListener(this);

        // The extra defaults to false, so without it the login waits for the button.
        if (getIntent().getBooleanExtra("isOpenAutoLogin", false)) {
            NativeManager.loginToken(uid, token);
        }
    }

    /**
     * accountType holds a login type's ordinal as text, as the login screens store it with "" +
     * ordinal. Any value that matches no listed type, including the empty default, falls back to
     * the free-account name.
     */
    private String typeName() {
        if ((AGPLoginType.EGLS.ordinal() + "").equals(accountType)) {
            return "egls_agp_account_egls";
        } else if ((AGPLoginType.GooglePlus.ordinal() + "").equals(accountType)) {
            return "egls_agp_account_google_plus";
        } else if ((AGPLoginType.Facebook.ordinal() + "").equals(accountType)) {
            return "egls_agp_account_facebook";
        }
        return "egls_agp_account_free";
    }

    private void openIndex() {
        startActivity(new Intent(this, AGPIndexActivity.class));
        finish();
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLoginId) {
            NativeManager.loginToken(uid, token);
        } else if (v.getId() == btnOtherId) {
            openIndex();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the other button, back does not open the index. It reports onLoginCancel, if a
        // listener is set, and closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (AGPManager.agpLoginListener != null) {
                AGPManager.agpLoginListener.onLoginCancel();
            }
            finish();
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
