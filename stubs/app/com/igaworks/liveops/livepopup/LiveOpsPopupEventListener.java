// Stand-in for IGAW's com.igaworks.liveops.livepopup.LiveOpsPopupEventListener: how a popup ad
// ends, by a click on it or by its close button.
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupEventListener {
    void onPopupClick();

    void onCancelPopupBtnClick();
}
