package com.norlavex.platform.components;

import android.app.Activity;

import com.norlavex.platform.views.AGPFloatView;

/**
 * Holds the one float view of the game activity; every call does nothing before init.
 * "Showing" is what the game asked for (showFloatView / hideFloatView), so resume only shows the
 * icon again when the game wants it.
 */
public class FloatViewManager {

    private static FloatViewManager instance = null;

    private AGPFloatView floatView = null;
    private boolean isShowing = false;

    private FloatViewManager() {
    }

    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // A second init keeps the first view; only destroy lets a new one be built.
        if (floatView == null) {
            floatView = new AGPFloatView();
            floatView.initViews(activity);
        }
    }

    public void setShowing(boolean isShowing) {
        // Records the game's wish only; it neither shows nor hides the icon.
        this.isShowing = isShowing;
    }

    public void show(Activity activity) {
        if (floatView != null) {
            floatView.showIcon(activity);
        }
    }

    /**
     * The icon's position is saved whenever it leaves the screen, so a drag survives a restart.
     */
    public void hide(Activity activity) {
        if (floatView != null) {
            // The position is saved only from an attached icon.
            if (floatView.isAttached()) {
                AGPFloatView.savePosition();
            }
            floatView.hideIcon(activity);
        }
    }

    public void pause(Activity activity) {
        // Hides without touching isShowing, so resume can bring the icon back.
        hide(activity);
    }

    public void resume(Activity activity) {
        if (isShowing) {
            show(activity);
        }
    }

    public void destroy(Activity activity) {
        hide(activity);
        // Dropped after hiding, so the next init builds a new view.
        floatView = null;
    }
}
