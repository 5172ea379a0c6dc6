package com.norlavex.platform.components;

/**
 * Answer code of the platform server; SUCCESS is 0, LOGIN_FAIL is a refused token and
 * ACCOUNT_REPEAT an account that exists or is already bound.
 */
public enum AGPPassportResponse {
    /**
     * Order matters: the server's answer code is read as this ordinal.
     */
    SUCCESS, LOGIN_FAIL, ACCOUNT_REPEAT, PASSWORD_ERROR, ACCOUNT_NOT_EXIST, PARAM_ERROR
}
