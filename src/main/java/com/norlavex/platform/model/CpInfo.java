package com.norlavex.platform.model;

/**
 * What the game gave initSDK: app id and key, pay channel, server type (an AGPPassportRegion
 * ordinal, which is also the passport policy) and game version.
 */
public final class CpInfo {
    private String appId;
    private String appKey;
    private int payChannel;
    /**
     * An AGPPassportRegion ordinal, so reordering that enum changes what a stored value means.
     */
    private int serverType;
    private String gameVersion;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
