/* Stand-in for the vendor's utility library: raised when a password can't be encoded or decoded. Not the real library. */
package com.ralnoro.util;

public class SasPasswordEncodingException extends Exception {
	private static final long serialVersionUID = 1L;

	public SasPasswordEncodingException(String message) {
		super(message);
	}
}
