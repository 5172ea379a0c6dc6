package com.norlavex.platform.components;

/**
 * Kind of a saved account; its ordinal is stored in the account_type column.
 */
public enum AGPLoginType {
    /**
     * Saved rows keep the ordinal, so new kinds go at the end and none may be reordered.
     */
    Quick, EGLS, GooglePlus, Facebook
}
