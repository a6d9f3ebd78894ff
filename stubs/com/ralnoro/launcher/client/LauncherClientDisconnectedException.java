/* Stand-in for the object spawner's launcher client: a request made without a connection. Not the real library. */
package com.ralnoro.launcher.client;

public class LauncherClientDisconnectedException extends LauncherClientException {
	private static final long serialVersionUID = 1L;

	public LauncherClientDisconnectedException(String message) {
		super(message);
	}
}
