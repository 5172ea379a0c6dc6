/*
 * Exercises the share flow: OpenShare, AGPManager.share and the region calls start the share
 * activity, and its buttons are found by walking the view tree and clicked by label. Each
 * channel's result is checked either against static records such as ShareDialog.SHOWN,
 * TwitterSDK.POSTS and Glink's fields, or against the ACTION_SEND intent started for that
 * channel's package. Share results reach Unity only as log lines, which are read back through
 * shareCallbackHeard. Apps are marked installed with install() before any click that needs them.
 * Because a share inside the SDK's operation interval does nothing, tests let 2000 ms pass between
 * shares.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.LooperMode.Mode.PAUSED;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.naver.glink.android.sdk.Glink;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.utils.AGPStorageUtil;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.testsupport.GameRun;
import com.twitter.TwitterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brivavik.android.cqztw.EglsAndroidClass;

/** The share screen and every share channel. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(PAUSED)
public class ShareTest extends SocialTestSupport {

    private static final String URL = "https://game.example/event";

    /** The intent of the share screen the share task asked for. */
    private static Intent shareScreenIntent() {
        // Waits until the share activity is started and keeps only its intent; each test then
        // opens fresh screens from that intent with open() as often as it needs.
        return GameRun.started(AGSShareActivity.class).getIntent();
    }

    /**
     * setup creates, starts and resumes a new share activity for every call.
     */
    private static AGSShareActivity open(Intent intent) {
        return Robolectric.buildActivity(AGSShareActivity.class, intent).setup().get();
    }

    /**
     * Walks the view tree depth first and collects Buttons in child order, so labels come out in
     * layout order; the children of a Button are not searched.
     */
    private static List<Button> buttons(View v, List<Button> out) {
        if (v instanceof Button) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buttons(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> labels(AGSShareActivity screen) {
        List<String> labels = new ArrayList<>();
        for (Button b : buttons(screen.getWindow().getDecorView(), new ArrayList<Button>())) {
            labels.add(b.getText().toString());
        }
        return labels;
    }

    /**
     * Clicks every button with that label, idles the main looper so posted work runs, and asserts
     * that the screen is finishing, which every channel click here must do.
     */
    private static void click(AGSShareActivity screen, String label) {
        for (Button b : buttons(screen.getWindow().getDecorView(), new ArrayList<Button>())) {
            if (label.equals(b.getText().toString())) {
                b.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    private static void assertSent(Intent sent, String pkg, String text, String image) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Compares against a file URI built from the image path, or against null when no image is
        // expected.
        assertEquals(image == null ? null : Uri.fromFile(new File(image)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void openShareOffersFacebookAndLineAndFacebookShares() {
        // Marks Facebook installed and clears the recorded dialogs, so index 0 is this test's
        // share.
        install("com.facebook.katana");
        ShareDialog.SHOWN.clear();

        // "app_icon" is no file: the share task saves that drawable as a PNG first
        EglsAndroidClass.OpenShare("Title", "Text", "app_icon", null);
        Intent screenIntent = shareScreenIntent();
        // The share screen's intent carries the path of the saved PNG under "fileAddress".
        String png = screenIntent.getStringExtra("fileAddress");
        assertTrue(png.endsWith("app_icon.png") && new File(png).isFile());
        AGSShareActivity screen = open(screenIntent);
        assertEquals(Arrays.asList("Facebook", "LINE"), labels(screen));

        click(screen, "Facebook");
        SharePhotoContent shown = (SharePhotoContent) ShareDialog.SHOWN.get(0);
        assertNotNull(shown.getPhotos().get(0).getBitmap());
        // Facebook must report a result of 0 through the share callback.
        assertTrue(shareCallbackHeard(AGSGlobal.TYPE_SHARE_FB, 0));
    }

    @Test
    public void lineSendsToTheLineAppOnlyWhenInstalled() throws Exception {
        EglsAndroidClass.OpenShare("Title", "Text", "app_icon", URL);
        Intent screenIntent = shareScreenIntent();
        String png = screenIntent.getStringExtra("fileAddress");

        // With LINE not installed, the click shows the uninstalled toast and starts nothing; after
        // install, the same intent sends to LINE.
        click(open(screenIntent), "LINE");
        assertEquals(string("egls_share_ln_uninstalled"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        install("jp.naver.line.android");
        click(open(screenIntent), "LINE");
        // LINE receives only the image, with no text extra.
        assertSent(nextStarted(), "jp.naver.line.android", null, png);
        assertTrue(shareCallbackHeard(AGSGlobal.TYPE_SHARE_LN, 0));
    }

    @Test
    public void lineFacebookAndRegionShares() throws Exception {
        install("com.facebook.katana");
        install("jp.naver.line.android");
        ShareDialog.SHOWN.clear();
        // Saves the drawable as a PNG up front, because the direct channel calls below take a file
        // path.
        String png = AGPStorageUtil.saveDrawableToPng(game, "app_icon");

        AGPManager.openLINEShare("Title", "Text", png, null);
        assertSent(nextStarted(), "jp.naver.line.android", null, png);

        AGPManager.openFacebookShare("Title", "Message", png);
        // The Facebook share runs through the main looper, so the looper is idled before the
        // dialog record is read.
        shadowOf(Looper.getMainLooper()).idle();
        SharePhotoContent photo = (SharePhotoContent) ShareDialog.SHOWN.get(0);
        assertNotNull(photo.getPhotos().get(0).getBitmap());

        // Lets the operation interval pass so the next share is not ignored.
        GameRun.pass(2000);
        Bundle bundle = new Bundle();
        bundle.putString("contentTitle", "Title");
        bundle.putString("contentText", "Text");
        bundle.putString("contentImage", png);
        bundle.putString("contentUrl", URL);
        AGPManager.shareInJP(bundle);
        AGSShareActivity screen = open(shareScreenIntent());
        assertEquals(Arrays.asList("Facebook"), labels(screen));
        click(screen, "Facebook");
        // Index 1 because the photo share above is index 0; with a contentUrl set, Facebook shares
        // link content carrying the title, the text as description and the URL instead of a photo.
        ShareLinkContent link = (ShareLinkContent) ShareDialog.SHOWN.get(1);
        assertEquals("Title", link.getContentTitle());
        assertEquals("Text", link.getContentDescription());
        assertEquals(Uri.parse(URL), link.getContentUrl());
        assertTrue(shareCallbackHeard(AGSGlobal.TYPE_SHARE_FB, 0));

        GameRun.pass(2000);
        // With these flags, both the tw and the kr share screens offer only LINE.
        AGPManager.shareInTW(true, false, bundle);
        assertEquals(Arrays.asList("LINE"), labels(open(shareScreenIntent())));
        GameRun.pass(2000);
        AGPManager.shareInKR(true, false, bundle);
        assertEquals(Arrays.asList("LINE"), labels(open(shareScreenIntent())));
    }

    @Test
    public void shareWithoutAnImageSharesTheLinkAndNoDialogStays() {
        install("com.facebook.katana");
        ShareDialog.SHOWN.clear();
        EglsAndroidClass.OpenShare("Title", "Text", null, URL);
        Intent screenIntent = shareScreenIntent();
        // Without an image the screen intent is still produced, and the progress dialog must end
        // up dismissed.
        GameRun.await("progress dismissed", () -> !ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset(); // a second share inside the operation interval shares nothing
        EglsAndroidClass.OpenShare("Title", "Text", null, URL);
        // After reset getLatestDialog is null, so the wait needs the new progress dialog to appear
        // and then be dismissed.
        GameRun.await("progress dismissed", () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());

        // The screen from the first share still works, and Facebook shares link content with the
        // text as description and the URL.
        click(open(screenIntent), "Facebook");
        ShareLinkContent link = (ShareLinkContent) ShareDialog.SHOWN.get(0);
        assertEquals("Text", link.getContentDescription());
        assertEquals(Uri.parse(URL), link.getContentUrl());
    }

    @Test
    public void otherChannelsReachTheirAppsAndUnconfiguredOnesSayInitFail() throws Exception {
        // These flags make exactly the five buttons asserted below visible, in that order.
        AGPManager.setVisibleShareChannel(true, true, true, false, false, true, true);
        AGPManager.share("Title", "Text", "app_icon", URL);
        Intent screenIntent = shareScreenIntent();
        String png = screenIntent.getStringExtra("fileAddress");
        // The labels are read before any app is installed, so which buttons show does not depend
        // on installed apps.
        assertEquals(Arrays.asList("WeChat", "QQ", "Weibo", "Twitter", "Naver Cafe"), labels(open(screenIntent)));

        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            install(pkg);
        }

        click(open(screenIntent), "WeChat");
        Intent wx = nextStarted();
        // WeChat and QQ receive the text and the URL joined by a newline, and WeChat also gets the
        // title as subject; Weibo below receives only the text.
        assertSent(wx, "com.tencent.mm", "Text\n" + URL, png);
        assertEquals("Title", wx.getStringExtra(Intent.EXTRA_SUBJECT));
        click(open(screenIntent), "QQ");
        assertSent(nextStarted(), "com.tencent.mobileqq", "Text\n" + URL, png);
        click(open(screenIntent), "Weibo");
        assertSent(nextStarted(), "com.sina.weibo", "Text", png);

        TwitterSDK.POSTS.clear();
        click(open(screenIntent), "Twitter");
        // The Twitter post joins title, text and URL with newlines, and its second element is the
        // image path.
        assertEquals("Title\nText\n" + URL, TwitterSDK.POSTS.get(0)[0]);
        assertEquals(png, TwitterSDK.POSTS.get(0)[1]);

        click(open(screenIntent), "Naver Cafe");
        // The Naver Cafe article is the title, the text plus newline plus URL, and the image path.
        assertEquals(Arrays.asList("Title", "Text\n" + URL, png), Arrays.asList(Glink.lastArticle));

        for (int type : new int[]{AGSGlobal.TYPE_SHARE_WX, AGSGlobal.TYPE_SHARE_QQ, AGSGlobal.TYPE_SHARE_WB,
                AGSGlobal.TYPE_SHARE_TW, AGSGlobal.TYPE_SHARE_NV}) {
            assertTrue("channel " + type, shareCallbackHeard(type, 0));
        }

        // Even with WeChat installed, removing its app id makes the click show the init-fail toast
        // and start nothing.
        meta.remove("wx_app_id");
        click(open(screenIntent), "WeChat");
        assertEquals(string("egls_share_wx_init_fail"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
