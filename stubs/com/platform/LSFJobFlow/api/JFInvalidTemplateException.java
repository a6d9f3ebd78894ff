/* Stand-in for the Platform Process Manager client API: a job template that cannot be read. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFInvalidTemplateException extends JFException
{
	private static final long serialVersionUID = 1L;

	public JFInvalidTemplateException(String message)
	{
		super(message);
	}
}
