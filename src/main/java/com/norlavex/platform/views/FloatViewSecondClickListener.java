/*
 * Relays a click from its view to floatWindow.onMenuItemClick with the stored context, ignoring
 * the view; its behaviour matches FloatViewClickListener exactly.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.view.View;

final class FloatViewSecondClickListener implements View.OnClickListener {
		final AGPFloatView floatWindow;

		private final Context context;

		FloatViewSecondClickListener( AGPFloatView floatView, Context context ) {
			floatWindow = floatView;
			this.context = context;
		}

		@Override
		public final void onClick( View view ) {
			floatWindow.onMenuItemClick( context );
		}
	}
