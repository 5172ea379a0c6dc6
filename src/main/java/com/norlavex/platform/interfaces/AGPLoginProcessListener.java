/*
 * Receives a login's result with token, uid and message, plus cancel and token-failure events.
 */
package com.norlavex.platform.interfaces;

public interface AGPLoginProcessListener {
    void onLoginProcess(int result, String token, String uid, String message);

    void onLoginCancel();

    void onTokenFailure();
}
