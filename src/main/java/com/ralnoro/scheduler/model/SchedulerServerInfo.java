package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheduling server: its kind (given by the class identifier of its server component), where it is and
 * how to connect to it, and the settings each kind of server needs (the flow orchestrator, trigger
 * and message broker of the job flow scheduler, the Hadoop cluster of Oozie, ...). Some members are
 * reached under two spellings; both read and write one value.
 */
public class SchedulerServerInfo extends DisplayInfo {

	/** Image of a scheduling server in trees and lists. */
	public static final String IconName = "SchedulingServer.gif";

	/** Class identifier of Platform Process Manager. */
	public static final String ClassID_LSF = "a1661499-5d7d-4fcc-8fc3-c6509853e116";
	/** Class identifier of the job flow scheduler. */
	public static final String ClassID_SASJFS = "8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae";
	/** Class identifier of operating system scheduling. */
	public static final String ClassID_OS = "b379c9c1-89e0-4e72-ba43-6a416899b5dd";
	/** Class identifier of distributed in-process scheduling. */
	public static final String ClassID_DIP = "c8b4baf0-5f9f-488e-ba76-1201e1e81aef";
	/** Class identifier of in-process scheduling. */
	public static final String ClassID_IP = "c8b4baf0-5f9f-471e-ba76-1201e1e81aef";
	/** Class identifier of Oozie. */
	public static final String ClassID_Oozie = "ff3aab60-8926-4e88-8af3-4287787d7d7";

	/** Job dependency types every scheduler supports: done, completes, exit code. */
	private static final int[] BASIC_JOB_EVENTS = { 0, 1, 3 };
	/**
	 * Subflow dependency types every scheduler supports. Like BASIC_JOB_EVENTS it is only handed
	 * out as a clone, so callers cannot change the shared defaults.
	 */
	private static final int[] BASIC_SUBFLOW_EVENTS = { 10, 11, 13 };

	private String m_classId;
	private String m_host;
	/**
	 * Port, buffer size and flow orchestrator port are kept as text; nothing here parses or
	 * range-checks them.
	 */
	private String m_port;
	private String m_protocol;
	private String m_username;
	private String m_password;
	private String m_authInfo;
	private String m_bufferSize;
	private String m_configProperties;
	private String m_connectionId;
	private String m_coordinatorPath;
	private String m_workflowPath;
	private String m_jobTracker;
	private String m_nameNode;
	private String m_webNameNode;
	private String m_flowOrchCommand;
	private String m_flowOrchHost;
	private String m_flowOrchPort;
	private String m_triggerCommand;
	private String m_osCommandPath;
	private String m_javaNamingFactory;
	private String m_javaNamingProviderUrl;
	private String m_jobExecutionProvider;
	private String m_restApiPath;
	/**
	 * Both flags are false until set.
	 */
	private boolean m_useHA;
	private boolean m_timezoneSupported;
	private List<String> m_queueList = new ArrayList<String>();
	private String m_outDir;

	public SchedulerServerInfo() {
		super();
	}

	/**
	 * @param classId the class identifier of the scheduling server
	 */
	public SchedulerServerInfo(String classId) {
		// The name stays null.
		this(null, classId);
	}

	/**
	 * @param name the server name
	 * @param classId the class identifier of the scheduling server
	 */
	public SchedulerServerInfo(String name, String classId) {
		super(name, null, null);
		m_classId = classId;
	}

	/** @return the class identifier of the scheduling server, which tells its kind */
	public String getClassId() {
		return m_classId;
	}

	/** @return the class identifier of the scheduling server, which tells its kind */
	public String getClassidDataBinding() {
		return m_classId;
	}

	public void setClassidDataBinding(String value) {
		m_classId = value;
	}

	/** @return the host of the scheduling server */
	public String getHost() {
		return m_host;
	}

	/** @return the host of the scheduling server */
	public String getHostDataBinding() {
		return m_host;
	}

	public void setHost(String value) {
		m_host = value;
	}

	/** @return the port of the scheduling server */
	public String getPort() {
		return m_port;
	}

	/** @return the port of the scheduling server */
	public String getPortDataBinding() {
		return m_port;
	}

	public void setPort(String value) {
		m_port = value;
	}

	/** @return the protocol of the connection (http or https) */
	public String getProtocol() {
		return m_protocol;
	}

	public void setProtocol(String value) {
		m_protocol = value;
	}

	/** @return the user that connects to the scheduling server */
	public String getUsername() {
		return m_username;
	}

	/** @return the user that connects to the scheduling server */
	public String getUsernameDataBinding() {
		return m_username;
	}

	public void setUsername(String value) {
		m_username = value;
	}

	/** @return the password of that user */
	public String getPassword() {
		return m_password;
	}

	/** @return the password of that user */
	public String getPasswordDataBinding() {
		return m_password;
	}

	public void setPassword(String value) {
		m_password = value;
	}

	/** @return the path of the authentication information file */
	public String getAuthInfo() {
		return m_authInfo;
	}

	/** @return the path of the authentication information file */
	public String getAuthInfoDataBinding() {
		return m_authInfo;
	}

	public void setAuthInfo(String value) {
		m_authInfo = value;
	}

	/** @return the buffer size of the launcher connection */
	public String getBufferSizeDataBinding() {
		return m_bufferSize;
	}

	public void setBufferSizeDataBinding(String value) {
		m_bufferSize = value;
	}

	/** @return the configuration properties handed to workflows */
	public String getConfigPropertiesDataBinding() {
		return m_configProperties;
	}

	public void setConfigPropertiesDataBinding(String value) {
		m_configProperties = value;
	}

	/** @return the id of the client connection, if not the server id */
	public String getConnectionId() {
		return m_connectionId;
	}

	/** @return the path coordinator definitions are written to */
	public String getCoordinatorPath() {
		return m_coordinatorPath;
	}

	public void setCoordinatorPath(String value) {
		m_coordinatorPath = value;
	}

	/** @return the path workflow definitions are written to */
	public String getWorkflowPath() {
		return m_workflowPath;
	}

	public void setWorkflowPath(String value) {
		m_workflowPath = value;
	}

	/** @return the job tracker of the Hadoop cluster */
	public String getJobTracker() {
		return m_jobTracker;
	}

	public void setJobTracker(String value) {
		m_jobTracker = value;
	}

	/** @return the name node of the Hadoop cluster */
	public String getNameNode() {
		return m_nameNode;
	}

	public void setNameNode(String value) {
		m_nameNode = value;
	}

	/** @return the web address of the name node */
	public String getWebNameNode() {
		return m_webNameNode;
	}

	public void setWebNameNode(String value) {
		m_webNameNode = value;
	}

	/** @return the command that starts the flow orchestrator */
	public String getFlowOrchestrationCommand() {
		return m_flowOrchCommand;
	}

	/** @return the command that starts the flow orchestrator */
	public String getFlowOrchCommandDataBinding() {
		return m_flowOrchCommand;
	}

	public void setFlowOrchestrationCommand(String value) {
		m_flowOrchCommand = value;
	}

	/** @return the host of the flow orchestrator */
	public String getFlowOrchestratorHost() {
		return m_flowOrchHost;
	}

	/** @return the host of the flow orchestrator */
	public String getFlowOrchHostDataBinding() {
		return m_flowOrchHost;
	}

	public void setFlowOrchestratorHost(String value) {
		m_flowOrchHost = value;
	}

	/** @return the port of the flow orchestrator */
	public String getFlowOrchestratorPort() {
		return m_flowOrchPort;
	}

	/** @return the port of the flow orchestrator */
	public String getFlowOrchPortDataBinding() {
		return m_flowOrchPort;
	}

	public void setFlowOrchestratorPort(String value) {
		m_flowOrchPort = value;
	}

	/** @return the command that starts the operating system trigger */
	public String getTriggerCommand() {
		return m_triggerCommand;
	}

	/** @return the command that starts the operating system trigger */
	public String getTriggerCommandDataBinding() {
		return m_triggerCommand;
	}

	public void setTriggerCommand(String value) {
		m_triggerCommand = value;
	}

	/** @return the path of the operating system commands */
	public String getOSCommandPath() {
		return m_osCommandPath;
	}

	public void setOSCommandPath(String value) {
		m_osCommandPath = value;
	}

	/** @return the JNDI initial context factory of the message broker */
	public String getJavaNamingFactoryDataBinding() {
		return m_javaNamingFactory;
	}

	public void setJavaNamingFactoryDataBinding(String value) {
		m_javaNamingFactory = value;
	}

	/** @return the JNDI provider URL of the message broker */
	public String getJavaNamingProviderUrlDataBinding() {
		return m_javaNamingProviderUrl;
	}

	public void setJavaNamingProviderUrlDataBinding(String value) {
		m_javaNamingProviderUrl = value;
	}

	/** @return how jobs are run (operatingSystem, REST or Launcher) */
	public String getJobExecutionProvider() {
		return m_jobExecutionProvider;
	}

	/** @return how jobs are run (operatingSystem, REST or Launcher) */
	public String getJobExecutionProviderDataBinding() {
		return m_jobExecutionProvider;
	}

	public void setJobExecutionProvider(String value) {
		m_jobExecutionProvider = value;
	}

	public void setJobExecutionProviderDataBinding(String value) {
		m_jobExecutionProvider = value;
	}

	/** @return the address of the REST service that runs jobs */
	public String getRestAPIPath() {
		return m_restApiPath;
	}

	/** @return the address of the REST service that runs jobs */
	public String getRestAPIPathDataBinding() {
		return m_restApiPath;
	}

	public void setRestApiPath(String value) {
		m_restApiPath = value;
	}

	/** @return whether the server runs highly available (requests go through the message broker) */
	public boolean isUseHADataBinding() {
		return m_useHA;
	}

	public void setUseHADataBinding(boolean value) {
		m_useHA = value;
	}

	/** @return whether time events may name a time zone */
	public boolean isTimezoneSupported() {
		return m_timezoneSupported;
	}

	public void setTimezoneSupported(boolean value) {
		m_timezoneSupported = value;
	}

	public void setQueueListDataBinding(List<String> value) {
		// Keeps the reference given, not a copy, so later changes to that list show here; null
		// replaces the empty default.
		m_queueList = value;
	}

	/** @return the directory the server writes job output to */
	public String getOutDir() {
		return m_outDir;
	}

	public void setOutDir(String outDir) {
		m_outDir = outDir;
	}

	/** @return true if the server supports file events */
	public boolean isFileEventSupported() {
		// Only ClassID_Oozie lacks file events; a null or unknown class id counts as supporting
		// them.
		return !ClassID_Oozie.equals(m_classId);
	}

	/** @return true if the events of a trigger may be combined with OR */
	public boolean isORGateSupported() {
		// True only for ClassID_LSF, ClassID_OS and ClassID_SASJFS; ClassID_IP, ClassID_DIP,
		// ClassID_Oozie and unknown ids get false. Multi-trigger support uses the same three.
		return ClassID_LSF.equals(m_classId) || ClassID_OS.equals(m_classId) || ClassID_SASJFS.equals(m_classId);
	}

	/** @return true if the connection to the server uses SSL */
	public boolean isSSLEnabled() {
		// Case is ignored; any other protocol, including null, means no SSL.
		return "https".equalsIgnoreCase(m_protocol);
	}

	/** @return true if file events may check the size and age of a file as well as its existence */
	public boolean isEnterpriseLevelSupportOfFileEvents() {
		return ClassID_LSF.equals(m_classId) || ClassID_SASJFS.equals(m_classId);
	}

	/** @return true if a file event can trigger a flow */
	public boolean isFileEventSupportedAsTriggers() {
		return !ClassID_Oozie.equals(m_classId);
	}

	/** @return true if a flow may have more than one trigger */
	public boolean isMultiTriggersSupported() {
		return ClassID_LSF.equals(m_classId) || ClassID_OS.equals(m_classId) || ClassID_SASJFS.equals(m_classId);
	}

	/** @return true if time events may use calendars defined on the server */
	public boolean hasCustomCalendarSupport() {
		return ClassID_LSF.equals(m_classId);
	}

	/**
	 * Builds the command that runs the flow orchestrator for a flow.
	 * @param flowId the flow definition id
	 * @return the command line
	 */
	public String buildFlowOrchestratorCommandLine(String flowId) {
		StringBuffer buf = new StringBuffer();
		// A null command leaves the line starting with a space. Example: command "run", flow "F1",
		// provider URL "U" and no factory give "run -execute F1 -jmsUrl U".
		buf.append(m_flowOrchCommand != null ? m_flowOrchCommand : "");
		buf.append(" -execute " + flowId);
		buf.append(" -jmsUrl " + m_javaNamingProviderUrl);
		if (m_javaNamingFactory != null) {
			buf.append(" -jmsContextFactory " + m_javaNamingFactory);
		}
		return buf.toString();
	}

	/**
	 * @return the XML element that names this server in an exported flow
	 */
	public String generateXML() {
		return "<Scheduler Name=\"" + XMLFactory.quote(getName()) + "\" ClassID=\"" + XMLFactory.quote(m_classId)
				+ "\" Id=\"" + XMLFactory.quote(getId()) + "\"/>\n";
	}

	/**
	 * @param classId the class identifier of a scheduling server
	 * @return the job dependency types a job may have on that kind of server
	 */
	public static int[] getAllJobEvents(String classId) {
		// Kinds not named here, including ClassID_OS and null, fall back to the basic types 0, 1
		// and 3. Each call returns a new array.
		if (ClassID_LSF.equals(classId)) {
			return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		}
		// ClassID_SASJFS, ClassID_IP and ClassID_DIP share one list, which makes them compatible
		// with each other in checkCompatible.
		if (ClassID_SASJFS.equals(classId) || ClassID_IP.equals(classId) || ClassID_DIP.equals(classId)) {
			return new int[] { 0, 1, 2, 3, 4, 5 };
		}
		if (ClassID_Oozie.equals(classId)) {
			return new int[] { 0, 1, 7 };
		}
		// A clone, so a caller changing the array cannot alter the shared defaults.
		return BASIC_JOB_EVENTS.clone();
	}

	/**
	 * @param classId the class identifier of a scheduling server
	 * @return the dependency types a job may have on a subflow on that kind of server
	 */
	public static int[] getAllSubFlowEvents(String classId) {
		// Only ClassID_LSF widens the subflow types; every other kind gets 10, 11 and 13.
		if (ClassID_LSF.equals(classId)) {
			return new int[] { 10, 11, 13, 14, 15, 16, 18 };
		}
		return BASIC_SUBFLOW_EVENTS.clone();
	}

	/**
	 * Tells whether the events of a flow made for one kind of scheduling server stay valid on another:
	 * they do on the same kind, and between kinds that support the same job dependencies.
	 * @param oldClassId the class identifier of the flow's scheduling server
	 * @param newClassId the class identifier of the new scheduling server
	 * @return true if the events can be kept
	 */
	public static boolean checkCompatible(String oldClassId, String newClassId) {
		// With a null on either side, the kinds are compatible only when both are null.
		if (oldClassId == null || newClassId == null) {
			return oldClassId == newClassId;
		}
		if (oldClassId.equals(newClassId)) {
			return true;
		}
		// Kinds match when both their job and subflow lists are equal element by element.
		// ClassID_OS and an unknown id both get the basic lists and so pass, while ClassID_Oozie
		// matches no other kind. Changing either list changes these results.
		return java.util.Arrays.equals(getAllJobEvents(oldClassId), getAllJobEvents(newClassId))
				&& java.util.Arrays.equals(getAllSubFlowEvents(oldClassId), getAllSubFlowEvents(newClassId));
	}
}
