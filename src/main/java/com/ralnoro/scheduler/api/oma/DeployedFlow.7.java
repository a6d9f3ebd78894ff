package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model of a deployed flow, used by the oma implementation classes.
 * Jobs whose logical job could not be read are kept in m_JobsInError,
 * so that the problem is not reported multiple times.
 */
public class DeployedFlow implements Comparable<Object> {
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);
	private JFJob m_flow;
	private TransformationActivity m_activity;
	private MdFactory m_factory = null;
	private MdObjectStore m_store = null;
	private Scheduler m_scheduler;
	private List<Object> m_jobs = new ArrayList<Object>();
	private boolean m_dirty = true;
	private int m_errorFlag = 0;
	private String m_repos;
	private ArrayList<Object> m_JobsInError = new ArrayList<Object>();

	public static Vector<FlowInfo> generateFlowsFromXML(String xml, MdObjectStore store, String repos, 
			String user, SealedString passwd) 
	throws InvalidParameterException, SchedulerException
	{
		Vector<FlowInfo> flows = new Vector<FlowInfo>();
		try {
			Document doc = GeneralUtilities.parseXML(xml);
			Node mainNode = (Node)doc.getElementsByTagName("xmlFlowDef").item(0);
			NodeList nodes = null;
			if (mainNode != null) {
				nodes = mainNode.getChildNodes();
			}
			else {
				nodes = doc.getElementsByTagName("FlowDef");
			}
			int numNodes = nodes.getLength();
			for (int i=0; i<numNodes; i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().compareTo("FlowDef") == 0) {
					NamedNodeMap map = node.getAttributes();
					String flowName = map.getNamedItem("Name").getNodeValue();
					Node tnode = map.getNamedItem("Id");
					String id = null;
					if (tnode != null && tnode.getNodeValue().length() > 0) {
						id = tnode.getNodeValue();
					}
					String flowLoc = map.getNamedItem("Location").getNodeValue();
					String description = map.getNamedItem("Description").getNodeValue();
					TriggerEventInfo trigger = null;
					SchedulerServerInfo sinfo = null;
					FlowInfo flow = new FlowInfo(flowName, trigger, sinfo);
					flow.setId(id);
					flow.setLocation(flowLoc);
					flow.setDescription(description);
					boolean jobsAdded = false;
					HashMap jobs = new HashMap();
					NodeList cnodes = node.getChildNodes();
					int numCNodes = cnodes.getLength();
					for (int x=0; x<numCNodes; x++) {
						Node cnode = cnodes.item(x);
						String tagname = cnode.getNodeName();
						if (tagname.compareTo("Scheduler") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							String schName = attrs.getNamedItem("Name").getNodeValue();
							String schClassID = attrs.getNamedItem("ClassID").getNodeValue();
							String schID = attrs.getNamedItem("Id").getNodeValue();
							sinfo = new SchedulerServerInfo(schName, schClassID);
							sinfo.setId(schID);
							sinfo.setUsername(user);
							sinfo.setPassword(passwd != null ? String.valueOf(passwd.getCharacters()) : null);
							flow.setSchedulerDataBinding(sinfo);
						}
						else if (tagname.compareTo("TriggerEvents") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							attrs.getNamedItem("CombinationType").getNodeValue();
							GroupingEventInfo gei = processEvents(cnode, null, null, sinfo, store, repos);
							java.util.List list = gei.getDependencies();
							if (list.size() > 1) {
                                TriggerEventInfo tei = new TriggerEventInfo(gei, sinfo);
                                flow.setTriggerEvent(tei);
							}
							else if (list.size() == 1) {
                                DisplayInfo info = (DisplayInfo)list.get(0);
                                if (info instanceof TimeEventInfo) {
                                    TriggerEventInfo tei = new TriggerEventInfo(((TimeEventInfo)info), sinfo);
                                    flow.setTriggerEvent(tei);
                                }
                                else if (info instanceof FileEventInfo) {
                                    TriggerEventInfo tei = new TriggerEventInfo(((FileEventInfo)info), sinfo);
                                    flow.setTriggerEvent(tei);
                                }
                            }
						}
						else if (tagname.compareTo("JobDef") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							String jobName = attrs.getNamedItem("Name").getNodeValue();
							Node tnode2 = attrs.getNamedItem("Id");
							String jobId = null;
							if (tnode2 != null && tnode2.getNodeValue().length() > 0) {
								jobId = tnode2.getNodeValue();
							}
							String jobType = attrs.getNamedItem("Type").getNodeValue();
							String jobLoc = attrs.getNamedItem("Location").getNodeValue();
							String jobDesc = attrs.getNamedItem("Description").getNodeValue();
							String jobCmd = null;
							String jobHost = null;
							if (jobType.compareTo("Job") == 0 || jobType.compareTo("subFlow") == 0) {
								NodeList snodes = cnode.getChildNodes();
								int numSNodes = snodes.getLength();
								for (int y=0; y<numSNodes; y++) {
									Node snode = snodes.item(y);
									String stagname = snode.getNodeName();
									if (stagname.compareTo("JobCmdLine") == 0) {
										NamedNodeMap sattrs = snode.getAttributes();
										jobCmd = sattrs.getNamedItem("Value").getNodeValue();
									}
									else if (stagname.compareTo("Host") == 0) {
										NamedNodeMap sattrs = snode.getAttributes();
										jobHost = sattrs.getNamedItem("Value").getNodeValue();
									}
								}
								// set the JobInfo object base upon the data passed in
								String cmd = "";
								if (jobCmd != null) {
									if (jobCmd.indexOf(" ") > 0) {
										cmd = jobCmd.substring(0, jobCmd.indexOf(" "));
									}
									else cmd = jobCmd;
								}
								BatchServerInfo binfo = CommandUtilities.findBatchServerFromCommand(cmd, jobHost, store, repos);
								JobInfo job = new JobInfo(jobName, jobId, binfo);
								job.setDisplayOnly(true);
								job.setLocation(jobLoc);
								job.setDescription(jobDesc);
								if (binfo == null) {
									job.setCommandLine(jobCmd, false);
								}
								else {
									String srcfile = CommandUtilities.findSourceFileFromCommand(jobCmd, binfo, jobHost, store, repos);
									job.setSourceFile(srcfile);
									DirectoryInfo dinfo = CommandUtilities.findSourceDirectoryFromCommand(jobCmd, binfo, jobHost, store, repos);
									job.setSourceDir(dinfo);
								}
								jobs.put(job.getName(), job);
							}
						}
						else if (tagname.compareTo("Dependencies") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							String jobName = attrs.getNamedItem("Reference").getNodeValue();
							String jobType = attrs.getNamedItem("Type").getNodeValue();
							flow.setJobs(new Vector(jobs.values()));
							jobsAdded = true;
							JobInfo job = (JobInfo)jobs.get(jobName);
							AbstractEventInfo event = null;
							if (jobType.compareTo("Job") == 0 || jobType.compareTo("subFlow") == 0) {
								NodeList snodes = cnode.getChildNodes();
								int numSNodes = snodes.getLength();
								for (int y=0; y<numSNodes; y++) {
									Node snode = snodes.item(y);
									String stagname = snode.getNodeName();
									if (stagname.compareTo("Events") == 0) {
										event = processEvents(snode, job, jobs, sinfo, store, repos);
									}
								}
							}
							flow.addEvent(job, event);
						}
					}
					if (!jobsAdded) {
						flow.setJobs(new Vector(jobs.values()));
					}
					flows.add(flow);
				}
			}
		}
		catch (NullPointerException npe) {
			SchedulerException se = new SchedulerException();
			se.initCause(npe);
			throw se;
		}
		catch (RemoteException re) {
			SchedulerException se = new SchedulerException();
			se.initCause(re);
			throw se;
		}
		catch (RuntimeException rte) {
			SchedulerException se = new SchedulerException();
			se.initCause(rte);
			throw se;			
		}
        return flows;
	}

	private static GroupingEventInfo processEvents(Node node, JobInfo job, HashMap jobs, SchedulerServerInfo sinfo, 
			MdObjectStore store, String repos) throws SchedulerException, RemoteException
	{
		NamedNodeMap sattrs = node.getAttributes();
		String mainCombination = sattrs.getNamedItem("CombinationType").getNodeValue();
		int condition = 1;  // defaulting to OR type
		if (mainCombination.compareToIgnoreCase("AND") == 0) {
			condition = 0;
		}
		GroupingEventInfo info = new GroupingEventInfo(job, condition);
		Scheduler scheduler = MetaUtilities.getSchedulingServer(sinfo, store);
		AbstractEventInfo event = null;
		NodeList cnodes = node.getChildNodes();
		int numNodes = cnodes.getLength();
		for (int y=0; y<numNodes; y++) {
			Node cnode = cnodes.item(y);
			String tagname = cnode.getNodeName();
			if (tagname.compareTo("Events") == 0) {
				event = processEvents(cnode, job, jobs, sinfo, store, repos);
				info.addDependency(event);
			}
			else if (tagname.compareTo("Event") == 0) {
				NamedNodeMap attrs = cnode.getAttributes();
				String type = attrs.getNamedItem("Type").getNodeValue();
				if (type.compareTo("Job") == 0) {
					JobEvent je = new JobEvent();
					je.initFromNode(cnode);
					event = je.getInfo((JobInfo)jobs.get(je.getName()));
					info.addDependency(event);
				}
				else if (type.compareTo("Time") == 0) {
					TimeEvent te = new TimeEvent();
					int connected = 0;
					if (scheduler.isConnectionNeededForTimeEvents() && sinfo.getUsername() != null) {
						connected = scheduler.makeConnection(sinfo.getUsername(), ((SchedulerIMPL) scheduler).getSchServerInfoPasswordSealedString());
					}
					try {
						te.initFromNode(cnode, scheduler);
						event = te.getInfo();
						info.addDependency(event);
						if (connected == 1) scheduler.closeConnection();
					}
					catch (SchedulerException se) {
						SchedulerException ex = new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"),
								(new String[] {te.toString()})));
						ex.initCause(se);
						throw ex;
					}
				}
				else if (type.compareTo("File") == 0) {
					FileEventInfo fe = new FileEventInfo();
					fe.initFromNode(cnode);
					fe.setScheduler(sinfo);
					info.addDependency(fe);
				}
			}
		}
		return info;
	}

	/** Get the metadata object for the scheduler server for the deployed flow.
	 * @return null if there is no scheduler server
	 * @throws RemoteException
	 * @throws MdException
	 */
	public ServerComponent getSchedulerComponent() throws RemoteException, MdException {
		ServerComponent sc = getSchedulerComponent(m_flow);
		if (sc == null) {
			m_errorFlag |= 1;
		}
		return sc;
	}
	
	public static ServerComponent getSchedulerComponent(JFJob flow) throws RemoteException, MdException
	{
		if (flow == null) return null;
		AssociationList computeList = flow.getComputeLocations();
		if (computeList.size() == 0) return null;
		return (ServerComponent)computeList.get(0);
	}
	
	/**
	 * @return the name of the scheduling server component
	 * @throws RemoteException
	 * @throws MdException
	 */ 
	public String getSchedulerName() throws RemoteException, MdException {
		ServerComponent sc = getSchedulerComponent(m_flow);
		if (sc == null) {
			m_errorFlag |= 1;
			return null;
		}
		return sc.getName();
	}
	public static String getSchedulerName(JFJob flow) throws RemoteException, MdException
	{
		if (flow == null) return null;
		AssociationList computeList = flow.getComputeLocations();
		if (computeList.size() == 0) return null;
		ServerComponent sc = (ServerComponent)computeList.get(0);
		if (sc != null) return sc.getName();
		return null;
	}
	
	/** Returns the metadata ServerComponent object assigned as the
	 * scheduling server for the flow.
	 * @return Metadata object or null if one is not already assigned
	 */

	public ServerComponent getScheduleServerComponent() throws MdException, RemoteException {
		return getSchedulerComponent();
	}
	
	/** Returns the metadata ServerComponent object assigned as the
	 * scheduling server for the flow.
	 * ALWAYS reads the data from the metadata server.
	 * @return Metadata object or null if one is not already assigned
	 */
	public ServerComponent getSchedulerComponentFromServer() throws MdException, RemoteException
	{
		ServerComponent sc = null;
		try {
			sc = (ServerComponent)m_flow.getComputeLocations(true).get(0);
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			sc = null;
			m_scheduler = null;
			m_errorFlag |= 1;
		}
		if (m_scheduler != null) {
		  String oldId = m_scheduler.getServerComponent().getId();
		  if ((oldId == null) || (! oldId.equalsIgnoreCase(sc.getId()))) {
			  m_scheduler = MetaUtilities.getSchedulingServer(sc);
		  }
		}
		return sc;
	}	
	
	/**
	 * Sets the scheduler the flow is assigned to. This will only change the
	 * metadata object for the scheduler. The job will have to be saved to send
	 * the changes to the metadata server
	 * 
	 * @param server
	 * @return True if the assignment was made, false otherwise (will use to
	 *         determine if dirty bit is turned on)
	 * @throws MdException
	 * @throws RemoteException
	 */
	public boolean setScheduleServerComponent(ServerComponent server) throws MdException, RemoteException {
		m_scheduler = MetaUtilities.getSchedulingServer(server);
		m_flow.getComputeLocations().clear();
		m_flow.getComputeLocations().add(server);
		m_dirty = true;
		return true;
	}

	/**
	 * Sets the scheduler the flow is assigned to. This will only change the
	 * metadata object for the scheduler. The job will have to be saved to send
	 * the changes the metadata server
	 * 
	 * @param server
	 * @return True if the assignment was made, false otherwise (will use to
	 *         determine if dirty bit is turned on)
	 * @throws MdException
	 * @throws RemoteException
	 */
	public boolean setScheduleServer(Scheduler server) throws MdException, RemoteException {
		String oldId = null;
		if (m_scheduler != null) {
			oldId = m_scheduler.getServerComponent().getId();
		}
		SchedulerServerInfo info = server.getServerComponent();
		String newId = (info != null) ? info.getId() : null;
		if (newId == null) return false;
		if (oldId == null || oldId.compareTo(info.getId()) != 0) {
			String reposID = "A0000001." + this.m_repos;
			ServerComponent sc = MetaUtilities.getSchedulerServer(info, m_store, reposID);
			m_flow.getComputeLocations().clear();
			m_flow.getComputeLocations().add(sc);
			m_dirty = true;
		}
		m_scheduler = server;
		return true;
	}

	
	/**
	 * The get the scheduling server information. This query will make a round
	 * trip request to the server to determine what is set
	 * 
	 * @return SchedulingServer object or null if there is a problem
	 */
	public Scheduler getSchedulingServer() {
		try {
			if (m_scheduler == null) {
				m_errorFlag |= 1;
			}
			else {
				try {
					ServerComponent temp = (ServerComponent) m_flow.getComputeLocations(true).get(0);
					String oldId = m_scheduler.getServerComponent().getId();
					if (oldId == null || ! oldId.equalsIgnoreCase(temp.getId())) {
						if (temp != null) {
							m_scheduler = MetaUtilities.getSchedulingServer(temp);
						}
						else {
							m_errorFlag |= 1;
							m_scheduler = null;
						}
					}
				}
				catch (NullPointerException ex) {
					// getComputeLocations() returning null
					m_errorFlag |= 1;
					m_scheduler = null;				
				}
				catch (ArrayIndexOutOfBoundsException ex) {
					// getComputeLocations() returning empty array
					m_errorFlag |= 1;
					m_scheduler = null;				
				}
			}
		} catch (MdException ex) {
			m_errorFlag |= 1;
			m_scheduler = null;
		} catch (RemoteException ex) {
			m_errorFlag |= 1;
			m_scheduler = null;
		}
		return m_scheduler;
	}

	/**
	 * Get the number of jobs in the flow
	 * 
	 * @return The number of jobs found
	 */
	public int getNumofJobs() {
		return m_jobs != null ? m_jobs.size() : 0;
	}

	/**
	 * Get the events the given job depends on.
	 * 
	 * @param job
	 *            Job to read the events from
	 * @param readFromServer
	 *            True to read the data from the metadata server
	 * @return The list of events, empty if the job could not be read
	 */
	public List<EventListItem> getEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List<EventListItem> list = new ArrayList<EventListItem>();
		TransformationStep step = null;
		try {
		  step = job.getLogicalJob(m_activity);
		}
		catch (java.security.InvalidParameterException ipe) {
			m_factory.getUtil().printOutputln(ipe.getLocalizedMessage());
		   	if (! m_JobsInError.contains(job))
		   		m_JobsInError.add(job);
		   	return list;
		}
		List<EventListItem> elist = new ArrayList<EventListItem>();
		if (initializeFromJob(step, elist, readFromServer) > 0) {
			list.addAll(elist);
		}
		return list;
	}

	/**
	 * Does the deployed flow contain any complex dependencies
	 * Complex dependencies contain more than one job or event in an expression.
	 */
	public boolean hasComplexDependencies(DeployedJob job) {
		try {
			DisplayInfo events = getComplexEvents(job, m_flow.getName(), m_scheduler, false);
			return hasComplexDependencies(events);
		} catch (RemoteException e) {
			return false;
		} catch (MdException e) {
			return false;
		}

	}

	private boolean hasComplexDependencies(DisplayInfo events) {
		if (events instanceof GroupingEventInfo) {
			GroupingEventInfo gei = (GroupingEventInfo) events;
			for (Iterator i = gei.getDependencies().iterator(); i.hasNext();) {
				Object obj = i.next();
				if (obj instanceof GroupingEventInfo) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Code similar to getEvents, except it will build single events resonse into AND/OR logic
	 * which contains a single entry
	 */
	private AbstractEventInfo getComplexEvents(DeployedJob job, String flowname, Scheduler scheduler, boolean readFromServer) throws MdException, RemoteException
	{
        AbstractEventInfo info = null;
		TransformationStep step = null;
		try {
		  step = job.getLogicalJob(m_activity);
		}
		catch (java.security.InvalidParameterException ipe) {
			m_factory.getUtil().printOutputln(ipe.getLocalizedMessage());
		   	if (! m_JobsInError.contains(job))
		   		m_JobsInError.add(job);
		   	return info;
		}
		info = getComplexEvents(step, job.getName(), job.getId(), flowname, scheduler, readFromServer);
		return info;
	   
	}
	private AbstractEventInfo getComplexEvents(DeployedFlow subflow, String flowname, Scheduler scheduler, boolean readFromServer) 
		throws MdException, RemoteException, SchedulerException
	{
        AbstractEventInfo info = null;
		TransformationStep step = null;
		try {
		  step = subflow.getLogicalJob(m_activity, readFromServer);
		}
		catch (java.security.InvalidParameterException ipe) {
			m_factory.getUtil().printOutputln(ipe.getLocalizedMessage());
		   	if (! m_JobsInError.contains(subflow))
		   		m_JobsInError.add(subflow);
		   	return info;
		}
		info = getComplexEvents(step, subflow.getName(), subflow.getId(), flowname, scheduler, readFromServer);
		return info;
	   
	}
}
