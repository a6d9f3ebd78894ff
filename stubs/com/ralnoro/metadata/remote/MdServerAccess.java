/* Stand-in for the metadata server client library: what the OMI handle (com.ralnoro.meta.SASOMI) reads
   from the in-memory server. Not the real library. */
package com.ralnoro.metadata.remote;

public final class MdServerAccess {

	private MdServerAccess() {
	}

	/** An attribute of a stored object; "A0000001." repository ids are stored objects too. */
	public static String attribute(String id, String name) {
		MdServer.Rec rec = MdServer.get().rec(id);
		return rec == null ? null : rec.attrs.get(name);
	}

	/** The id of the connected person named by the data file. */
	public static String connectedPerson() {
		return MdServer.get().connectedPerson();
	}
}
