/*
 * Combines child routing nodes into one AND or OR test over a Job and prints them as a
 * parenthesized expression. Children are evaluated in the order they were added, and evaluation
 * stops at the first child that decides the result.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.IJobRoutingNode;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.util.ArrayList;
import java.util.List;

public class JobRoutingBooleanNode implements IJobRoutingNode
{
	private boolean mAnded;
	private List<IJobRoutingNode> mChildren;
	
	public JobRoutingBooleanNode(boolean isAnd)
	{
		mAnded = isAnd;
		mChildren = new ArrayList<IJobRoutingNode>();
	}
	
	public void addChild(IJobRoutingNode child)
	{
		if (child != null) mChildren.add(child);
	}
	
	@Override
	public boolean evaluate(Job job)
	{
		// A node with no children matches every job, whether it is an AND or an OR.
		if (mChildren.size() == 0) return true;
		for (IJobRoutingNode node : mChildren)
		{
			boolean eval = node.evaluate(job);
			if (mAnded)
			{
				if (!eval) return false;
			}
			else
			{
				if (eval) return true;
			}
		}
		// Reaching here means no child decided early: for AND every child matched, so true; for OR
		// none matched, so false.
		if (mAnded) return true;
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuffer	buffer = new StringBuffer();
		buffer.append("(");
		boolean	first = true;
		for (IJobRoutingNode child : mChildren)
		{
			// The operator goes before every child but the first, so children a and b print as (a
			// AND b).
			if (!first)
			{
				if (mAnded)
					buffer.append(" AND ");
				else
					buffer.append(" OR ");
			}
			first = false;
			buffer.append(child.toString());
		}		
		buffer.append(")");
		return buffer.toString();
	}

}
