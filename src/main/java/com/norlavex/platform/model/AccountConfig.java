/*
 * Stores a signed-in account's fields as strings, with no checks on the values. Mobile and mail
 * are encrypted on every set. User token, account and login URL are encrypted only when the caller
 * passes isSave true. The app key is read from AGPConfigManager on each encrypting call and is not
 * cached, so its CP info must already be loaded by then.
 */
package com.norlavex.platform.model;

import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPResultDispatcher;

/**
 * Holds a logged-in account's values. Some setters encrypt their value with the key from
 * AGPConfigManager, so the matching getters return the encrypted form.
 */
public final class AccountConfig
{
  /**
   * Set only through setMobile, so this field only ever holds the encrypted form; mail below works
   * the same way.
   */
  private String mobile;
  private String mail;
  private String accountType;
  private String loginType;
  private String thirdToken;
  /**
   * May hold plain or encrypted text, depending on the isSave flag of the last setUserToken call,
   * and nothing records which; eglsAccount and loginUrl follow the same rule.
   */
  private String userToken;
  private String eglsAccount;
  private String loginUrl;
  private String eglsUid;
  private String thirdUid;
  private String eglsToken;

  public final void setAccountType(String accountType)
  {
    this.accountType = accountType;
  }

  public final void setUserToken(String value, boolean isSave)
  {
    // True encrypts the value with the current app key; false stores the value as given, for
    // example a value that is already encrypted.
    if (isSave)
      this.userToken = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
    else
      this.userToken = value;
  }

  public final void setLoginType(String loginType)
  {
    this.loginType = loginType;
  }
  public final void setEglsAccount(String value, boolean isSave) {
    if (isSave)
      this.eglsAccount = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
    else
      this.eglsAccount = value;
  }
  public final void setEglsUid(String eglsUid) {
    this.eglsUid = eglsUid;
  }
  public final void setLoginUrl(String value, boolean isSave) {
    if (isSave)
      this.loginUrl = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
    else
      this.loginUrl = value;
  }
  public final void setThirdUid(String thirdUid) {
    this.thirdUid = thirdUid;
  }
  public final void setEglsToken(String eglsToken) {
    this.eglsToken = eglsToken;
  }
  public final void setThirdToken(String thirdToken) {
    this.thirdToken = thirdToken;
  }


  /**
   * There is no isSave variant here, so a plain mobile number cannot be stored in this object.
   */
  public final void setMobile(String value)
  {
    this.mobile = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
  }

  /**
   * Always encrypted like setMobile, so getMail never returns the value passed in.
   */
  public final void setMail(String value)
  {
    this.mail = AGPResultDispatcher.encrypt(AGPConfigManager.getInstance().getCpInfo().getAppKey(), value);
  }

  public final String getAccountType() {
    return this.accountType;
  }
  public final String getLoginType() {
    return this.loginType;
  }
  /**
   * Returns whatever form the last setUserToken call stored, with no decryption applied.
   */
  public final String getUserToken() {
    return this.userToken;
  }
  public final String getEglsAccount() {
    return this.eglsAccount;
  }
  public final String getEglsUid() {
    return this.eglsUid;
  }
  public final String getLoginUrl() {
    return this.loginUrl;
  }
  public final String getThirdUid() {
    return this.thirdUid;
  }
  public final String getEglsToken() {
    return this.eglsToken;
  }
  public final String getThirdToken() {
    return this.thirdToken;
  }

  public final String getMobile()
  {
    return this.mobile;
  }

  public final String getMail()
  {
    return this.mail;
  }
}
