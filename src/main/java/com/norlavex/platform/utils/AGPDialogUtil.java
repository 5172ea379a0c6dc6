/*
 * Builds and shows a confirm dialog through AGPDialogBuilder, with an optional cancel button. A
 * null title or message becomes an empty string, and a null button label is looked up by name in
 * the app's string resources. If that lookup fails, the error is printed and the label stays null.
 */
package com.norlavex.platform.utils;

import android.content.Context;

import com.norlavex.platform.components.AGPDialog;
import com.norlavex.platform.components.AGPDialogBuilder;
import com.norlavex.platform.interfaces.AGPDialogCallBack;

public final class AGPDialogUtil {
	/**
	 * Holds only the most recently created dialog; each call replaces it.
	 */
	private static AGPDialog currentDialog = null;
	
	public static void showDialog(Context context, String title, String message, String confirmText, AGPDialogCallBack confirmCallBack) {
		showDialogWithCancel(context, title, message, confirmText, confirmCallBack, null, null);
	}

	public static void showDialogWithCancel(Context context, String title, String message, String confirmText, AGPDialogCallBack confirmCallBack, String cancelText, AGPDialogCallBack cancelCallBack) {
		AGPDialogBuilder builder = new AGPDialogBuilder(context);
		builder.setTitle(title == null ? "" : title);
		builder.setMessage(message == null ? "" : message);
		if (confirmText == null) {
			try {
				// getIdentifier yields 0 for an unknown name, and getString(0) throws, which the
				// catch absorbs.
				confirmText = context.getResources().getString(AGPResourceUtil.getStringId(context, "egls_agp_confirm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		builder.setPositiveButton(confirmText, new ConfirmClickListener(confirmCallBack));
		// A cancel button is added only when a cancel callback is given; a cancel text passed
		// without a callback is ignored.
		if (cancelCallBack != null) {
			if (cancelText == null) {
				try {
					cancelText = context.getResources().getString(
							AGPResourceUtil.getStringId(context, "egls_agp_cancel"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			builder.setNegativeButton(cancelText, new CancelClickListener(cancelCallBack));
		} else {
			// no cancel callback: only the confirm button is shown
			builder.setSingleButton();
		}
		currentDialog = builder.create();
		if (context != null)
			currentDialog.show();
	}
}
