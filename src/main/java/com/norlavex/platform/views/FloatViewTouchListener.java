/*
 * Moves the floating icon and opens or closes its menu from raw touch events. A press inside the
 * icon arms a tap, a move beyond 20 px turns it into a drag that moves the icon window, and a
 * release either may toggle the menu or calls AGPFloatView.changeState. Position and menu state
 * are static fields of AGPFloatView (moveToX, moveToY, menuShowing, isLeftSide, state), while the
 * press point, grab offset and tapPending sit on floatWindow. MOVE and UP read what DOWN stored,
 * so every gesture must begin with DOWN.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norlavex.platform.utils.AGPResourceUtil;

final class FloatViewTouchListener implements View.OnTouchListener {
   final AGPFloatView floatWindow;
   /**
    * Used only to look up the icon background and menu drawables by name when the menu opens.
    */
   private final Context context;

   FloatViewTouchListener(AGPFloatView floatView, Context context) {
      floatWindow = floatView;
      this.context = context;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      view.performClick();
      int rawX = (int) event.getRawX();
      int rawY = (int) event.getRawY();
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            floatWindow.pressX = rawX;
            floatWindow.pressY = rawY;
            // lastX and lastY hold the grab offset inside the icon: with the icon at moveToX 100
            // and a press at rawX 130, lastX is 30, so a later drag keeps the finger 30 px from
            // the icon's left edge.
            floatWindow.lastX = rawX - AGPFloatView.moveToX;
            floatWindow.lastY = rawY - AGPFloatView.moveToY;

            // Only a press inside the icon's measured bounds starts a possible tap; a press
            // elsewhere in the layout leaves tapPending false.
            if (floatWindow.lastX <= AGPFloatView.floatIcon.getMeasuredWidth() && floatWindow.lastY <= AGPFloatView.floatIcon.getMeasuredHeight()) {
               floatWindow.tapPending = true;
               AGPFloatView.setAlpha(AGPFloatView.iconParams, 1.0F);
               AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
            } else {
               floatWindow.tapPending = false;
            }
            break;
         // On release, tapPending still true means no move passed the threshold, so the gesture
         // counts as a tap on the icon.
         case MotionEvent.ACTION_UP:
            if (floatWindow.tapPending) {
               if (!AGPFloatView.menuShowing) {
                  if (AGPFloatView.isLeftSide) {
                     AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX, AGPFloatView.moveToY);
                     AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
                     floatWindow.iconBackground.setVisibility(View.VISIBLE);
                     floatWindow.iconBackground.setBackgroundResource(AGPResourceUtil.getDrawableId(context, "kr_23_li"));
                     // In state 3 the menu is a view inside the icon layout that is only made
                     // visible; in any other state menuLayout is added as its own window.
                     if (AGPFloatView.state == 3) {
                        floatWindow.menuRight.setVisibility(View.VISIBLE);
                     } else {
                        // The menu window starts one icon width to the right: with iconSizeDp 48
                        // and density 2.0 it sits 96 px right of moveToX.
                        AGPFloatView.setLayoutPosition(AGPFloatView.windowParams, AGPFloatView.moveToX + (int) (AGPFloatView.iconSizeDp * AGPFloatView.displayMetrics.density), AGPFloatView.moveToY);
                        AGPFloatView.windowManager.addView(AGPFloatView.menuLayout, AGPFloatView.windowParams);
                        floatWindow.menuContainer.setBackgroundResource(AGPResourceUtil.getDrawableId(context, "kr_23_r"));
                     }
                  } else {
                     AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX, AGPFloatView.moveToY);
                     AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
                     floatWindow.iconBackground.setVisibility(View.VISIBLE);
                     floatWindow.iconBackground.setBackgroundResource(AGPResourceUtil.getDrawableId(context, "kr_23_ri"));
                     if (AGPFloatView.state == 3) {
                        floatWindow.menuLeft.setVisibility(View.VISIBLE);
                     } else {
                        // On the right side the menu goes menuSizeDp converted to px left of the
                        // icon, so menuSizeDp 100 at density 2.0 places it 200 px left of moveToX.
                        AGPFloatView.setLayoutPosition(AGPFloatView.windowParams, AGPFloatView.moveToX - (int) (AGPFloatView.menuSizeDp * AGPFloatView.displayMetrics.density), AGPFloatView.moveToY);
                        AGPFloatView.windowManager.addView(AGPFloatView.menuLayout, AGPFloatView.windowParams);
                        floatWindow.menuContainer.setBackgroundResource(AGPResourceUtil.getDrawableId(context, "kr_23_l"));
                     }
                  }
                  // menuShowing keeps addView and removeViewImmediate paired: menuLayout is added
                  // only while the menu is closed and removed only while it is open.
                  AGPFloatView.menuShowing = true;
               } else {
                  // Closing needs the release inside the icon: with moveToX 100 and width 48, rawX
                  // 101 to 148 qualifies, while 100 or 149 leaves the menu open.
                  if (rawX - AGPFloatView.moveToX > 0 && rawX - AGPFloatView.moveToX <= AGPFloatView.floatIcon.getMeasuredWidth() && rawY - AGPFloatView.moveToY > 0 && rawY - AGPFloatView.moveToY <= AGPFloatView.floatIcon.getMeasuredHeight()) {
                     AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX, AGPFloatView.moveToY);
                     AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
                     if (AGPFloatView.state == 3) {
                        floatWindow.menuLeft.setVisibility(View.GONE);
                        floatWindow.menuRight.setVisibility(View.GONE);
                     } else {
                        AGPFloatView.windowManager.removeViewImmediate(AGPFloatView.menuLayout);
                     }
                     floatWindow.iconBackground.setVisibility(View.GONE);
                     AGPFloatView.menuShowing = false;
                  }
               }
            } else {
               // A drag, or a gesture that started outside the icon, recomputes the side instead
               // of toggling the menu.
               AGPFloatView.changeState();
            }
            // Cleared on every release, so the next gesture must begin with a fresh press inside
            // the icon.
            floatWindow.tapPending = false;
            AGPFloatView.moveHandler.sendEmptyMessage(0);
            break;
         case MotionEvent.ACTION_MOVE:
            // While the menu is open the icon stays put and tapPending survives moves, so the
            // release can still close the menu.
            if (!AGPFloatView.menuShowing) {
               // a move of more than 20px turns the press into a drag
               if (Math.abs(floatWindow.pressX - rawX) > 20 || Math.abs(floatWindow.pressY - rawY) > 20) {
                  AGPFloatView.moveToX = rawX - floatWindow.lastX;
                  AGPFloatView.moveToY = rawY - floatWindow.lastY;
                  if (AGPFloatView.moveToX < 0) {
                     AGPFloatView.moveToX = 0;
                  }
                  if (AGPFloatView.moveToY < 0) {
                     AGPFloatView.moveToY = 0;
                  }
                  // Clamping keeps the whole icon on screen: on a 1080 px wide screen with a 48 px
                  // icon, a computed moveToX of 1050 becomes 1032, and a negative value becomes 0.
                  if (AGPFloatView.moveToX + AGPFloatView.floatIcon.getMeasuredWidth() > AGPFloatView.screenWidth) {
                     AGPFloatView.moveToX = AGPFloatView.screenWidth - AGPFloatView.floatIcon.getMeasuredWidth();
                  }
                  if (AGPFloatView.moveToY + AGPFloatView.floatIcon.getMeasuredHeight() > AGPFloatView.screenHeight) {
                     AGPFloatView.moveToY = AGPFloatView.screenHeight - AGPFloatView.floatIcon.getMeasuredHeight();
                  }
                  AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX, AGPFloatView.moveToY);
                  AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
                  // Clearing tapPending makes the later release count as a drag end, not a tap.
                  floatWindow.tapPending = false;
               }
            }
            break;
         default:
            break;
      }
      // Returning true consumes each event, so the view keeps receiving the MOVE and UP events of
      // the gesture.
      return true;
   }
}
