package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The JobResourceRequirements objects contains the requirements for a job
 * in order to run, such as whether the job must run only on certain job
 * runners.
 * 
 */
public class JobResourceRequirements {
	/**
	 * Shares RunHistory's separator, so the tag prefix and the trailing separator written by
	 * toSerializedForm mark off this record inside a history line.
	 */
	protected static char TagSeparator = RunHistory.HistorySeparator;

	private static final String JobRunnerIDs_Tag = TagSeparator + "JobRunnerIDs=";

	/**
	 * Holds trimmed, non-empty, distinct IDs in insertion order. An empty list means any runner
	 * matches.
	 */
	private List<String> mJobRunnerIDs=new ArrayList<String>();

	public JobResourceRequirements() {
	}

	public JobResourceRequirements(JobResourceRequirements copyFrom) {
		mJobRunnerIDs.addAll(copyFrom.mJobRunnerIDs);
	}

	/**
	 * Retrieves a comma separated list of the job runners acceptable for the specified job.
	 */
	public String getJobRunnerIDString() {
		StringBuffer result=new StringBuffer();

		boolean first=true;
		Iterator<String> iter=mJobRunnerIDs.iterator();
		while (iter.hasNext()) {
			if (first==false) {
				result.append(", ");
			}
			first=false;
			Object nextItem=iter.next();
			result.append(nextItem);
		}
		return result.toString();
	}

	/**
	 * Retrieves an list of the job runners acceptable for the specified job.
	 */
	public List<String> getJobRunnerIDs() {
		// Returns the backing list itself, so changes made through it change this object.
		return mJobRunnerIDs;
	}

	/**
	 * Adds another acceptable job runner to the list.
	 * @param jobRunnerID The job runner ID to be added
	 */
	public void addJobRunner(String jobRunnerID) {
		if (jobRunnerID==null) return;
		jobRunnerID=jobRunnerID.trim();
		if (jobRunnerID.length()>0) {
			if (mJobRunnerIDs.contains(jobRunnerID)) {
				// Already in the list...
				return;
			}
			mJobRunnerIDs.add(jobRunnerID);
		}
	}

	/**
	 * Outputs the JobResourceRequirements for conversion to a string for
	 * persistence operations.
	 */
	public String toSerializedForm() {
		StringWriter sw=new StringWriter();
		BufferedWriter writer = new BufferedWriter(sw);
		try {	
			toSerializedForm(writer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Read only after close, which flushes the BufferedWriter into the StringWriter. After an
		// I/O error, whatever text was written is returned.
		return sw.toString();
	}

	/**
	 * Outputs the JobResourceRequirements for conversion to a string for
	 * persistence operations.
	 */
	void toSerializedForm(BufferedWriter writer) throws IOException {
		writer.write(JobRunnerIDs_Tag);
		Iterator<String> iter=mJobRunnerIDs.iterator();
		// Every ID is escaped and followed by a comma, the last one included. For example, runners
		// "a" and "b" give the tag, then "a,b,", then the separator.
		while (iter.hasNext()) {
			String runnerID = (String) iter.next();
			writer.write(RunHistory.getEscapedString(runnerID));
			writer.write(",");
		}
		writer.write(RunHistory.HistorySeparator);
	}

	static public JobResourceRequirements createFromSerializedForm(String fromSerializedForm) {
		JobResourceRequirements result=new JobResourceRequirements();
		result.createFromString(fromSerializedForm);
		return result;
	}

	protected void createFromString(String fromSerializedForm) {
		// String.split drops the trailing empty piece left by the final comma. addJobRunner then
		// discards empty or repeated IDs.
		String jobRunnerIDsString = RunHistory.GetParameterFromHistoryLine(fromSerializedForm, JobRunnerIDs_Tag);
		if (jobRunnerIDsString.length()>0) {
			// We have at least one job runner ID to parse
			String[] jobRunnerIDs = jobRunnerIDsString.split(",");

			for (int i=0; i<jobRunnerIDs.length; i++) {
				String jobRunnerID = RunHistory.getUnescapedString(jobRunnerIDs[i]);
				addJobRunner(jobRunnerID);				
			}
		}
	}

	/**
	 * Determines whether the specified job runner can match this job.
	 * @param jobRendererID The ID of the job renderer
	 * @return True if the job runner is acceptable for this job
	 */
	public boolean matchesJobRunner(String jobRendererID) {
		// Null never matches, even when no runners are listed, because this check comes before the
		// empty-list default.
		if (jobRendererID==null) return false;
		if (mJobRunnerIDs.size()==0) {
			// Default case, it matches
			return true;
		}

		// Only the candidate needs trimming, because stored IDs were trimmed when they were added.
		jobRendererID=jobRendererID.trim();
		Iterator<String> iterator = mJobRunnerIDs.iterator();
		while (iterator.hasNext()) {
			String next = (String) iterator.next();
			if (jobRendererID.equals(next)) {
				// It matches
				return true;
			}
		}
		return false;
	}

	/**
	 * @See Object#toString
	 */
	public String toString() {
		return toSerializedForm();
	}

	public JobResourceRequirements copy() {
		return new JobResourceRequirements(this);
	}

	/**
	 * Equality depends on order, so the same IDs in a different order are not equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof JobResourceRequirements==false) {
			return false;
		}
		JobResourceRequirements compareTo=(JobResourceRequirements)obj;
		if (mJobRunnerIDs.size()!=compareTo.mJobRunnerIDs.size()) return false;

		for (int i=0; i<mJobRunnerIDs.size(); i++) {
			if (mJobRunnerIDs.get(i).equals(compareTo.mJobRunnerIDs.get(i))==false) {
				return false;
			}
		}
		return true;
	}
}
