/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying a connection point. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public final class ConnectionPointHolder
{
	public ConnectionPoint value;

	public ConnectionPointHolder()
	{
	}

	public ConnectionPointHolder(ConnectionPoint initial)
	{
		value = initial;
	}
}
