package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class DeployedFlow implements Comparable<Object>
{
   private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);
	private JFJob m_flow;
	private TransformationActivity m_activity;
	private String m_repos;

	private MdFactory m_factory = null;
	private MdObjectStore m_store = null;

	private List<Object> m_jobs = new ArrayList<Object>();
	private boolean m_dirty = true;
	private ArrayList<String> m_deleteList = new ArrayList<String>();
	
	public static List<FileEventInfo> getFileEvents(JFJob flow, boolean readFromServer) throws RemoteException, MdException
	{
		List<FileEventInfo> orderedList = new ArrayList<FileEventInfo>();
		TransformationActivity ta = (TransformationActivity)(flow.getJobActivities(readFromServer).get(0));
		
		Iterator it = ta.getSteps().iterator();
		while (it.hasNext())
		{
			TransformationStep step = (TransformationStep)it.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents(readFromServer).get(0);
				if (event != null && event.getEventRole().equalsIgnoreCase("FileEvent"))
				{
					FileEventInfo fei = new FileEventInfo();
					String strDefinition = MetaUtilities.getProperty(event, "Definition");
					if (strDefinition != null && fei.initFromDefinition(strDefinition))
					{
						fei.setId(event.getId());
						orderedList.add(fei); 
					}
					else
					{	
						FileEvent fileEvent = new FileEvent();
						ServerComponent schedulerServer = (ServerComponent)flow.getComputeLocations(readFromServer).get(0); 
						Scheduler scheduler =  MetaUtilities.getSchedulingServer(schedulerServer);
						
						if (fileEvent.initFromCondition(scheduler, event.getCondition()))
						{
							fei = fileEvent.getInfo();
							fei.setId(event.getId());
							orderedList.add(fei);
						}
					}	
				}
			}
		}
		
		List steps = flow.getSteps(readFromServer);
		boolean triggerFound = false;
		
		int numSteps = steps.size();
		for (int i=0; i<numSteps;i++)
		{				
			TransformationStep ts = (TransformationStep)steps.get(i);
			if (ts instanceof SyncStep)
			{
				triggerFound = true;
				
				SyncStep step = (SyncStep)ts;
				
				List lstTriggeringEvents = step.getTriggeringEvents(readFromServer);
				if ((null != lstTriggeringEvents) && (0 != lstTriggeringEvents.size()))
				{
					Iterator it2 = lstTriggeringEvents.iterator();
					while (it2.hasNext())
					{
						Event event = (Event)it2.next();
						if (event != null && event.getEventRole().equalsIgnoreCase("FileEvent"))
						{
							FileEventInfo fei = new FileEventInfo();
							String strDefinition = MetaUtilities.getProperty(event, "Definition");
							if (strDefinition != null && fei.initFromDefinition(strDefinition))
							{
								fei.setId(event.getId());
								orderedList.add(fei); 
							}
							else
							{	
								FileEvent fileEvent = new FileEvent();
								ServerComponent schedulerServer = (ServerComponent)flow.getComputeLocations(readFromServer).get(0); 
								Scheduler scheduler =  MetaUtilities.getSchedulingServer(schedulerServer);
								
								if (fileEvent.initFromCondition(scheduler, event.getCondition()))
								{
									fei = fileEvent.getInfo();
									fei.setId(event.getId());
									orderedList.add(fei);
								}
							}
						}							
					}
				}
				if (triggerFound)
					return orderedList;
			}
		}

		return orderedList;
	}
	
	public static boolean updateFileEvent(JFJob flow, FileEventInfo fei) throws RemoteException, MdException, SchedulerException
	{
		if (flow == null || fei == null)
			return false;
		if ((fei.getId() == null) || (fei.getId().length() == 0))
			return false;

		MdObjectStore store = (MdObjectStore)flow.getObjectStore();
		MdFactory factory = store.getFactory();
		String repos = "A0000001."+flow.getId().substring(0, 8);
			
		// Get and store new Definition
		Event event = MetaUtilities.getEvent(fei.getId(), store, repos);
		String strDefinition = fei.generateDefinition();
		MetaUtilities.setStringProperty(event, "Definition", factory, store, strDefinition);

		// Set condition for Event Trigger  				
		ServerComponent schedulerServer = DeployedFlow.getSchedulerComponent(flow);
		Scheduler scheduler =  MetaUtilities.getSchedulingServer(schedulerServer);
		String strCondition = scheduler.createFileConditionString(fei.getFileName(), fei.getEventType(), fei.getOperator(), fei.getValue());
		event.setCondition(strCondition);
		
		return true;
	}
	
	public static AbstractEventInterface getAbstractEvents(TransformationStep step, Scheduler scheduler, boolean readFromServer) throws MdException, RemoteException, IOException, SchedulerException
	{
		AbstractEventInterface returnEvent = null;
		AssociationList predecessors = step.getPredecessorDependencies(readFromServer);
		if (predecessors.size() == 1)
		{
			StepPrecedence sp = (StepPrecedence)(predecessors.get(0));
			
			TransformationStep predStep = null;
			if (null != sp)
				predStep = (TransformationStep)sp.getSuccessors().get(0);
	   		 
			if (predStep instanceof SyncStep)
			{	
				if (predStep.getTransformRole().equalsIgnoreCase("AND") ||
						predStep.getTransformRole().equalsIgnoreCase("OR"))
				{
					GroupingEvent event = processGrouping((SyncStep)predStep, scheduler, readFromServer);
			   	returnEvent = event;
				}
				else if (predStep.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
				{				
					try
					{
						Event event = (Event)(predStep.getTriggeringEvents().get(0));
							
					      AbstractEventInterface aevent = processWaitEvent(event, scheduler);
					      returnEvent = aevent;
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{	    					
	        			predStep.getObjectStore().getFactory().deleteMetadataObject(predStep);
	        			throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.InvalidDependencyError.msg.fmt"),
						        	step.getName()));
					}
				}
			}
			else if (predStep != null && predStep.getTransformations().get(0) instanceof JFJob)
			{
				JFJob job = (JFJob)predStep.getTransformations().get(0);
				if (job == null)
	        			throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.InvalidDependencyError.msg.fmt"),
					        	step.getName()));

				boolean isFlow = false;
				if (job.getTransformRole().equals("SCHEDULER_FLOW"))
					isFlow = true;
				else if (job.getTransformRole().equals("") && 0 != job.getJobActivities().size())
					isFlow = true;
				if (isFlow)
				{		
					String command = predStep.getName();					
					JobEvent jobEvent = new JobEvent(job.getName(), command, sp);
					returnEvent = jobEvent;				      
				}
				else
				{				
					JobEvent jobEvent = new JobEvent(new DeployedJob(job), sp);
					returnEvent = jobEvent;				      
				}					
			}
		}
		else
		{
			boolean firstSS = false;
			List<Root> deleteList = new ArrayList<Root>();
			MdFactory factory = step.getObjectStore().getFactory();
			
			for (Iterator i = predecessors.iterator(); i.hasNext();)
			{
				StepPrecedence sp = (StepPrecedence)i.next();
			
				TransformationStep predStep = null;
				if (null != sp)
					predStep = (TransformationStep)sp.getSuccessors().get(0);
					
				if (!firstSS && predStep instanceof SyncStep)
				{
					// keep the first syncstep
					firstSS = true;
				}
				else
				{
					((List)deleteList).add(sp);
					deleteList.add(predStep);
				}

			}
			if (deleteList.size() > 0)
				factory.deleteMetadataObjects(deleteList);
		}
		return returnEvent;
	}
		
	/**
	 *  Builds a time or file event from the definition stored on the event,
	 *  falling back to its condition; returns null for other event roles.
	 */
	public static AbstractEventInterface processWaitEvent(Event event, Scheduler scheduler) throws IOException, SchedulerException
	{
	   			
		if (event.getEventRole().equalsIgnoreCase("TimeEvent"))
   		{	    			
   			// get timeEvent
   			TimeEvent object = new TimeEvent();
   			try
   			{
   				String strDefinition = MetaUtilities.getProperty(event, "Definition");
   				if (strDefinition != null)
   				{
   					if (!object.initFromDefinition(scheduler, strDefinition))
   						object.initFromCondition(scheduler, event.getCondition());
   					else
   						object.setDescription(strDefinition);
   				}
   				else
   					object.initFromCondition(scheduler, event.getCondition());
   			}
   			catch (MdException ex)
   			{
   				object.initFromCondition(scheduler, event.getCondition());
   			}
   			
   			return object;
   		}
	   	else if (event.getEventRole().equalsIgnoreCase("FileEvent"))
	   	{
	   		FileEvent object = new FileEvent();
   			try
   			{
	   			String strDefinition = MetaUtilities.getProperty(event, "Definition");
	   			if (strDefinition != null)
	   			{	
	   				if (!object.initFromDefinition(scheduler, strDefinition))
	   					object.initFromCondition(scheduler, event.getCondition());
	   				else
	   					object.setDescription(strDefinition);
	   			}
	   			else
	   				object.initFromCondition(scheduler, event.getCondition());
   			}
   			catch (MdException ex)
   			{
   				object.initFromCondition(scheduler, event.getCondition());
   			}
   			
	   		return object;
	   	}
	   	return null;
	}
	
	public boolean areTimeEvents() throws RemoteException, MdException
	{
		for (Iterator i = m_flow.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep ts = (TransformationStep)i.next();

			if (!(ts instanceof SyncStep))
				continue;
			SyncStep step = (SyncStep)ts;
			Event event = null;
			List events = step.getTriggeringEvents();
			
			if (events.size() > 0) {
	    	  		event = (Event)(events.get(0));
			}
			if (event != null && event.getEventRole().equalsIgnoreCase("TimeEvent"))
				return true;

     	  	for (Iterator i2 = step.getTriggeredEvents().iterator(); i2.hasNext();)
	   	  	{
	   	  		Event e = (Event)i2.next();
	      	    	if (e.getEventRole().equalsIgnoreCase("TimeEvent"))
	      	    		return true;
	   	  	}
		}
		
		for (Iterator i = m_activity.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep step = (TransformationStep)i.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents().get(0);
				if (event != null && event.getEventRole().equalsIgnoreCase("TimeEvent"))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 *  Returns the time event entries (<code>EventListItem</code>) associated
	 *  with the given deployed job.
	 */
	public List getTimeEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		TransformationStep step = job.getLogicalJob(m_activity);
	
		List elist = new ArrayList();
		if (initializeFromJob(step, elist, readFromServer) > 0)
		{				
			for (Iterator i = elist.iterator(); i.hasNext();)
			{
				EventListItem entry = (EventListItem)i.next();
            try
            {
            	String eventRole = entry.getEvent().getEventRole();
				if (eventRole.equalsIgnoreCase("TimeEvent"))	           
					list.add(entry);
            }
            catch (NullPointerException e)
            {
            }    
			}
		}
			
		return list;
	}
	
	/**
	 * returns true if all file and time events attached in the flow
	 * match the specified scheduler type and class id.
	 */
	public boolean checkAllCompliantFlowEvents(Scheduler scheduler, String oldClassID, String newClassID) throws MdException, RemoteException, SchedulerException
	{
		boolean compatible = SchedulerServerInfo.checkCompatible(oldClassID, newClassID);
		
		for (Iterator i = m_activity.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep step = (TransformationStep)i.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents().get(0);
				String eventRole = (event != null ? event.getEventRole() : "");
				if (eventRole.equalsIgnoreCase("TimeEvent"))
				{	
					TimeEvent timeEvent = new TimeEvent();
					String strDefinition = MetaUtilities.getProperty(event, "Definition");
   				if ((strDefinition != null && timeEvent.validateFromDefinition(strDefinition)) ||
   					 (compatible && timeEvent.initFromCondition(scheduler, event.getCondition())))
							continue;
					else
						return false;
	   			}
				else if (eventRole.equalsIgnoreCase("FileEvent"))
	   		{
	   			FileEvent fileEvent = new FileEvent();
	   			String strDefinition = MetaUtilities.getProperty(event, "Definition");
	   			
   				if ((strDefinition != null && fileEvent.initFromDefinition(scheduler, strDefinition)) ||
   					 (compatible && fileEvent.initFromCondition(scheduler, event.getCondition())))
						continue;
					else
						return false;
	   		}
			}
		}

		return true;
	}
	
	public boolean removeAllNonCompliantFlowEvents(Scheduler scheduler, String oldClassID, String newClassID) throws MdException, RemoteException, SchedulerException
	{
		ArrayList deletelist = new ArrayList();
		
		boolean compatible = SchedulerServerInfo.checkCompatible(oldClassID, newClassID);
		
		for (Iterator i = m_activity.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep step = (TransformationStep)i.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents().get(0);
				String eventRole = (event != null ? event.getEventRole() : "");
				if (eventRole.equalsIgnoreCase("TimeEvent"))
				{	
					TimeEvent timeEvent = new TimeEvent();
					String strDefinition = MetaUtilities.getProperty(event, "Definition");
   				if ((strDefinition != null && timeEvent.initFromDefinition(scheduler, strDefinition)) ||
   					 (compatible && timeEvent.initFromCondition(scheduler, event.getCondition())))
							continue;
					else
					{
						List list = step.getSuccessorDependencies();
						deletelist.addAll(list);
						
						list = event.getTriggeredTransforms();
						deletelist.addAll(list);
						deletelist.add(event);
					}
	   			}
				else if (eventRole.equalsIgnoreCase("FileEvent"))
	   		{
	   			FileEvent fileEvent = new FileEvent();
	   			String strDefinition = MetaUtilities.getProperty(event, "Definition");
	   			
   				if ((strDefinition != null && fileEvent.initFromDefinition(scheduler, strDefinition)) ||
   					 (compatible && fileEvent.initFromCondition(scheduler, event.getCondition())))
						continue;
					else
					{
						List list = step.getSuccessorDependencies();
						deletelist.addAll(list);
						
						list = event.getTriggeredTransforms();
						deletelist.addAll(list);
						deletelist.add(event);
					}
	   		}
			}
		}
		
		for (int j=0; j<deletelist.size(); j++)
		{
			CMetadata object = (CMetadata)deletelist.get(j);
			m_deleteList.add(object.getId());
			object.delete();
		}
		
		return true;
	}
	
	public static String hasCircularLogic(String flowid, String subflowid, MdObjectStore store, String repos) throws RemoteException, MdException, SchedulerException
	{
		JFJob jfjob = MetaUtilities.getJFJob(subflowid, store, repos);
		if (flowid.compareTo(subflowid) == 0)
			return jfjob.getName();
		
		if (jfjob.getTransformRole().compareTo("SCHEDULER_FLOW") == 0)
		{
			TransformationActivity ta = (TransformationActivity)jfjob.getJobActivities().get(0);
			if (ta != null)
			{
				Iterator i = ta.getSteps().iterator();
				while (i.hasNext())
				{
					TransformationStep step = (TransformationStep)i.next();
					if (step instanceof SyncStep)
						continue;
					
					try
					{
						JFJob jfjob2 = (JFJob)step.getTransformations().get(0);
	   				if (jfjob2 == null)
	   					continue;
					
						String temp = hasCircularLogic(flowid, jfjob2.getId(), store, repos);
						if (temp == null)
							continue;
						
						// return the path to the failing job as we unwind the recursion
						return jfjob.getName()+":"+temp;
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
				
					}
					
				}
			}
		}
		return null;
	}
	
	/**
	 * 	myFlow.getJobEvents()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>getJobEvents</code> returns a list of job events associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job to return events.
	 *
	 *   <p>
	 *  @return	 	      <b>List<Object></b> of <code>JobEvent</code>.
 */ 
	public List getJobEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		TransformationStep step = job.getLogicalJob(m_activity);
	
		List elist = new ArrayList();
		if (initializeFromJob(step, elist, readFromServer) > 0)
		{				
			for (Iterator i = elist.iterator(); i.hasNext();)
			{
				EventListItem entry = (EventListItem)i.next();

				Object event = entry.getProperty("JobEvent");
				if (event instanceof JobEvent)
					list.add(event);
			}
		}
			
		return list;
	}
	
	public static List getJobEvents(TransformationStep step, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		List elist = new ArrayList();
		DeployedFlow.initializeFromJob2(step, elist, readFromServer);
		
		for (Iterator i = elist.iterator(); i.hasNext();)
		{
			EventListItem entry = (EventListItem)i.next();
			
			Object event = entry.getProperty("JobEvent");
			if (event instanceof JobEvent)
				list.add(event);
		}
			
		return list;
	}
	
	/**
	 * 	myFlow.getFileEvents()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>getFileEvents</code> returns a list of file events associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job to return events.
	 *
	 *   <p>
	 *  @return	 	      <b>List<EventListItem></b> of <code>EventListItem</code>.
 */ 
	public List getFileEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		TransformationStep step = job.getLogicalJob(m_activity);
	
		List elist = new ArrayList();
		if (initializeFromJob(step, elist, readFromServer) > 0)
		{				
			for (Iterator i = elist.iterator(); i.hasNext();)
			{
				EventListItem entry = (EventListItem)i.next();
            try
            {
           		String eventRole = entry.getEvent().getEventRole();
				if (eventRole.equalsIgnoreCase("FileEvent"))	           
				   list.add(entry);
            }
            catch (NullPointerException e)
            {
            }
			}
		}
			
		return list;
	}
	
	
	/**
	 * 	myFlow.deleteEvent()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>deleteEvent</code> deletes an event associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job owning the event.
	 *   | Arguments | <b>entry</b> | EventListItem to delete.
*/ 

	public void deleteEvent(DeployedJob job, EventListItem entry) throws MdException, RemoteException
	{
		deleteEvent(job.getLogicalJob(m_activity), entry.getSyncStep());
		entry.deleteStepPrecedence();
	}
	
	/**
	 * 	myFlow.deleteGrouping()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>deleteGrouping</code> deletes a grouping event associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job owning the grouping.
	 *   | Arguments | <b>group</b> | group to delete.
	 *
	 *  @return	 	      StepPrecedence of the single remaining event, or null.
 */ 
	public StepPrecedence deleteGrouping(DeployedJob job, DeployedJob group)
			throws MdException, RemoteException
	{
		EventListItem singleevent = null;
		List list = getEvents(job, false);
		if (list.size() == 1)
	      singleevent = (EventListItem)list.get(0);
		
		deleteGrouping(job, group, singleevent);

		return singleevent != null ? singleevent.getStepPrecedence() : null;
	}
	
	/**
	 * 	myFlow.deleteGrouping()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>deleteGrouping</code> deletes a grouping event associated with this
	 *  particular deployed job
	 *  </p>
	 *  <p>
	 *  The EventListItem is a temporary object and this method
	 *  can rearrange the underlying metadata to work in this situation
	 *  <Li> If the grouping has a predecessor, link it directly to the job
	 *  <Li> Finally, delete the grouping
	 *  </p>
	 *   | Arguments | <b>job</b> | job owning the grouping.
	 *   | Arguments | <b>group</b> | group to delete.
	 *   | Arguments | <b>entry</b> | event entry to update, may be null.
 */ 
	public void deleteGrouping(DeployedJob job, DeployedJob group, EventListItem entry)
			throws MdException, RemoteException
	{
		TransformationStep job_ts = job.getLogicalJob(m_activity);
		SyncStep group_ts = (SyncStep)group.getLogicalJob(m_activity);
		
		if (job_ts != null && group_ts != null)
		{			
			SyncStep sstep = getJobGrouping(job_ts);
	      if (sstep != null && sstep.getFQID().equals(group_ts.getFQID()))
	      {
	      StepPrecedence neosp = null;
	      AssociationList predSteps = group_ts.getPredecessorDependencies();
	      if (predSteps.size() > 0)
	      {
	      	StepPrecedence sp = (StepPrecedence)predSteps.get(0);
		   	AssociationList job_ts_list = job_ts.getPredecessorDependencies();

			   neosp = (StepPrecedence)m_factory.createComplexMetadataObject(m_store, null, sp.getName(), "StepPrecedence", m_repos, null);

			   for (Iterator it = sp.getSuccessors().iterator(); it.hasNext(); )
			   {
			   	TransformationStep step = (TransformationStep)it.next();
			   	neosp.getSuccessors().add(step);
			   }

			   neosp.getProperties().addAll(sp.getProperties());
			   
		      job_ts_list.clear();
				job_ts_list.add(neosp);
				m_deleteList.add(sp.getId());
				sp.delete();
	      }
	      
	      AssociationList succSteps = group_ts.getSuccessorDependencies();	      
	      if (succSteps.size() > 0)
	      {
	      	StepPrecedence sp = (StepPrecedence)succSteps.get(0);
	      	
		      if (sp != null)
		      {
		      	m_deleteList.add(sp.getId());
		      	sp.delete();
		      }	
	      }
	 
      	m_deleteList.add(group_ts.getId());
	      group_ts.delete();
	      
	      if (entry != null)
	      {
	         entry.deleteStepPrecedence();
	         entry.deleteSyncStep();
	      	if (neosp != null)
	      		entry.addMetadataObject(neosp);
	      }
	      }
		}

		m_dirty = true;
	}
	
	/**
	 * 	myFlow.compareTo()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>compareTo</code> compares the string forms of flows
	 *  </p>
	 *   | Arguments | <b>o</b> | object to compare.
	 *
	 *  @return	 	      <b>int</b> result of the string comparison.
 */ 
	@Override
	public int compareTo(Object o)
	{
		return toString().compareTo(o.toString());
	}
	
	public int compareTo(DeployedFlow o)
	{
		return toString().compareTo(o.toString());
	}
	
	/**
	 * 	myFlow.addSubFlowToFlow()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>addSubFlowToFlow</code> adds a subflow to this flow
	 *  </p>
	 *  | Arguments | <b>subflow</b> | Subflow to add.
	 *  
	 *  @return	 	      <b>boolean</b> true if the subflow step was created.
 */ 
	public boolean addSubFlowToFlow(DeployedFlow subflow) throws MdException,
			RemoteException
	{
		return addSubFlowToFlow(subflow, m_activity, m_jobs, m_factory, m_store, m_repos) != null;
	}
}
