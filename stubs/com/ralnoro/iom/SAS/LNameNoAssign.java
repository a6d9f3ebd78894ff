/* Stand-in for the SAS workspace server (IOM) client library: thrown when a libref to deassign is not assigned. Not the real library. */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.UserException;

public class LNameNoAssign extends UserException
{
	private static final long serialVersionUID = 1L;

	public LNameNoAssign(String message)
	{
		super(message);
	}
}
