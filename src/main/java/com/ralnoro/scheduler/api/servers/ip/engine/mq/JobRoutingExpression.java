/*
 * Pairs a routing test with the name of the queue that a matching job should go to; evaluate
 * passes the job straight to the wrapped node.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.IJobRoutingNode;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;

public class JobRoutingExpression
{
	private String mOutputQueueName;
	private IJobRoutingNode mExpression;
	
	public JobRoutingExpression(IJobRoutingNode expression, String outputQueue)
	{
		mOutputQueueName = outputQueue;
		mExpression = expression;
	}
	
	public String getOutputQueue() { return mOutputQueueName; }
	
	public boolean evaluate(Job job)
	{
		return mExpression.evaluate(job);
	}
	
	@Override
	public String toString()
	{
		// Prints the expression, then " => ", then the queue name.
		return mExpression.toString() + " => " + mOutputQueueName;
	}
		
}
