/*
 * Content is built in code, not from a layout, and the ProgressBar field is set only by initView.
 */
package com.norlavex.platform.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The SDK's waiting spinner: a title-less dialog on a transparent window holding one ProgressBar.
 * initView must run before show.
 */
public class AGPProgressDialog extends Dialog {
    private ProgressBar progressBar;

    public AGPProgressDialog(Context context) {
        super(context);
    }

    public void initView() {
        // This must come before setContentView, so initView belongs before any other content call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }

    public void startLoading() {
        // Uses the bar made by initView; if called earlier, progressBar is null and this throws.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }
}
