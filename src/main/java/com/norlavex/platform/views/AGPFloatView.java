/*
 * Manages a draggable floating icon shown in its own window through WindowManager, plus a menu
 * layout and a saved screen position. initViews must run first: it caches the window manager,
 * screen size and density, builds two sets of window params, and restores the last position from
 * the config file. It also inflates both layouts and wires the touch and click listeners. showIcon
 * adds the icon window and posts a message to AGPFloatViewHandler, which docks the icon against a
 * side edge; hideIcon removes the windows. Most state is static and is shared with the handler and
 * listener classes in this package.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.components.AGPLoginType;
import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;

public final class AGPFloatView {
	private static View.OnTouchListener touchListener;
	/**
	 * Chooses the handler's branch: 0 docks the icon on its current side, 3 first snaps it to the
	 * left edge, and any other value does nothing. initViews sets it to 0 when it first obtains
	 * the window manager.
	 */
	static int state = 0;
	static ImageView floatIcon;
	static WindowManager windowManager;
	static LinearLayout iconLayout;
	static LinearLayout menuLayout;
	static WindowManager.LayoutParams windowParams;
	static WindowManager.LayoutParams iconParams;
	/**
	 * The icon's top-left position in screen pixels. savePosition stores it as "left" and "top" in
	 * the config map, and initViews restores it from there.
	 */
	static int moveToX = 0;
	static int moveToY = 0;
	static int screenWidth = 0;
	static int screenHeight = 0;
	/**
	 * Sizes are in dp; multiply by displayMetrics.density for pixels. Example: at density 3.0,
	 * 36dp is 108px.
	 */
	static int iconSizeDp = 36;
	private static int defaultOffsetDp = 42;
	static int menuSizeDp = 88;
	static boolean menuShowing = false;
	static DisplayMetrics displayMetrics;
	/**
	 * True when the icon's horizontal center is at or left of the screen's middle; decides which
	 * edge the handler docks against.
	 */
	static boolean isLeftSide = true;
	LinearLayout iconBackground;
	LinearLayout menuLeft;
	LinearLayout menuRight;
	LinearLayout menuContainer;
	AGPAccountDbHelper dbHelper;
	int pressX = 0;
	int pressY = 0;
	int lastX = 0;
	int lastY = 0;
	private boolean attached = false;
	boolean tapPending = false;
	/**
	 * Created during class initialization with the no-argument constructor, so it uses the looper
	 * of the thread that first loads this class.
	 */
	static Handler moveHandler = new AGPFloatViewHandler();

	static void setAlpha(WindowManager.LayoutParams params, float alpha) {
		params.alpha = alpha;
	}

	/**
	 * Reads account_type from the first row of the local account table, closes the cursor and the
	 * helper, and hides the icon. A quick-login account, stored as AGPLoginType's ordinal and
	 * compared as its decimal string, goes to the bind-account screen. Any other account, or no
	 * row at all, opens the user center.
	 */
	static void openUserCenter(AGPFloatView floatView, Context context) {
		String accountType = null;
		floatView.dbHelper = new AGPAccountDbHelper(context);
		Cursor cursor = floatView.dbHelper.queryAccount();
		if (cursor != null && cursor.moveToFirst()) {
			accountType = cursor.getString(cursor.getColumnIndex("account_type"));
		}
		if (cursor != null) {
			cursor.close();
		}
		floatView.dbHelper.close();
		floatView.hideIcon(context);
		// Quick accounts are sent to the bind screen instead of the user center
		if ((AGPLoginType.Quick.ordinal() + "").equals(accountType)) {
			context.startActivity(new Intent(context, AGPBindAccountActivity.class));
		} else {
			context.startActivity(new Intent(context, AGPUserCenterActivity.class));
		}
	}

	/**
	 * Called by the menu's click listeners: openUserCenter hides the icon, which also removes an
	 * open menu window, so only the menu flag is left to clear.
	 */
	final void onMenuItemClick(Context context) {
		openUserCenter(this, context);
		menuShowing = false;
	}

	/**
	 * Called at the end of every drag: recomputes the side from where the icon was dropped; the
	 * icon docks only where it touches that edge.
	 */
	static void changeState() {
		updateSide();
	}

	static void setLeftSide() {
		isLeftSide = true;
	}

	static void updateSide() {
		// Integer arithmetic. Example: screenWidth 1080 and an icon 108px wide: moveToX 480 gives
		// center 534, which is at most 540, so left; moveToX 490 gives 544, so right.
		if (moveToX + floatIcon.getMeasuredWidth() / 2 <= screenWidth / 2) {
			isLeftSide = true;
		} else {
			isLeftSide = false;
		}
	}

	public final boolean isAttached() {
		return attached;
	}

	public static void updateScreenSize() {
		// getRealSize gives the full display size including system decoration areas, while the
		// fallback uses the older getWidth and getHeight. Both reflect the rotation at the time of
		// the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point temp = new Point();
			windowManager.getDefaultDisplay().getRealSize(temp);
			screenWidth = temp.x;
			screenHeight = temp.y;
		} else {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}
	}

	static void setLayoutPosition(WindowManager.LayoutParams layoutParams, int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
	}

	/**
	 * Puts the position into the shared config map and rewrites the whole config file.
	 * writeConfigFile writes nothing if the file does not exist yet, and the position then lives
	 * only in memory.
	 */
	public static void savePosition() {
		AGPLogger.log("[AGPFloatView][savePoint():moveToX = " + moveToX + "]");
		AGPLogger.log("[AGPFloatView][savePoint():moveToY = " + moveToY + "]");
		AGPConfigManager.getInstance().getConfigMap().put("left", moveToX + "");
		AGPConfigManager.getInstance().getConfigMap().put("top", moveToY + "");
		AGPStorageUtil.writeConfigFile(AGPConfigManager.getInstance().getConfigFile(), AGPConfigManager.getInstance().getConfigMap());
	}

	private TextView userCenterText;

	/**
	 * Each block runs only while its static target is null, so later calls, from any instance,
	 * reuse the existing params, layouts and listeners. The instance fields iconBackground,
	 * menuLeft, menuRight and menuContainer are set only by the call that builds iconParams.
	 */
	public final void initViews(Context context) {

		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			updateScreenSize();
			state = 0;
			displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}
		if (windowParams == null) {
			windowParams = new WindowManager.LayoutParams();
			// TYPE_PHONE on API 25 and above or below 19, and TYPE_TOAST in between. The same
			// choice is repeated for iconParams below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
					else {
						windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				windowParams.flags = 201328168;
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					windowParams.flags = 201328168;
				else {
					windowParams.flags = 1576;
				}
			}
			// x and y are offsets from the top-left corner.
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			// Loads saved key=value pairs into the shared config map; a missing file leaves the
			// map as it was.
			AGPStorageUtil.readConfigFile(AGPConfigManager.getInstance().getConfigFile(), AGPConfigManager.getInstance().getConfigMap());
			// With no saved entries, moveToX and moveToY keep their current values (0 on first
			// load) and isLeftSide is not recomputed.
			if ((AGPConfigManager.getInstance().getConfigMap() != null) && (AGPConfigManager.getInstance().getConfigMap().size() > 0)) {
				String topValue = (String) AGPConfigManager.getInstance().getConfigMap().get("top");
				String leftValue = (String) AGPConfigManager.getInstance().getConfigMap().get("left");
				if ((leftValue != null) && (leftValue.length() != 0))
					moveToX = Integer.parseInt(leftValue);
				else {
					moveToX = 0;
				}
				if ((topValue != null) && (topValue.length() != 0))
					moveToY = Integer.parseInt(topValue);
				else {
					// Example: screenHeight 1920 and density 3.0: defaultOffsetDp / 2 is 21, 21 *
					// 3.0 is 63, so moveToY = 960 - 63 = 897.
					moveToY = (int) (screenHeight / 2 - defaultOffsetDp / 2 * displayMetrics.density);
				}
				// Same midpoint test as updateSide, but with the configured icon size, because the
				// icon is not measured yet. Example: density 3.0 and width 1080: 18 * 3.0 is 54,
				// so moveToX up to 486 counts as left.
				if (moveToX + iconSizeDp / 2 * displayMetrics.density <= screenWidth / 2)
					isLeftSide = true;
				else {
					isLeftSide = false;
				}
			}
			AGPLogger.log("[AGPFloatView][loadPoint():moveToX = " + moveToX + "]");
			AGPLogger.log("[AGPFloatView][loadPoint():moveToY = " + moveToY + "]");
			// These params start one icon width to the right of the icon's x. Example: moveToX 0
			// at density 3.0 gives x = 108.
			setLayoutPosition(windowParams, moveToX + (int) (iconSizeDp * displayMetrics.density), moveToY);
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.format = PixelFormat.RGBA_8888;
		}
		if (iconParams == null) {
			iconParams = new WindowManager.LayoutParams();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				iconParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					iconParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						iconParams.type = WindowManager.LayoutParams.TYPE_TOAST;
					else {
						iconParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				iconParams.flags = 201328168;
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					iconParams.flags = 201328168;
				else {
					iconParams.flags = 1576;
				}
			}
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			setLayoutPosition(iconParams, moveToX, moveToY);
			iconParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			iconParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			iconParams.format = PixelFormat.RGBA_8888;
			touchListener = new FloatViewTouchListener(this, context);
			LayoutInflater inflater = LayoutInflater.from(context);
			iconLayout = (LinearLayout) inflater.inflate(
					AGPResourceUtil.getLayoutId(context, "egls_agp_floatview_icon_layout"), null);

			menuLayout = (LinearLayout) inflater.inflate(
					AGPResourceUtil.getLayoutId(context, "egls_agp_floatview_menu_layout"), null);
			// menuLeft and menuRight are looked up in iconLayout, not menuLayout, so the icon
			// layout must contain these ids. A missing id makes findViewById return null, and the
			// setOnClickListener call then throws.
			iconBackground = (LinearLayout) iconLayout.findViewById(AGPResourceUtil.getViewId(context,
					"ll_floatview_icon_bg"));
			menuLeft = (LinearLayout) iconLayout.findViewById(AGPResourceUtil.getViewId(context,
					"ll_floatview_menu_left"));
			menuLeft.setOnClickListener(new FloatViewClickListener(this, context));
			menuRight = (LinearLayout) iconLayout.findViewById(AGPResourceUtil.getViewId(context,
					"ll_floatview_menu_right"));
			menuRight.setOnClickListener(new FloatViewSecondClickListener(this, context));
			floatIcon = (ImageView) iconLayout.findViewById(AGPResourceUtil.getViewId(context,
					"floatview_main_imageview_icon"));
			floatIcon.setOnTouchListener(touchListener);
			menuContainer = (LinearLayout) menuLayout.findViewById(AGPResourceUtil.getViewId(context,
					"floatview_main_linearlayout_menu"));

			// Unspecified specs let the layouts be measured before attaching.
			// This gives getMeasuredWidth a value for the edge calculations.
			iconLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			menuLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// Unlike the two menu halves, this text view is looked up in menuLayout.
			userCenterText = (TextView) menuLayout.findViewById(AGPResourceUtil.getViewId(context,
					"floatview_main_textview_usercenter"));
			userCenterText.setOnClickListener(new FloatViewThirdClickListener(this, context));

		}
	}

	/**
	 * Adds the icon window, with its background and both menu halves hidden, only if it is not
	 * already attached, and then clears the menu flag. Every exception is swallowed without
	 * logging.
	 */
	public final void showIcon(Context context) {
		try {
			AGPFloatView.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			// The attached flag stops the icon being added twice. It is set after addView, so a
			// failed add is tried again by the next showIcon.
			if (!isAttached()) {
				if (iconBackground != null) {
					iconBackground.setVisibility(View.GONE);
				}
				if (menuLeft != null) {
					menuLeft.setVisibility(View.GONE);
				}
				if (menuRight != null) {
					menuRight.setVisibility(View.GONE);
				}
				if ((windowManager != null) && (iconLayout != null) && (iconParams != null)) {
					windowManager.addView(iconLayout, iconParams);
				}
				attached = true;
				menuShowing = false;
				// The handler branches on AGPFloatView.state, not on this message's what value,
				// and runs after this method returns, on the handler's looper.
				moveHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Removes the icon window, and the menu window if the menu flag is set; removeViewImmediate
	 * detaches at once. attached is cleared before the removal, so a failed removal is not
	 * retried. Exceptions are swallowed. menuShowing is left set; onMenuItemClick clears it after
	 * calling here.
	 */
	public final void hideIcon(Context context) {
		try {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			if (iconBackground != null) {
				iconBackground.setVisibility(View.GONE);
			}
			if (windowManager != null) {
				if ((isAttached()) && (iconLayout != null)) {
					attached = false;
					windowManager.removeViewImmediate(iconLayout);
				}
				if ((menuShowing) && (menuLayout != null)) {
					windowManager.removeViewImmediate(menuLayout);
				}
			}
		} catch (Exception e) {

		}
	}
}
