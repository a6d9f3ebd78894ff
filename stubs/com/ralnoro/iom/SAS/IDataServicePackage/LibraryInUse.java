/* Stand-in for the SAS workspace server (IOM) client library: declared by IDataService.DeassignLibref; the stand-in keeps no library open, so it never throws it. Not the real library. */
package com.ralnoro.iom.SAS.IDataServicePackage;

import org.omg.CORBA.UserException;

public class LibraryInUse extends UserException
{
	private static final long serialVersionUID = 1L;

	public LibraryInUse(String message)
	{
		super(message);
	}
}
