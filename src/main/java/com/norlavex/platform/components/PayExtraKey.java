package com.norlavex.platform.components;

/**
 * Keys of the JSON that eglsPay takes as otherParam.
 */
public enum PayExtraKey {
    serverId, roleId, roleLevel, vipLevel
}
