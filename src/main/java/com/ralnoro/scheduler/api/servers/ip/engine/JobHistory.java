package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.logging.Level;

/**
 * The data associated with a job stored in the flow history.
 * 
 * @see FlowHistory
 */
public class JobHistory extends RunHistory {

	/**
	 * Return code for a job.
	 */
	private int mReturnCode;
	
	/**
	 * The name of the renderer that last ran the job (and is associated with it).
	 */
	private String mJobServerID;
	
	/**
	 * Characters which precede the type tag.
	 */
	private static final String Type_Tag = HistorySeparator + "Type=";
	
	/**
	 * Characters which precede the return code tag.
	 */
	private static final String ReturnCode_Tag = HistorySeparator + "RC=";
	
	/**
	 * Characters which precede the server ID tag.
	 */
	private static final String JobServer_Tag = HistorySeparator + "JobServer=";
	
	/**
	 * Characters which precede the rendezvous ID tag.
	 */
	private static final String RendevousID_Tag = HistorySeparator + "RendevousID=";
	
	/**
	 * Characters which precede the job Type tag.
	 */
	private static final String JobType_Tag = HistorySeparator + "JobType=";
	
	/**
	 * A unique Rendezvous ID that was associated with the last running instance of this job.
	 */
	private String mRendevousID;
	
	/**
	 * The job queue that was associated with the Job.
	 */
	private String mJobType;
	
	/**
	 * Create a new item history object. This method does default initialization only.
	 * 
	 * @param logger
	 *            The logger to use in all function calls.
	 */
	public JobHistory(final ClientLogger logger) {
		super(logger);
		mReturnCode = 0;
		mCompletionCode = 16;
		mJobServerID = "";
		mRendevousID = "";
		mJobType = "";
	}// JobHistory

	
	/**
	 * Create a new JobHistory object based on the supplied running job.
	 * 
	 * @param job
	 *            The job on which the snapshot data is based.
	 */
	public JobHistory(final RunningJob job, final ClientLogger logger) {
		super(job, logger);
		mReturnCode = job.getReturnCode();
		mUniqueItemID = job.getJob().getUniqueID();
		mJobServerID = job.getRendererID();
		mRendevousID = job.getUniqueInstanceID();
		// With no renderer ID, the worker node string is used if an execution context exists;
		// otherwise the ID stays "".
		if (mJobServerID.length() == 0) {
			if (job.getExecutionContext() != null) {
				mJobServerID = job.getExecutionContext().getWorkerNodePrintString();
			}// if the context is set
		}// if there isn't an explicit ID defined
		
		String queue = job.getRunQueue();
		// The running job's queue takes precedence over the queue in the job definition.
		if (queue.length() == 0) {			
			queue = job.getJob().getExecutionQueue();
		}// if the queue isn't set on the running job
		mJobType = queue;
	}// JobHistory

	
	/**
	 * Record the unique portion of the data object to a buffer.
	 * 
	 * @param buffer
	 *            The buffer to write the data to.
	 */
	@Override
	protected void toSerializedForm(final StringBuffer buffer) {
		// Each tag already starts with HistorySeparator. Example start: separator, "Type=Job",
		// separator, "RC=0".
		buffer.append(Type_Tag);
		buffer.append(Job.XML_Job_Tag);
		buffer.append(ReturnCode_Tag);
		buffer.append(mReturnCode);
		
		buffer.append(JobServer_Tag);
		buffer.append(mJobServerID);
		
		buffer.append(RendevousID_Tag);
		buffer.append(mRendevousID);

		buffer.append(JobType_Tag);
		buffer.append(mJobType);
		
		// Base fields follow the job fields, and a final separator closes the last value.
		super.toSerializedForm(buffer);
		buffer.append(HistorySeparator);
	}// toSerializedForm

	
	/**
	 * Create a new JobHistory record using the provided serialized data line.
	 * 
	 * @param flowLine
	 *            The data to de-serialize the job data from.
	 */
	@Override
	public void createFromData(final String flowLine) {
		// Read the job's return code.
		String history = RunHistory.GetParameterFromHistoryLine(flowLine, ReturnCode_Tag);
		// An unparseable return code is logged and the previous value is kept, which is 0 for a
		// newly constructed history.
		try {
			mReturnCode = Integer.parseInt(history);
		} catch (NumberFormatException e) {
			mLogger.logMessage(Level.WARNING, e);
		}
		
		mJobServerID = RunHistory.GetParameterFromHistoryLine(flowLine, JobServer_Tag);
		mJobType = RunHistory.GetParameterFromHistoryLine(flowLine, JobType_Tag);
		mRendevousID = RunHistory.GetParameterFromHistoryLine(flowLine, RendevousID_Tag);
		// Base fields are read after the job fields.
		super.createFromData(flowLine);
	}// createFromData

	
	/**
	 * Return the return code for the job.
	 * 
	 * @return The return code for the job.
	 */
	public int getReturnCode() {
		return mReturnCode;
	}// getReturnCode
	

	/**
	 * Set the return code for the job.
	 * 
	 * @param returnCode The return code for the job.
	 */
	void setReturnCode(final int returnCode) {
		mReturnCode = returnCode;
	}// setReturnCode

	
	/**
	 * Return the ID of the job server that ran the job.
	 * 
	 * @return The ID of the job server that ran the job.
	 */
	public String getJobServerID() {
		return mJobServerID;
	}// getJobServerID


	/**
	 * Set the ID of the job server that ran the job.
	 * 
	 * @param jobServerID
	 *            The job server ID that ran the job.
	 */
	public void setJobServerID(final String jobServerID) {
		mJobServerID = jobServerID;
	}// setJobServerID


	/**
	 * Return the unique rendezvous ID associated with this history item.
	 * @return The unique rendezvous ID associated with this history item.
	 */
	public String getRendevousID() {
		return mRendevousID;
	}// getRendevousID


	/**
	 * Return the type of job that this represents.
	 * @return The type of job that this represents (typically identifies the queue).
	 */
	public String getJobType() {
		return mJobType;
	}// getJobType

}// class JobHistory
