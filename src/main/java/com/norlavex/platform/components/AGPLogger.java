package com.norlavex.platform.components;

import com.norlavex.platform.utils.AGPDebugUtil;

/**
 * SDK log lines, printed only while AGPDebugUtil.isPrint() is on, and the information security
 * mode flag (that mode closes third-party login, share and statistics).
 */
public final class AGPLogger {
    /**
     * Only stored here; it stays off until setInformationSecurityMode(true).
     */
    private static boolean informationSecurityMode = false;

    /**
     * All four methods pass straight to printInfo; the level names filter nothing.
     */
    public static void log(String msg) {
        AGPDebugUtil.printInfo(msg);
    }

    public static void printLog(String msg) {
        AGPDebugUtil.printInfo(msg);
    }

    public static void debug(String msg) {
        AGPDebugUtil.printInfo(msg);
    }

    public static void info(String msg) {
        AGPDebugUtil.printInfo(msg);
    }

    public static boolean isInformationSecurityMode() {
        return informationSecurityMode;
    }

    public static void setInformationSecurityMode(boolean mode) {
        informationSecurityMode = mode;
    }
}
