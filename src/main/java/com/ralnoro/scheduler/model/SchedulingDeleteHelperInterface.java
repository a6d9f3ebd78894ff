package com.ralnoro.scheduler.model;

import java.rmi.RemoteException;

/**
 * Marks the scheduling metadata of an object that is being deleted (a job or a folder) for deletion.
 */
public interface SchedulingDeleteHelperInterface {

	/**
	 * @param jomaObject the object being deleted
	 */
	void markForDeletion(Object jomaObject) throws RemoteException, SchedulerException;
}
