package com.ralnoro.svcs.security.authentication.web;

import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/*
 * Use this handler to support a Guest-like account. 
 *
 * Note that this may not be desirable with authorization structures.
 * Placing it last may be considered appropriate.
 */
public class GuestLogonHandler extends LogonHandler {

    String defaultUserid;
    String defaultPassword;

    /**
     * This field hides LogonHandler.configService. getUserid and getPassword here read this one,
     * while the base class enablement check reads the inherited one.
     */
    @Autowired
    ConfigurationServiceInterface configService;

    /*
     * Properties or string that represents the 'default' Guest credential to use.
     */
    public void setDefaultUserid(String userid) {
        // Default guest ID to be used, if given
        defaultUserid = userid;
    }

    /*
     * Clear text password for the default credential.
     */
    public void setDefaultPassword(String password) {
        // Default guest password to be used, if given
        defaultPassword = password;
    }

    @Override
    public String getUserid(HttpServletRequest request) {
        Properties settings = configService.getSettings(applicationName);
        // The configured GuestUser wins over defaultUserid, which applies only when the property
        // is absent. An empty configured value still wins, and supports then rejects it.
        String userid = settings.getProperty("GuestUser");
        if (null == userid) {
            userid = defaultUserid;
        }
        return userid;
    }

    @Override
    public String getPassword(HttpServletRequest request) {
        Properties settings = configService.getSettings(applicationName);
        String password = settings.getProperty("GuestPassword");
        if (null == password) {
            password = defaultPassword;
        }
        return password;
    }

    @Override
    public String[] getEnablementPropertyNames() {
        // Setting either name to "true" enables the guest logon.
        return new String[]{"AllowGuest", "App.AllowGuest"};
    }

}
