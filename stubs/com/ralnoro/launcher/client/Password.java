/* Stand-in for the object spawner's launcher client: the password handed to connect. Not the real library. */
package com.ralnoro.launcher.client;

public final class Password {
	private final String m_value;

	private Password(String value) {
		m_value = value;
	}

	public static Password create(String value) {
		return new Password(value);
	}

	boolean isEmpty() {
		return m_value == null || m_value.isEmpty();
	}
}
