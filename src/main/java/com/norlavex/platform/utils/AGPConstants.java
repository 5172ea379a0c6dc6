/*
 * Collects shared string constants: the SDK version, four keys for content fields (URL, image,
 * title, text), and key names prefixed META_ for the app id, server type, payment channel, sandbox
 * flag, extra payment parameters and channel settings.
 */
package com.norlavex.platform.utils;

/**
 * SDK_VERSION is also part of AGPDebugUtil's log tag, so changing it changes the tag on every log
 * line.
 */
public class AGPConstants {
	/**
	 * 版本号
	 */
	public static final String SDK_VERSION = "3.5.0";

	public static final String KEY_CONTENT_URL = "contentUrl";

	public static final String KEY_CONTENT_IMAGE = "contentImage";

	public static final String KEY_CONTENT_TITLE = "contentTitle";

	public static final String KEY_CONTENT_TEXT = "contentText";
	
	/**
	 * sdk的appid
	 */
	public final static String META_EGLS_APP_ID = "EGLS_APP_ID";

	public final static String META_EGLS_SERVER_TYPE = "EGLS_SERVER_TYPE";
	
	/**
	 * 支付方式
	 */
	public final static String META_EGLS_PAY_CHANNEL = "EGLS_PAY_CHANNEL";
	
	/**
	 * 是否使用沙箱环境
	 */
	public final static String META_EGLS_PAY_IS_SANDBOX = "EGLS_PAY_IS_SANDBOX";
	
	/**
	 * 其他支付所需参数
	 */
	public final static String META_EGLS_PAY_OTHER_PARAM = "EGLS_PAY_OTHER_PARAM";
	
	/**
	 * server client id
	 */
	public final static String META_CHANNEL_SERVER_CLIENT_ID = "CHANNEL_SERVER_CLIENT_ID";
	
	/**
	 * Google的public key
	 */
	public final static String META_CHANNEL_GOOGLE_PUBLIC_KEY = "CHANNEL_GOOGLE_PUBLIC_KEY";
	
	/**
	 * ONE STORE APP ID
	 */
	public final static String META_CHANNEL_ONESTORE_APP_ID = "CHANNEL_ONESTORE_APP_ID";
}
