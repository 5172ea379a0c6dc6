package com.norlavex.platform.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device fields sent with device init.
 */
final class DeviceInfo {
    // What Android answers for the MAC address when apps may not read it (API 23+).
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";
    // An id that many old devices share, so it does not tell devices apart.
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 counts; every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // wlan0 without an address stops the search and falls through to UNKNOWN_MAC.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02X of a negative byte still gives two digits (-1 is FF), so six bytes make
                    // 17 characters such as AA:BB:CC:DD:EE:FF.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also the answer when there is no wlan0 or listing the interfaces fails.
        return UNKNOWN_MAC;
    }

    /**
     * ANDROID_ID when the device has a usable one, else a random UUID made once and kept in
     * preferences, so the id stays the same across runs.
     */
    static synchronized String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("egls_agp_device", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        // The method is synchronized, so two first calls cannot each store a different UUID.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // commit writes before returning, so the id is on disk when it is handed out.
            prefs.edit().putString("udid", udid).commit();
        }
        return udid;
    }
}
