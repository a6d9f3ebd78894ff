/* Stand-in for the vendor's framework commons library: binds the session identifier to the current thread.
   Not the real library. */
package com.ralnoro.framework.commons.holders;

public final class SessionHolder {
	private static final ThreadLocal<String> SESSION = new ThreadLocal<String>();

	private SessionHolder() {
	}

	public static void set(String sessionIdentifier) {
		SESSION.set(sessionIdentifier);
	}

	public static void clear() {
		SESSION.remove();
	}
}
