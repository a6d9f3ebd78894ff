/* Stand-in for the authentication service client library: what a logon returns, naming the user signed on.
   Not the real library. */
package com.ralnoro.svcs.authentication.client;

public class SecurityContext {
	private final String m_user;

	public SecurityContext(String user) {
		m_user = user;
	}
}
