/* Stand-in for the SAS workspace server (IOM) client library: narrows an object reference to a workspace. Not the real library. */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.BAD_PARAM;

public final class IWorkspaceHelper
{
	private IWorkspaceHelper()
	{
	}

	public static IWorkspace narrow(org.omg.CORBA.Object obj)
	{
		// Local instanceof only; no remote type query.
		if (obj == null || obj instanceof IWorkspace)
			return (IWorkspace) obj;
		throw new BAD_PARAM("not a workspace: " + obj.getClass().getName());
	}
}
