/*
 * Shows the account name and uid that NativeManager holds from its last successful answer. They
 * are read once in onCreate, so a change while the screen is open is not shown. The close button
 * only finishes this screen.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResourceUtil;

/**
 * The logged-in account: its name and uid, and a close button.
 */
public class AGPUserCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, views and strings are looked up by resource name at runtime through
        // AGPResourceUtil.
        setContentView(AGPResourceUtil.getLayoutId(this, "egls_agp_usercenter_layout"));
        ((TextView) findViewById(AGPResourceUtil.getViewId(this, "tv_usercenter_account")))
                .setText(NativeManager.getLoginPassportAccount());
        ((TextView) findViewById(AGPResourceUtil.getViewId(this, "tv_usercenter_uid")))
                .setText(getString(AGPResourceUtil.getStringId(this, "egls_agp_account_uid"),
                        NativeManager.getLoginPassportAccountId()));
        findViewById(AGPResourceUtil.getViewId(this, "btn_usercenter_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
