/*
 * Receives a registration's result code along with its token, uid and message.
 */
package com.norlavex.platform.interfaces;

public interface AGPRegisterProcessListenter {
    void onRegisterProcess(int result, String token, String uid, String message);
}
