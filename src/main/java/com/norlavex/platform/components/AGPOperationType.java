/*
 * Plain enum of four constants, with no fields or methods.
 */
package com.norlavex.platform.components;

public enum AGPOperationType {
    Register, Bind, BindGoogle, BindFacebook
}
