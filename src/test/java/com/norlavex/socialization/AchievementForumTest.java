/*
 * Checks that opening achievements starts the Play Games achievements screen after a Google
 * sign-in and OnEnterGame, and that nothing starts once the games app id is removed from the
 * manifest meta-data and Init runs again. It also checks that the Naver cafe call opens the screen
 * chosen by its number, passing the cafe id and the user id. When no cafe id is configured, that
 * call shows the init-fail toast instead. Setup and the shared meta bundle come from
 * SocialTestSupport, and removing a key from that bundle takes effect the next time the app reads
 * it.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.LooperMode.Mode.PAUSED;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.naver.glink.android.sdk.Glink;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.socialization.google.signin.GoogleSignInActivity;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import brivavik.android.cqztw.EglsAndroidClass;

/** Achievements and the Naver cafe. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(PAUSED)
public class AchievementForumTest extends SocialTestSupport {

    private void signInWithGoogle() {
        // Sets the account that the sign-in flow will hand back.
        GoogleSignIn.setTestUser("g-1001", "Player One");
        // The callbacks do nothing; the test only drives the sign-in activity and checks that it
        // finishes.
        GoogleSignInHelper.getInstance().login(GoogleSignInHelper.LOGIN_MODE_NORMAL, game,
                new GoogleSignInHelper.GoogleSignInCallback() {
                    public void onSuccess(String token, String uid) {
                    }

                    public void onCancel() {
                    }

                    public void onError() {
                    }
                });
        // Builds the sign-in activity from the intent the helper started, then answers its
        // account-picker request with RESULT_OK and an empty intent.
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, nextStarted()).setup().get();
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertTrue(signIn.isFinishing());
        // Drains every activity started during sign-in, so that later nextStarted checks see only
        // new starts.
        while (nextStarted() != null) {
            // the sign-in screens
        }
    }

    @Test
    public void achievementsOpenAfterGoogleSignInAndEnterGame() throws Exception {
        signInWithGoogle();
        EglsAndroidClass.OnEnterGame();
        // Idles the main looper so work posted by OnEnterGame runs before achievements are opened.
        shadowOf(Looper.getMainLooper()).idle();
        AGPManager.openAchievement();

        ShadowActivity.IntentForResult achievements = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, achievements.intent.getAction());
        // Both the action and the fixed request code of the started intent are checked.
        assertEquals(5001, achievements.requestCode);

        // no games app id in the manifest: achievements stay off
        meta.remove("com.google.android.gms.games.APP_ID");
        // Runs Init again so the SDK rereads the meta-data, now without the games app id.
        run.init();
        EglsAndroidClass.OnEnterGame();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the sign-in screens the game starts, so the final null check sees only what
        // openAchievement starts.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // the sign-in screen started from the game
        }
        AGPManager.openAchievement();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void naverCafeOpensTheChosenScreenOrSaysNotConfigured() throws Exception {
        // According to the assertions, screen number 1 opens the notice screen and 4 opens the
        // profile screen.
        AGPManager.openNaverCafeForum(game, 1, "user-7");
        assertEquals(Glink.SCREEN_NOTICE, Glink.lastScreen);
        assertEquals(28290, Glink.lastCafeId);
        assertEquals("user-7", Glink.gameUserId);
        AGPManager.openNaverCafeForum(game, 4, "user-7");
        assertEquals(Glink.SCREEN_PROFILE, Glink.lastScreen);

        // Clears lastScreen so the final assertNull proves that no screen opened after the cafe id
        // was removed.
        Glink.lastScreen = null;
        meta.remove("naver_cafe_id");
        AGPManager.openNaverCafeForum(game, 1, "user-7");
        assertEquals(app.getString(app.getResources().getIdentifier("egls_share_tw_init_fail", "string",
                app.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertNull(Glink.lastScreen);
    }
}
