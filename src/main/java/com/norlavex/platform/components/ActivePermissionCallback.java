/*
 * Only the storage request code resumes initSDK through continueInit, and an overlay grant
 * arriving here is ignored.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;

/**
 * The storage permission is granted: initSDK goes on.
 */
final class ActivePermissionCallback implements OnAGPPermissionActiveCallback {

    @Override
    public final void onActive(int permissionType) {
        if (permissionType == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
            AGPManager.continueInit();
        }
    }
}
