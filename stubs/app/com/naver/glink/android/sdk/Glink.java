// Stand-in for the Naver Cafe SDK's com.naver.glink.android.sdk.Glink. The cafe screens are
// Naver's; here opening one records which screen of which cafe was asked for (lastScreen, and the
// article writer's subject, text and image), and only after init() with a cafe, as the SDK needs.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;

public class Glink {

    public static final String SCREEN_HOME = "home";
    public static final String SCREEN_NOTICE = "notice";
    public static final String SCREEN_EVENT = "event";
    public static final String SCREEN_MENU = "menu";
    public static final String SCREEN_PROFILE = "profile";
    public static final String SCREEN_WRITE = "write";

    private static int cafeId = 0;

    /** The last screen opened ("home", "notice", ..., "write"), its cafe and settings. */
    public static volatile String lastScreen;
    public static volatile int lastCafeId;
    public static volatile String gameUserId;
    public static volatile boolean useVideoRecord;
    public static volatile boolean useScreenshot;
    /** The last article the writer opened with: { subject, text, image or null }. */
    public static volatile String[] lastArticle;

    public static void init(Context context, String naverClientId, String naverClientSecret, int naverCafeId) {
        if (naverClientId == null || naverClientSecret == null || naverCafeId <= 0) {
            cafeId = 0;
            return;
        }
        cafeId = naverCafeId;
    }

    public static void syncGameUserId(Activity activity, String userId) {
        gameUserId = userId;
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    public static void startHome(Activity activity) {
        open(SCREEN_HOME);
    }

    public static void startNotice(Activity activity) {
        open(SCREEN_NOTICE);
    }

    public static void startEvent(Activity activity) {
        open(SCREEN_EVENT);
    }

    public static void startMenu(Activity activity) {
        open(SCREEN_MENU);
    }

    public static void startProfile(Activity activity) {
        open(SCREEN_PROFILE);
    }

    public static void startWrite(Context context, int menuId, String subject, String text) {
        if (open(SCREEN_WRITE)) {
            lastArticle = new String[]{subject, text, null};
        }
    }

    public static void startImageWrite(Context context, int menuId, String subject, String text, String imageUri) {
        if (open(SCREEN_WRITE)) {
            lastArticle = new String[]{subject, text, imageUri};
        }
    }

    private static boolean open(String screen) {
        if (cafeId <= 0) {
            return false;
        }
        lastScreen = screen;
        lastCafeId = cafeId;
        return true;
    }
}
