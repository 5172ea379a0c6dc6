package com.norlavex.platform.interfaces;

/**
 * Told once when initSDK ends: result 0 on success, non-zero with a message otherwise.
 */
public interface AGPInitProcessListener {
    void onInitSDK(int result, String message);
}
