package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;
import com.igaworks.IgawCommon;
import com.norlavex.platform.model.CpInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the SDK's state for the one game activity: the CP info given to initSDK, the switches of
 * login, pay, share and statistics channels, the local config file with its map, and the worker
 * executor. reset() drops everything; initSDK sets it up again.
 */
public final class AGPConfigManager {
    private static final String META_PLATFORM_SERVER = "EGLS_PLATFORM_SERVER";
    private static final String CONFIG_FILE_NAME = "egls_agp_config";

    /**
     * Created on first use; getInstance is synchronized so one instance exists, but the fields are
     * not guarded.
     */
    private static AGPConfigManager instance = null;

    private Activity gameActivity;
    /**
     * Never null: reset puts a fresh CpInfo in place.
     */
    private CpInfo cpInfo = new CpInfo();
    private ExecutorService executor;
    // One map and one file: AGPStorageUtil.writeConfigFile writes the whole map over the file.
    private final HashMap configMap = new HashMap();
    private File configFile;
    private AGPIgawHelper igawHelper;

    private boolean facebookLoginOpen;
    private boolean googleLoginOpen;
    private boolean igawEnabled;
    private boolean appsFlyerEnabled;
    private boolean facebookNeedLogout;
    private boolean googlePlayPayEnabled;
    private boolean mycardPayEnabled;
    private boolean oneStorePayEnabled;
    private boolean gashPayEnabled;
    private boolean shareChannelOpen;
    private boolean loggedOut;
    private boolean accountLoginPanelEnabled;

    public static synchronized AGPConfigManager getInstance() {
        if (instance == null) {
            instance = new AGPConfigManager();
        }
        return instance;
    }

    /**
     * Drops the state of an earlier init, so a new init starts with nothing pending.
     */
    public void reset() {
        gameActivity = null;
        cpInfo = new CpInfo();
        configMap.clear();
        configFile = null;
        igawHelper = null;
        facebookLoginOpen = false;
        googleLoginOpen = false;
        igawEnabled = false;
        appsFlyerEnabled = false;
        facebookNeedLogout = false;
        googlePlayPayEnabled = false;
        mycardPayEnabled = false;
        oneStorePayEnabled = false;
        gashPayEnabled = false;
        shareChannelOpen = false;
        loggedOut = false;
        accountLoginPanelEnabled = false;
    }

    /**
     * Needs setActivity first: the config file lives in the game activity's files folder and the
     * platform server address comes from its manifest meta-data.
     */
    public void initialize() {
        // Created once and kept across reset; daemon threads do not keep the process alive.
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "egls-agp-worker");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        // writeConfigFile skips a missing file, so it is created here.
        configFile = new File(gameActivity.getFilesDir(), CONFIG_FILE_NAME);
        try {
            // A failure here is only printed and init goes on.
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared before reading, so entries of an earlier file do not remain.
        configMap.clear();
        AGPStorageUtil.readConfigFile(configFile, configMap);

        // Null when the meta-data or its key is missing; NativeManager gets null then.
        NativeManager.setServerUrl(getServerUrl(gameActivity));
        igawHelper = new AGPIgawHelper();
    }

    private static String getServerUrl(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Null when the key is missing or not a string.
                return info.metaData.getString(META_PLATFORM_SERVER);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setActivity(Activity activity) {
        gameActivity = activity;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public CpInfo getCpInfo() {
        return cpInfo;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public HashMap getConfigMap() {
        return configMap;
    }

    public File getConfigFile() {
        return configFile;
    }

    public boolean isFacebookLoginOpen() {
        return facebookLoginOpen;
    }

    public void setFacebookLoginOpen(boolean open) {
        facebookLoginOpen = open;
    }

    public boolean isGoogleLoginOpen() {
        return googleLoginOpen;
    }

    public void setGoogleLoginOpen(boolean open) {
        googleLoginOpen = open;
    }

    /**
     * IGAW is the kr statistics.
     */
    public boolean isIgawEnabled() {
        return igawEnabled;
    }

    public void setIgawEnabled(boolean enabled) {
        igawEnabled = enabled;
    }

    /**
     * AppsFlyer is the tw statistics.
     */
    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }

    public void setAppsFlyerEnabled(boolean enabled) {
        appsFlyerEnabled = enabled;
    }

    /**
     * The library's shared instance, whatever isAppsFlyerEnabled says; callers check the switch.
     */
    public AppsFlyerLib getEventLogger() {
        return AppsFlyerLib.getInstance();
    }

    public AGPIgawHelper getIgawHelper() {
        return igawHelper;
    }

    public boolean isFacebookNeedLogout() {
        return facebookNeedLogout;
    }

    public void setFacebookNeedLogout(boolean needLogout) {
        facebookNeedLogout = needLogout;
    }

    public boolean isGooglePlayPayEnabled() {
        return googlePlayPayEnabled;
    }

    public void setGooglePlayPayEnabled(boolean enabled) {
        googlePlayPayEnabled = enabled;
    }

    public boolean isMycardPayEnabled() {
        return mycardPayEnabled;
    }

    public void setMycardPayEnabled(boolean enabled) {
        mycardPayEnabled = enabled;
    }

    public boolean isOneStorePayEnabled() {
        return oneStorePayEnabled;
    }

    public void setOneStorePayEnabled(boolean enabled) {
        oneStorePayEnabled = enabled;
    }

    public boolean isGashPayEnabled() {
        return gashPayEnabled;
    }

    public void setGashPayEnabled(boolean enabled) {
        gashPayEnabled = enabled;
    }

    /**
     * Billing is only set up with the Play licence key of the manifest; without it Google Play pay
     * stays off.
     */
    public void initGooglePlayPay(Activity activity) {
        AGSManager.initGooglePlay(activity, getServerUrl(activity));
        // The switch follows whether AGSManager built a billing service, so a failed setup turns
        // Google Play pay off.
        googlePlayPayEnabled = AGSManager.getBillingService() != null;
    }

    /**
     * Unlike initGooglePlayPay, this and the next two leave their enabled switch to its setter.
     */
    public void initMycardPay(Activity activity) {
        AGSManager.initMycard(getServerUrl(activity));
    }

    public void initOneStorePay(Activity activity) {
        AGSManager.initOneStore(activity, getServerUrl(activity));
    }

    public void initGashPay() {
        AGSManager.initGash();
    }

    public boolean isShareChannelOpen() {
        return shareChannelOpen;
    }

    public void setShareChannelOpen(boolean open) {
        shareChannelOpen = open;
    }

    public void setLoggedOut(boolean isLoggedOut) {
        loggedOut = isLoggedOut;
    }

    /**
     * The storage permission was refused for good: init ends with a failure for the game.
     */
    public void handlePermissionClosed() {
        // The progress dialog goes first so it is not left over the failure.
        if (AGPManager.agpProgress != null) {
            AGPManager.agpProgress.dismiss();
        }
        if (AGPManager.agpInitListener != null) {
            // Code 1 is the failure for the init listener; gameActivity must still be set.
            AGPManager.agpInitListener.onInitSDK(1, gameActivity.getString(
                    AGPResourceUtil.getStringId(gameActivity, "egls_core_init_failed_permission")));
        }
    }

    /**
     * The heartbeat runs in AGPNetworkCommunicationService, stopped by AGPManager.onDestory.
     */
    public void startHeartbeat() {
        // Called on every login; starting a running service only delivers another start command to
        // it.
        gameActivity.startService(new Intent(gameActivity, AGPNetworkCommunicationService.class));
    }

    /**
     * Starts the IGAW session once the kr agreements are accepted.
     */
    public void startIgaw() {
        IgawCommon.startSession(gameActivity);
    }

    /**
     * The account panel inside the index screen (cn); off unless set.
     */
    public boolean isAccountLoginPanelEnabled() {
        return accountLoginPanelEnabled;
    }
}
