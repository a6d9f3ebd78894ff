/*
 * Runs a blocking request server for a job-flow scheduler. It reads text commands from a JMS queue
 * and answers each one on a string, boolean or bytes queue. Flow definitions, their history and
 * job history are stored as line-based .dat files through a DAV persistence provider. The metadata
 * server supplies the scheduler settings, HA mode, the service id and grid credentials. Flow
 * control requests such as kill, suspend and resume, and the jobs that are running, are kept only
 * in static in-memory maps and lists that every instance shares. Construct the object first,
 * because that connects to metadata. Then call setDavPersistance, because several file methods use
 * the provider directly. Only then call initJMS, which does not return until an exit message
 * arrives.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import com.ralnoro.grid.representations.Job;
import com.ralnoro.grid.representations.ResourceNames;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.GridService;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSServiceSupport;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.sgmg.AuthenticationException;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIHelper;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSXMLFactory;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SGMGConfigurationUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.content.document.client.DocumentService;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.navigation.client.NavigationService;
import com.ralnoro.svcs.dav.client.DAVContentServiceInterface;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jms.UncategorizedJmsException;

public class JFSScheduleManager {

	/**
	 * Supplies the message formats used for the DAV load timing logs in getFlowXML and for the
	 * no-reader message in getFlowHistory.
	 */
	private static final ResourceBundle m_bundle = MetaUtilities
			.getMyResourceBundle(JFSScheduleManager.class);
	private static final Logger LOGGER = LogManager.getLogger(JFSScheduleManager.class);

	/**
	 * Folder names under the persistence root. Flow definition files, their history lines and the
	 * per-instance job history files all live in FlowFolder. SASJFSProperties.dat and
	 * FlowHistoryInstances.dat are read and written with an empty folder name.
	 */
	protected static final String FlowFolder = "FlowDef";
	protected static final String RunNowFlowFolder = "RunNowFlowDef";
	protected static final String FlowInstFolder = "FlowInst";
	
	protected static final String FlowFolderPrefix = FlowFolder + "_";
	protected static final String RunNowFolderPrefix = RunNowFlowFolder + "_";
	protected static final String FlowInstFolderPrefix = FlowInstFolder + "_";
	/**
	 * File names come from String.format: FlowDefinitionFile with "user1_Daily" gives
	 * "FlowDef_user1_Daily.dat", and FlowInstanceFile with "17" gives "FlowInst_17.dat". A
	 * definition file holds the flow XML on its first line, followed by history records with the
	 * newest first.
	 */
	protected static final String FlowDefinitionFile = FlowFolderPrefix + "%s.dat";
	protected static final String FlowInstanceFile = FlowInstFolderPrefix + "%s.dat";
	protected static final String RunNowFlowDefinitionFile = RunNowFolderPrefix + "%s.dat";
	protected static final String SASJFSPropertiesFile = "SASJFSProperties.dat";
	protected static final String FlowHistoryInstances = "FlowHistoryInstances.dat";
	
	/**
	 * A request is one text message made of the command and its arguments joined by ARGSEPARATOR,
	 * for example "saveflow_;_Daily_;_user1_;_<xml>_;_false". PARAMETERSEPARATOR joins the items
	 * of a list inside one argument or one reply. Both are passed to String.split as regexes, and
	 * neither contains a regex metacharacter.
	 */
	public static final String ARGSEPARATOR = "_;_";
	public static final String PARAMETERSEPARATOR = "_:_";
	public static final String RUNNABLE = "Runnable";
	public static final String KILL = "kill";
	public static final String SUSPEND = "suspend";
	public static final String RESUME = "resume";
	/**
	 * Every command constant ends with ARGSEPARATOR, so no constant is a prefix of another. For
	 * example, "getFlowTrigger_;_" does not match "getFlowTriggerId_;_...". This lets the
	 * startsWith chain in initJMS test the constants in any order.
	 */
	public static final String POSTFLOWXML = "saveflow" + ARGSEPARATOR;
	public static final String RESCHFLOWXML = "rescheduleflow" + ARGSEPARATOR;
	public static final String DELETEFLOWXML = "deleteflow" + ARGSEPARATOR;
	public static final String GETFLOWXML = "getFlow" + ARGSEPARATOR;
	public static final String GETFLOWPROP = "getFlowProp" + ARGSEPARATOR;
	public static final String GETGRIDCRED = "currentUser" + ARGSEPARATOR;
	public static final String POSTFLOWHISTORY = "saveHistory" + ARGSEPARATOR;
	public static final String POSTJOBHISTORY = "postJobHistory" + ARGSEPARATOR;
	public static final String POSTRUNNINGJOBINST = "postRunningJobInst" + ARGSEPARATOR;
	public static final String REMOVERUNNINGJOBINST = "removeRunningJobInst" + ARGSEPARATOR;
	public static final String KILLRUNNINGJOBINST = "killRunningJobInst" + ARGSEPARATOR;
	public static final String GETFLOWHISORY = "getHistory" + ARGSEPARATOR;
	public static final String GETFLOWSHISORY = "getFlowsHistory" + ARGSEPARATOR;
	public static final String GETSCHFLOW = "getScheduledFlows" + ARGSEPARATOR;
	public static final String VERIFYFLOWSCHED = "verifyFlowScheduled" + ARGSEPARATOR;
	public static final String GETFLOWINSTANCEID = "getFlowInstanceId" + ARGSEPARATOR;
	public static final String GETFLOWHISTORYINSTANCE = "getFlowHistoryInstance" + ARGSEPARATOR;
	public static final String GETFLOWTRIGGERID = "getFlowTriggerId" + ARGSEPARATOR;
	public static final String GETFLOWTRIGGER = "getFlowTrigger" + ARGSEPARATOR;
	public static final String GETFLOWID = "getFlowId" + ARGSEPARATOR;
	public static final String SETTRIGGERID = "setTriggerId" + ARGSEPARATOR;
	public static final String GETFLOWORCHCMD = "getFlowOrchestratorCommand" + ARGSEPARATOR;
	public static final String GETTRIGGERCMD = "getOSTriggerCommand" + ARGSEPARATOR;
	public static final String GETCRONTABPATH = "getCronTabPath" + ARGSEPARATOR;
	public static final String GETSGMGCONFIG = "getSGMGConfig" + ARGSEPARATOR;
	public static final String SETSGMGCONFIG = "setSGMGConfig" + ARGSEPARATOR;
	public static final String DELSGMGCONFIG = "deleteSGMGConfig" + ARGSEPARATOR;
	public static final String GETSERVICEID = "getServiceId" + ARGSEPARATOR;
	public static final String SETSERVICEID = "setServiceId" + ARGSEPARATOR;
	public static final String ISHA = "isHA" + ARGSEPARATOR;
	public static final String ISSCHEDULED = "isScheduled" + ARGSEPARATOR;
	public static final String FLOWSTATE = "flowstate" + ARGSEPARATOR;
	public static final String HOLDFLOW = "holdFlowInst" + ARGSEPARATOR;
	public static final String RELEASEFLOW = "releaseFlowInst" + ARGSEPARATOR;
	public static final String KILLFLOWINST = "killFlowInst" + ARGSEPARATOR;
	public static final String SUSPENDFLOWINST = "suspendFlowInst" + ARGSEPARATOR;
	public static final String RESUMEFLOWINST = "resumeFlowInst" + ARGSEPARATOR;
	public static final String FLOWINSTKILLED = "flowInstKilled" + ARGSEPARATOR;
	public static final String FLOWINSTSUSPENDED = "flowInstSuspended" + ARGSEPARATOR;
	public static final String FLOWINSTRESUMED = "flowInstResumed" + ARGSEPARATOR;
	public static final String GETRUNNINGJOBS = "getRunningJobs" + ARGSEPARATOR;
	public static final String GETSTDOUT = "getStdOut" + ARGSEPARATOR;
	public static final String GETSTDERR = "getStdErr" + ARGSEPARATOR;
	/**
	 * EXIT has no separator, so the request loop ends only when a message's text is exactly
	 * "exit". No reply is sent for it.
	 */
	public static final String EXIT = "exit";

	/**
	 * Mask value 8. getFlowHistory treats a completion mask exactly equal to it as a request for
	 * in-memory running flows only.
	 */
	public static final int COMPLETION_CODE_RUNNING = 1 << 3;
	
	/**
	 * These collections are static, so every instance in the JVM shares them. They are held only
	 * in memory.
	 */
	private static Map<String, String> m_allFlows = new HashMap<String, String>();
	private static Map<String, String> m_runningFlows = new HashMap<String, String>();
	private static Map<String,  ArrayList<String>> m_runningJobsforFlows = new HashMap<String,  ArrayList<String>>();
	/**
	 * Flow control requests, keyed by flow instance. A request command adds an entry and the
	 * orchestrator's acknowledgement removes one. ArrayList keeps duplicates and remove(Object)
	 * drops a single occurrence, so two kill requests need two FLOWINSTKILLED acknowledgements
	 * before FLOWSTATE reports Runnable again.
	 */
	private static List<String> m_killFlows = new ArrayList<String>();
	private static List<String> m_suspendFlows = new ArrayList<String>();
	private static List<String> m_resumeFlows = new ArrayList<String>();
	// instances whose orchestrator answered FLOWINSTSUSPENDED: held until resumed or released
	private static List<String> m_heldFlows = new ArrayList<String>();
	/**
	 * Maps a flow definition id to an instance id. The entry is set when GETFLOWXML fetches the
	 * definition, or when rebuildInstanceIndex parses history records.
	 */
	private static Map<String, String> m_instanceLookup = new HashMap<String, String>();
	/**
	 * Maps an instance id to its serialized history record. It is filled when history is posted
	 * and during searchIndexForHistoryInstance. getHistoryOfInstance checks it before scanning any
	 * files.
	 */
	private static Map<Long, String> m_cachedHistory = new HashMap<Long, String>();
	/**
	 * Per-flow history text, used only while no persistence provider is set (see
	 * getFlowHistoryReader).
	 */
	private static Map<String, String> m_inMemoryHistoryHolder = new HashMap<String, String>();
	
	/**
	 * Default history limits. maxHistories caps the lines in FlowHistoryInstances.dat, and
	 * maxFlowHistories caps the history lines in each flow definition file.
	 * configureSASJFSPorperties overwrites both from the persisted properties, and because they
	 * are static the new values apply to all instances.
	 */
	private static int maxHistories = 9998; 	
	private static int maxFlowHistories = 24; 			
	/**
	 * Passed as both timeout arguments to every grid call made from the request loop.
	 */
	private static int connTimeOut = 10; 			
	
	private SASJFScheduler m_scheduler = null;
	/**
	 * Metadata object for the scheduler server. The constructor sets it only when the stored host
	 * was "DEFAULT"; otherwise isUseHA loads it on first use.
	 */
	private ServerComponent m_sc = null;
	/**
	 * The scheduler's service id. When the user in GETRUNNINGJOBS or GETSCHFLOW equals this value,
	 * the reply covers every user's flows.
	 */
	private String m_serviceId = null;

	private SchedulerServerInfo m_schInfo = null;
	private String m_metahost = null;
	private String m_metaport = null;
	private UserContextInterface m_metadataUser = null;
	private MdObjectStore m_store = null;
	private String m_repos = null;	

	protected ClientLogger m_clientLogger;
	protected Properties m_config;
	
	protected DAVPersistence m_persistenceProvider;

	/**
	 * The SGMG resource configuration from the last SETSGMGCONFIG, held only in memory.
	 * GETSGMGCONFIG returns it and DELSGMGCONFIG resets it to empty.
	 */
	private String sgmgConfigString = "";
	
	private Thread m_FileEventThread;
	
	private MdFactorySupplier mdFactorySupplier = new MdFactorySupplier();

	static final int FILE_POLLING_CYCLE = 30000;

	/**
	 * Returns a new MdFactoryImpl on each call. getGridAuthorization gets its factory through this
	 * field, while initOMR builds its own factory directly.
	 */
	public static class MdFactorySupplier {
		public MdFactory getMdFactory() throws RemoteException, MdException {
			return new MdFactoryImpl();
		}
	}
	
	/**
	 * The constructor never throws. Failures are logged, and the fields not yet assigned stay
	 * null: m_store if initOMR failed, and m_schInfo, m_scheduler and m_sc if the scheduler lookup
	 * failed. RuntimeExceptions are logged at error level and everything else at debug level.
	 */
	public JFSScheduleManager(SchedulerServerInfo sch, UserContextInterface mdUser, String omrhost, String omrport, ClientLogger logger) {
		m_metahost = omrhost;
		m_metaport = omrport;
		m_metadataUser = mdUser;
		m_clientLogger = logger;

		// The id of the given server info is used unless metadata supplies one below. Without
		// either, the id is "NOTSET".
		m_serviceId = ((sch.getId() != null) ? sch.getId() : "NOTSET");

		try {

			// initOMR must run first, because the scheduler lookup below reads the m_store and
			// m_repos fields that it sets.
			initOMR(sch);

			Scheduler scheduler = MetaUtilities.getSchedulerFromName(sch.getName(),
					m_store, m_repos);

			// No scheduler with that name exists in metadata, so the caller's server info is used
			// unchanged.
			if (scheduler == null) {
				m_schInfo = sch;
			} else if (scheduler instanceof SASJFScheduler) {

				m_scheduler = (SASJFScheduler) scheduler;
				m_schInfo = scheduler.getServerComponent();

				// A stored host of "DEFAULT" is replaced by the caller's host in the server info
				// and in the first source connection. updateMetadataAll then writes the connection
				// change back to the metadata server.
				if (m_schInfo.getHost().equals("DEFAULT")) {
					m_schInfo.setHost(sch.getHost());

					m_sc = MetaUtilities.getSchedulerServer(m_schInfo,
							m_store, m_repos);
					// With HA on, the service id is read from the ServiceId property of the
					// metadata object. Otherwise it is generated from the flow orchestrator host.
					if (m_schInfo.isUseHADataBinding()) {
						// Check if primary Service Id, if not set the value to
						// ensure it will be.
						m_serviceId = MetaUtilities.getProperty(m_sc,
								"ServiceId");
					} else {
						m_serviceId = JMSUtilities
								.generatePrimaryId(m_schInfo.getFlowOrchestratorHost());
					}

					List connections = m_sc.getSourceConnections();
					if (connections != null && connections.size() > 0) {
						TCPIPConnection connection = (TCPIPConnection) connections
								.get(0);

						if (connection != null) {
							connection.setHostName(sch.getHost());
							m_sc.updateMetadataAll();
						}
					}
				}

				try {
					// A scheduler that cannot report its queues leaves the queue list of m_schInfo
					// as it was.
					List<String> queues = scheduler.getQueues();

					m_schInfo.setQueueListDataBinding(queues);
				} catch (Exception e) {
					// no queues in the definition; the queue list is left unchanged
					LOGGER.debug("Unable to determine queues for:" + m_schInfo.getName());
				}
			} else {
				LOGGER.debug("Given wrong scheduler type.");
			}

		} catch (RuntimeException rte) {
			LOGGER.error("Constructor: " + rte.getMessage());
		} catch (Throwable t) {
			LOGGER.debug("Constructor: " + t.getMessage());
		}
	}


	/**
	 * The DAV service argument only decides whether a provider is created. The provider itself is
	 * built from the document, folder and navigation services with an empty path. It is created at
	 * most once, yet every call with a provider present rewrites SASJFSProperties.dat. If
	 * construction fails, the error is logged, the provider stays null and no properties are
	 * written.
	 */
	public void setDavPersistance(DAVContentServiceInterface davContentService, DocumentService documentContentService,
			FolderService folderContentService, NavigationService navigationContentService) {
		if (davContentService != null && this.m_persistenceProvider == null) {
			
			try {
				this.m_persistenceProvider = new DAVPersistence(documentContentService, folderContentService,navigationContentService,  m_clientLogger, "");
			} catch (Exception e) {
				
				m_clientLogger.logMessage(Level.SEVERE, e);
			}
			
		}
		if (this.m_persistenceProvider == null) {
			m_clientLogger.logMessage(Level.SEVERE, "No persistence provided via DAV ");
		} else {
			persistSASJFSProperties();
		}
	}
	
	/**
	 * Connects with the scheduler's own credentials and picks the repository named Foundation,
	 * ignoring case. If several match, the last one wins; if none match, the first listed
	 * repository is used. It then creates the object store for later metadata lookups. Any failure
	 * is logged at debug level only and leaves m_store null.
	 */
	private void initOMR(SchedulerServerInfo sch) {
		MdFactory factory = null;
		try {
			factory = new MdFactoryImpl();
			factory.setDebug(false);
			factory.setLoggingEnabled(false);
			factory.getUtil().setOutputStream(System.out);
			factory.getUtil().setLogStream(System.out);
			factory.makeOMRConnection(m_metahost, m_metaport,
					sch.getUsername(), sch.getPassword());

			m_repos = null;
			List<?> repositories = factory.getOMIUtil().getRepositories();
			for (int i = 0; i < repositories.size(); i++) {
				CMetadata repository = (CMetadata) repositories.get(i);
				if (repository.getName().equalsIgnoreCase("Foundation")) {
					m_repos = repository.getId();
				}
			}
			if (m_repos == null) {
				m_repos = ((CMetadata) factory.getOMIUtil()
						.getRepositories().get(0)).getId();
			}
			this.m_store = factory.createObjectStore(null,
					"SASJFS_ScheduleManager");
		} catch (Exception e) {
			LOGGER.debug("intOMR: " + e.getMessage());
		}
	}

	public ClientLogger getLogger() {
		return m_clientLogger;
	}

	/**
	 * Blocks the calling thread while it serves the mid-tier request queue until "exit" arrives.
	 * Each reply goes to the string, check (boolean) or bytes queue according to its type, tagged
	 * with the request's ID and CALLER properties. Requests run one at a time on this thread, in
	 * arrival order.
	 */
	public void initJMS(Properties config) {

		// store reference for later use
		this.m_config = config;
		JMSServiceSupport jmsSupport = null;
		int jmsFailures = 0;

		Message msg = null;

		String id = "";
		String property = "";
		String inboundMsg = "";

		try {
			jmsSupport = new JMSServiceSupport(m_clientLogger, config);

			while (!inboundMsg.equals(EXIT)) {
				try {
					LOGGER.debug("Server queue m_midtierRequestQueue waiting for client queue inbound message on: "
							+ (m_config.getProperty("java.naming.provider.url")));

					msg = jmsSupport.getMidtierRequestQueueMsg();
					// A successful receive resets the failure count, so only consecutive JMS
					// failures lead to re-initialization below.
					jmsFailures = 0;

					// A receive that returns no message produces an empty text. That text matches
					// no command, and because msg is null it is not logged as unknown.
					if (msg != null) {
						id = msg.getStringProperty("ID");
						property = msg.getStringProperty("CALLER");
						if (msg instanceof TextMessage) {
							inboundMsg = ((TextMessage) msg).getText();
						} else {
							inboundMsg = msg.toString();
						}
						LOGGER.debug(String.format("m_midtierRequestQueue received: [%s]",
								inboundMsg));
					} else {
						inboundMsg = "";
					}

					// getFlowXml
					if (inboundMsg.startsWith(GETFLOWXML)) {

						String xml = "";
						
						// String.split drops trailing empty tokens, so a request whose last
						// argument is empty has one token fewer. Here it then fails the count
						// check and the reply is "".
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 4) {
							String flowDefId = tokens[1];
							boolean runNow = Boolean.parseBoolean(tokens[2]);
							String instanceId = tokens[3];
							
							if (runNow) {
								xml = getRunNowFlowXML(flowDefId);
							} else {
								xml = getFlowXML(flowDefId);
							}
							// Records which instance is fetching this definition, so
							// GETFLOWINSTANCEID can answer without scanning history files.
							m_instanceLookup.put(flowDefId, instanceId);
						}

						configureSASJFSPorperties();

						// send the response to the client
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), xml, id,
								property);
					}
					// getServiceId
					else if (inboundMsg.startsWith(GETSERVICEID)) {

						// Brings the HA flag in m_schInfo into line with the UseHA metadata
						// property. Turning HA on reloads the id from the ServiceId property;
						// turning it off generates a new id from the orchestrator host. If the
						// flag already matches, the current id is returned as is.
						if (isUseHA()) {
							// Get the Service Id and set it
							if (!m_schInfo.isUseHADataBinding()) {
								// reset
								m_serviceId = MetaUtilities.getProperty(m_sc,
										"ServiceId");

								m_schInfo.setUseHADataBinding(true);
							}
						} else {
							if (m_schInfo.isUseHADataBinding()) {
								m_serviceId = JMSUtilities
										.generatePrimaryId(m_schInfo.getFlowOrchestratorHost());

								m_schInfo.setUseHADataBinding(false);
							}
						}

						// send the response to the client
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), m_serviceId,
								id, property);
					}
					// isHA
					else if (inboundMsg.startsWith(ISHA)) {
						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), isUseHA(),
								id, property);
					} else if (inboundMsg.startsWith(ISSCHEDULED)) {
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 2) {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(),
									isScheduled(tokens[1]), id, property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					} else if (inboundMsg.startsWith(GETFLOWPROP)) {
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								getSASJFSProperties(), id, property);
					} else if (inboundMsg.startsWith(RESCHFLOWXML)) {
						// The whole message is converted before it is split, so the saved XML
						// stores each &quot; as ^^^. getFlowDef reads only the first line of a
						// definition file, so the definition must fit on a single line.
						inboundMsg = formatFlowDataForDat(inboundMsg);
						String rc = "-1";
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 3) {
							String flowDefId = tokens[1];
							String xml = tokens[2];
							rc = rescheduleFlowXML(xml, flowDefId);
						}
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), rc, id,
								property);
					} else if (inboundMsg.startsWith(POSTFLOWXML)) {
						String flowDefId = "";
						inboundMsg = formatFlowDataForDat(inboundMsg);
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 5) {
							String flowname = tokens[1];
							String userid = getUsernameNotBackSlashDataBinding(tokens[2]);
							String xml = tokens[3];
							boolean runNow = Boolean.parseBoolean(tokens[4]);

							if (runNow) {
								flowDefId = saveRunNowFlow(flowname, userid, xml);
							} else {
								flowDefId = saveFlow(flowname, userid, xml);
							}
						}
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), flowDefId, id,
								property);
					} else if (inboundMsg.startsWith(DELETEFLOWXML)) {

						// A request with no argument throws ArrayIndexOutOfBoundsException here.
						// The catch at the end of the loop logs it, and no reply is sent.
						String flowDefId = inboundMsg.split(ARGSEPARATOR)[1];

						boolean rc = deleteFlowXML(flowDefId);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), rc, id,
								property);
					} else if (inboundMsg.startsWith(GETGRIDCRED)) {
						String user = inboundMsg.split(ARGSEPARATOR)[1];
						PasswordAuthentication pa = getGridAuthorization(user);
						// With no identity, the empty reply goes to the string queue instead of
						// the bytes queue.
						if (pa != null) {
							// convert the password char array to byte array
							// *DO NOT USE (byte[]) pa get object cast with this
							// type
							// of sensitive data!*
							byte[] message = toBytes(pa.getPassword());

							jmsSupport.sendResponseToClient(jmsSupport.getBytesQueue(), message, id,
									property);
						} else {
							String message = "";
							jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), message,
									id, property);
						}
					} else if (inboundMsg.startsWith(POSTFLOWHISTORY)) {
						configureSASJFSPorperties();
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 4) {
							String flowDefId = tokens[1];
							String historyXml = tokens[2];
							String instanceId = tokens[3];

							// The record is written to the flow file first, then to the instance
							// index, which may trim older instances, and then to the cache.
							// instanceId must be numeric: otherwise new Long throws after both
							// files are written, and no reply is sent.
							publishHistory(flowDefId, historyXml);
							publishFlowHistory(flowDefId, instanceId);

							m_cachedHistory.put(new Long(instanceId), historyXml);

							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
									property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					} else if (inboundMsg.startsWith(POSTJOBHISTORY)) {
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 3) {
							String flowDefId = tokens[1];
							String sasJobHistory = tokens[2];
							
							persistJobHistory(flowDefId, sasJobHistory);
							
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
									property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					} else if (inboundMsg.startsWith(POSTRUNNINGJOBINST)) {
						// Appends the grid job id to the flow's list. The same id posted twice is
						// kept twice.
						ArrayList<String> jobInstances = new ArrayList<String>();
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 3) {
							String flowName = tokens[1];
							String jobGridId = tokens[2];
							if(m_runningJobsforFlows.containsKey(flowName)){
								jobInstances = m_runningJobsforFlows.get(flowName);
							}
							jobInstances.add(jobGridId);
							m_runningJobsforFlows.put(flowName, jobInstances);
						
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
									property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					
					} else if (inboundMsg.startsWith(REMOVERUNNINGJOBINST)) {
						ArrayList<String> jobInstances =new ArrayList<String>();
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 3) {
							String flowName = tokens[1];
							String jobGridId = tokens[2];
							// Removes one occurrence of the job id. Once the list is empty the
							// flow's entry is dropped, so GETRUNNINGJOBS no longer lists it. The
							// reply is true even when the flow or the job was not found.
							if(m_runningJobsforFlows.containsKey(flowName)){
								if(m_runningJobsforFlows.get(flowName).size() > 0 ) {
									jobInstances = m_runningJobsforFlows.get(flowName);
									if(jobInstances.contains(jobGridId)) {
										jobInstances.remove(jobGridId);
									}
									if(jobInstances.size() == 0){
										m_runningJobsforFlows.remove(flowName);
									}
								} 
								else {
									m_runningJobsforFlows.remove(flowName);
								}
							}
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
									property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					
					} else if (inboundMsg.startsWith(KILLRUNNINGJOBINST)) {
						ArrayList<String> jobInstances =new ArrayList<String>();
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 4) {
							String flowName = tokens[1];
							String user = getUsernameNotBackSlashDataBinding(tokens[2]);
							String pw = tokens[3];
							
							// The reply is true once cancellation has been attempted for each
							// listed job, whatever killRunningJobs returns. The jobs stay listed
							// until REMOVERUNNINGJOBINST removes them.
							killRunningJobs(flowName, user, pw, connTimeOut);
							
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
									property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					
					} else if (inboundMsg.startsWith(FLOWSTATE)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];

						// When an instance is on more than one list, kill takes precedence, then
						// suspend, then resume. An instance on no list is Runnable.
						String state = RUNNABLE;
						if (m_killFlows.contains(flowInst)) {
							state = KILL;
						} else if (m_suspendFlows.contains(flowInst)) {
							state = SUSPEND;
						} else if (m_resumeFlows.contains(flowInst)) {
							state = RESUME;
						}
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), state, id,
								property);
					} else if (inboundMsg.startsWith(KILLFLOWINST)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						m_killFlows.add(flowInst);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(SUSPENDFLOWINST)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						m_suspendFlows.add(flowInst);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(RESUMEFLOWINST)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						m_resumeFlows.add(flowInst);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(HOLDFLOW)) {
						// Holding a flow queues the same pending suspend as SUSPENDFLOWINST.
						m_suspendFlows.add(inboundMsg.split(ARGSEPARATOR)[1]);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(RELEASEFLOW)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						// A suspend that is still pending is simply withdrawn, and the
						// short-circuit leaves the held list alone. Otherwise a held instance
						// leaves the held list and gets a resume request, because ArrayList.add
						// returns true. If the instance is on neither list, the reply is false.
						boolean held = m_suspendFlows.remove(flowInst) || (m_heldFlows.remove(flowInst) && m_resumeFlows.add(flowInst));

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), held, id,
								property);
					} else if (inboundMsg.startsWith(GETFLOWINSTANCEID)) {
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						// Token 1 is not used here; the definition id is the third token. The
						// reply is "-1" if the id is still unknown after the index has been
						// rebuilt.
						String instanceId = (tokens.length >= 3) ? getInstanceId(tokens[2]) : null;

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								(instanceId != null) ? instanceId : "-1", id, property);
					} else if (inboundMsg.startsWith(GETRUNNINGJOBS)) {
						// flowDefId|jobId of the user's running jobs (all for the service id)
						String user = getUsernameNotBackSlashDataBinding(inboundMsg.split(ARGSEPARATOR)[1]);
						StringBuffer jobs = new StringBuffer();
						for (Map.Entry<String, ArrayList<String>> flow : m_runningJobsforFlows.entrySet()) {
							// Each job is listed as "flow|job" followed by PARAMETERSEPARATOR. For
							// example, flow user1_Daily with jobs j1 and j2 yields
							// "user1_Daily|j1_:_user1_Daily|j2_:_". The service id sees every
							// flow; any other user sees only flows whose key starts with that user
							// and "_".
							if (user.equals(m_serviceId) || flow.getKey().startsWith(user + "_")) {
								for (String jobId : flow.getValue()) {
									jobs.append(flow.getKey()).append('|').append(jobId).append(PARAMETERSEPARATOR);
								}
							}
						}
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), jobs.toString(), id,
								property);
					} else if (inboundMsg.startsWith(GETSTDOUT) || inboundMsg.startsWith(GETSTDERR)) {
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						// Token 1 is the flow instance and token 2 is the job id or name. Fewer
						// tokens give an empty reply.
						String output = (tokens.length >= 3) ? getJobOutput(tokens[1], tokens[2],
								inboundMsg.startsWith(GETSTDOUT) ? "|Stdout=" : "|Stderr=") : "";

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), output, id,
								property);
					} else if (inboundMsg.startsWith(FLOWINSTKILLED)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						m_killFlows.remove(flowInst);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(FLOWINSTSUSPENDED)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						// The orchestrator has acted on the suspend, so the instance moves from
						// pending to held. From there RELEASEFLOW can turn it into a resume
						// request.
						m_suspendFlows.remove(flowInst);
						m_heldFlows.add(flowInst);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(FLOWINSTRESUMED)) {
						String flowInst = inboundMsg.split(ARGSEPARATOR)[1];
						m_resumeFlows.remove(flowInst);
						m_heldFlows.remove(flowInst);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (inboundMsg.startsWith(GETFLOWHISORY)) {

						// Each matching history is sent on its own line, in its serialized form.
						HistorySearchOptions hisSearchOpt = HistorySearchOptions
								.createFromSerializedForm(inboundMsg.split(ARGSEPARATOR)[1]);

						StringBuffer history = new StringBuffer();
						for (FlowHistory flowHistory : getFlowHistory(hisSearchOpt)) {
							history.append(((SASJFSFlowHistory) flowHistory).toSerializedForm()).append('\n');
						}
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), history.toString(), id,
								property);
					} else if (inboundMsg.startsWith(GETFLOWSHISORY)) {
						String historiesString = "";
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						
						if (tokens.length >= 4) {
							String user = getUsernameNotBackSlashDataBinding(tokens[1]);
							String[] flows = tokens[2].split(PARAMETERSEPARATOR);
							// An empty count becomes 0, which means no per-flow limit. A
							// non-numeric count throws, the error is logged below and no reply is
							// sent.
							int count = tokens[3].isEmpty() ? 0 :Integer.parseInt(tokens[3]);							
						
							SASJFSFlowHistory[] histories = getFlowHistories(user, flows, count);						
							
							for (SASJFSFlowHistory history  :  histories){
								historiesString = historiesString + history.toSerializedForm() + PARAMETERSEPARATOR;
							}
						}
						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), historiesString, id,
								property);
					} else if (inboundMsg.startsWith(GETFLOWHISTORYINSTANCE)) {
						String instanceId = inboundMsg.split(ARGSEPARATOR)[1];

						String history = getHistoryOfInstance(instanceId);

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), history, id,
								property);
					} else if (inboundMsg.startsWith(GETSCHFLOW)) {

						// When the service id is passed, every user's scheduled flows are
						// returned.
						String userId = getUsernameNotBackSlashDataBinding(inboundMsg.split(ARGSEPARATOR)[1]);
						String flowsXML = getScheduledFlows(userId);

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(), flowsXML, id,
								property);
					} else if (inboundMsg.startsWith(VERIFYFLOWSCHED)) {
						String flowDefId = inboundMsg.split(ARGSEPARATOR)[1];

						boolean isFlowScheduled = verifyFlowScheduled(flowDefId);

						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(),
								isFlowScheduled, id, property);
					} else if (inboundMsg.startsWith(SETTRIGGERID)) {
						boolean setTrigger = false;
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 3) {
							String flowDefId = tokens[1];
							String triggerDefId = tokens[2];

							setTrigger = setTriggerId(flowDefId, triggerDefId);
						}

						jmsSupport
								.sendResponseToClient(jmsSupport.getCheckQueue(), setTrigger, id, property);
					} else if (inboundMsg.startsWith(GETFLOWTRIGGER)) {
						String flowDefId = inboundMsg.split(ARGSEPARATOR)[1];

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								getTriggerXMLFromFlowXML(getFlowXML(flowDefId)), id, property);
					} else if (inboundMsg.startsWith(GETFLOWTRIGGERID)) {
						String flowDefId = inboundMsg.split(ARGSEPARATOR)[1];

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								getTriggerId(flowDefId), id, property);

					} else if (inboundMsg.startsWith(GETFLOWID)) {
						String flowId = "";
						String flowDefId = inboundMsg.split(ARGSEPARATOR)[1];
						flowId = getFlowId(getFlowXML(flowDefId));

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								String.valueOf(flowId), id, property);
					}
					// GetFlowOrchestratorCommand
					else if (inboundMsg.startsWith(GETFLOWORCHCMD)) {

						String command = getFlowOrchestratorCommand();

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								String.valueOf(command), id, property);
					}
					// GetTriggerCommand
					else if (inboundMsg.startsWith(GETTRIGGERCMD)) {

						String command = getTriggerCommand();

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								String.valueOf(command), id, property);
					}
					// GetCronTabPath
					else if (inboundMsg.startsWith(GETCRONTABPATH)) {

						String path = getCronTabPath();

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								String.valueOf(path), id, property);
					}
					// SetServiceId
					else if (inboundMsg.startsWith(SETSERVICEID)) {

						String serviceId = inboundMsg.split(ARGSEPARATOR)[1];

						// The new id replaces m_serviceId and is saved to the ServiceId metadata
						// property only in HA mode. Otherwise the reply is false and the id does
						// not change.
						if(isUseHA()){
							m_serviceId = serviceId;

							MdObjectStore store = (MdObjectStore) m_sc.getObjectStore();

							MetaUtilities.setProperty(m_sc, "ServiceId",
									store.getFactory(), store, m_serviceId);
							m_sc.updateMetadataAll();

							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
									property);}else {
										jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
												property);
									}

					}
					// getSGMGProperties
					else if (inboundMsg.startsWith(GETSGMGCONFIG)) {

						jmsSupport.sendResponseToClient(jmsSupport.getStringQueue(),
								String.valueOf(sgmgConfigString), id, property);
					}
					// setSGMGProperties
					else if (inboundMsg.startsWith(SETSGMGCONFIG)) {
						String[] tokens = inboundMsg.split(ARGSEPARATOR);
						if (tokens.length >= 4) {
							String user = tokens[1];
							String pw = tokens[2];
							String sgmgPath = tokens[3];

							// These credentials are used only for this one grid call; they are not
							// kept.
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(),
									configSGMGproperties(user, pw, sgmgPath, connTimeOut), id,
									property);
						} else {
							jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), false, id,
									property);
						}
					}
					// delSGMGProperties
					else if (inboundMsg.startsWith(DELSGMGCONFIG)) {
						sgmgConfigString = "";
						jmsSupport.sendResponseToClient(jmsSupport.getCheckQueue(), true, id,
								property);
					} else if (msg != null) {
						LOGGER.debug("Unknown command: " + inboundMsg.split(ARGSEPARATOR)[0]);
					}

				} catch (UncategorizedJmsException ue) {
					jmsFailures++;
					LOGGER.debug("JMS Failure count" + jmsFailures);
					LOGGER.debug(ue.toString());

					// After ten consecutive failures a new JMSServiceSupport replaces the old one
					// and the count starts again.
					if (jmsFailures >= 10) {
						LOGGER.error(ue.toString());
						LOGGER.debug("Re-initializing JMS service ...");
						jmsSupport = new JMSServiceSupport(m_clientLogger, config);
						jmsFailures = 0;
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					LOGGER.error(e.toString());
				}
			}
			LOGGER.debug("Client message 'exit' received. Server shutting down...");

		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * After normalizeSpace, every &quot; becomes ^^^. formatDatFlowForFlowInfo reverses that
	 * replacement.
	 */
	public String formatFlowDataForDat(String flowData) {
		return CLIHelper.normalizeSpace(flowData).replace("&quot;", "^^^");
	}

	/**
	 * Removes every newline and turns ^^^ back into &quot;.
	 */
	public static String formatDatFlowForFlowInfo(String datFlow) {
		return datFlow.replace("\n", "").replace("^^^", "&quot;");
	}

	/**
	 * Writes the serialized SASJFS properties as the single line of SASJFSProperties.dat. An empty
	 * serialized form writes nothing but still reports success. The result is false only when
	 * there is no writer or the append fails.
	 */
	private boolean persistSASJFSProperties() {
		String properties = SASJFSProperties.toSerializedForm();
		boolean propertiesPersisted = false;

		BufferedWriter wr = (BufferedWriter) this.getFlowDefinitionWriter("",
				SASJFSPropertiesFile);
		if (wr != null) {
			try {
				if (!properties.isEmpty()) {
					wr.append(properties);
					wr.newLine();
				}
				propertiesPersisted = true;
			} catch (IOException e) {
				LOGGER.error("Error saving SGMG properties to DAV" + e.getMessage());
			} finally {
				try {
					wr.close();
				} catch (IOException e) {
					LOGGER.error("Error saving SGMG properties to DAV" + e.getMessage());
				}
			}
		}

		return propertiesPersisted;
	}

	/**
	 * The first UseHA property found decides the result: true for "1" or "true" in any case, false
	 * for any other value. If the property is absent or the lookup throws, the flag stored in
	 * m_schInfo is used instead.
	 */
	private boolean isUseHA() {

		try {
			if (m_sc == null) {
				m_sc = MetaUtilities.getSchedulerServer(m_schInfo, m_store, m_repos);
			}
			AssociationList properties = m_sc.getProperties(true);

			if (properties != null) {
				int propsize = properties.size();

				for (int i = 0; i < propsize; i++) {
					Property property = null;

					property = (Property) properties.elementAt(i);

					if (property.getPropertyName().equalsIgnoreCase("UseHA")) {
						if (property.getDefaultValue().equalsIgnoreCase("1")
								|| property.getDefaultValue().equalsIgnoreCase("true")) {
							return true;
						}
						return false;
					}
				}
			}
		} catch (Exception e) {
			return m_schInfo.isUseHADataBinding();
		}

		return m_schInfo.isUseHADataBinding();
	}

	/**
	 * A null or empty id returns false without reading any files. Otherwise every file in
	 * FlowFolder is read. Only first lines containing "xmlFlowDef" are compared, by their
	 * FlowDefId attribute.
	 */
	private boolean isScheduled(String flowId) {

		if (flowId == null || flowId.isEmpty()) {
			return false;
		}

		FilenameFilter emptyFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return true;
			}
		};
		List<String> files = this.m_persistenceProvider.listFiles(FlowFolder,emptyFilter);
		
		for (String file : files){
				String flowXML = getFlowDef(FlowFolder, file);
				
				if (flowXML.contains("xmlFlowDef")){
					String id = getFlowDefId(flowXML);
					
					if (flowId.equals(id))
						return true;
				}
		}

		return false;
	}

	/**
	 * Reloads both static history limits from SASJFSProperties.dat, so later trimming uses the
	 * persisted values.
	 */
	private void configureSASJFSPorperties() {

		SASJFSProperties prop = SASJFSProperties
				.getPropertiesFromString(getSASJFSProperties());
		
		maxFlowHistories = prop.getMaxFlowHistories();
		maxHistories = prop.getMaxHistories();
	}
	
	
	/**
	 * A flow with no recorded jobs returns true. Otherwise cancellation is attempted for every
	 * job, and the result is false if any single job did not reach the canceled state.
	 */
	protected boolean killRunningJobs(String flowName, String user, String pw, int timeOut) {
		ArrayList<String> jobs;
		boolean rc = true;
		
		jobs = m_runningJobsforFlows.get(flowName);
		if (jobs == null) {
			return rc;
		}
		for(String jobId : jobs){
			if(!changeStateofRunningJobs(jobId,"canceled", user,pw, timeOut)){
				rc = false;
			}
		}
			
		return rc;
	}
	
	/**
	 * With processes URL P, job j1 and command canceled, the request goes to
	 * P/j1/state?value=canceled. The result is true only when the job state returned equals the
	 * command. With no REST API path, or when a caught exception occurs, it is false.
	 */
	protected boolean changeStateofRunningJobs(String jobId, String command, String user, String pw, int timeOut) {

		boolean rc = false;
		String restApiPath = m_schInfo.getRestAPIPath();
		String procStatusUrl = "";
		
		if (restApiPath != null && !restApiPath.isEmpty()) {

			GridService grid = new GridService(restApiPath);

			procStatusUrl = grid.getGridProcessesUrl() + "/" + jobId + "/state?value="+command;
			LOGGER.info(String.format("Beginning status check for Job id: %s",
					jobId));
			try {
				Job job = grid.getJobStatus(procStatusUrl, new PasswordAuthentication(user,pw.toCharArray()), timeOut, timeOut);
			
				if(command.equals(job.getProcessingInfo().getState())){
					rc = true;
				}
			
			} catch (UnsupportedEncodingException e) {
				LOGGER.error("Error changing state of job for: " + procStatusUrl + e.getMessage());
			} catch (MalformedURLException e) {
				LOGGER.error("Error changing state of job for: " + procStatusUrl + e.getMessage());
			} catch (AuthenticationException e) {
				LOGGER.error("Error changing state of job for: " + procStatusUrl + e.getMessage());
			} 
		}
		return rc;
	}
	
	/**
	 * Returns null when no persistence provider is set. Callers cast the result to BufferedReader,
	 * so the provider must return one.
	 */
	protected Reader getFlowDefinitionReader(String folder, String fileName) {
		if (this.m_persistenceProvider == null)
			return null;

		return this.m_persistenceProvider.getReader(folder, fileName);
	}
	
	/**
	 * Returns null when no persistence provider is set. Callers cast the result to BufferedWriter.
	 */
	protected Writer getFlowDefinitionWriter(String folder, String fileName) {
		if (this.m_persistenceProvider == null)
			return null;

		return this.m_persistenceProvider.getWriter(folder, fileName);
	}

	/**
	 * Without a provider, history comes from the in-memory map. An unknown flow gets an empty
	 * entry and an empty reader, so callers always get a non-null reader.
	 */
	protected Reader getFlowHistoryReader(String flow) {
		if (this.m_persistenceProvider == null) {
			synchronized (m_inMemoryHistoryHolder) {
				String history = m_inMemoryHistoryHolder.get(flow);
				if (history == null) {
					history = "";
					m_inMemoryHistoryHolder.put(flow, history);
				}
				StringReader reader = new StringReader(history);
				return reader;
			}

		}
		return this.m_persistenceProvider.getReader(FlowFolder, flow);
	}
	

	/**
	 * Prefixes the flow name with the user and "_" unless it already starts that way: ("Daily",
	 * "user1") gives "user1_Daily", and ("user1_Daily", "user1") is unchanged. A null or blank
	 * user leaves the name unchanged.
	 */
	public static String genFlowDefinitionId(String flowname, String userid) {
		if (userid != null && userid.trim().length() > 0
				&& (!flowname.startsWith(userid + "_"))) { // flow name + user (userid)
			flowname = userid + "_" + flowname;
		}
		return flowname;
	}
	
	private boolean configSGMGproperties(String user, String pw,
			String sgmgPath, int timeOUt) {

		boolean configured = false;

		GridService sgmgConfig = new GridService(sgmgPath);

		try {
			ResourceNames rsrcNames = sgmgConfig.getAllResources(
					new PasswordAuthentication(user, pw.toCharArray()), timeOUt,
					timeOUt);
			
			if (rsrcNames != null) {
				SGMGConfigurationUtilities sgmgConfg = new SGMGConfigurationUtilities();
				// The serialized form is kept even when it does not count as configured, so
				// GETSGMGCONFIG returns it either way.
				sgmgConfigString = sgmgConfg.toSerializedForm(rsrcNames);
				
				String[] splitString = sgmgConfigString.split(ARGSEPARATOR);
				
				// Only a form that splits into exactly five parts counts as a complete
				// configuration.
				if (splitString.length == 5)
					configured = true;
			}
		} catch (SasPasswordEncodingException e) {
			LOGGER.error("Error retrieving SGMG properties for path: " + sgmgPath + e.getMessage());
		} catch (IOException e) {
			LOGGER.error("Error retrieving SGMG properties for path: " + sgmgPath + e.getMessage());
		} catch (AuthenticationException e) {
			LOGGER.error("Error retrieving SGMG properties for path: " + sgmgPath + e.getMessage());
		} catch (Exception e) {
			LOGGER.error("Error retrieving SGMG properties for path: " + sgmgPath + e.getMessage());
		}

		return configured;
	}

	private String saveFlow(String flowname, String userid, String flowData) {
	
		return saveFlowXML(FlowFolder, flowData, genFlowDefinitionId(flowname, userid));
	}

	private String saveRunNowFlow(String flowname, String userid,
			String flowData) {
		
		return saveFlowXML(RunNowFlowFolder, flowData, genFlowDefinitionId(flowname, userid));
	}

	/**
	 * Rescheduling keeps the caller's definition id and writes only to the scheduled flow folder.
	 */
	private String rescheduleFlowXML(String flowData, String flowDefId) {
		
		return saveFlowXML(FlowFolder, flowData, flowDefId);
	}
	
	private String saveFlowXML(String folder, String flowData, String flowDefId) {
		ArrayList<String> flowDataRecords = new ArrayList<String>();
		String fileName = "";
		try {
			fileName =  String.format(FlowDefinitionFile, flowDefId);
			flowDataRecords = getFlowDatFileContents(folder, fileName);
		} catch (IOException e) {
			LOGGER.error("Error persisting FlowInfo: " + e.getMessage());
		}
		
		if(flowDataRecords.size() > 0) {
			flowDataRecords.set(0, flowData);
		} else {
			flowDataRecords.add(flowData);
		}
		
		
		persistFlowData(folder, fileName, flowDataRecords);

			return flowDefId;
	}

	private boolean deleteFlowXML(String flowDefId) {
		boolean delSchFlow = this.m_persistenceProvider.delete(FlowFolder, String.format(FlowDefinitionFile, flowDefId));
		boolean delRunNowFlow = this.m_persistenceProvider.delete(RunNowFlowFolder, String.format(FlowDefinitionFile, flowDefId));
		// Deletes the definition from both the scheduled and the run-now folders. The result is
		// true if either delete succeeded.
		return delSchFlow || delRunNowFlow;
	}
	
	private String getRunNowFlowXML(String flowDefId) {
		
		return addSchSrvInfoToFlowXML(getFlowXML(RunNowFlowFolder, flowDefId));
	}
	
	private String getFlowXML(String flowDefId) {
		return addSchSrvInfoToFlowXML(getFlowXML(FlowFolder, flowDefId));
	}
	
	/**
	 * If the Scheduler element carries an Id, the stored scheduler details are replaced with
	 * current ones from metadata. Without an Id, or if the lookup fails, the XML is returned
	 * unchanged.
	 */
	private String addSchSrvInfoToFlowXML(String flowXML) {
		String ssiId = getSchSrvInfoId(flowXML);
		
		if (!ssiId.isEmpty()){
			try {
				SchedulerServerInfo ssi = new SchedulerServerInfo();
				ssi.setId(ssiId);
				Scheduler sch = MetaUtilities.getSchedulingServer(ssi, m_store);
				SchedulerServerInfo schSsi = sch.getServerComponent();
				flowXML = addSchSrvInfoToFlowXML(flowXML, schSsi);
			} catch (SchedulerException e) {
				e.printStackTrace();
			}
		}
		
		return flowXML;
	}

	private String getFlowId(String flowXML){
		
		// Returns the first Id value after "<FlowDef". For example, '<FlowDef Id="7"
		// FlowDefId="user1_Daily">' gives "7".
		String flowXml = flowXML.split("<FlowDef")[1].split("Id=\\\"")[1].split("\"")[0];
		
		return flowXml;
	}
	
	private String getFlowDefId(String flowXML){
		
		// Returns the FlowDefId value after "<FlowDef". For example, '<FlowDef Id="7"
		// FlowDefId="user1_Daily">' gives "user1_Daily".
		String flowXml = flowXML.split("<FlowDef")[1].split("FlowDefId=\\\"")[1].split("\"")[0];
		
		return flowXml;
	}
	
	/**
	 * Returns null without a provider. Otherwise it reads the first line of FlowDef_<id>.dat in
	 * the given folder, logging how long the DAV read took.
	 */
	private String getFlowXML(String folder, String flowDefId) {
		String flowData = null;

		if (this.m_persistenceProvider == null)
			return flowData;

		String message = MessageFormat.format(
				m_bundle.getString("JFSScheduleManager.loadFlowFromDav.Start.info.fmt"),
				this.m_persistenceProvider.getPath());
		LOGGER.info(message);

		long startTime = System.currentTimeMillis();
		    	   
		flowData = getFlowDef(folder, String.format(FlowDefinitionFile, flowDefId));

		long endTime = System.currentTimeMillis();

		message = MessageFormat
				.format(m_bundle
						.getString("JFSScheduleManager.loadFlowFromDav.Finished.info.fmt"),
						(endTime - startTime));
		LOGGER.info(message);

		return flowData;
	}
	
	/**
	 * Replaces the text between the first "<Scheduler" and the next "/>" with the generated
	 * scheduler XML. For example, 'A<Scheduler Id="s1"/>B' becomes "A<Scheduler " + generated +
	 * "/>B". The generated XML goes through formatFlowDataForDat so it stays in the stored
	 * one-line form.
	 */
	private String addSchSrvInfoToFlowXML(String flowXML, SchedulerServerInfo ssi)
			throws SchedulerException { 

		String[] schSplit = flowXML.split("<Scheduler");
		String flowInfo = schSplit[0] + "<"
				+ "Scheduler" + " ";

		String[] schEndParamSplit = schSplit[1].split("/>");
		flowInfo += formatFlowDataForDat(SASJFSXMLFactory
				.generateSchedulerInfoXML(ssi));

		for (int i = 1; i < schEndParamSplit.length; i++) {
			flowInfo += "/>";
			flowInfo += schEndParamSplit[i];
		}

		return flowInfo;
	}

	private String getSchSrvInfoId(String flowXML) {
		String[] schSplit = flowXML.split("<Scheduler");
		if (schSplit.length > 1) {
			// The leading space means only an attribute named exactly Id matches, not one whose
			// name just ends in Id. For example, '<Scheduler Name="a" Id="s1"/>' gives "s1"; no Id
			// attribute gives "".
			String[] schIdParamSplit = schSplit[1].split(" Id=\"");
			if (schIdParamSplit.length > 1) {
				String[] schParamSplit = schIdParamSplit[1].split("\"");
				return schParamSplit[0];
			}
		}
		return "";
	}

	/**
	 * Asks the auth server for an identity for the user and opens a separate metadata connection
	 * as that identity. It picks the Foundation repository, or else the first one, the same way
	 * initOMR does. It then reads the user's grid login from the scheduler definition. Any
	 * exception is logged and gives null.
	 */
	private PasswordAuthentication getGridAuthorization(String user) {
		try {
			UserIdentityInterface uId = m_metadataUser.getAuthServer()
					.generatePassword(user);
			String userId = (String) ((uId != null) ? uId.getPrincipal() : null);
			SealedString password = new SealedString(
					(uId != null) ? uId.getCredential().toString() : "");
			
			
			MdFactory factory = null;
			
				if (password == null) {
					return null;
				}
				factory = mdFactorySupplier.getMdFactory();
				factory.setDebug(false);
				factory.setLoggingEnabled(false);
				factory.getUtil().setOutputStream(
						System.out);
				factory.getUtil().setLogStream(System.out);
				factory.makeOMRConnection(m_metahost,
						m_metaport, userId,
						String.valueOf(password.getCharacters()));
				String md_repos = null;
				List<?> repositories = factory.getOMIUtil()
						.getRepositories();
				for (int i = 0; i < repositories.size(); i++) {
					CMetadata repository = (CMetadata) repositories
							.get(i);
					if (repository.getName().equalsIgnoreCase(
							"Foundation")) {
						md_repos = repository.getId();
					}
				}
				if (md_repos == null) {
					md_repos = ((CMetadata) factory.getOMIUtil()
							.getRepositories().get(0)).getId();
				}
				MdObjectStore md_store = factory.createObjectStore(
						null, "SASJFS_ScheduleManager");

				try {
					return MetaUtilities.getLoginIdentityForGrid(m_schInfo, user,md_store, md_repos);
				} finally {
					// The per-call object store is disposed whether the grid login lookup returns
					// or throws.
					md_store.dispose();
				}
		}catch (SchedulerException e) {
			LOGGER.error(e.toString());
		} catch (ServiceException e) {
			LOGGER.error(e.toString());
		} catch (IllegalStateException e) {
			LOGGER.error(e.toString());
		} catch (RemoteException e) {
			LOGGER.error(e.toString());
		} catch (MdException e) {
			LOGGER.error(e.toString());
		} catch (Exception e) {
			LOGGER.error(e.toString());
		}
	return null;
		
	}

	/**
	 * Rewrites the first Id inside the TriggerEvents block of the scheduled flow and saves it
	 * back, keeping its history lines. Any exception, such as an XML without TriggerEvents, makes
	 * the result false.
	 */
	private boolean setTriggerId(String flowDefId, String triggerId) {
		boolean isSaved = false;
		try {
			String flowXML = getFlowXML(flowDefId);

			if (flowXML != null) {
				String flowXMLWithTriggerId = addTriggerXMLToFlowXML(
						addTriggerIdToTriggerXML(
								getTriggerXMLFromFlowXML(flowXML), triggerId),
						flowXML);
				
				saveFlowXML(FlowFolder, flowXMLWithTriggerId, flowDefId);
				
				isSaved = true;
			}
		} catch (Exception e) {
			// the trigger id is reported as not saved
		}
		return isSaved;

	}

	private String addTriggerXMLToFlowXML(String triggerXML, String flowXML) {
		String[] flowStrings = flowXML.split("<TriggerEvents");
		String[] triggerStrings = flowStrings[1].split("TriggerEvents>");

		// Keeps the text before the first "<TriggerEvents", inserts the new block, and keeps the
		// text after the first "TriggerEvents>". For example, 'P<TriggerEvents
		// Id="1">x</TriggerEvents>S' becomes P + block + S.
		return flowStrings[0] + triggerXML + triggerStrings[1];
	}

	private String getTriggerId(String flowDefId) {
		return getTriggerIdFromXML(getTriggerXMLFromFlowXML(getFlowXML(flowDefId)));
	}

	private String getTriggerXMLFromFlowXML(String flowXML) {
		String triggers = "<TriggerEvents";
		// Takes the text between the first two occurrences of "TriggerEvents" and re-adds both
		// ends. For example, 'P<TriggerEvents Id="1">x</TriggerEvents>S' gives '<TriggerEvents
		// Id="1">x</TriggerEvents>'.
		triggers += flowXML.split("TriggerEvents")[1];
		triggers += "TriggerEvents>";
		return triggers;
	}

	private String addTriggerIdToTriggerXML(String triggerXML, String triggerId) {
		// Replaces the value of the first Id attribute. For example, '<TriggerEvents
		// Id="1">x</TriggerEvents>' with "9" becomes '<TriggerEvents Id="9">x</TriggerEvents>'.
		// For an empty Id the rest already starts with '">', so the result is the same.
		String[] splitTrigger = triggerXML.split("Id=\\\"");

		String restOfString = splitTrigger[1];
		int index = restOfString.indexOf("\">");
		if (index > 0) {
			restOfString = restOfString.substring(index);
		} else
			LOGGER.debug("TriggerID****:" + restOfString);

		return splitTrigger[0] + "Id" + "=\"" + triggerId
				+ restOfString;
	}

	private String getTriggerIdFromXML(String triggerXML) {
		// Returns the first Id value in the trigger block, for example "1" for '<TriggerEvents
		// Id="1">'.
		return triggerXML.split("Id=\\\"")[1].split("\"")[0];
	}

	/**
	 * Inserts the new record at index 1, right after the definition, so records stay newest first.
	 * It then trims from the bottom until at most maxFlowHistories records remain, deleting each
	 * dropped instance's FlowInst file as well.
	 */
	private boolean publishHistory(String flowDefId, String history) {
		ArrayList<String> flowDataRecords = new ArrayList<String>();
		String fileName = "";
		try {
			fileName = String.format(FlowDefinitionFile, flowDefId);
			flowDataRecords = getFlowDatFileContents(FlowFolder, fileName);
		} catch (IOException e) {
			LOGGER.error("Error persisting FlowHistory: " + e.getMessage());
		}
		
		if(flowDataRecords.isEmpty()) {
			flowDataRecords.add(0, " ");
			flowDataRecords.add(1, history);
		} else {
			flowDataRecords.add(1, history);
		}
		
		// With maxFlowHistories 24, a file with a definition and 24 records has 26 entries after
		// the insert. The loop removes the last, oldest record, leaving 25.
		while(flowDataRecords.size() - 1 > maxFlowHistories) {
			SASJFSFlowHistory sasJFSHistory = new SASJFSFlowHistory(LOGGER);
			sasJFSHistory.initFromSerializedForm(flowDataRecords.get(flowDataRecords.size() - 1));
			deleteJobHistory(String.valueOf(sasJFSHistory.getID()));
			flowDataRecords.remove(flowDataRecords.size() - 1);
		}
		
		persistFlowData(FlowFolder, fileName, flowDataRecords);
		
		return true;
	}
	
	/**
	 * Adds "<flowDefId>_:_<instanceId>" at the top of FlowHistoryInstances.dat, a global
	 * newest-first list across all flows. Entries beyond maxHistories are removed. For each
	 * removed entry, its record is removed from the flow file and its job history file is deleted.
	 */
	private boolean publishFlowHistory(String fileName, String instanceId) {
		ArrayList<String> flowDataRecords = new ArrayList<String>();
		String history = fileName + PARAMETERSEPARATOR + instanceId;
		try {
			flowDataRecords = getFlowDatFileContents("", FlowHistoryInstances);
		} catch (IOException e) {
			LOGGER.error("Error persisting FlowHistory: " + e.getMessage());
		}
		flowDataRecords.add(0, history);
		
		while(flowDataRecords.size() > maxHistories) {
			// With maxHistories 9998, the list has 9999 entries after the insert, so index 9998,
			// the oldest, is processed and removed.
			String[] attributes = flowDataRecords.get(maxHistories).split(PARAMETERSEPARATOR);
			if(attributes.length == 2){
				String HistoryFileName = attributes[0];
				String HistoryInstance = attributes[1];
				removeFlowHistoryInstanceFromFlow(HistoryFileName,HistoryInstance);
				deleteJobHistory(HistoryInstance);
			}
			flowDataRecords.remove(maxHistories);	
		}
		
		persistFlowData("", FlowHistoryInstances, flowDataRecords);
		
		return true;
	}
	
	/**
	 * Scans the flow file from the oldest record upward. The first record whose id matches is
	 * removed, and the file is rewritten. A non-numeric id throws NumberFormatException before
	 * anything is read.
	 */
	private void removeFlowHistoryInstanceFromFlow(String fileName, String instanceId){
		
		ArrayList<String> flowDataRecords = new ArrayList<String>();
		Long historyId = new Long(instanceId);
		try {
			flowDataRecords = getFlowDatFileContents(FlowFolder, fileName);
		} catch (IOException e) {
			LOGGER.error("Error removing FlowHistory instance: " + e.getMessage());
		}
		
		for(int i = flowDataRecords.size() - 1; i > 1; i--){
			SASJFSFlowHistory sasJFSHistory = new SASJFSFlowHistory(LOGGER);
			sasJFSHistory.initFromSerializedForm(flowDataRecords.get(i));
			if(sasJFSHistory.getID() == historyId.longValue()){
				flowDataRecords.remove(i);					
				persistFlowData(FlowFolder, fileName, flowDataRecords);					
				return;
			}
		}	
	}
	
	private void deleteJobHistory(String flowInstanceId) {
		this.m_persistenceProvider.delete(FlowFolder, String.format(FlowInstanceFile, flowInstanceId));
	}

	/**
	 * Appends one job history line to FlowInst_<id>.dat, creating the content if the file is new.
	 */
	private boolean persistJobHistory(String flowInstanceId, String sasJobHistory) {
		ArrayList<String> flowDataRecords = new ArrayList<String>();
		String fileName = "";
		try {
			fileName = String.format(FlowInstanceFile, flowInstanceId);
			flowDataRecords = getFlowDatFileContents(FlowFolder, fileName);
		} catch (IOException e) {
			LOGGER.error("Error persisting JobHistory: " + e.getMessage());
		}
		
		flowDataRecords.add(sasJobHistory);
		
		persistFlowData(FlowFolder, fileName, flowDataRecords);
		
		return true;
	}
	
	/**
	 * Parses every history record in every flow file. Records containing text that matches the
	 * pattern "FlowDef_.*.dat" are indexed under their third "_"-separated field. A parse failure
	 * stops the rebuild at that record, keeping what was indexed so far.
	 */
	private void rebuildInstanceIndex() {
		List<String> historyStrings = getTopFlowHistoryFromFiles(getAllFlowFiles());
		try {
			for (String history : historyStrings) {
				FlowHistory flowHistory = SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(history);
				// get File name
				if(Pattern.compile(FlowDefinitionFile.replace("%s", ".*")).matcher(history).find()){
					m_instanceLookup.put(history.split("_")[2], String.valueOf(flowHistory.getID()));
				}
			}
		} catch (SchedulerException e) {
			LOGGER.error("SchedulerException: " + e.getMessage());
		}
	}

	/**
	 * Parses every history record in every flow file and caches each one until the requested id is
	 * found. A parse failure ends the search with null, and a non-numeric id throws
	 * NumberFormatException to the caller.
	 */
	private String searchIndexForHistoryInstance(String instanceId) {
		List<String> historyStrings = getAllFlowHistoriesFromFiles(getAllFlowFiles());
		try {
			for (String history : historyStrings) {
				FlowHistory flowHistory = SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(history);
			
				m_cachedHistory.put(flowHistory.getID(), flowHistory.toString());

				if (new Long(instanceId).longValue() == flowHistory.getID()) {
					return flowHistory.toString();
				}
			}
		} catch (SchedulerException e) {
			LOGGER.error("SchedulerException: " + e.getMessage());
		}
		return null;
	}

	private List<String> getAllFlowFiles() {

		FilenameFilter emptyFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return true;
			}
		};
		
		List<String> fileNames = this.m_persistenceProvider.listFiles(FlowFolder,
				emptyFilter);
		
		return fileNames;
	}

	/**
	 * Collects the history lines, without the definition line, of each listed file. A file that
	 * fails is logged and skipped.
	 */
	private List<String> getAllFlowHistoriesFromFiles(List<String> flowHistoryFiles) {
		List<String> flowHistory = new ArrayList<String>();
		
		for(String fileName:flowHistoryFiles){
			try {
				flowHistory.addAll(getHistoryData(fileName));
			} catch (IOException e) {
				LOGGER.error("Error retrieving FlowHistory: " + e.getMessage());
			}
		}
		
		return flowHistory;
	}
	
	private List<String> getTopFlowHistoryFromFiles(List<String> flowHistoryFiles) {
		List<String> flowHistory = new ArrayList<String>();
		
		for(String fileName:flowHistoryFiles){
			try {
				flowHistory.addAll(getHistoryData(fileName));
			} catch (IOException e) {
				LOGGER.error("Error persisting FlowHistory: " + e.getMessage());
			}
		}
		return flowHistory;
		
	}
		
	private boolean verifyFlowScheduled(String flowDefId) {
		return false;
	}
	
	private String getFlowOrchestratorCommand(){
		return m_schInfo.getFlowOrchestrationCommand();
	}
	
	private String getTriggerCommand(){
		return m_schInfo.getTriggerCommand();
	}
	
	private String getCronTabPath(){
		return m_schInfo.getOSCommandPath();
	}
	
	/**
	 * Writes each non-empty record as its own line. Empty records are dropped so they never
	 * produce blank lines. Without a writer nothing is written, and a write error is logged, not
	 * thrown.
	 */
	private void persistFlowData(String folder, String fileName, ArrayList<String> flowRecords) {
		BufferedWriter wr = (BufferedWriter) this
				.getFlowDefinitionWriter(folder, fileName);
		if (wr != null) {
			try {
				for (int i = 0; i < flowRecords.size(); i++) {
					String entry = flowRecords.get(i);
					if (!entry.isEmpty()) {
						wr.append(entry);
						wr.newLine();
					}
				}
			} catch (IOException e) {
				LOGGER.error("Error reading FlowInfo: " + e.getMessage());
			} finally {
				try {
					wr.close();
				} catch (IOException e) {
					LOGGER.error("Error closing Buffer Reader for FlowInfo: "
							+ e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns only the first line of the file. The result is null for an empty file or a read
	 * error, and "" when there is no provider or reader.
	 */
	private String getFlowDef(String folder, String fileName) {
		StringBuffer buffer = new StringBuffer(200);
		BufferedReader br = (BufferedReader) this
				.getFlowDefinitionReader(folder, fileName);
		if (br != null) {
			try {
				String data = "";
				if ((data = br.readLine()) != null) {
					buffer.append(data);
				} else
					return null;
			} catch (IOException e) {
				LOGGER.error("Error getting flowInfo: " + e.getMessage());
				return null;
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					LOGGER.error("Error closing Buffer Reader for FlowInfo: "
							+ e.getMessage());
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Returns every line of the file, or an empty list when there is no reader. A read error is
	 * logged and the lines read so far are returned.
	 */
	private ArrayList<String> getFlowDatFileContents(String folder, String fileName)
			throws IOException {
		ArrayList<String> flowDataLines = new ArrayList<String>();
		BufferedReader br = (BufferedReader) this
				.getFlowDefinitionReader(folder, fileName);
		if (br != null) {
			try {
				String line;
				while ((line = br.readLine()) != null) {
					flowDataLines.add(line);
				}
			} catch (IOException e) {
				LOGGER.error("Error reading FlowInfo: " + e.getMessage());
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					LOGGER.error("Error closing Buffer Reader for FlowInfo: "
							+ e.getMessage());
				}
			}
		}
		return flowDataLines;
	}
	
	private List<String> getHistoryData(String fileName)
			throws IOException {
		
		// this gets all of the entries from the flow definition reader
		List<String> list = getFlowDatFileContents(FlowFolder, fileName);

		list.remove(0); // removes the top line that contains the flow definition

		return list;
	}
	
	/**
	 * Returns the first line of SASJFSProperties.dat. The result is null for an empty file or a
	 * read error, and "" when there is no reader.
	 */
	private String getSASJFSProperties() {
		StringBuffer buffer = new StringBuffer(80);
		BufferedReader br = (BufferedReader) this
				.getFlowDefinitionReader("", SASJFSPropertiesFile);
		if (br != null) {
			try {
				String data = "";
				if ((data = br.readLine()) != null) {
					buffer.append(data);
				} else
					return null;
			} catch (IOException e) {
				LOGGER.error("Error reading FlowInfo: " + e.getMessage());
				return null;
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					LOGGER.error("Error closing Buffer Reader for FlowInfo: "
							+ e.getMessage());
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Rebuilds the index from the files at most once per lookup, and only when the id is not
	 * cached. The result is null if the id is still not found.
	 */
	private String getInstanceId(String flowDefId) {

		String instanceId = m_instanceLookup.get(flowDefId);
		if (instanceId == null) {
			rebuildInstanceIndex();
			instanceId = m_instanceLookup.get(flowDefId);
		}
		return instanceId;
	}

	/**
	 * The cache is checked first. On a miss, every flow file is scanned, which also fills the
	 * cache.
	 */
	private String getHistoryOfInstance(String instanceId) {
		String history = m_cachedHistory.get(new Long(instanceId));

		if (history == null) {
			history = searchIndexForHistoryInstance(instanceId);
		}

		return history;
	}

	/**
	 * @return the standard output or error (tag |Stdout= or |Stderr=) of the job with that id or name
	 *         in the job histories of a flow instance, "" if there is none.
	 */
	private String getJobOutput(String flowInstanceId, String job, String tag) {
		try {
			// Reads the job history lines of the flow instance in order and uses the first line
			// that matches the job.
			for (String record : getFlowDatFileContents(FlowFolder, String.format(FlowInstanceFile, flowInstanceId))) {
				// Appending "|" lets the last field match too. The trailing "|" in the search text
				// means a job id of 1 does not match "ID=12".
				if ((record + "|").contains("|ID=" + job + "|") || (record + "|").contains("|Name=" + job + "|")) {
					// the value has '%', '|', ';' and line ends written as %XX
					String value = SASJFSFlowHistory.getStringParameterFromHistoryLine(record, tag);
					StringBuffer output = new StringBuffer();
					for (int i = 0; i < value.length(); i++) {
						char c = value.charAt(i);
						// Each %XX pair is decoded as a hex character code, so "x%25y" becomes
						// "x%y". A '%' without two characters after it is copied unchanged.
						// Non-hex digits throw NumberFormatException, which is not caught here.
						if (c == '%' && i + 2 < value.length()) {
							c = (char) Integer.parseInt(value.substring(i + 1, i + 3), 16);
							i += 2;
						}
						output.append(c);
					}
					return output.toString();
				}
			}
		} catch (IOException e) {
			LOGGER.error("Error reading JobHistory: " + e.getMessage());
		}
		return "";
	}

	private String getScheduledTriggers() {
		StringBuffer scheduledTriggersBuffer = new StringBuffer();
		for (String file : getUserFlowFiles("")) {
			String flowXML = getFlowDef(FlowFolder, file);
			if (flowXML.contains("xmlFlowDef")) {
				String id = file.substring(FlowFolderPrefix.length(), file.indexOf(".dat"));				
				String triggers = getTriggerXMLFromFlowXML(flowXML);
			}
		}
		return scheduledTriggersBuffer.toString();
	}

	/**
	 * Returns the first line of every matching file, with current scheduler details, but only
	 * lines containing "xmlFlowDef". Each is followed by PARAMETERSEPARATOR. The service id gets
	 * all flow files; any other user gets only their own.
	 */
	private String getScheduledFlows(String userId) {
		StringBuffer scheduledFlowsBuffer = new StringBuffer();
		
		List<String> files;
		if (userId.equals(m_serviceId)) {
			files = getAllFlowFiles();
		} else {
			files =  getUserFlowFiles(userId);
		}
		
		for (String file : files){
			String flowXML = addSchSrvInfoToFlowXML(getFlowDef(FlowFolder, file));
			if (flowXML.contains("xmlFlowDef")) {

				scheduledFlowsBuffer.append(flowXML);
				scheduledFlowsBuffer.append(PARAMETERSEPARATOR);
			}	
		}
		return scheduledFlowsBuffer.toString();
	}
	
	private List<String> getUserFlowFiles(String userId) {
		// For "user1" the prefix is "FlowDef_user1_". An empty user gives "FlowDef_", which
		// matches every definition file.
		final String prefix = FlowFolderPrefix + (userId.isEmpty() ? "" : userId + "_");
		
		FilenameFilter userFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        if (name.startsWith(prefix)) {
		            return true;
		        }
		        return false;
		    }
		};
		
		List<String> userFiles = this.m_persistenceProvider.listFiles("FlowDef", userFilter);
		
		return userFiles;
	}
	
	/**
	 * With no flow ids given, the owner's definition files decide which flows are queried. A
	 * completion mask of exactly COMPLETION_CODE_RUNNING returns only in-memory running flows; any
	 * other mask reads every record from disk. After that, countPerFlow limits how many records
	 * each flow contributes.
	 */
	public FlowHistory[] getFlowHistory(HistorySearchOptions options) {

		List<SASJFSFlowHistory> results = new ArrayList<SASJFSFlowHistory>();
		List<String> flowsToQuery = new ArrayList<String>();

		List<SASJFSFlowHistory> capturedHistory = new ArrayList<SASJFSFlowHistory>();

		synchronized (this) {
			
			Set<String> flowsOfInterest = new HashSet<String>();

			// start with all known flows, figure out what to about about
			// categories and names
			// later...
			if (options.getFlowIDs().size() == 0) {
				for (String file : getUserFlowFiles(getUsernameNotBackSlashDataBinding(options.getOwner()))) {
					if (file.startsWith(FlowFolderPrefix)) {
						// Strips the prefix and the extension, so "FlowDef_user1_Daily.dat" gives
						// the definition id "user1_Daily".
						flowsToQuery.add(file.substring(FlowFolderPrefix.length(), file.length() - ".dat".length()));
					}
				}
			} else {
				// TODO: handle category and flow name restrictions. Ignoring
				// for now...
			}
			
			{
				Iterator<String> iter = flowsOfInterest.iterator();
				while (iter.hasNext()) {
					String flowID = iter.next();
					String aFlow = (String) m_allFlows.get(flowID);
					// remove all of the flows that do not meet the search
					// criteria of the flow ids and the user that executed the flow
					try {
						if (flowsOfInterest.contains(SASJFSXMLFactory
								.initSASJFSFlowHistoryFromRecord(aFlow)
								.getFlowID())) {
							if (options.getUser().length() == 0
									|| options.getUser().equals(SASJFSXMLFactory
											.initSASJFSFlowHistoryFromRecord(aFlow).getInvoker())) {
								flowsToQuery.add(SASJFSXMLFactory
										.initSASJFSFlowHistoryFromRecord(aFlow)
										.getFlowID());
							}
						}
					} catch (SchedulerException e) {
						LOGGER.error("Scheduler Exception: " + e.getMessage());
					}
				}
			}

			// add the running flows....
			if (options.getCompletionStatusMask() == COMPLETION_CODE_RUNNING) {
				{
					Iterator<String> iter1 = m_runningFlows.values().iterator();
					while (iter1.hasNext()) {
						String rFlow = (String) iter1.next();
						try {
							capturedHistory.add(SASJFSXMLFactory
									.initSASJFSFlowHistoryFromRecord(rFlow));
						} catch (SchedulerException e) {
							LOGGER.error("Scheduler Exception: " + e.getMessage());
						}
					}
				}
			}
		}

		// get the rest of the history from disk
		if (options.getCompletionStatusMask() != COMPLETION_CODE_RUNNING) {
			// get all of the flows for the user and then filter them out to remove what is not wanted
			
			SASJFSFlowHistory[] histories = getFlowHistories(options.getUser(), (String[]) flowsToQuery.toArray(new String[0]), 0);		
			
			capturedHistory.addAll(Arrays.asList(histories));
		}
		

		Map<String, Integer> countMap = new HashMap<String, Integer>();
		
		for (SASJFSFlowHistory record : capturedHistory) {
			if (options.getStartTime() != null) {
				// TODO: implement time handling...
			}
			if (options.getEndTime() != null) {
				// TODO: implement time handling...
			}
			if (options.getCompletionStatusMask() != 0) {
				// TODO: implement completion status filtering...
			}
			// Records arrive newest first, so with countPerFlow 2 and three records for one flow,
			// the two newest are kept and the third is skipped.
			if (options.getCountPerFlow() > 0) {
				String flowID = record.getFlowID();
				Integer currentCount = (Integer) countMap.get(flowID);
				if (currentCount == null)
					currentCount = new Integer(0);

				if (currentCount.intValue() >= options.getCountPerFlow())
					continue; // already done trying to capture history for this
								// flow

				countMap.put(flowID, new Integer(currentCount.intValue() + 1));
			}

			results.add(record);
		}

		return (FlowHistory[]) results.toArray(new FlowHistory[0]);
	}

	/**
	 * Only a name with exactly one backslash is rewritten. A name with none or with several is
	 * returned unchanged.
	 */
	private String getUsernameNotBackSlashDataBinding(String user) {
		String separator = "\\";

		// a DOMAIN\\user name is turned into user@DOMAIN
		if (user.contains(separator)) {
				String[] splitUser = user.split(Pattern.quote(separator));
				if(splitUser.length == 2){

					return splitUser[1] + "@" + splitUser[0];
				}
			}
		return user;
	}
	
	/**
	 * Builds a map from each flow's definition file name to the number of records wanted, where 0
	 * means all. It reads those records, then merges them after any matching running flows and
	 * drops later duplicates by instance id. A negative count returns an empty array.
	 */
	private SASJFSFlowHistory[] getFlowHistories(String user,
			String[] flowIDs, int countPerFlow) {
		List<SASJFSFlowHistory> resultHistories = new ArrayList<SASJFSFlowHistory>();
		
		List<SASJFSFlowHistory> runningFlowHistories = new ArrayList<SASJFSFlowHistory>();
		Map<String, Integer> historyRequestMap = new HashMap<String, Integer>();
		synchronized (this) {
			if (countPerFlow < 0) // nothing to do
				return resultHistories.toArray(new SASJFSFlowHistory[0]);
			
			Set<String> flowSearchIDs = new HashSet<String>();

			for (int i = 0; i < flowIDs.length; i++) {
				flowSearchIDs.add(flowIDs[i]);
			}

			// add in the in memory history (which is more recent) and the
			// history from disk afterwards
			{
				Iterator<String> iter = m_runningFlows.values().iterator();
				while (iter.hasNext()) {
					String flow = (String) iter.next();
					try {
						SASJFSFlowHistory flowHistory = SASJFSXMLFactory
								.initSASJFSFlowHistoryFromRecord(flow);
						
						if (flowSearchIDs.contains(String.valueOf(flowHistory
								.getID())) && flowHistory.getOwner().equals(user)) {

							Integer currentRemaining = (Integer) historyRequestMap
									.get(flow);
							if (currentRemaining != null) {
								if (currentRemaining.intValue() <= 0)
									continue; // only want to execute the
												// countPerFlow.
							}

							runningFlowHistories.add(flowHistory);

							// run up the count
							if (currentRemaining == null) {
								if (countPerFlow != 0){ // keep getting as
														// many histories as
														// possible*
											historyRequestMap.put(flow, new Integer(
											countPerFlow - 1));
								}

							} else {
								historyRequestMap.put(flow, new Integer(
										currentRemaining.intValue() - 1));
							}
						}
					} catch (SchedulerException e) {
						LOGGER.error("Scheduler Exception: " + e.getMessage());
					}
				}

				for (int i = 0; i < flowIDs.length; i++) {
					// Keys are definition file names, for example id "user1_Daily" gives
					// "FlowDef_user1_Daily.dat", which getFlowHistory(Map, String) reads.
					String flow = String.format(FlowDefinitionFile, flowIDs[i]);
					if (flow != null) {
						Integer currentRemaining = (Integer) historyRequestMap
								.get(flow);
						if (currentRemaining == null) {
							historyRequestMap.put(flow, new Integer(
									countPerFlow));
						} else {
							if (currentRemaining.intValue() <= 0) {
								// will make this not have priority.
								historyRequestMap.remove(flow);
							}

						}
					}
				}
			}
		}
		//get flow history for the user that invoked it
		
		try {
			resultHistories = getFlowHistory(historyRequestMap, user);
		} catch (RuntimeException e) {
			getLogger().logMessage(Level.WARNING, e);
		}
		
		// remove duplicates
		List<SASJFSFlowHistory> finalFlowHistories = new ArrayList<SASJFSFlowHistory>();
		// Running flows come before the records from disk, so the dedupe below keeps the running
		// copy of any instance that appears in both.
		runningFlowHistories.addAll(resultHistories);
		Set<String> instanceIDs = new HashSet<String>();
	
		Iterator<SASJFSFlowHistory> iterator = runningFlowHistories.iterator();
		while(iterator.hasNext()){
			SASJFSFlowHistory history = iterator.next();
			if(!instanceIDs.contains(String.valueOf(history.getID()))){
				instanceIDs.add(String.valueOf(history.getID()));
				finalFlowHistories.add(history);
			}
		}
		
		return finalFlowHistories.toArray(new SASJFSFlowHistory[0]);
	}
	
	/**
	 * For each requested file, reads up to the requested number of history records, newest first.
	 * A count of 0 or less reads them all. Reads of the same file are serialized through a sync
	 * object from SyncManager, which is always released in the finally block.
	 */
	private List<SASJFSFlowHistory> getFlowHistory(Map<String, Integer> historyRequestMap, String user) {
		List<SASJFSFlowHistory> results = new ArrayList<SASJFSFlowHistory>();

		try {
			Iterator<Map.Entry<String, Integer>> iter = historyRequestMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				String flow = (String) entry.getKey();
				int count = ((Integer) entry.getValue()).intValue(); // 0
																		// if
																		// we
				// just want
				// them all...
				int workingCount = count;

				Object sync = SyncManager.getInstance().getSyncObject(flow);
				try {
					synchronized (sync) {
						Reader aReader = getFlowHistoryReader(flow);
						if (aReader != null) {
							// The reader only confirms that the history source is available and is
							// closed at once; getHistoryData opens the file again to read it.
							aReader.close();
							try {
								Iterator<String> iterator = getHistoryData(flow).iterator();
								// With a count of 2, workingCount goes from 2 to 0, so two records
								// are read. With a count of 0 the first condition stays true and
								// every record is read. A parse failure stops reading that file
								// but keeps the records already added.
								while (iterator.hasNext() && (count <= 0 || workingCount > 0)) {
									results.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(iterator.next()));
									workingCount--;
								}
							} catch (Exception e) {
								m_clientLogger.logMessage(Level.WARNING, e);
							}
						} else {
							String message = MessageFormat
									.format(m_bundle
											.getString("JFSScheduleManager.History.NoReaderFound.fmt"),
											flow);
							m_clientLogger.logMessage(Level.FINE, message);
						}
					} // end of sync block
				} finally {
					SyncManager.getInstance().releaseSyncObject(flow);
				}

				
			}
		} catch (Exception e) {
			m_clientLogger.logMessage(Level.WARNING, e);
		}
		return results;
	}

	private void buildFileEventCaches() {
		// TODO Add code to build the file event caches

	}

	private boolean checkNewFlow(String defId, String scheduleFlowXML) {
		// TODO Add code to compare against the disk files and then remove from
		// the caches when found...
		return false;
	}

	private boolean checkUpdateFlow(String defId, String rescheduleFlowXML) {
		// TODO Add code to compare against the disk files and then remove from
		// the caches when found...
		return false;
	}

	private boolean checkDeletedFlow(String defId) {
		// TODO Add code to compare against the disk files and then remove from
		// the caches when found...
		return false;
	}

	private void launchFileChecker() {
		m_FileEventThread = new Thread(new Runnable() {
			@Override
			public void run() {
				{
					final int cycleLengthInMilliseconds = 30 * 1000; // 30 seconds

					Exception ex = null;
					try {
						while (true) {
							Thread.sleep(cycleLengthInMilliseconds);
						}
					} catch (InterruptedException e) {
						ex = e;
					} catch (RuntimeException e) {
						ex = e;
					}
					if (ex != null)
						LOGGER.error(ex);
					return;
				}
			}
		}, "launchFileChecker-thread");
		m_FileEventThread.start();
	}
	
	/**
	 * Encodes the characters as UTF-8 and copies exactly the bytes from position to limit, because
	 * the encoder's backing array can be longer than the encoded text. For example, "pé" gives
	 * three bytes. The backing array is then zero-filled.
	 */
	private byte[] toBytes(char[] chars) {
		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
				byteBuffer.position(), byteBuffer.limit());
		Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
		return bytes;
	}
}
