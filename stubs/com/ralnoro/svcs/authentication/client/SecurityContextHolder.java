/* Stand-in for the authentication service client library: keeps the security context of this process's
   logon for the service calls that follow. Not the real library. */
package com.ralnoro.svcs.authentication.client;

public class SecurityContextHolder {
	private static SecurityContext m_context;

	private SecurityContextHolder() {
	}

	public static synchronized void set(SecurityContext context) {
		m_context = context;
	}
}
