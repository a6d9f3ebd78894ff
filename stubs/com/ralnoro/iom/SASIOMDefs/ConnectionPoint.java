/* Stand-in for the SAS workspace server (IOM) client library: an event source that listeners (sinks)
 * advise and unadvise. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.IntHolder;

public interface ConnectionPoint
{
	/** Registers the sink; the cookie receives the handle to unadvise it with. */
	void Advise(org.omg.CORBA.Object sink, IntHolder cookie);

	void Unadvise(int cookie);
}
