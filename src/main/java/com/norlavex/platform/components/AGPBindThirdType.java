package com.norlavex.platform.components;

/**
 * Request type of a NativeManager call; the ordinal is what getPassportRequestType returns.
 */
public enum AGPBindThirdType {
    /**
     * The ordinals are compared with getPassportRequestType, so adding or moving a constant
     * changes which answer each screen accepts.
     */
    loginQuick, loginThirdGoogle, loginThirdFacebook, queryAccount, bindThirdGoogle,
    bindThirdFacebook, deviceInit, loginAccount, register, bindAccount, loginToken
}
