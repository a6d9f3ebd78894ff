/* Stand-in for the vendor's framework commons library: the name of the client application bound to the current
   thread. Nothing in this project binds one, so callers get null and fall back to the site configuration.
   Not the real library. */
package com.ralnoro.framework.commons.holders;

public final class ClientApplicationNameHolder {
	private static final ThreadLocal<String> NAME = new ThreadLocal<String>();

	private ClientApplicationNameHolder() {
	}

	public static String getBaseApplicationName() {
		return NAME.get();
	}
}
