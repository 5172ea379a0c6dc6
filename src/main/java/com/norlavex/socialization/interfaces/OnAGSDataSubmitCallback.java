/*
 * Declares an empty callback interface with no methods.
 */
package com.norlavex.socialization.interfaces;

public interface OnAGSDataSubmitCallback {
}
