/*
 * Gives the game activity one static entry point for setting up the platform SDK, starting the
 * login, payment, user-center and share screens, and forwarding its lifecycle and permission
 * events. initSDK stores the activity and app settings in the AGPConfigManager singleton, sets up
 * the pay channel from stored config, and then asks for the storage permission. continueInit
 * pushes device, app and locale data into NativeManager and turns analytics on according to the
 * server region. Throttled calls check the shared isCanOperate flag and start
 * operationIntervalTimer when they go ahead. Login, pay and user center read the local account
 * database to choose which screen to start. When information security mode is on, the share,
 * analytics and channel-login calls return early or switch their features off.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.payment.AGPPaymentActivity;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPDialogUtil;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.utils.AGSTools;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AGPManager {

    /**
     * These listeners come from initSDK, eglsLogin, setRegisterProcessListener and eglsPay. Each
     * call that sets one replaces the earlier value, and nothing in this class clears them.
     */
    public static AGPInitProcessListener agpInitListener = null;
    public static AGPLoginProcessListener agpLoginListener = null;
    public static AGPRegisterProcessListenter agpRegisterListener = null;
    public static AGPClientPayProcessListener agpPayListener = null;
    /**
     * This class only reads this receiver and clears it, in onDestory, after unregistering it from
     * the game activity.
     */
    static PolicyReceiver policyReceiver;
    /**
     * Set by setProductMode and copied into every payment bundle under the key isProductMode.
     */
    private static boolean isProductMode = false;
    /**
     * eglsLogin, eglsPay, openLINEShare and ShareTask check this gate, and each starts
     * operationIntervalTimer when the gate is open. Nothing in this class sets the gate.
     */
    static boolean isCanOperate = true;
    static OperationIntervalTimer operationIntervalTimer = new OperationIntervalTimer();
    /**
     * initSDK creates and shows this dialog, and onDestory sets the reference to null.
     */
    static AGPProgressDialog agpProgress = null;
    /**
     * eglsLogout sets this flag and onEnterGame clears it. While it is set, eglsLogin turns
     * auto-login off whatever the caller asks for.
     */
    private static boolean isLogout = false;
    /**
     * openFacebookShare sets this flag so that the next onActivityResult goes to the Facebook
     * helper once, and then the flag is cleared.
     */
    private static boolean isSingleFacebookShare = false;

    /**
     * checkRunTimePermission uses these three shared callbacks. The closed handler only reacts to
     * the storage request code.
     */
    private static OnAGPPermissionActiveCallback activeCallback = new ActivePermissionCallback();

    private static OnAGPPermissionContinueCallback continueCallback = new ContinuePermissionCallback();

    private static OnAGPPermissionClosedCallback closedCallback = new StoragePermissionClosedHandler();

    /**
     * Requests a runtime permission on the game activity with the shared callbacks. initSDK calls
     * this as its last step with the WRITE_EXTERNAL_STORAGE ordinal, so the activity must already
     * be set.
     */
    static void checkRunTimePermission(final int requestCode) {
        AGPResultDispatcher.requestPermission(AGPManager.getGameActivity(), requestCode, activeCallback, continueCallback, closedCallback);
    }

    /**
     * Needs the activity and the CP info that initSDK stores, because every value sent below is
     * read from them. It registers the float view, fills NativeManager, starts the device thread
     * and sets up analytics.
     */
    static void continueInit() {

        FloatViewManager.getInstance().init(AGPManager.getGameActivity());
        NativeManager.setPackageName(AGPManager.getGameActivity().getPackageName());
        NativeManager.setPlatformDevice(DeviceInfo.getDeviceModel());
        NativeManager.setPlatformVersion(Build.VERSION.RELEASE);
        // The value sent as the MAC address is the device MAC string with the UDID appended, not
        // the MAC on its own.
        NativeManager.setMacAddress(DeviceInfo.getMacAddress()
                + DeviceInfo.getUdid(getGameActivity()));

        NativeManager.setAppId(AGPConfigManager.getInstance().getCpInfo().getAppId());
        NativeManager.setVersion(AGPConfigManager.getInstance().getCpInfo().getGameVersion());
        NativeManager.setUdid(DeviceInfo
                .getUdid(getGameActivity()));

        // The locale is sent as the lower-cased language, an underscore, then the upper-cased
        // country. For example, language "ko" and country "kr" give "ko_KR", and an empty country
        // gives "ko_".
        Locale locale = getGameActivity().getResources()
                .getConfiguration().locale;
        String country = locale.getCountry();
        String language = locale.getLanguage();
        NativeManager.setLocale(
                language.toLowerCase(Locale.getDefault())
                        + "_"
                        + country.toUpperCase(Locale.getDefault()));
        NativeManager.setSdkVersion("3.5.0");
        // The pay app id is the package name, the same value given to setPackageName above.
        NativeManager.setPayAppId(getGameActivity().getPackageName());

        // The device thread runs alongside the analytics setup that follows; it does not finish
        // first.
        new DeviceInitThread().start();

        initDataStatistics(getGameActivity());
    }

    /**
     * The share runs on a new ShareTask thread, so share and the shareIn methods return before the
     * image is prepared or any share screen opens.
     */
    private static void doShare(Bundle bundle) {
        new ShareTask(bundle).start();
    }

    /**
     * Starts the account index screen when the local database has no logged-in account; otherwise
     * it starts the already-logged-in screen with an auto-login flag. While isCanOperate is false,
     * the call only logs.
     */
    public static void eglsLogin(boolean isOpenAutoLogin, AGPLoginProcessListener loginProcessListener) {

        AGPLogger.printLog("[EGLSPlatformManager][eglsLogin():START]");
        if (isCanOperate) {
            // The timer starts before the listener check, so a call with a null listener still
            // starts the interval.
            operationIntervalTimer.start();

            Intent intent;

            // A null listener ends the call without starting any screen, and the previous listener
            // stays stored.
            if (loginProcessListener == null) {
                return;
            }
            agpLoginListener = loginProcessListener;
            AGPAccountDbHelper accountDbHelper = new AGPAccountDbHelper(getGameActivity());

            if (!accountDbHelper.hasLoginAccount()) {
                intent = new Intent(getGameActivity(), AGPIndexActivity.class);
            } else {
                intent = new Intent(getGameActivity(), AGPAlreadyLoginActivity.class);
                // From eglsLogout until onEnterGame, auto-login is forced off. For example,
                // isOpenAutoLogin true with isLogout true puts false in the intent.
                intent.putExtra("isOpenAutoLogin", isLogout ? false : isOpenAutoLogin);
            }
            accountDbHelper.close();
            getGameActivity().startActivity(intent);
        }

        AGPLogger.printLog("[EGLSPlatformManager][eglsLogin():END]");
    }

    /**
     * Always sets isLogout for eglsLogin. Only when the server type is the kr ordinal does it also
     * set the config's logged-out state, and, if Google login is open, flag Google sign-in for
     * logout.
     */
    public static void eglsLogout() {

        AGPDebugUtil.printInfo("AGPManager -> eglsLogout():executed");
        isLogout = true;
        if (AGPConfigManager.getInstance().getCpInfo().getServerType() == AGPPassportRegion.kr.ordinal()) {
            if (AGPConfigManager.getInstance().isGoogleLoginOpen()) {
                AGSManager.getGoogleSignInHelper().setNeedLogout(true);
            }
            AGPConfigManager.getInstance().setLoggedOut(true);
        }
    }

    /**
     * Checks the order fields, reads role data from otherParam, builds one bundle and starts
     * either the bind-account screen or the payment screen. No screen starts when the call is
     * throttled, when a required field is missing, when the role-data check fails with no
     * notifyUrl, or when the account table has no row.
     */
    public static void eglsPay(String price, String productId,
                               String productName, String notifyUrl, int payChannel,
                               boolean isTestModel, String otherParam,
                               AGPClientPayProcessListener payProcessListener) {

        if (isCanOperate) {
            operationIntervalTimer.start();
            String serverId = "";
            String roleId = "";
            int roleLevel = 0;
            int vipLevel = 0;

            // A null or empty price, productId or productName shows the same warning toast and
            // ends the call. In that case the listener is not stored.
            if (price == null || price.length() == 0) {
                showPayWarningToast();
                return;
            }
            if (productId == null || productId.length() == 0) {
                showPayWarningToast();
                return;
            }
            if (productName == null || productName.length() == 0) {
                showPayWarningToast();
                return;
            }
            // The listener is stored only after the three required strings pass, and it is stored
            // before the role data is checked.
            agpPayListener = payProcessListener;

            // otherParam is JSON holding serverId, roleId, roleLevel and vipLevel under the
            // PayExtraKey names. When otherParam is empty, PayErrorState.hasError keeps the value
            // an earlier call left.
            if (!TextUtils.isEmpty(otherParam)) {
                try {
                    JSONObject otherParamObject = new JSONObject(otherParam);
                    serverId = otherParamObject.optString(PayExtraKey.serverId.toString(), "");
                    roleId = otherParamObject.optString(PayExtraKey.roleId.toString(), "");
                    roleLevel = otherParamObject.optInt(PayExtraKey.roleLevel.toString(), 0);
                    // vipLevel defaults to -1 so that a missing key fails the check below, while a
                    // real level 0 passes it.
                    vipLevel = otherParamObject.optInt(PayExtraKey.vipLevel.toString(), -1);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error, the check below still runs. The fields that were not
                    // read keep their empty or zero defaults, so with the serverId default "" the
                    // flag stays set.
                    PayErrorState.hasError = true;
                }

                // For example, serverId "1", roleId "r9", roleLevel 5 and vipLevel 0 clear the
                // flag. A roleLevel of 0, or a missing vipLevel (read as -1), sets it.
                if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)
                        || roleLevel == 0 || vipLevel < 0) {
                    PayErrorState.hasError = true;
                } else {
                    PayErrorState.hasError = false;
                }
            }

            // A role-data error blocks payment only when notifyUrl is also null or empty. With a
            // notifyUrl, the purchase goes ahead with whatever role fields were read.
            if (PayErrorState.hasError && (notifyUrl == null || notifyUrl.length() == 0)) {
                showPayWarningToast();
            } else {
                // For MyCard, the otherParam sent on is replaced by "TWD". The role fields have
                // already been read from the original value.
                if (payChannel == PayChannel.Mycard.ordinal()) {
                    otherParam = "TWD";
                }

                String payUnit = AGPResultDispatcher.getPayUnit(AGPConfigManager.getInstance().getCpInfo().getServerType());

                Bundle payInfoBundle = new Bundle();
                payInfoBundle.putString("amount", price);
                payInfoBundle.putString("productId", productId);
                payInfoBundle.putString("productName", productName);
                // notifyUrl is carried in the bundle under the key cpOrderInfo.
                payInfoBundle.putString("cpOrderInfo", notifyUrl);
                payInfoBundle.putInt("payChannel", payChannel);
                payInfoBundle.putString("payUnit", payUnit);
                payInfoBundle.putBoolean("isSandboxMode", isTestModel);
                payInfoBundle.putBoolean("isProductMode", isProductMode);
                payInfoBundle.putString("otherParam", otherParam);
                payInfoBundle.putString("serverId", serverId);
                payInfoBundle.putString("roleId", roleId);
                payInfoBundle.putInt("roleLevel", roleLevel);
                payInfoBundle.putInt("vipLevel", vipLevel);

                AGPAccountDbHelper accountDbHelper = new AGPAccountDbHelper(getGameActivity());
                Cursor cursor = accountDbHelper.queryAccount();
                if (cursor != null && cursor.moveToFirst()) {
                    // account_type holds the login-type ordinal as a string. A Quick-type account
                    // gets the bind-account screen with the same bundle instead of the payment
                    // screen.
                    if (cursor.getString(cursor.getColumnIndex("account_type")).equals(AGPLoginType.Quick.ordinal() + "")) {
                        Intent intent = new Intent(getGameActivity(),
                                AGPBindAccountActivity.class);
                        intent.putExtras(payInfoBundle);
                        getGameActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getGameActivity(),
                                AGPPaymentActivity.class);
                        intent.putExtras(payInfoBundle);
                        getGameActivity().startActivity(intent);
                    }
                }
                // The cursor and the helper are closed after the query, whether or not a row was
                // found.
                if (cursor != null) {
                    cursor.close();
                }
                accountDbHelper.close();
            }


        }
    }

    /**
     * Reads the channel, sandbox flag and extra parameter from the manifest meta-data keys
     * EGLS_PAY_CHANNEL, EGLS_PAY_IS_SANDBOX and EGLS_PAY_OTHER_PARAM, then calls eglsPay. A
     * missing or zero channel returns silently, so the channel with ordinal 0 cannot be chosen
     * this way.
     */
    public static void eglsPayForConfig(String price, String productId, String productName, String notifyUrl,
                                        AGPClientPayProcessListener payProcessListener) {

        int payChannelValue = AGSTools.getApplicationMetaInfo(getGameActivity()).metaData.getInt("EGLS_PAY_CHANNEL", 0);
        if (payChannelValue == 0) {
            return;
        }

        // The meta-data is fetched again for each argument, and every fetch uses the game activity
        // that initSDK set.
        eglsPay(price, productId, productName, notifyUrl, payChannelValue,
                AGSTools.getApplicationMetaInfo(getGameActivity()).metaData.getBoolean("EGLS_PAY_IS_SANDBOX", false),
                AGSTools.getApplicationMetaInfo(getGameActivity()).metaData.getString("EGLS_PAY_OTHER_PARAM", ""),
                payProcessListener);
    }

    /**
     * Returns null unless Igaw is enabled. Only initDataStatistics enables it here, for the kr
     * region outside security mode.
     */
    public static AGPIgawHelper getAGPIgawHelper() {
        AGPIgawHelper agpIgawHelper = null;
        if (AGPConfigManager.getInstance().isIgawEnabled()) {
            agpIgawHelper = AGPConfigManager.getInstance().getIgawHelper();
        }
        return agpIgawHelper;
    }

    public static Activity getGameActivity() {
        return AGPConfigManager.getInstance().getGameActivity();
    }

    /**
     * Does nothing before native login. The showing flag is cleared before the view is hidden.
     */
    public static void hideFloatView() {
        if (NativeManager.isLogin()) {
            FloatViewManager.getInstance().setShowing(false);
            FloatViewManager.getInstance().hide(getGameActivity());
        }
    }

    /**
     * pay_channel is read from stored config as a decimal string with default "0". A non-numeric
     * value makes parseInt throw out of initSDK. Pay setup runs before the app id, pay channel,
     * server type and version are stored below.
     */
    private static void initCPInformation(String platformAppId, int serverType, String gameVersion) {

        int payChannel = Integer.parseInt(AGPStorageUtil.getConfigValue(getGameActivity(), "pay_channel", "0"));

        initPaySetting(payChannel);

        AGPConfigManager.getInstance().getCpInfo().setAppId(platformAppId);
        // The app key is a fixed value.
        AGPConfigManager.getInstance().getCpInfo().setAppKey("APP_KEY_PLACEHOLDER");
        // The stored channel is the same int that initPaySetting used to pick the pay service.
        AGPConfigManager.getInstance().getCpInfo().setPayChannel(payChannel);
        AGPConfigManager.getInstance().getCpInfo().setServerType(serverType);
        AGPConfigManager.getInstance().getCpInfo().setGameVersion(gameVersion);
    }

    /**
     * Chooses analytics by server type. tw enables AppsFlyer and starts the event logger; kr
     * enables Igaw and opens its push, deep link and popup; any other type, and security mode,
     * turn both off. These flags later gate onPause, onResume, onNewIntent and onEnterGame.
     */
    private static void initDataStatistics(Activity eglsActivity) {

        if (!AGPLogger.isInformationSecurityMode()) {

            int passportRegion = AGPConfigManager.getInstance().getCpInfo().getServerType();
            if (passportRegion == AGPPassportRegion.tw.ordinal()) {
                AGPConfigManager.getInstance().setAppsFlyerEnabled(true);
                AGPConfigManager.getInstance().setIgawEnabled(false);

                AGPConfigManager.getInstance().getEventLogger().start(eglsActivity);

            } else if (passportRegion == AGPPassportRegion.kr.ordinal()) {
                AGPConfigManager.getInstance().setAppsFlyerEnabled(false);
                AGPConfigManager.getInstance().setIgawEnabled(true);

                AGPConfigManager.getInstance().getIgawHelper().openIgawServicePush(
                        eglsActivity);
                AGPConfigManager.getInstance().getIgawHelper().openIgawDeepLink(
                        eglsActivity);
                AGPConfigManager.getInstance().getIgawHelper().openIgawPopup(eglsActivity,
                        new IgawPopupCallback());
            } else {
                AGPConfigManager.getInstance().setAppsFlyerEnabled(false);
                AGPConfigManager.getInstance().setIgawEnabled(false);
            }
        } else {
            AGPConfigManager.getInstance().setAppsFlyerEnabled(false);
            AGPConfigManager.getInstance().setIgawEnabled(false);
        }

    }

    /**
     * Enables and initialises the pay service whose PayChannel ordinal matches payChannel, and
     * disables each of the others. A value that matches none leaves all four disabled. For
     * example, with the default 0, only the service with ordinal 0 is enabled.
     */
    private static void initPaySetting(final int payChannel) {

        if (payChannel == PayChannel.GooglePlay.ordinal()) {
            AGPConfigManager.getInstance().setGooglePlayPayEnabled(true);
            AGPConfigManager.getInstance().initGooglePlayPay(getGameActivity());
        } else {
            AGPConfigManager.getInstance().setGooglePlayPayEnabled(false);
        }

        if (payChannel == PayChannel.Mycard.ordinal()) {
            AGPConfigManager.getInstance().setMycardPayEnabled(true);

            AGPConfigManager.getInstance().initMycardPay(getGameActivity());
        } else {
            AGPConfigManager.getInstance().setMycardPayEnabled(false);
        }

        if (payChannel == PayChannel.OneStore.ordinal()) {
            AGPConfigManager.getInstance().setOneStorePayEnabled(true);

            AGPConfigManager.getInstance().initOneStorePay(getGameActivity());
        } else {
            AGPConfigManager.getInstance().setOneStorePayEnabled(false);
        }

        if (payChannel == PayChannel.Gash.ordinal()) {
            AGPConfigManager.getInstance().setGashPayEnabled(true);
            AGPConfigManager.getInstance().initGashPay();
        } else {
            AGPConfigManager.getInstance().setGashPayEnabled(false);
        }
    }

    /**
     * The progress dialog, config reset and native init all run before the activity and listener
     * are checked. A null activity or null listener returns after those steps, with no CP info
     * stored and no permission requested.
     */
    public static void initSDK(Activity currentActivity,
                               String platformAppId,
                               int serverType,
                               String gameVersion,
                               AGPInitProcessListener initProcessListener) {

        agpProgress = new AGPProgressDialog(currentActivity);
        agpProgress.setCancelable(false);
        agpProgress.initView();
        agpProgress.show();
        AGPConfigManager.getInstance().reset();
        NativeManager.init();
        // Native logging is turned off unless debug printing is on.
        if (!AGPDebugUtil.isPrint()) {
            NativeManager.setPrint(
                    false, 0);
        }

        AGPLogger.printLog("[AGPManager][initSDK():START]");
        if (currentActivity == null) {
            return;
        }
        AGPConfigManager.getInstance().setActivity(currentActivity);
        if (initProcessListener == null) {
            return;
        }
        agpInitListener = initProcessListener;

        // The order matters. The CP info and pay setup read the activity stored above, then the
        // config is initialised, AGSManager is set up, and the storage permission request comes
        // last.
        initCPInformation(platformAppId, serverType, gameVersion);

        AGPConfigManager.getInstance().initialize();

        AGSManager.initSDK(currentActivity);

        checkRunTimePermission(PermissionType.WRITE_EXTERNAL_STORAGE.ordinal());
    }

    /**
     * Reads EGLS_APP_ID and EGLS_SERVER_TYPE as ints from the manifest meta-data. A null activity
     * or listener, or a zero or missing value, returns silently. A server type with ordinal 0
     * cannot be passed this way, and the app id goes on as its decimal string, so 1001 becomes
     * "1001".
     */
    public static void initSDKForConfig(Activity currentActivity,
                                        String gameVersion,
                                        AGPInitProcessListener initProcessListener) {
        if (currentActivity == null) {
            return;
        }
        if (initProcessListener == null) {
            return;
        }

        int platformAppId = AGSTools.getApplicationMetaInfo(currentActivity).metaData.getInt("EGLS_APP_ID", 0);
        if (platformAppId == 0) {
            return;
        }

        int serverType = AGSTools.getApplicationMetaInfo(currentActivity).metaData.getInt("EGLS_SERVER_TYPE", 0);
        if (serverType == 0) {
            return;
        }

        initSDK(currentActivity, platformAppId + "",
                serverType, gameVersion, initProcessListener);
    }

    /**
     * Outside security mode, the first result after openFacebookShare goes to the Facebook helper
     * and the flag is cleared. Every result then goes to AGSManager and to the result dispatcher.
     */
    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {

        AGPDebugUtil.printInfo("AGPManager -> onActivityResult():executed");
        if (!AGPLogger.isInformationSecurityMode()) {
            if (isSingleFacebookShare == true) {
                isSingleFacebookShare = false;
                AGSManager.getAGSFacebookHelper().onActivityResult(requestCode,
                        resultCode, data);
            }
        }

        AGSManager.onActivityResult(requestCode, resultCode, data);
        AGPResultDispatcher.onActivityResult(getGameActivity(), requestCode);
    }

    /**
     * Tears down in this order: the float view, billing when Google Play pay is on, the policy
     * receiver if set, the network service, then the native layer. Each step reads the game
     * activity, so it must still be set.
     */
    public static void onDestory() {

        AGPDebugUtil.printInfo("AGPManager -> onDestory():executed");
        AGPDebugUtil.printInfo(getGameActivity().getString(AGPResourceUtil.getStringId(getGameActivity(), "egls_agp_end")));

        agpProgress = null;
        FloatViewManager.getInstance().destroy(getGameActivity());
        if (AGPConfigManager.getInstance().isGooglePlayPayEnabled()) {
            AGSManager.getBillingService().onDestroy();
        }
        // The receiver is set to null after it is unregistered, so a second call skips
        // unregistering.
        if (policyReceiver != null) {
            getGameActivity().unregisterReceiver(policyReceiver);
            policyReceiver = null;
        }
        getGameActivity().stopService(
                new Intent(getGameActivity(),
                        AGPNetworkCommunicationService.class));

        NativeManager.destroy();
    }

    /**
     * Clears the logout flag so auto-login works again. It then rechecks unfinished purchases for
     * each enabled pay service and sets the AppsFlyer customer id to the native login account id.
     * The outer catch prints any exception and swallows it, so a failure skips the remaining steps
     * without reaching the caller.
     */
    public static void onEnterGame() {
        try {
            isLogout = false;

            AGPDebugUtil.printInfo("AGPManager -> onEnterGame():executed");
            if (AGPConfigManager.getInstance().isGooglePlayPayEnabled()) {
                AGSManager.getBillingService().checkIabUnFinishedPurchase();
                AGSManager.getBillingService().checkClientUnFinishedPurchase();
            }
            if (AGPConfigManager.getInstance().isMycardPayEnabled()) {
                AGSManager.getMyCardService().checkUnNotifyOrder(getGameActivity());
            }
            if (AGPConfigManager.getInstance().isOneStorePayEnabled()) {
                AGSManager.getOneStoreService().checkHistoryPurchase(getGameActivity(),
                        true);
                AGSManager.getOneStoreService().checkUnFinishedPurchase(getGameActivity());
            }

            if (AGPConfigManager.getInstance().isAppsFlyerEnabled()) {
                try {
                    String eglsUserId = NativeManager.getLoginPassportAccountId();
                    AGPLogger.printLog("onEnterGame():eglsUserId = " + eglsUserId);

                    AppsFlyerLib.getInstance().setCustomerUserId(eglsUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AGSManager.signInAchievement();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * you need to call this method in the onNewIntent method of the game activity
     */
    public static void onNewIntent(Intent intent) {
        AGPDebugUtil.printInfo("AGPManager -> onNewIntent():executed");

        // In security mode, intents are never forwarded to Igaw, even when Igaw is enabled.
        if (AGPLogger.isInformationSecurityMode()) {
            return;
        }

        if (AGPConfigManager.getInstance().isIgawEnabled()) {
            IgawLiveOps.onNewIntent(getGameActivity(), intent);
        }
    }

    /**
     * you need to call this method in the onPause method of the game activity
     */
    public static void onPause() {
        AGPDebugUtil.printInfo("AGPManager -> onPause():executed");

        // The float view is paused before the security-mode return, so it pauses in both modes.
        FloatViewManager.getInstance().pause(getGameActivity());

        if (AGPLogger.isInformationSecurityMode()) {
            return;
        }

        // The Facebook app-events deactivation depends on the AppsFlyer flag, so it runs only when
        // the tw analytics were enabled.
        if (AGPConfigManager.getInstance().isAppsFlyerEnabled()) {
            AppEventsLogger.deactivateApp(getGameActivity());
        }
        if (AGPConfigManager.getInstance().isIgawEnabled()) {

            IgawCommon.endSession();
        }
    }

    /**
     * you need to call this method in the onRequestPermissionsResult method of the game activity
     */
    public static void onRequestPermissionsResult(Activity currentActivity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        AGPDebugUtil.printInfo("AGPManager -> onRequestPermissionsResult():executed");

        // permissions is not passed on; the dispatcher works from requestCode and grantResults
        // alone.
        AGPResultDispatcher.onRequestPermissionsResult(currentActivity, requestCode, grantResults);

    }

    /**
     * 需要在游戏Activity中的onResume方法中调用该方法
     * you need to call this method in the onResume method of the game activity
     */
    public static void onResume() {
        AGPDebugUtil.printInfo("AGPManager -> onResume():executed");

        // The float view resumes only after native login, but onPause pauses it without that
        // check.
        if (NativeManager.isLogin()) {
            FloatViewManager.getInstance().resume(getGameActivity());
        }


        if (!AGPLogger.isInformationSecurityMode()) {
            if (AGPConfigManager.getInstance().isAppsFlyerEnabled()) {
                AppEventsLogger.activateApp(getGameActivity());
            }
            if (AGPConfigManager.getInstance().isIgawEnabled()) {

                IgawCommon.startSession(getGameActivity());
                // LiveOps resumes only when the Igaw helper has service push enabled.
                if (AGPConfigManager.getInstance().getIgawHelper().isEnableServicePush()) {

                    IgawLiveOps.resume(getGameActivity());
                }

            }
        }
        // AGSManager.onResume runs in every mode, after the analytics steps.
        AGSManager.onResume();
    }

    /**
     * you need to call this method in the onStop method of the game activity
     */
    public static void onStop() {
        AGSManager.onStop();
    }

    public static void openAchievement() {

        AGSManager.openAchievement();
    }

    /**
     * Unlike share and openLINEShare, this skips the isCanOperate throttle and the share-channel
     * switch. It sets the flag that onActivityResult reads.
     */
    public static void openFacebookShare(String title, String message,
                                         String mediaPath) {

        AGPDebugUtil.printInfo("AGPManager -> openFacebookShare():executed");


        if (AGPLogger.isInformationSecurityMode()) {
            return;
        }

        isSingleFacebookShare = true;
        AGSHelper.getInstance().fbShare(
                getGameActivity(),
                title,
                message,
                mediaPath,
                null);
    }

    public static void openLINEShare(String title, String message,
                                     String mediaPath, String url) {
        // When throttled, the LINE share is dropped without any message.
        if (isCanOperate) {
            AGPDebugUtil.printInfo("AGPManager -> openLINEShare():executed");
            operationIntervalTimer.start();
            AGSHelper.getInstance().lnShare(getGameActivity(), title,
                    message, mediaPath, url);
        }
    }

    public static void openNaverCafeForum(Activity currentActivity, int clubId, String menuId) {

        AGSManager.openNaverCafeForum(currentActivity, clubId, menuId, false, false);
    }

    /**
     * Reads the current account type. A Quick account gets a dialog asking to bind, with
     * BindAccountDialogCallback on confirm; any other type, or no row, opens the user center. The
     * float view is hidden afterwards in both cases.
     */
    public static void openUserCenter() {

        AGPAccountDbHelper accountDbHelper = new AGPAccountDbHelper(getGameActivity());
        Cursor cursor = accountDbHelper.queryAccount();
        String loginType = null;
        if (cursor != null && cursor.moveToFirst()) {
            loginType = cursor.getString(cursor.getColumnIndex("account_type"));
        }
        if (cursor != null) {
            cursor.close();
        }
        accountDbHelper.close();

        // The ordinal string is the receiver of equals, so a null loginType takes the user-center
        // branch without an exception.
        if ((AGPLoginType.Quick.ordinal() + "").equals(loginType)) {
            String tip = getGameActivity().getString(AGPResourceUtil.getStringId(getGameActivity(), "egls_agp_tip"));
            String need_bind = getGameActivity().getString(AGPResourceUtil.getStringId(getGameActivity(), "egls_agp_need_bind"));
            String confirm = getGameActivity().getString(AGPResourceUtil.getStringId(getGameActivity(), "egls_agp_confirm"));
            AGPDialogUtil.showDialog(
                    getGameActivity(),
                    tip, need_bind, confirm,
                    new BindAccountDialogCallback());
        } else {

            Intent intent = new Intent(getGameActivity(),
                    AGPUserCenterActivity.class);

            getGameActivity().startActivity(intent);
        }

        hideFloatView();
    }

    /**
     * this method be used to request the dangerous permissions
     */
    public static void requestRuntimePermission(final Activity currentActivity,
                                                final int requestCode,
                                                final OnAGPPermissionActiveCallback activeCallback,
                                                final OnAGPPermissionContinueCallback continueCallback,
                                                final OnAGPPermissionClosedCallback closedCallback) {
        AGPResultDispatcher.requestPermission(currentActivity, requestCode, activeCallback, continueCallback, closedCallback);
    }

    public static void setChannelShareCallback(OnAGSShareCallback callback) {
        AGPDebugUtil.printInfo("AGPManager -> setChannelShareCallback():executed");

        if (AGPLogger.isInformationSecurityMode()) {
            return;
        }
        AGSManager.setOnAGSShareCallback(callback);
    }

    public static void setInformationSecurityMode(boolean isInformationSecurityMode) {

        AGPLogger.setInformationSecurityMode(isInformationSecurityMode);
    }

    private static void setLoginProcessListener(
            AGPLoginProcessListener onLoginProcessListener) {
        agpLoginListener = onLoginProcessListener;
    }

    /**
     * Expects exactly two flags, Facebook first and Google second. A null array or one of any
     * other length keeps the current settings, and the helpers are still set up for whichever
     * channels are already open. Security mode forces both off and returns before any helper is
     * set up.
     */
    public static void setOpenChannelLogin(boolean[] channelArray) {

        AGPDebugUtil.printInfo("AGPManager -> setOpenChannelLogin():executed");
        if (AGPLogger.isInformationSecurityMode()) {
            AGPConfigManager.getInstance().setFacebookLoginOpen(false);
            AGPConfigManager.getInstance().setGoogleLoginOpen(false);
            return;
        }
        if (channelArray != null && channelArray.length == 2) {
            AGPConfigManager.getInstance().setFacebookLoginOpen(channelArray[0]);
            AGPConfigManager.getInstance().setGoogleLoginOpen(channelArray[1]);
        }

        if (AGPConfigManager.getInstance().isGoogleLoginOpen()) {
            AGSManager.initGoogleSignInHelper();
        }
        if (AGPConfigManager.getInstance().isFacebookLoginOpen()) {
            AGSManager.initFacebookHelper();
        }

    }

    /**
     * A null callback closes sharing even in security mode. A non-null callback is ignored in
     * security mode; otherwise it is registered and the flag that ShareTask reads is set from
     * openShareChannel.
     */
    public static void setOpenChannelShare(boolean openShareChannel, OnAGSShareCallback callback) {
        AGPDebugUtil.printInfo("AGPManager -> setOpenChannelShare():executed");

        if (callback == null) {
            AGPConfigManager.getInstance().setShareChannelOpen(false);
        } else {
            if (AGPLogger.isInformationSecurityMode()) {
                return;
            }
            AGSManager.setOnAGSShareCallback(callback);
            AGPConfigManager.getInstance().setShareChannelOpen(openShareChannel);
        }
    }

    public static void setProductMode(boolean isProductMode) {
        AGPDebugUtil.printInfo("AGPManager -> setProductMode():flag = " + isProductMode);
        AGPManager.isProductMode = isProductMode;
    }

    public static void setRegisterProcessListener(
            AGPRegisterProcessListenter onRegisterProcessListener) {
        agpRegisterListener = onRegisterProcessListener;
    }

    /**
     * In security mode, all seven channels are hidden instead of the requested ones.
     */
    public static void setVisibleShareChannel(final boolean isIncludeLINE,
                                              final boolean isIncludeKakaoTalk,
                                              final boolean isIncludeOtherChannel,
                                              final boolean isIncludeFacebook,
                                              final boolean isIncludeNaverBand,
                                              final boolean isIncludeTwitter,
                                              final boolean isIncludeTangdou) {

        if (AGPLogger.isInformationSecurityMode()) {

            AGSManager.setVisibleShareChannel(false, false, false, false,
                    false, false, false);
            return;
        }

        AGSManager.setVisibleShareChannel(isIncludeLINE, isIncludeKakaoTalk,
                isIncludeOtherChannel, isIncludeFacebook, isIncludeNaverBand, isIncludeTwitter, isIncludeTangdou);
    }

    /**
     * The four values go under the keys that ShareTask reads, and the channel visibility set
     * earlier applies.
     */
    public static void share(String title, String message, String mediaPath, String targetURL) {

        if (AGPLogger.isInformationSecurityMode()) {
            return;
        }
        Bundle shareBundle = new Bundle();
        shareBundle.putString("contentTitle", title);
        shareBundle.putString("contentText", message);
        shareBundle.putString("contentImage", mediaPath);
        shareBundle.putString("contentUrl", targetURL);

        doShare(shareBundle);
    }

    /**
     * Each regional share first sets the channel visibility, then shares the caller's bundle,
     * which must use the same keys that share builds. Here only the fourth position (Facebook) is
     * visible.
     */
    public static void shareInJP(Bundle shareBundle) {
        if (AGPLogger.isInformationSecurityMode())
            return;
        AGSManager.setVisibleShareChannel(false, false, false, true, false, false, false);
        doShare(shareBundle);
    }


    public static void shareInKR(boolean isIncludeLINE, boolean isIncludeKakaoTalk, Bundle shareBundle) {
        if (AGPLogger.isInformationSecurityMode())
            return;
        // isIncludeLINE goes in the fifth position and isIncludeKakaoTalk in the seventh; every
        // other position is hidden.
        AGSManager.setVisibleShareChannel(false, false, false, false, isIncludeLINE, false, isIncludeKakaoTalk);
        doShare(shareBundle);
    }


    public static void shareInTW(final boolean isIncludeLINE,
                                 final boolean isIncludeFacebook,
                                 final Bundle shareBundle) {

        if (AGPLogger.isInformationSecurityMode()) {

            return;
        }
        // isIncludeFacebook goes in the fourth position and isIncludeLINE in the fifth; every
        // other position is hidden.
        AGSManager.setVisibleShareChannel(false, false, false, isIncludeFacebook,
                isIncludeLINE, false, false);

        doShare(shareBundle);
    }


    public static void shareInUS(Bundle shareBundle) {
        if (AGPLogger.isInformationSecurityMode()) {

            return;
        }
        // As in shareInJP, only the fourth position (Facebook) is visible.
        AGSManager.setVisibleShareChannel(false, false, false, true,
                false, false, false);

        doShare(shareBundle);
    }

    public static void showDialog(Context context, String title, String message, String confirmText,
                                  AGPDialogCallBack confirmClickCallBack) {
        AGPDialogUtil.showDialog(context, title, message, confirmText, confirmClickCallBack);
    }

    public static void showDialog(Context context, String title, String message, String confirmText,
                                  AGPDialogCallBack confirmClickCallBack, String cancelText, AGPDialogCallBack cancelClickCallBack) {
        AGPDialogUtil.showDialogWithCancel(context, title, message, confirmText,
                confirmClickCallBack, cancelText, cancelClickCallBack);
    }

    public static void showFloatView() {
        if (NativeManager.isLogin()) {
            FloatViewManager.getInstance().setShowing(true);
            FloatViewManager.getInstance().show(getGameActivity());
        }
    }

    /**
     * Looks up the warning text by the resource name egls_agp_payment_warning_data on the game
     * activity.
     */
    private static void showPayWarningToast() {
        Toast.makeText(getGameActivity(), getGameActivity().getString(AGPResourceUtil.getStringId(getGameActivity(), "egls_agp_payment_warning_data")), Toast.LENGTH_SHORT).show();
    }

}
