/*
 * Runs the login entry screen, which picks its layout and which entries it shows from the passport
 * region in the config, then starts quick, Google or Facebook logins through NativeManager or
 * hands off to the account-login and register screens. Native results come back as broadcasts on
 * NativeManager.ACTION_RECEIVER and are handled by IndexReceiver. A successful login triggers
 * queryAccount, and a successful query saves the account locally, reports to
 * AGPManager.agpLoginListener and requests the overlay permission. The permission callbacks
 * persist the user's choice, optionally show the IGAW pop-up and finish the screen. The static
 * fields me, agpProgress, tvIndexLeft, tvIndexRight and the two check flags are shared with the
 * static handler and the receiver, so they must be set by initData and initViews before any
 * broadcast or handler message arrives.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.model.AccountConfig;
import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPOperationType;
import com.norlavex.platform.components.AGPPassportRegion;
import com.norlavex.platform.components.AGPPassportResponse;
import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.components.AGPResultDispatcher;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.interfaces.OnAGPIgawPopUpCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, so every clickable view reaches onClick, which tells
 * them apart by comparing the clicked id with the resource ids saved in the matching *Id fields
 * during initViews.
 */
public class AGPIndexActivity extends Activity implements View.OnClickListener {
    /**
     * Points at the most recently created instance, set in initData; the static handler and the
     * receiver use it for strings, toasts and the database helper, and onDestroy clears it only
     * while it still points at the instance being destroyed.
     */
    static Activity me = null;
    /**
     * Created in initData with its loading animation started; login starts show it, and
     * callbackReLogin, callbackFail, callbackSuccess, the sign-in cancel and error callbacks, and
     * the lost-connection branch of the receiver dismiss it.
     */
    static AGPProgressDialog agpProgress = null;

    /**
     * Set by the receiver when a quick, Google or Facebook login response is SUCCESS; a later
     * queryAccount success saves and reports the account only while this is true.
     */
    boolean isLoginSuccess = false;
    /**
     * When true, a queryAccount success clears the last-login mark and removes any stored record
     * for the same account before saving the new one; every login success sets it.
     */
    boolean isNeedRefreshLastData = false;

    /**
     * Holds the server type from the CP info once initData runs and is compared with
     * AGPPassportRegion ordinals; since ordinals are never negative, the initial -1 matches no
     * region.
     */
    private int passportPolicy = -1;

    /**
     * Collects the third-party token and uid from the sign-in callbacks, then the passport token,
     * uid, account, mobile and mail from NativeManager, and is saved to the account database after
     * a successful query.
     */
    AccountConfig indexAGPPlayer = null;

    private IndexReceiver indexReceiver;

    /**
     * Each view field is paired with an int id resolved at runtime from a resource name through
     * AGPResourceUtil.getViewId, so the layout can be looked up by name and onClick can match ids
     * without generated constants.
     */
    private LinearLayout llIndexAccountLogin;
    private int llIndexAccountLoginId;
    private LinearLayout llIndexChannelFacebook;
    private int llIndexChannelFacebookId;
    private LinearLayout llIndexChannelGooglePlus;
    private int llIndexChannelGooglePlusId;
    private LinearLayout llIndexAccountChannel;
    private int llIndexAccountChannelId;
    private LinearLayout llIndexBottomSquare;
    private int llIndexBottomSquareId;

    private Button btnIndexClose;
    private int btnIndexCloseId;
    private Button btnIndexAccountLogin;
    private int btnIndexAccountLoginId;
    private Button btnIndexRegister;
    private int btnIndexRegisterId;
    private Button btnIndexQuickLogin;
    private int btnIndexQuickLoginId;

    private ImageButton ibIndexEGLS;
    private int ibIndexEGLSId;
    private ImageButton ibIndexAgreementCheck;
    private int ibIndexAgreementCheckId;
    private ImageButton ibIndexIntelligenceCheck;
    private int ibIndexIntelligenceCheckId;
    private ImageButton ibIndexGooglePlus;
    private int ibIndexGooglePlusId;
    private ImageButton ibIndexFacebook;
    private int ibIndexFacebookId;

    /**
     * Assigned only when the region is kr, together with ivIndexTitle, ivIndexEGLS and the two
     * text views; in other regions these fields keep their initial null.
     */
    private Button btnIndexFreeKR;
    private int btnIndexFreeKRId;

    /**
     * Static so the static uiHandler can reach it without an activity reference; assigned in
     * initViews under kr and reset to null in onDestroy.
     */
    static TextView tvIndexLeft;
    private int tvIndexLeftId;
    static TextView tvIndexRight;
    private int tvIndexRightId;

    private ImageView ivIndexTitle;
    private int ivIndexTitleId;
    private ImageView ivIndexEGLS;
    private int ivIndexEGLSId;

    /**
     * Static, so the checked state of both kr boxes outlives a single instance and initViews
     * restores the panel and checkbox images from them when the screen is opened again in the same
     * process.
     */
    private static boolean isCheckedAgreement;
    private static boolean isCheckedIntelligence;

    /**
     * Created without an explicit Looper, so it runs on the Looper of the thread that first loads
     * this class; message 0 fills the left text view with the kr agreement text and message 1
     * fills the right one with the personal information text, skipping a view that onDestroy has
     * already cleared.
     */
    static Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (AGPIndexActivity.tvIndexLeft != null) {
                    AGPIndexActivity.tvIndexLeft.setText(me.getString(AGPResourceUtil.getStringId(me, "egls_agp_agreement_content_kr")));
                }
                break;
            case 1:
                if (AGPIndexActivity.tvIndexRight != null) {
                    AGPIndexActivity.tvIndexRight.setText(me.getString(AGPResourceUtil.getStringId(me, "egls_agp_intelligence_content_kr")));
                }
                break;
            }
        }
    };

    /**
     * Runs when the dispatcher reports the overlay permission as granted: it records
     * isRefusedDrawOverlays as false, optionally shows the IGAW login pop-up and finishes the
     * screen without waiting for the pop-up to close.
     */
    private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {

        @Override
        public void onActive(int permissionType) {
            if (permissionType == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
                // 用户同意并开启权限。
                AGPConfigManager.getInstance().getConfigMap().put("isRefusedDrawOverlays", "false");
                // Writes the whole config map back to the config file, so the recorded choice is
                // still there the next time the config is loaded.
                AGPStorageUtil.writeConfigFile(AGPConfigManager.getInstance().getConfigFile(),
                        AGPConfigManager.getInstance().getConfigMap());

                // 判断是否启动IGAW SDK
                if (AGPConfigManager.getInstance().isIgawEnabled()) {
                    // 启动IGAW SDK广告
                    AGPConfigManager.getInstance().getIgawHelper().showIgawPopUp(AGPConfigManager.getInstance().getGameActivity(),
                            AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new OnAGPIgawPopUpCallback() {

                                @Override
                                public void onDismiss() {
                                    // The heartbeat starts only once the pop-up is dismissed, and
                                    // is handed to the shared executor instead of running inside
                                    // the pop-up callback.
                                    AGPConfigManager.getInstance().getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 启动心跳
                                            AGPConfigManager.getInstance().startHeartbeat();
                                        }
                                    });
                                }
                            });
                }
                // 结束Activity
                AGPIndexActivity.this.finish();
            }
        }
    };

    /**
     * A continue result for the overlay permission re-enters checkRunTimePermission with the same
     * type, so the dispatcher flow repeats until it ends in the active or closed callback.
     */
    private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
        @Override
        public void onContinue(int permissionType) {
            if (permissionType == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
                checkRunTimePermission(permissionType);
            }
        }
    };

    /**
     * Follows the same steps as activeCallback but records isRefusedDrawOverlays as true; the
     * screen is finished either way, so the login flow ends whether or not the permission was
     * granted.
     */
    private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
        @Override
        public void onClosed(int permissionType, boolean isForever) {
            if (permissionType == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
                // 用户不同意开启权限。
                AGPConfigManager.getInstance().getConfigMap().put("isRefusedDrawOverlays", "true");
                AGPStorageUtil.writeConfigFile(AGPConfigManager.getInstance().getConfigFile(),
                        AGPConfigManager.getInstance().getConfigMap());

                // 判断是否启动IGAW SDK
                if (AGPConfigManager.getInstance().isIgawEnabled()) {
                    // 启动IGAW SDK广告
                    AGPConfigManager.getInstance().getIgawHelper().showIgawPopUp(AGPConfigManager.getInstance().getGameActivity(),
                            AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new OnAGPIgawPopUpCallback() {
                                @Override
                                public void onDismiss() {
                                    AGPConfigManager.getInstance().getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 启动心跳
                                            AGPConfigManager.getInstance().startHeartbeat();
                                        }
                                    });
                                }
                            });
                }
                // 结束Activity
                AGPIndexActivity.this.finish();
            }
        }
    };

    /**
     * Builds the toast from three string resources, the "now your" prefix, the account kind and a
     * failure text: Quick and EGLS get the relog-in text, while Google and Facebook get the
     * log-out text and also mark their provider for logout before the next sign-in. A type
     * matching none of the four leaves the message empty. It then reports onTokenFailure and
     * dismisses the dialog.
     */
    final void callbackReLogin(int loginType) {
        String msg = "";
        if (loginType == AGPLoginType.Quick.ordinal()) {
            msg = getString(AGPResourceUtil.getStringId(this, "egls_agp_now_your"))
                    + getString(AGPResourceUtil.getStringId(this, "egls_agp_account_free"))
                    + getString(AGPResourceUtil.getStringId(this,
                            "egls_agp_token_failure_relog_in"));
        } else if (loginType == AGPLoginType.EGLS.ordinal()) {
            msg = getString(AGPResourceUtil.getStringId(this, "egls_agp_now_your"))
                    + getString(AGPResourceUtil.getStringId(this, "egls_agp_account_egls"))
                    + getString(AGPResourceUtil.getStringId(this,
                            "egls_agp_token_failure_relog_in"));
        } else if (loginType == AGPLoginType.GooglePlus.ordinal()) {
            msg = getString(AGPResourceUtil.getStringId(this, "egls_agp_now_your"))
                    + getString(AGPResourceUtil.getStringId(this, "egls_agp_account_google_plus"))
                    + getString(AGPResourceUtil.getStringId(this, "egls_agp_token_failure_log_out"));
            // Raises the logout flag on the shared Google sign-in helper, which the helper reads
            // on its next login.
            AGSManager.getGoogleSignInHelper().setNeedLogout(true);
        } else if (loginType == AGPLoginType.Facebook.ordinal()) {
            msg = getString(AGPResourceUtil.getStringId(this, "egls_agp_now_your"))
                    + getString(AGPResourceUtil.getStringId(this, "egls_agp_account_facebook"))
                    + getString(AGPResourceUtil.getStringId(this, "egls_agp_token_failure_log_out"));
            // This flag is passed to the Facebook requestLogin call in onClick and is cleared
            // again when a queryAccount response succeeds.
            AGPConfigManager.getInstance().setFacebookNeedLogout(true);
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        // Token failure
        if (AGPManager.agpLoginListener != null) {
            AGPManager.agpLoginListener.onTokenFailure();
        }
        // ProgressDialog
        agpProgress.dismiss();
    }

    /**
     * Reports the failure through onLoginProcess with null token and uid, so only the result code
     * and the native message reach the listener, then shows that message as a toast using the
     * static me.
     */
    final void callbackFail(int resultCode, String msg) {
        if (AGPManager.agpLoginListener != null) {
            AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null, msg);
        }
        Toast.makeText(me, msg, Toast.LENGTH_SHORT).show();

        // ProgressDialog
        agpProgress.dismiss();
    }

    /**
     * Reports success to the listener; the AppsFlyer "login" event and the heartbeat start both
     * sit inside the listener check, so with no listener registered only the dialog is dismissed.
     */
    final void callbackSuccess(int resultCode, String eglsToken, String eglsUid,
            String eglsAccount, String msg) {
        if (AGPManager.agpLoginListener != null) {
            AGPManager.agpLoginListener.onLoginProcess(resultCode, eglsToken, eglsUid, msg);

            // Log
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("resultCode", resultCode);
            data.put("eglsToken", eglsToken);
            data.put("eglsUid", eglsUid);
            data.put("eglsAccount", eglsAccount);
            data.put("msg", msg);
            if (AGPConfigManager.getInstance().isAppsFlyerEnabled()) {
                AGPConfigManager.getInstance().getEventLogger().logEvent(this, "login", data);
            }
            // 启动心跳
            AGPConfigManager.getInstance().startHeartbeat();
        }

        // ProgressDialog
        agpProgress.dismiss();
    }

    /**
     * Hands this activity and the three callbacks to AGPResultDispatcher; the system answers
     * arrive in onActivityResult and onRequestPermissionsResult, which forward them back to the
     * dispatcher so it can call one of the callbacks.
     */
    final void checkRunTimePermission(int permissionType) {
        AGPResultDispatcher.requestPermission(AGPIndexActivity.this,
                permissionType,
                activeCallback,
                continueCallback,
                closedCallback);
    }

    private void closeSelf() {
        finish();
    }

    /**
     * Must run before setContentView and initViews, because passportPolicy picks the layout and
     * the visibility rules. It also registers the broadcast receiver that all native login results
     * depend on, and creates the progress dialog with its spinner already running.
     */
    private void initData() {
        me = this;

        // The receiver listens only for NativeManager.ACTION_RECEIVER; from API 33 it is
        // registered as not exported, so broadcasts from other apps cannot reach it, and older
        // versions use the two-argument form; onDestroy unregisters it.
        indexReceiver = new IndexReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(NativeManager.ACTION_RECEIVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(indexReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(indexReceiver, filter);
        }

        // Each new screen starts with an empty account record, so values from an earlier instance
        // are never saved again.
        indexAGPPlayer = new AccountConfig();

        agpProgress = new AGPProgressDialog(this);
        // The dialog cannot be cancelled by the user, so it closes only when code calls dismiss.
        agpProgress.setCancelable(false);
        agpProgress.initView();

        // 开始加载旋转等待
        agpProgress.startLoading();

        // 获取AGPConfig中保存的passportPolicy
        passportPolicy = AGPConfigManager.getInstance().getCpInfo().getServerType();
    }

    /**
     * Resolves each view by resource name inside the layout chosen in onCreate and applies the
     * region rules: quick login and the bottom square are hidden in kr, the account and channel
     * row is invisible in cn and gone in kr, and the Google and Facebook entries follow the login
     * switches in the config.
     */
    private void initViews() {
        // btnIndexClose
        btnIndexCloseId = AGPResourceUtil.getViewId(this, "btn_index_close");
        btnIndexClose = (Button) findViewById(btnIndexCloseId);
        btnIndexClose.setOnClickListener(this);

        // btnIndexQuickLogin
        btnIndexQuickLoginId = AGPResourceUtil.getViewId(this, "btn_index_quick_login");
        btnIndexQuickLogin = (Button) findViewById(btnIndexQuickLoginId);
        btnIndexQuickLogin.setOnClickListener(this);
        // 当passportPolicy为kr时，需要隐藏快速登录。
        if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            btnIndexQuickLogin.setVisibility(View.GONE);
        } else {
            btnIndexQuickLogin.setVisibility(View.VISIBLE);
        }

        // btnIndexAccountLogin
        btnIndexAccountLoginId = AGPResourceUtil.getViewId(this, "btn_index_account_login");
        btnIndexAccountLogin = (Button) findViewById(btnIndexAccountLoginId);
        btnIndexAccountLogin.setOnClickListener(this);

        // btnIndexRegister
        btnIndexRegisterId = AGPResourceUtil.getViewId(this, "btn_index_register");
        btnIndexRegister = (Button) findViewById(btnIndexRegisterId);
        btnIndexRegister.setOnClickListener(this);

        // 当passportPolicy为kr时,添加“免费加入”。
        if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            // btnIndexFreeKR
            btnIndexFreeKRId = AGPResourceUtil.getViewId(this, "btn_index_free_kr");
            btnIndexFreeKR = (Button) findViewById(btnIndexFreeKRId);
            btnIndexFreeKR.setOnClickListener(this);

            // ImageView ivIndexTitle & ivIndexEGLS
            ivIndexTitleId = AGPResourceUtil.getViewId(this, "iv_index_title");
            ivIndexTitle = (ImageView) findViewById(ivIndexTitleId);
            ivIndexEGLSId = AGPResourceUtil.getViewId(this, "iv_index_egls");
            ivIndexEGLS = (ImageView) findViewById(ivIndexEGLSId);

            // TextView tvIndexLeft
            tvIndexLeftId = AGPResourceUtil.getViewId(this, "tv_index_left");
            tvIndexLeft = (TextView) findViewById(tvIndexLeftId);
            // Scrolling movement lets the agreement text scroll inside the text view instead of
            // being cut off.
            tvIndexLeft.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The executor task only posts message 0; the text itself is set by uiHandler on its
            // own Looper thread, after the view field has been assigned.
            AGPConfigManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 通知UI线程显示协议内容
                    AGPIndexActivity.uiHandler.sendEmptyMessage(0);
                }
            });

            // TextView tvIndexRight
            tvIndexRightId = AGPResourceUtil.getViewId(this, "tv_index_right");
            tvIndexRight = (TextView) findViewById(tvIndexRightId);
            tvIndexRight.setMovementMethod(ScrollingMovementMethod.getInstance());
            AGPConfigManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 通知UI线程显示个人信息内容
                    AGPIndexActivity.uiHandler.sendEmptyMessage(1);
                }
            });
        }

        // llIndexAccountLogin
        llIndexAccountLoginId = AGPResourceUtil.getViewId(this, "ll_index_account_login");
        llIndexAccountLogin = (LinearLayout) findViewById(llIndexAccountLoginId);

        // Restores the kr panel from the static flags; for example, with the agreement checked but
        // the personal information box unchecked, the login panel and free button stay GONE and
        // the EGLS image is shown instead of the title.
        if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            if (isCheckedAgreement && isCheckedIntelligence) {
                llIndexAccountLogin.setVisibility(View.VISIBLE);
                ivIndexEGLS.setVisibility(View.GONE);
                ivIndexTitle.setVisibility(View.VISIBLE);
                btnIndexFreeKR.setVisibility(View.VISIBLE);
            } else {
                llIndexAccountLogin.setVisibility(View.GONE);
                ivIndexEGLS.setVisibility(View.VISIBLE);
                ivIndexTitle.setVisibility(View.GONE);
                btnIndexFreeKR.setVisibility(View.GONE);
            }
        }

        // llIndexAccountChannel
        llIndexAccountChannelId = AGPResourceUtil.getViewId(this, "ll_index_account_channel");
        llIndexAccountChannel = (LinearLayout) findViewById(llIndexAccountChannelId);
        // 当passportPolicy为Cn时，需要隐藏LinearLayout Account & Channel。
        if (passportPolicy != AGPPassportRegion.cn.ordinal()) {
            llIndexAccountChannel.setVisibility(View.VISIBLE);
        } else {
            llIndexAccountChannel.setVisibility(View.INVISIBLE);
        }
        // 当passportPolicy为kr时，需要隐藏Account & Channel。
        if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            llIndexAccountChannel.setVisibility(View.GONE);
        }

        // llIndexChannelFacebook
        llIndexChannelFacebookId = AGPResourceUtil.getViewId(this, "ll_index_channel_facebook");
        llIndexChannelFacebook = (LinearLayout) findViewById(llIndexChannelFacebookId);
        // The row gets its listener whether or not it is shown; onClick checks isFacebookLoginOpen
        // again before starting a Facebook login.
        llIndexChannelFacebook.setOnClickListener(this);
        if (AGPConfigManager.getInstance().isFacebookLoginOpen()) {
            llIndexChannelFacebook.setVisibility(View.VISIBLE);
        } else {
            llIndexChannelFacebook.setVisibility(View.GONE);
        }

        // llIndexChannelGooglePlus
        llIndexChannelGooglePlusId = AGPResourceUtil
                .getViewId(this, "ll_index_channel_googleplus");
        llIndexChannelGooglePlus = (LinearLayout) findViewById(llIndexChannelGooglePlusId);
        // As with the Facebook row, the listener is always attached and the Google switch is
        // checked again in onClick.
        llIndexChannelGooglePlus.setOnClickListener(this);
        if (AGPConfigManager.getInstance().isGoogleLoginOpen()) {
            llIndexChannelGooglePlus.setVisibility(View.VISIBLE);
        } else {
            llIndexChannelGooglePlus.setVisibility(View.GONE);
        }

        // llIndexBottomSquare
        llIndexBottomSquareId = AGPResourceUtil.getViewId(this, "ll_index_bottom_square");
        llIndexBottomSquare = (LinearLayout) findViewById(llIndexBottomSquareId);
        if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            llIndexBottomSquare.setVisibility(View.GONE);
        } else {
            llIndexBottomSquare.setVisibility(View.VISIBLE);
        }

        // ibIndexEGLS
        ibIndexEGLSId = AGPResourceUtil.getViewId(this, "ib_index_egls");
        ibIndexEGLS = (ImageButton) findViewById(ibIndexEGLSId);
        ibIndexEGLS.setOnClickListener(this);

        // ibIndexGooglePlus
        ibIndexGooglePlusId = AGPResourceUtil.getViewId(this, "ib_index_googleplus");
        ibIndexGooglePlus = (ImageButton) findViewById(ibIndexGooglePlusId);
        // Unlike the channel rows, the image buttons get a click listener only when their
        // provider's login is enabled.
        if (AGPConfigManager.getInstance().isGoogleLoginOpen()) {
            ibIndexGooglePlus.setVisibility(View.VISIBLE);
            ibIndexGooglePlus.setOnClickListener(this);
        } else {
            ibIndexGooglePlus.setVisibility(View.GONE);
        }

        // ibIndexFacebook
        ibIndexFacebookId = AGPResourceUtil.getViewId(this, "ib_index_facebook");
        ibIndexFacebook = (ImageButton) findViewById(ibIndexFacebookId);
        if (AGPConfigManager.getInstance().isFacebookLoginOpen()) {
            ibIndexFacebook.setVisibility(View.VISIBLE);
            ibIndexFacebook.setOnClickListener(this);
        } else {
            ibIndexFacebook.setVisibility(View.GONE);
        }

        // ibIndexAgreementCheck
        ibIndexAgreementCheckId = AGPResourceUtil.getViewId(this, "ib_index_agreement_check");
        ibIndexAgreementCheck = (ImageButton) findViewById(ibIndexAgreementCheckId);
        ibIndexAgreementCheck.setOnClickListener(this);
        // The "kr_40" drawable marks a checked box and "kr_74" an unchecked one (see onClick);
        // only the checked image is applied here, so an unchecked box shows whatever the layout
        // sets.
        if (isCheckedAgreement) {
            ibIndexAgreementCheck.setImageResource(AGPResourceUtil.getDrawableId(this, "kr_40"));
        }

        // ibIndexIntelligenceCheck
        ibIndexIntelligenceCheckId = AGPResourceUtil
                .getViewId(this, "ib_index_intelligence_check");
        ibIndexIntelligenceCheck = (ImageButton) findViewById(ibIndexIntelligenceCheckId);
        ibIndexIntelligenceCheck.setOnClickListener(this);
        if (isCheckedIntelligence) {
            ibIndexIntelligenceCheck.setImageResource(AGPResourceUtil.getDrawableId(this, "kr_40"));
        }
    }

    /**
     * Shows the dialog and starts the native quick login; the answer arrives later as a broadcast
     * that IndexReceiver handles under the loginQuick request type.
     */
    private void loginFree() {
        agpProgress.show();
        NativeManager.loginQuick();
    }

    /**
     * Starts Google sign-in; cancel and error only dismiss the dialog and log, while success
     * forwards the Google credentials to the native third-party login, whose answer comes back
     * through IndexReceiver.
     */
    private void loginGooglePlus() {
        agpProgress.show();
        AGSManager.getGoogleSignInHelper().login(1, this,
                new GoogleSignInHelper.GoogleSignInCallback() {

                    @Override
                    public void onCancel() {
                        // ProgressDialog
                        agpProgress.dismiss();
                        AGPLogger.info("[GoogleSignInCallback][onCancel():login cancel]");
                    }

                    @Override
                    public void onError() {
                        // ProgressDialog
                        agpProgress.dismiss();
                        AGPLogger.info("[GoogleSignInCallback][onError():login error]");
                    }

                    @Override
                    public void onSuccess(String token, String uid) {
                        // The Google token and uid are kept as the third-party ones; the user token
                        // is reset to an empty string before the native third-party login runs.
                        indexAGPPlayer.setThirdToken(token);
                        indexAGPPlayer.setThirdUid(uid);
                        indexAGPPlayer.setUserToken("", false);

                        // The login type goes to native code as a decimal string built from the
                        // enum ordinal, so an ordinal of 2 would be sent as "2".
                        NativeManager.loginThird(
                                "" + AGPBindThirdType.loginThirdGoogle.ordinal(),
                                uid,
                                token);

                        // Only the uid is written to the log; the token is replaced by a fixed
                        // mask.
                        AGPLogger.info("[GoogleSignInCallback][onSuccess():uid = " + uid + "]");
                        AGPLogger
                                .info("[GoogleSignInCallback][onSuccess():data = ***]");
                    }

                });
    }

    /**
     * Passes only the request code to the dispatcher, which uses it to resume a pending permission
     * flow; the result code and intent data are not forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGPResultDispatcher.onActivityResult(this, requestCode);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The close button behaves like the back key: in kr it reports a cancel and finishes, and
        // in other regions an open account-login panel is hidden first, so the next press reports
        // the cancel and finishes.
        if (viewId == btnIndexCloseId) {
            // 当passportPolicy为kr时
            if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
                // Login Cancel
                if (AGPManager.agpLoginListener != null) {
                    AGPManager.agpLoginListener.onLoginCancel();
                }
                // finish this activity
                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }
                closeSelf();
            } else {
                // 在非快速登录的状态中，返回到初始状态。
                if (llIndexAccountLogin.getVisibility() == View.VISIBLE) {
                    llIndexAccountLogin.setVisibility(View.GONE);
                } else {
                    // Login Cancel
                    if (AGPManager.agpLoginListener != null) {
                        AGPManager.agpLoginListener.onLoginCancel();
                    }
                    // finish this activity
                    closeSelf();
                }
            }
        } else if (viewId == btnIndexFreeKRId) {
            loginFree();
        } else if (viewId == ibIndexAgreementCheckId) {
            if (isCheckedAgreement) {
                isCheckedAgreement = false;
                ibIndexAgreementCheck.setImageResource(AGPResourceUtil.getDrawableId(this,
                        "kr_74"));
                llIndexAccountLogin.setVisibility(View.GONE);
                ivIndexEGLS.setVisibility(View.VISIBLE);
                ivIndexTitle.setVisibility(View.GONE);
                btnIndexFreeKR.setVisibility(View.GONE);
            } else {
                isCheckedAgreement = true;
                ibIndexAgreementCheck
                        .setImageResource(AGPResourceUtil.getDrawableId(this, "kr_40"));

                // The panel and IGAW start are triggered only on the transition to checked, and
                // only when the other box is already checked too; unchecking hides the panel
                // again.
                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAccountLogin.setVisibility(View.VISIBLE);
                    ivIndexEGLS.setVisibility(View.GONE);
                    ivIndexTitle.setVisibility(View.VISIBLE);
                    btnIndexFreeKR.setVisibility(View.VISIBLE);

                    // 判断是否启动IGAW SDK
                    if (AGPConfigManager.getInstance().isIgawEnabled()) {
                        // 启动IGAW SDK开始界面
                        AGPConfigManager.getInstance().startIgaw();
                    }
                }
            }
        } else if (viewId == ibIndexIntelligenceCheckId) {
            if (isCheckedIntelligence) {
                isCheckedIntelligence = false;
                ibIndexIntelligenceCheck.setImageResource(AGPResourceUtil.getDrawableId(this, "kr_74"));
                llIndexAccountLogin.setVisibility(View.GONE);
                ivIndexEGLS.setVisibility(View.VISIBLE);
                ivIndexTitle.setVisibility(View.GONE);
                btnIndexFreeKR.setVisibility(View.GONE);
            } else {
                isCheckedIntelligence = true;
                ibIndexIntelligenceCheck.setImageResource(AGPResourceUtil.getDrawableId(this, "kr_40"));
                
                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAccountLogin.setVisibility(View.VISIBLE);
                    ivIndexEGLS.setVisibility(View.GONE);
                    ivIndexTitle.setVisibility(View.VISIBLE);
                    btnIndexFreeKR.setVisibility(View.VISIBLE);

                    // 判断是否启动IGAW SDK
                    if (AGPConfigManager.getInstance().isIgawEnabled()) {
                        // 启动IGAW SDK开始界面
                        AGPConfigManager.getInstance().startIgaw();
                    }
                }
            }
        } else if (viewId == btnIndexAccountLoginId) {
            // Checks the server type again from the CP info; cn with the inline panel enabled
            // shows the panel on this screen, which close or back then hides, and any other case
            // opens the account-login screen and finishes this one.
            if ((AGPConfigManager.getInstance().getCpInfo().getServerType() == AGPPassportRegion.cn.ordinal())
                    && AGPConfigManager.getInstance().isAccountLoginPanelEnabled()) {
                llIndexAccountLogin.setVisibility(View.VISIBLE);
            } else {
                startActivity(new Intent(this, AGPAccountLoginActivity.class));
                closeSelf();
            }
        } else if (viewId == btnIndexRegisterId) {
            // Opens the new-account screen in register mode through the operationCode extra and
            // finishes this screen.
            Intent registerIntent = new Intent(this, AGPNewAccountActivity.class);
            registerIntent.putExtra("operationCode", AGPOperationType.Register.ordinal());
            startActivity(registerIntent);
            closeSelf();
        } else if (viewId == btnIndexQuickLoginId) {
            loginFree();
        } else if ((viewId == ibIndexEGLSId)) {
            // Opens the account-login screen as coming from this index screen, with isOtherAccount
            // true and empty account type and account name extras.
            Intent eglsIntent = new Intent(this, AGPAccountLoginActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("from", "index");
            mBundle.putBoolean("isOtherAccount", true);
            mBundle.putString("accountType", "");
            mBundle.putString("userAccount", "");
            eglsIntent.putExtras(mBundle);
            startActivity(eglsIntent);
            closeSelf();
        } else if (viewId == ibIndexGooglePlusId || viewId == llIndexChannelGooglePlusId) {
            // The config switch is checked again because the channel row gets its listener even
            // when Google login is off.
            if (AGPConfigManager.getInstance().isGoogleLoginOpen()) {
                // ProgressDialog
                agpProgress.show();
                loginGooglePlus();
            }
        } else if (viewId == ibIndexFacebookId || viewId == llIndexChannelFacebookId) {
            if (AGPConfigManager.getInstance().isFacebookLoginOpen()) {
                // ProgressDialog
                agpProgress.show();
                // Passes the Facebook need-logout flag set by callbackReLogin; on success the
                // Facebook token and uid go to the native third-party login, and the result comes
                // back through IndexReceiver like the Google flow.
                AGSManager.getAGSFacebookHelper().requestLogin(this, 1,
                        AGPConfigManager.getInstance().isFacebookNeedLogout(), new FacebookHelper.FacebookSignInCallback() {

                            @Override
                            public void onCancel() {
                                // ProgressDialog
                                agpProgress.dismiss();
                                AGPLogger
                                        .info("[FacebookHelperCallback][onCancel():login cancel]");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // ProgressDialog
                                agpProgress.dismiss();
                                AGPLogger
                                        .info("[FacebookHelperCallback][onError():exception ="
                                                + exception.getMessage() + "]");
                            }

                            @Override
                            public void onSuccess(String token, String uid) {
                                // As in the Google flow, the third-party credentials are kept on
                                // the record and the user token is reset to an empty string before
                                // the native login.
                                indexAGPPlayer.setThirdToken(token);
                                indexAGPPlayer.setThirdUid(uid);
                                indexAGPPlayer.setUserToken("", false);

                                NativeManager.loginThird(
                                        "" + AGPBindThirdType.loginThirdFacebook.ordinal(),
                                        uid,
                                        token);

                                AGPLogger.info("[FacebookHelperCallback][onSuccess():uid = "
                                        + uid + "]");
                                // The uid is logged in full while the token is replaced by a fixed
                                // mask.
                                AGPLogger.info("[FacebookHelperCallback][onSuccess():token = ***]");
                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AGPLogger.debug("[AGPIndexActivity][onCreate():START]");
        super.onCreate(savedInstanceState);

        // initData sets passportPolicy, which selects the kr layout or the default one; initViews
        // runs only after setContentView because findViewById needs the inflated layout.
        initData();

        if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
            setContentView(AGPResourceUtil.getLayoutId(this, "egls_agp_index_ko_layout"));
        } else {
            setContentView(AGPResourceUtil.getLayoutId(this, "egls_agp_index_layout"));
        }

        initViews();

        AGPLogger.debug("[AGPIndexActivity][onCreate():END]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered with the activity, so native results arriving after this
        // point are not handled by this screen.
        if (indexReceiver != null) {
            unregisterReceiver(indexReceiver);
        }
        // A newer index screen may already have taken these over.
        if (me == this) {
            me = null;
            tvIndexLeft = null;
            tvIndexRight = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event of a press, with the same region rules as the close
        // button, and returns true so the default finish does not also run; repeat events and
        // other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // 当passportPolicy为kr时
            if (passportPolicy == AGPPassportRegion.kr.ordinal()) {
                // Login Cancel
                if (AGPManager.agpLoginListener != null) {
                    AGPManager.agpLoginListener.onLoginCancel();
                }
                // finish this activity
                if (!isCheckedAgreement | !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }
                closeSelf();
            } else {
                // 在非快速登录的状态中，返回到初始状态。
                if (llIndexAccountLogin.getVisibility() == View.VISIBLE) {
                    llIndexAccountLogin.setVisibility(View.GONE);
                } else {
                    // Login Cancel
                    if (AGPManager.agpLoginListener != null) {
                        AGPManager.agpLoginListener.onLoginCancel();
                    }
                    // finish this activity
                    closeSelf();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the grant results are forwarded to the dispatcher, together with the request code.
        AGPResultDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives every broadcast from native code: connection-state codes are handled first, then
     * the passport request type decides which login or query step just completed.
     */
    class IndexReceiver extends BroadcastReceiver {

        /**
         * Kept so the receiver can update the login flags and account record of the instance that
         * registered it, while toasts and strings still go through the static me.
         */
        private final AGPIndexActivity activity;

        IndexReceiver(AGPIndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AGPLogger.debug("[IndexReceiver][onReceive():START]");
            // A missing extra reads as 0, so an intent without stateCode is treated the same as
            // code 2: the dialog is dismissed and a lost-connection toast is shown.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            if (stateCode == 2
                    || stateCode == 0) {
                AGPIndexActivity.agpProgress.dismiss();
                Toast.makeText(AGPIndexActivity.me, AGPIndexActivity.me.getString(AGPResourceUtil
                        .getStringId(AGPIndexActivity.me, "egls_agp_lost_connection")),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The request type and response code come from NativeManager rather than from the
                // intent, and each is compared with an enum ordinal, for example
                // AGPBindThirdType.loginQuick.ordinal().
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                if (requestCode == AGPBindThirdType.loginQuick.ordinal()) {
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    // The login is not final until the queryAccount response comes back through
                    // this same receiver.
                    if (resultCode == AGPPassportResponse.SUCCESS.ordinal()) {
                        AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                .getStringId(AGPIndexActivity.me, "egls_agp_login_success")));
                        activity.isLoginSuccess = true;
                        activity.isNeedRefreshLastData = true;
                        activity.indexAGPPlayer
                                .setAccountType("" + AGPLoginType.Quick.ordinal());
                        NativeManager.queryAccount();
                    } else {
                        // 当resutCode不是Success时
                        if (resultCode == AGPPassportResponse.LOGIN_FAIL.ordinal()) {
                            AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                    .getStringId(AGPIndexActivity.me, "egls_agp_token_failure")));

                            activity.callbackReLogin(AGPLoginType.Quick.ordinal());
                        } else {
                            activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                        }
                    }
                } else if (requestCode == AGPBindThirdType.loginThirdGoogle.ordinal()) {
                    // Same flow as the quick branch, except that the account type is GooglePlus
                    // and a LOGIN_FAIL marks Google for logout through callbackReLogin.
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    if (resultCode == AGPPassportResponse.SUCCESS.ordinal()) {
                        AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                .getStringId(AGPIndexActivity.me, "egls_agp_login_success")));
                        activity.isLoginSuccess = true;
                        activity.isNeedRefreshLastData = true;
                        activity.indexAGPPlayer
                                .setAccountType("" + AGPLoginType.GooglePlus.ordinal());
                        NativeManager.queryAccount();
                    } else {
                        // 当resutCode不是Success时
                        if (resultCode == AGPPassportResponse.LOGIN_FAIL.ordinal()) {
                            AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                    .getStringId(AGPIndexActivity.me, "egls_agp_token_failure")));

                            activity.callbackReLogin(AGPLoginType.GooglePlus.ordinal());
                        } else {
                            activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                        }
                    }
                } else if (requestCode == AGPBindThirdType.loginThirdFacebook.ordinal()) {
                    // Same flow again for Facebook; a LOGIN_FAIL here sets the Facebook
                    // need-logout flag through callbackReLogin.
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    if (resultCode == AGPPassportResponse.SUCCESS.ordinal()) {
                        AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                .getStringId(AGPIndexActivity.me, "egls_agp_login_success")));
                        activity.isLoginSuccess = true;
                        activity.isNeedRefreshLastData = true;
                        activity.indexAGPPlayer
                                .setAccountType("" + AGPLoginType.Facebook.ordinal());
                        NativeManager.queryAccount();
                    } else {
                        // 当resutCode不是Success时
                        if (resultCode == AGPPassportResponse.LOGIN_FAIL.ordinal()) {
                            AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                    .getStringId(AGPIndexActivity.me, "egls_agp_token_failure")));

                            activity.callbackReLogin(AGPLoginType.Facebook.ordinal());
                        } else {
                            activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                        }
                    }
                } else if (requestCode == AGPBindThirdType.queryAccount.ordinal()) {
                    // Completes the login started above: on SUCCESS the Facebook logout flag is
                    // cleared even if no login succeeded in this instance, and the account is
                    // saved and reported only when isLoginSuccess is set.
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    if (resultCode == AGPPassportResponse.SUCCESS.ordinal()) {
                        AGPConfigManager.getInstance().setFacebookNeedLogout(false);
                        AGPDebugUtil.printInfo(AGPIndexActivity.me.getString(AGPResourceUtil
                                .getStringId(AGPIndexActivity.me, "egls_agp_query_account_success")));
                        // 当isLoginSuccess时
                        if (activity.isLoginSuccess) {
                            // Fills the record from the native login state: token, passport
                            // account id as uid, account name, mobile and mail.
                            activity.indexAGPPlayer.setEglsToken(NativeManager.getLoginToken());

                            activity.indexAGPPlayer.setEglsUid(NativeManager.getLoginPassportAccountId());

                            activity.indexAGPPlayer.setEglsAccount(NativeManager.getLoginPassportAccount(), true);

                            activity.indexAGPPlayer.setMobile(NativeManager.getAccountMobile());

                            activity.indexAGPPlayer.setMail(NativeManager.getAccountMail());

                            String message = NativeManager.getPassportMessage();

                            // 当Account被修改后，先删除之前登录过的PlayerModel。
                            AGPAccountDbHelper passportDB = new AGPAccountDbHelper(me);
                            // With the refresh flag set, the last-login mark is cleared and any
                            // stored record with this account name is removed, so saveAccount
                            // writes a fresh entry for it.
                            if (activity.isNeedRefreshLastData) {
                                passportDB.clearLastLogin();
                                passportDB.removeAccount(activity.indexAGPPlayer.getEglsAccount());
                            }
                            passportDB.saveAccount(activity.indexAGPPlayer);
                            passportDB.close();

                            // Success & LoginParms
                            activity.callbackSuccess(resultCode,
                                    activity.indexAGPPlayer.getEglsToken(),
                                    activity.indexAGPPlayer.getEglsUid(),
                                    activity.indexAGPPlayer.getEglsAccount(), message);

                            // 确保已经登录成功，再请求RunTime权限。
                            activity.checkRunTimePermission(PermissionType.SYSTEM_ALERT_WINDOW
                                    .ordinal());
                        }
                    } else {
                        // 当resutCode不是Success时
                        activity.callbackFail(resultCode, NativeManager.getPassportMessage());
                    }
                }
            }
            // Broadcasts whose request type matches none of the four branches end here without any
            // action.
            AGPLogger.debug("[IndexReceiver][onReceive():END]");
        }
    }
}
