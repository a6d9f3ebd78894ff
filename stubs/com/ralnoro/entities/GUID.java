/* Stand-in for the vendor's entities library: new globally unique ids. Not the real library. */
package com.ralnoro.entities;

import java.util.UUID;

public final class GUID {
	private GUID() {
	}

	public static String newGUID() {
		return UUID.randomUUID().toString();
	}
}
