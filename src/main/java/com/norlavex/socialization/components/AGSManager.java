/*
 * Offers a static facade over the socialization components. Lifecycle calls, SDK setup, sharing,
 * forum and achievement calls are passed to the AGSHelper singleton. Each payment or sign-in
 * component is fetched as a singleton by its init method and kept in a static field. Each getter
 * returns null until its matching init method has stored a value, and an init that rejects its
 * input leaves the field as it was. Two inits read keys named in AGSGlobal from the application's
 * meta-data through AGSTools.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.gash.GashService;
import com.norlavex.socialization.google.play.BillingService;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.mycard.MyCardService;
import com.norlavex.socialization.onestore.OneStoreService;
import com.norlavex.socialization.utils.AGSTools;

/**
 * AGS Components Manager
 */
public class AGSManager {

    /**
     * Static, so one reference to each component is shared by the whole process; each stays null
     * until its init method runs.
     */
    private static GoogleSignInHelper googleSignInHelper = null;
    private static BillingService billingService = null;
    private static FacebookHelper agsFacebookHelper = null;
    private static MyCardService myCardService = null;
    private static OneStoreService oneStoreService = null;
    private static GashService gashService = null;

    /**
     * Integration Related
     */

    public static void onResume() {
        // These three lifecycle methods pass their calls and arguments straight to AGSHelper.
        AGSHelper.getInstance().onResume();
    }

    public static void onStop() {
        AGSHelper.getInstance().onStop();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /***********************************************************************************************
     *  System and Game info initialization
     ***********************************************************************************************
     */
    /**
     * 系统和游戏信息初始化</br>
     */
    public static void initSDK(Activity activity) {
        // A null activity returns quietly, so none of the system, game or achievement setup
        // happens.
        if (activity == null) {
            return;
        }
        // System properties are set up first, then game properties, then achievements.
        AGSHelper.getInstance().initSystemProp(activity);
        AGSHelper.getInstance().initGameProp(activity);
        AGSHelper.getInstance().initAchievement();
    }


    /***********************************************************************************************
     *  Sign in
     ***********************************************************************************************
     */
    public static void initGoogleSignInHelper() {
        // Only caches the singleton; no setup call is made here.
        googleSignInHelper = GoogleSignInHelper.getInstance();
    }

    public static GoogleSignInHelper getGoogleSignInHelper() {
        return googleSignInHelper;
    }


    /***********************************************************************************************
     *  Pay
     *  Google Play/OneStore/Mycard/Gash
     ***********************************************************************************************
     */
    public static void initGooglePlay(Activity activity, String url) {
        // The billing key comes from meta-data; if it is missing or empty, billing is not set up
        // and getBillingService keeps returning its earlier value, null on a first call.
        String key = AGSTools.getApplicationMetaInfo(activity).metaData.getString(AGSGlobal.META_CHANNEL_GOOGLE_PUBLIC_KEY);
        if (key != null && key.length() > 0) {
            billingService = BillingService.getInstance();
            billingService.init(activity, key, url);
        }
    }

    public static BillingService getBillingService() {
        return billingService;
    }

    /***********************************************************************************************
     *  Social
     *  Facebook(In Game)/Share
     ***********************************************************************************************
     */
    public static void initFacebookHelper() {
        agsFacebookHelper = FacebookHelper.getInstance();
    }


    public static FacebookHelper getAGSFacebookHelper() {
        return agsFacebookHelper;
    }


    public static void initMycard(String url) {
        // A null or empty url skips setup, leaving getMyCardService as it was.
        if (url != null && url.length() > 0) {
            myCardService = MyCardService.getInstance();
            myCardService.init(url);
        }
    }

    public static MyCardService getMyCardService(){
        return myCardService;
    }

    public static void initOneStore(Activity activity, String url){
        // Unlike initGooglePlay, the app id is not checked, so init runs even when the meta-data
        // entry is absent and appId is null.
        String appId = AGSTools.getApplicationMetaInfo(activity).metaData.getString(AGSGlobal.META_CHANNEL_ONESTORE_APP_ID);
        oneStoreService = OneStoreService.getInstance();
        oneStoreService.init(appId, url);
    }

    public static OneStoreService getOneStoreService(){
        return oneStoreService;
    }

    public static void initGash(){
        // Setup takes no arguments and runs again on each call.
        gashService = GashService.getInstance();
        gashService.init();
    }

    public static GashService getGashService(){
        return gashService;
    }


    /***
     * 打开分享</br>
     */
    public static void openShare(Activity activity, String contentTitle, String contentText, String contentAddress, String contentUrl) {
        AGSHelper.getInstance().openShare(activity, contentTitle, contentText, contentAddress, contentUrl);
    }

    /***
     * 设置分享事件回调</br>
     */
    public static void setOnAGSShareCallback(OnAGSShareCallback callback) {
        // FacebookHelper reports share outcomes to AGSHelper.onAGSShareCallback.
        AGSHelper.getInstance().setOnAGSShareCallback(callback);
    }

    /***
     * 设置渠道的显示与隐藏</br>
     * @param OpenWechatShare 是否开启微信分享</br>
     * @param OpenQQShare 是否开启QQ分享</br>
     * @param OpenWeiboShare 是否开启微博分享</br>
     * @param OpenFacebookShare 是否开启Facebook分享</br>
     * @param OpenLineShare 是否开启Line分享</br>
     * @param OpenTwitterShare 是否开启Twitter分享</br>
     * @param OpenNaverCafeShare 是否开启naver cafe</br>
     */
    public static void setVisibleShareChannel(boolean OpenWechatShare, boolean OpenQQShare, boolean OpenWeiboShare, boolean OpenFacebookShare, boolean OpenLineShare, boolean OpenTwitterShare, boolean OpenNaverCafeShare) {
        // Each setter returns the helper so the calls chain, one flag per channel in parameter
        // order.
        AGSHelper.getInstance().
                setOpenWechatShare(OpenWechatShare).
                setOpenQQShare(OpenQQShare).
                setOpenWeiboShare(OpenWeiboShare).
                setOpenFacebookShare(OpenFacebookShare).
                setOpenLineShare(OpenLineShare).
                setOpenTwitterShare(OpenTwitterShare).
                setOpenNaverCafeShare(OpenNaverCafeShare);
    }

    /***
     * 打开官方论坛</br>
     *
     * @param forumType 打开论坛模式</br>
     * @param nvUserGameID   游戏用户ID </br>
     *                       <br/>
     */
    public static void openNaverCafeForum(Activity activity, int forumType, String nvUserGameID, boolean enableRecord, boolean showSnapshotMenu) {
        // All arguments go straight to AGSHelper.nvForum.
        AGSHelper.getInstance().nvForum(activity, forumType, nvUserGameID, enableRecord, showSnapshotMenu);
    }


    /**
     * The achievement calls forward to AGSHelper without checks; initSDK is where initAchievement
     * runs.
     */
    public static void signInAchievement() {
        AGSHelper.getInstance().signInAchievement();
    }

    public static void signOutAchievement() {
        AGSHelper.getInstance().signOutAchievement();
    }

    public static void openAchievement() {
        AGSHelper.getInstance().openAchievement();
    }

}
