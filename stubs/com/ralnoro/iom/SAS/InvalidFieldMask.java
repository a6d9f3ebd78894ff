/* Stand-in for the SAS workspace server (IOM) client library: thrown by IFileService.ListFiles when the field mask has the wrong length. Not the real library. */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.UserException;

public class InvalidFieldMask extends UserException
{
	private static final long serialVersionUID = 1L;

	public InvalidFieldMask(String message)
	{
		super(message);
	}
}
