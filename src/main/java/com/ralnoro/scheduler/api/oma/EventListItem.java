package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** 
 * An object used to store Event information, made up of the metadata objects that
 * describe the event (such as an Event and a TransformationStep).
 *  
 * Any additional data to be managed is stored as a property&lt;Name, Object&gt; within
 * the item. There are some formatted access functions given such as for the Event object and 
 * the transformation step (getEvent, getTransformationStep).
 * 
 */
public class EventListItem {

	/**
	 * Metadata objects contributing to this item are stored in this list.
	 */
	private ArrayList<CMetadata> m_alMetadataObjects;

	/**
	 * An arbitrary list of properties kept with this item.
 	 * 
	 * Note that there is also support for Event properties (stored within the event 
	 * metadata), versus these properties which are held only in this object.
	 */
	private HashMap<String,Object> m_hmProperties;

	/**
	 * the name (label) of the item for display in lists, etc. 
	 */
	private String m_sDisplayName = "";
	
	/**
	 * reference to the internally stored or most recently used Event information.
	 * The EventListItem will search through the contained metadata items for this
	 * upon request. After they are found, they will also be available here.
	 */
	private Event m_event;

	public EventListItem() {
		init();
	}
	/**
	 * A null name keeps the empty default.
	 */
	public EventListItem( String sDisplayName) {
		if (sDisplayName != null)
			m_sDisplayName = sDisplayName;
		init();
	}

	private void init() {
		m_alMetadataObjects = new ArrayList<CMetadata>(8);
		m_hmProperties = new HashMap<String,Object>(16);
	}

	public String toString() {
		return m_sDisplayName;
	}

	public void addMetadataObject( CMetadata METADATA_OBJECT) {
		m_alMetadataObjects.add( METADATA_OBJECT);
	}

	/**
	 * Returns the live list, not a copy. Changes made through it affect every lookup below.
	 */
	public ArrayList<CMetadata> getMetadataObjects() {
		return m_alMetadataObjects;
	}

	public void putProperty( String sName, Object NEW_VALUE) {
		m_hmProperties.put( sName, NEW_VALUE);
	}

	public Object getProperty( String sName) {
		return m_hmProperties.get( sName);
	}

	public String getDisplayName() {
		return m_sDisplayName;
	}

	/**
	 * used to determine one event from another. This is *not* the same as the event name
	 * that should be semantically unique within a namespace.
	 * This should be a unique value across the entire metadata repository if possible.
	 * Information on the event will be returned, if possible.
	 * 
	 * @return "Condition" property of the Event; if no event data found ("Start" in JS UI for example)
	 * then the event name is returned.
	 */
	public String getDependencyID() {
		// Example: an eventless "Start" item whose step's first transformation has FQID X yields
		// "StartX". Index, remote and metadata failures all fall back to the display name.
		String id = null;
		try{
			Event cacheEvent = getEvent();
			if (cacheEvent != null)
				// we have a regular event
				id = cacheEvent.getCondition();
			else {
				// no event object (start)
				TransformationStep step = getTransformationStep();
				if( step != null){
					JFJob jfjob = (JFJob) step.getTransformations().get(0);
					// A null job adds an empty suffix, which leaves just the display name.
					String jobID = (jfjob != null) ? jfjob.getFQID() : "";
					id = m_sDisplayName+jobID; 
				}
				else{
					id = m_sDisplayName;	
				}
			}
	
			return id;
		}
		catch(ArrayIndexOutOfBoundsException ex){
			return m_sDisplayName;
		}
		catch(RemoteException ex){
			return m_sDisplayName;
		}
		catch(MdException ex){
			return m_sDisplayName;
		}
	}
	
	/**
	 * sets the name of the item for displaying in unique-name lists and otherwise as an
	 * identifier.
	 * 
	 * @param sDisplayName
	 */
	public void setDisplayName(String sDisplayName) {
		m_sDisplayName = sDisplayName;
	}

	
	/**
	 * method that always returns the condition property of the Event within EventListItem
	 * representation, null if no Event.
	 * 
	 * @throws RemoteException
	 */
	public String getCondition() throws RemoteException {
		// The metadata list is searched for an Event only while m_event is still null. After that
		// the cached Event is reused. The other event accessors follow the same rule.
		if( m_event == null)
			getEvent();

		if( m_event != null)
			return m_event.getCondition();
		else
			return null;
	}

	public boolean setCondition(String condition) throws RemoteException {
		if( m_event == null)
			getEvent();

		boolean bSuccessfullyChangedCondition = false;

		if( m_event != null) {
			m_event.setCondition( condition);
			bSuccessfullyChangedCondition = true;
		}

		return bSuccessfullyChangedCondition;
	}


	public String getDescription() throws RemoteException {
		if( m_event == null)
			getEvent();
		
		if( m_event != null)
			return m_event.getDesc();
		else
			return null;
	}

	public boolean setDescription(String description) throws RemoteException {
		if( m_event == null)
			getEvent();

		boolean bSuccessfullyChangesDescription = false;

		if( m_event != null) {
			m_event.setDesc( description);
			bSuccessfullyChangesDescription = true;
		}

		return bSuccessfullyChangesDescription;
	}

	
	/**
	 * Any Event found in the list is stored in m_event. If the list holds none, the previously
	 * cached value is returned, which may be null.
	 */
	public Event getEvent() {
		Iterator<CMetadata> it = m_alMetadataObjects.iterator();
		CMetadata obj;
		Event event = null;
		while( it.hasNext() && event == null) {
			obj = (CMetadata)it.next();

			if( obj instanceof Event)
				m_event = (Event)obj;
			
		}
		
		return m_event;
	}


	/** 
	 * returns an event property by name, null if no such thing.
	 * 
	 * @param name
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getEventProperty( String name) throws RemoteException,
			MdException {
		if (m_event == null)
			getEvent();

		if (m_event != null)
			return MetaUtilities.getProperty(m_event, name);
		else
			return null;
	}

	/** 
	 * sets an event property by name; returns false if there is no event.
	 * 
	 * @param name
	 * @param newval
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setEventProperty( String name, String newval ) throws RemoteException,
			MdException {
		if( m_event == null)
			getEvent();
		
		if( m_event != null ) {
			// Writes through the event's own object store and factory. Returns true only when
			// setStringProperty gives a non-null result.
			MdObjectStore store = (MdObjectStore) m_event.getObjectStore();
			MdFactory factory = store.getFactory();
			return ( MetaUtilities.setStringProperty( m_event, name, factory, store, newval) != null);
		}
		else return false;
	}

	
	/**
	 * Returns the first TransformationStep in the list, or null. getSyncStep and getStepPrecedence
	 * work the same way for their types.
	 */
	public TransformationStep getTransformationStep() {
		Iterator<CMetadata> it = m_alMetadataObjects.iterator();
		CMetadata obj;	TransformationStep ts = null;
		while( it.hasNext() && ts == null) {
			obj = (CMetadata)it.next();

			if( obj instanceof TransformationStep)
				ts = (TransformationStep) obj;
		}
		return ts;
	}

	public SyncStep getSyncStep() {
		Iterator<CMetadata> it = m_alMetadataObjects.iterator();
		CMetadata obj;	SyncStep ss = null;
		while( it.hasNext() && ss == null) {
			obj = (CMetadata)it.next();

			if( obj instanceof SyncStep)
				ss = (SyncStep) obj;
		}
		return ss;
	}

	public StepPrecedence getStepPrecedence() {
		Iterator<CMetadata> it = m_alMetadataObjects.iterator();
		CMetadata obj;	StepPrecedence sp = null;
		while( it.hasNext() && sp == null) {
			obj = (CMetadata)it.next();

			if( obj instanceof StepPrecedence)
				sp = (StepPrecedence) obj;
		}
		return sp;
	}
	
	/**
	 * Replaces every predecessor with newstep's logical job in the flow's activity. Any failure,
	 * including a missing StepPrecedence, returns false. The predecessors may already be cleared
	 * by then.
	 */
	public boolean resetDependent( DeployedJob newstep, DeployedFlow flow) {
		boolean bSuccess = true;

		try {
			StepPrecedence sp = getStepPrecedence();

			AssociationList list = sp.getPredecessors();
			list.removeAllElements();

			TransformationStep step = newstep.getLogicalJob(flow.getTA());
			list.add(step);
		} catch (MdException ex) {
			bSuccess = false;
		} catch (RemoteException ex) {
			bSuccess = false;
		} catch(RuntimeException ex) {
		    bSuccess = false;
		}

		return bSuccess;
	}

	/**
	 * The precedence is removed from the local list before its delete, so this item drops it even
	 * if delete throws.
	 */
	public void deleteStepPrecedence() throws RemoteException {
		StepPrecedence sp = getStepPrecedence();
		if (sp != null) {
			m_alMetadataObjects.remove(sp);
			sp.delete();
		}
	}

	public void deleteSyncStep() throws RemoteException {
		SyncStep step = getSyncStep();
		if (step != null) {
			m_alMetadataObjects.remove(step);
			step.delete();
		}
	}

	/**
	 * Returns the first Property metadata object in the list. This is separate from
	 * getProperty(String), which reads the local map.
	 */
	public Property getProperty() {
		Iterator<CMetadata> it = m_alMetadataObjects.iterator();
		CMetadata obj;	
		Property prop = null;
		while( it.hasNext() && prop == null) {
			obj = (CMetadata)it.next();

			if( obj instanceof Property)
				prop = (Property) obj;
		}
		return prop;
	}
}
