/*
 * Forwards each click on the view it is attached to into floatWindow.onMenuItemClick, passing the
 * context fixed at construction; the clicked view itself is ignored.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.view.View;

final class FloatViewClickListener implements View.OnClickListener {
   final AGPFloatView floatWindow;

   private final Context context;

   FloatViewClickListener(AGPFloatView floatView, Context context) {
      floatWindow = floatView;
      this.context = context;
   }

   @Override
   public final void onClick(View view) {
      floatWindow.onMenuItemClick(context);
   }
}
