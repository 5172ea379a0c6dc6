/*
 * Notified when a pop-up is dismissed; it carries no data.
 */
package com.norlavex.platform.interfaces;

public interface OnAGPIgawPopUpCallback {
    void onDismiss();
}
