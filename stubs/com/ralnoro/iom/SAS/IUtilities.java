/* Stand-in for the SAS workspace server (IOM) client library: the utilities of a workspace. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;

public class IUtilities extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final IHostSystem m_host;

	IUtilities(IWorkspace workspace)
	{
		m_host = new IHostSystem(workspace);
	}

	public IHostSystem HostSystem()
	{
		return m_host;
	}
}
