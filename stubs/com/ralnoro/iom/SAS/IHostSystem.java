/* Stand-in for the SAS workspace server (IOM) client library: the host the workspace runs on, which
 * is this machine; environment variables are this process's. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;

import org.omg.CORBA.StringHolder;

public class IHostSystem extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final IWorkspace m_workspace;

	IHostSystem(IWorkspace workspace)
	{
		m_workspace = workspace;
	}

	/** Puts the variable's value (or "") in the holder; true if the variable is set. */
	public boolean GetEnv(String name, StringHolder value)
	{
		m_workspace.checkOpen();
		String v = System.getenv(name);
		value.value = (v != null) ? v : "";
		return v != null;
	}
}
