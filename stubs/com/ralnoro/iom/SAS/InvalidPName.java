/* Stand-in for the SAS workspace server (IOM) client library: thrown when a library path is empty. Not the real library. */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.UserException;

public class InvalidPName extends UserException
{
	private static final long serialVersionUID = 1L;

	public InvalidPName(String message)
	{
		super(message);
	}
}
