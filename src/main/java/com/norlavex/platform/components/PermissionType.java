package com.norlavex.platform.components;

/**
 * The ordinal is used as the request code of the permission request.
 */
public enum PermissionType {
    /**
     * Request codes 0 and 1; reordering breaks every check against these ordinals.
     */
    WRITE_EXTERNAL_STORAGE, SYSTEM_ALERT_WINDOW
}
