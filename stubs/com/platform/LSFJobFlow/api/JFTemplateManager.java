/* Stand-in for the Platform Process Manager client API: collects the errors met reading job templates. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFTemplateManager
{
	private static final JFTemplateManager INSTANCE = new JFTemplateManager();
	private final StringBuilder m_errors = new StringBuilder();

	public static JFTemplateManager getInstance()
	{
		return INSTANCE;
	}

	/** The errors met so far, null if none. */
	public synchronized String getErrorMsgs()
	{
		return m_errors.length() > 0 ? m_errors.toString() : null;
	}

	synchronized void addErrorMsg(String msg)
	{
		m_errors.append(msg).append('\n');
	}
}
