package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.NullOutputStream;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.ITaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.WindowsTaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIHelper;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIReturnCodes;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.OSCommand;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.naming.Context;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * A command-line tool that performs one scheduling action per run. All state lives in static
 * fields filled from the arguments, so the action methods read those fields rather than take
 * parameters.
 */
public class OSTrigger {
	public static Logger LOGGER = LogManager.getLogger(OSTrigger.class);
	private static String m_id;
    private static String m_flowId;
    private static SealedString m_key;
    /**
     * Defaults to the "userName" system property; initLogger later rewrites that property from
     * m_user.
     */
    private static String m_user = System.getProperty("userName");
	private static String m_stdout = null;
	private static String m_stderr = null;
	/**
	 * 0 means no action option was given. It falls to the default branch of OSTriggerTask, which
	 * updates the password.
	 */
	private static int m_action = 0;
	/**
	 * Defaults to the location of this class's code source. initLogger looks for log4j2.xml there.
	 */
	private static String m_config = OSTrigger.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	private static String m_jmsUrl = System.getProperty("sas.sasjfs.jms.url");
	private static String m_jmsClass = System.getProperty("sas.sasjfs.jms.factory");
	private static String m_command;
	private static String m_oscommand;
	
	private static OSTriggerClient m_client;
	
	public static void main(String[] args) {
    	// Set before anything else runs because getClient passes it to the OSTriggerClient
    	// constructor.
    	m_id = UUID.randomUUID().toString();
    	System.exit(OSTriggerTask(args));
   }
	
    /**
     * <b>The main entry point for the {@link OSTrigger}</b>
     *
     * @param args the command line arguments
     * @return the process exit code, {@link CLIReturnCodes#SUCCESS} on success
     */
    public static int OSTriggerTask(String[] args) { 
    	int rc = CLIReturnCodes.SUCCESS.getValue();

        // process command line arguments
        processCommandLineArguments(args);
 
        // Must follow argument parsing: it reads m_user and m_config, which -user and -config can
        // change. If log4j2.xml is missing, its IllegalArgumentException ends the run here, before
        // any action.
        initLogger();
        
        LOGGER.debug("OSTrigger begin run...");
        
        // Built from the parsed JMS, user and key values. The actions below use m_client directly
        // rather than this return value.
        getClient();

		// Codes 1 to 5 come from processCommandLineArguments. Any other value, including 0, runs
		// the password update.
		switch (m_action)
		{
			case 1:
				 LOGGER.debug("Processing COMMAND_SCHEDULE");
				 
			    rc = scheduleTask(m_client);
				
				break;
				
			case 2:

				LOGGER.debug("Processing COMMAND_RESCHEDULE");
				
				rc = rescheduleTask(m_client);
				
				break;
				
			case 3:
				
				LOGGER.debug("Processing COMMAND_UNSCHEDULE");
				
				rc = unscheduleTask(m_client);
				
				break;
				
			case 4:
				
				LOGGER.debug("Processing COMMAND_EXECUTE");
				
				rc = executeTask(m_client);
				
				break;
				
			case 5:
				
				LOGGER.debug("Processing COMMAND_SYNC_PASSWORD");
				
				String host = "localhost";
				
				try {
					// The local host name is the lookup key for the stored password; "localhost"
					// is used when it cannot be resolved.
					InetAddress addr = InetAddress.getLocalHost();
					host = addr.getHostName();
				}
				catch (UnknownHostException e) {
					host = "localhost";
				}
				
				char[] key = OSTriggerUtilities.retrievePassword(host, m_user, m_client);
				
				// Only a retrieved key replaces m_key and goes on to the update. A null result
				// leaves the key unchanged and ends with SUCCESS.
				if(key != null) {
					m_key = (key !=null) ? new SealedString(key) : null;
				}
				else {
					break;  // if null is returned from retrievePassword() then return, keep password the same.
				}
				
				// intentionally flow-through here
			default:
				
				// Reached directly for action 0, and from case 5 once a new key is in m_key.
				LOGGER.debug("Processing COMMAND_UPDATE_PASSWORD");
				
				if(m_oscommand == null)
					m_oscommand = m_client.getOSCommandPath();

				// No triggers or command are needed just to change the password. Schedulers other
				// than WindowsTaskScheduler do nothing here, and rc stays SUCCESS.
				ITaskScheduler scheduler = OSTriggerUtilities.initScheduler(null, null, m_oscommand, m_flowId, m_user, m_key, LOGGER);
				if(scheduler instanceof WindowsTaskScheduler)
					((WindowsTaskScheduler) scheduler).updatePassword();	
				
				break;	
		}

		LOGGER.debug("OSTrigger end run.");
        return rc;
    }

	/**
	 * <b>Executes a Task on the host executing this JVM</b><br>
	 * 
	 * <b>Details</b><br>
	 * This method shells a process to execute the Flow Orchestrator, passing the parameter needed to start the given Flow specified by Flow Id on the command line.
	 * 
	 * @param client 
	 * @return the exit code of the process or one of {@link CLIReturnCodes}
	 */
    private static int executeTask(OSTriggerClient client)
	{
    	int retval = CLIReturnCodes.SUCCESS.getValue();
		
		if(m_command == null) {
			String flowOrchCmd = client.getFlowOrchestratorCommand();
			// A -command value replaces this built command entirely; 4 is the code passed for
			// execution.
			m_command = OSTriggerUtilities.buildFlowOrchestratorCommand(4, flowOrchCmd, m_flowId, m_jmsUrl, m_jmsClass);
		}
		
		OSCommand osCommand = new OSCommand(m_command, SASJFScheduler.getLogger());
		
		PrintStream outputStream = null;
		PrintStream errorStream = null;
		try {
			// PrintStream(String) creates or truncates the named file and throws
			// FileNotFoundException if it cannot be opened.
			if (m_stdout != null)
				outputStream = new PrintStream(m_stdout);
			else
				outputStream = new PrintStream(new NullOutputStream());
			if (m_stderr != null)
				errorStream = new PrintStream(m_stderr);
			else
				errorStream = new PrintStream(new NullOutputStream());
			
				LOGGER.debug("Attempting to run OS command");
				
				retval = osCommand.runJob(outputStream, errorStream);				
		} catch (FileNotFoundException e) {
			// The command still runs when a file cannot be opened. A stream that did open is kept,
			// and the one that failed is replaced by a discarding stream.
			if (MetaUtilities.isDebug())
				e.printStackTrace();
			if (outputStream == null)
				outputStream = new PrintStream(new NullOutputStream());
			if (errorStream == null)
				errorStream = new PrintStream(new NullOutputStream());
			try {
				retval = osCommand.runJob(outputStream, errorStream);
			} catch (InterruptedException e1) {
				if (MetaUtilities.isDebug())
					e1.printStackTrace();
				retval = CLIReturnCodes.INTERRUPTED.getValue();
			}
		} catch (InterruptedException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
			retval = CLIReturnCodes.INTERRUPTED.getValue();
		} finally {
			// Closes file streams on every path, including after an interrupt.
			if (outputStream != null)
				outputStream.close();
			if (errorStream != null)
				errorStream.close();
		}
			
		return retval;		
	}
	
   /**
    *<b>Un-Schedules This Task</b><br>
    *
    *<b>Details</b><br>
    *This operation called by {@link OSTrigger#OSTriggerTask OSTriggerTask} will un-schedule the Task
    *of the Flow given on the command line.
    *
    * @param client
   	* @return the exit code of the process or one of {@link CLIReturnCodes}
    */
   private static int unscheduleTask(OSTriggerClient client) {
   	int retval = CLIReturnCodes.SUCCESS.getValue();
   	
   	if(m_oscommand == null)
		m_oscommand = client.getOSCommandPath();
   	
   	// Deleting needs only the flow id and credentials, so triggers and command are null.
   	ITaskScheduler scheduler = OSTriggerUtilities.initScheduler(null, null, m_oscommand, m_flowId, m_user, m_key, LOGGER);
   	
   	// Any failure to delete is reported as PERM_DENIED, whatever its cause.
   	if(!scheduler.deleteTask())
		   retval = CLIReturnCodes.PERM_DENIED.getValue();

	   return retval;
   }

	/**
     * <b>Reschedule a schedule for the given Flow Id</b><br>
     *
     * <b>Details</b><br>
     * This operation will reschedule a Time Event Trigger based on the Flow Id provided on the command line.<br>
     * The Time Event Triggers of the Flow are retrieved, the Task is updated using an {@link ITaskScheduler ITaskScheduler}
     * and the resulting Trigger ID is stored for the Flow.
     *
     * @param client
     * @return exit code
     * @see ITaskScheduler#updateTask()
     */
    private static int rescheduleTask(OSTriggerClient client) { 
    	int retval = CLIReturnCodes.SUCCESS.getValue();
   	
    	// Unlike scheduleTask, an empty trigger list is passed on to the scheduler here.
    	List<TimeEventInfo> triggers =OSTriggerUtilities.getTimeEventTriggers(client.getTriggerInfo(m_flowId));
    	
		if(m_command == null) {
			String flowOrchCmd = client.getFlowOrchestratorCommand();
    			// Uses the same command code, 1, as scheduleTask.
    			m_command = OSTriggerUtilities.buildFlowOrchestratorCommand(1, flowOrchCmd, m_flowId, m_jmsUrl, m_jmsClass);
		}
    	
    	if(m_oscommand == null)
   		m_oscommand = client.getOSCommandPath();
    	
		String triggerId = client.getTriggerId(m_flowId);

		ITaskScheduler scheduler = OSTriggerUtilities.initScheduler(triggers, m_command, m_oscommand, m_flowId, m_user, m_key, LOGGER);
		
    	triggerId = scheduler.updateTask();	
    	
    	// setTriggerId returns false for an empty id, so an empty id from updateTask also yields
    	// TRY_AGAIN.
    	if(!client.setTriggerId(m_flowId, triggerId))
   		retval = CLIReturnCodes.TRY_AGAIN.getValue();
    	
        return  retval;
    }

    /**
     * <b>Schedules a Task on the Host Running this JVM</b><br>
     *
     * <b>Details</b><br>
     *
     * This operation called by {@link OSTrigger#OSTriggerTask OSTriggerTask} will create a Time Event Trigger based on the
     * Flow Id provided on the command line.  The Time Event Triggers of the Flow are retrieved, a Task is created using an
     * {@link ITaskScheduler ITaskScheduler} and the resulting Trigger ID is stored for the Flow.
     *
     * @param client
   	* @return the exit code of the process or one of {@link CLIReturnCodes}
     * @see ITaskScheduler#scheduleTask()
     */
    private static int scheduleTask(OSTriggerClient client) {
    	int retval = CLIReturnCodes.SUCCESS.getValue();
    	List<TimeEventInfo> triggers = OSTriggerUtilities.getTimeEventTriggers(client.getTriggerInfo(m_flowId));
    
		// Nothing is created on the host when the flow has no time triggers.
		if (CollectionUtils.isEmpty(triggers)) {
			LOGGER.error("Triggers list for Flow ID: " + m_flowId + " is empty.");
			retval = CLIReturnCodes.TRY_AGAIN.getValue();
			return (retval);
		}
		
		// this command could have been provided on the command line
		if(m_command == null) {
			String flowOrchCmd = client.getFlowOrchestratorCommand();
			m_command = OSTriggerUtilities.buildFlowOrchestratorCommand(1, flowOrchCmd, m_flowId, m_jmsUrl, m_jmsClass);			
		}
	    	
	    	if(m_oscommand == null)
        		m_oscommand = client.getOSCommandPath();

		ITaskScheduler scheduler = OSTriggerUtilities.initScheduler(triggers, m_command, m_oscommand, m_flowId, m_user, m_key, LOGGER);
		
		String triggerId = scheduler.scheduleTask();
		
		// An empty id is never stored; the task may already exist on the host at this point.
		if (CLIHelper.isEmpty(triggerId)) {
			LOGGER.debug("triggerId not generated for Flow ID: " + m_flowId);
			retval = CLIReturnCodes.TRIGGER_ID_GEN_FAIL.getValue();
			return (retval);
		}

		// A failed store leaves the host task in place and asks the caller to retry.
		if (!client.setTriggerId(m_flowId, triggerId)) {
			LOGGER.debug("setTriggerId() failed for Flow ID: " + m_flowId);
			retval = CLIReturnCodes.TRY_AGAIN.getValue();
		}
       
        return retval;
    }

	/**
	 * <b>Determine if a Path contains spaces and if so, quotes it</b>
	 *
	 * <b>Details</b>
     * A path containing white space, like:<br><br>
     C:\Program Files\SAS\Scheduler\lib\sas.flowOrchestrator-jar-with-dependencies.jar<br><br>
     * is put in quotes " to let anything taking this input know it is one token:<br><br>
     "C:\Program Files\SAS\Scheduler\lib\sas.flowOrchestrator-jar-with-dependencies.jar" <br><br>
	 * @param path
	 * @return a path that will tolerate white space but not already quoted
     */
    private static String handleSpacesInPath(String path) {
    	String retval = null;
    	
    	// Only paths with a space are wrapped: C:\a b becomes "C:\a b", while C:\ab is returned as
    	// is. A null path throws NullPointerException.
    	if (-1 == path.indexOf(" ")) {
    		return path;
    	}
    	
    	if (pathIsQuoted(path)) {
    		return path;
    	}
    	
    	retval = "\"" + path + "\"";
    	
    	return retval;
    }
    
    /**
     * <b>Does This Path Contain Quotes at Begin/End</b><br> 
     *
     * <b>Details</b><br>
     * Returns whether the param starts with and ends with double quotes char.
	 * @param path
	 * @return true if the path is quoted
     */
    private static boolean pathIsQuoted(String path) {
    	// A lone " counts as quoted, since it both starts and ends with the quote.
    	if ((path.startsWith("\"")) && (path.endsWith("\""))) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * <b>Process entries on the command line, such .config file locations</b><br>
     *
     * <b>Details</b><br>
     * Name/Value pair entries on the command line are read and their values are determined.
     *
     * @param saArgs array of command-line arguments
     */
    private static void processCommandLineArguments(String[] saArgs) {
        // parse parameters
        int nArgs = saArgs.length;
        // Options are matched case-insensitively, and a later option overrides an earlier one.
        // Each value option consumes the next argument whatever it looks like. A value option
        // given last throws ArrayIndexOutOfBoundsException; unknown arguments are ignored.
        for (int iArg = 0; iArg < nArgs; iArg++) {
        	if(MetaUtilities.isDebug()) {
	        	// there might not be an argument to display, if it is present display with the option otherwise no
	        	String nextarg = (iArg + 1 < nArgs) ? saArgs[iArg+1] : null;
	    		// This pairing is for display only. A value starting with "-" is printed on its
	    		// own line but is still consumed as the value below.
	    		if( (nextarg != null) && !(nextarg.startsWith("-"))) {
	    			// never echo the key value
	    			String shown = saArgs[iArg].equalsIgnoreCase("-key") ? "********" : nextarg;
	        		System.out.println(saArgs[iArg] + " " + shown); // dump out parameters if debugging
	    		}
	    		else {
	            	System.out.println(saArgs[iArg]); // dump out parameters if debugging    			
	    		}
        	}
        		
             if (saArgs[iArg].equalsIgnoreCase("-schedule")) {
            	m_action = 1;
            	m_flowId = saArgs[++iArg];
            }
            else if (saArgs[iArg].equalsIgnoreCase("-reschedule")) {
            	m_action = 2;
            	m_flowId = saArgs[++iArg];
            }            
            else if (saArgs[iArg].equalsIgnoreCase("-unschedule")) {
            	m_action = 3;
            	m_flowId = saArgs[++iArg];
            }
            else if (saArgs[iArg].equalsIgnoreCase("-execute")) {
               	m_action = 4;
               	m_flowId = saArgs[++iArg];
            }
            else if (saArgs[iArg].equalsIgnoreCase("-syncKey")) {
               	// Takes no value and sets no flow id.
               	m_action = 5;
            }
             else if (saArgs[iArg].equalsIgnoreCase("-key")) {
            	 String key = saArgs[++iArg];
            	 m_key = (key !=null) ? new SealedString(key) : null;
             }
             else if (saArgs[iArg].equalsIgnoreCase("-user")) {
            	m_user = saArgs[++iArg];
             }
             else if (saArgs[iArg].equalsIgnoreCase("-config")) {
            	m_config = saArgs[++iArg];
            }
             else if (saArgs[iArg].equalsIgnoreCase("-stdout")) {
            	m_stdout = saArgs[++iArg];
            }
            else if (saArgs[iArg].equalsIgnoreCase("-stderr")) {
            	m_stderr = saArgs[++iArg];
            }
            else if (saArgs[iArg].equalsIgnoreCase("-jmsUrl")) { 
            	m_jmsUrl = saArgs[++iArg];
            }
            else if(saArgs[iArg].equalsIgnoreCase("-jmsContextFactory")) {
            	m_jmsClass = saArgs[++iArg];
            }
	        else if (saArgs[iArg].equalsIgnoreCase("-command")) {
	            	m_command = saArgs[++iArg];
	        }
	        else if (saArgs[iArg].equalsIgnoreCase("-osCommand")) {
            	m_oscommand = saArgs[++iArg];
	        }
        }
    }
    
    private static OSTriggerClient getClient()
	{
		// Built once per process; later calls return the same client.
		if (m_client == null)
		{
			Properties config = new Properties();
			if (m_config != null)
				config.setProperty("sasjfs.commandLine.filePath", m_config);
			
			if(m_jmsClass != null) {
				config.setProperty(Context.INITIAL_CONTEXT_FACTORY, m_jmsClass);
			}
			else {
				config.setProperty(
						Context.INITIAL_CONTEXT_FACTORY,
						"org.apache.activemq.jndi.ActiveMQInitialContextFactory");
			}

			if(m_jmsUrl != null) {
				config.setProperty(Context.PROVIDER_URL, m_jmsUrl);
			}
			else {
				config.setProperty(Context.PROVIDER_URL, "tcp://localhost:61616");
			}
			
			if(m_user != null)
				config.setProperty("JMSSecurityUserid", m_user);
			if (m_key != null)
				config.setProperty("JMSSecurityPasswd", new String(m_key.getCharacters()));
			
			try	{
				m_client = new OSTriggerClient(m_id, config);
			}
			catch (InterruptedException e) {
				// On interrupt m_client stays null and null is returned.
				LOGGER.debug("InterruptedException: unable to create client.");
			}
		}
		return (m_client);
	}

	/**
	 * <b>Initialize the Log4j2 Message Logging Subsystem</b><br>
	 *
	 * <b>Details</b><br>
	 * The system properties hostName, userName and timeStamp are set so that they can be substituted
	 * into the log4j2 configuration, which is loaded from the file "log4j2.xml" found in the 'Config Dir'.
	 */
	private static void initLogger()
	{
		try {
			// hostName, userName and timeStamp must be set before log4j is pointed at the file so
			// they can be substituted.
			System.setProperty("hostName", InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			System.setProperty("hostName", "localhost");
		}

		// An empty -user falls back to the OS account name, as a null one does.
		if (m_user != null && !m_user.isEmpty()) {
			System.setProperty("userName", m_user);
		} else {
			System.setProperty("userName", System.getProperty("user.name"));
		}
		// Yields a name without colons or spaces; Locale.US keeps the digits ASCII.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		String time = dateFormat.format(new Date());
		System.setProperty("timeStamp", time);
		if (!m_config.endsWith(File.separator))
			m_config += File.separator;
		File log4jConfigFile = new File(m_config, "log4j2.xml");
		if (!log4jConfigFile.exists())
			throw new IllegalArgumentException("log4j2.xml not found in configDir: " + m_config);
		try {
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			// A failure to apply the configuration is only printed in debug mode; the run
			// continues.
			context.setConfigLocation(log4jConfigFile.toURI());
		} catch (Exception e) {
			if(MetaUtilities.isDebug()) {
			e.printStackTrace();
			}
		}
		// Fetched again after the configuration is applied.
		LOGGER = LogManager.getLogger(OSTrigger.class);
		LOGGER.debug("initLogger() complete");
	}
}
