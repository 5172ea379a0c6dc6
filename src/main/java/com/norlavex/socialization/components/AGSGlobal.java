/*
 * Holds shared constants: manifest meta-data key names read by AGSManager, share mode values,
 * share channel codes passed to share callbacks, and an operation-status enum.
 */
package com.norlavex.socialization.components;

public class AGSGlobal {

    public static final String SDK_PUBLIC_KEY = "YOUR_KEY";
    public static final String SDK_PROP_NAME_LOG_PRINT = "OpenGodModeForGoodGuy";

    /**
     * Names of application meta-data entries; AGSManager reads the billing public key and the
     * store app id through them.
     */
    public static final String META_CHANNEL_GOOGLE_PUBLIC_KEY = "CHANNEL_GOOGLE_PUBLIC_KEY";
    public static final String META_CHANNEL_SERVER_CLIENT_ID = "CHANNEL_SERVER_CLIENT_ID";
    public static final String META_CHANNEL_ONESTORE_APP_ID = "CHANNEL_ONESTORE_APP_ID";

    public static final int MODE_SHARE_SDK = 0;
    public static final int MODE_SHARE_ARMED_WARRIORS_Ⅱ = 1;

    /**
     * FacebookHelper reports its share results with code 3 as the channel argument of onShare.
     */
    public static final int TYPE_SHARE_WX = 1;//微信
    public static final int TYPE_SHARE_WB = 2;//微博
    public static final int TYPE_SHARE_FB = 3;	//facebook
    public static final int TYPE_SHARE_LN = 4;	//line
    public static final int TYPE_SHARE_TW = 5;//twitter
    public static final int TYPE_SHARE_NV = 6;//Naver:naver cafe
    public static final int TYPE_SHARE_QQ = 7;//QQ

    public enum AGSOperationCode {
        None,
        SubmitStart,
        SubmitAgain,
        SubmitSuccess,
        SubmitCancel,
        SubmitFailed
    }

}
