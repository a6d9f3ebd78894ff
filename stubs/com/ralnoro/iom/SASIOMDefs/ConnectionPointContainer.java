/* Stand-in for the SAS workspace server (IOM) client library: an object that offers connection points. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public interface ConnectionPointContainer
{
	/** Puts the connection point named by the id into the holder. */
	void FindConnectionPoint(CP_ID id, ConnectionPointHolder point);
}
