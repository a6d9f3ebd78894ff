package com.ralnoro.svcs.security.authentication.client;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * A callback handler that keeps the userid and password it was given, so that an
 * {@link AuthenticationClient} can log on again with them without prompting.
 */
public class CredentialCachingCallbackHandler implements CallbackHandler {

	private final String userid;
	private final char[] password;

	public CredentialCachingCallbackHandler(String userid, String password) {
		this.userid = userid;
		// A null password becomes an empty array, so a PasswordCallback always gets an array.
		this.password = null == password ? new char[0] : password.toCharArray();
	}

	/**
	 * Answers name callbacks with the cached userid and password callbacks with the cached password.
	 *
	 * @throws UnsupportedCallbackException for any other kind of callback
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			// Callbacks before an unsupported one have already been answered when it throws.
			if (callback instanceof NameCallback)
				((NameCallback) callback).setName(userid);
			else if (callback instanceof PasswordCallback)
				((PasswordCallback) callback).setPassword(password);
			else
				throw new UnsupportedCallbackException(callback);
		}
	}
}
