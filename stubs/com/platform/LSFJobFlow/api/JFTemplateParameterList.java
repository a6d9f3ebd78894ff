/* Stand-in for the Platform Process Manager client API: a list of template parameters. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

public class JFTemplateParameterList
{
	private final List<JFTemplateParameter> m_params = new ArrayList<JFTemplateParameter>();

	public void addParameter(JFTemplateParameter param)
	{
		m_params.add(param);
	}
}
