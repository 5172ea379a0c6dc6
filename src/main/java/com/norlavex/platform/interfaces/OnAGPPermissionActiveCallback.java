package com.norlavex.platform.interfaces;

/**
 * The permission was granted; permissionType is the request code (a PermissionType ordinal).
 */
public interface OnAGPPermissionActiveCallback {
    void onActive(int permissionType);
}
