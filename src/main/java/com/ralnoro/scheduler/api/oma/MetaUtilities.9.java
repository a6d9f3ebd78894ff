package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.OpaqueRecurrence;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Lookup, creation and trigger helpers for scheduler job, flow, event
 * and step metadata.
 */
public class MetaUtilities
{
  private static final ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);

  /**
   * Returns the value as a quoted literal for an XMLSELECT search attribute.
   */
  private static String searchValue(Object value)
  {
    String v = String.valueOf(value);
    String quote;
    if(v.indexOf('\'') < 0)
    {
      quote = "'";
    }
    else if(v.indexOf('"') < 0)
    {
      quote = "&quot;";
    }
    else
    {
      throw new IllegalArgumentException(v);
    }
    StringBuilder sb = new StringBuilder(quote);
    for(int k = 0; k < v.length(); k++)
    {
      char c = v.charAt(k);
      switch(c)
      {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      default: sb.append(c); break;
      }
    }
    return sb.append(quote).toString();
  }

  /**
   * Gets the trigger step based on the TriggerObject passed in.
   * @param info a TriggerEventInfo holding information describing a TriggerObject
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return SyncStep representing the trigger
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   */

  public static SyncStep getTrigger(TriggerEventInfo info, Scheduler scheduler,
                 MdObjectStore store, String repos)
                 throws MdException, RemoteException, SchedulerException
  {
    SyncStep step = null;

    if(info.getEvent() instanceof GroupingEventInfo)
    {
      GroupingEventInfo gei = (GroupingEventInfo)info.getEvent();

      /**
       * Find the trigger based on ID.  If the query finds nothing,
       * fall back to the object store.
       */
      MdFactory factory = store.getFactory();

      if(info.getId() != null)
      {
        String strSelect = "<XMLSELECT search=\"*[@Id=" +
                           searchValue(info.getId()) +"]\" />";

        List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                                store, repos, "SyncStep",
                                8584, strSelect);

        if(list.size() > 0)
        {
          step = (SyncStep)list.get(0);
        }
        else
        {
          step = (SyncStep)store.getObject(info.getId());
        }
      }

    }
    else
    {
      Event event = getTriggerEvent(info, scheduler, store, repos);

      /**
       * Get the sync step (aka trigger) out of the event transforms
       * if the event does not have one, then do not get one.
       */
      List steps = event.getTriggeringTransforms();
      if(steps.size() > 0)
      {
        step = (SyncStep)(event.getTriggeringTransforms().get(0));
      }
    }

    return step;

  }

  /**
   * Creates a new trigger step based on the 
   * Object passed in.
   * @param condition an int representing the condition variable
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return SyncStep representing the trigger
   * @exception RemoteException if there is a networking problem creating metadata
   */

  public static SyncStep createTriggerStep(int condition, MdObjectStore store,
                             String repos) throws RemoteException
  {
    /**
     * No Trigger exists, create one.
     */
    MdFactory factory = store.getFactory();
    SyncStep step = (SyncStep)(factory.createComplexMetadataObject(
                                    store, null,
                                    m_bundle.getString("MetaUtilities.TriggerSyncStepName.txt"),
                                    "SyncStep", repos, null));
    /**
     * Setup the AND/OR based on the condition.
     */
    switch(condition)
    {
    case 31:
      step.setTransformRole("AND");
      break;
    default:
      step.setTransformRole("OR");
      break;
    }

    return step;
  }

  /**
   * Gets the event based on the TriggerEventInfo passed in, creating
   * the event if it does not exist yet.
   * @param info a TriggerEventInfo holding information describing a TriggerEvent or TriggerObject
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return Event representing the trigger event
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   */

  public static Event getTriggerEvent(TriggerEventInfo info, Scheduler scheduler,
                 MdObjectStore store, String repos)
                 throws MdException, RemoteException, SchedulerException
  {
    Event event = null;

    /**
     * Find the event based on ID.  If not found,
     * create it from info.
     */
    MdFactory factory = store.getFactory();

    /**
     * If an ID has been passed in, try to retrieve the Event
     * associated with that ID.
     */
    if(info.getId() != null)
    {
      String strSelect = "<XMLSELECT search=\"*[@Id=" +
                         searchValue(info.getId()) +"]\" />";

      List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "Event", 8584, strSelect);

      if(list.size() > 0)
      {
        event = (Event)list.get(0);
      }
    }

    if(event == null) // Need to create a new Event
    {
      String reposId;

      if(repos.length() > 8) // chop off stuff before the 'A0000001.' part
      {
        reposId = repos.substring(9);
      }
      else
      {
        reposId = repos;
      }

      event = createTriggerEventObject(info.getEvent(), scheduler,
                                      store, reposId);

      info.setId(event.getId()); // Save the new Event ID in the TriggerObject.
    }

    return event;

  }

  /**
   * Gets the event based on the DisplayInfo passed in.  This is similar
   * to the method above except it takes in a DisplayInfo instead of a
   * TriggerEventInfo (which derives from DisplayInfo).  If no event
   * exists for the ID in the DisplayInfo, a new one is created from it.
   * @param info a DisplayInfo holding information describing a TriggerEvent
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return Event representing the trigger event
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   */

  public static Event getTriggerEvent(DisplayInfo info, Scheduler scheduler,
                 MdObjectStore store, String repos)
                 throws MdException, RemoteException, SchedulerException
  {
    Event event = null;

    /**
     * Find the event based on ID.  If not found,
     * create it from info.
     */
    MdFactory factory = store.getFactory();

    /**
     * If an ID has been passed in, try to retrieve the Event
     * associated with that ID.
     */
    if(info.getId() != null)
    {
      String strSelect = "<XMLSELECT search=\"*[@Id=" +
                         searchValue(info.getId()) +"]\" />";

      List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "Event", 8584, strSelect);

      if(list.size() > 0)
      {
        event = (Event)list.get(0);
      }
    }

    if(event == null) // Need to create a new Event
    {
      String reposId;

      if(repos.length() > 8) // chop off stuff before the 'A0000001.' part
      {
        reposId = repos.substring(9);
      }
      else
      {
        reposId = repos;
      }

      event = createTriggerEventObject(info, scheduler,
                                      store, reposId);

      info.setId(event.getId()); // Save the new Event ID in the DisplayInfo.
    }

    return event;

  }

  /**
   * Creates a trigger event based on the
   * DisplayInfo passed in.
   * @param info A DisplayInfo holding information describing an event
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return an Event created from the information in the DisplayInfo object,
   * or null for a grouping event
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   */

  public static Event createTriggerEventObject(DisplayInfo info, Scheduler scheduler,
                           MdObjectStore store, String repos) 
                           throws RemoteException, MdException, SchedulerException
  {
    /**
     * Grouping events are not represented by an Event object,
     * so return null for them.
     */
    if(info instanceof GroupingEventInfo)
    {
      return null;
    }

    /**
     * Get an MD Factory
     * Get Condition
     * Get Condition Info
     * Create Event.
     */
    MdFactory factory = store.getFactory();

    String strRole = "TriggerEvent";
    String strCondition = "";
    String strDefinition = "";
    String strDescription = "";
    String strCalDef = null;

    Event event = (Event)(factory.createComplexMetadataObject(
                                    store, null,
                                    strRole, "Event",
                                    repos, null));

    if(info instanceof TimeEventInfo)
    {
      strRole = "TimeEvent";

      TimeEventInfo tei = (TimeEventInfo)info;

      strCondition = scheduler.createConditionString(
             scheduler.getCalendar(tei.getRecurrence()).getName(), // look up calendar based on recurrence def
             tei.getUser(),
             tei.getHours(),
             tei.getMinutes(),
             String.valueOf(tei.getDuration()));

      TimeEvent te = new TimeEvent(tei, scheduler); 

      strDefinition = te.generateDefinition();
      strDescription = te.getDescription();
      setStringProperty(event, "Definition", factory, store, strDefinition);

      IRecurrenceInfo ir = tei.getRecurrence();
      if(ir instanceof OpaqueRecurrence) // only opaque recurrences carry calendar data
      {
        String expression = null;
        strCalDef = ((OpaqueRecurrence)ir).getData();
        if(strCalDef != null && strCalDef.length() > 0)
        {
          setStringProperty(event, "CalendarDefinition", factory, store, strCalDef);
          strDefinition = strCalDef;
        }

        expression = ((OpaqueRecurrence)ir).getExpression();
        if(expression != null && expression.length() > 0)
        {
          setStringProperty(event, "CalendarExpression", factory, store, expression);

          Property prop = getPropertyObject(event, "CalendarExpression");
          prop.setDesc(strCalDef);
        }
      }


    }
    else if(info instanceof FileEventInfo)
    {
      strRole = "FileEvent";

      FileEventInfo fei = (FileEventInfo)info;

      strCondition = scheduler.createFileConditionString(fei.getFileName(),
                                                         fei.getEventType(),
                                                         fei.getOperator(),
                                                         fei.getValue());

      FileEvent fe = new FileEvent(fei); 

      strDefinition = fe.generateDefinition();
      strDescription = fei.getDescription();
      setStringProperty(event, "Definition", factory, store, strDefinition);

    }

    event.setName(strRole);
    event.setEventRole(strRole);
    event.setCondition(strCondition);
    event.setDesc(strDescription);

    return event;
  }

  /**
   * Gets a JFJob read in from the metadata by name, with the given role and,
   * if a location is passed in, in the folder of that name.
   * @param name a String holding the name of the JFJob
   * @param location a String holding the folder name, or null to match any folder
   * @param role a String holding the transform role the JFJob must have
   * @param template a String holding the template, or null for none
   * @param store a MdStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return the matching JFJob, or null if none matches
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   */

  public static JFJob getJFJobByNameLocationRole(String name, String location, String role, String template,
                                                    MdStore store, String repos) throws MdException, RemoteException
  {
    /**
     * Read in the JFJob object using the name passed into method
     */

    MdFactory factory = store.getFactory();

    int iType = 8588;
    String temp = template;
    if(template == null) 
    {
      iType = 8584;
      temp = "";
    }

    String selectXML = "<XMLSELECT search=\"*[@Name=" + searchValue(name) + "]\"/>" +
                       temp;

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                            store, repos, "JFJob",
                            iType, selectXML);

    Iterator<?> i = list.iterator();

    while(i.hasNext())
    {
      JFJob job = (JFJob)i.next();
      String jrole = job.getTransformRole();

      /**
       * Compare the passed in role with the role of the job
       * to determine if the job should be returned.
       */
      if(jrole.compareTo(role) == 0)
      {
        if(location == null) // looking for the base
        {
          return job;
        }
        else // looking for the job in a particular folder
        {
          String jloc = DeployedJob.getFolder(job).getName();
          if(jloc != null)
          {
            if(jloc.compareTo(location) == 0)
            {
              return job;
            }
          }
        }
        
      }
    }

    return null;
  }

  /**
   * Gets a Step read in from the metadata based on the search parameters.
   * Does not support templates. If the template needs to be applied, then the
   * Step needs to be read in as well.
   * 
   * @param stepid a String containing the step id
   * @param store a MdStore object representing the metadata store
   * @return Step object, or null if it cannot be found
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the Step
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static TransformationStep getStep(String stepid, MdStore store)
                       throws RemoteException, MdException, SchedulerException
  {
    /**
     * Read in the TransformationStep object using the ID passed into method
     */
    TransformationStep step = null;

    String repos = "A0000001." + stepid.substring(0,8);

    int flags = 8600;
    String strSelect = "<XMLSELECT search=\"*[@Id=" +
                         searchValue(stepid) +"]\" />";

    MdFactory factory = store.getFactory();
    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "TransformationStep",
                              flags, strSelect);

    if(list.size() > 0)
    {
      step = (TransformationStep)list.get(0);
    }
    else
    {
      return null;
    }

    return step;
  }

  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * JFJobs tagged for deletion that are found along the way are deleted.
   * @param id a String containing the job id
   * @param template a String containing the template to apply when reading the job, or null
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if no JFJob with the ID can be found
   * @see MdStore
   */

  public static JFJob getJFJob(String id, String template, MdStore store, String repos)
                      throws MdException, RemoteException, SchedulerException
  {
    JFJob job = null;

    int flags = 8588;
    String temp = template;
    if(template == null) 
    {
      flags = 8584;
      temp = "";
    }

    String strSelect = "<XMLSELECT search=\"*[@Id=" + searchValue(id) + "]\" />"
                       + temp;

    MdFactory factory = store.getFactory();
    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              flags, strSelect);

    Iterator<?> i = list.iterator();
    while (i.hasNext())
    {
        JFJob jfjob = (JFJob)i.next();

        String role = jfjob.getTransformRole();
        if( role.compareTo("SCHEDULER_FLOW_DELETE") == 0) // role of flow template has been tagged for deletion
        {
          DeployedFlow.delete(jfjob, factory);
        }
        else if(role.compareTo("SCHEDULER_JOB_DELETE") == 0)
        {
          DeployedJob.delete(jfjob, factory);
        }
        else
        {
          job = jfjob;
          break;
        }
    }

    if(job != null) // found the JFJob
    {
        return job;
    }

    SchedulerException se;
    se = new SchedulerException(messageString(
                               m_bundle.getString("MetaUtilities.InvalidJFJobID.fmt"), id));
    throw se;

  }

  /**
   * Gets a JobInfo object read in from the metadata based on the JFJob passed in.
   * @param jfjob a JFJob to turn into a JobInfo
   * @return JobInfo object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JobInfo getJobInfo(JFJob jfjob)
                      throws MdException, RemoteException, SchedulerException
  {
    Job job = jfjob.getAssociatedJob();
    String flowname = null;

    ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);

    File source = DeployedJob.getSourceCode(jfjob);

    File jcl = DeployedJob.getJCL(jfjob);

    return DeployedJob.getInfo(jfjob, job, flowname, batchserver, source, jcl);

  }

  /**
   * Gets a JobInfo object read in from the metadata based on the ID passed in.
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return JobInfo object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JobInfo getJobInfo(String id, MdStore store, String repos)
                             throws MdException, RemoteException, SchedulerException
  {
    JFJob jfjob = getJFJob(id, store, repos);

    return getJobInfo(jfjob);
  }

  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * The default store is used.
   * @param id a String containing the job id
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JFJob getJFJob(String id)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, null, getDefaultStore(), "A0000001."+id.substring(0,8));
  }

  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * @param id a String containing the job id
   * @param store a MdObjectStore object representing the metadata store
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JFJob getJFJob(String id, MdObjectStore store)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, null, store, "A0000001."+id.substring(0,8));
  }
  
  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JFJob getJFJob(String id, MdStore store, String repos)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, null, store, repos);
  }
  
  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @param template a String containing variables to use when reading in the JFJob
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */
  public static JFJob getJFJob(String id, MdStore store, String repos, String template)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, template, store, repos);
  }
  
  /**
   * This Job retrieval method retrieves the deployed SAS job.
   * 
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return Job object, or null if none is found
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the Job
   * @see MdStore
   */

  public static Job getSASJob(String id, MdStore store, String repos)
                      throws MdException, RemoteException
  {
    Job job = null;

    String strSelect = "<XMLSELECT search=\"*[@Id=" + searchValue(id) + "]\" />";

    MdFactory factory = store.getFactory();
    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "Job",
                              8584, strSelect);

    Iterator<?> i = list.iterator();
    while( i.hasNext() )
    {
      Job sasjob = (Job)i.next();

      String role = sasjob.getTransformRole();
      if(role.compareTo("SCHEDULER_JOB_DELETE")!=0)
      {
        job = sasjob;
        break;
      }
    }

    return job;
  }
  /**
   * This method finds the requested JFJob object by ID
   * and returns whether it should be a Flow (it has a TransformationActivity) if it
   * is actually found.
   * @param id a String containing the flow id
   * @param store a MdStore object containing the metadata store information
   * @return boolean false if the object cannot be found or it has no TransformationActivity
   * true if it is a Flow (has TransformationActivity)
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesFlowExist(String id, MdStore store)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Id="+searchValue(id)+"][JobActivities/*TransformationActivity]\"/>";

    String repos = id.substring(0,8);

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */

      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0)
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by name
   * and returns whether the flow exists yet or not.
   * @param name a String containing the flow name
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository identifier
   * @return boolean false if the object cannot be found or it has no TransformationActivity
   * true if it is a Flow (has TransformationActivity)
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesFlowExist(String name, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchValue(name)+"][JobActivities/*TransformationActivity]\"/>";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */
      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0)
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by name
   * and returns whether the flow exists yet or not.
   * @param name a String containing the flow name
   * @param folder the folder containing the flow
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository identifier
   * @return boolean false if no flow of that name is found in the folder,
   * true if it is found there
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesFlowExist(String name, Tree folder, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchValue(name)+"]\" />";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    String path = getFolderLocation(folder);
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */
      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0 )
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
      {
        Iterator<?> i2 = obj.getTrees().iterator();

        while(i2.hasNext())
        {
          Object o = i2.next();
          if(o instanceof Tree)
          {
            Tree tree = (Tree)o;
            String temp = getFolderLocation(tree);
            if(temp.compareTo(path) == 0)
            {
              returnList.add(obj);
            }
          }
        }
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by ID
   * and returns whether the job exists yet or not.
   * @param id a String containing the job ID
   * @param store a MdStore object containing the metadata store information
   * @return boolean false if the object cannot be found or its role is not a job role,
   * true if it is a Job
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesJobExist(String id, MdStore store)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Id="+searchValue(id)+"]\" />";

    /**
     * Derive the repository from the id itself.
     */
    String repos = id.substring(0,8);

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */

      String role = obj.getTransformRole();
      if( "SCHEDULER_JOB".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by job name
   * and returns whether the job exists yet or not.
   * @param name a String containing the job name
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository in which to search for the job
   * @return boolean false if the object cannot be found or its role is not a job role,
   * true if it is a Job
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesJobExist(String name, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchValue(name)+"]\" />";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */

      String role = obj.getTransformRole();
      if( "SCHEDULER_JOB".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by name
   * and returns whether the Job exists yet or not.
   * @param name a String containing the job name
   * @param folder the folder containing the job
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository identifier
   * @return boolean false if no job of that name is found in the folder,
   * true if it is found there
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesJobExist(String name, Tree folder, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchValue(name)+"]\" />";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    String path = getFolderLocation(folder);
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */
      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0)
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_JOB".equalsIgnoreCase(role) )
      {
        Iterator<?> i2 = obj.getTrees().iterator();

        while(i2.hasNext())
        {
          Object o = i2.next();
          if(o instanceof Tree)
          {
            Tree tree = (Tree)o;
            String temp = getFolderLocation(tree);
            if(temp.compareTo(path) == 0)
            {
              returnList.add(obj);
            }
          }
        }
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob objects by name
   * and returns the JFJobs with the specified name.
   * @param name a String containing the name of a flow or job
   * @param flow a boolean describing whether we want only
   * flows (true) or jobs (false)
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return List of JFJob objects
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static List<JFJob> getJFJobList(String name, boolean flow, MdStore store,
          String repos) throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = null;
    if(flow)
    {
      selectXML = "<XMLSELECT search=\"*[@Name="+searchValue(name)+"][JobActivities/*TransformationActivity]\"/>" +
                      "<Templates>"+
                      "<JFJob>"+
                      "<JobActivities/>"+
                      "<Trees/>"+
                      "</JFJob>"+
                      "</Templates>";
    }
    else
    {
      selectXML = "<XMLSELECT search=\"*[@Name=" + searchValue(name) + "]\" />" +
                  "<Templates>"+
                  "<JFJob>"+
                  "<JobActivities/>"+
                  "<Trees/>"+
                  "</JFJob>"+
                  "</Templates>";
    }

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8588, selectXML);

    Iterator<?> i = list.iterator();
    if(flow)
    {
        while(i.hasNext())
        {
          JFJob obj = null;

          obj = (JFJob)i.next();

          /**
           * Only add the object if it is of the correct type.
           */

          String role = obj.getTransformRole();

          if(role.compareTo("") == 0)
          {
            if(obj.getJobActivities().size() > 0)
            {
              role = "SCHEDULER_FLOW";
            }
            else
            {
              role = "SCHEDULER_JOB";
            }
            obj.setTransformRole(role);
          }

          if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
          {
            returnList.add(obj);
          }
        }
    }
    else
    {
        while(i.hasNext())
        {
          JFJob obj = null;

          obj = (JFJob)i.next();

          /**
           * Only add the object if it is of the correct type.
           */

          String role = obj.getTransformRole();

          if( "SCHEDULER_JOB".equalsIgnoreCase(role) ||
              (obj.getJobActivities().size() == 0 && 
              "SCHEDULER_JOB_DELETE".equalsIgnoreCase(role)))
          {
            returnList.add(obj);
          }
        }
    }

    return returnList;
  }
}
