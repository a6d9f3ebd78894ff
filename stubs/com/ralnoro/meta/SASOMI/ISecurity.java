/* Stand-in for the metadata server's security interface (SASOMI): names the connected user's identity. Not the real library. */
package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.StringHolder;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.metadata.remote.MdServerAccess;

public class ISecurity {

	ISecurity() {
	}

	/** Sets <code>identity</code> to "OMSOBJ:Person/" and the connected person's id, or "UNKNOWN:" when there is none. */
	public void GetIdentity(String credHandle, StringHolder identity) throws InvalidCredHandle, GenericError {
		String id = MdServerAccess.connectedPerson();
		identity.value = id == null || id.length() == 0 ? "UNKNOWN:" : "OMSOBJ:Person/" + id;
	}
}
