/* Stand-in for the Platform Process Manager client API: server administration queries. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.io.IOException;

public class JFAdminManager extends JFManager
{
	public JFAdminManager() throws JFException
	{
		super();
	}

	/** The highest job priority a user may give (setting MAX_USER_PRIORITY), -1 if priorities are not used. */
	public int getMaxUserPriority() throws IOException, JFException
	{
		JFServer.currentUser();
		String max = JFConfigManager.getConfig("MAX_USER_PRIORITY");
		return max != null ? Integer.parseInt(max.trim()) : -1;
	}

	/** The identity the server knows the signed-in user by. */
	public String getJIDInfo() throws JFException, IOException
	{
		return new JFUser(JFServer.currentUser()).toJSUserName();
	}

	public boolean isAdmin() throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			String[] account = JFServer.accounts.get(JFServer.currentUser());
			return account != null && Boolean.parseBoolean(account[1]);
		}
	}

	public String[] getQueues() throws IOException, JFException
	{
		synchronized (JFServer.class)
		{
			JFServer.currentUser();
			return JFServer.queues.toArray(new String[0]);
		}
	}

	public String[] getQueuesCached() throws IOException, JFException
	{
		return getQueues();
	}
}
