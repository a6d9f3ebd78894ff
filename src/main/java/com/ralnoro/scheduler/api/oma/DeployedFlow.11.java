package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class DeployedFlow implements Comparable<Object> {
    private static final ResourceBundle m_bundle;

    static {
        m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);
    }

    private JFJob m_flow;
    private String m_repos;
    private MdFactory m_factory = null;
    private MdObjectStore m_store = null;
    private Scheduler m_scheduler;
    private boolean m_dirty = true;

    //
    // Get a TriggerEvent for activation by the scheduler
    //
    public static TriggerEventInfo getTriggerEvent(JFJob flow,
                                                   List availableTriggers,
                                                   Scheduler scheduler,
                                                   MdFactory factory)
        throws MdException, RemoteException
    {
        TriggerEventInfo tei = null;
        List steps = flow.getSteps();
        int numSteps = steps.size();
        //
        // Hunt for the Sync step that goes with this
        //
        for (int i = 0; i < numSteps; i++) {
            TransformationStep ts = (TransformationStep)steps.get(i);
            if (ts instanceof SyncStep) {
                SyncStep step = (SyncStep)ts;

                //
                // Get Active Trigger Event(triggering Event)
                //
                List<Root> lstTriggeringEvents = step.getTriggeringEvents();
                Event event = null;

                if(null == lstTriggeringEvents || 0 == lstTriggeringEvents.size())
                {
                    if(MetaUtilities.isDebug())
                    {
                        System.out.println("TRACE: Active Trigger not found.");
                    }
                }
                else
                {
                    int condition = 0;

                    // An OR role on the sync step selects the OR condition
                    if (step.getTransformRole().equalsIgnoreCase("OR"))
                    {
                        condition = 1;
                    }

                    GroupingEventInfo gei;
                    gei = new GroupingEventInfo(null, condition);

                    if(lstTriggeringEvents.size() > 1)
                    {
                        //
                        //Create GroupingEventInfo(And or Or depending on condition)
                        //
                        try
                        {

                            Iterator it = lstTriggeringEvents.iterator();
                            while (it.hasNext())
                            {
                                event = (Event) it.next();

                                TriggerEvent te = new TriggerEvent(scheduler, event);
                                AbstractEventInfo di = te.getEventInfo();

                                di.setId(event.getId());
                                gei.addDependency(di);
                            }
                            tei = new TriggerEventInfo(gei, scheduler.getServerComponent());
                            tei.setId(ts.getId());
                        }
                        catch(SchedulerException se)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                se.printStackTrace();
                            }
                            return null;
                        }
                        catch (RuntimeException ex)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    }
                    else
                    {
                        //
                        // Active Trigger Event found
                        //
                        event = (Event) lstTriggeringEvents.get(0);
                        if(event== null)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                System.out.println("TRACE: Event object is null.");
                            }
                            // Remove the broken sync step
                            factory.deleteMetadataObject(step);
                            return null;
                        }
                        try
                        {
                            TriggerEvent te = new TriggerEvent(scheduler, event);

                            // This will throw if it is something we don't know about
                            tei = te.getInfo();
                            if(null != tei)
                            {
                                tei.setId(event.getId());
                            }
                        }
                        catch(SchedulerException se)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                se.printStackTrace();
                            }
                            tei = null;
                        }
                        catch (RuntimeException ex)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                ex.printStackTrace();
                            }
                            tei = null;
                        }
                    }
                }

                //
                // Event dependencies(zero or more)
                //
                List<Root> lstTriggeredEvents = ts.getTriggeredEvents();
                Iterator triggeredIt = lstTriggeredEvents.iterator();

                // For each triggered event
                while (triggeredIt.hasNext())
                {
                    String strName = null;
                    Event event2 = (Event) triggeredIt.next();

                    if(event2 != null)
                    {
                        // Default class id, used when there is no scheduler
                        String classid  = "a1661499-5d7d-4fcc-8fc3-c6509853e116";
                        SchedulerServerInfo ssi = null;
                        if( null != scheduler)
                        {
                            classid = scheduler.getClassId();
                            ssi = scheduler.getServerComponent();
                        }

                        strName = TriggerEvent.makeValidTriggerName(event2.getCondition(), classid);
                        TriggerEventInfo trigger2 = new TriggerEventInfo(strName, ssi, "Event");
                        try
                        {
                            AbstractEventInterface aei;
                            aei = processWaitEvent(event2, scheduler);
                            trigger2.setId(event2.getId());
                            if(aei instanceof TimeEvent)
                            {
                                trigger2.setEvent(((TimeEvent) aei).getInfo());
                            }
                            else if(aei instanceof FileEvent)
                            {
                                trigger2.setEvent(((FileEvent) aei).getInfo());
                            }
                        }
                        catch(Exception e)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                e.printStackTrace();
                            }
                        }

                        availableTriggers.add(trigger2);
                    }
                    else
                    {
                        if(MetaUtilities.isDebug() )
                        {
                            System.out.println("TRACE: Event object is missing.");
                        }
                        factory.deleteMetadataObject(step);
                        return null;
                    }
                }
            }
        }
        return tei;
    }

    //
    // Clear the stashed trigger event markers in the flow properties
    //
    private boolean clearTriggerEvent() throws MdException, RemoteException {
        List deleteList = new ArrayList();
        List flowProperties = getProperties();

        Iterator it = flowProperties.iterator();
        while (it.hasNext() )
        {
            Property property = (Property) it.next();
            if (property.getPropertyName().equalsIgnoreCase("TriggerType"))
                deleteList.add(property);
        }
        // Cleanup the properties
        if (deleteList.size() > 0)
        {
            m_factory.deleteMetadataObjects(deleteList);
        }
        return true;
    }

    //
    // Get a TriggerEvent but don't attempt to interpret any
    // associated support objects
    //
    public static TriggerEvent getTriggerEvent(JFJob flow, Scheduler scheduler)
        throws MdException, RemoteException
    {
        List steps = flow.getSteps();
        int numSteps = steps.size();
        //
        // Hunt for the Sync step that goes with this
        //
        for (int i = 0; i < numSteps; i++) {
            TransformationStep ts = (TransformationStep)steps.get(i);
            if (ts instanceof SyncStep) {
                SyncStep step =(SyncStep)ts;
                TriggerEvent trigger = new TriggerEvent(flow.getName(), scheduler, step);
                return trigger;
            }
        }
        return null;
    }

    //
    // Get all triggering Events
    //
    public static List getTriggerEvents(JFJob flow, Scheduler scheduler) throws MdException, RemoteException
    {
        List steps = flow.getSteps();
        int numSteps = steps.size();
        //
        // Hunt for the Sync step that goes with this
        //
        for (int i = 0; i < numSteps; i++) {
            TransformationStep ts = (TransformationStep)steps.get(i);
            if (ts instanceof SyncStep) {
                SyncStep step =(SyncStep)ts;

                List lstTriggeringEvents = step.getTriggeringEvents();
                if(null != lstTriggeringEvents && 0 != lstTriggeringEvents.size())
                {
                    if(lstTriggeringEvents.size() > 1)
                    {
                    }
                }
                else
                {
                    return null;
                }
                ArrayList list = new ArrayList();

                Iterator listIt = lstTriggeringEvents.iterator();
                while (listIt.hasNext())
                {
                    list.add(new TriggerEvent(scheduler, (Event)listIt.next()));
                }
                return list;
            }
        }
        return null;
    }

    public TriggerEventInfo getTriggerEventInfo(List<TriggerEventInfo> triggerList,
                                                SchedulerServerInfo schinfo)
            throws RemoteException, MdException, SchedulerException
    {
        return getTriggerEventInfo(triggerList, schinfo, true);
    }

    //
    // Create a TriggerEventInfo for the active trigger and fill the
    // list with the available triggers
    //
    private TriggerEventInfo getTriggerEventInfo(List<TriggerEventInfo> triggerList,
                                                 SchedulerServerInfo schinfo, boolean allTypes)
            throws RemoteException, MdException, SchedulerException
    {
        TriggerEventInfo tinfo = null;

        TriggerEvent trigger = getTriggerEvent();
        List list = getFlowTriggerEvents();
        Iterator it = list.iterator();
        while (it.hasNext())
        {
            TriggerEvent tre = (TriggerEvent)it.next();
            AbstractEventInfo info = null;
            boolean setTinfo = false;

            // Does the current trigger match the active trigger?
            if(eventIsActiveTrigger(tre.getObject()))
            {
                setTinfo = true;
            }

            TriggerEventInfo t = null;
            if (tre.getType().compareTo("RunNow") == 0)
            {
                TriggerEventInfo runOnce;
                runOnce = new TriggerEventInfo(m_bundle.getString("DeployedFlow.RunOnce.txt"),
                        schinfo, "RunNow");
                if(allTypes)
                    triggerList.add(runOnce);
                if(null == trigger)
                    tinfo = runOnce;
            }
            else if (tre.getType().compareTo("Manual") == 0)
            {
                TriggerEventInfo manual;
                manual = new TriggerEventInfo(m_bundle.getString("DeployedFlow.Manual.txt"),
                        schinfo, "Manual");
                if(allTypes)
                    triggerList.add(manual);
                if( getTriggerType().compareTo("Manual") == 0)
                    tinfo = manual;
            }
            else
            {
                AbstractEventInterface ae = tre.getAbstractEvent();
                if (ae instanceof TimeEvent)
                {
                    TimeEvent tevent = (TimeEvent) ae;
                    if(tevent.isCalendarOkay())
                    {
                        Calendar cal = tevent.getCalendar();
                        IRecurrenceInfo irinfo = null;
                        if(cal != null)
                        {

                            irinfo = cal.getDays();
                        }
                        else
                        {
                            irinfo = tevent.getRecurrence();
                        }

                        try
                        {
                            TimeEventInfo te = new TimeEventInfo(irinfo,
                                    tevent.getUser(),
                                    tevent.getHours(),
                                    tevent.getMinutes(),
                                    tevent.getDuration(),
                                    tevent.getOccur(),
                                    tevent.getTimezoneId());

                            te.setDescription(tevent.generateDefinition());
                            if(te.getName() == null || te.getName().length() == 0)
                            {
                                te.setName(ae.getDescription()) ;
                            }
                            t = new TriggerEventInfo(te, schinfo);
                            t.setId(tre.getId());
                            triggerList.add(t);
                            info = te;
                        } catch (InvalidParameterException ipe)
                        {
                            // Invalid time event, drop it
                            removeTriggerEvent(tre, true);
                        }
                    }
                    else
                    {
                        // Calendar is inactive
                        removeTriggerEvent(tre, true);
                    }
                }
                else if(ae instanceof FileEvent)
                {
                    FileEvent fevent = (FileEvent) ae;

                    try
                    {
                        FileEventInfo fe = new FileEventInfo(schinfo, fevent.getFileName(),
                                fevent.getEventType(), fevent.getOperator(), fevent.getValue());
                        t = new TriggerEventInfo(fe, schinfo);
                        t.setId(tre.getId());
                        triggerList.add(t);
                        info = fe;
                    } catch (InvalidParameterException ipe)
                    {
                        // Invalid file event, drop it
                        removeTriggerEvent(tre, true);
                    }
                }
            }
            if(setTinfo)
            {
                if (null == tinfo) // No previous trigger selected
                {
                    tinfo = t;
                }
                // Previous trigger has GroupingEvent condition
                else if(tinfo.getEvent() instanceof GroupingEventInfo)
                {
                    GroupingEventInfo gei = (GroupingEventInfo) tinfo.getEvent();
                    gei.addDependency(info);
                } else {
                    // Previous trigger was a single event; combine both
                    // into a grouping event
                    int condition = 0;
                    // An OR role on the sync step selects the OR condition
                    SyncStep step = setupTriggering(false);
                    if(step != null && step.getTransformRole().equalsIgnoreCase("OR"))
                    {
                        condition = 1;
                    }
                    GroupingEventInfo gei;

                    gei = new GroupingEventInfo(null, condition);
                    gei.addDependency(tinfo.getEvent());
                    gei.addDependency(info);
                    tinfo = new TriggerEventInfo(gei, schinfo);
                }
            }
        }
        return tinfo;
    }

    //
    // Get all of the events that this flow might be waiting for
    // This will not include the events that match the active trigger
    //
    public List getFlowTriggerEvents() throws MdException, RemoteException
    {
        List returnList = new ArrayList();

        TriggerEvent runOnce = new TriggerEvent(m_scheduler, m_bundle.getString("DeployedFlow.RunOnce.txt"), "RunNow");
        returnList.add(runOnce);
        TriggerEvent manual = new TriggerEvent(m_scheduler, m_bundle.getString("DeployedFlow.Manual.txt"), "Manual");
        returnList.add(manual);

        String repos = "A0000001." + m_flow.getId().substring(0, 8);
        int flags = 8588;

        String selectXML = "<XMLSELECT search=\"*[TriggeredTransforms/SyncStep/Transformations/JFJob[@Id='" +
                getId() + "']]\" /><Templates><Event><Properties/><TriggeredTransforms/><TriggeringTransforms/></Event></Templates>";
        List list = m_factory.getOMIUtil().getMetadataObjectsSubset(m_store, repos, "Event", flags, selectXML);

        Iterator it = list.iterator();
        while(it.hasNext())
        {
            Event event = (Event) it.next();

            TriggerEvent entry = new TriggerEvent(m_scheduler, event);
            returnList.add(entry);
        }
        selectXML = "<XMLSELECT search=\"*[TriggeringTransforms/SyncStep/Transformations/JFJob[@Id='" +
                getId() + "']]\" /><Templates><Event><Properties/><TriggeredTransforms/><TriggeringTransforms/></Event></Templates>";
        list = m_factory.getOMIUtil().getMetadataObjectsSubset(m_store, repos, "Event", flags, selectXML);
        it = list.iterator();
        while(it.hasNext())
        {
            Event event = (Event) it.next();
            if(!eventIsActiveTrigger(event))
            {
                TriggerEvent entry = new TriggerEvent(m_scheduler, event);
                returnList.add(entry);
            }
        }
        return returnList;
    }

    public boolean setTriggerEvent(TriggerEventInfo trigger) throws MdException, RemoteException, SchedulerException
    {
        setupTriggering(true);

        //
        // trigger behaviour
        //
        DisplayInfo obj = trigger.getEvent();
        // If a grouping event is passed then set the grouping event as active.
        if(obj instanceof GroupingEventInfo)
        {
            SyncStep step1 = setupTriggering(true);
            trigger.setId(step1.getId());
        }

        String reposID = "A0000001." + m_repos;

        TriggerEvent triggerEvent = new TriggerEvent(trigger, m_scheduler, m_store, reposID);
        m_dirty = true;
        return setTriggerEvent(triggerEvent);
    }

    public boolean setTriggerEvent(TriggerEvent event) throws MdException, RemoteException
    {
        if(null == event)
        {
            return false;
        }
        String triggerType = event.getType();

        if(triggerType != null && !triggerType.equalsIgnoreCase("Manual")
                && !triggerType.equalsIgnoreCase("RunNow"))
        {
            if(!eventIsActiveTrigger(event.getObject()))
            {
                SyncStep step = setupTriggering(true);

                Root obj = event.getObject();
                if(obj instanceof Event)
                {
                    // Assign Event to Sync Step
                    AssociationList alEvents = step.getTriggeringEvents();
                    alEvents.clear();
                    alEvents.add((Event)obj);
                    step.setTriggeringEvents(alEvents);
                }
                else if(obj instanceof SyncStep)
                {
                    SyncStep ts = (SyncStep)obj;
                    // Assign Sync Step to Sync Step
                    if(ts.getId().compareTo(step.getId()) != 0)
                    {
                        AssociationList alEvents = ts.getTriggeringEvents();

                        // Remove the triggered events since those have now been moved
                        step.getTriggeredEvents().clear();

                        // Link in the events and trigger
                        step.setTriggeringEvents(alEvents);
                    }
                }
            }
        }
        //
        // Replace any existing trigger event with this one
        //
        setTriggerProperty(triggerType);
        m_dirty = true;
        return true;
    }
    //
    // Add the events to the triggering events of the flow
    //
    public boolean setTriggerEvents(List events) throws MdException, RemoteException
    {
        SyncStep step = setupTriggering(true);

        Iterator it = events.iterator();

        while(it.hasNext())
        {
            TriggerEvent triggerevent = (TriggerEvent)it.next();
            String triggerType = triggerevent.getType();

            // Should never be Manual or RunNow here
            if(triggerType.equalsIgnoreCase("Manual") || triggerType.equalsIgnoreCase("RunNow"))
            {
                return false;
            }

            step.getTriggeringEvents().add(triggerevent.getEvent());
        }

        setTriggerProperty("Event");
        m_dirty = true;
        return true;
    }
    //
    // Replace the triggered events of the flow with the given events
    //
    public boolean setTriggerEventList(List events) throws MdException, RemoteException
    {
        SyncStep step = setupTriggering(true);
        List list = step.getTriggeredEvents();
        list.clear();

        Iterator it = events.iterator();

        while(it.hasNext())
        {
            TriggerEvent triggerevent = (TriggerEvent)it.next();
            String triggerType = triggerevent.getType();

            // Skip Manual and RunNow
            if(!triggerType.equalsIgnoreCase("Manual") && !triggerType.equalsIgnoreCase("RunNow"))
            {
                list.add(triggerevent.getEvent());
            }
        }

        setTriggerProperty("Event");

        m_dirty = true;
        return true;
    }

    //
    // Get a list of any Flows referenced by this flow
    //
    public List getListofFlows() throws MdException, RemoteException
    {
        return getListofFlows(m_flow);
    }

    public static List getListofFlows(JFJob jfjob) throws MdException, RemoteException
    {
        List flownames = new ArrayList();
        //
        // If any of the transforms don't have TransformationActivity objects
        // we delete the step
        //
        List deletelist = new ArrayList();
        List steps = jfjob.getSteps();
        int num = steps.size();
        for (int j = 0; j < num; j++)
        {
            TransformationStep step = (TransformationStep)steps.get(j);
            if (!(step instanceof SyncStep))
            {
                TransformationActivity ta = null;
                try
                {
                    ta = (TransformationActivity)step.getActivities().get(0);
                } catch (ArrayIndexOutOfBoundsException ab)
                {
                    deletelist.add(step);
                    continue;
                }
                AssociationList list = ta.getJobs();
                if(list.size() > 0)
                {
                    JFJob flow = (JFJob)list.get(0);
                    if(!flownames.contains(flow))
                        flownames.add(flow);
                }
                else
                {
                    // Activity that is missing its job object needs to be removed
                    deletelist.add(ta);
                }
            }
        }
        if(deletelist.size() > 0)
        {
            MdFactory factory = jfjob.getObjectStore().getFactory();
            factory.deleteMetadataObjects(deletelist);
        }
        return flownames;
    }

    public boolean hasAdvanceCompletion() throws SchedulerException
    {
        return hasAdvanceCompletion(m_flow);
    }
    private static boolean hasAdvanceCompletion(JFJob flow)
            throws SchedulerException
    {
        int level = getCompletionLevel(flow);
        switch(level)
        {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
    public int getCompletionLevel() throws SchedulerException
    {
        return getCompletionLevel(m_flow);
    }
    //
    // Properties on the JFJob object control the completion behaviour
    //
    private static int getCompletionLevel(JFJob flow)
        throws SchedulerException
    {
        try
        {
            List properties = flow.getProperties();

            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++)
            {
                Property property =(Property) properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("FlowCompletionCriteria"))
                {
                    String defaultvalue = property.getDefaultValue();
                    if ( defaultvalue.compareTo("No") == 0 )
                    {
                        return 0;
                    }
                    else
                    {
                        try {
                            int level = Integer.parseInt(defaultvalue);
                            return level;
                        } catch (NumberFormatException nfe)
                        {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        } catch (MdException ex)
        {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    public boolean setEndBehavior(int behavior) throws RemoteException, MdException
    {
        m_dirty = setEndBehavior(m_flow, m_factory, m_store, behavior);
        return true;
    }
    private static boolean setEndBehavior(JFJob flow, MdFactory factory, MdObjectStore store, int behavior) throws RemoteException, MdException
    {
        boolean dirty = false;
        String defaultvalue = String.valueOf(behavior);

        Property property = MetaUtilities.setStringProperty(flow,
                "FlowEndBehavior", factory, store, defaultvalue);

        if( property != null )
        {
            flow.addElementToChangeList(property);
            dirty = true;
        }
        return dirty;
    }
    private int getEndbehavior() throws SchedulerException
    {
        return getEndbehavior(m_flow);
    }
    private static int getEndbehavior(JFJob flow)
            throws SchedulerException
    {
        try
        {
            List properties = flow.getProperties();

            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++)
            {
                Property property =(Property) properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("FlowEndBehavior"))
                {
                    String defaultvalue = property.getDefaultValue();
                    if ( defaultvalue.compareTo("No") == 0 )
                    {
                        return 0;
                    }
                    else
                    {
                        try {
                            int level = Integer.parseInt(defaultvalue);
                            return level;
                        } catch (NumberFormatException nfe)
                        {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        } catch (MdException ex)
        {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }
    public boolean setExitcodeBehavior(int behavior) throws RemoteException, MdException
    {
        m_dirty = setExitcodeBehavior(m_flow, m_factory, m_store, behavior);
        return true;
    }
    private static boolean setExitcodeBehavior(JFJob flow, MdFactory factory, MdObjectStore store, int behavior)
            throws RemoteException, MdException
    {
        boolean dirty = false;
        String defaultvalue = String.valueOf(behavior);

        Property property = MetaUtilities.setStringProperty(flow,
                "FlowExitcodeBehavior", factory, store, defaultvalue);

        if( property != null )
        {
            flow.addElementToChangeList(property);
            dirty = true;
        }
        return dirty;
    }
    private int getExitcodebehavior() throws SchedulerException
    {
        return getExitcodebehavior(m_flow);
    }
}
