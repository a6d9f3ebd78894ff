/* Stand-in for the vendor's utility library: passwords kept as "{method}" followed by their Base64 text.
   Not the real library, and not its encoding. */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Stores a password as "{method}" followed by the Base64 of its UTF-8 bytes, with "sas002" as the
 * default method. Text that already matches "{sas" plus three digits and "}" is returned unchanged
 * by encode, and text without that mark is returned unchanged by decode.
 */
public final class SasPasswordString {
	private static final String DEFAULT_METHOD = "sas002";
	private static final Pattern ENCODED = Pattern.compile("^\\{sas\\d{3}\\}.*", Pattern.DOTALL);

	private SasPasswordString() {
	}

	public static String encode(String password) throws SasPasswordEncodingException {
		return encode(DEFAULT_METHOD, password);
	}

	public static String encode(String method, String password) throws SasPasswordEncodingException {
		if (password == null)
			throw new SasPasswordEncodingException("No password to encode");
		if (isEncoded(password))
			return password;
		return "{" + method + "}" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String password) throws SasPasswordEncodingException {
		if (password == null || !isEncoded(password))
			return password;
		try {
			return new String(Base64.getDecoder().decode(password.substring(password.indexOf('}') + 1)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new SasPasswordEncodingException("Not an encoded password: " + e.getMessage());
		}
	}

	public static char[] encodeChars(char[] password) throws SasPasswordEncodingException {
		return encodeChars(DEFAULT_METHOD, password);
	}

	public static char[] encodeChars(String method, char[] password) throws SasPasswordEncodingException {
		return encode(method, password != null ? new String(password) : null).toCharArray();
	}

	public static char[] decodeChars(char[] password) throws SasPasswordEncodingException {
		return password != null ? decode(new String(password)).toCharArray() : null;
	}

	public static boolean isEncoded(String password) {
		return password != null && ENCODED.matcher(password).matches();
	}

	public static boolean isEncodedChars(char[] password) {
		return password != null && isEncoded(new String(password));
	}
}
