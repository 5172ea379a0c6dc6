// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not here): it records the
// messages the Android side sends to the game's scripts, counts the player calls, and shows a plain
// placeholder view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent to Unity: {object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /** Player calls in order: "init", "pause", "resume", "quit", ... */
    public final List<String> calls = new ArrayList<String>();

    private final Bundle settings = new Bundle();
    private FrameLayout view;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor8888) {
        calls.add("init");
    }

    public View getView() {
        if (view == null) {
            view = new FrameLayout(currentActivity);
            view.setBackgroundColor(Color.rgb(0x20, 0x20, 0x28));
            view.setFocusable(true);
            TextView text = new TextView(currentActivity);
            text.setText("Unity player");
            text.setTextColor(Color.WHITE);
            view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return view;
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void quit() {
        calls.add("quit");
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged");
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        calls.add("onKeyMultiple");
        return true;
    }
}
