/*
 * Plain enum of four pay channels, with no fields or methods.
 */
package com.norlavex.platform.components;

public enum PayChannel {
    GooglePlay, Mycard, OneStore, Gash
}
