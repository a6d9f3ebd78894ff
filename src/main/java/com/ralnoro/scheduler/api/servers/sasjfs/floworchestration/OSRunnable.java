/*
 * Runs one job's command line as an operating-system process on the calling thread and records the
 * outcome in the item's job info. It assigns an id and start time, then reports the job as running
 * through the callback. Next it runs the command with stdout and stderr sent to temporary files
 * and copies both files into the job info. Last it stamps the finish time and reports completion,
 * which happens even when the run throws.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.OSCommand;
import com.ralnoro.scheduler.model.JobInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Execution container for a OS based task.
 * 
 */
public class OSRunnable extends AbstractFlowRunnable {
	
	/**
	 * The logger.
	 */
	private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);

	/**
	 * Ids of the jobs run by this process.
	 */
	private static final AtomicInteger NEXT_JOB_ID = new AtomicInteger();
	
	/**
	 * No third argument is given to the superclass, because OS jobs need none.
	 */
	public OSRunnable(ExecutionItem item, SASJFSProperties props, FlowRunner.FlowRunnerCallback cb){
		super(item, props, null, cb);
	}

	@Override
	public void run() {
		
		// One static counter feeds all instances, so ids are unique within the JVM and start at 1.
		// The value is stored both in this runnable and on the item.
		_executionItem._jobId = _jobId = NEXT_JOB_ID.incrementAndGet();
		_executionItem._sasJFSJobInfo.setId(_jobId);
		_executionItem._sasJFSJobInfo.setName(_executionItem._info.getName());
		_executionItem._sasJFSJobInfo.setStartTime(new Date());
		
		// Called only after the id, name and start time are set, so the callback sees them.
		_flowRunnerCallback.callbackJobRunning(_executionItem);
		
		OSCommand mc_osCommand = new OSCommand(((JobInfo)_executionItem._info).getCommandLine(),
				SASJFScheduler.getLogger());
		// open output stream to file
		File stdOut = null;
		PrintStream outputStream = null;
		File stdErr = null;
		PrintStream errorStream = null;
		
		try {
			// Output is captured to temporary files, then read into strings. The finally block
			// deletes the files whatever happens.
			stdOut = File.createTempFile("sasjfs-", "-floworch");
			outputStream = new PrintStream(stdOut.getAbsolutePath());
			stdErr = File.createTempFile("sasjfs-", "-floworch_error");
			errorStream = new PrintStream(stdErr.getAbsolutePath());
			// The completion code is set only when runJob returns normally; if it throws, the code
			// is left as it was.
			_executionItem._sasJFSJobInfo.setCompletionCode(mc_osCommand.runJob(outputStream,errorStream));
			_executionItem._sasJFSJobInfo.setStdout(writeOutFileToString(stdOut));
			_executionItem._sasJFSJobInfo.setStderr(writeOutFileToString(stdErr));
		} catch (IOException | RuntimeException e) {
			LOGGER.error("OS job " + _jobId + " failed to run", e);
			_executionItem._sasJFSJobInfo.setStderr(e.toString());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up the thread can still see it.
			Thread.currentThread().interrupt();
			LOGGER.error("OS job " + _jobId + " was interrupted", e);
			_executionItem._sasJFSJobInfo.setStderr(e.toString());
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			if (errorStream != null) {
				errorStream.close();
			}
			if (stdOut != null) {
				stdOut.delete();
			}
			if (stdErr != null) {
				stdErr.delete();
			}
		}

		
		mc_osCommand.getProcess();
		
		// Stamped after cleanup, so finish time covers both success and failure.
		_executionItem._sasJFSJobInfo.setFinishTime(new Date());
		 
		_flowRunnerCallback.callbackJobCompleted(_executionItem);
		
	}
	
	/**
	 * Reads the file line by line and ends every line with a newline, so output without a trailing
	 * newline gains one. On a read error it returns whatever was read so far, possibly an empty
	 * string.
	 */
	private String writeOutFileToString(File fileToRead) {
		BufferedReader br = null;
		String line = null;
		String fileOutput = "";
		try {
			br = new BufferedReader(new FileReader(fileToRead.getAbsolutePath()));
			while ((line = br.readLine()) != null) {

				fileOutput = fileOutput + line + "\n";

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close file
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileOutput;
	}
	
}
