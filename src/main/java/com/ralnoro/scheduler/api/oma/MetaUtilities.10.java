package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MetaUtilities {

	/**
	 * Deletes the flows and jobs whose transform role marks them for deletion.
	 * Failures are collected and thrown as one chained SchedulerException at the end.
	 * @throws RemoteException
	 * @throws MdException
	 * @throws SchedulerException
	 */
	public static void DestroyJFJobsMarkedForDeletion(MdObjectStore store, String repos) 
	throws SchedulerException, MdException, RemoteException {
		SchedulerException se = null;
		MdFactory factory = store.getFactory();

		String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW_DELETE']\" />";
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8584, selectXML);
		Object[] alist = list.toArray();
		for (int i=0; i < alist.length; i++){
			JFJob obj = (JFJob) alist[i];
			try { 
				DeployedFlow.delete(obj, factory); 
			}
			catch (MdException mde)	{
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException(obj.getName());
					neo.initCause(se);
					se = neo;
				}
			}
		}

		selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_JOB_DELETE']\" />";
		list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8584, selectXML);
		
		alist = list.toArray();
		for (int i=0; i < alist.length; i++){
			JFJob obj = (JFJob) alist[i];
			try { DeployedJob.delete(obj, factory); }
			catch (MdException mde)	{
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException(obj.getName());
					neo.initCause(se);
					se = neo;
				}
			}
		}
		if (se != null) {
			throw se;
		}
	}

	/**
	 * Resolves the scheduling server of the given component and deletes the flows and
	 * jobs marked for deletion.
	 * @param scomponent
	 * @param username
	 * @param password
	 * @param store
	 * @param repos
	 * @throws MdException
	 * @throws RemoteException
	 * @throws SchedulerException
	 */
	public static void DestroyJFJobsMarkedForDeletion(ServerComponent scomponent, 
			String username, String password, MdObjectStore store, String repos) 
	throws MdException, RemoteException, SchedulerException {
		if (scomponent != null) {
			Scheduler scheduler = getSchedulingServer(scomponent);
			SchedulerServerInfo info = scheduler.getServerComponent();
			DestroyJFJobsMarkedForDeletion(info, username, password, store, repos);
		} else {
			DestroyJFJobsMarkedForDeletion((SchedulerServerInfo) null, username, password, store, repos);
		}
	}
	
	public static void DestroyJFJobsMarkedForDeletion(SchedulerServerInfo info, 
			String username, String password, MdObjectStore store, String repos) 
	throws MdException, RemoteException, SchedulerException {
		SchedulerException se = null;
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW_DELETE']\" />" +
		"<Templates><JFJob><ComputeLocations/></JFJob></Templates>";
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8588, selectXML);
		
		Iterator<?> i = list.iterator();
		
		while(i.hasNext()){
			JFJob obj = (JFJob) i.next();
			try { 
				//selectively delete flows here based on computenodes.
				if (DeployedFlow.isFlowSubmitted(obj)) {
					try {
						ServerComponent sc = (ServerComponent)obj.getComputeLocations().get(0);
						if (info == null || sc.getId().compareTo(info.getId()) == 0) {
							Scheduler scheduler = getSchedulingServer(info, store);
							scheduler.makeConnection(username, 
									((password == null)? 
									null : 
									new SealedString(password)));
							DeployedFlow.delete(obj, factory, scheduler);
							scheduler.closeConnection();
						}
 					}
					catch (ArrayIndexOutOfBoundsException aioobe)
					{
						// no compute location: delete the metadata only
						DeployedFlow.delete(obj, factory);
					}
				} else {
					DeployedFlow.delete(obj, factory);
				}
			} catch (NullPointerException ex) {
				try {
					DeployedFlow.delete(obj, factory);
				} catch (MdException mde) {
					if (se == null) {
						se = new SchedulerException(obj.getName());
						se.initCause(mde);
					} else {
						SchedulerException neo = new SchedulerException(obj.getName());
						neo.initCause(se);
						se = neo;
					}
				}
			} catch(MdException mde) {
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException();
					neo.initCause(se);
					se = neo;
				}
			}
		}

		selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_JOB_DELETE']\" />";
		list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8584, selectXML);
		
		i = list.iterator();
		
		while(i.hasNext())	{
			JFJob obj = (JFJob) i.next();
			try { DeployedJob.delete(obj, factory); }
			catch (MdException mde)	{
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException(obj.getName());
					neo.initCause(se);
					se = neo;
				}
			}
		}
		if (se != null) {
			throw se;
		}
	}

	/**
	 * Method will return the JFJob specified by jobId together with its
	 * associated steps, activities and jobs.
	 * @param jobId
	 * @param store
	 * @param repos
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<?> getJobNAssociates(String jobId, MdStore store, String repos) 
													throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@Id=" + searchLiteral(jobId) + "]\" />" 
				+ "<Templates>"
						+ "<JFJob><Steps/></JFJob>"
						+ "<TransformationStep><PredecessorDependencies/><Activities/></TransformationStep>"
						+ "<SyncStep><PredecessorDependencies/><SuccessorDependencies/><TriggeringEvents/><Transformations/></SyncStep>"
						+ "<TransformationActivity><Jobs/></TransformationActivity>"
						+ "<StepPrecedence><Properties/><Successors/></StepPrecedence>"
				+ "</Templates>";
		int flags = 532876;
		return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
	}

	/**
	 * Returns the job with the given id.
	 * @param jobId string containing the job object id
	 * @param store
	 * @param repos string containing the running path
	 * @return the job referenced by the id, or null if there is none.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Job getAssociatedJob(String jobId, MdStore store, String repos) 
		throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@Id=" + searchLiteral(jobId) + "]\" />";
		int flags = 268444032;
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Job", flags, selectXML);
		
		if (list.size() > 0)
			return (Job)list.get(0);
		else
			return null;
	}
	
	/**
	 * Fetches the transformation with the given id.
	 * @param id
	 * @param store
	 * @param repos
	 * @return the transformation, or null if there is none.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Transformation getTransformation(String id, MdStore store, String repos) 
		throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@Id=" + searchLiteral(id) + "]\" />";
		int flags = 268444032;
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Transformation", flags, selectXML);
		
		if (list.size() > 0)
			return (Transformation)list.get(0);
		else
			return null;
	}

	public static List<FlowInfo> getSubmittedFlowInfos(MdObjectStore store, String repos) throws MdException, RemoteException, SchedulerException {
		return getSubmittedFlowInfos(null, store, repos);
	}

	public static List<FlowInfo> getSubmittedFlowInfos(List<FlowInfo> notscheduled, MdObjectStore store, String repos) throws MdException, RemoteException, SchedulerException {
		List<FlowInfo> flows = new ArrayList<FlowInfo>();
		List<DeployedFlow> dflows = new ArrayList<DeployedFlow>();

		String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW']\"/>" +		"<Templates>" +
				"<JFJob>" +
					"<JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/>" +
					"<Steps/>" +		
					"<AssociatedJob/>" +
					"<SourceCode/>" +
					"<SourceSpecifications/>" +
				"</JFJob>" +
				"<TransformationActivity><Steps/></TransformationActivity>" +
				"<SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep>" +
				"<Event><Properties/></Event>" +
				"<TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep>" +
				"</Templates>";
		
		int flags = 532876;
		MdFactory factory = store.getFactory();
		List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
		
		int listsize = jfjobList.size();
		for (int i=0; i < listsize; i++){
			JFJob flow = (JFJob)jfjobList.get(i);
			try {
				dflows.add(new DeployedFlow(flow, store));
			} catch (RuntimeException e) {
				//This is to protect the retrieval of a good flow if another flow is bad.
			}
		}

		Iterator<DeployedFlow> i = dflows.iterator();
		
		while(i.hasNext()) {
			DeployedFlow flow = i.next();
			if(flow.isFlowSubmitted()) {
				flows.add(flow.getInfo());
			} else {
				if (notscheduled != null) {
					notscheduled.add(flow.getInfo());
				}
			}
		}
		
		return flows;
	}

	public static List<DeployedFlow> getSubmittedFlows(MdObjectStore store, String repos) throws MdException, RemoteException {
		List<DeployedFlow> flows = new ArrayList<DeployedFlow>();
		
		List<DeployedFlow> jfjobs = getFlowsInRepository(store, repos);
		Iterator<DeployedFlow> i = jfjobs.iterator();
		
		while(i.hasNext()) {
			DeployedFlow flow = i.next();
			if(flow.isFlowSubmitted()) {
				flows.add(flow);
			}
		}
		return flows;
	}

	public static List<DeployedFlow> getSubmittedFlows(List<DeployedFlow> notscheduled, MdObjectStore store, String repos) throws MdException, RemoteException {
		List<DeployedFlow> flows = new ArrayList<DeployedFlow>();
		
		List<DeployedFlow> jfjobs = getFlowsInRepository(store, repos);
		Iterator<DeployedFlow> i = jfjobs.iterator();
		
		while(i.hasNext()) {
			DeployedFlow flow = i.next();
			if(flow.isFlowSubmitted()) {
				flows.add(flow);
			} else {
				if (notscheduled != null) {
					notscheduled.add(flow);
				}
			}
		}
		
		return flows;
	}
	

	/**
	 * JFJob objects deployed by scheduler are based on the JFO metaobject
	 * located.
	 * The return from this function will be OMA objects!
	 * 
	 * @param store
	 *            MdObjectStore containing the required JFJobs.
	 * @param repos
	 *            containing the running path.
	 * @return JFJobs List of OMA objects of class JFJob
	 * @throws MdException,
	 *             RemoteException
	 */
	public static List<Object> getDeployedJobObjects(MdObjectStore store, String repos) 
			throws MdException, RemoteException {
		return __getDeployedJobs(0, store, repos, false);
	}
	
	public static List<Object> getDeployedJobs(MdObjectStore store, String repos, boolean displayOnly) 
			throws MdException, RemoteException {
		return __getDeployedJobs(2, store, repos, displayOnly);
	}

	/**
	 * Filters a list of JobInfo's down to the jobs that are not subflows.
	 * 
	 * @param listofJobInfoObjects
	 *            List of JobInfo objects originating from the OMA
	 * @return JobInfo objects that were JFJob's but were not listed as subflows.
	 * @throws MdException,
	 *             RemoteException
	 */
	public static List<JobInfo> getDeployedJobs(List listofJobInfoObjects) 
			throws MdException, RemoteException {
		List<JobInfo> returnList = new ArrayList<JobInfo>();
		int listsize = listofJobInfoObjects.size();
		for (int i=0; i < listsize; i++) {
			JobInfo job = (JobInfo) listofJobInfoObjects.get(i);
			if (!job.isSubflow()) {
				returnList.add(job);
			}
		}
		return returnList;
	}

	/**
	 * JFJob objects deployed by scheduler are based on the JFO metaobject
	 * located.
	 * 
	 * The return from this function will be deployedjob's !
	 * 
	 * @param store
	 *            MdObjectStore containing the required JFJobs.
	 * @param repos
	 *            containing the running path.
	 * @return JFJobs List of JFJob's
	 * @throws MdException,
	 *             RemoteException
	 */
	public static List<Object> getDeployedJobs(MdObjectStore store, String repos) 
			throws MdException,
		RemoteException {
		return __getDeployedJobs(1, store, repos, false);
	}

	/**
	 * Internal method for returning a list of JFJobs
	 * 
	 * @param returnType
	 *            0=> JFJob OMA object, 1=> deployedjob, 2=> JobInfo
	 * @param store
	 *            MdObjectStore containing the required JFJobs.
	 * @param repos
	 *            containing the running path.
	 * @return JFJobs List of JFJob's
	 * @throws MdException,
	 *             RemoteException
	 */
	private static List<Object> __getDeployedJobs(int returnType, MdObjectStore store, String repos, boolean displayOnly) 
			throws MdException,
		RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = 
			(displayOnly ? "<Templates>" +
							"<JFJob>" +
								"<TargetSpecifications/>" +
								"<Properties/>" + 
								"<Trees/>" +
							"</JFJob>"
						 :
							"<Templates>" +
							"<JFJob>" +
								"<ComputeLocations/>" +
								"<TargetSpecifications/>" +
								"<Properties/>" + 
								"<Trees/>" +
								"<AssociatedJob/>" +
								"<SourceCode/>" +
								"<SourceSpecifications/>" +
							"</JFJob>"
						) +
				"</Templates>";
		List<?> list = null;
		try {
			list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, 
						"JFJob", 
						8588, 
						selectXML);
		} catch (OutOfMemoryError error) {
			selectXML = "";
			list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, 
							"JFJob", 
							8584, 
							selectXML);
		}
		return __getDeployedJobs(returnType, list, displayOnly);
	}
	
	private static List<Object> __getDeployedJobs(int returnType, List<?> list, boolean displayOnly) 
			throws MdException,
		RemoteException {
		List<Object> returnList = new ArrayList<Object>();
		int listsize = list.size();
		for (int i=0; i < listsize; i++) {
			JFJob jfjob = (JFJob) list.get(i);
			// Keep only JFJob objects deployed as scheduler jobs
			String role = jfjob.getTransformRole();
			if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
				switch (returnType) {
				case 0:
					returnList.add(jfjob);
					break;
				case 1:
					try {
						returnList.add(new DeployedJob(jfjob));
					} catch (InvalidParameterException ex) {
						// The associated transformation may no longer exist;
						// such a job is skipped.
					}
					break;
				case 2:
					try {
						ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);
						BatchServerInfo bsinfo = null;
						if (batchserver != null){
							bsinfo = getBatchServer(batchserver);						
						}
						else{
							bsinfo = new BatchServerInfo(null, -2, 0);
						}
						JobInfo info = new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
						info.setDisplayOnly(true);
						Date d = DeployedJob.getDateCreated(jfjob);
						if (d != null) {
							GregorianCalendar ccal = new GregorianCalendar();
							ccal.setTime(d);
							info.setCreationDateDataBinding(ccal);
						}
						d = DeployedJob.getDateModified(jfjob);
						if (d != null) {
							GregorianCalendar mcal = new GregorianCalendar();
							mcal.setTime(d);
							info.setModifiedDateDataBinding(mcal);
						}
						Tree folder = DeployedJob.getFolder(jfjob);
						if (folder != null) {
							info.setLocation(getFolderLocation(folder));
							info.setLocationId(folder.getId());
						}
						info.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
						returnList.add(info);
					} catch (InvalidParameterException ex) {
						// The associated transformation may no longer exist;
						// such a job is skipped.
					}
					break;
				}
			}
		}
		return returnList;
	}
	
    private static String getSchedulerServerHash(String serverID, MdStore store) {
		return serverID + store.hashCode();
	}	

	/**
	 * Builds a quoted string literal for a search expression that is placed
	 * inside a double-quoted XML attribute.
	 */
	private static String searchLiteral(String value) {
		String v = String.valueOf(value);
		char quote = (v.indexOf('\'') < 0) ? '\'' : '"';
		if (v.indexOf(quote) >= 0) {
			throw new IllegalArgumentException("Value contains both quote characters: " + v);
		}
		String q = (quote == '"') ? "&quot;" : "'";
		StringBuilder sb = new StringBuilder(v.length() + 8).append(q);
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.append(q).toString();
	}

	/**
	 * Method used to fix old OMA jobs. Older server
	 * components are listed as JFJob objects but the TranformRole is not
	 * properly set to Scheduler. Therefore this method should be called every
	 * time a component loads a job from the repository.
	 * 
	 * @param job
	 * @return true if the job was changed
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static boolean fixOldJobObject(Job job) 
			throws RemoteException,
		MdException {
		boolean update = false;
		if (job != null) {
			if (job.getTransformRole().compareTo("SCHEDULER_JOB") == 0
					|| ((job.getTransformRole().compareTo("") == 0) && 
							(job.getJobActivities().size() == 0))) {
				if (job.getTransformRole().compareTo("") == 0) {
					job.setTransformRole("SCHEDULER_JOB");
					update = true;
				}
				if (job.getIsUserDefined() != 1 && job.getJobActivities().size() == 0) {
					job.setIsUserDefined(1);
					update = true;
				}
				if (job.getUsageVersion() < 1.) {
					job.setUsageVersion("1000000.0");
					update = true;
				}
			}
		}
		return update;
	}

	/**
	 * Returns the associated directories of the app server of a batch server.
	 * 
	 * @param batchserver
	 *            to be tested for a directory list
	 * @return list of directories if any exist for the specified ServerComponent,
	 *         otherwise it returns an empty list
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectoriesFromBatchServer(ServerComponent batchserver) 
		throws MdException, RemoteException {
		try {
			LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents().get(0);
			if (ls == null) {
				return new ArrayList<Object>();
			}
			ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
			if (sc == null) {
				return new ArrayList<Object>();
			}
			return getDirectories(sc);
		} catch (ArrayIndexOutOfBoundsException e) {
			return new ArrayList<Object>();
		}
	}
	
	/**
	 * Returns the associated directories of an app server.
	 * 
	 * @param appserver
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectories(ServerContext appserver) 
		throws MdException, RemoteException {
		List<Object> list = new ArrayList<Object>();
		
		AssociationList temp = appserver.getDataPackages();
		int listsize = temp.size();
		
		for (int i=0; i < listsize; i++) {
			if (temp.get(i) instanceof Directory) {
				list.add(temp.get(i));
			}
		}
		return list;
	}

	/**
	 * Returns associated directories (location) of the app server of a batch server,
	 * read from the server.
	 * 
	 * @param batchserver
	 * @return list of directories associated with the app server if any exist
	 *         for the specified ServerComponent, otherwise it returns an empty
	 *         list.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectoriesFromServer(ServerComponent batchserver)
			throws MdException, 
		RemoteException {
		try {
			LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents().get(0);
			if (ls == null) {
				return new ArrayList<Object>();
			}
			ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
			if (sc == null) {
				return new ArrayList<Object>();
			}
			return getDirectoriesFromServer(sc);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return new ArrayList<Object>();
		}
	}

	/**
	 * Returns associated directories of an app server, read from the server.
	 * 
	 * @param appserver
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectoriesFromServer(ServerContext appserver)
			throws MdException, RemoteException {
		List<Object> list = new ArrayList<Object>();

		AssociationList temp = appserver.getDataPackages(true);
		int listsize = temp.size();
		
		for (int i=0; i < listsize; i++) {
			if (temp.get(i) instanceof Directory) {
				list.add(temp.get(i));
			}
		}
		return list;
	}

	/**
	 * This function returns a list of directories based on the name property of a directory.
	 * @param name
	 * @param store
	 * @param repos
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<?> getDirectoryList(String name, MdStore store, String repos) 
													throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		
		String selectXML = "<XMLSELECT search=\"*[@Name=" + searchLiteral(name) + "]\" />";
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, selectXML);
		
		return list;
	}	
	
	/**
	 * Returns list of the directory paths for a given app server.
	 * 
	 * @param batchserver
	 * @return List of DirectoryInfo objects containing the directory path for
	 *         the app server
	 * @throws MdException
	 * @throws RemoteException
	 */	
	public static List<DirectoryInfo> getDirectoryPaths(ServerComponent batchserver) 
			throws MdException,
		RemoteException	{
		List<DirectoryInfo> list = new ArrayList<DirectoryInfo>();
		
		List<Object> temp = getDirectoriesFromBatchServer(batchserver);
		int listsize = temp.size();
		for (int i=0; i < listsize; i++) {
			Directory dir = (Directory) temp.get(i);
			DirectoryInfo info = new DirectoryInfo(dir.getName(), dir.getDirectoryName());
			list.add(info);
		}
		return list;
	}	
	
	/**
	 * Returns list of the directory paths for a given app server, from the server.
	 * 
	 * @param batchserver
	 * @return List of DirectoryInfo objects containing the directory path for the
	 *         app server
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<DirectoryInfo> getDirectoryPathsFromServer(ServerComponent batchserver) 
			throws MdException,
		RemoteException	{
		List<DirectoryInfo> list = new ArrayList<DirectoryInfo>();
		
		List<Object> temp = getDirectoriesFromServer(batchserver);
		int listsize = temp.size();
		for (int i=0; i < listsize; i++) {
			Directory dir = (Directory) temp.get(i);
			DirectoryInfo info = new DirectoryInfo(dir.getName(), dir
					.getDirectoryName());
			list.add(info);
		}
		return list;
	}
	
	/**
	 * Returns directory for given path.
	 * 
	 * @param dirpath
	 *            directory path of directory to retrieve
	 * @param store
	 *            containing the directory
	 * @param repos
	 *            containing the running path.
	 * @return Directory if a match was found, otherwise null.
	 * @throws MdException,
	 *             RemoteException
	 */
	public static Directory getDirectoryFromPath(String dirpath, 
			MdStore store, String repos)
			throws MdException,
		RemoteException {
		//first check normalized form
		String normDirpath = CommandUtilities.normalizePath(dirpath, -1);
		String strSelect = "<XMLSELECT search=\"Directory[@DirectoryName="	+ searchLiteral(normDirpath) + "]\" />";
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);
		
		if (list.size() > 0)
			return (Directory) list.get(0);
		
		//now check path as given
		strSelect = "<XMLSELECT search=\"Directory[@DirectoryName="	+ searchLiteral(dirpath) + "]\" />";
		list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);

		if (list.size() > 0)
			return (Directory) list.get(0);
		
		return null;
	}
	
	/**
	 * Returns directory for given name.
	 * 
	 * @param dirname directory name of directory to retrieve
	 * @param store containing the directory
	 * @param repos containing the running path.
	 * @return Directory if a match was found, otherwise null.
	 * @throws MdException,
	 *             RemoteException
	 */
	public static Directory getDirectoryFromName(String dirname, MdStore store,
			String repos)
			throws MdException,
		RemoteException	{
		String strSelect = "<XMLSELECT search=\"Directory[@Name=" + searchLiteral(dirname) + "]\" />";
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);
		
		if (list.size() > 0)
			return (Directory) list.get(0);
		else
			return null;
	}	
	
	/**
	 * Returns directory for given directory path, compared in normalized form. 
	 * 
	 * @param dirname
	 * @param store
	 * @param repos
	 * @return Directory if a match was found, otherwise null.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Directory getDirectory(String dirname, MdStore store,	String repos)
			throws MdException,	RemoteException	{
		String normDirpath = CommandUtilities.normalizePath(dirname, -1);
		String strSelect = "<XMLSELECT search=\"*[@DirectoryName=" + searchLiteral(normDirpath) + "]\" />";
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);
		
		if (list.size() > 0)
			return (Directory) list.get(0);
		else
			return null;
	}	
	
}
