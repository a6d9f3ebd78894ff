package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A job definition.
 */
public class Job extends ExecutionItem {

	/**
	 * Job command line arguments.
	 */
	private String mCommand = "";
	
	/**
	 * Job OS Command line arguments.
	 */
	private String mOSCommand = "";
	
	
	/**
	 * Path of the file the job reads its <code>stdin</code> input from.
	 */
	private String mInputFilePath;
	
	/**
	 * Whether the job should capture the output stream.
	 */
	private boolean mCaptureOutputStream;

	/**
	 * Whether the job should capture the error stream.
	 */
	private boolean mCaptureErrorStream = false;
	
	/**
	 * Which queue should this job run in?
	 */
	private String mExecutionQueue;
	
	/**
	 * What resources does the job require to be available in order to run.
	 */
	private JobResourceRequirements mJobResourceRequirements;
	
	/**
	 * The number of tries a job should make before failing permanently.
	 */
	private int mMaxRetryAttempts;
	
	/**
	 * What types of Return Codes indicate that the job should be retried automatically?
	 */
	private RetryCondition mRetryCondition;
	
	
	
	// These are the XML tag values for serializing the job settings to the client/server heirarchy.
	public static final String XML_Job_Tag = "Job";
	public static final String XML_Command_Tag = "Command";
	public static final String XML_OSCommand_Tag = "OSCommand";
	public static final String XML_ExecutionQueue_Tag = "queue";
	public static final String XML_JobResourceRequirements_Tag = "JobResources";
	/**
	 * CaptureOutput and CaptureError are written as attributes of the Job element, not as child
	 * elements.
	 */
	public static final String XML_CaptureOutput_Tag = "CaptureOutput";
	public static final String XML_CaptureError_Tag = "CaptureError";
	public static final String XML_InputPath_Tag = "InputFilePath";
	
	
	/**
	 * Main constructor.
	 * 
	 * @param logger
	 *            The logger that will be used.
	 */
	public Job(final ClientLogger logger) {
		// Fields start non-empty or non-null so that equals, copyFrom and injectXML can
		// dereference them without checks.
		super(logger);
		mCaptureOutputStream = false;
		mInputFilePath = "";

		mJobResourceRequirements = new JobResourceRequirements();

		mExecutionQueue = "";
		
		// By default, don't retry failed jobs.
		mMaxRetryAttempts = 0;
		
		// A retry condition is always present from the start, and setRetryCondition ignores null,
		// so copyFrom can call copy() on it directly.
		mRetryCondition = new RetryCondition(null);
	}// Job

	
	/**
	 * Return the number of units of each resources that is required to run this job.
	 * 
	 * @return the number of units of each resources that is required to run this job.
	 */
	public JobResourceRequirements getJobResourceRequirements() {
		return mJobResourceRequirements;
	}// getJobResourceRequirements

	
	/**
	 * Set the resources that are required to run this job.
	 * 
	 * @param jobResourceRequirements
	 *            The new resources required. Null means that no resources are required.
	 */
	public void setJobResourceRequirements(
			final JobResourceRequirements jobResourceRequirements) {
		// Null becomes an empty requirements object, keeping the field non-null for copyFrom,
		// equals and injectXML.
		JobResourceRequirements memReq = jobResourceRequirements;
		if (memReq == null) {
			memReq = new JobResourceRequirements();
		}// if no requirements were supplied

		mJobResourceRequirements = memReq;
	}// setJobResourceRequirements

	
	/**
	 * Return the command line.
	 * 
	 * @return command line definition for this job.
	 */
	public String getCommand() {
		return mCommand;
	}// getCommand

	/**
	 * Set the new command line argument.
	 * 
	 * @param command
	 *            The new command line data.
	 */
	public void setCommand(final String command) {
		// A null command is ignored and the previous command is kept.
		if (command != null) {
			mCommand = command;
		}// If a valid command was entered
	}// setCommand

	/**
	 * Return a copy of this job.
	 * 
	 * @return a copy of this job which is equal to this job, but not identical
	 */
	public Job copy() {
		Job retValue = new Job(mLogger);
		retValue.copyFrom(this);
		return retValue;
	}// copy


	/**
	 * Copy information from a job definition.
	 * 
	 * @param source
	 *            The original job information.
	 */
	public void copyFrom(final Job source) {
		// Requirements and retry condition are duplicated with copy() so the two jobs do not share
		// them; strings are immutable and shared.
		super.copyFrom(source);
		mCommand = source.mCommand;
		mOSCommand = source.mOSCommand;
		mCaptureErrorStream = source.mCaptureErrorStream;
		mCaptureOutputStream = source.mCaptureOutputStream;
		mInputFilePath = source.mInputFilePath;
		mExecutionQueue = source.mExecutionQueue;
		mJobResourceRequirements = source.mJobResourceRequirements.copy();
		mMaxRetryAttempts = source.mMaxRetryAttempts;
		mRetryCondition = source.mRetryCondition.copy();
	}// copyFrom

	/**
	 * Return the queue that this job should run in. If the queue is not set then return the empty string.
	 * 
	 * @return the queue that this job should run in.
	 */
	public String getExecutionQueue() {
		return mExecutionQueue;
	}// getExecutionQueue

	
	/**
	 * Set the queue that this job should run in.
	 * 
	 * @param executionQueue
	 *            the queue that this job should run in.
	 */
	public void setExecutionQueue(final String executionQueue) {
		// Unlike setCommand, a null value is stored as given.
		mExecutionQueue = executionQueue;
	}// setExecutionQueue

	
	/**
	 * Return whether the job should capture the error stream.
	 * 
	 * @return whether the job should capture the error stream.
	 */
	public boolean isCaptureErrorStream() {
		return mCaptureErrorStream;
	}// isCaptureErrorStream

	public void setCaptureErrorStream(boolean captureErrorStream) {
		mCaptureErrorStream = captureErrorStream;
	}// setCaptureErrorStream

	
	public boolean isCaptureOutputStream() {
		return mCaptureOutputStream;
	}// isCaptureOutputStream

	
	public void setCaptureOutputStream(final boolean captureOutputStream) {
		mCaptureOutputStream = captureOutputStream;
	}// setCaptureOutputStream

	
	public String getInputFilePath() {
		return mInputFilePath;
	}// getInputFilePath

	
	public void setInputFilePath(final String inputFilePath) {
		if (inputFilePath != null) {
			mInputFilePath = inputFilePath;
		}// inputFilePath passed in
	}// setInputFilePath
	
	
	/**
	 * Called by sub-classes to fill in XML for this class.
	 * 
	 * @param doc
	 *            The XML document to serialize the data into.
	 * @param job
	 *            The element that receives the job data.
	 */
	@Override
	protected void injectXML(final Document doc, final Element job) {
		super.injectXML(doc, job);

		// The element is written only for a non-empty path. On reading, its absence leaves the ""
		// default, so a missing path and an empty path load the same way.
		if ((getInputFilePath() != null) && (getInputFilePath().length() > 0)) {
			Element inputFile = doc.createElement(Job.XML_InputPath_Tag);
			CDATASection data = doc.createCDATASection(getInputFilePath());
			job.appendChild(inputFile);
			inputFile.appendChild(data);
		}

		job.setAttribute(Job.XML_CaptureOutput_Tag, Boolean.toString(mCaptureOutputStream));
		job.setAttribute(Job.XML_CaptureError_Tag, Boolean.toString(mCaptureErrorStream));
		// This literal must match the attribute name read back in processJobTag.
		job.setAttribute("maxRetries", Integer.toString(mMaxRetryAttempts));
		
		Element command = doc.createElement(Job.XML_Command_Tag);
		job.appendChild(command);
		// CDATA keeps command text containing < or & verbatim.
		CDATASection data = doc.createCDATASection(mCommand);
		command.appendChild(data);
		Element osCommand = doc.createElement(Job.XML_OSCommand_Tag);
		job.appendChild(osCommand);
		CDATASection osdata = doc.createCDATASection(mOSCommand);
		osCommand.appendChild(osdata);
		
		
		Element queue = doc.createElement(Job.XML_ExecutionQueue_Tag);
		job.appendChild(queue);
		data = doc.createCDATASection(mExecutionQueue);
		queue.appendChild(data);
		
		Element jobResourceReqs = doc.createElement(Job.XML_JobResourceRequirements_Tag);
		job.appendChild(jobResourceReqs);
		// The requirements are stored as their own serialized string inside CDATA and read back
		// with JobResourceRequirements.createFromSerializedForm.
		data = doc.createCDATASection(mJobResourceRequirements.toSerializedForm());
		jobResourceReqs.appendChild(data);
		
		if (mRetryCondition != null) {
			Element conditions = doc.createElement("RetryConditions");
			job.appendChild(conditions);
			mRetryCondition.serialize(doc, conditions);
		}// if there is a retry condition
	}// injectXML

	
	/**
	 * Called to serialize the job definition to an XML document.
	 * 
	 * @param doc
	 *            The XML document to serialize the data into.
	 * @param parent
	 *            The parent node to serialize the data into.
	 */
	@Override
	public void serialize(Document doc, Node parent) {
		// createFromXML only recognises a Job element at the document's top level, so this wrapper
		// must be present.
		Element child = doc.createElement(Job.XML_Job_Tag);
		parent.appendChild(child);

		injectXML(doc, child);
	}// serialize

	
	/**
	 * Attempt to create a job using the supplied buffered reader.
	 * 
	 * @param xmlReader
	 *            The reader used to read the job XML
	 * @return a job built from the supplied XML data. If the job could not be built the return value will be null.
	 */
	static public Job createFromXML(final BufferedReader xmlReader,	final ClientLogger logger) throws SchedulerException {
		InputSource source = new InputSource(xmlReader);

		try {
			// External entities and DTDs are disabled so parsing cannot fetch or expand outside
			// content. If the parser rejects a feature, setFeature throws
			// ParserConfigurationException, which becomes a SchedulerException below.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(source);

			// Only top-level nodes are scanned, and the first one named Job is used. Any other
			// document element gives null.
			NodeList nl = doc.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);

				if (node.getNodeName().equals(Job.XML_Job_Tag)) {
					Job retValue = new Job(logger);
					processJobTag(retValue, node);
					return retValue;
				}// looking for the job tag
			}// for looping through all root nodes
		}// try to read the next line as an XML string
		catch (SAXException e) {
			// Malformed XML returns null. I/O and configuration problems are rethrown as
			// SchedulerException with the original cause.
			return null;
		}// CATCH parsing errors
		catch (IOException e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		}// CATCH errors like file doesn't exist
		catch (ParserConfigurationException e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		}// CATCH errors during parsing configuration
		catch (FactoryConfigurationError e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		}// CATCH any errors thrown by the factory

		// Didn't find a job tag.
		return null;
	}// createFromXML

	
	/**
	 * Process the job tag going from XML version to in-memory version.
	 * 
	 * @param job
	 *            The job to inject data into.
	 * @param node
	 *            The XML node to read data from.
	 */
	static void processJobTag(Job job, Node node) {
		// Base item fields are read first, then the job-specific attributes and children.
		ExecutionItem.processExecutionItemTag(job, node);

		NamedNodeMap attributes = node.getAttributes();
		Node attribute = attributes.getNamedItem(Job.XML_CaptureError_Tag);
		if (attribute != null) {
			// Boolean.valueOf yields true only for "true" in any letter case; every other value
			// gives false.
			job.setCaptureErrorStream((Boolean.valueOf(attribute.getNodeValue()))
					.booleanValue());
		}// if capture error stream parameter is defined

		attribute = attributes.getNamedItem(Job.XML_CaptureOutput_Tag);
		if (attribute != null) {
			job.setCaptureOutputStream((Boolean
					.valueOf(attribute.getNodeValue())).booleanValue());
		}// if capture output stream parameter is defined
		
		attribute = attributes.getNamedItem("maxRetries");
		if (attribute != null) {
			// A non-numeric value throws NumberFormatException, which propagates to the caller. A
			// negative value is ignored by setMaxRetryCount.
			job.setMaxRetryCount(Integer
					.valueOf(attribute.getNodeValue()));
		}// if there is a specified retry count
		
		NodeList nodes = node.getChildNodes();
		int number = nodes.getLength();
		for (int i = 0; i < number; i++) {
			// The parameter is reused for each child; the attributes were already read above.
			node = nodes.item(i);

			String name = node.getNodeName();

			// Unrecognised child names are skipped.
			if (name.equals(Job.XML_Command_Tag)) {
				final String commandString = getCData(node);
				job.setCommand(commandString);
			}// if it's a command tag
			else if (name.equals(Job.XML_OSCommand_Tag)) {
				final String commandString = getCData(node);
				job.setOSCommand(commandString);
			}// if it's an OS command tag
			
			else if (name.equals(Job.XML_ExecutionQueue_Tag)) {
				final String queueString = getCData(node);
				job.setExecutionQueue(queueString);
			}// if it's a queue tag
			else if (name.equals(Job.XML_InputPath_Tag)) {
				final String filePath = getCData(node);
				job.setInputFilePath(filePath);
			}// if it's an input file path

			else if (name
					.equals(Job.XML_JobResourceRequirements_Tag)) {
				final String jobResRequirement = getCData(node);
				JobResourceRequirements requirements = JobResourceRequirements
						.createFromSerializedForm(jobResRequirement);
				job.setJobResourceRequirements(requirements);
			}// if it's a job resources tag
			
			else if (name
					.equals("RetryConditions")) {
				// If parsing yields null, setRetryCondition ignores it and the constructor's
				// default stays.
				RetryCondition retryConditions = RetryCondition.processXML(node, job.getLogger());
				job.setRetryCondition(retryConditions);
			}// if it's a retry condition
			
		}// for looping through child node
	}// processJobTag

	public String getOSCommand() {
		return mOSCommand;
	}

	public void setOSCommand(final String command) {
		if (command != null) {
			mOSCommand = command;
		}// If a valid command was entered
	}// setOSCommand
	
	
	/**
	 * Return a human readable string describing the job.
	 * 
	 * @return the human-readable, multi- line String.
	 */
	@Override
	public String toString() {
		StringBuffer retValue = new StringBuffer();

		retValue.append("Defintion of Job: " + getName());
		retValue.append('\n');
		retValue.append("Command line: " + getCommand());
		retValue.append('\n');
		retValue.append("OS Command line: " + getOSCommand());
		retValue.append('\n');
		retValue.append("Max runtime (minutes): " + getMaximumRunTime());
		retValue.append('\n');
		retValue.append("User : " + getUserName());
		retValue.append('\n');
		retValue.append("Unique Job ID: " + getUniqueID());
		retValue.append('\n');
		retValue.append("Execution queue: " + getExecutionQueue());
		retValue.append('\n');
		retValue.append(getRunConditions().toString());
		retValue.append('\n');
		return retValue.toString();
	}// toString

	
	@Override
	public boolean equals(final Object obj) {
		// Subclasses of Job also pass this test, and only the fields below plus the base fields
		// are compared.
		if (!(obj instanceof Job)) {
			return false;
		}// if the parameter is not a Job

		Job job = (Job) obj;

		if (job.mCaptureErrorStream != mCaptureErrorStream) {
			return false;
		}// if the error designation doesn't match

		if (job.mCaptureOutputStream != mCaptureOutputStream) {
			return false;
		}// if the output designation doesn't match

		if (!job.mCommand.equals(mCommand)) {
			return false;
		}// if the command arguments are different

		if (!job.mOSCommand.equals(mOSCommand)) {
			return false;
		}// if the OS command arguments are different
		
		if (!job.mExecutionQueue.equals(mExecutionQueue)) {
			return false;
		}// if the queue name is different

		if (!job.mInputFilePath.equals(mInputFilePath)) {
			return false;
		}// if the input file path is different

		if (job.mMaxRetryAttempts != mMaxRetryAttempts) {
			return false;
		}// if the maximum retry counts differ.
		
		if (!job.mRetryCondition.equals(mRetryCondition)) {
			return false;
		}// if the retry conditions are different

		if (!job.mJobResourceRequirements.equals(mJobResourceRequirements)) {
			return false;
		}// if the resource requirements differ

		return super.equals(obj);
	}// equals


	/**
	 * Return the number of times the job should automatically be restarted on failure.
	 * @return The number of automatic restarts before the job permanently fails.
	 */
	public int getMaxRetryCount() {
		return mMaxRetryAttempts;
	}// getMaxRetryCount


	/**
	 * Set the maximum number of automatic retries for this job. Negative values are ignored.
	 * @param value The number of automatic restarts before the job permanently fails.
	 */
	public void setMaxRetryCount(final int value) {
		// Zero means no automatic retries, which is also the constructor default.
		if (value < 0) {
			return;
		}// if the input is bad
		
		mMaxRetryAttempts = value;
	}// setMaxRetryCount


	/**
	 * Set the conditions which cause the job to be automatically retried.
	 * @param conditions Define a list of return codes for which auto-retry is allowed.
	 */
	public void setRetryCondition(final RetryCondition conditions) {
		// Null is ignored, so the field is never null.
		if (conditions != null) {
			mRetryCondition = conditions;
		}// if there is a non-null condition
	}// setRetryCondition
	
	
	public RetryCondition getRetryCondition() {
		return mRetryCondition;
	}// getRetryCondition
}// class Job
