package com.ralnoro.svcs.security.authentication.web.providers;

import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;

/**
 * This AuthenticationProvider logs on with the principal and credentials of the
 * Authentication object. Principals starting with the "TGT-" prefix are not handled here.
 * 
 *
 */
public class UsernamePasswordCasAuthenticationProvider extends
		AbstractAuthenticationClientProvider implements AuthenticationProvider {

	@Override
	protected boolean canAuthenticate(Authentication authentication) {
		// Complement of CasTgtAuthenticationProvider, which takes the principals with the TGT-
		// prefix.
		return super.canAuthenticate(authentication) && !authentication.getPrincipal().toString().startsWith("TGT-");		
	}
	
	protected AuthenticationClient getAuthenticationClient(Authentication authentication) {
		final AuthenticationClient client = new AuthenticationClient(getCasUrl());
		initialize(client);
		// Logging on here means bad credentials raise LogonFailureException inside the base
		// authenticate. That method maps the exception to an authentication exception.
		client.logon(authentication.getPrincipal().toString(), authentication.getCredentials().toString());
		return client;
	}

}
