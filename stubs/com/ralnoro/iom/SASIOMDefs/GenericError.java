/* Stand-in for the SAS workspace server (IOM) client library: the error a workspace call throws when it fails. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.UserException;

public class GenericError extends UserException
{
	private static final long serialVersionUID = 1L;

	public GenericError(String message)
	{
		super(message);
	}
}
