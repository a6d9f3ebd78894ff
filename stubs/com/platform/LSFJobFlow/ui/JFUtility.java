/* Stand-in for the Platform Process Manager client UI library: name checks and the flow instance list. Not the real library. */
package com.platform.LSFJobFlow.ui;

import com.platform.LSFJobFlow.api.JFException;
import com.platform.LSFJobFlow.api.JFFilter;
import com.platform.LSFJobFlow.api.JFFlowManager;
import com.platform.LSFJobFlow.api.JFPseudoFlowInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class JFUtility
{
	private static final String INVALID = " ][:;)(#$/";

	private JFUtility()
	{
	}

	/** A job or flow name is valid if it is not empty and holds no control or invalid character. */
	public static boolean isValidJobFlowIdentity(String name)
	{
		if (name == null || name.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < name.length(); i++)
		{
			if (INVALID.indexOf(name.charAt(i)) >= 0 || Character.isISOControl(name.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	public static String makeValidJobFlowIdentity(String name, char substitute)
	{
		StringBuilder b = new StringBuilder(name);
		for (int i = 0; i < b.length(); i++)
		{
			if (INVALID.indexOf(b.charAt(i)) >= 0 || Character.isISOControl(b.charAt(i)))
			{
				b.setCharAt(i, substitute);
			}
		}
		return b.toString();
	}

	/**
	 * The instances of the user's flows (all users if null), of the named flows only (all if null), the most recent
	 * first, at most count of them (all if 0); with noUnknownStates only those in a known state.
	 */
	public static List<JFPseudoFlowInstance> getPseudoFlowInstanceList(String user, Set<String> flowNames, int count,
			boolean noUnknownStates) throws JFException, IOException
	{
		JFFilter filter = new JFFilter();
		filter.setUser(user);
		List<JFPseudoFlowInstance> list = new ArrayList<JFPseudoFlowInstance>();
		for (JFPseudoFlowInstance inst : new JFFlowManager().getPseudoInstances(filter))
		{
			if ((flowNames == null || flowNames.contains(inst.getFlowName()))
					&& (!noUnknownStates || (inst.getState() >= 0 && inst.getState() <= 5)))
			{
				list.add(inst);
			}
		}
		Collections.reverse(list);
		return count > 0 && list.size() > count ? list.subList(0, count) : list;
	}
}
