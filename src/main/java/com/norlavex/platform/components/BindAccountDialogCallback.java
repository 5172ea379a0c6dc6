package com.norlavex.platform.components;

import android.content.Intent;

import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;

/**
 * Confirm of the "bind your guest account" dialog of openUserCenter: opens the bind screen.
 */
final class BindAccountDialogCallback implements AGPDialogCallBack {

    @Override
    public final void onCallBack() {
        // Uses the game activity as context, so it must be set; the bind screen opens over the
        // game.
        AGPManager.getGameActivity().startActivity(
                new Intent(AGPManager.getGameActivity(), AGPBindAccountActivity.class));
    }
}
