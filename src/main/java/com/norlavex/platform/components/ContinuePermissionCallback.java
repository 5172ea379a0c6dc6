package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;

/**
 * The user wants to be asked again after refusing.
 */
final class ContinuePermissionCallback implements OnAGPPermissionContinueCallback {

    @Override
    public final void onContinue(int permissionType) {
        // Asks again with the same type; a new refusal shows the dialog again, so this repeats
        // until a grant or a close.
        AGPManager.checkRunTimePermission(permissionType);
    }
}
