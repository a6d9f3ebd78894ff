/* Stand-in for the Platform Process Manager client API: base of the managers, which need a signed-in user. Not the real library. */
package com.platform.LSFJobFlow.api;

public abstract class JFManager
{
	protected JFManager() throws JFException
	{
		JFServer.currentUser();
	}
}
