/*
 * Launches one flow job on a grid service, waits for it to finish, and reports the outcome through
 * the flow runner callback. run() builds a process JSON from the service's template and tries to
 * launch it with each stored credential in turn, then with none, stopping at the first launch that
 * returns a job. It then polls the job status in phases with ever longer sleeps until the job
 * reaches a complete state, the timeout passes or the thread is interrupted. The job id, user
 * name, times, completion code and name are written onto the shared execution item before
 * callbackJobCompleted is called.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.grid.representations.Job;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.sgmg.AuthenticationException;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that runs an instance of task on grid
 *
 *
 */
public class GridRunnable extends AbstractFlowRunnable {
	/**
	 * The logger is obtained under FlowOrchestrator's class, so these entries are logged under
	 * that class's category, not GridRunnable's.
	 */
	private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);
	private GridService _service;
	private String _queue;
	private int _statusCheckTimeoutMs;

	/**
	 * GridRunnable
	 * 
	 * @param service
	 * @param executionItem
	 * @param props
	 * @param authTokenList
	 * @param queue
	 * @param cb
	 */
	public GridRunnable(GridService service, ExecutionItem executionItem,
			SASJFSProperties props,
			List<PasswordAuthentication> authTokenList, String queue,
			FlowRunner.FlowRunnerCallback cb) {
		super(executionItem, props, authTokenList, cb);
		_service = service;
		_queue = queue;
		// Integer.parseInt throws on a missing (null) or non-numeric property, and the catch falls
		// back to 0, which run() treats as "use the default timeout".
		try {
			_statusCheckTimeoutMs = Integer.parseInt(System
					.getProperty("sas.sasjfs.status.timeout"));
		} catch (Exception e) {
			_statusCheckTimeoutMs = 0;
		}
	}

	/**
	 * Run
	 */
	@Override
	public void run() {

		// Create json string to pass in to service
		String processJson = createProcessJsonString(
				_service.getGridProcessJsonTemplate(_queue),
				(JobInfo) _executionItem._info, _queue);

		// Default call
		boolean gridCallComplete = false;

		// Create Loop index for finding and alternate password
		int gridCallAttempt = 0;

		// After the launch loop this holds the credential of the last attempt; on success that is
		// the one that worked, and it is reused for every status poll.
		PasswordAuthentication pa = null;

		Job gridJob = null;
		// ********* RETRIES ENABLED **************************************//

		while (!gridCallComplete
				&& ((_authTokenList.size() - gridCallAttempt) >= 0)) {
			if (_authTokenList.size() == gridCallAttempt) {
				pa = null;
			} else {
				pa = _authTokenList.get(gridCallAttempt);
			}
			try {

				// A null return leaves gridCallComplete false, so the next credential is tried;
				// only a non-null Job ends the loop and reports the job as running.
				gridJob = _service.launchProcess(processJson, pa,
						_executionItem);

				// If there is a gridJob to check, execution is complete
				if (gridJob != null) {
					_executionItem._jobId = gridJob.getId();
					gridCallComplete = true;
					_flowRunnerCallback.callbackJobRunning(_executionItem);
				}

			} catch (AuthenticationException e) {
				LOGGER.info("Attempt number:" + gridCallAttempt
						+ ", failed due to non authorized password."
						+ e.toString());
			} catch (IOException e) {
				LOGGER.error("Failed grid job: " + gridCallAttempt + "Error: "
						+ e.toString());
				_executionItem._sasJFSJobInfo.setCompletionCode(6);
			} catch (SasPasswordEncodingException e) {
				LOGGER.error("Authentication Error for grid with:"
						+ gridCallAttempt + "Error: " + e.toString());
				_executionItem._sasJFSJobInfo.setCompletionCode(6);
			} catch (RuntimeException e) {
				LOGGER.error("Grid Running Error: " + e.toString());
				_executionItem._sasJFSJobInfo.setCompletionCode(6);
			}
			gridCallAttempt++;
		}

		// CHECK FOR GRID FAILURE - Check if successful -
		if (gridJob == null) {
			// No attempt returned a job, so error code -1 marks the launch failure and all status
			// polling is skipped.
			_executionItem._sasJFSJobInfo.setJfsErrCode(-1);
		}
		// ELSE WAIT FOR JOB COMPLETION
		else {
			int jobId = _executionItem._jobId;

			// SET THE USERNAME Should double check how we handle the failed
			// username, empty, null or?
			if (pa != null) {
				_executionItem._sasJFSJobInfo.setUserName(pa.getUserName());
			}
			_executionItem._sasJFSJobInfo.setId(jobId);

			// Need a loop to check status
			String jobStatus = null;

			// Time out in ms, from the system property if set
			int statusCheckTimeoutMs = _statusCheckTimeoutMs;

			// Default to 11 days if not set
			if (statusCheckTimeoutMs == 0) {
				// 11 days × 24 h × 3,600 s × 1,000 ms = 950,400,000 ms, which fits in an int.
				statusCheckTimeoutMs = 950400000;
			}
			int statusCheckSleepMs = 1000 * 60; // 1 Minutes
			// Adds up only the nominal sleep per poll, not wall-clock time, so the time spent
			// inside getJobStatus calls is not counted toward the timeout.
			int statusCheckDurationMs = 0; // Track how long we have run
			// Set URL
			String procStatusUrl = _service.getGridProcessesUrl() + "/" + jobId;

			LOGGER.info(String.format("Beginning status check for Job named: %s", _executionItem._info.getName()));

			boolean procComplete = false;
			Job job = null;
			boolean timedOut = false;
			// Each pass runs up to 60 one-minute polls, then 277 five-minute polls, then 961
			// fifteen-minute polls, and starts over if none of them ends polling. With the default
			// timeout the first two phases add 86,700,000 ms, and the 960th poll of the third
			// phase reaches 950,700,000 ms, which exceeds the timeout and stops polling.
			while (!procComplete) {
				statusCheckSleepMs = (1000 * 60); // 1 Minutes
				// Loop of one hour
				for (int i = 1; i <= 60; i++) {
					// Only the listed checked exceptions are caught; a failed poll counts as not
					// complete, and the loop still sleeps and adds to the duration.
					try {
						job = _service.getJobStatus(procStatusUrl, pa,SASJFSProperties.getReadTimeOut(),SASJFSProperties.getConnTimeOut());
						jobStatus = job.getProcessingInfo().getState();
						if (job.getProcessingInfo().getStartTime() != null) {
							_executionItem._sasJFSJobInfo.setStartTime(job.getProcessingInfo().getStartTime());
						}
						LOGGER.info("Job status check for Job named:"+ _executionItem._info.getName()+
								" for grid job id:" + jobId + 
								":  " +jobStatus);

						procComplete = isJobComplete(jobStatus);
					} catch (AuthenticationException e) {
						LOGGER.info("Attempt number:" + gridCallAttempt+ ", failed due to non authorized password."+ e.toString());
					} catch (UnsupportedEncodingException e) {
						LOGGER.error("Failed grid job: " + gridCallAttempt+ "Error: " + e.toString());
					} catch (MalformedURLException e) {
						LOGGER.error("Failed grid job: " + gridCallAttempt
								+ "Error: " + e.toString());
					}

					if (procComplete) {
						LOGGER.info("process completed within the 1 hour window");
						break;
					}
					statusCheckDurationMs += statusCheckSleepMs;
					logLoopStatus(statusCheckTimeoutMs, statusCheckSleepMs,
							statusCheckDurationMs);
					if (statusCheckDurationMs > statusCheckTimeoutMs) {
						// A timeout in this one-minute phase records completion code -1, while the
						// later phases record 1.
						_executionItem._sasJFSJobInfo
								.setCompletionCode(-1);
						LOGGER.info(String.format("Job %s timed out",
								_executionItem._info.getName()));
						timedOut = true;
						procComplete = true;
						break;
					}
					try {
						Thread.sleep(statusCheckSleepMs);
					} catch (InterruptedException e) {
						logSleepInterruption(e);
						// Restores the interrupt flag that the caught exception cleared, so
						// callers can still see it. Polling stops without setting timedOut, so the
						// block below still derives the completion code from the last status.
						Thread.currentThread().interrupt();
						procComplete = true;
						break;
					}

				}
				// If we get to here, and it is not complete, continue checking
				// every 5 minutes for 24 hours
				if (!procComplete) {
					statusCheckSleepMs = (1000 * 60) * 5; // 5 Minutes
					// i runs from 0 to 276 inclusive, giving up to 277 polls, about 23 hours of
					// sleeps; together with the first hour that is roughly the 24 hours the log
					// message names.
					for (int i = 0; i <= 276; i++) {
						try {
							job = _service.getJobStatus(procStatusUrl, pa,SASJFSProperties.getReadTimeOut(),SASJFSProperties.getConnTimeOut());
							if (job.getProcessingInfo().getStartTime() != null) {
								_executionItem._sasJFSJobInfo.setStartTime(job.getProcessingInfo().getStartTime());
							}
							procComplete = isJobComplete(job.getProcessingInfo().getState());
						} catch (AuthenticationException e) {
							LOGGER.info("Attempt number:" + gridCallAttempt
									+ ", failed due to non authorized password."
									+ e.toString());
						} catch (UnsupportedEncodingException e) {
							LOGGER.error("Failed grid job: " + gridCallAttempt+ "Error: " + e.toString());
						} catch (MalformedURLException e) {
							LOGGER.error("Failed grid job: " + gridCallAttempt+ "Error: " + e.toString());
						}

						if (procComplete) {
							LOGGER.info("process completed within the 24 hour window");
							break;
						}

						statusCheckDurationMs += statusCheckSleepMs;
						logLoopStatus(statusCheckTimeoutMs, statusCheckSleepMs,statusCheckDurationMs);
						if (statusCheckDurationMs > statusCheckTimeoutMs) {
							_executionItem._sasJFSJobInfo.setCompletionCode(1);
							LOGGER.info(String.format("Job %s timed out",_executionItem._info.getName()));
							timedOut = true;
							procComplete = true;
							break;
						}
						try {
							Thread.sleep(statusCheckSleepMs);
						} catch (InterruptedException e) {
							logSleepInterruption(e);
							Thread.currentThread().interrupt();
							procComplete = true;
							break;
						}
					}
				}
				// If we get to here, and it is not complete, continue checking
				// every 15 minutes for 10 days
				if (!procComplete) {

					LOGGER.info(String.format("Process status check entering long term check mode - checking every 15 minutes for 10 days."));

					statusCheckSleepMs = (1000 * 60) * 15; // 15 Minutes
					// Up to 961 polls at 15 minutes each, about 10 days of sleeps.
					for (int i = 0; i <= 960; i++) {
						try {
							job = _service.getJobStatus(procStatusUrl,pa,SASJFSProperties.getReadTimeOut(),SASJFSProperties.getConnTimeOut());
							if (job.getProcessingInfo().getStartTime() != null) {
								_executionItem._sasJFSJobInfo.setStartTime(job.getProcessingInfo().getStartTime());
							}
							procComplete = isJobComplete(job.getProcessingInfo().getState());
						} catch (AuthenticationException e) {
							LOGGER.info("Attempt number:" + gridCallAttempt
									+ ", failed due to non authorized password."
									+ e.toString());
						} catch (UnsupportedEncodingException e) {
							LOGGER.error("Failed grid job: " + gridCallAttempt
									+ "Error: " + e.toString());
						} catch (MalformedURLException e) {
							LOGGER.error("Failed grid job: " + gridCallAttempt
									+ "Error: " + e.toString());
						}

						if (procComplete) {
							LOGGER.info("process completed within the 11 day window");
							break;
						}
						statusCheckDurationMs += statusCheckSleepMs;
						logLoopStatus(statusCheckTimeoutMs, statusCheckSleepMs,
								statusCheckDurationMs);
						if (statusCheckDurationMs > statusCheckTimeoutMs) {
							_executionItem._sasJFSJobInfo.setCompletionCode(1);
							LOGGER.info(String.format("Job %s timed out",
									_executionItem._info.getName()));
							timedOut = true;
							procComplete = true;
							break;
						}

						try {
							Thread.sleep(statusCheckSleepMs);
						} catch (InterruptedException e) {
							logSleepInterruption(e);
							Thread.currentThread().interrupt();
							procComplete = true;
							break;
						}
					}
				}
			}

			// Process reached an end, for whatever reason, retrieve completion
			// code.
			if (job != null) {
				// job holds the last status that was fetched successfully. If no poll succeeded,
				// it is null, and none of the fields below are set. On a timeout, the code
				// recorded above is kept. Otherwise, a state listed in the exit code translation
				// map takes priority over the job's own exit code.
				String jobState = job.getProcessingInfo().getState();
				if (!timedOut && _executionItem._sasJFSJobInfo.getExitCodeTranslationMap().containsKey(jobState)) {
					LOGGER.info(String.format("The exit code is being translated for Job State %s", jobState));
					_executionItem._sasJFSJobInfo.setCompletionCode(_executionItem._sasJFSJobInfo.getExitCodeTranslationMap().get(jobState));
				} else if (!timedOut) {
					_executionItem._sasJFSJobInfo.setCompletionCode(job.getProcessingInfo().getExitCode());
				}

				// The finish time and name are recorded even when the job timed out.
				_executionItem._sasJFSJobInfo.setFinishTime(job.getProcessingInfo().getEndTime());
				_executionItem._sasJFSJobInfo.setName(job.getRequest().getName());
			}
		}

		// Reached both after a failed launch and after polling ends, so the flow runner is told
		// about the job in either case.
		_flowRunnerCallback.callbackJobCompleted(_executionItem);

	}

	/**
	 * logSleepInterruption(InterruptedException e)
	 * 
	 * @param e
	 */
	private void logSleepInterruption(InterruptedException e) {
		LOGGER.error("Thread sleep interrupted while checking for process status.");
		LOGGER.error("", e);
	}

	/**
	 * logLoopStatus(int statusCheckTimeoutMs, int statusCheckSleepMs, int
	 * statusCheckDurationMs)
	 * 
	 * @param statusCheckTimeoutMs
	 * @param statusCheckSleepMs
	 * @param statusCheckDurationMs
	 */
	private void logLoopStatus(int statusCheckTimeoutMs, int statusCheckSleepMs,
			int statusCheckDurationMs) {
		LOGGER.info(String.format("Duration(ms): %d  Total(ms): %d  Timeout(ms): %d", statusCheckSleepMs,
				statusCheckDurationMs, statusCheckTimeoutMs));
	}

	/**
	 * isJobComplete
	 * 
	 * @param statusString
	 * @return true if job is completed.
	 */
	private boolean isJobComplete(String statusString) {
		// A null state counts as not complete. Otherwise, the state must appear in GridService's
		// list of complete states.
		Boolean retval = false;
		if (statusString != null) {
			retval = GridService.getStatusCompleteList().contains(statusString);
		}
		return retval;
	}

	/**
	 * createProcessJsonString
	 * 
	 * @param template
	 * @param job
	 * @param queue
	 * @return a process json string
	 */
	private String createProcessJsonString(String template, JobInfo job,
			String queue) {
		// Fills the template placeholders. Backslashes are escaped before quotes so that the
		// backslashes added for quotes are not doubled again. Example: a command C:\a "b" becomes
		// C:\\a \"b\". The name is nameDataBinding + "_" + id, or empty when the binding is null.
		String retval = template;
		retval = retval.replace("{{ver_num}}", "1");
		retval = retval
				.replace(
						"{{command}}",
						job.getCommandLine() == null ? "" : job
								.getCommandLine().replace("\\", "\\\\")
								.replace("\"", "\\\""));
		retval = retval.replace("{{name}}", job.getNameDataBinding() == null ? "" : (job.getNameDataBinding() + "_" + job.getId())
				.replace("\\", "\\\\").replace("\"", "\\\""));
		// {{queue}} is replaced only when the template text contains "queue" somewhere.
		if (retval.contains("queue")) {
			retval = retval.replace("{{queue}}", queue.trim());
		}
		return retval;
	}

}
