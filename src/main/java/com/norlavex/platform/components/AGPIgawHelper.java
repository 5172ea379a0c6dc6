package com.norlavex.platform.components;

import android.app.Activity;

import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.norlavex.platform.interfaces.OnAGPIgawPopUpCallback;

/**
 * IGAW (kr statistics, push and popups) for the game activity.
 */
public final class AGPIgawHelper {
    /**
     * Popup space shown after a kr login.
     */
    public static final String SPACE_KEY_EGLS_LOGIN = "egls_login";
    /**
     * Popup space shown when init opens IGAW.
     */
    static final String SPACE_KEY_EGLS_START = "egls_start";

    /**
     * True only after initialize and enableService both returned in openIgawServicePush; nothing
     * here sets it back to false.
     */
    private boolean enableServicePush = false;

    public boolean isEnableServicePush() {
        return enableServicePush;
    }

    public void openIgawServicePush(Activity activity) {
        IgawLiveOps.initialize(activity);
        IgawLiveOps.enableService(activity, true);
        enableServicePush = true;
    }

    /**
     * Hands the intent that started the game to IGAW, which opens the deep link it carries.
     */
    public void openIgawDeepLink(Activity activity) {
        IgawLiveOps.onNewIntent(activity, activity.getIntent());
    }

    public void openIgawPopup(Activity activity, OnAGPIgawPopUpCallback callback) {
        // Uses the start space; the login space goes through showIgawPopUp.
        showIgawPopUp(activity, SPACE_KEY_EGLS_START, callback);
    }

    /**
     * The callback hears once that the popup is gone, whether it was clicked or closed.
     */
    public void showIgawPopUp(Activity activity, String spaceKey, final OnAGPIgawPopUpCallback callback) {
        // Both the click and the close button end in onDismiss, so callback must not be null.
        IgawLiveOps.showPopUp(activity, spaceKey, new LiveOpsPopupEventListener() {
            @Override
            public void onPopupClick() {
                callback.onDismiss();
            }

            @Override
            public void onCancelPopupBtnClick() {
                callback.onDismiss();
            }
        });
    }
}
