package com.norlavex.platform.components;

/**
 * Passport policy of the game; the ordinal is the server type given to initSDK.
 */
public enum AGPPassportRegion {
    /**
     * none is 0 and has no currency; reordering changes every server type.
     */
    none, cn, tw, kr
}
