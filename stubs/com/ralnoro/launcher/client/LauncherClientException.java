/* Stand-in for the object spawner's launcher client: a failed launcher request. Not the real library. */
package com.ralnoro.launcher.client;

public class LauncherClientException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LauncherClientException(String message) {
		super(message);
	}
}
