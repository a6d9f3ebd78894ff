/* Stand-in for the SAS workspace server (IOM) client library: thrown when a library path is not an existing directory. Not the real library. */
package com.ralnoro.iom.SAS.IDataServicePackage;

import org.omg.CORBA.UserException;

public class NoLibrary extends UserException
{
	private static final long serialVersionUID = 1L;

	public NoLibrary(String message)
	{
		super(message);
	}
}
