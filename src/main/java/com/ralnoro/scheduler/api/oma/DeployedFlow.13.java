package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSServiceProxy;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.FlowPFD;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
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
	private MdFactory m_factory = null;
	private MdObjectStore m_store = null;
	private Scheduler m_scheduler;
	private List<Object> m_jobs = new ArrayList<>();
	private boolean m_dirty = true;
	private int m_defaultGrouping = 32;
	private ArrayList<String> m_deleteList = new ArrayList<>();
	private int m_errorFlag = 0;
	private ArrayList<Object> m_JobsInError = new ArrayList<>();


	private boolean setJobDefaultExceptionHandlers(List<DisplayInfo> jobs, String value) throws RemoteException, MdException
	{
		// if there is one, go through all of the scheduled jobs
		// and remove it from the scheduler info

		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultExceptionHandlers");

		if (existing != null)
		{
			Iterator i = jobs.iterator();

			while (i.hasNext())
			{
				Object o = i.next();

				if (o instanceof JobInfo)
				{
					JobInfo djob = (JobInfo) o;
					String details = djob.getSchedulerProperties();

					if (details != null)
					{
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultExceptionHandlers", existing.getDefaultValue());

						if (!neoDetails.equals(details))
						{
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}

		m_dirty = setJobDefaultExceptionHandlers(m_flow, m_factory, m_store, value);

		return true;
	}


	public boolean setJobDefaultExceptionHandlers(String value) throws RemoteException, MdException
	{
		m_dirty = setJobDefaultExceptionHandlers(m_flow, m_factory, m_store, value);

		return true;
	}


	private static boolean setJobDefaultExceptionHandlers(JFJob flow, MdFactory factory, MdObjectStore store, String value) throws RemoteException, MdException
	{
		boolean dirty = false;
		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultExceptionHandlers", factory, store, value);

		if (property != null)
		{
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}


	public String getPFD() throws MdException, RemoteException
	{
		return getPFD(m_flow);
	}


	public static String getPFD(JFJob flow) throws MdException, RemoteException
	{
		List properties = flow.getProperties();
		int numprops = properties.size();
		int propertyCounter;
		Property property;
		String result = null;

		for (propertyCounter = 0; propertyCounter < numprops; propertyCounter++)
		{
			property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("PFDModel"))
			{
				result = property.getDefaultValue();
				break;
			}
		}

		return result;
	}


	public boolean setPFD(FlowPFD pfd) throws RemoteException, MdException
	{
		String value = pfd != null ? pfd.getTextData() : null;
		Property property = MetaUtilities.setStringProperty(m_flow, "PFDModel", m_factory, m_store, value);

		if (property != null)
		{
			m_flow.addElementToChangeList(property);
			m_dirty = true;
		}

		return true;
	}


	/**
	 * Allows the caller to determine what exactly goes wrong.  Otherwise, use commitChanges().
	 */
	public void commitChangesOnly() throws RemoteException, MdException
	{
		m_flow.updateMetadataAll();
		m_deleteList.clear();
	}


	/**
     * Called to perform a commit on the deployed flow.  This consists of
     * committing the validated objects to the metadata server.
     * Returns false if the data validation failed.
     */
    public boolean commitChanges() throws RemoteException
    {
        if(validateData())
        {
        	if (MetaUtilities.isDebug())
        	{
        		System.out.println("Data validation passed, writing flow to metadata.");
        	}

        	return commitChangesWithNoValidation();
        }
        else
        {
        	if (MetaUtilities.isDebug())
        	{
        		System.out.println("Data validation failed, not updating flow to metadata.");
        	}
        }

        return false;
    }


	public boolean commitChangesWithNoValidation()
	{
		try
		{
			m_flow.updateMetadataAll();
			m_deleteList.clear();

			return true;
		}
		catch (MdException ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}

			if ((m_scheduler instanceof DIPServiceProxy) || (m_scheduler instanceof SASJFSServiceProxy))
			{
				return true;
			}
			else
			{
				if (System.getProperty("sas.sch.RecoverOnMetadataWriteFailure") != null)
				{
					try
					{
						m_store.clearChangeList();
						refresh();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				return false;
			}
		}
		catch (RemoteException ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}

			return false;
		}
		catch (Exception ex)
		{
			StackTraceElement[] st = ex.getStackTrace();

			for (int i = 0; i < st.length; i++)
			{
				if (st[i].getMethodName().contains("MdFactoryImpl.fireMdObject"))
				{
					ex.printStackTrace();

					// any error here is just ignorable

					return true;
				}
			}

			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}

			return false;
		}
	}


	/**
	 * Deletes the flow from metadata, but not from the Scheduler - this should only be used by
	 * persons who understand the implications of schedule server awareness of flow ids in metadata
	 */
	public boolean delete() throws MdException, RemoteException
	{
		return delete(m_flow, m_factory);
	}


	/**
	 * Deletes the flow from metadata, but not from the Scheduler - this should only be used by
	 * persons who understand the implications of schedule server awareness of flow ids in metadata
	 */
	public static boolean delete(JFJob flow, MdFactory factory) throws MdException, RemoteException
	{
		flow.setTransformRole("SCHEDULER_FLOW_DELETE");

		try
		{

			flow.updateMetadataAll();
		}
		catch (MdException e)
		{
			// not a problem
		}

		List deleteList = new ArrayList();
		deleteList.add(flow);

		AssociationList list = flow.getSteps(true);
		Iterator iter = list.iterator();
		TransformationStep step = null;


		while (iter.hasNext())
		{
			step = (TransformationStep) iter.next();
			if (! (step instanceof SyncStep))
			{
				deleteList.add(step);
			}
		}

		factory.deleteMetadataObjects(deleteList);

		return true;
	}


	private static void deleteFlowEvents(JFJob flow, TransformationActivity ta, boolean readFromServer) throws MdException, RemoteException
	{
		MdFactory factory = flow.getObjectStore().getFactory();

		AssociationList list = ta.getSteps(readFromServer);
		Iterator iter = list.iterator();
		TransformationStep step = null;
		Event event = null;
		Iterator iterEvent = null;

		while (iter.hasNext())
		{
			step = (TransformationStep) iter.next();
			factory.deleteMetadataObjects(step.getPredecessorDependencies());
			factory.deleteMetadataObjects( step.getSuccessorDependencies());
			factory.deleteMetadataObjects(step.getProperties());

			iterEvent = step.getTriggeringEvents().iterator();

			while (iterEvent.hasNext())
			{
				event = (Event) iterEvent.next();

				factory.deleteMetadataObjects(event.getProperties());
			}

			factory.deleteMetadataObjects(step.getTriggeringEvents());
		}

		factory.deleteMetadataObjects(list);

		list = flow.getSteps(readFromServer);
		List deleteList = new ArrayList();

		iter = list.iterator();

		while (iter.hasNext())
		{
			step = (TransformationStep) iter.next();

			if (step instanceof SyncStep)
			{
				iterEvent = step.getTriggeringEvents().iterator();

				while (iterEvent.hasNext())
				{
					event = (Event) iterEvent.next();

					factory.deleteMetadataObjects(event.getProperties());
				}

				factory.deleteMetadataObjects(step.getTriggeringEvents());

				iterEvent = step.getTriggeredEvents().iterator();

				while (iterEvent.hasNext())
				{
					event = (Event) iterEvent.next();

					factory.deleteMetadataObjects(event.getProperties());
				}

				factory.deleteMetadataObjects(step.getTriggeredEvents());

				deleteList.add(step);
			}
		}

		factory.deleteMetadataObjects(deleteList);
	}


	/**
	 * Deletes the flow from metadata and the Scheduler
	 */
	public boolean delete(String username, String password) throws MdException, RemoteException, SchedulerException
	{
		m_flow.setTransformRole("SCHEDULER_FLOW_DELETE");

		m_flow.updateMetadataAll();

		if (isFlowSubmitted())
		{
			m_scheduler.makeConnection(username, password == null ? null : new SealedString(password));
			m_scheduler.removeFlow(getInfo());
			m_scheduler.closeConnection();
		}

		return delete(m_flow, m_factory);
	}


	/**
	 * Deletes the flow from metadata and the Scheduler
	 */
	public static boolean delete(JFJob flow, MdFactory factory, Scheduler scheduler) throws MdException, RemoteException, SchedulerException
	{
		flow.setTransformRole("SCHEDULER_FLOW_DELETE");

		flow.updateMetadataAll();

		if (isFlowSubmitted(flow))
		{
			setFlowSubmitted(flow, scheduler, false);

			flow.updateMetadataAll();

			FlowInfo info = new FlowInfo(flow.getName(), null, scheduler.getServerComponent());
			scheduler.removeFlow(scheduler.genFlowName(info));
		}

		return delete(flow, factory);
	}

	public static String getInvalidChars()
	{
		return MetaUtilities.INVALIDFLOWNAMECHARACTERS;
	}


	public String getInvalidChars(int type)
	{
		if (m_scheduler != null)
		{
			if (type == 0)
			{
				return m_scheduler.getInvalidChars(true);
			}
			else
			{
				return m_scheduler.getInvalidChars(false);
			}
		}
		else
		{
			if (type == 0)
			{
				return MetaUtilities.INVALIDFLOWNAMECHARACTERS;
			}
			else
			{
				return MetaUtilities.INVALIDJOBNAMECHARACTERS;
			}
		}
	}


	public boolean isValidName(String name, int type)
	{
		if (m_scheduler != null)
		{
			if (type == 0)
			{
				return m_scheduler.isValidFlowName(name);
			}
			else
			{
				return m_scheduler.isValidJobName(name);
			}
		}

		return isValidName(name);
	}


	public static boolean isValidName(String name)
	{
		int namelen = name.length();
		if (namelen == 0)
		{
			return false;
		}

		for (int i = 0; i < namelen; i++)
		{
			if (MetaUtilities.INVALIDFLOWNAMECHARACTERS.indexOf(name.substring(i, i + 1)) != -1)
			{
				return false;
			}
		}

		return true;
	}


	public static String genValidFlowName(String nameStr)
	{
		 String myname = nameStr;

		 int slen = MetaUtilities.INVALIDFLOWNAMECHARACTERS.length();
		 for (int i = 0; i < slen; i++) {
			 char c = MetaUtilities.INVALIDFLOWNAMECHARACTERS.charAt(i);
			 if (nameStr.indexOf(c)>=0) {
				 myname = myname.replace(c,MetaUtilities.SUBCHAR);
			 }
		 }

		 // Add unique timestamp-based suffix to end
		 // so will not have name collisions.
		 myname = myname + (MetaUtilities.SUBCHAR + System.currentTimeMillis());

		 return myname;
	}


	public static boolean isValidFlowName(String name)
	{
		return MetaUtilities.isValidFlowName(name);
	}


	public boolean setDescription(String description) throws RemoteException
	{
		if (m_flow == null)
		{
			return false;
		}

		m_flow.setDesc(description);
		return true;
	}


	public boolean hasErrors()
	{
		return m_errorFlag != 0;
	}


	public boolean hasErrorsInJobs()
	{
		return (m_errorFlag & 0x10) != 0;
	}


	/**
	 * Reports whether the scheduling server is missing.
	 */
	public boolean hasCriticalErrors()
	{
		if ((m_errorFlag & 1) != 0)
		{
			return true;
		}

		return false;
	}


	/**
	 * Returns tab-indented list of error conditions preventing a job from
	 * running.
	 */
	public String errorConditions() throws RemoteException
	{
		return errorConditions(0);
	}


	/**
	 * Prepends tabs to the lines of output.
	 */
	public String errorConditions(int tablevel) throws RemoteException
	{
		StringBuffer errmessage = new StringBuffer();
		String tabchar = "   ";
		String tabprefix = "";
		int i = 0;

		for (i = 0; i < tablevel; i++)
		{
			tabprefix = tabprefix + tabchar;
		}

		if (m_errorFlag != 0)
		{
			errmessage.append(tabprefix);
			errmessage.append(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ErrorsDetected.Header.fmt"), m_flow.getName()) + "\n");
		}

		if ((m_errorFlag & 1) != 0)
		{
			errmessage.append(tabchar);
			errmessage.append((m_bundle.getString("DeployedFlow.MissingRequiredObject.ScheduleServer.txt") + "\n"));
		}

		if ((m_errorFlag & 0x10) != 0)
		{
			Iterator ii = m_JobsInError.iterator();
			while (ii.hasNext())
			{
				Object obj = ii.next();
				String text = "";

				if (obj instanceof DeployedJob)
				{
					text = ((DeployedJob) obj).errorConditions();
				}
				else if (obj instanceof DeployedFlow)
				{
					text = ((DeployedFlow) obj).errorConditions(tablevel);
				}
				else
				{
					text = MetaUtilities.messageString(m_bundle.getString("DeployedFlow.MissingJobError.msg.fmt"), obj);
				}

				errmessage.append(tabprefix);
				errmessage.append(tabchar);
				errmessage.append(text);
			}
		}

		if (m_errorFlag != 0)
		{
			errmessage.append(tabprefix);
			errmessage.append(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ErrorsDetected.Footer.fmt"), m_flow.getName()) + "\n");
		}

		return errmessage.toString();
	}


	public void checkAssociatedJobForErrors(DeployedJob job)
	{
		if (m_jobs != null)
		{
			if (m_jobs.contains(job))
			{
				if (job.hasErrors())
				{
					m_errorFlag |= 0x10;

					if (!m_JobsInError.contains(job)) m_JobsInError.add(job);
				}
			}
		}
	}


	public void checkAssociatedSubflowForErrors(DeployedFlow sflow)
	{
		if (m_jobs != null)
		{
			if (m_jobs.contains(sflow))
			{
				if (sflow.hasErrors())
				{
					m_errorFlag |= 0x10;
					if (!m_JobsInError.contains(sflow)) m_JobsInError.add(sflow);
				}
			}
		}
	}


	public void reevaluateErrors()
	{
		int count = 0;

		// check for the existence of the server component

		if ((m_errorFlag & 1) != 0)
		{
			try
			{
				ServerComponent sc = (ServerComponent) m_flow.getComputeLocations().get(0);
				m_scheduler = MetaUtilities.getSchedulingServer(sc);
			}
			catch (MdException ex)
			{
				m_scheduler = null;
				return;
			}
			catch (RemoteException ex)
			{
				m_scheduler = null;
				return;
			}
			catch (RuntimeException ex)
			{
				m_scheduler = null;
				return;
			}

			m_errorFlag &= 0x1110;
		}

		if ((m_errorFlag & 0x10) != 0)
		{
			// if there were errors, remove all jobs that are no longer in
			// error state

			Iterator i = null;
			ArrayList removelist = new ArrayList();
			DeployedJob djob;
			DeployedFlow sflow;
			Object obj;

			i = m_JobsInError.iterator();

			while (i.hasNext())
			{
				obj = i.next();

				if (obj instanceof DeployedJob)
				{
					djob = (DeployedJob) obj;
					djob.reevaluateErrors();

					if (djob.hasErrors())
					{
						++count;
					}
					else
					{
						removelist.add(obj);
					}
				}
				else if (obj instanceof DeployedFlow)
				{
					sflow = (DeployedFlow) obj;
					sflow.reevaluateErrors();

					if (sflow.hasErrors())
					{
						++count;
					}
					else
					{
						removelist.add(obj);
					}
				}
				else if (obj instanceof TransformationStep)
				{
					TransformationStep estep = (TransformationStep) obj;

					try
					{
						Iterator i2 = m_activity.getSteps().iterator();

						while (i2.hasNext())
						{
							TransformationStep step = (TransformationStep) i2.next();

							if (!(step instanceof SyncStep))
							{
								if (estep.getId().compareTo(step.getId()) == 0)
								{
									// fails if the step no longer has a transformation
									step.getTransformations().get(0);
									removelist.add(obj);
								}
							}
						}
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
						++count;
					}
					catch (RemoteException e)
					{
						++count;
					}
					catch (MdException e)
					{
						++count;
					}
				}
			}

			if (removelist.size() > 0)
			{
				m_JobsInError.removeAll(removelist);
			}

			if (count == 0)
			{
				// no more job errors remaining

				m_errorFlag &= 0x1101;
			}
		}
	}


	private static GroupingEvent processGrouping(SyncStep step, Scheduler scheduler, boolean readFromServer) throws RemoteException, MdException, IOException, SchedulerException
	{
		GroupingEvent object = new GroupingEvent(step.getTransformRole());
		AssociationList predecessors = step.getPredecessorDependencies(readFromServer);
		int numPreds = predecessors.size();

		for (int i = 0; i < numPreds; i++)
		{
			StepPrecedence sp = (StepPrecedence)predecessors.get(i);

			TransformationStep predStep = (TransformationStep)sp.getSuccessors().get(0);

			// Now need to check for three things, a JobEvent, a GroupingEvent, or an EventWait.  can not just blindly
			// cast the predecessor to the JobEvent.

			if ( predStep instanceof SyncStep)
			{
				if (predStep.getTransformRole().equalsIgnoreCase("AND") || predStep.getTransformRole().equalsIgnoreCase("OR"))
				{
					//  Call processGrouping with the predecessor and add it as a dependency...

					GroupingEvent event = processGrouping((SyncStep)predStep, scheduler, readFromServer);  // recurse
					object.addDependency(event);

				}
				else if (predStep.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
				{
					// process Event stuff here...

					try
					{
						Event event = (Event)predStep.getTriggeringEvents().get(0);

						AbstractEventInterface aevent = processWaitEvent(event, scheduler);
						object.addDependency(aevent);
					}
					catch (ArrayIndexOutOfBoundsException ex)  // occurs when there are no dependencies, or the object is bad for some other reason
					{
						predStep.getObjectStore().getFactory().deleteMetadataObject(predStep);

						MdException ex2 = new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.InvalidDependencyError.msg.fmt"), step.getName()));
						throw ex2;
					}
				}
				// Could add guard else for corrupt dependencies. Currently falling through.
			}
			else if (predStep != null && predStep.getTransformations().get(0) instanceof JFJob)
			{
				JFJob job = (JFJob)predStep.getTransformations().get(0);

	              boolean isFlow = false;
	              if (job.getTransformRole().equals("SCHEDULER_FLOW"))
	              {
	                  isFlow = true;
	              }
	              else if ( job.getTransformRole().equals("")
	                       && 0 != job.getJobActivities().size() )
	              {
	                  // a job without a role that has job activities is treated as a flow
	                  isFlow = true;
	              }

	              if (isFlow)
	              {
	            	  String command = predStep.getName();
	                  JobEvent jobEvent = new JobEvent(job.getName(), command, sp);

	                  object.addDependency(jobEvent);
	              }
	              else
	              {
	            	  JobEvent jobEvent = new JobEvent(new DeployedJob(job), sp);
	                  object.addDependency(jobEvent);
	              }
			}
		}

		return object;
	}


	private void updateJobDependencyProperties(StepPrecedence sp, JobEvent newJobEvent) throws MdException, RemoteException
	{
		String sName;
		Property property;
		AssociationList alProperties = sp.getProperties();
		Iterator it = alProperties.iterator();

		while (it.hasNext())
		{
			property = (Property) it.next();
		    sName = property.getPropertyName();
		    if (sName.equalsIgnoreCase("OPERATOR"))
		    {
		    	property.setDefaultValue(GeneralUtilities.getOperatorSymbolString(newJobEvent.getOperator()));
		    }
		    else if (sName.equalsIgnoreCase("VALUE"))
		    {
		    	property.setDefaultValue(Integer.toString(newJobEvent.getValue()));
		    }
		    else if (sName.equalsIgnoreCase("DEPENDENCYTYPE"))
		    {
		    	property.setDefaultValue(Integer.toString(newJobEvent.getType()));
		    }
		}

		sp.setDesc(newJobEvent.getDescription());
	}


	private int initializeFromJob(TransformationStep step, List<EventListItem> list, boolean readFromServer) throws MdException, RemoteException
	{
		int defaultgrouping = initializeFromJob2(step, list, readFromServer);

		if (defaultgrouping != -1)
		{
			m_defaultGrouping = defaultgrouping;
		}

		return list.size();
	}


	private static int initializeFromJob2(TransformationStep step, List<EventListItem> list, boolean readFromServer) throws MdException, RemoteException
	{
		int defaultgrouping = -1;
		AssociationList steppreds;

		if (step != null)
		{
			EventListItem entry = null;
			StepPrecedence steppred = null;
			TransformationStep ts;

			steppreds = step.getPredecessorDependencies(readFromServer);

			int stepsize = steppreds.size();
			for (int k = 0; k < stepsize; k++)
			{
				entry = null;
				steppred = (StepPrecedence)steppreds.get(k);

				// process job deps

				ts = null;
				AssociationList predecessors = steppred.getSuccessors(readFromServer);

				if (predecessors.size() > 0)
				{
					ts = (TransformationStep)predecessors.get(0);
				}

				if (ts instanceof SyncStep)
				{
					SyncStep predStep = (SyncStep)ts;
					String predStepRole = predStep.getTransformRole();

					if (predStepRole.equalsIgnoreCase("EVENTWAIT"))
					{
						entry = MetaUtilities.processWaitEvent(predStep);
						if (entry != null)
						{
							list.add(entry);
						}
					}
					else if (predStepRole.equalsIgnoreCase("AND") || predStepRole.equalsIgnoreCase("OR"))
					{
						initializeFromJob2(predStep, list, readFromServer);

						if (predStepRole.equalsIgnoreCase("AND"))
						{
							defaultgrouping = 31;
						}
						else
						{
							defaultgrouping = 32;
						}
					}
					else
					{
						// the flow is corrupt, should not occur here

						MdException ex = new MdException("DeployedFlow.InvalidMetadataModel.txt");
						throw ex;
					}
				}
				else if (ts != null)
				{
					entry = MetaUtilities.processJobEvent(steppred, ts);
					if (entry != null)
					{
						list.add(entry);
					}
				}
				else
				{
					// we have an orphan dependency

					if (readFromServer)
					{
						steppred.getObjectStore().getFactory().deleteMetadataObject(steppred);
					}
					else
					{
						steppred.delete();
					}
				}
			}
		}

		return defaultgrouping;
	}
}
