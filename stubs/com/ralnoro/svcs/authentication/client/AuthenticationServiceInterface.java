/* Stand-in for the authentication service client library. The mid-tier sign-in service is not rebuilt here:
   a logon checks nothing and returns a security context naming the user. Not the real library. */
package com.ralnoro.svcs.authentication.client;

public class AuthenticationServiceInterface {

	public AuthenticationServiceInterface() {
	}

	public SecurityContext logon(String user, String password) {
		return new SecurityContext(user);
	}
}
