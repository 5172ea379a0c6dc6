package com.norlavex.platform.components;

/**
 * Set by eglsPay when otherParam is faulty; kept until the next otherParam is checked.
 */
public class PayErrorState {
    public static boolean hasError;
}
