package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class MetaUtilities {
    private static final ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);

    public static FlowInfo getFlowFromRepository(String id, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
        JFJob flow = null;
        try {
            if (displayOnly)
                flow = MetaUtilities.getJFJob(id,store,repos);
            else
                flow = MetaUtilities.getJFJob(id,
                                              store,
                                              repos,
                                              "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>");
        } catch (SchedulerException se) {
            return null;
        }

        String role = flow.getTransformRole();
        if (role.equals("SCHEDULER_FLOW_DELETE") || role.equals("SCHEDULER_JOB")
                || role.equals("SCHEDULER_JOB_DELETE")) {
            return null;
        }
        return (DeployedFlow.getInfo(flow, store, displayOnly));
    }

    public static List<FlowInfo> getFlowsFromRepository(String selectXML, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
        List<FlowInfo> flowlist = new ArrayList<FlowInfo>();
        int flags = 532876;
        MdFactory factory = store.getFactory();
        List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
        int listsize = jfjobList.size();
        for (int i = 0; i < listsize; i++) {
            JFJob flow = (JFJob) jfjobList.get(i);
            String role = flow.getTransformRole();
            if ("SCHEDULER_FLOW".equals(role)) {
                try {
                    FlowInfo info = DeployedFlow.getInfo(flow, store, displayOnly);
                    if (info != null)
                        flowlist.add(info);
                } catch (RuntimeException ex) {
                    if (MetaUtilities.isDebug())
                        ex.printStackTrace();
                }
            }
        }
        String lightWeight = System.getProperty("schedulemgr.flowlist.light");
        if (lightWeight != null)
                System.gc();
        return flowlist;
    }

    private static MdFactory m_defaultMdFactory;
    private static SessionContextInterface m_sessionContextInterface;

    public static List<FlowInfo> getDeployedFlowsForServerComponent(SchedulerServerInfo ssi) throws SchedulerException {
        MdObjectStore store = getDefaultStore();
        if (store != null)
            return getDeployedFlowsForServerComponent(ssi, store);

        if (m_sessionContextInterface != null) {
            try {
                UserContextInterface user = m_sessionContextInterface.getUserContext();
                if (user != null) {
                    OMIServer server = (OMIServer) user.getAuthServer();
                    MdFactory factory = server.getMdFactory();
                    if (factory.getInstance() != null) {
                        store = m_defaultMdFactory.createObjectStore(null, "getDeployedFlowsForServerComponent");
                        return getDeployedFlowsForServerComponent(ssi, store);
                    } else {
                        if (MetaUtilities.isDebug()) {
                            RuntimeException ex = new RuntimeException(
                                    m_bundle.getString("MetaUtilities.MdFactory.Disposed.txt"));
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                if (MetaUtilities.isDebug())
                    e.printStackTrace();
            }
        } else {
            if (m_defaultMdFactory != null) {
                try {
                    store = m_defaultMdFactory.createObjectStore(null, "getDeployedFlowsForServerComponent");
                    return getDeployedFlowsForServerComponent(ssi, store);
                } catch (Exception e) {
                    if (MetaUtilities.isDebug())
                        e.printStackTrace();
                }
            }
        }
        return new ArrayList<FlowInfo>();
    }

    public static List<FlowInfo> getDeployedFlowsForServerComponent(SchedulerServerInfo ssi, MdObjectStore store) throws SchedulerException {
        List<FlowInfo> results = new ArrayList<FlowInfo>();
        String strSelect = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[@Id='" +
                           ssi.getId() +
                           "']]\" />" + "<Templates><JFJob><JobActivities/><ComputeLocations/>" +
                           "<Properties/><Trees/><Steps/></JFJob><TransformationActivity>" +
                           "<Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>";
        try {
            MdFactory factory = store.getFactory();
            List<?> allSchedules =
                factory.getOMIUtil().getMetadataObjectsSubset(store, "A0000001." + ssi.getId().substring(0, 8), "JFJob",
                                                              8588, strSelect);
            for (Iterator<?> iter = allSchedules.iterator(); iter.hasNext(); ) {
                Object loc = iter.next();
                if (loc instanceof JFJob) {
                    JFJob flow = (JFJob) loc;
                    String role = flow.getTransformRole();
                    if (role.compareTo("") == 0) {
                        if (flow.getJobActivities().size() > 0) {
                            role = "SCHEDULER_FLOW";
                        } else {
                            role = "SCHEDULER_JOB";
                        }
                        flow.setTransformRole(role);
                    }
                    if ("SCHEDULER_FLOW".equals(role)) {
                        FlowInfo info = DeployedFlow.getInfo(flow, store, false);
                        results.add(info);
                    }
                }
            }
        } catch (MdException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }

        return results;
    }

    public static List<DeployedFlow> getDeployedFlowsForServerComponent(ServerComponent sc, MdObjectStore store) throws RemoteException,
                                                                                                                        MdException {
        List<DeployedFlow> results = new ArrayList<DeployedFlow>();
        String strSelect = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[@Id='" +
                           sc.getId() +
                           "']]\" />" + "<Templates><JFJob><JobActivities/><ComputeLocations/>" +
                           "<Properties/><Trees/><Steps/></JFJob><TransformationActivity>" +
                           "<Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>";
        MdFactory factory = store.getFactory();
        List<?> allSchedules =
            factory.getOMIUtil().getMetadataObjectsSubset(store, "A0000001." + sc.getRepositoryID(), "JFJob",
                                                          8588, strSelect);
        for (Iterator<?> iter = allSchedules.iterator(); iter.hasNext(); ) {
            Object loc = iter.next();
            if (loc instanceof JFJob) {
                JFJob flow = (JFJob) loc;
                String role = flow.getTransformRole();
                if (role.compareTo("") == 0) {
                    if (flow.getJobActivities().size() > 0) {
                        role = "SCHEDULER_FLOW";
                    } else {
                        role = "SCHEDULER_JOB";
                    }
                    flow.setTransformRole(role);
                }
                if ("SCHEDULER_FLOW".equals(role)) {
                    DeployedFlow dFlow = new DeployedFlow(flow, store);
                    results.add(dFlow);
                }
            }
        }
        return results;
    }

    public static List<JobInfo> getSubflowsFromRepository(MdStore store, String repos) throws MdException, RemoteException {
        String template = "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity></Templates>";
        String lightWeight = System.getProperty("schedulemgr.flowlist.light");
        if (lightWeight != null)
            template = "<Templates><JFJob><ComputeLocations/><Properties/><Trees/><Steps/></JFJob></Templates>";
        String selectXML = "<XMLSELECT search=\"*[@TransformRole='" + "SCHEDULER_FLOW" + "']\"/>" +
                           template;

        return (getSubflowsFromRepository(selectXML, store, repos));
    }

    public static List<JobInfo> getSubflowsFromRepository(String selectXML, MdStore store, String repos) throws MdException, RemoteException {
        List<JobInfo> flowlist = new ArrayList<JobInfo>();
        int flags = 532876;
        MdFactory factory = store.getFactory();
        List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
        int listsize = jfjobList.size();
        for (int i = 0; i < listsize; i++) {
            JFJob flow = (JFJob) jfjobList.get(i);
            String role = flow.getTransformRole();
            if ("SCHEDULER_FLOW".equals(role)) {
                try {
                    JobInfo info = new JobInfo(flow.getName(), null, null);
                    info.setDisplayOnly(true);
                    info.setDescription(flow.getDesc());
                    info.setId(flow.getFQID());
                    info.setAsSubflow();
                    Date d = DeployedFlow.getDateCreated(flow);
                    if (d != null) {
                        GregorianCalendar ccal = new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                    }
                    d = DeployedFlow.getDateModified(flow, (TransformationActivity) flow.getJobActivities().get(0));
                    if (d != null) {
                        GregorianCalendar mcal = new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
                    }
                    Tree folder = DeployedFlow.getFolder(flow);
                    if (folder != null) {
                        info.setLocation(MetaUtilities.getFolderLocation(folder));
                        info.setLocationId(folder.getId());
                    }
                    flowlist.add(info);
                } catch (RuntimeException e) {}
            }
        }
        String lightWeight = System.getProperty("schedulemgr.flowlist.light");
        if (lightWeight != null)
                System.gc();
        return flowlist;
    }
}
