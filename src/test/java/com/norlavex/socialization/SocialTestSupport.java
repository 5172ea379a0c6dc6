/*
 * Shared base of the social tests: before each test it marks external storage mounted, starts a
 * GameRun and runs Init, and after each test it stops the server. It exposes the app, the game
 * activity and the live meta-data bundle. Its helpers mark packages installed, pop started
 * activities, read strings by resource name and search the share callback's log lines.
 */
package com.norlavex.socialization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.norlavex.testsupport.GameRun;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import tsjj.renvevia.com.activity.TSJJNativeActivity;

/** Shared start of the social tests: the game launched and Unity's Init answered by the platform server. */
public abstract class SocialTestSupport {
    protected GameRun run;
    protected Application app;
    protected Bundle meta;
    protected TSJJNativeActivity game;

    @Before
    public void startGameAndInit() throws Exception {
        // Marks external storage mounted before the game starts, so that code checking the storage
        // state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run = new GameRun();
        run.init();
        game = run.game;
        app = RuntimeEnvironment.getApplication();
        // The live meta-data bundle; tests remove keys from it to simulate a missing
        // configuration.
        meta = GameRun.metaData();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** Unity's share callback only logs what it hears. */
    protected static boolean shareCallbackHeard(int type, int result) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidClass")) {
            // The trailing comma keeps the type exact: a search for type 1 with result 0 cannot
            // match a line for type 10.
            if (item.msg.startsWith("share listener : " + type + ", " + result + ",")) {
                return true;
            }
        }
        return false;
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package in the shadow package manager with only its name filled in.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each call pops one intent from the application's queue of started activities and returns
     * null when the queue is empty.
     */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
