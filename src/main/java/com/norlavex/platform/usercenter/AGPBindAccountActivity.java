/*
 * An Android screen that lets a player attach the account stored on the device to another sign-in:
 * the platform's own account form, Google, or Facebook. onCreate prepares shared state and a
 * broadcast receiver, inflates the layout, then shows or hides the third-party rows according to
 * the configured server region. A Google or Facebook click shows a blocking progress dialog and
 * starts that provider's sign-in; on success the provider token goes to NativeManager.bindThird,
 * and the outcome comes back later as a broadcast to BindAccountReceiver. The receiver reads the
 * result from NativeManager, rewrites the stored account on success and closes the screen. The
 * progress dialog, the account object and the success flag are shared by the click handler, the
 * sign-in callbacks and the receiver.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPOperationType;
import com.norlavex.platform.components.AGPPassportRegion;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.components.AGPResultDispatcher;
import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.payment.AGPPaymentActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.facebook.FacebookException;

public class AGPBindAccountActivity extends Activity implements
        View.OnClickListener {
    /**
     * Static reference to the instance, set in initData; the receiver uses it as the Context for
     * toasts, string lookups and the database helper. Each new instance overwrites it.
     */
    static Activity me;
    private int btnBindAccountReturnId;
    private Button btnBindAccountReturn;
    private int llBindAccountEGLSId;
    private int llBindAccountGooglePlusId;
    private int llBindAccountFacebookId;
    private LinearLayout llBindAccountEGLS;
    private LinearLayout llBindAccountGooglePlus;
    private LinearLayout llBindAccountFacebook;
    private int ibBindAccountEGLSId;
    private int ibBindAccountGooglePlusId;
    private int ibBindAccountFacebookId;
    private ImageButton ibBindAccountEGLS;
    private ImageButton ibBindAccountGooglePlus;
    private ImageButton ibBindAccountFacebook;
    private BindAccountReceiver bindAccountReceiver;

    /**
     * Account being assembled for the bind: the sign-in callbacks fill in the third-party token
     * and uid, and the receiver adds the stored platform fields before saving it. It is recreated
     * at the start of each sign-in so nothing from an earlier attempt carries over.
     */
    AccountConfig bindFreeAccountAGPPlayer = null;
    AGPProgressDialog agpProgress = null;

    /**
     * Ordinal of AGPOperationType chosen by the last click; only the platform-account path passes
     * it on, as the "operationCode" extra.
     */
    private int operationCode = -1;
    /**
     * Set by the receiver from the latest Google or Facebook result and read right after to decide
     * whether the database is rewritten.
     */
    boolean bindThirdSuccess = false;
    /**
     * Server type from the CP info, compared against AGPPassportRegion ordinals in initViews; -1
     * until initData runs.
     */
    private int passportPolicy = -1;

    private void closeSelf() {
        finish();
    }

    /**
     * @function:初始化資料
     */
    private void initData() {

        // initData runs before setContentView, so nothing here may touch views.
        me = this;
        operationCode = AGPOperationType.Bind.ordinal();
        // 建立註冊廣播接收器BindAccountReceiver
        bindAccountReceiver = new BindAccountReceiver();
        // 定义一个IntentFilter
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying this action reach the receiver; this is the channel through
        // which the bind result arrives after bindThird.
        filter.addAction(NativeManager.ACTION_RECEIVER);
        // 注册广播接收者BroadcastReceiver,传入IntentFilter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
            registerReceiver(bindAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bindAccountReceiver, filter);
        }

        bindFreeAccountAGPPlayer = new AccountConfig();

        agpProgress = new AGPProgressDialog(this);
        // Not cancelable, so the user cannot back out of it while a bind is pending; every error,
        // cancel and result path below must call dismiss itself.
        agpProgress
                .setCancelable(false);
        agpProgress.initView();
        // 取得渠道
        passportPolicy = AGPConfigManager.getInstance().getCpInfo().getServerType();
    }

    /**
     * @function:初始化圖層
     */
    private void initViews() {
        // 返回按鈕
        btnBindAccountReturnId = AGPResourceUtil.getViewId(this, "btn_bindaccount_return");
        // findViewById only finds these views after setContentView has run in onCreate.
        btnBindAccountReturn = (Button) findViewById(btnBindAccountReturnId);
        btnBindAccountReturn.setOnClickListener(this);

        // 兩階段註冊按鈕
        ibBindAccountEGLSId = AGPResourceUtil.getViewId(this, "ib_bindaccount_egls");
        ibBindAccountEGLS = (ImageButton) findViewById(ibBindAccountEGLSId);
        ibBindAccountEGLS.setOnClickListener(this);
        // Google+登入
        ibBindAccountGooglePlusId = AGPResourceUtil.getViewId(this,
                "ib_bindaccount_googleplus");
        ibBindAccountGooglePlus = (ImageButton) findViewById(ibBindAccountGooglePlusId);
        ibBindAccountGooglePlus.setOnClickListener(this);

        // Facebook登入
        ibBindAccountFacebookId = AGPResourceUtil.getViewId(this, "ib_bindaccount_facebook");
        ibBindAccountFacebook = (ImageButton) findViewById(ibBindAccountFacebookId);
        ibBindAccountFacebook.setOnClickListener(this);
        // AGP三方登入之LinearLayout
        llBindAccountEGLSId = AGPResourceUtil.getViewId(this, "ll_bindaccount_egls");
        llBindAccountEGLS = (LinearLayout) findViewById(llBindAccountEGLSId);
        llBindAccountGooglePlusId = AGPResourceUtil.getViewId(this,
                "ll_bindaccount_googleplus");
        llBindAccountGooglePlus = (LinearLayout) findViewById(llBindAccountGooglePlusId);
        llBindAccountFacebookId = AGPResourceUtil.getViewId(this, "ll_bindaccount_facebook");
        llBindAccountFacebook = (LinearLayout) findViewById(llBindAccountFacebookId);
        // 台灣版開啟三方按鈕，除非三方登入被停用
        if (passportPolicy == AGPPassportRegion.tw.ordinal()) {
            if (!AGPLogger.isInformationSecurityMode()) {
                llBindAccountGooglePlus.setVisibility(View.VISIBLE);
                llBindAccountFacebook.setVisibility(View.VISIBLE);
            } else {
                llBindAccountGooglePlus.setVisibility(View.GONE);
                llBindAccountFacebook.setVisibility(View.GONE);
            }
        }
        // 韓國版开啟三方按鈕
        else if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            llBindAccountGooglePlus.setVisibility(View.VISIBLE);
            llBindAccountFacebook.setVisibility(View.VISIBLE);
            llBindAccountEGLS.setVisibility(View.GONE);
        }
        // 其他渠道关闭三方按钮
        else {
            llBindAccountGooglePlus.setVisibility(View.GONE);
            llBindAccountFacebook.setVisibility(View.GONE);
        }
    }

    /**
     * @function:Facebook三方登入之資訊屬性處理
     */
    private void loginFacebook() {
        AGPLogger.info("AGPBindAccountActivity - loginFacebook():executed");
        // Facebook sign-in only starts when the config has Facebook login turned on.
        if (AGPConfigManager.getInstance().isFacebookLoginOpen()) {
            bindFreeAccountAGPPlayer = new AccountConfig();

            AGSManager.getAGSFacebookHelper().requestLogin(AGPBindAccountActivity.this,
                    1, true, new FacebookHelper.FacebookSignInCallback() {
                        public void onSuccess(String token, String uid) {

                            // The dialog stays up after this, because the bind result arrives
                            // later as a broadcast to BindAccountReceiver; the user token is
                            // cleared and bindThird receives the Facebook bind-type ordinal as a
                            // string plus the provider token.
                            bindFreeAccountAGPPlayer.setThirdToken(token);
                            bindFreeAccountAGPPlayer.setThirdUid(uid);
                            bindFreeAccountAGPPlayer.setUserToken("", false);
                            NativeManager.bindThird(AGPBindThirdType.bindThirdFacebook.ordinal()+"",
                                    token);
                            AGPLogger.debug(
                                    "[FacebookHelperCallback][onSuccess():uid ="
                                            + uid + "]");
                            AGPLogger.debug(
                                    "[FacebookHelperCallback][onSuccess():token = ***]");
                        }

                        public void onError(FacebookException e) {
                            // 失败
                            agpProgress.dismiss();
                            AGPLogger.debug(
                                    "[FacebookHelperCallback][onError():exception ="
                                            + e.getMessage() + "]");
                        }

                        public void onCancel() {
                            // 取消登录
                            agpProgress.dismiss();
                            AGPLogger.debug(
                                    "[FacebookHelperCallback][onCancel():login cancel]");
                        }
                    });
        }
    }

    /**
     * @function:GooglePlus三方登入之資訊屬性處理
     */

    private void loginGooglePlus() {
        AGPLogger.info("AGPBindAccountActivity - loginGooglePlus():executed");
        AGSManager.getGoogleSignInHelper().setNeedLogout(true);
        // Fresh account object for this attempt, filled in only if Google sign-in succeeds.
        bindFreeAccountAGPPlayer = new AccountConfig();
        AGSManager.getGoogleSignInHelper().login(1,
                AGPBindAccountActivity.this,
                new GoogleSignInHelper.GoogleSignInCallback() {
                    @Override
                    public void onSuccess(String token, String uid) {
                        // Same hand-off as the Facebook path, but with the Google bind-type
                        // ordinal; the result again comes back through the receiver.
                        bindFreeAccountAGPPlayer.setThirdToken(token);
                        bindFreeAccountAGPPlayer.setThirdUid(uid);
                        bindFreeAccountAGPPlayer.setUserToken("", false);
                        NativeManager.bindThird(
                                AGPBindThirdType.bindThirdGoogle.ordinal()+"",
                                        token);
                        AGPLogger.debug("[GooglePlusHelperIICallback][googleLoginCallback():uid ="
                                + uid + "]");
                        AGPLogger.debug("[GooglePlusHelperIICallback][googleLoginCallback():data = ***]");
                    }

                    @Override
                    public void onError() {
                        // Error and cancel both end the attempt here with no bind request, so only
                        // the dialog needs closing.
                        agpProgress.dismiss();
                        AGPLogger.debug(
                                "[GooglePlusHelperIICallback][onCancel():login error]");
                    }

                    @Override
                    public void onCancel() {
                        agpProgress.dismiss();
                        AGPLogger.debug(
                                "[GooglePlusHelperIICallback][onCancel():login cancel]");
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Provider sign-in screens report back through this callback; only the request code is
        // forwarded to AGPResultDispatcher, not resultCode or data.
        AGPResultDispatcher.onActivityResult(this, requestCode);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Clicks are matched against the ids resolved by name in initViews.
        if (viewId == /* 返回按鈕 */btnBindAccountReturnId) {
            finish();
        } else if (viewId == /* 帳號登入按鈕 */ibBindAccountEGLSId) {
            // The platform-account path hands off to AGPNewAccountActivity with the Bind operation
            // code and finishes this screen; it waits for no broadcast.
            operationCode = AGPOperationType.Bind.ordinal();
            Intent toNewAccountActivity = new Intent(
                    AGPBindAccountActivity.this,
                    AGPNewAccountActivity.class);
            toNewAccountActivity.putExtra(
                    "operationCode",
                    operationCode);
            // Copies this screen's own extras across, so a productId from the payment flow reaches
            // the next screen.
            toNewAccountActivity.putExtras(getIntent());
            startActivity(toNewAccountActivity);
            closeSelf();
        } else if (viewId == /* GooglePlus登入按鈕 */ibBindAccountGooglePlusId) {
            operationCode = AGPOperationType.BindGoogle.ordinal();
            // Shown before sign-in starts; it stays up until a sign-in callback reports error or
            // cancel, or the receiver handles the bind result.
            agpProgress.show();
            loginGooglePlus();
        }

        else if (viewId == /* Facebook登入按鈕 */ibBindAccountFacebookId) {
            operationCode = AGPOperationType.BindFacebook.ordinal();
            agpProgress.show();
            loginFacebook();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPLogger.info("[AGPBindAccountActivity][onCreate():START]");
        // Order matters: initData sets passportPolicy and registers the receiver, the layout must
        // exist before initViews looks up views, and initViews reads passportPolicy.
        initData();
        setContentView(AGPResourceUtil.getLayoutId(this,
                "egls_agp_bindaccount_layout"));
        initViews();
        AGPLogger.info("[AGPBindAccountActivity][onCreate():END]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in initData; unregistering here stops it from outliving the
        // activity.
        if (bindAccountReceiver != null) {
            unregisterReceiver(bindAccountReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }

    /**
    *@function:處理權限請求結果
    *@param requestCode~ 請求代碼
    *       grantResults~結果代碼
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the request code and grant results; the permissions array is not passed on.
        AGPResultDispatcher.onRequestPermissionsResult(this, requestCode,
                grantResults);
    }

    /**
     * @function:綁定廣播接收器，等待廣播改變返回結果
     * @param context~ 廣播上下文
     *       intent~廣播內容
     */
    class BindAccountReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            AGPLogger.info("[BindAccountReceiver][onReceive():START]");
            // A missing stateCode reads as 0. Both 0 and 2 take the lost-connection branch, and
            // any other value continues; for example stateCode 1 goes on to read the request type.
            int resultStatu = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + resultStatu);
            if (resultStatu != 2 && resultStatu != 0) {

                // Which bind this result belongs to comes from NativeManager, not from the intent.
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                // Stays empty unless the request type is a Google or Facebook bind; it is stored
                // as the account type on success.
                String loginType = "";
                if (requestCode == /* 綁定GooglePlus */AGPBindThirdType.bindThirdGoogle
                        .ordinal()) {
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    loginType = AGPLoginType.GooglePlus.ordinal()
                            + "";
                    // On success only the flag is set; the dialog stays until the database update
                    // below is done.
                    if (resultCode == AGPPassportResponse.SUCCESS
                            .ordinal()) {
                        AGPDebugUtil.printInfo(me.getString(AGPResourceUtil.getStringId(
                                        me, "egls_agp_bind_success")));
                        bindThirdSuccess = true;
                    } else if (resultCode == AGPPassportResponse.ACCOUNT_REPEAT.ordinal()) {
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(
                                me,
                                getString(
                                        AGPResourceUtil.getStringId(
                                                me,
                                                "egls_agp_bind_google_already_warning")),
                                Toast.LENGTH_LONG).show();
                    } else {
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(me,
                                NativeManager.getPassportMessage(),
                                Toast.LENGTH_SHORT).show();
                    }

                }
                // 綁定Facebook
                else if (requestCode == AGPBindThirdType.bindThirdFacebook
                        .ordinal()) {
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    loginType = AGPLoginType.Facebook.ordinal() + "";
                    if (resultCode == AGPPassportResponse.SUCCESS
                            .ordinal()) {
                        AGPDebugUtil.printInfo(me.getString(
                                        AGPResourceUtil.getStringId(
                                                me, "egls_agp_bind_success")));
                        bindThirdSuccess = true;
                    } else if (resultCode == AGPPassportResponse.ACCOUNT_REPEAT.ordinal()) {
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(
                                me,
                                getString(AGPResourceUtil.getStringId(
                                                me,
                                                "egls_agp_bind_facebook_already_warning")),
                                Toast.LENGTH_LONG).show();
                    } else {
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(me,
                                NativeManager
                                        .getPassportMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // 綁定成功則更新資料庫中的帳號資料
                if (bindThirdSuccess) {
                    AGPAccountDbHelper dbHelper = new AGPAccountDbHelper(
                            me);
                    Cursor cursor = dbHelper
                            .queryAccount();
                    // 取得資料庫資訊
                    if (cursor != null && cursor.moveToFirst()) {
                        // The account type becomes the bound provider's AGPLoginType ordinal as a
                        // string, while the login type keeps the stored value. Example: a Google
                        // bind sets the account type to the GooglePlus ordinal.
                        bindFreeAccountAGPPlayer.setAccountType(loginType);
                        bindFreeAccountAGPPlayer.setLoginType(cursor
                                .getString(cursor
                                        .getColumnIndex("login_type")));
                        String eglsAccount = cursor
                                .getString(cursor
                                        .getColumnIndex("egls_account"));

                        bindFreeAccountAGPPlayer.setEglsAccount(eglsAccount, false);
                        bindFreeAccountAGPPlayer.setEglsUid(cursor
                                .getString(cursor
                                        .getColumnIndex("egls_uid")));
                        bindFreeAccountAGPPlayer.setEglsToken(cursor
                                .getString(cursor
                                        .getColumnIndex("egls_token")));
                        dbHelper.clearLastLogin();
                        dbHelper.removeAccount(eglsAccount);
                        dbHelper.updateField("egls_account",
                                bindFreeAccountAGPPlayer
                                        .getEglsAccount());
                        dbHelper.saveAccount(
                                bindFreeAccountAGPPlayer);
                    }
                    // The cursor and helper are closed whether or not a row was found; with no row
                    // nothing is rewritten, but the dialog still closes and the screen finishes.
                    if (cursor != null) {
                        cursor.close();
                    }
                    dbHelper.close();
                    agpProgress.dismiss();
                    Toast.makeText(me,
                            NativeManager.getPassportMessage(),
                            Toast.LENGTH_SHORT).show();
                    // 由支付轉來的遊客，綁定後繼續支付
                    if (getIntent().hasExtra("productId")) {
                        startActivity(new Intent(me, AGPPaymentActivity.class).putExtras(getIntent()));
                    }
                    closeSelf();
                }
            } else {
                // Lost connection: the dialog is dismissed and the screen stays open so the player
                // can try again.
                agpProgress.dismiss();
                Toast
                        .makeText(
                                me,
                                getString(AGPResourceUtil.getStringId(me,
                                        "egls_agp_lost_connection")),
                                Toast.LENGTH_LONG)
                        .show();
            }
            AGPLogger.info("[BindAccountReceiver][onReceive():END]");
        }
    }

}
