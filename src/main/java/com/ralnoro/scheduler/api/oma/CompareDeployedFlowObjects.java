package com.ralnoro.scheduler.api.oma;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Comparator;

/**
 * The Object overload casts its arguments, so anything other than a DeployedFlow throws
 * ClassCastException.
 */
public class CompareDeployedFlowObjects implements Comparator <Object>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This method compares two DeployedFlow Objects on name and id, ignoring case
	 * 
	 * @param objA		First DeployedFlow
	 * @param objB		Second DeployedFlow
	 * @return		int -  comparison result
	 */
	public int compare(Object objA, Object objB) {
		
		DeployedFlow flowa = (DeployedFlow)objA;
		DeployedFlow flowb = (DeployedFlow)objB;
		
		try {
			// Name and id are joined with no separator. For example, "ab"+"1" and "a"+"b1" both
			// give "ab1" and compare equal. Unlike the job and JOMA comparators, case is ignored.
			String atext = flowa.getName() + flowa.getId();
			String btext = flowb.getName() + flowb.getId();
			return atext.compareToIgnoreCase(btext);
			
		} catch (RemoteException ex) {
			// If either remote call fails, both sides fall back to toString, which is a different
			// key from the one other comparisons use.
			return flowa.toString().compareToIgnoreCase(flowb.toString()); 
		}
	}
	
	/**
	 * This method is an alternate version which allows for comparison without 
	 * the need to cast the Objects.
	 * 
	 * @param flowa		First DeployedFlow
	 * @param flowb		Second DeployedFlow
	 * @return		int -  comparison result
	 */
	public int compare(DeployedFlow flowa, DeployedFlow flowb) {
		
		// Chosen only when both static types are DeployedFlow. Comparator callers such as sort use
		// the Object version.
		try {
			String atext = flowa.getName() + flowa.getId();
			String btext = flowb.getName() + flowb.getId();
			return atext.compareToIgnoreCase(btext);
		} catch (RemoteException ex) {
			return flowa.toString().compareToIgnoreCase(flowb.toString()); 
		}
	}
}
