/*
 * Drives the floating icon shown after login by sending touch events straight to its icon view,
 * and checks its docking, its menu toggle, where its menu item leads and the position it saves; a
 * second test checks the auto-scaling text view in a laid-out screen. Every gesture helper reads
 * AGPFloatView's static moveToX and moveToY, so each gesture starts just inside the icon's current
 * corner. Each gesture also advances the paused main looper so that posted work runs. newProcess
 * clears those statics, so the following initViews must rebuild them from the config file, which
 * is how the restored "top" value is proven.
 */
package com.norlavex.platform.views;

import static com.norlavex.testsupport.GameRun.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.platform.account.AccountRun;
import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.FloatViewManager;
import com.norlavex.platform.db.AGPAccountDbHelper;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.AGPResourceUtil;
import com.norlavex.platform.utils.AGPStorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;

/** The float view after login, and AGPAutoScaleMinSizeTextView in a layout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FloatViewTest {

    /**
     * Builds one MotionEvent at the given raw coordinates, with down time and event time both set
     * to now, and hands it to the icon. It then recycles the event and lets 10 ms pass on the main
     * looper, so handlers posted by this touch run before the next event.
     */
    private static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        AGPFloatView.floatIcon.dispatchTouchEvent(event);
        event.recycle();
        pass(10);
    }

    private static void tap() {
        // The 2 px offset puts the point inside the icon; a down and an up at the same point with
        // no move is what the test below treats as a tap that toggles menuShowing.
        touch(MotionEvent.ACTION_DOWN, AGPFloatView.moveToX + 2, AGPFloatView.moveToY + 2);
        touch(MotionEvent.ACTION_UP, AGPFloatView.moveToX + 2, AGPFloatView.moveToY + 2);
    }

    private static void clickMenu() {
        // The menu item is looked up by resource name through AGPResourceUtil, and 10 ms pass
        // after the click so its posted work runs.
        AGPFloatView.menuLayout.findViewById(AGPResourceUtil.getViewId(RuntimeEnvironment.getApplication(),
                "floatview_main_textview_usercenter")).performClick();
        pass(10);
    }

    /**
     * Starts from inside the icon, then sends a single MOVE and an UP at the target; the test
     * expects the icon to snap to an edge afterwards, for example dragging to x equal to
     * screenWidth docks it right.
     */
    private static void drag(int toX, int toY) {
        int x = AGPFloatView.moveToX + 2;
        int y = AGPFloatView.moveToY + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** A fresh process: the float view's once-per-process state is built again from the config. */
    private static void newProcess() {
        AGPFloatView.windowManager = null;
        AGPFloatView.windowParams = null;
        AGPFloatView.iconParams = null;
        // With the coordinates zeroed, any nonzero moveToY seen after initViews can only have come
        // from the saved config.
        AGPFloatView.moveToX = 0;
        AGPFloatView.moveToY = 0;
    }

    @Test
    public void floatViewOpensTheMenuAndKeepsItsPlace() throws Exception {
        AccountRun run = new AccountRun();
        // Removes any float view an earlier test left for this game before the statics are reset,
        // so this test starts with no icon attached.
        FloatViewManager.getInstance().destroy(run.game);
        newProcess();
        try {
            run.init();
            run.quickLogin();
            AGPManager.showFloatView();
            pass(100);
            assertTrue(AGPFloatView.iconLayout.isAttachedToWindow());
            // The test treats an alpha of 0.5 as the docked state and checks it again after every
            // drag.
            assertEquals(0.5f, AGPFloatView.iconParams.alpha, 0.01f); // docked at the edge

            tap();
            assertTrue(AGPFloatView.menuShowing);
            assertTrue(AGPFloatView.menuLayout.isAttachedToWindow());
            clickMenu();
            // For a guest account the user-center item opens the bind screen, and opening it must
            // detach the icon and close the menu.
            run.open(AGPBindAccountActivity.class); // a guest binds first
            assertFalse(AGPFloatView.iconLayout.isAttachedToWindow());
            assertFalse(AGPFloatView.menuShowing);

            AGPAccountDbHelper db = new AGPAccountDbHelper(RuntimeEnvironment.getApplication());
            // Changing the stored account type makes the same menu item lead to the user center
            // instead of the bind screen.
            db.updateField("account_type", "1"); // the saved account is now an EGLS account
            db.close();
            AGPManager.showFloatView();
            tap();
            clickMenu();
            run.open(AGPUserCenterActivity.class);

            AGPManager.showFloatView();
            // The measured icon width is what the expected docked positions are computed from.
            int width = AGPFloatView.floatIcon.getMeasuredWidth();
            int screen = AGPFloatView.screenWidth;
            for (int i = 0; i < 2; i++) { // two drags in a row behave alike
                drag(screen, 300);
                assertFalse(AGPFloatView.menuShowing);
                // Worked example: with a 480 px screen and a 60 px icon, moveToX becomes 420 while
                // iconParams.x is 450, so half the icon sits past the right edge.
                assertEquals(screen - width, AGPFloatView.moveToX);
                assertEquals(screen - width / 2, AGPFloatView.iconParams.x); // docked right
                assertEquals(0.5f, AGPFloatView.iconParams.alpha, 0.01f);
            }
            tap();
            assertTrue(AGPFloatView.menuShowing);
            int menuX = AGPFloatView.windowParams.x; // the menu opens to the icon's left
            // The whole menu must fit between the screen's left edge and the icon's left side.
            assertTrue(menuX >= 0 && menuX + AGPFloatView.menuLayout.getMeasuredWidth() <= AGPFloatView.moveToX);
            tap();
            assertFalse(AGPFloatView.menuShowing);
            drag(0, 300);
            // Docked left puts half the icon past the left edge, so x is minus half the width.
            assertEquals(-width / 2, AGPFloatView.iconParams.x); // docked left
            int movedY = AGPFloatView.moveToY;
            // The drag starts at moveToY + 2 and moves to 300, so the icon moves by 300 - (moveToY
            // + 2), which leaves moveToY at 298.
            assertEquals(300 - 2, movedY);
            AGPManager.hideFloatView(); // saves the position

            HashMap<String, String> saved = new HashMap<>();
            // Reads the config file into a map; its "top" entry must hold the y that hideFloatView
            // saved.
            AGPStorageUtil.readConfigFile(AGPConfigManager.getInstance().getConfigFile(), saved);
            assertEquals(String.valueOf(movedY), saved.get("top"));
            newProcess();
            // Because newProcess cleared the statics first, the y asserted next must have been
            // read back from the file.
            new AGPFloatView().initViews(run.game);
            assertEquals(movedY, AGPFloatView.moveToY);
            assertEquals(movedY, AGPFloatView.iconParams.y);
        } finally {
            // Stops the platform server even when an assertion above fails.
            run.stop();
        }
    }

    /**
     * Native graphics mode is used so that Paint.measureText returns real glyph widths, which the
     * shrink assertions below rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoScaleTextShrinksNotBelowItsMinimum() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Inflating with a throwaway FrameLayout parent and attach set to false resolves the
        // root's layout params without attaching it.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(
                AGPResourceUtil.getLayoutId(context, "egls_agp_usercenter_layout"), new FrameLayout(context), false);
        AGPAutoScaleMinSizeTextView text = (AGPAutoScaleMinSizeTextView) root.findViewById(
                AGPResourceUtil.getViewId(context, "tv_usercenter_account"));
        float original = text.getTextSize();
        // The lower bound is read from the dimen resource by name, in pixels.
        float minimum = context.getResources().getDimensionPixelSize(context.getResources()
                .getIdentifier("egls_agp_account_min_text", "dimen", context.getPackageName()));

        text.setText("account_name_1"); // a little too wide for 200px at the layout's size
        layout(root, 200);
        // The usable text width is the view width minus its horizontal padding, and the shrunken
        // text must fit inside it.
        int room = text.getWidth() - text.getPaddingLeft() - text.getPaddingRight();
        assertTrue(text.getTextSize() < original);
        assertTrue(text.getTextSize() > minimum);
        assertTrue(text.getPaint().measureText("account_name_1") <= room);

        text.setText("an_account_name_far_too_long_to_fit_even_at_the_smallest_size_allowed");
        // This text is too long even at the minimum size, so the size must stop at the minimum
        // rather than keep shrinking.
        layout(root, 300);
        assertEquals(minimum, text.getTextSize(), 0.01f);
        // Checks that the minimum differs from the layout's size, otherwise the clamp assertion
        // would pass without any shrinking.
        assertNotEquals(original, minimum, 0.01f);
    }

    /**
     * Measures the view with an exact width and a fixed 800 px height, then lays it out at the
     * origin; this pass is where the text view is expected to resize for the given width.
     */
    private static void layout(View root, int width) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, 800);
    }
}
