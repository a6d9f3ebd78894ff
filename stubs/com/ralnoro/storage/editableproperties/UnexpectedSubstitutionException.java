/* Stand-in for the editable properties library: a failure reading or setting substitution properties. Not the real library. */
package com.ralnoro.storage.editableproperties;

public class UnexpectedSubstitutionException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnexpectedSubstitutionException(Throwable cause) {
		super(cause);
	}
}
