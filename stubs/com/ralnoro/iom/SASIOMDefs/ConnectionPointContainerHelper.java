/* Stand-in for the SAS workspace server (IOM) client library: narrows an object reference to a
 * connection point container. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.BAD_PARAM;

public final class ConnectionPointContainerHelper
{
	private ConnectionPointContainerHelper()
	{
	}

	public static ConnectionPointContainer narrow(org.omg.CORBA.Object obj)
	{
		// Local instanceof only, no remote query.
		if (obj == null || obj instanceof ConnectionPointContainer)
			return (ConnectionPointContainer) obj;
		throw new BAD_PARAM("not a connection point container: " + obj.getClass().getName());
	}
}
