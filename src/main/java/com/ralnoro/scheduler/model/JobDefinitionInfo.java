package com.ralnoro.scheduler.model;

/**
 * The definition of one step of a flow as it is written to a flow definition document (FlowDef):
 * a job run by a command line (type 0) or a subflow (type 1), the user it runs as, and the event it
 * depends on. The name may carry the step's id in braces: "name{id}".
 */
public class JobDefinitionInfo {

	/** Type of a step that runs a command line. */
	public static final int TYPE_JOB = 0;
	/** Type of a step that is a subflow. */
	public static final int TYPE_SUBFLOW = 1;

	protected String m_name;
	/** "Job" or "subFlow", as the FlowDef document writes it. */
	protected String m_type;
	protected String m_command;
	protected String m_username;
	protected String m_description;
	protected AbstractEventInterface m_dependency;

	/**
	 * @param name the step name, optionally followed by its id in braces
	 * @param type {@link #TYPE_JOB} or {@link #TYPE_SUBFLOW}
	 * @param command the command line (for a subflow, the subflow name)
	 * @param username the user to run the job as, may be null
	 */
	public JobDefinitionInfo(String name, int type, String command, String username) {
		m_name = name;
		// Any other type leaves m_type null, and generateDependenciesXML then returns null.
		m_type = (type == TYPE_SUBFLOW) ? "subFlow" : (type == TYPE_JOB ? "Job" : null);
		m_command = command;
		m_username = username;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	/**
	 * Sets the event the step depends on (a single event or a grouping of events).
	 * @param dependency the event
	 */
	public void addDependency(AbstractEventInterface dependency) {
		// Replaces the earlier dependency; a step holds only one, which may be a grouping.
		m_dependency = dependency;
	}

	public AbstractEventInterface getDependency() {
		return m_dependency;
	}

	/**
	 * @return the JobDef element of the step, or an empty string if it has no name or command
	 */
	public String generateXML() {
		if (m_name == null || m_command == null) {
			return "";
		}
		String jobName = m_name;
		String jobId = null;
		int start = jobName.indexOf('{');
		// Only split when a '}' follows the '{': "Load{42}" gives Name="Load" and Id="42". Text
		// after the '}' is dropped, and without a '}' the whole name is written.
		if (start > -1 && jobName.indexOf('}', start) > start) {
			jobId = jobName.substring(start + 1, jobName.indexOf('}', start));
			jobName = jobName.substring(0, start);
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<JobDef Name=\"" + XMLFactory.quote(jobName) + "\"");
		if (jobId != null) {
			xml.append(" Id=\"" + XMLFactory.quote(jobId) + "\"");
		}
		// The type is not quoted because it is only "Job", "subFlow" or null.
		xml.append(" Type=\"" + m_type + "\" Description=\"" + XMLFactory.quote(m_description != null ? m_description : "") + "\">\n");
		xml.append("<JobCmdLine  Value=\"" + XMLFactory.quote(m_command) + "\"/>\n");
		if (m_username != null) {
			xml.append("<UserName  Value=\"" + XMLFactory.quote(m_username) + "\"/>\n");
		}
		xml.append("</JobDef>\n");
		return xml.toString();
	}

	/**
	 * @return the Dependencies element holding the event the step depends on, or null if it has none
	 */
	public String generateDependenciesXML() {
		if (m_dependency == null || m_name == null || m_type == null) {
			return null;
		}
		String jobName = m_name;
		int start = jobName.indexOf('{');
		// Cut at the first '{' even when no '}' follows, unlike generateXML.
		if (start > -1) {
			jobName = jobName.substring(0, start);
		}
		String desc = m_dependency.getDescription();
		// A description containing '<' is written as empty instead of quoted.
		if (desc == null || desc.contains("<")) {
			desc = "";
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<Dependencies  Name=\"" + XMLFactory.quote(m_dependency.toString()) + "\" Type = \"" + m_type
				+ "\" Reference=\"" + XMLFactory.quote(jobName) + "\" Description=\"" + XMLFactory.quote(desc) + "\">\n");
		if (m_dependency instanceof GroupingEventInfo) {
			// a grouping writes its own Events element
			xml.append(m_dependency.generateXML(true));
		}
		else {
			// A single event is wrapped in a one-event OR group, so Dependencies always holds
			// exactly one Events element.
			xml.append("<Events CombinationType=\"OR\">\n");
			xml.append(m_dependency.generateXML(true));
			xml.append("</Events>\n");
		}
		xml.append("</Dependencies>\n");
		return xml.toString();
	}
}
