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
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A deployed flow in the metadata server, with its job dependencies,
 * wait events and trigger events.
 */
public class DeployedFlow implements Comparable<Object> {
    private static final ResourceBundle m_bundle =
        MetaUtilities.getMyResourceBundle(DeployedFlow.class);

    /**
     * JFJob object to contain the flow information
     */
    private JFJob m_flow;

    /**
     * The activity of the flow that holds its steps.
     */
    private TransformationActivity m_activity;

    /**
     * Where this object will live.
     */
    private String m_repos;

    /**
     * Factory used to create the metadata objects of this flow.
     */
    private MdFactory m_factory = null;

    /**
     * Object store used to retrieve/contain this object.
     */
    private MdObjectStore m_store = null;

    // Need a persistent pointer to the deployed scheduler server.
    private Scheduler m_scheduler;

    // We should only save the metadata if it is 'dirty', i.e. one of our
    // set methods or creations changed something.
    private boolean m_dirty = true;

    // add for grouping.  Used to remember the grouping of the last event.
    private int m_defaultGrouping = 32;

    // Ids of the metadata objects deleted from the flow.
    private ArrayList<String> m_deleteList = new ArrayList<String>();

    /** Build and follow the job's event dependencies to the top.
     * @param step  The step to start from.
     * @param targetName  The name of the job we are building dependencies for.
     * @param targetId  The id of the job we are building dependencies for.
     * @param flowname  The name of the flow.
     * @param scheduler  The scheduler.
     * @param readFromServer  A flag to determine if we need to use reloaded objects.
     * @return the event dependency for the target passed in .
     * @throws MdException  if there is a metadata issue.
     * @throws RemoteException
    */
    private static AbstractEventInfo getComplexEvents(
        TransformationStep step,
        String targetName,
        String targetId,
        String flowname,
        Scheduler scheduler,
        boolean readFromServer)
        throws MdException, RemoteException {
        if (step != null) {
            AbstractEventInfo info = null;
            String stepRole = step.getTransformRole();

            if (step instanceof SyncStep
                && (stepRole.equalsIgnoreCase("AND")
                    || stepRole.equalsIgnoreCase("OR"))) {
                if (stepRole.equalsIgnoreCase("AND")) {
                    info = new GroupingEventInfo(new JobInfo(targetName, targetId, null), 0);
                } else if (stepRole.equalsIgnoreCase("OR")) {
                    info = new GroupingEventInfo(new JobInfo(targetName, targetId, null), 1);
                }
                info.setId(step.getId());
                AssociationList grouppreds = step.getPredecessorDependencies(readFromServer);
                int stepsize2 = grouppreds.size();

                for (int k = 0; k < stepsize2; k++) {
                    StepPrecedence pred = (StepPrecedence) grouppreds.get(k);
                    TransformationStep tstep = null;
                    AssociationList predecessors =
                        pred.getSuccessors(readFromServer);

                    if (predecessors.size() > 0) {
                        tstep = (TransformationStep) predecessors.get(0);
                    }

                    AbstractEventInfo i = null;

                    if (tstep instanceof SyncStep) {
                        i = getComplexEvents(tstep, targetName, targetId, flowname, scheduler, readFromServer);
                    } else if (tstep instanceof TransformationStep) {
                        // Create one of the listitems to find the target JFJob...its based on the JobEvent metadata.
                        EventListItem entry = MetaUtilities.processJobEvent(pred, tstep);

                        if (entry != null) {
                            Object jobevent = entry.getProperty("JobEvent");
                            JobEvent je = (JobEvent) jobevent;

                            i = je.getInfo(je.getDeployedJob().getInfo(flowname));
                        } else {
                            if (MetaUtilities.isDebug()) {
                                System.out.println(
                                    "Warning: Potential metadata issue: "
                                        + "Missing association to Deployed Job "
                                        + "from Deployed Flow("
                                        + tstep.getName()
                                        + "{"
                                        + tstep.getId()
                                        + "}).  "
                                        + "Job dependency is ignored.");
                            }
                        }
                    } else {
                        // Clean-up the extra StepPrecedence.
                        if (readFromServer)
                            pred.getObjectStore().getFactory().deleteMetadataObject(pred);
                        else
                            pred.delete();
                    }
                    if (i != null)
                        ((GroupingEventInfo) info).addDependency(i);
                }
            } else if (step instanceof SyncStep) {
                if (stepRole.equalsIgnoreCase("EVENTWAIT")) {
                    EventListItem entry = MetaUtilities.processWaitEvent((SyncStep) step);
                    Event event = entry.getEvent();
                    String eventRole = (event != null) ? event.getEventRole() : "";

                    if (eventRole.equalsIgnoreCase("FileEvent")) {
                        FileEvent fe = (FileEvent) entry.getProperty("eventObject");
                        if (fe == null) {
                            try {
                                fe = (FileEvent) processWaitEvent(entry.getEvent(), scheduler);
                            } catch (SchedulerException e) {
                            } catch (IOException e) {
                            }
                        }
                        if (fe != null) {
                            info = fe.getInfo();
                            try {
                                info.setId(entry.getSyncStep().getId());
                            } catch (NullPointerException npe) {
                                info.setId(null);
                            }
                        }
                    } else if (eventRole.equalsIgnoreCase("TimeEvent")) {
                        TimeEvent te = (TimeEvent) entry.getProperty("eventObject");
                        if (te == null) {
                            try {
                                te = (TimeEvent) processWaitEvent(entry.getEvent(), scheduler);
                            } catch (SchedulerException e) {
                            } catch (IOException e) {
                            }
                        }
                        if (te != null) {
                            info = te.getInfo();
                            try {
                                info.setId(entry.getSyncStep().getId());
                            } catch (NullPointerException npe) {
                                info.setId(null);
                            }
                        }
                    } else {
                        MdException ex = new MdException("DeployedFlow.InvalidMetadataModel.txt");
                        throw ex;
                    }
                }
            } else {
                AssociationList steppreds = step.getPredecessorDependencies(readFromServer);
                int stepsize = steppreds.size();

                if (stepsize > 0) {
                    StepPrecedence steppred = (StepPrecedence) steppreds.get(0);
                    TransformationStep ts = null;
                    AssociationList predecessors =
                        steppred.getSuccessors(readFromServer);

                    if (predecessors.size() > 0) {
                        ts = (TransformationStep) predecessors.get(0);
                    }
                    if (ts instanceof SyncStep) {
                        info = getComplexEvents(ts, targetName, targetId, flowname, scheduler, readFromServer);
                    } else if (ts != null) {
                        // Create one of the listitems to find the target JFJob...its based on the JobEvent metadata.
                        EventListItem entry = MetaUtilities.processJobEvent(steppred, ts);

                        if (entry != null) {
                            Object jobevent = entry.getProperty("JobEvent");
                            JobEvent je = (JobEvent) jobevent;

                            info = je.getInfo(je.getDeployedJob().getInfo(flowname));
                        }
                    } else {
                        // Clean-up the extra StepPrecedence.
                        if (readFromServer)
                            steppred.getObjectStore().getFactory().deleteMetadataObject(steppred);
                        else
                            steppred.delete();
                    }
                }
            }
            return info;
        } else {
            return null;
        }
    }

    /**
     * The basic structure of the flow object is created without the
     * real business knowledge of the jobs.
     * @param name  The flow name.
     * @param scheduler  The scheduler the flow is deployed to.
     * @throws MdException
     */
    private void createJFJobObject(String name, Scheduler scheduler)
        throws MdException, RemoteException {
        m_flow =
            (JFJob) m_factory.createComplexMetadataObject(
                m_store,
                null,
                name,
                "JFJob",
                m_repos,
                null);
        m_activity =
            (TransformationActivity) m_factory.createComplexMetadataObject(
                m_store,
                null,
                name,
                "TransformationActivity",
                m_repos,
                null);

        m_flow.setTransformRole("SCHEDULER_FLOW");
        m_flow.setUsageVersion("2000000.0");
        m_flow.setPublicType("DeployedFlow");
        m_flow.getJobActivities().add(m_activity);

        //add a compute location
        ServerComponent sc =
            MetaUtilities.getSchedulerServer(scheduler.getServerComponent(), m_store);
        m_flow.getComputeLocations().add(sc);

        // SUBMITTED property of the flow, initially "0".
        Property submit =
            (Property) m_factory.createComplexMetadataObject(
                m_store,
                null,
                "SUBMITTED",
                "Property",
                m_repos,
                null);

        submit.setPropertyName("SUBMITTED");
        submit.setDefaultValue("0");
        submit.setSQLType(12);
        m_flow.getProperties().add(submit);
    }

    /** Create a SP to specify the dependency.
     * @param dJobTS The StepPrecedence Predecessor.
     * @param pJobTS The StepPrecedence Successor.
     * @param type  The type of arrow (dependency type).
     * @param operator  The allow exit status operator.
     * @param value  The allow exit status value.
     * @return the StepPrecedence for the dependency.
     * @throws MdException
     */
    private StepPrecedence addJobDependency(
        TransformationStep dJobTS,
        TransformationStep pJobTS,
        int type,
        int operator,
        int value)
        throws MdException, RemoteException {
        TransformationStep pTS = null;
        TransformationStep sTS = null;
        StepPrecedence sp = null;
        boolean found = false;

        if (pJobTS != null && dJobTS != null) {
            List listSPs = dJobTS.getPredecessorDependencies();

            for (Iterator i = listSPs.iterator(); !found && i.hasNext();) {
                sp = (StepPrecedence) i.next();

                List listTS = sp.getSuccessors();

                for (Iterator j = listTS.iterator(); !found && j.hasNext();) {
                    TransformationStep ts = (TransformationStep) j.next();
                    if (ts.getFQID().equals(pJobTS.getFQID())) {
                        sTS = dJobTS;
                        pTS = pJobTS;
                        found = true;
                    }
                }
            }
        }
        // don't create the step precedence if it is a grouping dependency and exists.
        boolean areGrouping =
            (sTS == null)
                && ((type == 32)
                    || (type == 31));
        boolean createSP = (areGrouping && !found) || (!areGrouping);

        if (createSP) {
            String strCondition = createTypeName(type);

            sp =
                (StepPrecedence) m_factory.createComplexMetadataObject(
                    m_store,
                    null,
                    strCondition,
                    "StepPrecedence",
                    m_repos,
                    null);
            List listJobs = m_activity.getSteps();

            for (Iterator i = listJobs.iterator(); i.hasNext();) {
                TransformationStep ts = (TransformationStep) i.next();
                // Must *always* check for target and src dependency regardless
                // of whether the dependency already exists.
                // Don't check for source if the caller set it to null.  Avoids getting a false NPE.
                if ((dJobTS != null) && (ts.getFQID().equals(dJobTS.getFQID()))) {
                    sTS = ts;
                } else if ((pJobTS != null) && (ts.getFQID().equals(pJobTS.getFQID()))) {
                    pTS = ts;
                }
            }
        }

        if (pTS != null && sTS != null && sp != null) {
            if (createSP) {
                sp.getSuccessors().add(pTS);
                sp.getPredecessors().add(sTS);
            }
            if ((type != 31)
                && (type != 32)
                && (type != 40)
                && (type != 41)) {
                sp.getProperties().clear();

                Property operatorProperty =
                    (Property) m_factory.createComplexMetadataObject(
                        m_store,
                        null,
                        sp.getName(),
                        "Property",
                        m_repos,
                        null);
                operatorProperty.setPropertyName("OPERATOR");
                operatorProperty.setDefaultValue(getOperatorString(operator));
                operatorProperty.setSQLType(12);
                sp.getProperties().add(operatorProperty);

                Property valueProperty =
                    (Property) m_factory.createComplexMetadataObject(
                        m_store,
                        null,
                        sp.getName(),
                        "Property",
                        m_repos,
                        null);
                valueProperty.setPropertyName("VALUE");
                valueProperty.setDefaultValue(Integer.toString(value));
                valueProperty.setSQLType(12);
                sp.getProperties().add(valueProperty);

                Property dependencyTypeProperty =
                    (Property) m_factory.createComplexMetadataObject(
                        m_store,
                        null,
                        sp.getName(),
                        "Property",
                        m_repos,
                        null);
                dependencyTypeProperty.setPropertyName("DEPENDENCYTYPE");
                dependencyTypeProperty.setDefaultValue(Integer.toString(type));
                dependencyTypeProperty.setSQLType(12);
                sp.getProperties().add(dependencyTypeProperty);
            }

            m_dirty = true;
            return sp;
        } else {
            MdException ex = new MdException(m_bundle.getString(("DeployedFlow.MissingStepsToSetPrecedence.txt")));
            throw ex;
        }
    }

    /** Will create the metadata event object for a trigger event.
     * @param trigger  the event information.
     * @return  The trigger event that has been created and has not yet been saved.
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    private Event createTriggerEvent(TriggerEventInfo trigger)
        throws RemoteException, MdException, SchedulerException {
        String reposid = m_flow.getId().substring(0, 8);
        return MetaUtilities.createTriggerEventObject(trigger.getEvent(), m_scheduler, m_store, reposid);
    }

    /** Will create a wait event step in the flow.
     * @param info  the event information.
     * @param strRole  The role used in the name of the step.
     * @return  The SyncStep that has been created and has not yet been saved.
     * @throws MdException
     * @throws RemoteException
     * @throws SchedulerException
     */
    private SyncStep createEvent(DisplayInfo info, String strRole)
        throws MdException, RemoteException, SchedulerException {
        String syncMetadataName =
            MetaUtilities.messageString(
                m_bundle.getString(("MetaUtilities.SyncStepName.Event.fmt")),
                strRole);
        String reposid = m_flow.getId().substring(0, 8);
        SyncStep syncstep =
            (SyncStep) m_factory.createComplexMetadataObject(
                m_store,
                null,
                syncMetadataName,
                "SyncStep",
                reposid,
                null);
        syncstep.setTransformRole("EVENTWAIT");
        syncstep.getActivities().add(m_activity);

        Event event = MetaUtilities.createTriggerEventObject(info, m_scheduler, m_store, reposid);

        syncstep.getTriggeringEvents().add(event);

        return syncstep;
    }

    /** Will add an event to the flow.
     * @param job  The target job.
     * @param syncstep  The generic syncstep representing the event.
     * @param condition  The condition on which the event will trigger.
     * @return  The StepPrecedence linking the job to the event.
     * @throws MdException
     * @throws RemoteException
     */
    private StepPrecedence addEvent(DeployedJob job, SyncStep syncstep, int condition)
        throws MdException, RemoteException {
        TransformationStep ts = job.getLogicalJob(m_activity);
        int type = 32;

        if (ts.getTransformRole().equalsIgnoreCase("AND"))
            type = 31;

        m_defaultGrouping = type;

        StepPrecedence sp =
            addJobDependency(
                ts,
                syncstep,
                condition,
                0,
                0);

        m_dirty = true;

        return sp;
    }

    /** Will add an event to the flow.
     * @param sflow  The target subflow.
     * @param syncstep  The generic syncstep representing the event.
     * @param condition  The condition on which the event will trigger.
     * @return  The StepPrecedence linking the subflow to the event.
     * @throws MdException
     * @throws RemoteException
     */
    private StepPrecedence addEvent(DeployedFlow sflow, SyncStep syncstep, int condition)
        throws MdException, RemoteException {
        // Get the step of the subflow within this flow's activity.
        TransformationStep ts = sflow.getLogicalJob(m_activity);

        int type = 32;

        if (ts.getTransformRole().equalsIgnoreCase("AND"))
            type = 31;

        m_defaultGrouping = type;

        StepPrecedence sp =
            addJobDependency(
                ts,
                syncstep,
                condition,
                0,
                0);

        m_dirty = true;

        return sp;
    }

    /** Will delete an event from the flow.  This deletes both the syncstep, StepPrecedence and Event.
     * @param step  The target DI job.
     * @param estep  The syncstep representing the event.
     * @return  The next jobs for which the event was their event predecessor.
     * @throws MdException
     * @throws RemoteException
     */
    private AssociationList deleteEvent(TransformationStep step, SyncStep estep)
        throws MdException, RemoteException {
        TransformationStep eTS = null;
        TransformationStep TS = null;
        StepPrecedence sp = null;
        boolean found = false;

        if (estep != null && step != null) {
            List listSPs = null;
            SyncStep sstep = getJobGrouping(step);

            if (sstep != null) {
                listSPs = sstep.getPredecessorDependencies();
            } else {
                listSPs = step.getPredecessorDependencies();
            }
            for (Iterator i = listSPs.iterator(); !found && i.hasNext();) {
                sp = (StepPrecedence) i.next();

                List listTS = sp.getSuccessors();
                for (Iterator j = listTS.iterator(); !found && j.hasNext();) {
                    TransformationStep ts = (TransformationStep) j.next();

                    if (ts.getFQID().equals(estep.getFQID())) {
                        TS = step;
                        eTS = estep;
                        found = true;
                    }
                }
            }
        }
        if (!found)
            return null;

        AssociationList returnvalue = null;

        if (eTS != null && TS != null) {
            // Get the StepPrecedence following the event step; its successors
            // are returned to the caller.
            AssociationList successorSteps = eTS.getSuccessorDependencies();
            StepPrecedence successorSP = (StepPrecedence) successorSteps.get(0);

            if (successorSP != null) {
                returnvalue = successorSP.getSuccessors();
                m_deleteList.add(successorSP.getId());
                successorSP.delete();
            }

            Event event = (Event) eTS.getTriggeringEvents().get(0);
            TriggerEvent tevent = getTriggerEvent();

            if (tevent != null
                && tevent.getEvent().getId().equalsIgnoreCase(event.getId()))
                removeTriggerEvent();

            ArrayList deletepr = new ArrayList();

            for (Iterator properties = event.getProperties().iterator();
                properties.hasNext();
                ) {
                Property property = (Property) properties.next();
                deletepr.add(property);
            }

            if (deletepr.size() > 0) {
                for (int x = deletepr.size() - 1; x >= 0; x--) {
                    Property p = (Property) deletepr.get(x);
                    m_deleteList.add(p.getId());
                    p.delete();
                }
            }

            m_deleteList.add(event.getId());
            event.delete();
            m_deleteList.add(eTS.getId());
            eTS.delete();

            m_dirty = true;
            return returnvalue;
        } else {
            MdException ex =
                new MdException(
                    m_bundle.getString(
                        ("DeployedFlow.MissingStepsToSetPrecedence.txt")));
            throw ex;
        }
    }

    /** Provides access to the TransformationStep for a Flow within a Flow object.
     * @param job The flow object contained by a bigger flow
     * @return the TransformationStep that corresponds to the job.
     * @throws MdException
     * @throws RemoteException
     */
    private TransformationStep getTransformationStepForJob(JFJob job)
        throws MdException, RemoteException {
        TransformationStep step = null;
        AssociationList tsteps = null;
        int numSteps = 0;

        if (job != null) {
            tsteps = job.getSteps();
            numSteps = tsteps.size();
        }
        if (m_flow != null) {
            for (int i = 0; i < numSteps; i++) {
                if ((tsteps != null)
                    && (tsteps.get(i) instanceof TransformationStep)) {
                    step = (TransformationStep) tsteps.get(i);

                    AssociationList activites = step.getActivities();

                    if (activites != null && activites.size() > 0) {
                        TransformationActivity activity =
                            (TransformationActivity) activites.get(0);

                        JFJob currentFlow = null;
                        AssociationList transformations =
                            activity.getJobs();

                        if ((transformations != null)
                            && (transformations.size() > 0)) {
                            currentFlow = (JFJob) transformations.get(0);
                        }
                        if ((currentFlow != null)
                            && (m_flow
                                .getFQID()
                                .equalsIgnoreCase(currentFlow.getFQID())))
                            return step;
                    }
                }
            }
        }
        return step;
    }

    /**
     * cleanupJobProperties removes the command line property from the steps
     * of the listed jobs and, for LSF, cleans their scheduling details.
     * @param djobIdList - the list of job ids to clean up
     * @return the result of setting the scheduling details, or true.
     */
    public boolean cleanupJobProperties(List djobIdList)
        throws RemoteException, MdException {
        if (djobIdList == null)
            return true;

        List list = m_activity.getSteps();
        for (Iterator i = list.iterator(); i.hasNext();) {
            TransformationStep ts = (TransformationStep) i.next();
            try {
                JFJob job = (JFJob) ts.getTransformations().get(0);
                String id = job.getId();
                if (djobIdList.contains(id)) {
                    DeployedJob.removeCmdLineProperty(ts);
                    if (m_scheduler instanceof LSFScheduler) {
                        String details = DeployedJob.getSchedulingDetails(ts);
                        String neoDetails = LSFScheduler.cleanSchedulingDetails(details);
                        return (DeployedJob.setSchedulingDetails(ts, neoDetails));
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Ignore, as we need to catch this and forge ahead. For instance with a TriggeredEvent, there is no target JFJob.
            }
        }
        return true;
    }

    /**
     * Check the flow to see if there are custom calendars.  If the scheduler doesn't support
     * them, immediately false.  Otherwise we need to check all job events, recursively
     * if needed.
     * @return if there are custom calendars or not.
     */
    public boolean hasCustomCalendars() {
        if (m_scheduler != null
            && m_scheduler.getServerComponent().hasCustomCalendarSupport()) {
            List list = null;

            try {
                // Check the event information for the flow.
                List steps = m_flow.getSteps();
                int numSteps = steps.size();

                for (int i = 0; i < numSteps; i++) {
                    TransformationStep ts = (TransformationStep) steps.get(i);

                    if (ts instanceof SyncStep) {
                        SyncStep step = (SyncStep) ts;
                        List lstTriggeringEvents = step.getTriggeringEvents();
                        if (null != lstTriggeringEvents
                            && 0 != lstTriggeringEvents.size()) {
                            for (Iterator it2 = lstTriggeringEvents.iterator();
                                it2.hasNext();
                                ) {
                                Event event = (Event) it2.next();
                                Property property = null;
                                if (event != null) {
                                    property =
                                        MetaUtilities.getPropertyObject(
                                            event,
                                            "CalendarExpression");
                                }
                                if (property != null) {
                                    return true;
                                }
                            }
                        }

                        // if we make it here, ignored all triggering events and need to check
                        // the triggered events.
                        List lstTriggeredEvents = step.getTriggeredEvents();

                        if (null != lstTriggeredEvents
                            && 0 != lstTriggeredEvents.size()) {
                            for (Iterator it2 = lstTriggeredEvents.iterator();
                                it2.hasNext();
                                ) {
                                Event event = (Event) it2.next();
                                Property property = null;
                                if (event != null) {
                                    property =
                                        MetaUtilities.getPropertyObject(
                                            event,
                                            "CalendarExpression");
                                }
                                if (property != null) {
                                    return true;
                                }
                            }
                        }
                    }
                }

                list = getJobs();

                // Check the event information for the jobs.
                for (Iterator i = list.iterator(); i.hasNext();) {
                    Object o = i.next();
                    if (o instanceof DeployedJob) {
                        DeployedJob djob = (DeployedJob) o;

                        // Check for time customcalendars
                        for (Iterator i2 = getTimeEvents(djob, false).iterator();
                            i2.hasNext();
                            ) {
                            EventListItem entry = (EventListItem) i2.next();
                            Event event = entry.getEvent();

                            /* Check the event for calendars.
                             * We need a property of name CalendarExpression.
                             */
                            Property property =
                                MetaUtilities.getPropertyObject(
                                    event,
                                    "CalendarExpression");

                            if (property != null)
                                return true;
                        }

                    } else if (o instanceof DeployedFlow) {
                        DeployedFlow subflow = (DeployedFlow) o;

                        if (subflow.createCustomCalendars())
                            return true;
                    }
                }
                return false;
            } catch (MdException mde) {
                if (MetaUtilities.isDebug()) {
                    mde.printStackTrace();
                }
                return false;
            } catch (RemoteException e) {
                if (MetaUtilities.isDebug()) {
                    e.printStackTrace();
                }
                return false;
            } catch (Exception e) {
                if (MetaUtilities.isDebug()) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return false;
    }
}
