/* Stand-in for the SAS workspace server (IOM) client library: the shared base of every object the
 * stand-in hands out, making it a CORBA object reference (org.omg.CORBA.Object) as the callers expect.
 * Not the real library. */
package com.ralnoro.iom;

import org.omg.CORBA.portable.ObjectImpl;

public abstract class IOMObject extends ObjectImpl
{
	private static final long serialVersionUID = 1L;

	@Override
	public String[] _ids()
	{
		return new String[] { "IDL:" + getClass().getName().replace('.', '/') + ":1.0" };
	}

	/** The one error every workspace call reports: the message, with the Java cause attached. */
	protected static com.ralnoro.iom.SASIOMDefs.GenericError error(String message, Throwable cause)
	{
		com.ralnoro.iom.SASIOMDefs.GenericError e = new com.ralnoro.iom.SASIOMDefs.GenericError(message);
		if (cause != null)
			e.initCause(cause);
		return e;
	}
}
