/*
 * Permission requests run through a static map from request code to a callback triple.
 * requestPermission answers at once when the permission is already held or the OS predates runtime
 * permissions; otherwise it stores the triple before starting the system request. The activity
 * must forward its onRequestPermissionsResult and onActivityResult calls here, and each removes
 * the entry, so one stored request is answered at most once. A refusal goes through
 * showRefusedDialog, which routes the user's choice to the continue or closed callback. encrypt
 * and getPayUnit share no state with this flow.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.utils.AGPDialogUtil;
import com.norlavex.platform.utils.AGPResourceUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runtime permission flow, keyed by request code (a PermissionType ordinal): granted -> active;
 * refused -> a dialog whose confirm is "continue" (ask again) and whose cancel is "closed".
 * SYSTEM_ALERT_WINDOW goes through the overlay settings screen and is checked again when that
 * screen returns (onActivityResult). Also the SDK's cipher and currency helpers.
 */
public final class AGPResultDispatcher {

    /**
     * Keeps the three callbacks of one request together so that the result methods can pick one
     * later.
     */
    private static final class PermissionCallbacks {
        final OnAGPPermissionActiveCallback active;
        final OnAGPPermissionContinueCallback cont;
        final OnAGPPermissionClosedCallback closed;

        PermissionCallbacks(OnAGPPermissionActiveCallback active,
                            OnAGPPermissionContinueCallback cont,
                            OnAGPPermissionClosedCallback closed) {
            this.active = active;
            this.cont = cont;
            this.closed = closed;
        }
    }

    // Callbacks of the request that waits for its answer, per request code.
    private static final HashMap<Integer, PermissionCallbacks> pending = new HashMap<Integer, PermissionCallbacks>();

    /**
     * Every code other than the overlay one asks for WRITE_EXTERNAL_STORAGE. A second request with
     * the same code, made before the answer arrives, overwrites the earlier callbacks.
     */
    public static void requestPermission(Activity activity, int requestCode,
                                         OnAGPPermissionActiveCallback activeCallback,
                                         OnAGPPermissionContinueCallback continueCallback,
                                         OnAGPPermissionClosedCallback closedCallback) {
        PermissionCallbacks callbacks = new PermissionCallbacks(activeCallback, continueCallback, closedCallback);
        // Before API 23 permissions are granted at install, so the request succeeds at once and
        // nothing is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activeCallback.onActive(requestCode);
            return;
        }
        // The overlay permission cannot go through requestPermissions, so the settings screen is
        // opened for this package and returns through onActivityResult.
        if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
            if (Settings.canDrawOverlays(activity)) {
                activeCallback.onActive(requestCode);
            } else {
                // Stored before leaving the activity so that onActivityResult can find it.
                pending.put(requestCode, callbacks);
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())), requestCode);
            }
        } else {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                activeCallback.onActive(requestCode);
            } else {
                pending.put(requestCode, callbacks);
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // Removing the entry first means a late or repeated answer for this code finds nothing and
        // returns.
        PermissionCallbacks callbacks = pending.remove(requestCode);
        if (callbacks == null) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as refused; otherwise every
        // entry must be granted, so {GRANTED, DENIED} ends as false.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            callbacks.active.onActive(requestCode);
        } else {
            // No rationale to show means the system will not ask again.
            boolean isForever = !activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The entry is already gone from pending, so answering this dialog can start a new
            // request under the same code.
            showRefusedDialog(activity, requestCode, callbacks, isForever);
        }
    }

    /**
     * Only the overlay request comes back here; other request codes are not this dispatcher's.
     */
    public static void onActivityResult(Activity activity, int requestCode) {
        // Storage codes return untouched, which leaves their entries for
        // onRequestPermissionsResult.
        if (requestCode != PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
            return;
        }
        PermissionCallbacks callbacks = pending.remove(requestCode);
        if (callbacks == null) {
            return;
        }
        if (Settings.canDrawOverlays(activity)) {
            callbacks.active.onActive(requestCode);
        } else {
            // The overlay path always passes isForever as false to the closed callback.
            showRefusedDialog(activity, requestCode, callbacks, false);
        }
    }

    private static void showRefusedDialog(Activity activity, final int requestCode,
                                          final PermissionCallbacks callbacks, final boolean isForever) {
        // Any code other than the overlay one gets the storage text.
        String message = requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()
                ? "egls_core_permission_overlay_message" : "egls_core_permission_storage_message";
        AGPDialogUtil.showDialogWithCancel(activity,
                activity.getString(AGPResourceUtil.getStringId(activity, "egls_core_permission_title")),
                activity.getString(AGPResourceUtil.getStringId(activity, message)),
                null,
                new AGPDialogCallBack() {
                    @Override
                    public void onCallBack() {
                        callbacks.cont.onContinue(requestCode);
                    }
                },
                null,
                new AGPDialogCallBack() {
                    @Override
                    public void onCallBack() {
                        callbacks.closed.onClosed(requestCode, isForever);
                    }
                });
    }

    /**
     * AES-128/CBC keyed from SHA-256 of the key (its first half the key, its second half the IV),
     * Base64 text. Deterministic, so an encrypted value can be looked up again.
     */
    public static String encrypt(String key, String value) {
        // A null value returns null without hashing, and a null key is hashed as the empty string,
        // so it gives the same output as an empty key.
        if (value == null) {
            return null;
        }
        try {
            // SHA-256 yields 32 bytes: bytes 0-15 become the AES-128 key and bytes 16-31 the IV,
            // so the same key always gives the same IV.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any crypto failure surfaces unchecked, so callers need no catch clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The currency of the passport region; empty for a region without payment.
     */
    public static String getPayUnit(int serverType) {
        // Compared with region ordinals (cn is 1, tw is 2, kr is 3), so getPayUnit(3) returns KRW,
        // while none (0) or any other number returns an empty string.
        if (serverType == AGPPassportRegion.tw.ordinal()) {
            return "TWD";
        } else if (serverType == AGPPassportRegion.kr.ordinal()) {
            return "KRW";
        } else if (serverType == AGPPassportRegion.cn.ordinal()) {
            return "CNY";
        }
        return "";
    }
}
