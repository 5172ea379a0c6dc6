package com.norlavex.platform.utils;

import android.content.DialogInterface;

import com.norlavex.platform.interfaces.AGPDialogCallBack;

/**
 * The confirm button of an AGPDialog: calls the callback, then closes the dialog.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final AGPDialogCallBack callBack;

	public ConfirmClickListener(AGPDialogCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The callback runs while the dialog is still showing; a null callback only closes it.
		if (callBack != null) {
			callBack.onCallBack();
		}
		dialog.dismiss();
	}
}
