package com.ralnoro.svcs.security.authentication.web;

import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientAware;

import java.util.Collection;

import org.jasig.cas.client.validation.Assertion;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/*
 * RevokableAuthentication implementation of CasAuthenticationToken. Revoking
 * the token will cause the associated AuthenticationClient instance to drop
 * it's session.
 */
public class RevokableCasAuthenticationToken
        extends
            CasAuthenticationToken implements RevokableAuthentication, AuthenticationClientAware {

    /**
     * Transient, so after deserialization the client is null and revoke does nothing until
     * setAuthenticationClient is called again.
     */
    protected transient AuthenticationClient client;
    /**
     * Tokens start as stateless unless setStateless(false) is called.
     */
    protected boolean stateless = true;

    /*
     * Public constructor provides, in addition to the CasAuthenticaiotnToken
     * required fields another parameter - the authentication client which
     * would need to be logged out on close.
     */
    public RevokableCasAuthenticationToken(String key, Object principal, Object credentials,
                    Collection<? extends GrantedAuthority> authorities, UserDetails userDetails,
                    Assertion assertion, AuthenticationClient client) {
        super(key, principal, credentials, authorities, userDetails, assertion);
        this.client = client;
    }

    /*
     * Revoke the authentication and any associated sessions.
     */
    @Override
    public void revoke() {
        // A token built or restored without a client is revoked without any logout call.
        if (null != client) {
            client.logout();
        }
    }

    /*
     * Indicate that the authentication is stateless. Stateless indicates
     * the authentication is generated on each request.
     */
    @Override
    public void setStateless(boolean stateless) {
        this.stateless = stateless;
    }

    /*
     * Retrieve value setting for stateless
     */
    @Override
    public boolean isStateless() {
        return stateless;
    }

    /*
     * Supplemental API to set the authenticaiton client.
     */
    @Override
    public void setAuthenticationClient(AuthenticationClient authClient) {
        this.client = authClient;
    }

    /*
     * Supplemental API to retrieve the authentication client.
     */
    @Override
    public AuthenticationClient getAuthenticationClient() {
        return client;
    }
    /**
     * Changing this value makes tokens serialized earlier unreadable, for example ones stored in
     * HTTP sessions.
     */
    private static final long serialVersionUID = 94L;

}
