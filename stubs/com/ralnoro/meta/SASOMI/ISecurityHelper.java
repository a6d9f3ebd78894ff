/* Stand-in for the metadata server's security interface helper (SASOMI). Not the real library. */
package com.ralnoro.meta.SASOMI;

public class ISecurityHelper {

	private ISecurityHelper() {
	}

	/** The security interface of a metadata server handle, or null for another object. */
	public static ISecurity narrow(org.omg.CORBA.Object obj) {
		return obj instanceof IOMI ? new ISecurity() : null;
	}
}
