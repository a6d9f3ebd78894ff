/* Stand-in for the Platform Process Manager client API: a job made from a job template, with its template data. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFTemplateJob extends JFJob
{
	private final JFTemplateDef m_templateDef;
	private JFTemplateData m_templateData = new JFTemplateData();

	public JFTemplateJob(String name, JFTemplateDef templateDef)
	{
		super(name);
		m_templateDef = templateDef;
	}

	public void setExecutionType(String type)
	{
		setAttribute("ExecutionType", type);
	}

	public JFTemplateData getTemplateData()
	{
		return m_templateData;
	}

	public void setTemplateData(JFTemplateData data)
	{
		m_templateData = data;
	}
}
