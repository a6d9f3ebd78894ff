/* Stand-in for the SAS workspace server (IOM) client library: declared by IDataService.AssignLibref; the stand-in never throws it (a library here is a directory). Not the real library. */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.UserException;

public class NoAccessMethod extends UserException
{
	private static final long serialVersionUID = 1L;

	public NoAccessMethod(String message)
	{
		super(message);
	}
}
