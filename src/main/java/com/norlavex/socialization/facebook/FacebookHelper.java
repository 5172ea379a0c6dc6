/*
 * Wraps the Facebook SDK for sign-in, Graph requests and sharing behind a lazily created
 * singleton. Sign-in stores the caller's callback in a static field and starts
 * FacebookSignInActivity with the mode and logout flag as extras. Sharing needs initFBAPI first,
 * which initialises the SDK and creates the callback manager; each share method then builds
 * content, creates a new ShareDialog registered with that manager and onShareCallback, and shows
 * it. The host must pass onActivityResult here so the manager can deliver the dialog's result,
 * which onShareCallback turns into an onShare call with channel code 3 and a status of 0, 1 or 2.
 * The friends request stores the returned list and starts a picture request for each friend.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSFileUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /*
    返回码说明
     */
    private final static int ERROR_OK = 0;  //无异常情况返回
    /**
     * These codes are the status argument onShareCallback passes to onShare: 0 for success, 1 for
     * cancel, 2 for an error with its message.
     */
    private final static int ERROR_CANCEL = 1;  //用户取消
    private final static int ERROR_EXIST = 2;   //出现错误

    /*
    LOGIN_MODE_NORMAL：正常登录
    LOGIN_MODE_IMMEDIATENESS:快速登录
     */
    public final static int LOGIN_MODE_NORMAL = 0;
    /**
     * Login modes travel to FacebookSignInActivity as the loginMode extra; nothing here checks the
     * value.
     */
    public final static int LOGIN_MODE_IMMEDIATENESS = 1;

    /**
     * Public and static, holding only the latest callback; each requestLogin call replaces it.
     */
    public static FacebookSignInCallback facebookSignInCallback = null;

    /**
     * Null until a friends response arrives, and set back to null when parsing that response
     * throws.
     */
    private static JSONArray fbUFJsonArray = null;

    private static FacebookHelper instance = null;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    private FacebookHelper() {   /*空的构造函数，外界不可以new*/

    }

    public void initFBAPI (Activity activity){  /*定义CallbackManager*/
        // The null check makes SDK initialisation and manager creation happen once per process,
        // since the manager field is static.
        if(shareCallbackManager==null){
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            shareCallbackManager = CallbackManager.Factory.create();
        }
    }

    public interface FacebookSignInCallback {
        public void onSuccess(String token, String uid);

        public void onError(FacebookException error);

        public void onCancel();
    }

    public void requestLogin(Activity activity, int mode, boolean isNeedLogout, FacebookSignInCallback callback) {
        // The callback is stored even when activity is null, in which case no sign-in screen
        // starts and the callback is not called here.
        facebookSignInCallback = callback;

        if (activity != null) {
            Intent intent = new Intent(activity, FacebookSignInActivity.class);
            intent.putExtra("loginMode", mode);
            intent.putExtra("isNeedLogout", isNeedLogout);
            activity.startActivity(intent);
        }
    }

    public boolean isInstalled(Activity activity) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch leaves installed false.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }


    private static ShareDialog shareDialog;  /*定义一个分享功能*/
    private static CallbackManager shareCallbackManager; /**回调管理器*/

    /*
    获取分享事件回调
     */
    private FacebookCallback<Sharer.Result> onShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(final Sharer.Result result) {
            // With no share callback set, every outcome is dropped.
            if (AGSHelper.onAGSShareCallback != null) {
                // The result's toString becomes the message on success.
                AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_FB, ERROR_OK, result.toString());
            }
        }

        @Override
        public void onCancel() {
            if (AGSHelper.onAGSShareCallback != null) {
                AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_FB, ERROR_CANCEL, "");
            }
        }

        @Override
        public void onError(final FacebookException error) {
            if (AGSHelper.onAGSShareCallback != null) {
                AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_FB, ERROR_EXIST, error.getMessage());
            }
        }
    };


    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Null until initFBAPI runs; without this forwarding the share dialog's result never
        // reaches onShareCallback.
        if (null!= shareCallbackManager){ /**回调管理器*/
            shareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


    /*获取玩家Facebook照片*/
    public void requestUserPicture(final AccessToken token, final String uid) {
        Log.e("libsnsgame", "uid = " + uid);
        GraphRequest request = new GraphRequest(
                token,
                "/" + uid + "/picture",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            Log.e("libsnsgame", "Pic = " + jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // redirect=false asks the Graph API for JSON describing the picture rather than a redirect
        // to the image; the response is only logged, nothing is stored or returned.
        parameters.putBoolean("redirect", false);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /*获取好友列表*/
    public void requestUserFriends(final AccessToken token, final String uid) {
        GraphRequest request = new GraphRequest(
                token,
                "/" + uid + "/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            // A response with no JSON body leaves fbUFJsonArray unchanged.
                            if (null != jsonObject) {
                                // The data array replaces any earlier list, and each entry's id
                                // then gets its own picture request with the same token.
                                fbUFJsonArray = jsonObject.getJSONArray("data");
                                if (fbUFJsonArray == null || fbUFJsonArray.length() == 0) {
                                    fbUFJsonArray = null;
                                }
                                for(int i=0;i<fbUFJsonArray.length();i++){
                                    requestUserPicture(token,fbUFJsonArray.getJSONObject(i) .optString("id"));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while parsing clears the stored list.
                            fbUFJsonArray = null;
                            e.printStackTrace();
                        }
                    }
                });
        request.executeAsync();
    }

    public JSONArray getFacebookUserFriends() {
        return fbUFJsonArray;
    }

    public void fbShareText(Activity activity, String text) {
        // A null text is shared as an empty description.
        if (text == null) {
            text = "";
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(text)
                .build();

        /**调用分享功能，成功后调用onShareCallback回调函数*/
        shareDialog = new ShareDialog(activity);
        // Each share creates a new dialog that replaces the static shareDialog and registers
        // onShareCallback with the shared callback manager.
        shareDialog.registerCallback(shareCallbackManager, onShareCallback);
        ShareDialog.canShow(ShareLinkContent.class);
        shareDialog.show(content);
    }

    public void fbShareImage(Activity activity, String text, String fileAddress) {
        Bitmap image = null;
        SharePhoto photo = null;

        // With a null fileAddress no dialog is shown and no share callback fires.
        if (fileAddress != null) {
            image = BitmapFactory.decodeFile(fileAddress);
            photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            ArrayList<SharePhoto> photos = new ArrayList<>();
            photos.add(photo);
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .setPhotos(photos)
                    .build();

            /**调用分享功能，成功后调用onShareCallback回调函数*/
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(shareCallbackManager, onShareCallback);
            ShareDialog.canShow(SharePhotoContent.class);
            shareDialog.show(content);
        }


    }

    public void fbShareWebPage(Activity activity, String contentTitle, String contentDescription, String fileAddress, String webPageUrl) {
        if (contentTitle == null) {
            contentTitle = "";
        }
        if (contentDescription == null) {
            contentDescription = "";
        }
        // A null or empty address becomes an empty string, which then takes the no-image branch
        // below.
        if (fileAddress == null || fileAddress.length() == 0) {
            fileAddress = "";
        }
        // Without a page URL nothing is shared and no callback is made.
        if (webPageUrl == null) {
            return;
        }


        ShareLinkContent content;

        // An address AGSFileUtil.isUrl rejects is dropped, so the link is shared without an image
        // instead of failing.
        if (!AGSFileUtil.isUrl(fileAddress)) {
            fileAddress = "";
            AGSDebugUtil.logErrorPrint("fbShareWebPage():fileAddress is not a url string");
        } else {
            AGSDebugUtil.logPrint("fbShareWebPage():fileAddress is a url string");
        }

        // The image URL is set only when an address passed the check above; both branches share
        // the title, description and page URL.
        if (fileAddress != null && fileAddress.length() > 0) {
            content = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setImageUrl(Uri.parse(fileAddress))
                    .setContentUrl(Uri.parse(webPageUrl))
                    .build();
            AGSDebugUtil.logPrint("fbShareWebPage():image url model");
        } else {
            content = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(webPageUrl))
                    .build();
            AGSDebugUtil.logErrorPrint("fbShareWebPage():no image url model");
        }

        /**调用分享功能，成功后调用onShareCallback回调函数*/
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(shareCallbackManager, onShareCallback);
        ShareDialog.canShow(ShareLinkContent.class);
        shareDialog.show(content);
    }
}
