/* Stand-in for the metadata server client library: the error of a metadata call. Not the real library. */
package com.ralnoro.metadata.remote;

public class MdException extends Exception {
	private static final long serialVersionUID = 1L;

	public MdException(String message) {
		super(message);
	}

	public MdException(Throwable cause) {
		super(cause);
	}
}
