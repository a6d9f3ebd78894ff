package com.ralnoro.svcs.security.authentication.web;

import com.ralnoro.util.SasPasswordString;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/*
 * Use this handler to process direct credentials which are provided in the original request.
 */

public class RequestParameterLogonHandler extends LogonHandler {

    String useridField;
    String passwordField;

    /*
     * Request parameter containing the userid for the credential.
     */
    public void setUseridField(String useridField) {
        this.useridField = useridField;
    }

    /*
     * Request parameter containing the password for the credential.
     * The 'value' for this parameter should fail SasPasswordString.isEncoded(String)
     */
    public void setPasswordField(String passwordField) {
        this.passwordField = passwordField;
    }

    @Override
    public String getUserid(HttpServletRequest request) {
        // A missing parameter gives null, which makes supports return false.
        return request.getParameter(useridField);
    }

    @Override
    public String getPassword(HttpServletRequest request) {
        String password = request.getParameter(passwordField);
        if (null != password) {
            // An encoded-looking password is treated as absent, so supports returns false and no
            // direct logon is tried.
            password = passwordValueAllowed(password) ? password : null;
        }
        return password;
    }

    @Override
    public String[] getEnablementPropertyNames() {
        return new String[] {"App.AcceptDirectCredentials"};
    }

/*
 * Private methods
 */

    private boolean passwordValueAllowed(String password) {
        Properties settings = configService.getSettings(applicationName);
        // The App.-prefixed name wins. The unprefixed name is read only when it is absent, and a
        // missing value means false.
        String property = settings.getProperty("App.AllowEncodedPassword");
        if (null == property) {
            property = settings.getProperty("AllowEncodedPassword");
        }
        boolean allowEncodedPassword = Boolean.parseBoolean(property);
        // Do not allow a password if it looks 'encoded' and an override is not present.
        return allowEncodedPassword || !SasPasswordString.isEncoded(password);
    }
}
