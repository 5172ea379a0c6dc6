package com.norlavex.platform.interfaces;

/**
 * The user chose to be asked again after a refusal.
 */
public interface OnAGPPermissionContinueCallback {
    void onContinue(int permissionType);
}
