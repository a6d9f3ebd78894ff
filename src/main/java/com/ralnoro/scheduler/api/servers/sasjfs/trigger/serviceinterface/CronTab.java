/*
 * Reads the current user's crontab into a list, edits that list, and reinstalls it through the
 * crontab binary. setExistingCronTabEntries must run first, because it fills the list from crontab
 * -l. deleteFromCronTab then filters the list, createNewCronTabFile writes it to a temp file, and
 * consumeCronTabFile installs that file as the whole new crontab. The list belongs to each
 * instance, but the logger is a static field that each constructor overwrites, so all instances
 * log to the logger given most recently. The scheduled command is only stored and returned here.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.NullOutputStream;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIHelper;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.OSCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.Logger;

public class CronTab {

	private static final String m_cronTabCommand = "/usr/bin/crontab";

	private static final String m_cronTabListCommand = "/usr/bin/crontab -l";

	private static Logger LOGGER = null;

	/**
	 * Live list of crontab lines. getCronTabEntries hands out this same object, so edits made by
	 * callers change what createNewCronTabFile writes.
	 */
	private List<String> m_cronTabEntries = null;

	private String m_scheduledCommand = null;

	public CronTab(String scheduledCommand, Logger logger) {
		CronTab.LOGGER = logger;
		m_cronTabEntries = new ArrayList<String>();
		m_scheduledCommand = scheduledCommand;
	}

	public String getScheduledCommand() {
		return m_scheduledCommand;
	}

	public List<String> getCronTabEntries() {
		return m_cronTabEntries;
	}

	public void setCronTabEntries(List<String> value) {
		m_cronTabEntries = value;
	}

	/**
	 * Sets the user's per line crontab file using the file path provided.
	 * {@link #createNewCronTabFile()}.
	 * 
	 * @param filePath Path to crontab file to be consumed by /usr/bin/crontab.
	 * @return Return code from consuming the crontab file.
	 */
	public int consumeCronTabFile(String filePath) {
		LOGGER.debug("Setting crontab from new crontab temp file.");

		int retval = 0;

		// Given a file, crontab replaces the user's entire crontab with that file's contents, so
		// the file must hold every line that is to be kept.
		OSCommand cronTabOSCommand = new OSCommand(m_cronTabCommand + " " + filePath,
				SASJFScheduler.getLogger());

		// Both streams discard the command's output; only the exit code is kept.
		PrintStream errorStream = new PrintStream(new NullOutputStream());
		PrintStream outputStream = new PrintStream(new NullOutputStream());
		// An interrupt is logged and leaves the return code at 0, the same as success.
		try {
			retval = cronTabOSCommand.runJob(outputStream, errorStream);
		} catch (InterruptedException ie) {
			LOGGER.error(ie);
			if (!CLIHelper.isEmpty(ie.getMessage())) {
				LOGGER.error(ie.getMessage());
			}
		}

		return retval;
	}

	/**
	 * Captures existing lines in current user's crontab.
	 * 
	 * @throws IOException
	 */
	public int setExistingCronTabEntries() throws IOException {

		LOGGER.debug("Capturing existing user's crontab entries.");

		// The standard output of crontab -l goes into this file and is then read back line by
		// line.
		File tmpFile = File.createTempFile("sasjfs-", "-ostrigger");

		LOGGER.debug("Using OSCommand to exec: " + m_cronTabListCommand);
		OSCommand cronTabOSCommand = new OSCommand(m_cronTabListCommand,
				SASJFScheduler.getLogger());

		PrintStream errorStream = null;
		File tmpErr = null;
		// Standard error is kept only when debug logging is on, so that it can be echoed to the
		// log below; otherwise it is discarded.
		if (LOGGER.isDebugEnabled()) {
			tmpErr = File.createTempFile("sasjfs-", "-ostrigger_error");
			errorStream = new PrintStream(tmpErr.getAbsolutePath());
		} else {
			errorStream = new PrintStream(new NullOutputStream());
		}

		PrintStream outputStream = new PrintStream(tmpFile.getAbsolutePath());
		int rc = 0;
		try {
			rc = cronTabOSCommand.runJob(outputStream, errorStream);
		}
		catch (InterruptedException ie) {
			LOGGER.error(ie.getMessage());
		}
		finally {
			// Closing the streams before reading flushes everything the command wrote into the
			// temp files.
			outputStream.close();
			errorStream.close();
		}

		BufferedReader brCronTabEntries = null;
		BufferedReader brStdErr = null;
		try {
			brCronTabEntries = new BufferedReader(new FileReader(
					tmpFile.getAbsolutePath()));
			String line;
			// Lines are appended without clearing the list first, so a second call adds the same
			// lines again.
			while ((line = brCronTabEntries.readLine()) != null) {
				m_cronTabEntries.add(line);
			}

			if (tmpErr != null) {
				LOGGER.debug("===========STDERR=================");

				brStdErr = new BufferedReader(new FileReader(
						tmpErr.getAbsolutePath()));
				while ((line = brStdErr.readLine()) != null) {
					LOGGER.debug(line);
				}
				LOGGER.debug("===========STDERR=================");
			}
		}
		catch (Exception e) {
			// A read failure is only logged: lines read so far stay in the list, and rc is still
			// returned.
			LOGGER.error(e.getMessage());
		}
		finally {
			if (brCronTabEntries != null) {
				brCronTabEntries.close();
			}
			if (brStdErr != null) {
				brStdErr.close();
			}
			// Both temp files are removed whether or not reading succeeded.
			if (tmpFile != null) {
				tmpFile.delete();
			}
			if (tmpErr != null) {
				tmpErr.delete();
			}
		}

		LOGGER.debug("Contents of crontab prior to modification:");

		String message = "";
		if (CollectionUtils.isEmpty(m_cronTabEntries)) {
			message = "existing crontab was empty";
		} else {
			message = CLIHelper.join(m_cronTabEntries, '\n');
		}

		LOGGER.debug(message);

		return rc;
	}

	/**
	 * Creates a new crontab file for consumption by /usr/bin/crontab
	 * 
	 * @return Absolute path of the new crontab file, or null on error.
	 */
	public String createNewCronTabFile() {

		LOGGER.debug("Creating new crontab file in temp location.");
		String retval = null;

		File tmpFile = null;
		try {
			// The temp file is deleted in the finally block right after it is created, so only its
			// unique path is used; the FileWriter below creates the file again at that path.
			tmpFile = File.createTempFile("sasjfs-", "-ostrigger");
		}
		catch (IOException e) {
			LOGGER.error("IOException trying to create temp file for new crontab contents.");
			LOGGER.error(e.getMessage());
			return null;
		}
		finally {
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}

		LOGGER.debug("Writing out contents of original crontab - will append to this the new cron entries.");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(tmpFile)));
			// Writes every entry in list order, one per line; an empty list yields an empty file.
			for (String ctEntry : m_cronTabEntries) {
				pw.println(ctEntry);
			}
		}
		catch (IOException e) {
			LOGGER.error("IOException trying to write contents of original crontab to temp file.");
			LOGGER.error(e);
			// Null is returned whenever creating or writing the file fails.
			return null;
		}
		finally {
			if (pw != null) {
				pw.close();
			}
		}

		LOGGER.debug("Created temp crontab file: " + tmpFile.getAbsolutePath());

		retval = tmpFile.getAbsolutePath();

		return retval;
	}

	public int deleteFromCronTab(String flowId) throws IOException {
		LOGGER.debug("Deleting all crontab entries for Flow ID: " + flowId);
		int retval = 0;

		// Keeps each line whose flow ID differs. A line holding exactly one " -execute " splits
		// into two parts, and the first space-separated word after it is the flow ID. For "0 12 *
		// * * run.sh -execute F42 -log x" the right side is "F42 -log x", so deleting F42 drops
		// the line and deleting F7 keeps it.
		List<String> newCtEntries = new ArrayList<String>(
				m_cronTabEntries.size());
		for (String ctLine : getCronTabEntries()) {
			// tokenize the crontab line and take the FlowID token
			String[] tokens = ctLine.split(" -execute ");
			if (tokens.length == 2) {
				String rightSide = tokens[1];
				String[] rightSideTokens = rightSide.split(" ");
				String ctFlowId = rightSideTokens[0];
				if (!flowId.equals(ctFlowId)){
					newCtEntries.add(ctLine);
				}
			}
			else {
				// A line without exactly one " -execute " is kept as it is, unless it is blank, in
				// which case it is dropped.
				if(!ctLine.trim().isEmpty()){
					newCtEntries.add(ctLine);
				}
			}
		}

		setCronTabEntries(newCtEntries);
		// The filtered list is installed at once, so setExistingCronTabEntries must already have
		// loaded the full crontab; otherwise lines missing from the list are lost from the user's
		// crontab.
		String newCtFile = createNewCronTabFile();
		retval = consumeCronTabFile(newCtFile);

		return retval;
	}
}
