/* Stand-in for the Platform Process Manager client API: the submission and execution parameters of a template job. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFTemplateData
{
	private JFTemplateParameterList m_submission;
	private JFTemplateParameterList m_execution;

	public void setSubmissionParameters(JFTemplateParameterList params)
	{
		m_submission = params;
	}

	public void setExecutionParameters(JFTemplateParameterList params)
	{
		m_execution = params;
	}
}
