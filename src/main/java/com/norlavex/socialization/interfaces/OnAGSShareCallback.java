package com.norlavex.socialization.interfaces;

/**
 * Share result: type is an AGSGlobal.TYPE_SHARE_* channel, result 0 on success.
 */
public interface OnAGSShareCallback {
    /**
     * AGSNaverHelper reports 0 with an empty message when the writer opens.
     */
    void onShare(int type, int result, String message);
}
