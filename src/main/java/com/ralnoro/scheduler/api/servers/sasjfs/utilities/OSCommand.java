package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.threadpool.ThreadPool;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.apache.commons.lang.SystemUtils;

/**
 * This class defines a process object to be executed by the standard java process object.
 */
public class OSCommand {
	public static final String GenericShellExitCommand = "exit";
	
	private ClientLogger m_logger;
	private Process m_process;
	private boolean m_killed = false;
	
	private String m_jobCommand;

    /**
     * Public constructor to create a new OSCommand object for processing a job.
     * @param jobCommand The executable sh, shell, bash, batch, exe, whatever...
     * @param logger A ClientLogger object created by the caller.
     */
	public OSCommand(String jobCommand, ClientLogger logger) {
		m_jobCommand = jobCommand;
		m_logger = logger;
	}
	
	/**
	 * Launches the process via java's runtime execution environment 
	 * and sends piped the job command and the exit status 
	 * @param outputStream The output/logging stream used to monitor job progress.
	 * @param errorStream The error/exception stream used to monitor job progress.
	 * @return The exit value of the executed command
	 */
	public int runJob(PrintStream outputStream, PrintStream errorStream) throws InterruptedException {
		InputStream errStream=null, oStream=null;
		try {
			String commandToRun="";
			if (SystemUtils.IS_OS_WINDOWS) {
				commandToRun = "cmd.exe /c \"" + m_jobCommand + "\"";
			} else if (SystemUtils.IS_OS_LINUX){
				commandToRun = "/bin/sh -x";
			} else if (SystemUtils.IS_OS_AIX){
				commandToRun = "/bin/sh -x -c";
			} else if (SystemUtils.IS_OS_SOLARIS || SystemUtils.IS_OS_SUN_OS){
				commandToRun = "/bin/sh -x"; 
			} else if (SystemUtils.IS_OS_HP_UX){
				commandToRun = "/bin/sh -x";
			} else if (SystemUtils.IS_OS_UNIX) {
				commandToRun = "/bin/sh -x"; 
			} else {
				commandToRun = "/bin/sh -x ";
			}
			m_process = Runtime.getRuntime().exec(commandToRun);
			if (!SystemUtils.IS_OS_WINDOWS) {
				PrintWriter commandWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(m_process.getOutputStream(), "UTF-8")),true);
				m_logger.logMessage(Level.FINE, String.format("piping job command %s to OS command processor",m_jobCommand));
				commandWriter.println(m_jobCommand);
				m_logger.logMessage(Level.FINE, "piping exit command to OS command processor");
				commandWriter.println(GenericShellExitCommand);
				commandWriter.close();
			}
			errStream = new BufferedInputStream(m_process.getErrorStream());
			oStream = new BufferedInputStream(m_process.getInputStream());
			AtomicInteger errorStreamFlag = new AtomicInteger(0);
			AtomicInteger outputStreamFlag = new AtomicInteger(0);
			grabStreamOutput(errStream, errorStream, errorStreamFlag);
			grabStreamOutput(oStream, outputStream, outputStreamFlag);
			m_killed = false;
			int exitValue = m_process.waitFor();
			int outputWaitTicks = 0;
			synchronized (this) {
				if(m_killed){
					throw new InterruptedException("Process killed by scheduler.");	
				}
			}
			
			// wait for streams to be read
			while(errorStreamFlag.get() == 0 || outputStreamFlag.get() == 0) {
				Thread.sleep(500);
				outputWaitTicks += 1;
				if(outputWaitTicks > 60*2) {
					break;
				}
			}
			return exitValue;
		} catch(InterruptedException ie) {
			ie.printStackTrace(errorStream);
			throw ie;
		} catch (Exception e) {
			m_logger.logMessage(Level.WARNING, e);
			e.printStackTrace(errorStream);
			throw new RuntimeException(e);
		} finally {
			if(errStream != null) {
				try {
					errStream.close();
				}catch (IOException e) {
					m_logger.logMessage(Level.WARNING, e);
				}
			}
			if(oStream != null) {
				try {
					oStream.close();
				} catch (IOException e) {
					m_logger.logMessage(Level.WARNING, e);
				}
			}
		}
	}
	
	public Process getProcess() {
		return m_process;
	}
	
	public void killJob() {
		if(m_process != null) {
			m_process.destroy();
			m_process = null;
			m_killed = true;
		}
	}

	private void grabStreamOutput(final InputStream iStream,final PrintStream oStream, final AtomicInteger completeFlag) {
		ThreadPool.instance().executeAsynchronously(new Runnable(){
			public void run() {
				try {
					byte[] buf = new byte[1024];
					int bytesRead;
					while(true) {
						try {
							bytesRead = iStream.read(buf);
							if(bytesRead<0) {
								break;
							}
							oStream.write(buf,0,bytesRead);
						} catch (IOException e) {
							m_logger.logMessage(Level.FINE, e);
							break;
						}
					}
				} finally {
					completeFlag.incrementAndGet();
				}
			}
		});
	}
}
