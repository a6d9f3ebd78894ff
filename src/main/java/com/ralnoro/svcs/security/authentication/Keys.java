/*
 * Holds default names and relative paths for the logon application, its CAS entry point, the proxy
 * callback receptor, and the login and logout pages.
 */
package com.ralnoro.svcs.security.authentication;

public class Keys {
  public static final String DEFAULT_LOGON_APPLICATION = "Logon Manager 9.4";
  public static final String DEFAULT_APPLICATION_ENTRY_POINT = "login/cas";
  public static final String DEFAULT_PROXY_CALLBACK_URL = "login/cas/proxyreceptor";
  public static final String DEFAULT_LOGIN_PATH = "login";
  public static final String DEFAULT_LOGOUT_PATH = "logout";
}
