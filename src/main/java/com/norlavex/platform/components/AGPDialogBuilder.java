/*
 * Setters only store text and listeners in fields and return the builder for chaining. create()
 * reads those fields once, so setter calls after it do not change a dialog already made. create()
 * inflates the layout, fills the title and message views, and wires the confirm and cancel buttons
 * to the stored listeners. Each listener is passed the dialog itself so it can dismiss it, and the
 * builder never dismisses the dialog on its own.
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.platform.utils.AGPResourceUtil;

/**
 * Builds an AGPDialog from the layout egls_core_dialog_layout. A button's listener is told the
 * dialog and which button was pressed, as DialogInterface.OnClickListener; the listener closes
 * the dialog. The dialog cannot be cancelled by back or outside touch, so it always ends through
 * a button.
 */
public final class AGPDialogBuilder {
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Once set it cannot be cleared, and it hides the cancel button even when a negative listener
     * is stored.
     */
    private boolean singleButton = false;

    public AGPDialogBuilder(Context context) {
        this.context = context;
    }

    public AGPDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AGPDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AGPDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AGPDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /**
     * Only the positive button is shown.
     */
    public AGPDialogBuilder setSingleButton() {
        singleButton = true;
        return this;
    }

    public AGPDialog create() {
        final AGPDialog dialog = new AGPDialog(context);
        // The no-title feature has to be requested before setContentView, and Android enforces
        // this by throwing.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AGPResourceUtil.getLayoutId(context, "egls_core_dialog_layout"));
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(AGPResourceUtil.getViewId(context, "egls_core_dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(AGPResourceUtil.getViewId(context, "egls_core_dialog_message"))).setText(message);

        Button positive = (Button) dialog.findViewById(AGPResourceUtil.getViewId(context, "egls_core_dialog_confirm"));
        positive.setText(positiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no positive listener a tap does nothing, and the dialog stays open because
                // it is not cancelable.
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        Button negative = (Button) dialog.findViewById(AGPResourceUtil.getViewId(context, "egls_core_dialog_cancel"));
        // The cancel button shows only when a negative listener is set and setSingleButton was not
        // called, so setNegativeButton("No", null) also hides it.
        if (singleButton || negativeListener == null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check is needed here, because this branch runs only when
                    // negativeListener is non-null.
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        return dialog;
    }
}
