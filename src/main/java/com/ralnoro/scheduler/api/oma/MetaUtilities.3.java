package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.api.servers.oozie.OozieScheduler;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSServiceProxy;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetaUtilities {
    private static final Logger LOGGER = LogManager.getLogger(MetaUtilities.class);
    private static Map<String, Scheduler> m_schedulerCache = Collections.synchronizedMap(new HashMap<>());
    private static boolean m_LSFAppServerResource = false;

    /**
     * Get the Scheduler object for the Scheduling Server defined in the SchedulerServerInfo structure. A cached scheduler
     * is returned when present. If the SchedulerServerInfo does not have a server id, null is returned; if it is null,
     * the default scheduler is returned.
     * 
     * @param ssi
     *            - SchedulerServerInfo structure for the SchedulingServer
     * @param store
     *            - object store used to look up the scheduling server
     * @return the Scheduler for the scheduling server, or null
     * @throws SchedulerException
     */
    public static Scheduler getSchedulingServer(SchedulerServerInfo ssi, MdObjectStore store) throws SchedulerException {
        try {
            ServerComponent sc = null;
            if (ssi != null) {
                String key = getSchedulerServerHash(ssi.getId(), store);
                Scheduler sch = m_schedulerCache.get(key);
                if (sch != null) return sch;

                if (ssi.getId() == null || ssi.getId().compareTo("null") == 0) {
                    return null;
                }

                // For scheduling services we will find them by id
                sc = getSchedulerServer(ssi, store);

                return getSchedulingServer(sc, ssi, m_LSFAppServerResource, true);
            }
            else {
                return getSchedulingServer(sc);
            }
        }
        catch (RemoteException ex) {
            final SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        catch (MdException ex) {
            final SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    /**
     * Determine the Scheduler applicable to schedulerServer. Firstly, look for a presence in the scheduler cache, and
     * secondly, try to detect its class identifier and create a new object.
     * 
     * @param schedulerServer
     *            - ServerComponent of interest.
     * @param ssi
     *            - SchedulerServerInfo structure to fill in.
     * @return a default LSF scheduler when schedulerServer is null, otherwise the Scheduler or null on an unknown type.
     * @throws RemoteException
     */
    public static Scheduler getSchedulingServer(ServerComponent schedulerServer, SchedulerServerInfo ssi)
            throws RemoteException {
        // If there is no scheduler server then create a default LSF scheduler
        if (schedulerServer == null) {
            return new LSFScheduler(null);
        }

        // We have a scheduling server
        String key = getSchedulerServerHash(schedulerServer.getId(), schedulerServer.getObjectStore());
        Scheduler sch = m_schedulerCache.get(key);
        if (sch != null) return sch;

        return getSchedulingServer(schedulerServer, ssi, m_LSFAppServerResource, true);
    }

    /**
     * Get the scheduler associated with the name of a scheduling server.
     * 
     * @param name
     *            - Name of a metadata object that is a scheduling server
     * @param store
     *            - defines the metadata server to search
     * @param repos
     *            - defines the metadata repository to search
     * @return the Scheduler, or null if none is found or the lookup fails
     */
    public static Scheduler getSchedulerFromName(String name, MdStore store, String repos) {
        try {
            String strSelect = "<XMLSELECT search=\"ServerComponent[@Name='" + name + "']\" />";
            MdFactory factory = store.getFactory();
            List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
            if (list.size() <= 0) {
                return null;
            }

            ServerComponent sc = (ServerComponent) list.get(0);
            SchedulerServerInfo ssi = new SchedulerServerInfo();
            return getSchedulingServer(sc, ssi, false, false);
        }
        catch (MdException e) {
            if (isDebug())
                e.printStackTrace();
        }
        catch (RemoteException e) {
            if (isDebug())
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the scheduling server for the server component of interest.
     * 
     * @param schedulerServer
     *            - ServerComponent that represents a scheduling server.
     * @param ssi
     *            - SchedulerServerInfo structure that is filled in from the metadata.
     * @param setAppServer
     *            - value for the scheduler's application server resource flag
     * @param allowConnection
     *            - whether the scheduler may be contacted to fetch its queues
     * @return the Scheduler, or null on an unknown class identifier
     * @throws RemoteException
     */
    private static Scheduler getSchedulingServer(ServerComponent schedulerServer, SchedulerServerInfo ssi, boolean setAppServer,
            boolean allowConnection) throws RemoteException {
        Scheduler scheduler = null;
        ssi.setName(schedulerServer.getName());
        String classid = schedulerServer.getClassIdentifier();
        ssi.setClassidDataBinding(classid);
        ssi.setId(schedulerServer.getId());
        ssi.setDescription(schedulerServer.getDesc());

        // Add more SS classid/scheduler types here.
        if (classid.compareTo("a1661499-5d7d-4fcc-8fc3-c6509853e116") == 0) {
            // Platform PM
            ssi.setTimezoneSupported(LSFScheduler.isTimezoneSupported(schedulerServer.getMajor(), schedulerServer.getMinor()));

            scheduler = new LSFScheduler(ssi);
            try {
                String host = "";
                String port = "";
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                }
                else {
                    LOGGER.debug("ERROR: Platform PM scheduler requires a connection."); //$NON-NLS-1$
                }

                ssi.setHost(host);
                ssi.setPort(port);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: Platform PM scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: Platform PM scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae") == 0) {
            // SAS Job Flow
            try {
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                String host = "";
                String port = ""; //$NON-NLS-1$
                String protocol = "http";

                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                    protocol = connection.getCommunicationProtocol();
                }
                else {
                    LOGGER.debug("ERROR: SAS Job Flow scheduler requires a connection."); //$NON-NLS-1$
                }

                ssi.setHost(host);
                ssi.setPort(port);
                ssi.setProtocol(protocol);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }

            try {
                ssi.setJobExecutionProvider("operatingSystem");

                // Extract properties
                AssociationList properties = schedulerServer.getProperties();
                int propsize = properties.size();
                for (int i = 0; i < propsize; i++) {
                    Property property;

                    property = (Property) properties.elementAt(i);

                    if (property.getPropertyName().equalsIgnoreCase("ExecutionType")) {
                        ssi.setJobExecutionProvider(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("ExecutionRESTAPI")) {
                        ssi.setRestApiPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("FlowOrchHost")) {
                        ssi.setFlowOrchestratorHost(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("FlowOrchPort")) {
                        ssi.setFlowOrchestratorPort(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("FlowOrchCommand")) {
                        String command = property.getDefaultValue();
                        if (CommandUtilities.needsQuoting(command)) {
                            if (command.contains("-config")) {
                                if (command.contains("-stdout") || command.contains("-stderr") || command.contains("-bufSize")) {
                                    // Quote the part before the first option and keep the options as they are
                                    String[] tokens = command.split(" -");
                                    command = CommandUtilities.quoteCommand(tokens[0]);
                                    for (int j = 1; j < tokens.length; j++) {
                                        command += " -" + tokens[j];
                                    }
                                }
                                else {
                                    String[] tokens = command.split("-config");
                                    if (tokens.length == 2) {
                                        String path = tokens[1];
                                        if (path.trim().indexOf(" ") > -1) {
                                            // The path contains a blank
                                            path = CommandUtilities.quoteCommand(path.trim());
                                        }
                                        command = "\"" + tokens[0].trim() + "\" -config " + path;
                                    }
                                    else {
                                        // Quote the leading part and append the "-config" pieces again
                                        command = CommandUtilities.quoteCommand(tokens[0]);
                                        for (int j = 1; j < tokens.length; j++) {
                                            command += " -config" + tokens[j];
                                        }
                                    }
                                }
                            }
                            else {
                                if (command.contains("-stdout") || command.contains("-stderr") || command.contains("-bufSize")) {
                                    // Quote the part before the first option and keep the options as they are
                                    String[] tokens = command.split(" -");
                                    command = CommandUtilities.quoteCommand(tokens[0]);
                                    for (int j = 1; j < tokens.length; j++) {
                                        command += " -" + tokens[j];
                                    }
                                }
                                else {
                                    // Add quotes around the whole command
                                    command = CommandUtilities.quoteCommand(command);
                                }
                            }
                        }

                        ssi.setFlowOrchestrationCommand(command);
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("OSTriggerCommand")) {
                        ssi.setTriggerCommand(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("OSCommandPath")) {
                        ssi.setOSCommandPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("AuthInfo")) {
                        String value = property.getDefaultValue();
                        if (value.endsWith(".authinfo")) {
                            ssi.setAuthInfo(value);
                        }
                        else {
                            ssi.setAuthInfo(CommandUtilities.createFullPath(value, ".authinfo", -1));
                        }
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("BufferSize")) {
                        ssi.setBufferSizeDataBinding(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("UseHA")) {
                        if (property.getDefaultValue().equalsIgnoreCase("1") || property.getDefaultValue().equalsIgnoreCase("true")) {
                            ssi.setUseHADataBinding(true);
                        }
                        else {
                            ssi.setUseHADataBinding(false);
                        }
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("java.naming.provider.url")) {
                        String value = property.getDefaultValue().trim();
                        ssi.setJavaNamingProviderUrlDataBinding(value);
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("java.naming.factory.initial")) {
                        ssi.setJavaNamingFactoryDataBinding(property.getDefaultValue());
                    }
                }

                // Look through the UsingComponents looking for the jes launcher, to get the Launcher connection
                try {
                    AssociationList components = schedulerServer.getUsingComponents();
                    for (Object component : components) {
                        ServerComponent sc = (ServerComponent) component;
                        if (!sc.getClassIdentifier().equals("3c2ac3d5-7094-4eac-911b-be34fc237044")) {
                            continue;
                        }
                        TCPIPConnection connection = (TCPIPConnection) sc.getSourceConnections().get(0);
                        String host = "";
                        String port = ""; //$NON-NLS-1$
                        String protocol = "http";

                        if (connection != null) {
                            host = connection.getHostName();
                            port = Integer.toString(connection.getPort());
                            protocol = connection.getApplicationProtocol();
                        }
                        else {
                            LOGGER.debug("ERROR: SAS Job Flow scheduler requires a connection to Launcher."); //$NON-NLS-1$
                        }
                        ssi.setFlowOrchestratorHost(host);
                        ssi.setFlowOrchestratorPort(port);
                        ssi.setProtocol(protocol);
                        break;
                    }
                }
                catch (MdException e) {
                    LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                    if (isDebug()) e.printStackTrace();
                }
                catch (java.lang.RuntimeException e) {
                    LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is malformed."); //$NON-NLS-1$
                    if (isDebug()) e.printStackTrace();
                }

                // Last safety net: To set JobExecutionProvider to "operatingSystem", if the REST property is missing
                if (ssi.getJobExecutionProvider().equals("REST")) {
                    // I check if RestAPIPath is null or empty just in case it was not set by the property values
                    if (ssi.getRestAPIPath() == null || ssi.getRestAPIPath().isEmpty()) {
                        String uri = getSASGridManagerRestURI(schedulerServer);
                        if (uri != null) {
                            ssi.setRestApiPath(uri);
                        }
                    }
                    // If I still cannot find a REST API URI, I set the execution provider to operatingSystem
                    if (ssi.getRestAPIPath() == null || ssi.getRestAPIPath().isEmpty()) {
                        ssi.setJobExecutionProvider("operatingSystem");
                    }
                }
                else if (ssi.getJobExecutionProvider().equals("Launcher")) {
                    if (ssi.getFlowOrchestratorHost() == null || ssi.getFlowOrchestratorPort() == null) {
                        ssi.setJobExecutionProvider("operatingSystem");
                    }
                }
                // Last safety net: To set the javaNamingFactory to the ActiveMQ factory, if it is not set externally
                if (ssi.getJavaNamingFactoryDataBinding() == null || ssi.getJavaNamingFactoryDataBinding().isEmpty()) {
                    ssi.setJavaNamingFactoryDataBinding("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
                }

                boolean useService = Boolean.parseBoolean(System.getProperty("SASJFS_RunningInsideScheduleManager", "false"));
                if (useService) {
                    scheduler = new SASJFSServiceProxy(ssi);
                }
                else {
                    scheduler = new SASJFScheduler(ssi);
                }
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("b379c9c1-89e0-4e72-ba43-6a416899b5dd") == 0) {
            // Operating System
            scheduler = new OSScheduler(ssi);

            try {
                // Process the connection
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                String host = "";
                String port = ""; //$NON-NLS-1$

                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                }
                else {
                    LOGGER.debug("ERROR: Operating System Services scheduler requires a connection."); //$NON-NLS-1$
                }

                ssi.setHost(host);
                ssi.setPort(port);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: Operating System Services scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: Operating System Services scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }

            try {
                // Extract properties
                AssociationList properties = schedulerServer.getProperties();
                int propsize = properties.size();
                for (int i = 0; i < propsize; i++) {
                    Property property;

                    property = (Property) properties.elementAt(i);

                    if (property.getPropertyName().equalsIgnoreCase("OutDir")) {
                        ssi.setOutDir(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("SubType")) {
                        ((SchedulerIMPL) scheduler).setSubtype(property.getDefaultValue());
                    }
                }
            }
            catch (Exception e) {
                LOGGER.debug("ERROR: Operating System Services scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("c8b4baf0-5f9f-488e-ba76-1201e1e81aef") == 0) {
            // Distributed In-Process services
            boolean useService = Boolean.parseBoolean(System.getProperty("DIP_RunningInsideScheduleManager", "false"));
            if (useService) {
                scheduler = new DIPServiceProxy(ssi);
            }
            else {
                Properties props = new Properties();
                try {
                    AssociationList properties = schedulerServer.getProperties();
                    for (int i = 0; i < properties.size(); i++) {
                        Property property = (Property) properties.elementAt(i);
                        props.setProperty(property.getPropertyName(), property.getDefaultValue());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                scheduler = new PIPScheduler(ssi, PIPScheduler.getLogger(), props);
                try {
                    // Process the connection
                    TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                    if (connection != null) {
                        String host = connection.getHostName();
                        String port = Integer.toString(connection.getPort());
                        ssi.setHost(host);
                        ssi.setPort(port);
                    }
                    else {
                        LOGGER.debug("ERROR: Distributed In-Process Services scheduler missing a connection."); //$NON-NLS-1$
                    }
                }
                catch (final MdException e) {
                    LOGGER.debug("ERROR: Distributed In-Process Services scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                    if (isDebug()) e.printStackTrace();
                }
                catch (java.lang.RuntimeException e) {
                    if (isDebug()) e.printStackTrace();
                }
            }
        }
        else if (classid.compareTo("ff3aab60-8926-4e88-8af3-4287787d7d7") == 0) {
            // Oozie
            scheduler = new OozieScheduler(ssi);
            try {
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                String host = "";
                String port = ""; //$NON-NLS-1$
                String protocol = "http";
                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                    protocol = connection.getApplicationProtocol();
                }
                else {
                    LOGGER.debug("ERROR: Oozie scheduler requires a connection."); //$NON-NLS-1$
                }
                ssi.setHost(host);
                ssi.setPort(port);
                ssi.setRestApiPath(protocol + "://" + host + ":" + port);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: Oozie scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: Oozie scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }

            try {
                // Extract properties
                AssociationList properties = schedulerServer.getProperties();
                int propsize = properties.size();
                String jobtracker = null;
                String webnamenode = null;
                String namenode = null;
                for (int i = 0; i < propsize; i++) {
                    Property property;

                    property = (Property) properties.elementAt(i);

                    if (property.getPropertyName().equalsIgnoreCase("Coordinator")) {
                        ssi.setCoordinatorPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("Workflow")) {
                        ssi.setWorkflowPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("HadoopConfig")) {
                        OozieScheduler.parseConfig(ssi, property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("CommonProperties")) {
                        ssi.setConfigPropertiesDataBinding(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("JobTracker")) {
                        jobtracker = property.getDefaultValue();
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("WebNameNode")) {
                        webnamenode = property.getDefaultValue();
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("NameNode")) {
                        namenode = property.getDefaultValue();
                    }
                }
                if (jobtracker != null && !jobtracker.isEmpty()) {
                    ssi.setJobTracker(jobtracker);
                }
                if (webnamenode != null && !webnamenode.isEmpty()) {
                    ssi.setWebNameNode(webnamenode);
                }
                if (namenode != null && !namenode.isEmpty()) {
                    ssi.setNameNode(namenode);
                }
            }
            catch (MdException e) {
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("c8b4baf0-5f9f-471e-ba76-1201e1e81aef") == 0) {
            // In-Process service
            scheduler = new IPScheduler(ssi);
        }
        else {
            // Unknown scheduler type
            return null;
        }

        if (scheduler != null) {
            // Copy the server component's product details onto the scheduler
            ((SchedulerIMPL)scheduler).setAppServerResource(setAppServer);
            ((SchedulerIMPL)scheduler).setProductName(schedulerServer.getProductName());
            ((SchedulerIMPL)scheduler).setSoftwareVersion(schedulerServer.getSoftwareVersion());
            ((SchedulerIMPL)scheduler).setMajorVersion(schedulerServer.getMajor());
            ((SchedulerIMPL)scheduler).setMinorVersion(schedulerServer.getMinor());

            // Only contact the scheduler for its queues when a connection is allowed
            if (allowConnection) 
            {
            	try 
            	{
            		LOGGER.debug("Attempting to get the queues for the scheduler.");
            		List<String> queues = ((SchedulerIMPL)scheduler).getQueues();
            		LOGGER.debug("Setting the queues for the scheduler.");
            		ssi.setQueueListDataBinding(queues);
            	}
				catch(Exception e)
				{
					LOGGER.debug(e.getMessage());
				}
            }

            // Add it to the scheduler cache
            String key = getSchedulerServerHash(scheduler.getServerComponent().getId(), schedulerServer.getObjectStore());
            m_schedulerCache.put(key, scheduler);
        }
        return scheduler;
    }

}
