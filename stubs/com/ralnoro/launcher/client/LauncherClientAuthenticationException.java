/* Stand-in for the object spawner's launcher client: the launcher refused the user. Not the real library. */
package com.ralnoro.launcher.client;

public class LauncherClientAuthenticationException extends LauncherClientException {
	private static final long serialVersionUID = 1L;

	public LauncherClientAuthenticationException(String message) {
		super(message);
	}
}
