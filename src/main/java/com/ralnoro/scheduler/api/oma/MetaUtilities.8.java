package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobColumnSelectorModel;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Utility methods used by the OMA commands
 */
public class MetaUtilities {

    /**
     * Retrieves the jobs and flows of a flow matching the criteria in the filter
     * 
     * @param filter filter representing the selection criteria
     * @param flowId id of the flow whose jobs are searched
     * @return Sorted list of DisplayInfo objects in repository
     */
    public static SortedSet<DisplayInfo> getJobsFromRepository(FilterSelector filter, String flowId, MdStore store, String repos, boolean displayOnly) 
                                                                             throws MdException, RemoteException {
    	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
    	ArrayList<JFJob> jobs = new ArrayList<JFJob>();
    	
    	try {
        	JFJob flow = null;
        	String strSelect = "<XMLSELECT search=\"" + idSearch(flowId) + "\" />" +
        	                   "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/>" +
        	                   "<Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob>" +
        	                   "</Templates>";
           	MdFactory factory = store.getFactory();
        	List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 8588, strSelect);
        	if (list.size() > 0) {
        	    flow = (JFJob)list.get(0);
        	//Get Jobs for this flow.
        	TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
        	Iterator<?> i = activity.getSteps().iterator();
        	while(i.hasNext()){
        		TransformationStep step = (TransformationStep)i.next();
        		if(step instanceof SyncStep){
        			continue;
        		}
        		try{
        			JFJob jfjob = (JFJob)step.getTransformations().get(0);
        			String role = jfjob.getTransformRole();
        			if(role.compareTo("SCHEDULER_FLOW_DELETE") == 0 ||
        			   role.compareTo("SCHEDULER_JOB_DELETE") == 0)  {
        			    continue;
        			}
        			step.setName(JobEvent.getName(jfjob));
    	            //Add job to list
        			jobs.add(jfjob);
        		}catch(ArrayIndexOutOfBoundsException ex){
        		    continue;
        		}
       		}	
        	
        	int numRules = filter.getRuleCount();
        	for(int n = 0; n < numRules; n++){
        		FilterRule rule = filter.getRule(n);
        		String column = rule.getColumnName();
        		int columnID = JobColumnSelectorModel.getColumnKeyFromName(column);
        		switch(columnID){
        		case 0:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        	    		JFJob job = jobs.get(x);
        				switch(rule.getCondition()) {
        				    case 0:
        				        if (job.getName().compareTo(rule.getValue()) != 0){
        							jobs.remove(x);
        						}
        						break;
        					case 1:
        	    				if (!job.getName().startsWith(rule.getValue())) {
        							jobs.remove(x);
        						}
        						break;
        					case 2:
        	    				if (!(job.getName().endsWith(rule.getValue()))){
        							jobs.remove(x);
        						}
        						break;
        					case 3:
        	    				if ((job.getName().indexOf(rule.getValue())) < 0) {
        							jobs.remove(x);
        						}
        						break;
        					default:
        	    				break;
            			} 
        	    	}	    
        		    break;
        		case 1:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				switch(rule.getCondition()) {
        				    case 0:
        				        if (job.getId().compareTo(rule.getValue()) != 0){
        							jobs.remove(x);
        						}
        						break;
        					case 1:
        	    				if (!job.getId().startsWith(rule.getValue())) {
        							jobs.remove(x);
        						}
        						break;
        					case 2:
        	    				if (!(job.getId().endsWith(rule.getValue()))){
        							jobs.remove(x);
        						}
        						break;
        					case 3:
        	    				if ((job.getId().indexOf(rule.getValue())) < 0) {
        							jobs.remove(x);
        						}
        						break;
        					default:
        	    				break;
        			} 
        	    }
        		break;
        		case 2:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				java.util.Date server = DeployedJob.getDateCreated(job);
        				if (!matchTimeCriteria(server, rule)){
        				    jobs.remove(x);
        				}
        	    	}
            		break;
        		case 3:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				java.util.Date server = DeployedJob.getDateModified(job);
        				if (!matchTimeCriteria(server, rule)){
        					jobs.remove(x);
        				}
        	    	}
            		break;
        		case 4:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				try{
        					String bserverName = DeployedJob.getBatchServer(job).getName();
        					switch(rule.getCondition()) {
        					    case 0:
        					        if (bserverName.compareTo(rule.getValue()) != 0){
        					        	jobs.remove(x);
        					        }
        					    	break;
        					    case 1:
        					    	if (!bserverName.startsWith(rule.getValue())) {
        					    		jobs.remove(x);
        					        }
        					    	break;
        					    case 2:
        					    	if (!(bserverName.endsWith(rule.getValue()))){
        					    		jobs.remove(x);
        					    	}
        					    	break;
        					    case 3:
        					    	if ((bserverName.indexOf(rule.getValue())) < 0) {
        					    		jobs.remove(x);
        					    	}
        					    	break;
        					    default:
        					    	break;
        					}
        				}catch(RuntimeException ex){
        					//No batch server
        					jobs.remove(x);
        				}
        	    	}
            		break;
        		case 6:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				try{
        			    	String username = DeployedJob.getRunAs(job);
        				    
        					switch(rule.getCondition()) {
        				    	case 0:
        					    	if (username.compareTo(rule.getValue()) != 0){
        				    			jobs.remove(x);
        				    		}
        				    		break;
        				    	case 1:
        	   				    	if (!username.startsWith(rule.getValue())) {
        					    		jobs.remove(x);
        				    		}
        				    		break;
        					    case 2:
        	    				    if (!(username.endsWith(rule.getValue()))){
        					    		jobs.remove(x);
        					    	}
        				    		break;
        					    case 3:
        	    			    	if ((username.indexOf(rule.getValue())) < 0) {
        			    				jobs.remove(x);
        					    	}
        					    	break;
        					    default:
        					    	break;
        				    }
        				}catch(RuntimeException ex){
        					//No username
        					jobs.remove(x);
        				}
        	    	}
            		break;
        		case 7:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				//Schedule filtering is not applied
        	    	}
            		break;
        		case 8:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				switch(rule.getCondition()) {
        				   	case 0:
        				   	   	if (job.getId().compareTo(rule.getValue()) != 0){
        				   	   		jobs.remove(x);
        				   		}
        				   		break;
        				   	case 1:
        	   				    if (!job.getId().startsWith(rule.getValue())) {
        					    	jobs.remove(x);
        						}
        						break;
        					case 2:
        	    				if (!(job.getId().endsWith(rule.getValue()))){
        					    	jobs.remove(x);
        					   	}
        						break;
        					case 3:
        	    				if ((job.getId().indexOf(rule.getValue())) < 0) {
        							jobs.remove(x);
        					    }
        					    break;
        					default:
        						break;
        				}
        			}
            		break;
        		case 9: {
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				try{
        					String username = DeployedJob.getResponsiblePartyForDeployment(job);
        					switch(rule.getCondition()) {
        				    	case 0:
        					    	if (username.compareTo(rule.getValue()) != 0){
        				    			jobs.remove(x);
        				    		}
        				    		break;
        				    	case 1:
        	   				    	if (!username.startsWith(rule.getValue())) {
        					    		jobs.remove(x);
        				    		}
        				    		break;
        					    case 2:
        	    				    if (!(username.endsWith(rule.getValue()))){
        					    		jobs.remove(x);
        					    	}
        				    		break;
        					    case 3:
        	    			    	if ((username.indexOf(rule.getValue())) < 0) {
        			    				jobs.remove(x);
        					    	}
        					    	break;
        					    default:
        					    	break;
        				    }
        				}catch(RuntimeException ex){
        					//No username
        					jobs.remove(x);
        				}

        	    	}
            		break;
        		}
        		default:
        			break;
                }
        	}
        	}
        } catch(MdException mde) {
            jobs = new ArrayList<JFJob>();
        }
        
       	for (int x = 0; x < jobs.size(); x++){
     		 JFJob job = jobs.get(x);
     		 if (job.getTransformRole().equalsIgnoreCase("SCHEDULER_FLOW")){
     			 DeployedFlow sflow = new DeployedFlow(job, (MdObjectStore)store);
     			 FlowInfo info = null;
     	         try {
             	    info = sflow.getInfo();
                 } catch(SchedulerException ex) {
                     info = new FlowInfo(job.getName(), null, null);
                     info.setDescription(job.getDesc());
                     info.setId(job.getFQID());
                     Tree folder = DeployedJob.getFolder(job);
                     if(folder != null) {
                         info.setLocation(getFolderLocation(folder));
                         info.setLocationId(folder.getId());
                     }
                 }
     			
     			 joblist.add(info); 
     		 } else if (job.getTransformRole().equalsIgnoreCase("SCHEDULER_JOB")){
     			JobInfo info = null;
     			try {
     			    DeployedJob djob = new DeployedJob(job);
     			    djob.checkJCLGeneration();
     			    info = djob.getInfo();
     		    } catch (Exception ex) {
     		        ServerComponent batchserver = CommandUtilities.getServerComponentForJob(job);
     		        BatchServerInfo bsinfo = getBatchServer(batchserver);
     		        info = new JobInfo(job.getName(), job.getId(), bsinfo);
     		        info.setDisplayOnly(true);
     		        info.setDescription(job.getDesc());
     		        info.setId(job.getFQID());
     		        Tree folder = DeployedJob.getFolder(job);
     		        if(folder != null) {
     		            info.setLocation(getFolderLocation(folder));
     	                info.setLocationId(folder.getId());
     		        }
     		    }
     	        joblist.add(info);
     		 }
     	}
     	return joblist;
    }

    /**
     * Retrieves the jobs in the repository that are not associated with a JFJob
     * 
     * @return Sorted list of DisplayInfo objects in repository
     */
    public static SortedSet<DisplayInfo> getNonAssociatedJobsFromRepository(MdStore store, String repos) throws MdException, RemoteException {
    	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
    	
        int flags = 532876;
        
        MdFactory factory = store.getFactory();
        
        String selectXML = "<XMLSELECT search=\"*\"/><Templates><Job><JFJobs/><Trees/></Job></Templates>";
        
    	List<?> jobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Job", flags, selectXML);
    	
    	Iterator<?> i = jobList.iterator();
    	while(i.hasNext()){
    		Job job = (Job)i.next();
    		
    		//If the job has an association with a JFJob skip it
    		List<?> jfJobs = job.getJFJobs();
    		if(jfJobs.size() == 0)
    		{
    			DisplayInfo info = new DisplayInfo(job.getName(), job.getDesc(),null);
    			info.setId(job.getId());
    			joblist.add(info);
    		}
    	}
    	
    	return joblist;
    }
	/**
     * Retrieves a list of jobs in the repository
     * This is for the "Other Jobs" node in JobList
     * 
     * @return Sorted list of DisplayInfo objects in repository
     */
     public static SortedSet<DisplayInfo> getJobObjectsFromRepository(MdStore store, String repos) throws MdException, RemoteException {
       	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
       	
           int flags = 532876;
           
           MdFactory factory = store.getFactory();
           
           String selectXML = "<XMLSELECT search=\"*\"/><Templates><Job><JFJobs/><Trees/></Job></Templates>";
           
       	List<?> jobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Job", flags, selectXML);
       	
       	Iterator<?> i = jobList.iterator();
       	while(i.hasNext()){
       		Job job = (Job)i.next();
       		
       			DisplayInfo info = new DisplayInfo(job.getName(), job.getDesc(),null);
       			info.setId(job.getId());
       			joblist.add(info);
       	}
       	
       	return joblist;
       }
    
    /**
     * Retrieves the jobs of a flow for the given category
     * 
     * @param category category of objects to retrieve
     * @param flowId id of the flow whose jobs are retrieved
     * @return Sorted list of DisplayInfo objects in repository
     */
    public static SortedSet<DisplayInfo> getJobsFromRepository(int category, String flowId, MdStore store, String repos, boolean displayOnly) throws MdException, RemoteException{
       	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());

    	switch(category){
      	case 0:
      		joblist.addAll(getJobsFromRepository(flowId, store, repos, displayOnly));
      		break;
      	default:
      		break;
    	}
    	return joblist;
    }
    
    /**
     * Retrieves the jobs of a flow from the repository
     * 
     * @param flowId id of the flow whose jobs are retrieved
     * @return List of DisplayInfo objects, or null if the flow is not found
     */
    public static List<DisplayInfo> getJobsFromRepository(String flowId, MdStore store, String repos, boolean displayOnly) 
     throws MdException, RemoteException {
 		
 		ArrayList<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
 		ArrayList<TransformationStep> deletelist = new ArrayList<TransformationStep>();
 		
     	JFJob flow = null;
     	String strSelect = "<XMLSELECT search=\"" + idSearch(flowId) + "\" />" +
     	                   "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/>" +
     	                   "<Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob>" +
     	                   "</Templates>";
     	MdFactory factory = store.getFactory();
        List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 8588, strSelect);
     	if (list.size() > 0) {
     	    flow = (JFJob)list.get(0);
     	}
     	if (flow == null) {
     	    return null;
     	}
     	
     	//Get Jobs for this flow.
 		TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);	
 		Iterator<?> i = null;
 		if (activity != null) {
            i = activity.getSteps().iterator();
 		}
 		while(i != null && i.hasNext()){
 			TransformationStep step = (TransformationStep)i.next();
 			if(step instanceof SyncStep){
 				//Remove SyncSteps with no successors and no predecessors
 				if(step.getSuccessorDependencies().size() == 0 && step.getPredecessorDependencies().size() == 0){
 					try{
 						Event event = (Event)step.getTriggeringEvents().get(0);
 						int numProperties = event.getProperties().size();
 						if(numProperties == 0){
 							deletelist.add(step);
 						}
 					}catch(RuntimeException e){
 						deletelist.add(step);
 					}
 				}
 				continue;
 			}
 			JFJob jfjob = null;
 			try{
 				jfjob = (JFJob)step.getTransformations().get(0);
                String role = jfjob.getTransformRole();
                if(role.compareTo("SCHEDULER_FLOW_DELETE") == 0 ||
                   role.compareTo("SCHEDULER_JOB_DELETE") == 0) {
                    deletelist.add(step);
                    continue;
                }          	
 				step.setName(JobEvent.getName(jfjob));
 				if (step.getTransformRole().equalsIgnoreCase("JOB")) {
    	            JobInfo info = null;
    	            try {
    	                DeployedJob djob = new DeployedJob(jfjob);
    	                djob.checkJCLGeneration();
    	                info = djob.getInfo();
    	            } catch (Exception ex) {
    	                ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);
                        BatchServerInfo bsinfo = getBatchServer(batchserver);
                        bsinfo.setId(batchserver.getId());
                        info = new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
                        info.setDisplayOnly(true);
                        info.setDescription(jfjob.getDesc());
                        info.setId(jfjob.getFQID());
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
                        if(folder != null) {
                            info.setLocation(getFolderLocation(folder));
                            info.setLocationId(folder.getId());
                        }
    	            }
    	            jobs.add(info);
    	        } else if (step.getTransformRole().equalsIgnoreCase("FLOW")) {
    	        	DeployedFlow sflow = new DeployedFlow(jfjob, (MdObjectStore)store);
    	            FlowInfo info = null;
    	            try {
    	            	info = sflow.getInfo();
    	            } catch(SchedulerException ex) {
    	                info = new FlowInfo(jfjob.getName(), null, null);
    	                info.setDescription(jfjob.getDesc());
    	                info.setId(jfjob.getFQID());
    	                Tree folder = DeployedJob.getFolder(jfjob);
    	                if(folder != null) {
    	                    info.setLocation(getFolderLocation(folder));
    	                    info.setLocationId(folder.getId());
    	                }
    	            }
    	            jobs.add(info);
    	        } else {
    	            JobInfo info = null;
                    try {
                        DeployedJob djob = new DeployedJob(jfjob);
                        djob.checkJCLGeneration();
                        info = djob.getInfo();
                    } catch (Exception ex) {
                        ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);
                        BatchServerInfo bsinfo = getBatchServer(batchserver);
                        bsinfo.setId(batchserver.getId());
                        info = new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
                        info.setDescription(jfjob.getDesc());
                        info.setId(jfjob.getFQID());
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
                        if(folder != null) {
                            info.setLocation(getFolderLocation(folder));
                            info.setLocationId(folder.getId());
                        }    	            }
                    jobs.add(info);
    	        }	
 			}catch(InvalidParameterException ex){
 			    continue;
 			}catch(ArrayIndexOutOfBoundsException ex){
 			    continue;
 			}
 		}
 		//Delete filtered out elements.
 		if(deletelist.size() > 0){
 			store.getFactory().deleteMetadataObjects(deletelist);
 		}
 		
 		return jobs;
     }

    /**
     * Retrieves a list of deployed flows from the repository
     * 
     * @return list of deployed flows in the repository
     */
    public static List<DeployedFlow> getFlowsInRepository(MdObjectStore store, String repos) throws MdException, RemoteException {
        List<DeployedFlow> flowlist = new ArrayList<DeployedFlow>();
        
        String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW']\"/><Templates>" +
        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity>" +
        "</Templates>";
        
        int flags = 532876;
        
        MdFactory factory = store.getFactory();
        List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
        
        int listsize = jfjobList.size();
        for (int i = 0; i < listsize; i++) {
            JFJob flow = (JFJob)jfjobList.get(i);
            try {
                flowlist.add(new DeployedFlow(flow, store));
            } catch(RuntimeException ex) {
                // continue to next flow if invalid flow
            }
        }
        return flowlist;
    }
    
    /**
     * Retrieves a sorted set of deployed flows from the repository for the given category
     * 
     * @return sorted set of deployed flows in the repository
     */
    public static SortedSet<DeployedFlow> getFlowsInRepository(int category, MdObjectStore store, String repos) throws MdException, RemoteException {
       	TreeSet<DeployedFlow> flowlist = new TreeSet<DeployedFlow>(new CompareDeployedFlowObjects());

       	switch(category){
      	case 0:
    		flowlist.addAll(getFlowsInRepository(store, repos));
    		break;
      	default:
      		break;
    	}
    	return flowlist;
    }
    
    /**
     * Gets/returns the event for a specified trigger id
     * 
     * @param id   the id of the trigger
     * @return Event object corresponding to the id or null if dne
     */
    public static Event getEvent(String id, MdStore store, String repos) throws MdException, RemoteException {

        Event event = null;
        
        String strSelect = "<XMLSELECT search=\"" + idSearch(id) + "\" />";
        
        MdFactory factory = store.getFactory();
        List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Event", 8584, strSelect);
        if (list.size() > 0) {
            event = (Event)list.get(0);
        }
        
        return event;
    }
    

    public static Event getTriggerEvent(TriggerEventInfo info, MdObjectStore store, String repos) throws MdException, RemoteException,SchedulerException {
    	Scheduler scheduler = getSchedulingServer(info.getScheduler(), store);
    	return getTriggerEvent(info, scheduler, store, repos);
    }

    /**
     * Builds the search expression matching the given id, with the id kept
     * as a single string literal and encoded for use in an XML attribute.
     */
    private static String idSearch(String id) {
        String value = String.valueOf(id);
        char quote = value.indexOf('\'') < 0 ? '\'' : '"';
        if (value.indexOf(quote) >= 0) {
            throw new IllegalArgumentException("Invalid metadata id: " + id);
        }
        String search = "*[@Id=" + quote + value + quote + "]";
        return search.replace("&", "&amp;").replace("<", "&lt;")
                     .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
