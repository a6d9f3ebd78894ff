package com.ralnoro.svcs.security.authentication.client;

/**
 * Implemented by beans that can be given an {@link AuthenticationClient}
 */
public interface AuthenticationClientAware {
	
	/**
	 * Supplies the client this bean uses to log on and get tickets.
	 */
	public void setAuthenticationClient(AuthenticationClient authClient);

	public AuthenticationClient getAuthenticationClient();
	
}
