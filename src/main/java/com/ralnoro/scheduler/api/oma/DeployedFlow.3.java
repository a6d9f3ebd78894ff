package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

public class DeployedFlow implements Comparable<Object> {
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);
	// represents the job flow in the metadata
	private JFJob m_flow;
	// basic information about this flow generated from the metadata in the job flow
	private FlowInfo m_info = null;
	// object used to run the jobs in the flow
	private TransformationActivity m_activity;
	// the metadata factory used to find and update the job for the Scheduler
	private MdFactory m_factory = null;
	// the metadata object store used to hold the search and update jobs
	private MdObjectStore m_store = null;
	// the scheduler server for this job
	private Scheduler m_scheduler;
	// the queue in the scheduler where this job is held
	private String m_queue = null;
	// list of the jobs in the job flow
	private List<Object> m_jobs = new ArrayList<Object>();
	// cached display data for the flow
	private Vector<Vector> m_data = null;
	// has this flow been modified but the modifications not stored to the repository?
	private boolean m_dirty = true;
	// the scheduleid used to trigger the flow
	private long m_scheduleID = -2;
	// list of object IDs to restore when this object is refreshed
	private ArrayList<String> m_deleteList = new ArrayList<String>();
	// the frame associated with this flow
	private Frame m_frame = null;
	private PromptCallbackInterface m_prompt = null;
	
	private void processFlowEventInfo(FlowInfo flow, DisplayInfo info, Object dobj, List<Object> djobs) throws RemoteException, MdException, SchedulerException {
		// flow                        = the FlowInfo object
		// info                        = the event to process
		// dobj                        = the trigger object in this class
		// djobs                       = the list of jobs for this job flow
		if (info == null) return;
		if (info instanceof GroupingEventInfo) {
			GroupingEventInfo ginfo = (GroupingEventInfo)info;
			// create the logical job where all the dependencies are to be hung
			int condition = -1;
			switch (ginfo.getEventType()) {
			case 0:
				condition = 31;
				break;
			default:
				condition = 32;
				break;
			}
			List<?> list = ginfo.getDependencies();
			int numEvents = list.size();
			DeployedJob depend = groupDependencies(list, condition, null);
			flow.resetEventId(ginfo.getId(), depend.getLogicalJob(m_activity).getId());
			// create all the dependencies
			for (int x = 0; x < numEvents; x++) {
				DisplayInfo ai = (DisplayInfo)list.get(x);
				if (ai instanceof GroupingEventInfo) {
					processFlowEventInfo(flow, ai, depend, djobs);
				} else if (ai instanceof JobEventInfo) {
					DeployedJob   job = null;
					DeployedFlow subflow = null;
					JobEventInfo  jei = (JobEventInfo)ai;
					int           type = jei.getEventType();
					switch (type) {
					case 0:
					case 1:
					case 2:
					case 6:
					case 7:
					case 8:
						job = findJobInList(jei.getJobInfo(), djobs);
						addJobSimpleDependency(depend, job, type, null);
						break;
					case 3:
						job = findJobInList(jei.getJobInfo(), djobs);
						addJobExitCodeDependency(depend, job, jei.getOperator(), jei.getValue(), null);
						break;
					case 4:
					case 5:
						job = findJobInList(jei.getJobInfo(), djobs);
						addJobTimeDependency(depend, job, type, jei.getValue(), null);
						break;
					case 10:
					case 11:
					case 16:
					case 18:
						subflow = findSubflowInList(jei.getJobInfo(), djobs);
						addJobSimpleDependency(depend, subflow, type, null);
						break;
					case 13:
						subflow = findSubflowInList(jei.getJobInfo(), djobs);
						addJobExitCodeDependency(depend, subflow, jei.getOperator(), jei.getValue(), null);
						break;
					case 14:
					case 15:
						subflow = findSubflowInList(jei.getJobInfo(), djobs);
						addJobTimeDependency(depend, subflow, type, jei.getValue(), null);
						break;
					default:
						break;
					}
				} else if (ai instanceof TimeEventInfo) {
					TimeEventInfo tei = (TimeEventInfo)ai;
					TimeEvent te = new TimeEvent(tei, m_scheduler);
					if (te.getCalendar() == null) {
						if (m_prompt == null) {
							throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
						} else {
							// ask the user for credentials for the scheduler server so the calendar can be looked up there
							String title = MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ConnectToScheduler.fmt"), m_scheduler.getName());
							String[] cred = m_prompt.promptLogin(title, null, null);
							int promptrc = Integer.valueOf(cred[0]);
							if (promptrc != 1) throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
							int connected = m_scheduler.makeConnection(cred[1], cred[2] == null ? null : new SealedString(cred[2]));
							if (connected != 1) {
								throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
							} else {
								te = new TimeEvent(tei, m_scheduler);
								m_scheduler.closeConnection();
								if (te.getCalendar() == null) {
									throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
								}
							}
						}
					}
					addTimeEvent(depend, te);
				} else if (ai instanceof FileEventInfo) {
					FileEventInfo fei = (FileEventInfo)ai;
					addFileEvent(depend, new FileEvent(fei));
				}
			}	
			// create the dependency from the dependent and trigger objects
			if (dobj instanceof DeployedJob) {
				addJobSimpleDependency((DeployedJob)dobj, depend, condition, null);
			} else if (dobj instanceof DeployedFlow) {
				addJobSimpleDependency((DeployedFlow)dobj, depend, condition, null);
			}
		} else if (info instanceof JobEventInfo) {
			DeployedJob   job = null;
			DeployedFlow subflow = null;
			JobEventInfo  jei = (JobEventInfo)info;
			int           type = jei.getEventType();
			switch (type) {
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
			case 8:
				job = findJobInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobSimpleDependency((DeployedJob)dobj, job, type, null);
				} else if (dobj instanceof DeployedFlow) {
					addJobSimpleDependency((DeployedFlow)dobj, job, type, null);
				}
				break;
			case 3:
				job = findJobInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobExitCodeDependency((DeployedJob)dobj, job, jei.getOperator(), jei.getValue(), null);
				} else if (dobj instanceof DeployedFlow) {
					addJobExitCodeDependency((DeployedFlow)dobj, job, jei.getOperator(), jei.getValue(), null);
				}
				break;
			case 4:
			case 5:
				job = findJobInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobTimeDependency((DeployedJob)dobj, job, type, jei.getValue(), null);
				} else if (dobj instanceof DeployedFlow) {
					addJobTimeDependency((DeployedFlow)dobj, job, type, jei.getValue(), null);
				}
				break;
			case 10:
			case 11:
			case 16:
			case 18:
				subflow = findSubflowInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobSimpleDependency((DeployedJob)dobj, subflow, type, null);
				} else if (dobj instanceof DeployedFlow) {
					addJobSimpleDependency((DeployedFlow)dobj, subflow, type, null);
				}
				break;
			case 13:
				subflow = findSubflowInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobExitCodeDependency((DeployedJob)dobj, subflow, jei.getOperator(), jei.getValue(), null);
				} else if (dobj instanceof DeployedFlow) {
					addJobExitCodeDependency((DeployedFlow)dobj, subflow, jei.getOperator(), jei.getValue(), null);
				}
				break;
			case 14:
			case 15:
				subflow = findSubflowInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobTimeDependency((DeployedJob)dobj, subflow, type, jei.getValue(), null);
				} else if (dobj instanceof DeployedFlow) {
					addJobTimeDependency((DeployedFlow)dobj, subflow, type, jei.getValue(), null);
				}
				break;
			default:
				break;
			}
		} else if (info instanceof TimeEventInfo) {
			TimeEventInfo tei = (TimeEventInfo)info;
			TimeEvent te = new TimeEvent(tei, m_scheduler);
			if (te.getCalendar() == null) {
				if (m_prompt == null) {
					throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
				} else {
					// ask the user for credentials for the scheduler server so the calendar can be looked up there
					String title = MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ConnectToScheduler.fmt"), m_scheduler.getName());
					String[] cred = m_prompt.promptLogin(title, null, null);
					int promptrc = Integer.valueOf(cred[0]);
					if (promptrc != 1) throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
					int connected = m_scheduler.makeConnection(cred[1], new SealedString(cred[2]));
					if (connected != 1) {
						throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
					} else {
						te = new TimeEvent(tei, m_scheduler);
						m_scheduler.closeConnection();
						if (te.getCalendar() == null) {
							throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
						}
					}
				}
			}
			if (dobj instanceof DeployedJob) {
				addTimeEvent((DeployedJob)dobj, te);
			} else if (dobj instanceof DeployedFlow) {
				addTimeEvent((DeployedFlow)dobj, te);
			}
		} else if (info instanceof FileEventInfo) {
			FileEventInfo fei = (FileEventInfo)info;
			if (dobj instanceof DeployedJob) {
				addFileEvent((DeployedJob)dobj, new FileEvent(fei));
			} else if (dobj instanceof DeployedFlow) {
				addFileEvent((DeployedFlow)dobj, new FileEvent(fei));
			}
		}
	}

	private DeployedJob findJobInList(DisplayInfo jinfo, List<Object> djobs) throws RemoteException {
		// jinfo                       = the JobInfo object
		// djobs                       = the list of jobs for this job flow
		String id = jinfo.getId();
		Iterator<Object> i = djobs.iterator();
		while (i.hasNext()) {
			Object obj = i.next();
			if (obj instanceof DeployedJob) {
				DeployedJob job = (DeployedJob)obj; 
				if (job.getId().compareToIgnoreCase(id) == 0) return job;
			}
		}
		return null;
	}
	
	private DeployedFlow findSubflowInList(DisplayInfo sflow, List<Object> djobs) throws RemoteException {
		// sflow                       = the display info of the subflow
		// djobs                       = the list of jobs for this job flow
		String id = sflow.getId();
		Iterator<Object> i = djobs.iterator();
		while (i.hasNext()) {
			Object obj = i.next();
			if (obj instanceof DeployedFlow) {
				DeployedFlow subflow = (DeployedFlow)obj; 
				if (subflow.getId().compareTo(id) == 0) return subflow;
			}
		}
		return null;
	}

	private void validateFlowname(String name, Scheduler scheduler) throws IllegalArgumentException, RemoteException, MdException {
		// ensure the name is valid
		int isValid = validateName(name);
		IllegalArgumentException ex = null;
		switch(isValid) {
		case 0:
			// no errors so create the metadata for the job flow
			createJFJobObject(name, scheduler);
			break;
		case 1:
		case 2:
			ex = new IllegalArgumentException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.invalidName.msg.fmt"), MetaUtilities.INVALIDFLOWNAMECHARACTERS));
			throw ex;
		case 3:
			ex = new IllegalArgumentException(m_bundle.getString("MetaUtilities.notUniqueName.msg.txt"));
			throw ex;
		default:
			throw new RuntimeException("INTERNAL ERROR: DeployedFlow constructor");
		}
	}

	public void refresh() throws MdException, RemoteException {
		// create the object store if there is none yet
		if (m_store == null) m_store = m_factory.createObjectStore(null, "DeployedFlow");
		Map<?,?> ids = m_store.getDeletedObjects();
		// iterate over a copy of the keys since restoreObject changes the deleted objects
		Iterator<?> iter = new ArrayList<Object>(ids.keySet()).iterator();
		while (iter.hasNext()) {
			String id = (String)iter.next();
			if (m_deleteList.contains(id)) {
				m_store.restoreObject(id);
				m_deleteList.remove(id);
			}
		}
		// get the object
		try {
			m_flow = MetaUtilities.getJFJob(m_flow.getId(), m_store);
		} catch (SchedulerException e) {
			if (MetaUtilities.isDebug()) e.printStackTrace();
			MdException md = new MdException(e.toString());
			md.initCause(e);
			throw md;
		} catch (NullPointerException e) {
			// fall back to the id held in the flow info
			try {
				if (m_info != null) m_flow = MetaUtilities.getJFJob(m_info.getId(), m_store);
			} catch (SchedulerException e1) {
				if (MetaUtilities.isDebug()) e1.printStackTrace();
				MdException md = new MdException(e1.toString());
				md.initCause(e1);
				throw md;
			}
		}
		// ensure we have all the current information
		m_store.refreshObjectFromServer(m_flow , true, true);
		// refresh the header properties
		Iterator<?> properties = m_flow.getProperties(true).iterator();
		while (properties.hasNext()) {
			Property prop = (Property)properties.next();
			m_store.refreshObjectFromServer(prop, true, true);
		}
		// use the first transformation activity of the job flow
		m_activity = (TransformationActivity)m_flow.getJobActivities(true).get(0);
		m_store.refreshObjectFromServer(m_activity , true, true);
		// refresh only the trigger (sync) steps of the flow
		Iterator<?> triggerSteps = m_flow.getSteps().iterator();
		while (triggerSteps.hasNext()) {
			TransformationStep step = (TransformationStep)triggerSteps.next();
			if (step instanceof SyncStep) m_store.refreshObjectFromServer(step, true, true);
		}
		// refresh the steps of the activity
		Iterator<?> steps = m_activity.getSteps(true).iterator();
		while (steps.hasNext()) {
			TransformationStep step = (TransformationStep)steps.next();
			m_store.refreshObjectFromServer(step , true, true);
		}
		// reload the scheduler component and the triggering
		this.getSchedulerComponentFromServer();
		m_scheduleID = -2;
		setupTriggering(false);
		// refresh all the jobs
		getJobsRefreshedFromServer();
		// get the other things for this flow
		m_info = null;
		m_queue = null;
		m_data = null;
		m_dirty = true;
	}
	
	
	public void restoreFromServer() throws MdException, RemoteException {
		// refresh this flow
		refresh();
		// and all of its jobs
		if (m_jobs != null) {
			Iterator<Object> i = m_jobs.iterator();
			while (i.hasNext()) {
				((DeployedJob)i.next()).refresh();
			}
		}
	}

	public long getScheduleID() {
		return m_scheduleID;
	}
	
	public void setScheduleID(long id) {
		m_scheduleID = id;
	}
	
	public String getScheduleDefinition() throws RemoteException {
		return getScheduleDefinition(m_flow);
	}
	
	public static String getScheduleDefinition(JFJob flow) throws RemoteException {
		Property property = getFlowID(flow);
		if (property != null) return property.getDefaultValue();
		return "";
	}

	public String getExceptionHandlers() throws RemoteException, MdException {
		return getExceptionHandlers(m_flow);
	}
	
	public static String getExceptionHandlers(JFJob flow) throws RemoteException, MdException {
		List<Property> properties = flow.getProperties();
		int numprops = properties.size();
		for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
			Property property = properties.get(propertyCounter);
			if (property.getPropertyName().equalsIgnoreCase("HANDLER")) {
				return property.getDefaultValue();
			}
		}
		return "";
	}
	
	public boolean setExceptionHandlers(String xml) throws RemoteException, MdException {
		if (setExceptionHandlers(m_flow, xml)) {
			m_dirty = true;
			return true;
		}
		return false;
	}

	public static boolean setExceptionHandlers(JFJob flow, String xml) throws RemoteException, MdException {
		if (xml == null) return false;
		List<Property> properties = flow.getProperties();
		int numprops = properties.size();
		for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
			Property property = properties.get(propertyCounter);
			if (property.getPropertyName().equalsIgnoreCase("HANDLER")) {
				// set the value and add the change to the list to be submitted to the server
				if (xml.compareTo(property.getDefaultValue()) != 0) {
					property.setDefaultValue(xml);
					flow.addElementToChangeList(property);
				}
				return true;
			}
		}
		return false;
	}
	
	private static Property getFlowID(JFJob flow) {
		try {
			List<Property> properties = flow.getProperties();
			int numprops = properties.size();
			for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
				Property property = properties.get(propertyCounter);
				if (property.getPropertyName().equalsIgnoreCase("SCHEDULEID")) {
					return property;
				}
			}
			return null;
		} catch (MdException ex) {
			if (MetaUtilities.isDebug()) ex.printStackTrace();
		} catch (RemoteException ex) {
			if (MetaUtilities.isDebug()) ex.printStackTrace();
		}
		return null;
	}
	
	private boolean setScheduleDefinition(String id) throws RemoteException, MdException {
		if (id == null) return false;
		Property property = MetaUtilities.setStringProperty(m_flow, "SCHEDULEID", m_factory, m_store, id);
		if (property != null) {
			// set the value and add the change to the list to be submitted to the server
			if (id.compareTo(property.getDefaultValue()) != 0) {
				property.setDefaultValue(id);
				m_flow.addElementToChangeList(property);
				m_dirty = true;
			}
			return true;
		}
		return false;
	}
	
	public String getQueue() {
		if (m_queue == null) {
			try {
				m_queue = getQueue(m_flow);
			} catch (MdException mde) {
				m_queue = null;
			} catch (RemoteException re) {
				m_queue = null;
			}
		}
		return m_queue;
	}
	
	public static String getQueue(JFJob flow) throws RemoteException, MdException {
		List<Property> properties = flow.getProperties();
		int numprops = properties.size();
		for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
			Property property = properties.get(propertyCounter);
			if (property.getPropertyName().equalsIgnoreCase("QUEUE")) {
				String value = property.getDefaultValue();
				if (value != null && value.isEmpty()) return null;  // an empty value means no queue
				return value;
			}
		}
		return null;
	}

	private boolean setQueue(List<DisplayInfo> jobs, String queue) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "QUEUE");
		if (existing != null) {
			Iterator i = jobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "QUEUE", existing.getDefaultValue());
						if (!neoDetails.equals(details)) djob.setSchedulerProperties(neoDetails);
					}
				}
			}
		}	
		m_dirty = setQueue(queue);
		return true;
	}
	
	public boolean setQueue(String queue) {
		m_queue = queue;
		try {
			Property property = MetaUtilities.setStringProperty(m_flow, "QUEUE", m_factory, m_store, m_queue);
			if (property != null) {
				m_flow.addElementToChangeList(property);
				m_dirty = true;
			}
			return true;
		} catch (MdException ex) {
			return false;
		} catch (RemoteException ex) {
			return false;
		}
	}

	public Frame getFrame() {
		return m_frame;
	}
	
	public void setFrame(Frame frame) {
		m_frame = frame;
	}
	
	public String getScheduledUser() throws MdException, RemoteException {
		return getScheduledUser(m_flow);
	}
}
