/* Stand-in for the SAS workspace server (IOM) client library: thrown when a library is asked for an engine the stand-in lacks. Not the real library. */
package com.ralnoro.iom.SAS.IDataServicePackage;

import org.omg.CORBA.UserException;

public class InvalidEngine extends UserException
{
	private static final long serialVersionUID = 1L;

	public InvalidEngine(String message)
	{
		super(message);
	}
}
