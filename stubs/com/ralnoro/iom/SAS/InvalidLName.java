/* Stand-in for the SAS workspace server (IOM) client library: thrown when a libref name is not a valid SAS name. Not the real library. */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.UserException;

public class InvalidLName extends UserException
{
	private static final long serialVersionUID = 1L;

	public InvalidLName(String message)
	{
		super(message);
	}
}
