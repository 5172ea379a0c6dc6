package com.norlavex.platform.interfaces;

/**
 * The user gave up on the permission; isForever is true when the system will not ask again.
 */
public interface OnAGPPermissionClosedCallback {
    void onClosed(int permissionType, boolean isForever);
}
