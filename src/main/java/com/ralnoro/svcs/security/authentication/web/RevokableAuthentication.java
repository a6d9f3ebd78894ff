package com.ralnoro.svcs.security.authentication.web;

import org.springframework.security.core.Authentication;

/*
 * Supplemental interface to Spring Authentication which indicates that
 * the authentication may be removed (represented by a call to the
 * revoke method).
 */
public interface RevokableAuthentication extends Authentication {
    /*
     * Revoke the authentication and any associated sessions.
     */
    public void revoke();

    /*
     * Indicate that the authentication is stateless. Stateless indicates
     * the authentication is generated on each request.
     */
    public void setStateless(boolean stateless);

    /*
     * Retrieve value setting for stateless
     */
    public boolean isStateless();
}
