package com.ralnoro.svcs.security.authentication.web.providers;

import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientAware;
import com.ralnoro.svcs.security.authentication.web.RevokableAuthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasig.cas.client.validation.Assertion;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.cas.authentication.StatelessTicketCache;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * This AuthenticationProvider is pluggable into a Spring Security
 * configuration to handle Authentication objects whose principal starts
 * with the "TGT-" prefix and whose credentials hold a TGT ticket value.
 * 
 *
 */
public class CasTgtAuthenticationProvider extends
		AbstractAuthenticationClientProvider implements AuthenticationProvider {
	private static final Logger logger = LogManager.getLogger(CasTgtAuthenticationProvider.class);
	
	public static final String CAS_TGT_PREFIX = "TGT-";

	protected StatelessTicketCache ticketCache;

	/**
	 * The CasTgtAuthenticationProvider will add Authentication objects to a provided 
	 * ticketCache implementation. These cached Authentication object will be referenced 
	 * for subsequent authentication requests using the same TGT.
	 * @param ticketCache
	 */
	public void setTicketCache(StatelessTicketCache ticketCache) {
		this.ticketCache  = ticketCache;
	}

	/**
	 * Handles only principals with the TGT- prefix, e.g. "TGT-1-abc". The TGT itself is read from
	 * the credentials.
	 */
	protected boolean canAuthenticate(Authentication authentication) {
		return super.canAuthenticate(authentication) && authentication.getPrincipal().toString().startsWith(CAS_TGT_PREFIX);
	}
	
	protected AuthenticationClient getAuthenticationClient(Authentication authentication) {
		// The client is built from the existing TGT, so no username and password logon happens
		// here.
		final AuthenticationClient authClient = new AuthenticationClient(getCasUrl(), authentication.getCredentials().toString());
		initialize(authClient);
		return authClient;
	}
	
	@Override
	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {
		// Tokens returned by this provider, cached ones included, are marked stateful.
		authentication = super.authenticate(authentication);
		if(authentication instanceof RevokableAuthentication) {
			((RevokableAuthentication)authentication).setStateless(false);
		}
		return authentication;
	}
	
	/**
	 * Keeping the TGT as the credential means a cached token still holds the TGT. A cached token
	 * that lacks a client can then rebuild one from its own credentials.
	 */
	@Override
	protected Object getCredentialAfterAuthentication(
			Authentication originalAuthentication, String validTicket,
			Assertion assertion, UserDetails details) {
		// Keep the original (TGT) credentials instead of the service ticket
		return originalAuthentication.getCredentials();
	}
	
	@Override
	protected Authentication getCachedAuthentication(
			Authentication originalAuthentication) {
		// With a cache configured, its result is returned even when null. A null result makes the
		// base class log on afresh.
		if(null != this.ticketCache) {
			// Look for the original TGT in the cache
			final CasAuthenticationToken byTicketId = this.ticketCache.getByTicketId(originalAuthentication.getCredentials().toString());
			// A cached token without an authentication client gets a new one
			if(byTicketId instanceof AuthenticationClientAware) {
				if(logger.isDebugEnabled()) {
					logger.debug("Found instance of AuthenticationClientAware");
				}
				final AuthenticationClientAware clientAware = (AuthenticationClientAware) byTicketId;
				if(null == clientAware.getAuthenticationClient()) {
					if(logger.isDebugEnabled()) {
						logger.debug("Authentication client was not set on AuthenticationClientAware instance. Creating new client");
					}
					// The cached token's credentials hold the TGT, so the new client reuses it.
					clientAware.setAuthenticationClient(this.getAuthenticationClient(byTicketId));
				}
			}
			return byTicketId;
		}
		return super.getCachedAuthentication(originalAuthentication);
	}
	
	@Override
	protected void cacheAuthentication(Authentication original,
			Authentication newAuthentication) {
		// Only CasAuthenticationToken instances are cached; any other token is logged and skipped.
		if(null != this.ticketCache && (newAuthentication instanceof CasAuthenticationToken)) {
			if(logger.isDebugEnabled()) {
				logger.debug("Caching CasAuthenticationToken");
			}
			this.ticketCache.putTicketInCache((CasAuthenticationToken) newAuthentication);
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("Could not cache authentication token of class " + newAuthentication.getClass().getName());
			}
		}		
	}
}
