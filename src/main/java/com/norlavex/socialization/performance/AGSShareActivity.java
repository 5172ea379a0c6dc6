/*
 * Builds the share screen in code: it reads the four share extras from the starting intent, then
 * lays out a white vertical list with a heading and one full-width button for each share channel
 * AGSHelper reports as open. Each button runs its AGSHelper share method with this activity and
 * the stored extras, so one tap shares once. With no extras the fields stay null and are passed on
 * as null; with no channel open, only the heading is shown.
 */
package com.norlavex.socialization.performance;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSResUtil;

/**
 * The share screen AGSHelper.openShare starts: one button per channel that is switched on, each
 * sharing the extras (title, content, fileAddress, contentUrl) through that channel, then closing.
 */
public class AGSShareActivity extends Activity {

    /**
     * Filled once in onCreate and read later by the buttons' runnables.
     */
    private String title;
    private String content;
    private String fileAddress;
    private String contentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the four fields stay null.
        if (extras != null) {
            title = extras.getString("title");
            content = extras.getString("content");
            fileAddress = extras.getString("fileAddress");
            contentUrl = extras.getString("contentUrl");
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        // Sixteen density-independent pixels in pixels; for example, density 2.0 gives 32 px on
        // every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView heading = new TextView(this);
        // The text comes from a string resource looked up by name through AGSResUtil, so each app
        // supplies its own wording.
        heading.setText(AGSResUtil.getStringId(this, "egls_share_screen_title"));
        heading.setTextColor(Color.BLACK);
        heading.setTextSize(20);
        // Bottom padding only, to separate the heading from the first button.
        heading.setPadding(0, 0, 0, pad);
        root.addView(heading);

        final AGSHelper helper = AGSHelper.getInstance();
        if (helper.isOpenWechatShare()) {
            addButton(root, "egls_share_btn_wx", new Runnable() {
                public void run() {
                    helper.wxShare(AGSShareActivity.this, title, content, fileAddress, contentUrl, false);
                }
            });
        }
        if (helper.isOpenQQShare()) {
            addButton(root, "egls_share_btn_qq", new Runnable() {
                public void run() {
                    helper.qqShare(AGSShareActivity.this, title, content, fileAddress, contentUrl);
                }
            });
        }
        if (helper.isOpenWeiboShare()) {
            addButton(root, "egls_share_btn_wb", new Runnable() {
                public void run() {
                    helper.wbShare(AGSShareActivity.this, title, content, fileAddress, contentUrl);
                }
            });
        }
        if (helper.isOpenFacebookShare()) {
            addButton(root, "egls_share_btn_fb", new Runnable() {
                public void run() {
                    helper.fbShare(AGSShareActivity.this, title, content, fileAddress, contentUrl);
                }
            });
        }
        if (helper.isOpenLineShare()) {
            addButton(root, "egls_share_btn_ln", new Runnable() {
                public void run() {
                    helper.lnShare(AGSShareActivity.this, title, content, fileAddress, contentUrl);
                }
            });
        }
        if (helper.isOpenTwitterShare()) {
            addButton(root, "egls_share_btn_tw", new Runnable() {
                public void run() {
                    helper.twShare(AGSShareActivity.this, title, content, fileAddress, contentUrl);
                }
            });
        }
        if (helper.isOpenNaverCafeShare()) {
            addButton(root, "egls_share_btn_nv", new Runnable() {
                public void run() {
                    helper.nvShare(AGSShareActivity.this, title, content, fileAddress, contentUrl);
                }
            });
        }
        setContentView(root);
    }

    /**
     * textName is the name of a string resource; the share runs inside the click handler, before
     * the screen finishes.
     */
    private void addButton(LinearLayout root, String textName, final Runnable share) {
        Button button = new Button(this);
        button.setText(AGSResUtil.getStringId(this, textName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share.run();
                finish();
            }
        });
        // Buttons fill the width and wrap their height, stacked in the order they were added.
        root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
