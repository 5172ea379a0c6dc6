package com.norlavex.platform.model;

import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPResultDispatcher;

/**
 * Holds account and endpoint settings. Some setters encrypt their value with the key from
 * AGPConfigManager, so the matching getters return the encrypted form.
 */
public final class AccountConfig
{
  private String secretKey;
  private String paramSign;
  private String appKey;
  private String channelId;
  private String region;
  private String userToken;
  private String sessionId;
  private String loginUrl;
  private String payUrl;
  private String notifyUrl;
  private String callbackUrl;

  public final void setAppKey(String appKey)
  {
    this.appKey = appKey;
  }

  /**
   * isSave true stores the value encrypted; false stores it as given. The getter does not tell
   * which was used.
   */
  public final void setUserToken(String value, boolean isSave)
  {
    if (isSave)
      this.userToken = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
    else
      this.userToken = value;
  }

  public final void setChannelId(String channelId)
  {
    this.channelId = channelId;
  }
  public final void setSessionId(String value, boolean isSave) {
    if (isSave)
      this.sessionId = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
    else
      this.sessionId = value;
  }
  public final void setPayUrl(String payUrl) {
    this.payUrl = payUrl;
  }
  /**
   * Same rule as setUserToken: the stored form depends on isSave.
   */
  public final void setLoginUrl(String value, boolean isSave) {
    if (isSave)
      this.loginUrl = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
    else
      this.loginUrl = value;
  }
  public final void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }
  public final void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }
  public final void setRegion(String region) {
    this.region = region;
  }


  /**
   * Always encrypted, with no plain option; AGPConfigManager must already hold a config when this
   * runs.
   */
  public final void setSecretKey(String value)
  {
    this.secretKey = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
  }

  /**
   * Always encrypted like setSecretKey, so getParamSign never returns the value passed in.
   */
  public final void setParamSign(String value)
  {
    this.paramSign = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
  }

  public final String getAppKey() {
    return this.appKey;
  }
  public final String getChannelId() {
    return this.channelId;
  }
  public final String getUserToken() {
    return this.userToken;
  }
  public final String getSessionId() {
    return this.sessionId;
  }
  public final String getPayUrl() {
    return this.payUrl;
  }
  public final String getLoginUrl() {
    return this.loginUrl;
  }
  public final String getNotifyUrl() {
    return this.notifyUrl;
  }
  public final String getCallbackUrl() {
    return this.callbackUrl;
  }
  public final String getRegion() {
    return this.region;
  }

  public final String getSecretKey()
  {
    return this.secretKey;
  }

  public final String getParamSign()
  {
    return this.paramSign;
  }
}
