package com.ralnoro.scheduler.api.build;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * 
 * This interface defines all the methods needed by an object to represent the
 * translation of an external source to a FlowInfo object. Additional methods
 * may be needed by classes implementing this interface depending on the
 * construction of the FlowInfo object and the data source.
 * <p>
 * The sub-value objects of the FlowInfo object may be obtained by actions of the
 * calling method after the object's extraction method is called.
 *
 */
public interface ImportFlowInterface
{
	
	public FlowInfo getFlowInfo();
	
	public String getName();

	public boolean setName(
			final String  name
	);
	
	/**
	 * Implementations build the FlowInfo here, so getFlowInfo, getName and setName have a flow to
	 * work on only after this call. maxPredecessors is the cap on predecessors per object.
	 */
	public boolean parse(final int maxPredecessors)
	throws
		MdException,
		IOException,
		InvalidParameterException,
		SchedulerException
	;
}
