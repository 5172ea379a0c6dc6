/*
 * Writes info and error messages to logcat under one tag that includes the SDK version, but only
 * after setPrint(true); the static switch starts off, so nothing is logged by default.
 */
package com.norlavex.platform.utils;

import android.util.Log;

public class AGPDebugUtil {
	private static final String TAG = "EGLS AGP SDK " + AGPConstants.SDK_VERSION;
	
	private static boolean isPrint = false;
	
	public static boolean isPrint(){
		return isPrint;
	}
	
	public static void setPrint(boolean print) {
		isPrint = print;
	}

	public static void printInfo(String msg){
		if( isPrint ){
			Log.i(TAG, msg);
		}
	}
	
	public static void printError(String msg){
		if( isPrint ){
			Log.e(TAG, msg);
		}
	}
	
}
