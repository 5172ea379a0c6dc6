/*
 * Docks the floating icon on the handler's thread, reading and writing AGPFloatView's static
 * fields. In state 0, with the menu closed, an icon touching its side edge is made half
 * transparent and moved half its width past that edge. State 3 first snaps the icon to the left
 * edge and then docks it the same way. Other states do nothing, and every exception is swallowed.
 */
package com.norlavex.platform.views;

import android.os.Handler;
import android.os.Message;

final class AGPFloatViewHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (AGPFloatView.state) {
			case 0:
				// dim the icon and tuck half of it behind the screen edge it sits on
				if (AGPFloatView.isLeftSide) {
					if ((!AGPFloatView.menuShowing) && (AGPFloatView.moveToX <= 0)) {
						AGPFloatView.iconParams.alpha = 0.5F;
						// Example: moveToX 0 and an icon 108px wide: the window x becomes -54, so
						// half the icon stays visible. moveToX itself is unchanged, so
						// savePosition records the undocked spot.
						AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX - AGPFloatView.floatIcon.getMeasuredWidth() / 2, AGPFloatView.moveToY);
						AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
					}
				} else if ((!AGPFloatView.menuShowing) && (AGPFloatView.moveToX + AGPFloatView.floatIcon.getMeasuredWidth() >= AGPFloatView.screenWidth)) {
					AGPFloatView.iconParams.alpha = 0.5F;
					AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX + AGPFloatView.floatIcon.getMeasuredWidth() / 2, AGPFloatView.moveToY);
					AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
				}
				break;
			case 3:
				// Snapping sets moveToX to 0, so the check below then always docks the icon unless
				// the menu is showing.
				if (AGPFloatView.moveToX > 0) {
					AGPFloatView.moveToX = 0;
					AGPFloatView.isLeftSide = true;
					AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX, AGPFloatView.moveToY);
					AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
				}
				if ((!AGPFloatView.menuShowing) && (AGPFloatView.moveToX <= 0)) {
					AGPFloatView.iconParams.alpha = 0.5F;
					AGPFloatView.setLayoutPosition(AGPFloatView.iconParams, AGPFloatView.moveToX - AGPFloatView.floatIcon.getMeasuredWidth() / 2, AGPFloatView.moveToY);
					AGPFloatView.windowManager.updateViewLayout(AGPFloatView.iconLayout, AGPFloatView.iconParams);
				}
				break;
			default:
				return;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
}
