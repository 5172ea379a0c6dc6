package com.norlavex.socialization.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlavex.socialization.components.AGSHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class AGSTools {

    /**
     * These are the result codes the share callback hears. QQ's not-installed report uses the same
     * 2.
     */
    private static final int SHARE_OK = 0;
    private static final int SHARE_ERROR = 2;

    /**
     * The app's own ApplicationInfo, read with its manifest meta-data.
     */
    public static ApplicationInfo getApplicationMetaInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This fallback was not read with GET_META_DATA, so callers should expect its metaData
            // to be null.
            return context.getApplicationInfo();
        }
    }

    /**
     * Folder-name encoding: the UTF-8 bytes of text XOR-ed with the cycled bytes of key, as
     * lower-case hex. Only used one way; there is no decoder.
     */
    public static String enCode(String key, String text) {
        // key must not be empty: with no key bytes, i % 0 throws ArithmeticException for any
        // non-empty text.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        // Each byte gives two hex digits, so a 3-byte UTF-8 character gives 6 output characters.
        StringBuilder sb = new StringBuilder(textBytes.length * 2);
        for (int i = 0; i < textBytes.length; i++) {
            // & 0xff turns the signed byte into 0..255, so each nibble is 0..15. Text byte 0x41
            // with key byte 0x01 gives 0x40, written "40".
            int b = (textBytes[i] ^ keyBytes[i % keyBytes.length]) & 0xff;
            sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // From Android 11, a package not made visible to this app also reads as not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shared by the LINE, WeChat, QQ and Weibo helpers: an ACTION_SEND intent addressed to the
     * channel's app (className may be null), with the text and, when given, the image file.
     * The share callback hears shareType with 0 once the intent was started, 2 when it failed.
     */
    public static void sendShareIntent(Activity activity, int shareType, String packageName, String className,
                                       String subject, String text, String imagePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Keeps the share to this one app. Without it installed, startActivity throws
            // ActivityNotFoundException, and the catch reports 2.
            intent.setPackage(packageName);
            if (className != null) {
                // Narrows the intent to that exact screen of the app.
                intent.setClassName(packageName, className);
            }
            if (subject != null && subject.length() > 0) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (text != null && text.length() > 0) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (imagePath != null && imagePath.length() > 0) {
                File image = new File(imagePath);
                // A missing image fails the whole share rather than sending text only. The throw
                // lands in the catch below.
                if (!image.isFile()) {
                    throw new IllegalArgumentException("image not found: " + imagePath);
                }
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            activity.startActivity(intent);
            if (AGSHelper.onAGSShareCallback != null) {
                // 0 means only that the intent was started; whether the user actually posted is
                // not known here.
                AGSHelper.onAGSShareCallback.onShare(shareType, SHARE_OK, "");
            }
        } catch (Exception e) {
            AGSDebugUtil.logErrorPrint("sendShareIntent():" + e);
            if (AGSHelper.onAGSShareCallback != null) {
                // String.valueOf turns a null message into the text "null", so the callback never
                // gets null.
                AGSHelper.onAGSShareCallback.onShare(shareType, SHARE_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }
}
