package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPIgawPopUpCallback;

/**
 * The kr start popup opened at init was closed; init does not wait for it.
 */
final class IgawPopupCallback implements OnAGPIgawPopUpCallback {

    @Override
    public final void onDismiss() {
        // Logging is the only effect.
        AGPLogger.log("[IgawPopupCallback][onDismiss()]");
    }
}
