/*
 * A single action with no arguments, run when a dialog button is pressed.
 */
package com.norlavex.platform.interfaces;

public interface AGPDialogCallBack {
    void onCallBack();
}
