/*
 * Hands every click on its view to floatWindow.onMenuItemClick, using the context captured in the
 * constructor; the clicked view plays no part in the call.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.view.View;

final class FloatViewThirdClickListener implements View.OnClickListener {
		final AGPFloatView floatWindow;

		private final Context context;

		FloatViewThirdClickListener( AGPFloatView floatView, Context context ) {
			floatWindow = floatView;
			this.context = context;
		}

		@Override
		public final void onClick( View view ) {
			floatWindow.onMenuItemClick( context );
		}
	}
