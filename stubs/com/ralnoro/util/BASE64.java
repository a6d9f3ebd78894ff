/* Stand-in for the vendor's utility library: Base64 through java.util.Base64. Not the real library. */
package com.ralnoro.util;

import java.util.Base64;

public final class BASE64 {
	private BASE64() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** @return the decoded bytes, or null where the text is not Base64 */
	public static byte[] decode(String data) {
		try {
			return data != null ? Base64.getDecoder().decode(data) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
