package com.ralnoro.scheduler.api.servers.oozie;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieCoordinatorJob;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieException;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieWorkflowJob;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Scheduler implementation for Hadoop Oozie. A flow becomes an Oozie workflow (one shell
 * action per job, forks and joins for the dependencies) and, when it has a time trigger, an
 * Oozie coordinator; both are written to HDFS through WebHDFS and submitted to the Oozie
 * server over its REST API.
 */
public class OozieScheduler extends SchedulerIMPL implements Scheduler {

	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(OozieScheduler.class);

	private static final Logger LOGGER = LogManager.getLogger(OozieScheduler.class);

	public static final String CLASSID = "ff3aab60-8926-4e88-8af3-4287787d7d7";

	/** Hadoop property giving the default file system, the name node. */
	private static final String DEFAULT_FS = "fs.defaultFS";

	/** Hadoop property giving the host and port of the name node's web server. */
	private static final String NAMENODE_HTTP = "dfs.namenode.http-address";

	/** Hadoop property giving the resource manager, which takes the job tracker's place. */
	private static final String RESOURCE_MANAGER = "yarn.resourcemanager.address";

	public OozieScheduler(SchedulerServerInfo info) {
		super(info);
	}

	/**
	 * Sets the name node, web name node and job tracker of the scheduling server from its
	 * Hadoop configuration: a directory holding the Hadoop site files (core-site.xml,
	 * hdfs-site.xml, yarn-site.xml ...) or one such file. Properties the files do not give
	 * are left as they are.
	 *
	 * @param ssi the scheduling server
	 * @param config the path of the Hadoop configuration
	 */
	public static void parseConfig(SchedulerServerInfo ssi, String config) {
		// A null or blank path leaves the server's settings unchanged.
		if (config == null || config.trim().isEmpty()) {
			return;
		}
		File path = new File(config.trim());
		File[] files;
		if (path.isDirectory()) {
			// Only files ending in ".xml" directly in the directory are read; subdirectories are
			// not searched. listFiles gives null if the directory cannot be listed, which the
			// check below handles.
			files = path.listFiles((dir, name) -> name.endsWith(".xml"));
		} else {
			// A single file is read whatever its extension.
			files = new File[] { path };
		}
		if (files == null) {
			return;
		}
		// Files come in the order listFiles gives, which is not defined; if two files set the same
		// property, the one read later wins.
		for (File file : files) {
			try {
				String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				Document doc = GeneralUtilities.parseXML(xml);
				NodeList props = doc.getElementsByTagName("property");
				for (int i = 0; i < props.getLength(); i++) {
					Element prop = (Element) props.item(i);
					String name = getChildText(prop, "name");
					String value = getChildText(prop, "value");
					// Missing names and missing or empty values are skipped, so they never clear a
					// value already set.
					if (name == null || value == null || value.isEmpty()) {
						continue;
					}
					if (name.equals(DEFAULT_FS)) {
						ssi.setNameNode(value);
					} else if (name.equals(NAMENODE_HTTP)) {
						ssi.setWebNameNode("http://" + value);
					} else if (name.equals(RESOURCE_MANAGER)) {
						ssi.setJobTracker(value);
					}
				}
			} catch (IOException | SchedulerException e) {
				// A file that cannot be read or parsed is skipped; the other files are still read.
				LOGGER.debug("Unable to read the Hadoop configuration file " + file + ": " + e.getMessage());
			}
		}
	}

	private static String getChildText(Element element, String tag) {
		// getElementsByTagName searches all descendants, not only direct children; the first match
		// is used, trimmed.
		NodeList list = element.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		return list.item(0).getTextContent().trim();
	}

	public String getClassId() {
		return CLASSID;
	}

	/* Overrides parent method */
	public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException {
		// The version information is never updated for Oozie.
		return false;
	}

	/**
	 * The Oozie server takes the user name with each request, so the connection only needs a user.
	 */
	protected boolean __maketheconnection() throws SchedulerException {
		// Nothing is contacted here: a null or blank user name is the only way the connection can
		// fail.
		String user = m_schedulingServer.getUsername();
		return user != null && user.trim().length() > 0;
	}

	/**
	 * Writes the workflow of the flow and its script to HDFS and starts it on the Oozie server.
	 * The id Oozie gives the job is kept as the flow's schedule definition id.
	 */
	public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException {
		OozieWorkflowJob job = new OozieWorkflowJob(flow, m_schedulingServer);
		// A null XML means generation failed; this is checked before anything is written or sent.
		if (job.getXML() == null) {
			throw new SchedulerException(MessageFormat.format(
					m_bundle.getString("OozieScheduler.Workflow.GenerationFailed.fmt"), flow.getName()));
		}
		try {
			job.runFlow();
		} catch (OozieException e) {
			throw newSchedulerException(flow, e);
		}
		return true;
	}

	/**
	 * Writes the workflow, its script and the coordinator that triggers it to HDFS and submits
	 * the coordinator to the Oozie server.
	 */
	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException, InvalidParameterException {
		OozieCoordinatorJob job = new OozieCoordinatorJob(flow, m_schedulingServer);
		if (job.getXML() == null) {
			throw new SchedulerException(MessageFormat.format(
					m_bundle.getString("OozieScheduler.Coordinator.GenerationFailed.fmt"), flow.getName()));
		}
		try {
			job.scheduleFlow();
		} catch (OozieException e) {
			throw newSchedulerException(flow, e);
		}
		// The flow is marked submitted only after the coordinator was accepted; scheduleFlowNow
		// never sets this flag.
		flow.setFlowSubmitted(true, m_schedulingServer.getUsername());
		return true;
	}

	private SchedulerException newSchedulerException(FlowInfo flow, OozieException e) {
		SchedulerException se = new SchedulerException(MessageFormat.format(
				m_bundle.getString("OozieScheduler.SubmitFailed.fmt"), flow.getName(), e.getLocalizedMessage()));
		se.initCause(e);
		return se;
	}

	/**
	 * Oozie knows its jobs by the ids it gives them, not by flow name.
	 */
	public boolean isFlowScheduled(String flowName) {
		return false;
	}

	public boolean isFlowScheduled(FlowInfo flow) {
		return verifyFlowScheduled(flow);
	}

	public boolean verifyFlowScheduled(FlowInfo flow) {
		// The Oozie server is not asked: only the flow's own submitted flag counts.
		return flow.isFlowSubmitted();
	}

	/**
	 * The flow name is part of the HDFS file names and paths of the workflow, so it may not hold
	 * the invalid flow name characters.
	 */
	public boolean isValidFlowName(String name) {
		// Null and empty names are rejected before the character scan.
		if (name == null || name.length() == 0) {
			return false;
		}
		String invalid = getInvalidChars(true);
		for (int i = 0; i < name.length(); i++) {
			if (invalid.indexOf(name.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isValidJobName(String name) {
		return OozieJob.isValidName(name);
	}

	public String getInvalidChars(boolean flow) {
		if (flow) {
			// Flow names and job names have separate sets of invalid characters.
			return " ][:;)(#$/";
		}
		return OozieJob.getInValidChars();
	}

	public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException {
		OozieCalendar cal = new OozieCalendar(info, this);
		// The recurrence is also set as the calendar's days.
		cal.setDays(info);
		return cal;
	}

	public Calendar createCalendar(IRecurrenceInfo info) throws SchedulerException {
		return getCalendar(info);
	}

	public boolean isHistorySupported() throws InvalidParameterException {
		return false;
	}

	public boolean isJobDependenciesEnabled() throws InvalidParameterException {
		return true;
	}

	public boolean isTimeDependenciesEnabled() throws InvalidParameterException {
		return true;
	}

	public boolean isFileDependenciesEnabled() throws InvalidParameterException {
		return false;
	}
}
