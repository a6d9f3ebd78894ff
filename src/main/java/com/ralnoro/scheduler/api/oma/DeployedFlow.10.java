package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The DeployedFlow class is an API for manipulating deployed flow metadata
 * objects in the SAS Metadata Server.
 * 
 */
public class DeployedFlow implements Comparable<Object> {

    private JFJob m_flow;

    private TransformationActivity m_activity;

    private String m_repos;

    private MdFactory m_factory = null;

    private MdObjectStore m_store = null;

    private Scheduler m_scheduler;

    private boolean m_dirty = true;

    private String m_previousTriggerType = null;

    private int m_defaultGrouping = 32;

    private ArrayList<String> m_deleteList = new ArrayList<>();

    /**
     * Change the grouping type for dependencies under a flow job.
     * 
     * @param group
     *            the group we are changing
     * @param condition
     *            the new logical condition (AND or OR)
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception happens.
     * @throws RemoteException
     *             if a remote exception is thrown. This usually indicates an IO
     *             error
     */
    public boolean ChangeGroupingType(DeployedJob group, int condition)
            throws MdException, RemoteException {
        TransformationStep step = group.getLogicalJob(m_activity);
        if (step instanceof SyncStep) {
            if (condition == 31)
                step.setTransformRole("AND");
            else if (condition == 32)
                step.setTransformRole("OR");
            else
                return false;
            m_defaultGrouping = condition;
            return true;
        }
        return false;
    }



    /**
     * Creates a "File Event" and updates the contents of a row in the
     * dependency list for a job flow.
     * 
     * @param entry
     *            the row of the dependency list to update.
     * @param strCondition
     *            the new XML event condition
     * @param strDescription
     *            the new XML event definition
     * @return true if an event was created, otherwise false.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean createFileEvent(EventListItem entry, String strCondition,
            String strDescription) throws MdException, RemoteException {
        FileEvent fe;
        SyncStep step = null;
        AbstractEventInterface event = (AbstractEventInterface) entry
                .getProperty("eventObject");
        try {
            if (event instanceof FileEvent) {
                step = createEvent(((FileEvent) event).getInfo(),
                        "FileEvent");
                entry.addMetadataObject(step);
            } else {
                fe = new FileEvent();

                if (fe.initFromCondition(m_scheduler, strCondition)) {
                    step = createEvent(fe.getInfo(), "FileEvent");
                    entry.addMetadataObject(step);
                } else if (fe.initFromDefinition(m_scheduler, strDescription)) {
                    step = createEvent(fe.getInfo(), "FileEvent");
                    entry.addMetadataObject(step);
                }
            }
        } catch (SchedulerException ex) {
            if (MetaUtilities.isDebug()) {
                ex.printStackTrace();
            }
        }
        return step != null;
    }

    /**
     * Adds a "File Event" as a dependency for a job flow. The file event
     * includes information like which file is being monitored as well as the
     * condition that determines if the event has occurred.
     * 
     * @param job
     *            the job that is dependent on the event
     * @param event
     *            the file event to be monitored
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     * @throws SchedulerException
     */
    public boolean addFileEvent(DeployedJob job, FileEvent event)
            throws MdException, RemoteException, SchedulerException {
        SyncStep step = createEvent(event.getInfo(), "FileEvent");
        if (step != null) {
            StepPrecedence newstep = addEvent(job, step, 41);
            if (newstep != null) {
                String strDescription = event.generateDefinition();
                Event eventobj = (Event) step.getTriggeringEvents().get(0);
                MetaUtilities.setStringProperty(eventobj, "Definition",
                        m_factory, m_store, strDescription);
                String strCondition = m_scheduler.createFileConditionString(
                        event.getFileName(), event.getEventType(),
                        event.getOperator(), event.getValue());
                eventobj.setCondition(strCondition);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Adds a "File Event" as a dependency for a job flow. The file event
     * includes information like which file is being monitored as well as the
     * condition that determines if the event has occurred.
     * 
     * @param sflow
     *            the flow that is dependent on the event
     * @param event
     *            the file event to be monitored
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     * @throws SchedulerException
     */
    public boolean addFileEvent(DeployedFlow sflow, FileEvent event)
            throws MdException, RemoteException, SchedulerException {
        SyncStep step = createEvent(event.getInfo(), "FileEvent");
        if (step != null) {
            StepPrecedence newstep = addEvent(sflow, step, 41);
            if (newstep != null) {
                String strDescription = event.generateDefinition();
                Event eventobj = (Event) step.getTriggeringEvents().get(0);
                MetaUtilities.setStringProperty(eventobj, "Definition",
                        m_factory, m_store, strDescription);
                String strCondition = m_scheduler.createFileConditionString(
                        event.getFileName(), event.getEventType(),
                        event.getOperator(), event.getValue());
                eventobj.setCondition(strCondition);
                return true;
            }
            return false;
        }
        return false;
    }

    public TriggerEvent addTriggerFileEvent(FileEvent fileevent)
            throws MdException, RemoteException, SchedulerException {
        TriggerEventInfo triggerInfo = new TriggerEventInfo(
                fileevent.getInfo(), m_scheduler.getServerComponent());
        Event event = createTriggerEvent(triggerInfo);
        if (event != null) {
            TriggerEvent trigger = new TriggerEvent(triggerInfo, m_scheduler,
                    m_store, m_repos);
            trigger.setEvent(event);
            if (setTriggerEvent(trigger)) {
                MetaUtilities.setStringProperty(event, "Definition",
                        m_factory, m_store, fileevent.generateDefinition());
                return trigger;
            }
            return null;
        }
        return null;
    }

    /**
     * Creates a "Time Event" and updates the contents of a row in the
     * dependency list for a job flow.
     * 
     * @param entry
     *            the entry to update.
     * @param strCondition
     *            the new XML event condition of the time event.
     * @param strDescription
     *            the new XML event definition
     * @return TRUE if an event was created, otherwise FALSE.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean createTimeEvent(EventListItem entry, String strCondition,
            String strDescription) throws MdException, RemoteException {

        TimeEvent te;
        SyncStep step = null;
        AbstractEventInterface event = (AbstractEventInterface) entry
                .getProperty("eventObject");
        try {
            if (event instanceof TimeEvent) {
                step = createEvent(((TimeEvent) event).getInfo(),
                        "TimeEvent");
                entry.addMetadataObject(step);
            } else {
                te = new TimeEvent();
                if (te.initFromCondition(m_scheduler, strCondition)) {
                    step = createEvent(te.getInfo(), "TimeEvent");
                    entry.addMetadataObject(step);
                } else if (te.initFromDefinition(m_scheduler, strDescription)) {
                    step = createEvent(te.getInfo(), "TimeEvent");
                    entry.addMetadataObject(step);
                }
            }
        } catch (SchedulerException ex) {
            if (MetaUtilities.isDebug()) {
                ex.printStackTrace();
            }
        }

        return step != null;
    }

    /**
     * Adds a "Time Event" as a dependency for a
     * job flow. The time event includes information like the name of the
     * calendar that is used to determine the event as well as the days on which
     * it will occur.
     * 
     * @param job
     *            the job that is dependent on the event
     * @param event
     *            the time event to be monitored
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean addTimeEvent(DeployedJob job, TimeEvent event)
            throws MdException, RemoteException {
        try {            
            SyncStep step = createEvent(event.getInfo(), "TimeEvent");
            if (step == null) {
                return false; // error creating time event.
            }
            StepPrecedence newstep = addEvent(job, step, 40);
            if (newstep == null) {
                return false; // error adding time event to job.
            }

            String strDescription = event.generateDefinition();
            Event eventobj = (Event) step.getTriggeringEvents().get(0);            
            MetaUtilities.setStringProperty(eventobj, "Definition",
                    m_factory, m_store, strDescription);

            // Add property "CalendarDefinition" to the time based event. If the
            // property
            // already exists, then set the value to the updated calendar info.
            String strCalendarDef = event.generateCalendarDefinition();
            Property p = MetaUtilities.setStringProperty(eventobj,
                    "CalendarDefinition", m_factory, m_store,
                    strCalendarDef);
            p.setDesc(event.getCalendarName());
            return true;
        } catch (SchedulerException ex) {
            return false;
        }
    }

    /**
     * Adds a "Time Event" as a dependency for a
     * job flow. The time event includes information like the name of the
     * calendar that is used to determine the event as well as the days on which
     * it will occur.
     * 
     * @param sflow
     *            the flow that is dependent on the event
     * @param event
     *            the time event to be monitored
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean addTimeEvent(DeployedFlow sflow, TimeEvent event)
            throws MdException, RemoteException {
        try {
            SyncStep step = createEvent(event.getInfo(), "TimeEvent");
            if (step == null) {
                return false; // error creating time event.
            }
            StepPrecedence newstep = addEvent(sflow, step, 40);

            if (newstep == null) {
                return false; // error adding time event to flow.
            }
            MdObjectStore store = (MdObjectStore) step.getObjectStore();
            MdFactory factory = store.getFactory();
            String strDescription = event.generateDefinition();
            Event eventobj = (Event) step.getTriggeringEvents().get(0);
            MetaUtilities.setStringProperty(eventobj, "Definition",
                    factory, store, strDescription);

            // Add property "CalendarDefinition" to the time based event. If the
            // property
            // already exists, then set the value to the updated calendar info.
            String strCalendarDef = event.generateCalendarDefinition();
            Property p = MetaUtilities.setStringProperty(eventobj,
                    "CalendarDefinition", factory, store, strCalendarDef);
            p.setDesc(event.getCalendarName());
            return true;
        } catch (SchedulerException ex) {
            return false;
        }
    }

    public TriggerEvent addTriggerTimeEvent(TimeEvent timeevent)
            throws MdException, RemoteException, SchedulerException {
        TriggerEventInfo tei = new TriggerEventInfo(timeevent.getInfo(),
                m_scheduler.getServerComponent());
        Event event = createTriggerEvent(tei);
        if (event != null) {
            TriggerEvent trigger = new TriggerEvent(tei, m_scheduler, m_store,
                    m_repos);
            trigger.setEvent(event);
            if (setTriggerEvent(trigger)) {
                MetaUtilities.setStringProperty(event, "Definition",
                        m_factory, m_store, timeevent.getDescription());
                MetaUtilities.setStringProperty(event,
                        "CalendarDefinition", m_factory, m_store,
                        timeevent.generateCalendarDefinition());
                Property p = MetaUtilities.setStringProperty(event,
                        "CalendarDefinition", m_factory, m_store,
                        timeevent.generateCalendarDefinition());
                p.setDesc(timeevent.getCalendarName());
                return trigger;
            }
            return null;
        }
        return null;
    }

    /**
     * Update the contents of a row in the dependency list for a job flow.
     * 
     * @param entry
     *            the row of the dependency list we are updating
     * @param definition
     *            the new time event condition of the selected time event.
     * @param description
     *            the new XML event definition of the selected time event.
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception occurs.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     */
    public boolean updateTimeEvent(EventListItem entry, String definition,
            String description) throws MdException, RemoteException {

        Event event = entry.getEvent();
        event.setCondition(definition);
        event.setDesc(description);
        entry.setDisplayName(definition);

        String propertyValue = null;
        TimeEvent te = (TimeEvent) entry.getProperty("eventObject");
        if (te != null) {
            propertyValue = te.generateDefinition();
        }
        
        try {           
            MetaUtilities.setProperty(event, "Definition", null, null,
                    propertyValue);
        }
        catch(NullPointerException npe) {
            MetaUtilities.setStringProperty(event, "Definition",
                    m_factory, m_store, propertyValue);
        }
        this.m_dirty = true;
        return true;
    }

    /**
     * Update the contents of a row in the dependency list for a job flow.
     * 
     * @param entry
     *            the row in the dependency list we are updating
     * @param definition
     *            the new XML event condition of the file event.
     * @param description
     *            the new XML event definition
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception occurs.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     */
    public boolean updateFileEvent(EventListItem entry, String definition,
            String description) throws MdException, RemoteException {
        entry.setDisplayName(definition);
        Event event = entry.getEvent();
        event.setCondition(definition);
        event.setDesc(description);
        String strDescription = definition;
        FileEvent fe = (FileEvent) entry.getProperty("eventObject");
        if (fe != null) {
            strDescription = fe.generateDefinition();
        }
        MetaUtilities.setStringProperty(event, "Definition", m_factory,
                m_store, strDescription);
        this.m_dirty = true;
        return true;
    }

    /**
     * Update the contents of a row in the dependency list for a job flow.
     * 
     * @param entry
     *            the row in the dependency list we are updating
     * @param definition
     *            the new display condition of the job event.
     * @param newJobEvent
     *            the new job-on-job dependency information.
     * @param oldJobEvent
     *            the old job-on-job dependency information.
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception occurs.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     */
    public boolean updateJobEvent(EventListItem entry, String definition,
            JobEvent oldJobEvent, JobEvent newJobEvent) throws MdException,
            RemoteException {
        entry.setDisplayName(definition);
        entry.putProperty("JobEvent", newJobEvent);
        StepPrecedence sp = entry.getStepPrecedence();
        updateJobDependencyProperties(sp, newJobEvent);

        JFJob newJob = newJobEvent.getMDJob();
        JFJob oldJob = oldJobEvent.getMDJob();

        if (!newJob.getId().equalsIgnoreCase(oldJob.getId())) {
            sp.getSuccessors().remove(getTransformationStepForJob(oldJob));
            sp.getSuccessors().add(getTransformationStepForJob(newJob));
        }
        this.m_dirty = true;
        return true;
    }

    /**
     * Retrieve the TriggerType property value of this flow.
     * 
     * @return the trigger type if one is defined, otherwise "RunNow".
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    public String getTriggerType() throws MdException, RemoteException {
        return getTriggerType(this.m_flow);
    }

    /**
     * Static method to determine the trigger type of a job flow. "RunNow"
     * is returned when no trigger type is defined.
     * 
     * @param flow
     *            the job flow to check.
     * @return String of type of trigger.
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    public static String getTriggerType(JFJob flow) throws MdException,
            RemoteException {
        Property property = getTriggerTypeProperty(flow);
        if (property != null) {
            return property.getDefaultValue();
        } else {
            return "RunNow";
        }
    }

    private static Property getTriggerTypeProperty(JFJob flow)
            throws RemoteException, MdException {
        Property prop = null;
        List deleteList = new ArrayList();
        List flowProperties = flow.getProperties();
        Iterator it = flowProperties.iterator();
        while (it.hasNext()) {
            Property property = (Property) it.next();
            if (property.getPropertyName()
                    .equalsIgnoreCase("TriggerType")) {
                if (prop == null) {
                    prop = property;
                } else {
                    // delete any duplicate TriggerType property
                    deleteList.add(property);
                }
            }
        }
        if (deleteList.size() > 0) {
            flow.getObjectStore().getFactory().deleteMetadataObjects(deleteList);
        }
        return prop;
    }

    private boolean setTriggerProperty(String triggerType)
            throws RemoteException, MdException {
        Property triggerProperty = getTriggerTypeProperty(m_flow);
        if (null == triggerProperty) {
            String repos = m_flow.getId().substring(0, 8);
            triggerProperty = (Property) m_factory.createComplexMetadataObject(
                    m_store, null, "TriggerType", "Property", repos,
                    null);
            triggerProperty.setSQLType(12);
            triggerProperty.setPropertyName("TriggerType");
            getProperties().add(triggerProperty);
        }
        m_previousTriggerType = triggerProperty.getDefaultValue();
        triggerProperty.setDefaultValue(triggerType);
        return true;
    }

    public String getPreviousTriggerType() {
        return m_previousTriggerType;
    }

    /**
     * Remove a trigger event from this flow.
     * 
     * @param trigger TriggerEvent Event to be removed. 
     * @return true if the operation succeeded, otherwise false.
     * @throws com.ralnoro.metadata.remote.MdException if metadata exception occurs
     * @throws java.rmi.RemoteException
     */
    public boolean removeTriggerEvent(TriggerEvent trigger)
            throws MdException, RemoteException {
        return removeTriggerEvent(trigger, false);
    }

    /**
     * Remove a trigger event from this flow.
     * 
     * @param trigger
     *            Event to be removed.
     * @param now
     *            true if we are removing this immediately.
     * @return true if the operation succeeded, otherwise false.
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    private boolean removeTriggerEvent(TriggerEvent trigger, boolean now)
            throws MdException, RemoteException {
        Event tevent = trigger.getEvent();
        if (tevent == null)
            return true;
        SyncStep trstep = setupTriggering(false);
        if (trstep == null)
            return false;
        ArrayList deleteList = new ArrayList();
        Iterator i = trstep.getTriggeredEvents().iterator();
        while (i.hasNext()) {
            Event event = (Event) i.next();
            if (tevent.getFQID().equalsIgnoreCase(event.getFQID())) {
                Iterator steps = event.getTriggeredTransforms().iterator();
                while (steps.hasNext()) {
                    SyncStep step = (SyncStep) steps.next();
                    if (step.getFQID().compareTo(trstep.getFQID()) != 0) {
                        // remove the other steps triggered by this event
                        deleteList.add(step);
                    }
                }
                deleteList.addAll(event.getProperties());
                deleteList.add(event);

                // should only be ONE event to remove
                break;
            }
        }

        for (int x = 0; x < deleteList.size(); x++) {
            CMetadata o = (CMetadata) deleteList.get(x);
            if (o != null) {
                if (now) {
                    m_factory.deleteMetadataObject(o);
                } else {
                    m_deleteList.add(o.getId());
                    o.delete();
                }
            }
        }
        this.m_dirty = true;
        return true;
    }

    /**
     * Remove the trigger type from a flow.
     * 
     * @return true if the operation succeeded, otherwise false.
     * @throws com.ralnoro.metadata.remote.MdException
     *             if a metadata exception occurs
     * @throws java.rmi.RemoteException
     */
    public boolean removeTriggerEvent() throws MdException, RemoteException {
        ArrayList deleteList = new ArrayList();
        SyncStep step = setupTriggering(false);
        Property triggerProperty = getTriggerTypeProperty(m_flow);
        if (triggerProperty != null
                && triggerProperty.getDefaultValue().equalsIgnoreCase(
                        "Event")) {
            Iterator events = step != null ? step.getTriggeringEvents()
                    .iterator() : null;
            while ((events != null) && (events.hasNext())) {
                Event event = (Event) events.next();
                if (event.getTriggeredTransforms().size() == 1)
                    // then the event belongs to us
                    deleteList.add(event);
            }
            deleteList.add(triggerProperty);
        }
        if (deleteList.size() > 0) {
            // delete the trigger property and the events owned by this flow
            m_factory.deleteMetadataObjects(deleteList);
        }
        return true;
    }

    /**
     * Determines whether an event or sync step matches one of the events
     * that trigger this flow.
     * 
     * @param obj
     *            The object to be determined if it is an active trigger.
     * @return true if the object matches a triggering event, otherwise false.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     * @throws MdException
     *             if a metadata exception
     */
    private boolean eventIsActiveTrigger(Root obj) throws RemoteException,
            MdException {
        if (obj == null) {
            return false;
        }
        SyncStep step = setupTriggering(true);
        if (step == null)
            return false;
        List list = step.getTriggeringEvents();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Event e = (Event) it.next();
            if (obj instanceof Event) {
                Event event = (Event) obj;
                if (event.getId().compareToIgnoreCase(e.getId()) == 0
                        || event.getCondition().compareTo(e.getCondition()) == 0) {
                    return true;
                }
            } else if (obj instanceof SyncStep) {
                SyncStep ts = (SyncStep) obj;
                List l2 = ts.getTriggeringEvents();
                Iterator i2 = l2.iterator();
                while (i2.hasNext()) {
                    Event e2 = (Event) i2.next();
                    if (e2.getId().compareToIgnoreCase(e.getId()) == 0
                            || e2.getCondition().compareTo(e.getCondition()) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private SyncStep setupTriggering(boolean createIfMissing)
            throws RemoteException, MdException {
        boolean foundTrigger = false;
        SyncStep step = null;
        TransformationStep ts;
        int x;
        int numSteps;

        ArrayList deleteList = new ArrayList();
        List steps = this.m_flow.getSteps();
        numSteps = steps.size();
        for (x = 0; x < numSteps; x++) {
            ts = (TransformationStep) steps.get(x);
            // assume that only one will be a Transformation step for
            // triggering
            if (ts instanceof SyncStep) {
                if (!foundTrigger) {
                    step = (SyncStep) ts;
                    foundTrigger = true;
                } else { // > 1 transformation step for tracking inputs
                    // delete this extra step later
                    deleteList.add(ts);
                }
            }
        }
        if (deleteList.size() > 0) {
            m_factory.deleteMetadataObjects(deleteList);
        }
        if (createIfMissing && !foundTrigger) {
            // create step for tracking inputs for this deployed flow
            String repos = this.m_flow.getId().substring(0, 8);
            step = MetaUtilities.createTriggerStep(31, this.m_store,
                    repos);
            step.getTransformations().add(getMetadataObject());
        }
        return step;
    }
    
    public TriggerEvent getTriggerEvent() throws MdException, RemoteException {
        SyncStep step;
        TransformationStep ts;
        int x;
        int numSteps;

        List steps = m_flow.getSteps();
        numSteps = steps.size();
        for (x = 0; x < numSteps; x++) {
            ts = (TransformationStep) steps.get(x);
            // assume that only one will be a Transformation step for triggering
            if (ts instanceof SyncStep) {
                step = (SyncStep) ts;
                List lstTriggeringEvents = step.getTriggeringEvents();
                Event event = null;
                if ((null != lstTriggeringEvents)
                        && (0 != lstTriggeringEvents.size())) {
                    int condition = 0;
                    if (((SyncStep) ts).getTransformRole().equalsIgnoreCase(
                            "OR")) {
                        condition = 1;
                    }
                    if (lstTriggeringEvents.size() > 1) {
                        /*
                         * Found complex event definition
                         */
                        GroupingEventInfo gei = new GroupingEventInfo(null,
                                condition);
                        try {
                            Iterator it = lstTriggeringEvents.iterator();
                            while (it.hasNext()) {
                                event = (Event) it.next();
                                TriggerEvent te = new TriggerEvent(m_scheduler,
                                        event);
                                AbstractEventInfo di = te.getEventInfo();
                                di.setId(event.getId());
                                gei.addDependency(di);
                            }
                            TriggerEventInfo tei = new TriggerEventInfo(gei,
                                    m_scheduler.getServerComponent());
                            tei.setId(ts.getId());
                            String reposId = "A0000001" + "."
                                    + ts.getId().substring(0, 8);
                            return new TriggerEvent(tei, m_scheduler,
                                    (MdObjectStore) ts.getObjectStore(),
                                    reposId);
                        } catch (SchedulerException se) {
                            return null;
                        }
                    } else {
                        /*
                         * Found simple event definition
                         */
                        event = (Event) lstTriggeringEvents.get(0);
                        if (event != null) {
                            return new TriggerEvent(m_scheduler, event);
                        }
                        m_factory.deleteMetadataObject(step); // shouldn't be
                                                              // here
                        return null;
                    }
                }
            }
        }
        return null;
    }

}
