package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A job of a flow: what it runs (a command line, or a source file in a deployment directory run by a
 * batch server), as which user, with which priority, scheduler properties and resources. A job can
 * also stand for a subflow of the flow.
 */
public class JobInfo extends DisplayInfo {

	/** Image of a job in trees and lists. */
	public static final String IconName = "Job.gif";
	/** Image of a job that has errors. */
	public static final String IconError = "Job.gif;Error.gif";

	private BatchServerInfo m_batchServer;
	/**
	 * Used only while no batch server is set; getBatchServerType prefers the server's own type.
	 */
	private int m_batchServerType = -2;
	private String m_commandLine;
	private boolean m_commandLineGenerated = false;
	private String m_rawCommandLine;
	private String m_userId;
	private String m_sourceFile;
	private DirectoryInfo m_sourceDir;
	private String m_location;
	private String m_locationId;
	private DisplayInfo m_job;
	private String m_jobArgs;
	private String m_encodedArgs;
	private String m_jcl;
	private int m_jobPriority = -1;
	private String m_schedulerProperties;
	private String m_schedulerResources;
	private FileInfo m_originalSourceFile;
	private boolean m_subflow = false;
	private List<String> m_subflowJobIds = new ArrayList<String>();
	private boolean m_error = false;

	/**
	 * @param name the job name
	 * @param id the job id
	 * @param batchServer the batch server that runs the job, may be null
	 */
	public JobInfo(String name, String id, BatchServerInfo batchServer) {
		super(name, null, id);
		// A null server leaves the type at the field's initial -2.
		setBatchServer(batchServer);
	}

	/**
	 * A job whose batch server is known only by its type.
	 * @param name the job name
	 * @param id the job id
	 * @param batchServerType the type of the batch server (see {@link BatchServerInfo#getType()})
	 */
	public JobInfo(String name, String id, int batchServerType) {
		super(name, null, id);
		m_batchServerType = batchServerType;
	}

	public BatchServerInfo getBatchServer() {
		return m_batchServer;
	}

	public void setBatchServer(BatchServerInfo batchServer) {
		m_batchServer = batchServer;
		// Setting a null server keeps the last known type, and getBatchServerType falls back to
		// it.
		if (batchServer != null) {
			m_batchServerType = batchServer.getType();
		}
	}

	public int getBatchServerType() {
		// A set server's current type wins over the one copied into the field.
		return m_batchServer != null ? m_batchServer.getType() : m_batchServerType;
	}

	public int getBatchServerSubtype() {
		// Gives 0 when no batch server is set, including for jobs built with a type only.
		return m_batchServer != null ? m_batchServer.getSubType() : 0;
	}

	public String getCommandLine() {
		return m_commandLine;
	}

	/**
	 * Sets the command line the user typed.
	 * @param commandLine the command line
	 * @return false if the command line is empty
	 */
	public boolean setCommandLine(String commandLine) {
		// Blank input, including whitespace only, is refused and the stored command line stays as
		// it was.
		if (commandLine == null || commandLine.trim().length() == 0) {
			return false;
		}
		// A command line typed by the user is marked as not generated.
		setCommandLine(commandLine, false);
		return true;
	}

	/**
	 * @param commandLine the command line
	 * @param generated true if the command line was made from the batch server and source file rather
	 *        than given by the user
	 */
	public void setCommandLine(String commandLine, boolean generated) {
		// Both fields are set together, so the flag describes the command line set with it.
		m_commandLine = commandLine;
		m_commandLineGenerated = generated;
	}

	public void setRawCommandLine(String commandLine) {
		m_rawCommandLine = commandLine;
	}

	public String getUserId() {
		return m_userId;
	}

	public void setUserId(String userId) {
		m_userId = userId;
	}

	public String getSourceFile() {
		return m_sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		m_sourceFile = sourceFile;
	}

	public DirectoryInfo getSourceDir() {
		return m_sourceDir;
	}

	public void setSourceDir(DirectoryInfo sourceDir) {
		m_sourceDir = sourceDir;
	}

	/** @return the folder path of the job */
	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}

	public String getLocationId() {
		return m_locationId;
	}

	public void setLocationId(String locationId) {
		m_locationId = locationId;
	}

	/** @return the job definition this deployed job was made from, if any */
	public DisplayInfo getJob() {
		return m_job;
	}

	public void setJob(DisplayInfo job) {
		m_job = job;
	}

	public String getJobArgs() {
		return m_jobArgs;
	}

	public void setJobArgs(String jobArgs) {
		m_jobArgs = jobArgs;
	}

	public String getEncodedArgs() {
		return m_encodedArgs;
	}

	public void setEncodedArgs(String encodedArgs) {
		m_encodedArgs = encodedArgs;
	}

	/** @return the full path of the job's JCL file (z/OS batch servers) */
	public String getJCL() {
		return m_jcl;
	}

	public void setJCL(String jcl) {
		m_jcl = jcl;
	}

	public int getJobPriority() {
		return m_jobPriority;
	}

	public void setJobPriority(int priority) {
		m_jobPriority = priority;
	}

	public String getSchedulerProperties() {
		return m_schedulerProperties;
	}

	public void setSchedulerProperties(String properties) {
		m_schedulerProperties = properties;
	}

	public String getSchedulerResources() {
		return m_schedulerResources;
	}

	public void setSchedulerResources(String resources) {
		m_schedulerResources = resources;
	}

	public FileInfo getOriginalSourceFileDataBinding() {
		return m_originalSourceFile;
	}

	public void setOriginalSourceFileDataBinding(FileInfo file) {
		m_originalSourceFile = file;
	}

	/** @return true if this job stands for a subflow */
	public boolean isSubflow() {
		return m_subflow;
	}

	/**
	 * Same flag as isSubflow.
	 */
	public boolean isSubFlowDataBinding() {
		return m_subflow;
	}

	/** Marks this job as standing for a subflow. */
	public void setAsSubflow() {
		m_subflow = true;
	}

	public void setSubflowJobIDs(List<String> ids) {
		// The list is copied, so later changes to the caller's list do not reach the job. Null
		// gives an empty list.
		m_subflowJobIds = ids != null ? new ArrayList<String>(ids) : new ArrayList<String>();
	}

	/** @return true if reading the job found errors */
	public boolean hasErrors() {
		return m_error;
	}

	/** Marks the job as having errors. */
	public void setError() {
		m_error = true;
	}
}
