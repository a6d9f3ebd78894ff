package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.CMetadata;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Comparator;

public class CompareJOMAObjects implements Comparator <Object>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This method compares two JOMA Objects on name and id
	 * 
	 * @param objA		First JOMA
	 * @param objB		Second JOMA
	 * @return		int -  comparison result
	 */
	public int compare(Object objA, Object objB) {
		
		// Anything other than a CMetadata throws ClassCastException.
		CMetadata jomaA = (CMetadata)objA;
		CMetadata jomaB = (CMetadata)objB;
		
		try {
			// The comparison is case-sensitive. Name and id are joined with no separator, so
			// "ab"+"1" equals "a"+"b1".
			String atext = jomaA.getName() + jomaA.getId();
			String btext = jomaB.getName() + jomaB.getId();
			return atext.compareTo(btext);
		} catch (RemoteException ex) {
			// A failed remote call switches both sides to toString ordering.
			return jomaA.toString().compareTo(jomaB.toString()); 
		}
	}
	
	/**
	 * This method is an alternate version which allows for comparison without 
	 * the need to cast the Objects.
	 * 
	 * @param jomaA		First JOMA object
	 * @param jomaB		Second JOMA object
	 * @return		int -  comparison result
	 */
	public int compare(CMetadata jomaA, CMetadata jomaB) {
		
		try {
			String atext = jomaA.getName() + jomaA.getId();
			String btext = jomaB.getName() + jomaB.getId();
			return atext.compareTo(btext);
		} catch (RemoteException ex) {
			return jomaA.toString().compareTo(jomaB.toString()); 
		}
	}
}
