/* Stand-in for the vendor's text library: Message formats a message pattern with its arguments. Not the real library. */
package com.ralnoro.text;

import java.text.MessageFormat;

public final class Message {
	private Message() {
	}

	public static String format(String pattern, Object... arguments) {
		return MessageFormat.format(pattern, arguments);
	}
}
