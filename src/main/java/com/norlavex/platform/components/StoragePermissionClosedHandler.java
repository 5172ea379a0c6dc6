/*
 * Handles a closed runtime permission request by passing the storage request code on to
 * AGPConfigManager. Other codes and the isDenied flag are ignored.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;

final class StoragePermissionClosedHandler implements OnAGPPermissionClosedCallback {

    @Override
    public final void onClosed(int requestCode, boolean isDenied) {
        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
            AGPConfigManager.getInstance().handlePermissionClosed();
        }
    }
}
