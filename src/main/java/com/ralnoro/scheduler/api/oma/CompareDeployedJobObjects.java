package com.ralnoro.scheduler.api.oma;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Comparator;

public class CompareDeployedJobObjects implements Comparator <Object>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This method compares two DeployedJob Objects on name and id
	 * 
	 * @param objA		First DeployedJob
	 * @param objB		Second DeployedJob
	 * @return		int -  comparison result
	 */
	public int compare(Object objA, Object objB) {
		
		// Anything other than a DeployedJob throws ClassCastException.
		DeployedJob joba = (DeployedJob)objA;
		DeployedJob jobb = (DeployedJob)objB;
		
		try {
			// The comparison is case-sensitive. Name and id are joined with no separator, so
			// "ab"+"1" equals "a"+"b1".
			String atext = joba.getName() + joba.getId();
			String btext = jobb.getName() + jobb.getId();
			return atext.compareTo(btext);
		} catch (RemoteException ex) {
			// A failed remote call switches both sides to toString ordering.
			return joba.toString().compareTo(jobb.toString()); 
		}
	}
	
	/**
	 * This method is an alternate version which allows for comparison without 
	 * the need to cast the Objects.
	 * 
	 * @param joba		First DeployedJob
	 * @param jobb		Second DeployedJob
	 * @return		int -  comparison result
	 */
	public int compare(DeployedJob joba, DeployedJob jobb) {
		
		try {
			String atext = joba.getName() + joba.getId();
			String btext = jobb.getName() + jobb.getId();
			return atext.compareTo(btext);
		} catch (RemoteException ex) {
			return joba.toString().compareTo(jobb.toString()); 
		}
	}
}
