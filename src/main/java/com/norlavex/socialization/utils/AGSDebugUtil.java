/*
 * Info and error logging under one tag, both silent unless setPrintLog(true) has been called.
 */
package com.norlavex.socialization.utils;

import android.util.Log;

/**
 * Log output of the social SDK; silent until setPrintLog(true) (see AGSHelper.initSystemProp).
 */
public class AGSDebugUtil {

    private static final String TAG = "EGLS AGS SDK";

    /**
     * One flag for the whole process: a change affects every later call from any caller.
     */
    private static boolean isPrintLog = false;

    public static void setPrintLog(boolean printLog) {
        isPrintLog = printLog;
    }

    public static void logPrint(String msg) {
        if (isPrintLog) {
            Log.i(TAG, msg);
        }
    }

    public static void logErrorPrint(String msg) {
        if (isPrintLog) {
            Log.e(TAG, msg);
        }
    }
}
