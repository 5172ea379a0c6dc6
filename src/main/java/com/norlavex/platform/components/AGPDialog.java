package com.norlavex.platform.components;

import android.app.Dialog;
import android.content.Context;

/**
 * A message dialog of the SDK: title, message and one or two buttons; built by AGPDialogBuilder.
 */
public class AGPDialog extends Dialog {

    /**
     * Uses the default dialog theme; the builder sets title, message and buttons.
     */
    public AGPDialog(Context context) {
        super(context);
    }
}
