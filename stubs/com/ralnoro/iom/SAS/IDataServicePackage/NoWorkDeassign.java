/* Stand-in for the SAS workspace server (IOM) client library: thrown when the WORK library is deassigned. Not the real library. */
package com.ralnoro.iom.SAS.IDataServicePackage;

import org.omg.CORBA.UserException;

public class NoWorkDeassign extends UserException
{
	private static final long serialVersionUID = 1L;

	public NoWorkDeassign(String message)
	{
		super(message);
	}
}
