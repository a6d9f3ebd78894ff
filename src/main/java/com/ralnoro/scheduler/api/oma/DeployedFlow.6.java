package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.FlowPFD;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobDefinitionInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;

public class DeployedFlow implements Comparable<Object> {

    private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);

    private JFJob m_flow;

    private FlowInfo m_info = null;

    private TransformationActivity m_activity;

    private Scheduler m_scheduler;

    private Vector<Vector> m_data = null;


    private boolean m_dirty = true;


    /**
     * Returns the DeployedFlow object as a FlowInfo object.
     *
     * @return the DeployedFlow object as a FlowInfo object.
     *
     * @throws SchedulerException
     */
    public FlowInfo getInfo() throws SchedulerException {
        try {
            if (m_info == null || m_dirty) {
                SchedulerServerInfo schinfo = null;
                if (m_scheduler != null) {
                    schinfo = m_scheduler.getServerComponent();
                }
                ArrayList<TriggerEventInfo> triggerList = new ArrayList<TriggerEventInfo>();
                TriggerEventInfo tinfo = getTriggerEventInfo(triggerList, schinfo);
                FlowPFD pfd = null;
                String pfdData = getPFD();
                if (pfdData != null) {
                    pfd = new FlowPFD(pfdData);
                }
                m_info = new FlowInfo(m_flow.getName(), tinfo, schinfo);
                Tree folder = getFolder();
                if (folder != null) {
                    m_info.setLocation(MetaUtilities.getFolderLocation(folder));
                    m_info.setLocationId(folder.getId());
                }
                m_info.setTriggerEventList(triggerList);
                m_info.setTriggerType(getTriggerType());
                m_info.setId(m_flow.getFQID());
                Date d = getDateCreated(m_flow);
                if (d != null) {
                    GregorianCalendar ccal = new GregorianCalendar();
                    ccal.setTime(d);
                    m_info.setCreationDateDataBinding(ccal);
                }
                d = getDateModified(m_flow, m_activity);
                if (d != null) {
                    GregorianCalendar mcal = new GregorianCalendar();
                    mcal.setTime(d);
                    m_info.setModifiedDateDataBinding(mcal);
                }
                m_info.setScheduleID(getScheduleID());
                m_info.setDescription(m_flow.getDesc());
                m_info.setFlowSubmitted(isFlowSubmitted(), getScheduledUser());
                m_info.setScheduleDefinitionId(getScheduleDefinition());
                m_info.setSchedulerQueue(getQueue());
                m_info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment());
                if (pfd != null) {
                    m_info.setPFD(pfd);
                }
                setJobInfo(m_info, m_scheduler);
                if (isNotifyEmail()) {
                    m_info.setEmailNotification(true, getEmailNotificationLevel(), getEmailAddress());
                }
                else {
                    m_info.setEmailNotification(false, getEmailNotificationLevel(), getEmailAddress());
                }
                if (hasAdvanceCompletion()) {
                    m_info.setCompletion(true, getCompletionLevel(), getCompletionSelectedJobs());
                }
                else {
                    m_info.setCompletion(false, getCompletionLevel(), getCompletionSelectedJobs());
                }
                m_info.setEndBehaviorDataBinding(getEndbehavior());
                m_info.setExitcodeBehaviorDataBinding(getExitcodebehavior());
                m_info.setExclusive(hasExclusive());
                m_info.setSaveLayout(saveLayout());

                if (isJobDefaultNotifyEmail()) {
                    m_info.setJobDefaultEmailNotification(true, getJobDefaultEmailNotificationLevel(), getJobDefaultEmailAddress());
                }
                else {
                    m_info.setJobDefaultEmailNotification(false, getJobDefaultEmailNotificationLevel(), getJobDefaultEmailAddress());
                }
                m_info.setJobDefaultPriority(getJobDefaultPriority());
                m_info.setJobDefaultEnvironmentVariables(getJobDefaultEnvironmentVariables());
                m_info.setJobDefaultExceptionHandlers(getJobDefaultExceptionHandlers());
                resetDirty(1);
            }
        }
        catch (MdException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        return m_info;
    }

    /**
     * Sets the jobs that are associated with a flow in its FlowInfo object.
     *
     * @param info FlowInfo object
     * @param store input metadata repository
     *
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    public static void setJobsInInfo(FlowInfo info, MdObjectStore store) throws RemoteException, MdException,
            SchedulerException {
        List<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
        String flowid = info.getId();
        String repos = "A0000001." + flowid.substring(0, 8);
        JFJob flow = MetaUtilities.getJFJob(flowid, store, repos);
        TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
        Iterator<?> it = null;
        if (activity != null) {
            it = activity.getSteps().iterator();
        }
        while (it != null && it.hasNext()) {
            TransformationStep step = (TransformationStep)it.next();
            if (step instanceof SyncStep) {
                continue;
            }
            JFJob jfjob = null;
            try {
                jfjob = (JFJob)step.getTransformations().get(0);
                if (step.getTransformRole().equalsIgnoreCase("JOB")) {
                    JobInfo job = new JobInfo(jfjob.getName(), jfjob.getFQID(), null);
                    job.setDisplayOnly(true);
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
                        job.setLocation(MetaUtilities.getFolderLocation(folder));
                        job.setLocationId(folder.getId());
                    }
                    job.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
                    jobs.add(job);
                }
                else if (step.getTransformRole().equalsIgnoreCase("FLOW")) {
                    FlowInfo sflow = new FlowInfo(jfjob.getName(), null, null);
                    sflow.setId(jfjob.getId());
                    sflow.setDisplayOnly(true);
                    jobs.add(sflow);
                }
            }
            catch (InvalidParameterException ex) {
                continue;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                continue;
            }
        }
        info.setJobs(jobs);
    }

    /**
     * Gets the jobs for the flow and find their event information.
     *
     * @param info FlowInfo object
     * @param scheduler Scheduler object
     *
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    private void setJobInfo(FlowInfo info, Scheduler scheduler) throws RemoteException, MdException, SchedulerException {
        ArrayList jobsinfo = new ArrayList();
        Iterator it = getJobs().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            AbstractEventInfo events = null;
            JobInfo jobinfo = null;
            if (obj instanceof DeployedJob) {
                DeployedJob job = (DeployedJob)obj;
                jobinfo = job.getInfo(info.getName());
                jobinfo.setId(job.getId());
                GroupingEventInfo ginfo = info.getLogicalGrouping(jobinfo);
                if (ginfo == null) {
                    if (getDefaultGrouping(job) == 31) {
                        ginfo = new GroupingEventInfo(jobinfo, 0);
                    }
                    else {
                        ginfo = new GroupingEventInfo(jobinfo, 1);
                    }
                }
                info.setLogicalGrouping(jobinfo, ginfo);
                jobsinfo.add(jobinfo);
                events = getComplexEvents(job, info.getName(), scheduler, true);
                info.addEvent(jobinfo, events);
            }
            else if (obj instanceof DeployedFlow) {
                DeployedFlow subflow = (DeployedFlow)obj;
                FlowInfo sfinfo = subflow.getInfo();
                jobsinfo.add(sfinfo);
                events = getComplexEvents(subflow, info.getName(), scheduler, true);
                info.addEvent(sfinfo, events);
            }
        }
        info.setJobs(jobsinfo);
    }

    /**
     * Gets the flow data that is displayed in the table.
     *
     * @param readFromServer reads from the scheduling server if true
     *
     * @return JTable based on this flow
     *
     * @throws MdException
     * @throws RemoteException
     * @throws InvalidParameterException
     */
    public JTable getTable(boolean readFromServer) throws MdException, RemoteException, InvalidParameterException {
        JTable table = null;
        if (m_data == null || m_dirty || readFromServer) {
            Vector list = null;
            try {
                list = getData(readFromServer);

            }
            catch (SchedulerException se) {
                InvalidParameterException ex = new InvalidParameterException();
                ex.initCause(se);
                throw ex;
            }
            table = new JTable(list, getColumns()) {
                private static final long serialVersionUID = 1L;

                @Override
                public String getToolTipText(MouseEvent e) {
                    Point p = e.getPoint();
                    int rowIndex = rowAtPoint(p);
                    int colIndex = columnAtPoint(p);
                    Object tip = null;
                    if (rowIndex >= 0 && colIndex >= 0) {
                        try {
                            tip = getValueAt(rowIndex, colIndex);
                        }
                        catch (RuntimeException ex) {
                            tip = null;
                        }
                    }
                    return (tip != null ? tip.toString() : "");
                }
            };
        }
        return table;
    }

    /**
     * Returns the column names for a flow table.
     *
     * @return the column names for a flow table.
     */
    public Vector<String> getColumns() {
        return FlowInfo.getColumns();
    }

    /**
     * Returns a table model for a flow that is stored in a vector.
     *
     * @param readFromServer reads from the scheduling server if true
     *
     * @return a table model for a flow that is stored in a vector.
     *
     * @throws MdException
     * @throws RemoteException
     * @throws InvalidParameterException
     * @throws SchedulerException
     */
    public Vector getData(boolean readFromServer) throws MdException, RemoteException, InvalidParameterException,
            SchedulerException {
        if (m_data == null || m_dirty || readFromServer) {
            m_data = new Vector<Vector>();
            if (m_info == null) {
                getInfo();
            }
            if (m_info != null) {
                AssociationList steps = m_activity.getSteps();
                for (int i = 0; i < steps.size(); i++) {
                    TransformationStep step = (TransformationStep)steps.get(i);
                    if (!(step instanceof SyncStep)) {
                        JFJob jfjob = (JFJob)step.getTransformations().get(0);
                        if (jfjob.getTransformRole().equals("SCHEDULER_FLOW")) {
                            FlowInfo subflow = getInfo(jfjob, (MdObjectStore)jfjob.getObjectStore(), false);
                            Vector<Vector> subdata = subflow.getData(readFromServer);
                            m_data.addAll(0, subdata);
                        }
                    }
                }
                Vector<String> row = new Vector<String>();
                row.add(" ");
                row.add(m_info.getId());
                row.add(m_info.getName());
                row.add("TopFlow");
                row.add(" ");
                row.add(m_info.getLocation());
                row.add(getScheduledUser());
                row.add(m_info.getDescription());
                m_data.add(row);
                SchedulerServerInfo schinfo = m_info.getScheduler();
                if (schinfo != null) {
                    row = new Vector<String>();
                    row.add(" ");
                    row.add(schinfo.getId());
                    row.add(schinfo.getName());
                    row.add("Scheduler");
                    row.add(schinfo.getClassId());
                    row.add(" ");
                    row.add(" ");
                    row.add(schinfo.getDescription());
                    m_data.add(row);
                }
                m_data.addAll(m_info.getData(true));
            }
            resetDirty(2);
        }
        return m_data;
    }

    public StringBuffer getXML() throws MdException, IOException, InvalidParameterException, SchedulerException {
        return getXML(false);
    }

    /**
     * Returns the XML definition for this flow.
     *
     * @param blankJobID blanks the job ids of the job definitions if true
     *
     * @return the XML definition for this flow.
     *
     * @throws MdException
     * @throws IOException
     * @throws InvalidParameterException
     * @throws SchedulerException
     */
    public StringBuffer getXML(boolean blankJobID) throws MdException, IOException, InvalidParameterException,
            SchedulerException {
        StringBuffer xmlbuffer = new StringBuffer();

        Vector<JobDefinitionInfo> jobDefs = new Vector<JobDefinitionInfo>();

        AssociationList steps = m_activity.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            TransformationStep step = (TransformationStep)steps.get(i);
            if (!(step instanceof SyncStep)) {

                ExportJobDefinition definition = getStepXML(step, xmlbuffer);

                if (blankJobID) {
                    definition.blankJobIds(m_flow.getId());
                }

                jobDefs.add(definition);
            }
        }
        Tree location = getFolder();
        String folder = (location != null ? location.getName() : "");
        xmlbuffer.append("<FlowDef  Name=\"" + getName() + "\" Id=\"" + m_flow.getId() + "\" Description=\""
                        + MetaUtilities.replaceString(m_flow.getDesc(), "\"", "'") + "\" Created=\""
                        + getDateCreated(false) + "\" Modified=\"" + getDateModified(false) + "\" Location=\"" + folder
                        + "\" >\n");
        ServerComponent sc = getSchedulerComponent();
        if (sc != null) {
            SchedulerServerInfo sinfo = new SchedulerServerInfo(sc.getName(), sc.getClassIdentifier());
            sinfo.setId(sc.getId());
            xmlbuffer.append(sinfo.generateXML());
        }

        int jobDefsize = jobDefs.size();

        // generate JobDefinitions
        for (int i = 0; i < jobDefsize; i++) {
            String xml = jobDefs.get(i).generateXML();
            if (xml != null) {
                xmlbuffer.append(xml);
            }
        }

        // generate TriggerEvent
        TriggerEvent trigger = getTriggerEvent(m_flow, m_scheduler);
        if (trigger != null) {
            String xml = trigger.generateXML();
            if (xml != null) {
                xmlbuffer.append(xml);
            }
        }
        // generate Dependencies
        for (int i = 0; i < jobDefsize; i++) {
            JobDefinitionInfo jobdef = jobDefs.get(i);
            String xml = jobdef.generateDependenciesXML();
            if (xml != null) {
                xmlbuffer.append(xml);
            }
        }
        xmlbuffer.append("</FlowDef>\n");
        return xmlbuffer;
    }

    /**
     * Builds the XML for a flow object.
     *
     * @param step TransformationStep object
     * @param xmlbuffer cumulative StringBuffer of the XML for a flow
     *
     * @return ExportJobDefinition XML for a flow
     *
     * @throws MdException
     * @throws IOException
     * @throws InvalidParameterException
     * @throws SchedulerException
     */
    private ExportJobDefinition getStepXML(TransformationStep step, StringBuffer xmlbuffer) throws MdException,
            IOException, InvalidParameterException, SchedulerException {
        if (step.getTransformations().size() == 0 || !(step.getTransformations().get(0) instanceof JFJob)) {
            throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.MissingJFJobError.msg.fmt"), step.getName()));
        }
        JFJob jfjob = (JFJob)step.getTransformations().get(0);
        ExportJobDefinition definition = null;
        boolean isFlow = false;
        if (jfjob.getTransformRole().equals("SCHEDULER_FLOW")) {
            isFlow = true;
        }
        else if (jfjob.getTransformRole().equals("") && 0 != jfjob.getJobActivities().size()) {
            isFlow = true;
        }
        if (isFlow) {
            DeployedFlow sflow = new DeployedFlow(jfjob, (MdObjectStore)jfjob.getObjectStore());
            xmlbuffer.append(sflow.getXML());
            String host = null;
            ServerComponent sc = CommandUtilities.getServerComponentForJob(jfjob);
            if (sc != null) {
                Machine machine = sc.getAssociatedMachine();
                host = (machine != null ? machine.getName() : null);
            }
            definition = new ExportJobDefinition(jfjob, 1, jfjob.getName(), sflow.getFolder().getName(),
                            null, host);
        }
        else {
            String cmdline = DeployedJob.getCmdLineProperty(step);
            if (cmdline == null) {
                cmdline = CommandUtilities.getCommandLine(jfjob, m_flow.getName());
            }
            if (cmdline == null || cmdline.length() == 0) {
                throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.SchedulingDetailsError.fmt"), DeployedJob.getName(jfjob)));
            }
            Tree folder = DeployedJob.getFolder(jfjob);
            String location = (folder != null ? folder.getName() : "");
            String userid = DeployedJob.getRunAs(step);
            ServerComponent sc = CommandUtilities.getServerComponentForJob(jfjob);
            Machine machine = (sc != null ? sc.getAssociatedMachine() : null);
            String host = (machine != null ? machine.getName() : null);
            definition = new ExportJobDefinition(jfjob, 0, cmdline, location, userid, host);
        }

        AbstractEventInterface event = getAbstractEvents(step, m_scheduler, true);
        definition.addDependency(event);

        return definition;
    }

    /**
     * Converts an XML flow definition to a FlowInfo object.
     *
     * @param xml input XML flow definition
     * @param store input metadata repository
     * @param repos input repository
     * @param user repository user name
     * @param passwd repository password
     *
     * @return a FlowInfo object that is based on an input XML flow definition.
     *
     * @throws SchedulerException
     * @throws InvalidParameterException
     *
     * @deprecated
     */
    @Deprecated
    public static Vector<FlowInfo> generateFlowsFromXML(String xml, MdObjectStore store, String repos, String user,
            String passwd) throws InvalidParameterException, SchedulerException {
        return generateFlowsFromXML(xml, store, repos, user, passwd != null ? new SealedString(passwd) : null);
    }
}
