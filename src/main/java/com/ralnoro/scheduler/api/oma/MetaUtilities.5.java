package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MetaUtilities {

   /**
    * This utility gets a list of JobInfo objects representing the deployed flows and jobs in the 
    * metadata repository through the given MdStore.
    * @param store - the metadata store
    * @param repos - the name or ID of the metadata repository
    * @return a List<JobInfo> representing the deployed job metadata objects
    * @throws MdException
    * @throws RemoteException
    */
   public static List<JobInfo> getJFJobList (MdStore store, String repos) throws MdException, RemoteException {
      
      List<JobInfo> list	= new ArrayList<JobInfo>();
      
      String selectXML		= "<XMLSELECT search=\"*\"/>";
      
      String lightWeight		= System.getProperty("schedulemgr.flowlist.light");
      if (lightWeight != null) {
         // Light weight mode is on
         selectXML 			+= "<Templates>" +
      								"<JFJob><JobActivities/><Steps/></JFJob>" +
                      			"<TransformationActivity><Steps/></TransformationActivity>" +
                      			"<TransformationStep><Transformations/></TransformationStep>" +
                      			"</Templates>";
      }
      else {
         selectXML 			+= "<Templates>" +
      							"<JFJob><JobActivities/><TargetSpecifications/><Trees/><Steps/></JFJob>" +
      							"<TransformationActivity><Steps/></TransformationActivity>" +
      							"<TransformationStep><Transformations/></TransformationStep>" +
      							"</Templates>";
      }

      int flags        		= 532876;
      MdFactory factory 	= store.getFactory();
      List<?> jfjobList 		= factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
     
      int listsize 			= jfjobList.size();
      for (int i=0; i < listsize; i++) {
         JFJob jfjob			= (JFJob)jfjobList.get(i);
         String role			= jfjob.getTransformRole();
         if (role.compareTo("") == 0) {
         	if (jfjob.getJobActivities().size() > 0)
         		role = "SCHEDULER_FLOW";
         	else
         		role = "SCHEDULER_JOB";
         	jfjob.setTransformRole(role);
         }
         Tree folder			= null;
         List<?> trees				= jfjob.getTrees();
      	if (trees.size() > 0)
       	   folder				= (Tree)trees.get(0);
         if ("SCHEDULER_FLOW".equals(role)) {
            try {
               JobInfo info 					= new JobInfo(jfjob.getName(), null, null);
  
               info.setDescription(jfjob.getDesc());
               info.setId(jfjob.getFQID());
     
               List<String> jobids			= new ArrayList<String>();
               TransformationActivity ta 	= (TransformationActivity)jfjob.getJobActivities().get(0);
               if (ta != null) {
                  if (lightWeight == null) {
                     Date d				= DeployedFlow.getDateCreated(jfjob);
                     if (d != null) {
                        GregorianCalendar ccal		= new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                     }
                     d					= DeployedFlow.getDateModified(jfjob, ta);
                     if (d != null) {
                        GregorianCalendar mcal		= new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
               	   }
                  }
	              Iterator<?> it					= ta.getSteps().iterator();
	              while (it.hasNext()) {
	                 TransformationStep step 	= (TransformationStep)it.next();
                     if (step instanceof SyncStep)
                        continue;
	                 
                     try {
		                 JFJob jfjob2 = (JFJob)step.getTransformations().get(0);
		                 if (jfjob2 != null) {
		                    jobids.add(jfjob2.getId());
		                 }
                     }
                     catch (ArrayIndexOutOfBoundsException ex) {
                     	// a step without a transformation is skipped
                     }
	              }
               }
       		   info.setAsSubflow();
               info.setSubflowJobIDs(jobids);
               if (folder != null) {
                	info.setLocation(getFolderLocation(folder));
                 	info.setLocationId(folder.getId());
               }

       		   info.setDisplayOnly(true);
               
               if (lightWeight != null) {
                  info.setResponsiblePartyDataBinding(DeployedFlow.getResponsiblePartyForDeployment(jfjob));
               }
               
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
         else if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
            try {
               ServerComponent batchserver	= CommandUtilities.getServerComponentForJob(jfjob);
               BatchServerInfo bsinfo			= null;
               if (batchserver != null)
               	bsinfo 						= getBatchServer(batchserver);
               else
                  bsinfo                       = new BatchServerInfo(null, -2, 0);
               
               JobInfo info 						= new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
               if (lightWeight == null) {
                  Date d				= DeployedJob.getDateCreated(jfjob);
                  if (d != null) {
                     GregorianCalendar ccal		= new GregorianCalendar();
                     ccal.setTime(d);
                     info.setCreationDateDataBinding(ccal);
                  }
                  d					= DeployedJob.getDateModified(jfjob);
                  if (d != null) {
                     GregorianCalendar mcal		= new GregorianCalendar();
                     mcal.setTime(d);
                     info.setModifiedDateDataBinding(mcal);
                  }
               }
               
               info.setDescription(jfjob.getDesc());
               
               if (folder != null) {
            	   info.setLocation(getFolderLocation(folder));
            	   info.setLocationId(folder.getId());
               }
               
               if (lightWeight != null) {
                  info.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
               }
               
               info.setDisplayOnly(true);
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
      }
      
      if (lightWeight != null) {
         System.gc();
      }
      
      return list;
   }
   
   /**
    * This method returns a list of JobInfo objects
    * @param role - the TransformRole ("SCHEDULER_JOB" or "SCHEDULER_FLOW") 
    * @param factory - The MdFactory used to connect to the metadata repository
    * @param repos - The id or name of the repository to search
    * @return a List<JobInfo>
    * @throws RemoteException
    * @throws MdException
    */
   public static List<JobInfo> getJFJobList(String role, MdFactory factory, String repos) throws RemoteException, MdException {
      
      List<JobInfo> returnList		= new ArrayList<JobInfo>();

      String lightWeight		= System.getProperty("schedulemgr.flowlist.light");
      boolean lean				= lightWeight != null;
      
      MdObjectStore tempStore	= null;
      try {
         int OMIFLAG_MULTI_TEMPLATE     =    8580;
      
         tempStore					= factory.createObjectStore(null, "getJFJobList");
         
	     if ("SCHEDULER_FLOW".equals(role)) {
            String selectXML   		= "<XMLSELECT search=\"*[@TransformRole='" + role + "']\"/>";
            if (lean) {
               selectXML			+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><TargetSpecifications/></JFJob></Templates>";
            }
            else {
               selectXML			+= "<Templates>" +
            							"<JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><JobActivities/><TargetSpecifications/><Properties/><ComputeLocations/><Steps/><Trees/></JFJob>" +
                                "<TransformationActivity><Steps/></TransformationActivity>" +
                                "<TransformationStep><Transformations/></TransformationStep>" +
                                "</Templates>";
            }
            int flags      		= 532876;
            List<JFJob> list  		= factory.getOMIUtil().getMetadataObjectsSubset(tempStore, repos, "JFJob", flags, selectXML);
            int listsize     		= list.size();
            for (int i=0; i < listsize; i++) {
               JFJob jfjob			= list.get(i);
               Tree folder			= null;
               List<Tree> trees 	= jfjob.getTrees();
               if (trees.size() > 0)
                  folder    	   	= trees.get(0);
               try {
		            JobInfo info 		= new JobInfo(jfjob.getName(), null, null);
		            info.setDescription(jfjob.getDesc());
		            info.setId(jfjob.getFQID());
		            
		            List<String> jobids	= new ArrayList<String>();
		            TransformationActivity ta	= null;
		            List tas = jfjob.getJobActivities(lean);
		            if (tas != null && tas.size() != 0) {
		            ta = (TransformationActivity)tas.get(0);
		               if (!lean){

                     Date d			= DeployedFlow.getDateCreated(jfjob);
	                  if (d != null) {
	                     GregorianCalendar ccal		= new GregorianCalendar();
	                     ccal.setTime(d);
	                     info.setCreationDateDataBinding(ccal);
	                     }
	                  d				= DeployedFlow.getDateModified(jfjob, ta);
	                  if (d != null) {
	                     GregorianCalendar mcal		= new GregorianCalendar();
	                     mcal.setTime(d);
	                     info.setModifiedDateDataBinding(mcal);
		               }
		            }
            	   Iterator<TransformationStep> it	= ta.getSteps(lean).iterator();
	               while (it.hasNext()) {
	                  TransformationStep step 	= it.next();
                     if (step instanceof SyncStep)
                        continue;
	                 
                     try {
		                 JFJob jfjob2 = (JFJob)step.getTransformations(lean).get(0);
		                 if (jfjob2 != null) {
		                    jobids.add(jfjob2.getId());
		                 }
                     }
                     catch (ArrayIndexOutOfBoundsException ex) {
                     	// a step without a transformation is skipped
                     }
	              }
       		   info.setAsSubflow();
               info.setSubflowJobIDs(jobids);
	            if (folder != null) {
	                info.setLocation(getFolderLocation(folder));
	                info.setLocationId(folder.getId());
	            }
	            else {
	               if (isDebug()) {
	                  System.out.println("DEPLOYEDFLOW MISSING FOLDER: " + jfjob.getName());
	               }
	            }
	
	            info.setDisplayOnly(true);
	            returnList.add(info);
		            }
		            else {
		               if (isDebug()) {
		                  System.out.println("DEPLOYEDFLOW MISSING TA: " + jfjob.getName());
		               }
		            }
               }
               catch (Exception ex) {
                  if (isDebug()) {
                     ex.printStackTrace();
                  }
               }
         }
      }
      
      else if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
            String selectXML   		= "<XMLSELECT search=\"*[@TransformRole='" + role + "']\"/>";
            if (lean) {
               selectXML			+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><TargetSpecifications/></JFJob></Templates>";
            }
            else {
               selectXML			+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><TargetSpecifications/><ComputeLocations/><AssociatedJob/><SourceCode/><Trees/></JFJob></Templates>";
            }
            int flags      		= 532876;
            List<JFJob> list  		= factory.getOMIUtil().getMetadataObjectsSubset(tempStore, repos, "JFJob", flags, selectXML);
            int listsize     		= list.size();
            for (int i=0; i < listsize; i++) {
               JFJob jfjob			= list.get(i);
               Tree folder			= null;
               List<Tree> trees 	= jfjob.getTrees();
               if (trees.size() > 0)
                  folder    	   	= trees.get(0);
               try {
		            ServerComponent batchserver	= CommandUtilities.getServerComponentForJob(jfjob);
		            BatchServerInfo bsinfo			= null;
		            if (batchserver != null)
		            bsinfo 						= getBatchServer(batchserver);
		            else
		               bsinfo                      = new BatchServerInfo(null, -2, 0);
		            JobInfo info 						= new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
		            info.setDisplayOnly(true);
	               info.setDescription(jfjob.getDesc());
	               if (!lean) {
		               Date d				= DeployedJob.getDateCreated(jfjob);
		               if (d != null) {
		                  GregorianCalendar ccal		= new GregorianCalendar();
		                  ccal.setTime(d);
		                  info.setCreationDateDataBinding(ccal);
		               }
		               d					= DeployedJob.getDateModified(jfjob);
		               if (d != null) {
		                  GregorianCalendar mcal		= new GregorianCalendar();
		                  mcal.setTime(d);
		                  info.setModifiedDateDataBinding(mcal);
		               }
	               }
	               if (folder != null) {
	                  info.setLocation(getFolderLocation(folder));
	                  info.setLocationId(folder.getId());
	               }
	               else {
	                  if (isDebug()) {
	                     System.out.println("DEPLOYEDJOB MISSING FOLDER: " + jfjob.getName());
	                  }
	               }
	               returnList.add(info);
               }
               catch (Exception ex) {
            	  if (isDebug()) {
                     ex.printStackTrace();
            	  }
               }
            }
         }
      }
       finally {
          if (tempStore != null) {
             tempStore.dispose();
          }
          if (lean) {
        	  System.gc();
          }
      }

      return returnList;
   }
   
   public static List<JobInfo> getAvailJobListByFolder(String location, List<String> exclude, MdStore store, String repos) throws MdException, RemoteException {
      
      List<JobInfo> list	= new ArrayList<JobInfo>();
      
      String treeName		= location;
      int t					= location.lastIndexOf('/');
      if (t >= 0) treeName   = location.substring(t + 1);
      
      String selectXML			= "<XMLSELECT search=\"JFJob[Trees/Tree[@Name='" + treeName + "']]\" />";
      
      String lightWeight		= System.getProperty("schedulemgr.flowlist.light");
      if (lightWeight != null) {
         // Light weight mode is on
         selectXML 			+= "<Templates>" +
      								"<JFJob><JobActivities/><Steps/></JFJob>" +
                      			"<TransformationActivity><Steps/></TransformationActivity>" +
                      			"<TransformationStep><Transformations/></TransformationStep>" +
                      			"</Templates>";
      }
      else {
         selectXML 			+= "<Templates>" +
      							"<JFJob><JobActivities/><TargetSpecifications/><Trees/><Steps/></JFJob>" +
      							"<TransformationActivity><Steps/></TransformationActivity>" +
      							"<TransformationStep><Transformations/></TransformationStep>" +
      							"</Templates>";
      }

      int flags        		= 532876;
      MdFactory factory 	= store.getFactory();
      List<?> jfjobList 		= factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
     
      int listsize 			= jfjobList.size();
      for (int i=0; i < listsize; i++) {
         JFJob jfjob			= (JFJob)jfjobList.get(i);
         String role			= jfjob.getTransformRole();
         String name			= jfjob.getName();
         if (exclude.contains(name)) continue;
         
         Tree folder			= null;
         List<?> trees				= jfjob.getTrees();
      	if (trees.size() > 0)
       	   folder				= (Tree)trees.get(0);
         if ("SCHEDULER_FLOW".equals(role)) {
            try {
               JobInfo info 					= new JobInfo(jfjob.getName(), null, null);
  
               info.setDescription(jfjob.getDesc());
               info.setId(jfjob.getFQID());
              
               List<String> jobids			= new ArrayList<String>();
               TransformationActivity ta 	= (TransformationActivity)jfjob.getJobActivities().get(0);
               if (ta != null) {
                  if (lightWeight == null) {
                     Date d				= DeployedFlow.getDateCreated(jfjob);
                     if (d != null) {
                        GregorianCalendar ccal		= new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                     }
                     d					= DeployedFlow.getDateModified(jfjob, ta);
                     if (d != null) {
                        GregorianCalendar mcal		= new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
               	   }
                  }
	              Iterator<?> it					= ta.getSteps().iterator();
	              while (it.hasNext()) {
	                 TransformationStep step 	= (TransformationStep)it.next();
                     if (step instanceof SyncStep)
                        continue;
	                 
                     try {
		                 JFJob jfjob2 = (JFJob)step.getTransformations().get(0);
		                 if (jfjob2 != null) {
		                    jobids.add(jfjob2.getId());
		                 }
                     }
                     catch (ArrayIndexOutOfBoundsException ex) {
                     	// a step without a transformation is skipped
                     }
	              }
               }
       			info.setAsSubflow();
               info.setSubflowJobIDs(jobids);
               if (folder != null) {
	        	   	String folderLocation = getFolderLocation(folder);
	        	   	if (location.equals(folderLocation)) {
	        	   		info.setLocation(folderLocation);
	        	   		info.setLocationId(folder.getId());
	        	   	}
               }
       		   info.setDisplayOnly(true);
               
               if (lightWeight != null) {
                  info.setResponsiblePartyDataBinding(DeployedFlow.getResponsiblePartyForDeployment(jfjob));
               }
               
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
         else if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
            try {
               ServerComponent batchserver	= CommandUtilities.getServerComponentForJob(jfjob);
               BatchServerInfo bsinfo			= null;
               if (batchserver != null)
               	bsinfo 						= getBatchServer(batchserver);
               else
                  bsinfo                       = new BatchServerInfo(null, -2, 0);
               
               JobInfo info 						= new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
               if (lightWeight == null) {
                  Date d				= DeployedJob.getDateCreated(jfjob);
                  if (d != null) {
                     GregorianCalendar ccal		= new GregorianCalendar();
                     ccal.setTime(d);
                     info.setCreationDateDataBinding(ccal);
                  }
                  d					= DeployedJob.getDateModified(jfjob);
                  if (d != null) {
                     GregorianCalendar mcal		= new GregorianCalendar();
                     mcal.setTime(d);
                     info.setModifiedDateDataBinding(mcal);
                  }
               }
               
               info.setDescription(jfjob.getDesc());
               if (folder != null) {
        	   	String folderLocation = getFolderLocation(folder);
        	   	if (location.equals(folderLocation)) {
        	   		info.setLocation(folderLocation);
        	   		info.setLocationId(folder.getId());
        	   	}
               }
               
               if (lightWeight == null) {
                  info.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
               }
               
               info.setDisplayOnly(true);
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
      }
      
      if (lightWeight != null) {
         System.gc();
      }
      
      return list;
   }
   
   /**
    * This method returns a list of JFJob objects
    * @param role - the TransformRole ("SCHEDULER_JOB" or "SCHEDULER_FLOW") 
    * @param store - The MdObjectStore used to connect to the metadata repository
    * @param repos - The id or name of the repository to search
    * @return a List<JFJob>
    * @throws RemoteException
    * @throws MdException
    */
   public static List<JFJob> getJFJobList(String role, MdObjectStore store, String repos) throws RemoteException, MdException {
      List<JFJob> returnList	= new ArrayList<JFJob>();
      
      int OMIFLAG_MULTI_TEMPLATE     =    8580;
      
      String selectXML   		= "<XMLSELECT search=\"*[@TransformRole='" + role + "']\"/>";
      selectXML						+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><JobActivities/><TargetSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity><TransformationStep><Transformations/></TransformationStep></Templates>";

      MdFactory factory 	= store.getFactory();
      List<JFJob> list 			= factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", OMIFLAG_MULTI_TEMPLATE, selectXML);
      int listsize = list.size();
   	for (int i=0; i < listsize; i++) {
   		JFJob jfjob = list.get(i);
   		if ("SCHEDULER_FLOW".equals(jfjob.getTransformRole())) {
   			returnList.add(jfjob);
   		}
   		else if ("SCHEDULER_JOB".equalsIgnoreCase(jfjob.getTransformRole())) {
   			returnList.add(jfjob);
   		}
      }

      return returnList;
    }

   /**
    * This method returns a list of FlowInfo objects from the repository.
    * 
    * @param store - the metadata object store
    * @param repos - the id or name of the repository to search
    * @param displayOnly - return display only information as opposed to full parent/child information
    * @return a List<FlowInfo>
    * @throws MdException
    * @throws RemoteException
    */
	public static List<FlowInfo> getFlowsFromRepository(MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
	   String template					= "<Templates>" +
												"<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
												"<TransformationActivity><Steps/></TransformationActivity>" +
												"<SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep>" +
												"<Event><Properties/></Event>" +
												"<TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep>" +
												"</Templates>";
	
	   String lightWeight				= java.lang.System.getProperty("schedulemgr.flowlist.light");
	   if (lightWeight != null) {
	   	template						= "<Templates>" +
	   										"<JFJob><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
	   										"</Templates>";
	   }
	   else {
	      if (displayOnly) {
	         template                   = "<Templates>" +
                                          "<JFJob><JobActivities/><ComputeLocations/><Properties Search=\"@Name NE 'PFDModel'\"/><Trees/><Steps/></JFJob>" +
                                          "<TransformationActivity><Steps/></TransformationActivity>" +
                                          "</Templates>";
	      }
	   }
	
	   String selectXML                 = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW']\"/>" + template;
	   
	   return getFlowsFromRepository(selectXML, store, repos, displayOnly);
	}

}
