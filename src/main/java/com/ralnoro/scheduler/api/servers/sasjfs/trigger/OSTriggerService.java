/*
 * Runs as a command-line tool that either starts a long-lived trigger service or checks, stops,
 * restarts or clears the queues of one already running, as chosen by the flag parsed into
 * m_command. main parses the arguments, sets up logging from log4j2.xml, resolves the launcher
 * host and builds one shared OSTriggerClient before dispatching. A start hands control to
 * OSTriggerThread. That thread claims the service id and re-syncs the scheduled flows' time
 * triggers with the launcher, while OSTriggerStartupThread answers status requests with 1. It then
 * serves the scheduler request queue until an exit message arrives. The static fields hold
 * configuration that main and both inner threads share.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

import com.ralnoro.launcher.client.ProcessState;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIReturnCodes;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSLauncherClient;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.springframework.jms.core.BrowserCallback;
import org.springframework.jms.core.JmsTemplate;

public class OSTriggerService
{
	/**
	 * Stays null until initLogger runs, so nothing may log before main has called initLogger.
	 */
	public static Logger LOGGER = null;
	
	
	/**
	 * Defaults to the filesystem location the class was loaded from, such as the jar or classes
	 * directory; -config overrides it, and initLogger looks for log4j2.xml in this directory.
	 */
	private static String m_config = OSTriggerService.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	private static String m_name = "SASJFS-OSTrigger-init-thread";
	private static String m_id;
	/**
	 * Read when the class is initialized, before initLogger sets the hostName property, so it is
	 * non-null only if hostName was passed to the JVM; main falls back to the local host name when
	 * it is empty.
	 */
	private static String m_launcherHost = System.getProperty("hostName");
	/**
	 * Used only by syncTriggers; the flow requests handled in run take their port from the message
	 * instead.
	 */
	private static int m_launcherPort = 1981;
	/**
	 * Buffer size passed to every SASJFSLauncherClient this class creates; -bufSize overrides it.
	 */
	private static int m_bufSize = 10485760;
	/**
	 * Set only by -ssl; syncTriggers and the scheduleflow request use it, while execute,
	 * reschedule and unschedule requests take their SSL flag from the message.
	 */
	private static boolean m_launcherSSL = false;
	private static String m_jmsUrl = System.getProperty("sas.sasjfs.jms.url");
	private static String m_jmsClass = System.getProperty("sas.sasjfs.jms.factory");
	/**
	 * Fallback launcher credential used when no password can be retrieved for a user; it also
	 * becomes the JMS password in getClient when set through -key.
	 */
	private static SealedString m_key;
	/**
	 * Like m_launcherHost, this reads a property before initLogger sets it, so it comes from a JVM
	 * property or from -user; flow requests with an empty user field fall back to it.
	 */
	private static String m_user = System.getProperty("userName");
	private static OSTriggerClient m_client;
	/**
	 * With no command flag the default 12 selects the status check.
	 */
	private static int m_command = 12;
	
	
	/**
	 * entry point of the service
	 */
	public static void main(String[] args) throws InterruptedException 
	{
		// Generated before the client is built, because getClient passes m_id to the
		// OSTriggerClient constructor.
		m_id = JMSUtilities.generatePrimaryId();
		// Arguments must be parsed before initLogger, since -config changes where log4j2.xml is
		// looked for.
		processCommandLineArguments(args);
		initLogger();
		
		// Example: with no -host and no hostName JVM property this becomes the local host name, or
		// "localhost" if that cannot be resolved.
		if (m_launcherHost == null || m_launcherHost.isEmpty())
		{
			try
			{
				InetAddress addr = InetAddress.getLocalHost();
				m_launcherHost = addr.getHostName();
			}
			catch (UnknownHostException e)
			{
				m_launcherHost = "localhost";
			}
		}
		LOGGER.debug("Launcher host: " + m_launcherHost);
		
		// Called after the host is resolved because the default JMS provider URL in getClient is
		// built from m_launcherHost.
		getClient();
		
		// Keeps the primary id; m_id is swapped for a random UUID while checking or stopping and
		// is put back before a service thread is started, since setServiceId and the request
		// filter in run both read m_id.
		String id = m_id;
		int rc;
		// Stays -2 for the stop and clearqueue commands, which never assign a status.
		int status = -2;
		
		LOGGER.debug("Command: " + m_command);
		// The codes come from processCommandLineArguments: 10 start, 11 stop, 12 status, 13
		// clearqueue, 14 restart; any other value also runs the status check.
		switch (m_command)
		{
			case 10:		//start
				m_id = UUID.randomUUID().toString(); //make sure check uses different service id than service to be checked
				// The results read here follow the replies the service threads send: -1 means no
				// service answered, 0 means the main loop is serving, and 1 means the startup
				// thread is still syncing.
				status = m_client.checkOSTriggerService(id);
				if (status == -1)
				{
					// A second check is made before the service is taken to be down, so one missed
					// reply does not lead to two running services.
					status = m_client.checkOSTriggerService(id);
				}
				if (status == -1)
				{
					//we can start the thread
					LOGGER.debug("Starting the service.");
					// Restores the primary id so the new service claims and filters on it rather
					// than on the random check id.
					m_id = id;
					OSTriggerService service = new OSTriggerService();
					OSTriggerThread t = service.new OSTriggerThread(m_client);
					t.start();
				}
				else
				{
					// A running service makes the start exit with -1, while one still initializing
					// makes it exit with 0; other non-negative values count as initializing too.
					if (status == 0)
					{
						LOGGER.debug("Start command while already running, ignoring start.");
						System.exit(-1);
					}
					else if (status >= 1)
					{
						LOGGER.debug("Start command while still initializing, ignoring start.");
						System.exit(0);
					}
				}
	
				break;
			case 11:		//stop
				m_id = UUID.randomUUID().toString(); //make sure check uses different service id than service to be checked
				// The client's return code becomes the process exit code unchanged.
				rc = m_client.stopOSTriggerService(id);
				LOGGER.debug("Stop is: " + rc);
				System.exit(rc);
				break;
			case 13:		//clearqueue
				// The request, results, midtier, instance-list and instance queues are cleared for
				// this id, while the bytes, check and string queues are cleared with "ALL".
				m_client.clearQueue(m_id, m_client.getSchedulerRequestQueue());
				m_client.clearQueue(m_id, m_client.getSchedulerResultsQueue());
				m_client.clearQueue(m_id, m_client.getMidtierRequestQueue());
				m_client.clearQueue("ALL", m_client.getBytesQueue());
				m_client.clearQueue("ALL", m_client.getCheckQueue());
				m_client.clearQueue(m_id, m_client.getInstanceListQueue());
				m_client.clearQueue(m_id, m_client.getInstanceQueue());
				m_client.clearQueue("ALL", m_client.getStringQueue());
				System.exit(0);
				break;	
			case 14:		//restart
				m_id = UUID.randomUUID().toString(); //make sure check uses different service id than service to be checked
				status = m_client.checkOSTriggerService(id);
				// Unlike start, restart checks only once, and a value of -1 aborts it with exit
				// code -1.
				if (status == -1)
				{
					LOGGER.warn("Currently not running, restart aborted. Use the start command.");
					System.exit(-1);
				}
				else if (status == 1)
				{
					LOGGER.info("Restart command while still initializing, ignoring restart.");
					System.exit(0);
				}
				else if (status == 0)
				{
					//shutdown
					rc = m_client.stopOSTriggerService(id);
					// The service is started again only when the stop returned 0; otherwise the
					// stop's code is the exit code.
					if (rc == 0)
					{
						//we can now start
						m_id = id;
						OSTriggerService service = new OSTriggerService();
						OSTriggerThread t = service.new OSTriggerThread(m_client);
						t.start();
					}
					else
					{
						LOGGER.debug("Unable to stop properly, restart aborted.");
						System.exit(rc);
					}
				}
				break;
			case 12:		//status
			default:
				m_id = UUID.randomUUID().toString(); //make sure check uses different service id than service to be checked
				status = m_client.checkOSTriggerService(id);
				LOGGER.debug("Status is: " + status);
				// Example: status -1 exits with -1, while 0 (running) and 1 (initializing) both
				// exit with 0.
				if (status < 0)
				{
					System.exit(status);
				}
				else
				{
					System.exit(0);
				}
				break;
		}			
	}
	
	/**
	 * thread to wrap the OS Trigger server process
	 *
	 */
	public class OSTriggerThread implements Runnable
   	{
           /**
            * Set once by start; a non-null value makes later start calls return at once.
            */
           Thread mc_thread;
           OSTriggerClient mc_client;

           /**
            * constructor
            */
           public OSTriggerThread(OSTriggerClient client)
           {
        	   this.mc_client = client;
           }

           /**
            * Claims the primary role for m_id and only then spawns the worker thread, so a second
            * service cannot begin serving under the same id.
            */
           synchronized public void start()
           {
               if(mc_thread != null)
               {
                   return;
               }

               LOGGER.debug("Setting as primary node.");
               // Retried once a second; when the loop reaches its twelfth retry the process exits
               // with the TRY_AGAIN code, which takes about twelve seconds.
               boolean rc = mc_client.setServiceId(m_id);
               int count = 0;
               while (!rc)
               {
                   try
				   {
					Thread.sleep(1000);
				   }
				   catch (InterruptedException e)
				   {
					e.printStackTrace();
				   }
                   LOGGER.debug("Unable to set as primary node, retrying.");
               	   rc = mc_client.setServiceId(m_id);
               	   if (count++ > 10)
               	   {
               		   LOGGER.debug("Unable to set as primary node. Check the mid-tier process.");
               		   System.exit(CLIReturnCodes.TRY_AGAIN.getValue());
               	   }
               }
               LOGGER.debug("Set id: " + m_id);
               
               LOGGER.debug("Starting thread");
               // Uses the same thread name as the startup thread.
               mc_thread = new Thread(this, m_name);
               try
               {
                   mc_thread.start();
               }
               catch(Exception ex)
               {
                   LOGGER.debug(ex);
               }
           }

           /**
            * Syncs triggers while a helper thread answers status requests with 1, then loops
            * receiving commands from the scheduler request queue and replies to each one on the
            * results queue with an action label.
            */
           public void run() 
           {
        	   Message msg = null;
        	   String id = "";
        	   String inboundMsg = "";
        	   
        	   LOGGER.debug("Starting init thread to handle status checks while initializing.");
        	   // Started before the sync so that status checks made during a long sync get
        	   // "initializing" rather than no answer.
        	   OSTriggerStartupThread st = new OSTriggerStartupThread(m_client);
        	   st.start();
        	   try
        	   {
        		   
        		   //go get startup and cleanup work
        		   LOGGER.debug("Starting syncing triggers...");
        		   syncTriggers();
        		   LOGGER.debug("Finished syncing triggers!");
        	   }
        	   finally
        	   {
        		   //remove the other thread
        		   LOGGER.debug("Initialized now. Stopping init thread.");
        		   // Runs in finally so the helper stops even if syncTriggers throws; stop only
        		   // clears a flag, so the helper leaves its loop on its next pass.
        		   st.stop();
        	   }
               
        	   LOGGER.debug("Ready to accept commands...");
               // The startup thread also reads from the template returned by this getter, which is
               // why both threads hold it as a lock while touching the queue.
               JmsTemplate queue = mc_client.getSchedulerRequestQueue();
               
               try
               {
                   LOGGER.debug("Service queue ready for client queue inbound message.");
					// The loop ends on a message whose text equals "exit", or through the break
					// below when a matching message starts with "exit".
					while(!inboundMsg.equals("exit"))
					{
						try
						{
							synchronized(queue)
							{
								msg = queue.receive();
								if (msg != null)
								{
									// The ID property names the service the request is meant for
									// and is compared with m_id below.
									id = msg.getStringProperty("ID");
									//have workitem, turn into request object
									inboundMsg = ((TextMessage)msg).getText();
								}
								
							   // only the action is logged, the message may carry a key
							   LOGGER.debug(String.format("m_midtierRequestQueue received: [%s]", inboundMsg != null ? inboundMsg.split("_;_", 2)[0] : null));
							} 
							
							// Messages for another id have already been taken off the queue by
							// receive, and they get no reply.
							if (id != null && id.equals(m_id))
							{
								LOGGER.debug("Service queue processing inbound message.");
								// Fields are separated by "_;_": action, command, host, port,
								// user, key; the SSL flag comes from m_launcherSSL rather than
								// from the message.
								if(inboundMsg.startsWith("scheduleflow_;_"))
				    			{								
									int retval = CLIReturnCodes.SUCCESS.getValue();
									
									// schedule flow orchestrator command with the launcher
									String[] tokens = inboundMsg.split("_;_");
									String command = tokens[1];
									String host = tokens[2];
									int port = Integer.valueOf(tokens[3]);
									String user = tokens[4];
									String k = tokens[5];
									
									// An empty user field means the service's own user is used.
									if (user.isEmpty())
									{
										user = m_user;
									}

									SealedString key;
									// An empty key field makes the code look up a stored password
									// for the host and user; when none is found it uses the -key
									// value, which may be null.
									if (k.isEmpty())
									{
										char[] p = OSTriggerUtilities.retrievePassword(host, user, mc_client);
										if (p != null)
										{
											key = new SealedString(p);
										}
										else
										{
											key = m_key;
										}
									}
									else
									{
										key = new SealedString(k);	
									}
									
									// The host field is used only for the password lookup; the
									// launcher contacted is always m_launcherHost, at the port
									// given in the message.
									SASJFSLauncherClient launcherClient = new SASJFSLauncherClient(m_launcherHost, port, m_bufSize, m_launcherSSL);
									try {
										launcherClient.getServerAuthentication(user, key);
										ProcessState ps = launcherClient.sendToLauncher(command);
										// The enum comparison gives 0 only when the process
										// COMPLETED; any other state gives a nonzero ordinal
										// difference, which is sent back as the return code.
										retval = ps.compareTo(ProcessState.COMPLETED);
									} catch (SchedulerException e) {
										// Only this request type turns a SchedulerException into
										// PERM_DENIED; in the other request types the exception
										// reaches the per-message catch and no reply is sent.
										LOGGER.error(e.getMessage()); // the launcher refused: not licensed, nothing launched
										retval = CLIReturnCodes.PERM_DENIED.getValue();
									}
					    			mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), retval, m_id, "ScheduleFlow");
				    			}
				    			else if (inboundMsg.startsWith("executeflow_;_"))
				    			{
				    				// Example: "executeflow_;_cmd_;_h_;_8451_;__;__;_true" splits
				    				// into seven tokens with empty user and key, so m_user and the
				    				// password lookup are used, and the connection uses SSL.
				    				int retval = CLIReturnCodes.SUCCESS.getValue();
				    				
				    				// execute flow orchestrator command with the launcher
				    				String[] tokens = inboundMsg.split("_;_");
									String command = tokens[1];
									String host = tokens[2];
									int port = new Integer(tokens[3]);
									String user = tokens[4];
									String k = tokens[5];
									String ssl = tokens[6];
									
									if (user.isEmpty())
									{
										user = m_user;
									}
									
									SealedString key;
									if (k.isEmpty())
									{
										char[] p = OSTriggerUtilities.retrievePassword(host, user, mc_client);
										if (p != null)
										{
											key = new SealedString(p);
										}
										else
										{
											key = m_key;
										}
									}
									else
									{
										key = new SealedString(k);	
									}
					    				
									SASJFSLauncherClient launcherClient = new SASJFSLauncherClient(m_launcherHost, port, m_bufSize, Boolean.parseBoolean(ssl));
									launcherClient.getServerAuthentication(user, key);
									
									// Starts the command without waiting for it to finish, so
									// success here only means the launcher accepted it.
									com.ralnoro.launcher.client.Process p = launcherClient.sendToLauncherNoPolling(command);
									ProcessState ps = p != null ? p.getState() : ProcessState.SERVER_ERROR;
									// A null process is treated as SERVER_ERROR, and only that
									// state gives TRY_AGAIN; any other state, including one still
									// running, replies SUCCESS.
									if (ps.compareTo(ProcessState.SERVER_ERROR) == 0)
									{
										retval = CLIReturnCodes.TRY_AGAIN.getValue();
									}
					    			mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), retval, m_id, "ExecuteFlow");
								}
								else if (inboundMsg.startsWith("rescheduleflow_;_"))
				    			{
				    				// Same seven-field layout as executeflow, but it waits for the
				    				// process and replies with its distance from COMPLETED.
				    				int retval = CLIReturnCodes.SUCCESS.getValue();
				    				
				    				// reschedule flow orchestrator command with the launcher
				    				String[] tokens = inboundMsg.split("_;_");
									String command = tokens[1];
									String host = tokens[2];
									int port = Integer.valueOf(tokens[3]);
									String user = tokens[4];
									String k = tokens[5];
									String ssl = tokens[6];
									
									if (user.isEmpty())
									{
										user = m_user;
									}
									
									SealedString key;
									if (k.isEmpty())
									{
										char[] p = OSTriggerUtilities.retrievePassword(host, user, mc_client);
										if (p != null)
										{
											key = new SealedString(p);
										}
										else
										{
											key = m_key;
										}
									}
									else
									{
										key = new SealedString(k);	
									}

									SASJFSLauncherClient launcherClient = new SASJFSLauncherClient(m_launcherHost, port, m_bufSize, Boolean.parseBoolean(ssl));
									launcherClient.getServerAuthentication(user, key);
									ProcessState ps = launcherClient.sendToLauncher(command);
									retval = ps.compareTo(ProcessState.COMPLETED);
					    			mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), retval, m_id, "RescheduleFlow");
								}
								else if (inboundMsg.startsWith("unscheduleflow_;_"))
				    			{
				    				// Same layout and result rule as rescheduleflow, with a
				    				// different reply label.
				    				int retval = CLIReturnCodes.SUCCESS.getValue();
				    				
				    				// unschedule flow orchestrator command with the launcher
				    				String[] tokens = inboundMsg.split("_;_");
									String command = tokens[1];
									String host = tokens[2];
									int port = Integer.valueOf(tokens[3]);
									String user = tokens[4];
									String k = tokens[5];
									String ssl = tokens[6];
									
									if (user.isEmpty())
									{
										user = m_user;
									}
									
									SealedString key;
									if (k.isEmpty())
									{
										char[] p = OSTriggerUtilities.retrievePassword(host, user, mc_client);
										if (p != null)
										{
											key = new SealedString(p);
										}
										else
										{
											key = m_key;
										}
									}
									else
									{
										key = new SealedString(k);	
									}

									SASJFSLauncherClient launcherClient = new SASJFSLauncherClient(m_launcherHost, port, m_bufSize, Boolean.parseBoolean(ssl));
									launcherClient.getServerAuthentication(user, key);
									ProcessState ps = launcherClient.sendToLauncher(command);
									retval = ps.compareTo(ProcessState.COMPLETED);
					    			mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), retval, m_id, "UnscheduleFlow");
								}
								else if (inboundMsg.startsWith("status"))
				    			{
				    				//we are up and running, set status to 0
				    				mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), 0, m_id, "status");
				    			}
								else if (inboundMsg.startsWith("exit"))
				    			{
				    				// The exit reply and System.exit below are reached only after
				    				// the loop ends.
				    				break;
				    			}
				    			else
				    			{
				    				//unknown action
				    				int retval = CLIReturnCodes.PERM_DENIED.getValue();
				    				// Any other action for this id gets a PERM_DENIED reply
				    				// instead of being silently dropped.
				    				mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), retval, m_id, "UnknownAction");
				    			}
							}
						}
						catch(Exception e)
						{
							// Catching per message keeps the loop running after a bad or short
							// message; such a message gets no reply.
							LOGGER.error(e.toString());
						}
					}
					
					LOGGER.debug("Client message 'exit' received. Server shutting down...");
					// Confirms the exit to the caller with code 0 before the JVM is terminated.
					mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), 0, m_id, "exit");
				   	System.exit(0);  
               }
			   catch(Exception e)
			   {
					LOGGER.error(e.getMessage());
			   }  
           }
           
           /**
            * For each scheduled flow with a known user, this removes the flow's OS trigger through
            * the launcher and then schedules it again, or reschedules it, from the flow's time
            * events. Flows with no time events are only removed.
            */
           private void syncTriggers()
           {
        	   String osCommandPath = mc_client.getOSCommandPath();
        	   String flowOrchCmd = mc_client.getFlowOrchestratorCommand();
        	   
        	   // Flows come from the client, and a RuntimeException for one flow is logged without
        	   // stopping the others.
        	   List<FlowInfo> flows = mc_client.getAllScheduledFlows();
        	   
        	   LOGGER.debug("SyncTriggers: number of flows to process is: " + flows.size());
        	   for (FlowInfo flow : flows)
        	   {
        		   String flowName = flow.getName();
        		   LOGGER.debug("SyncTriggers: processing " + flowName);
				   try
				   {
			        	   String user = flow.getScheduledUserIdDataBinding();
			        	   // A flow with a null or empty scheduled user is skipped, because no
			        	   // launcher login can be made without a user.
			        	   if (user != null && user.length() != 0)
			        	   {
			        		   
			        		   // The lookup here uses the launcher host, whereas the queue
			        		   // requests use the host field from the message.
			        		   char[] p = OSTriggerUtilities.retrievePassword(m_launcherHost, user, mc_client);
        		   			
    		   				SealedString key;
    		   				if (p != null)
    		   				{
    		   					key = new SealedString(p);
    		   				}
    		   				else
    		   				{
    		   					key = m_key;
    		   				}
			        		   
			        		   
            		   
			            	   SASJFSLauncherClient launcherClient = new SASJFSLauncherClient(m_launcherHost, m_launcherPort, m_bufSize, m_launcherSSL);
			            	   try
			            	   {
				            	   boolean connected = false;
								   // With no stored password and no -key value the key is null, so
								   // connected stays false and the flow is skipped.
								   if (key != null)
				                   {
				                   	connected = launcherClient.getServerAuthentication(user, key);
				                   }
				                   if (!connected)
				                   {
				                	   LOGGER.debug("SyncTriggers: Unable to connect to launcher for  " + flowName);
				                	   continue;
				                   }
			            	   }
			            	   catch (SchedulerException e)
		                	   {
		                	   	// After a SchedulerException the code goes on to unschedule with
		                	   	// this client rather than skipping the flow.
		                	   	LOGGER.debug("SyncTriggers: SASJFS not licensed.");
		                	   }
			            	   
				       	       
			            	   LOGGER.debug("SyncTriggers: removing trigger for " + flowName);
				        	   // The old trigger is removed first so the schedule below does not
				        	   // add a second one; its result picks schedule or reschedule.
				        	   int rc = unscheduleTask(flow.getFlowDefinitionIdDataBinding(), osCommandPath, launcherClient);
				        	   
				        	   List<TimeEventInfo> triggers = new ArrayList<TimeEventInfo>();
				        	   
				        	   TriggerEventInfo te = flow.getTriggerEvent();
				        	   AbstractEventInfo aei = te != null ? te.getEvent() : null;
				        	   LOGGER.debug("SyncTriggers: trigger event is: " + aei);
				        	   // A grouping event is expanded into its time events by
				        	   // OSTriggerUtilities, a single time event becomes a one-item list,
				        	   // and any other event type leaves the list empty.
				        	   if (aei instanceof GroupingEventInfo)
				        	   {
				        		   triggers = OSTriggerUtilities.getTimeEventTriggers(te);
				        	   }
				        	   else if (aei instanceof TimeEventInfo)
				        	   {
				        		   triggers.add((TimeEventInfo)aei);
				        	   }
				        	   LOGGER.debug("SyncTriggers: number of triggers " + triggers.size());
				        	   
				        	   if (triggers.size() > 0)
				        	   {
					        	   // A successful removal means a plain schedule is enough;
					        	   // otherwise a reschedule is tried, and a plain schedule follows
					        	   // if the reschedule also fails.
					        	   if (rc == CLIReturnCodes.SUCCESS.getValue())
					        	   {
					        		   //set the trigger
					        		   LOGGER.debug("SyncTriggers: setting trigger for " + flowName);
					        		   rc = scheduleTask(flow.getFlowDefinitionIdDataBinding(), triggers, flowOrchCmd, osCommandPath, launcherClient);
					        	   }				        	   
					        	   else
					        	   {
					        		   //reset the trigger
					        		   LOGGER.debug("SyncTriggers: resetting trigger for " + flowName);
					        		   String triggerId = flow.getTriggerId();
					        		   rc = rescheduleTask(flow.getFlowDefinitionIdDataBinding(), triggerId, triggers, flowOrchCmd, osCommandPath, launcherClient);
					        		   if (rc != CLIReturnCodes.SUCCESS.getValue())
					        		   {
					        			   //reset the trigger (seems we have to do it again)
					        			   LOGGER.debug("SyncTriggers: re-doing trigger for " + flowName);
					        			   rc = scheduleTask(flow.getFlowDefinitionIdDataBinding(), triggers, flowOrchCmd, osCommandPath, launcherClient);
					        		   }	
					        	   }
				        	   }
				        	   else
				        	   {
				        		   LOGGER.debug("SyncTriggers: no time event triggers found for " + flowName);
				        	   }
				        	   
				        	   // When there were no time triggers, rc is still the removal result,
				        	   // so this log reports whether the removal worked.
				        	   if (rc == CLIReturnCodes.SUCCESS.getValue())
				        	   {
				        		   LOGGER.debug("SyncTriggers: Able to sync trigger for: " + flowName);
				        	   }
				        	   else
				        	   {
				        		   LOGGER.error("SyncTriggers: Cannot sync triggers for: " + flowName);
				        	   }
			            	   // The launcher session is closed once the flow has been handled.
			            	   launcherClient.closeServerAuthentication();
			        	   }
			        	   else
			        	   {
			        		   LOGGER.debug("SyncTriggers: could not determined user for " + flowName);
			        		   LOGGER.debug("SyncTriggers: skipping processing " + flowName);
			        	   }
					    }
					    catch(RuntimeException rte)
					    {
					    	// Logged at error level with the stack trace, while the debug line
					    	// repeats only the exception text.
					    	LOGGER.error("SyncTriggers: A run-time exception processings: " + flowName, rte);
					    	LOGGER.debug("SyncTriggers: " + rte.toString());
						    //we need to continue
						}
        	   }
           }
           
           /**
            * Action 1 builds a flow orchestrator command for the flow and wraps it in an OS
            * trigger command, which the launcher runs to completion; it returns 0 only when the
            * process COMPLETED.
            */
           private int scheduleTask(String flowId, List<TimeEventInfo> triggers, String flowOrchCmd, String osCommandPath, SASJFSLauncherClient launcherClient)
           {
       		   int retval = CLIReturnCodes.SUCCESS.getValue();
			   
			   String osTriggerCmd = mc_client.getOSTriggerCommand();
   			   
			   String flowOrchCommand = OSTriggerUtilities.buildFlowOrchestratorCommand(1, flowOrchCmd, flowId, m_jmsUrl, m_jmsClass);
			   String command = OSTriggerUtilities.buildOSTriggerCommand(1, flowId, osTriggerCmd, m_jmsUrl, m_jmsClass, flowOrchCommand, osCommandPath);
			   ProcessState ps = launcherClient.sendToLauncher(command);
			   retval = ps.compareTo(ProcessState.COMPLETED);
	           
	           return retval;
           
           }
           
           /**
            * Action 3 passes no orchestrator command, because removing a trigger only needs the
            * flow id and the OS command path.
            */
           private int unscheduleTask(String flowId, String oscommand, SASJFSLauncherClient launcherClient)
           {
       		   int retval = CLIReturnCodes.SUCCESS.getValue();
			   
			   String osTriggerCmd = mc_client.getOSTriggerCommand();
   			   
        	   String command = OSTriggerUtilities.buildOSTriggerCommand(3, flowId, osTriggerCmd, m_jmsUrl, m_jmsClass, null, oscommand);
        	   ProcessState ps = launcherClient.sendToLauncher(command);
        	   retval = ps.compareTo(ProcessState.COMPLETED);
           
        	   return retval;
           }
           
           /**
            * Same as scheduleTask but with action 2 for both the orchestrator and the trigger
            * command.
            */
           private int rescheduleTask(String flowId, String triggerId, List<TimeEventInfo> triggers, String flowOrchCmd, String osCommandPath, SASJFSLauncherClient launcherClient)
           {
       		   int retval = CLIReturnCodes.SUCCESS.getValue();
			   
			   String osTriggerCmd = mc_client.getOSTriggerCommand();
   			   
			   String flowOrchCommand = OSTriggerUtilities.buildFlowOrchestratorCommand(2, flowOrchCmd, flowId, m_jmsUrl, m_jmsClass);
			   String command = OSTriggerUtilities.buildOSTriggerCommand(2, flowId, osTriggerCmd, m_jmsUrl, m_jmsClass, flowOrchCommand, osCommandPath);
			   ProcessState ps = launcherClient.sendToLauncher(command);
			   retval = ps.compareTo(ProcessState.COMPLETED);
			   
			   return retval;
           }
           
       }
	
	/**
	 * Flags are matched ignoring case, and a later command flag replaces an earlier one: "-start
	 * -stop" ends as stop (11). Flags that take a value consume the next argument.
	 */
	private static void processCommandLineArguments(String[] saArgs)
	{
	  int nArgs = saArgs.length;
	  for (int iArg=0; iArg<nArgs; iArg++)
	  {
		 if (MetaUtilities.isDebug())
		 {
			// In debug mode each argument is echoed, paired with the next one when that does not
			// start with "-". This goes to standard out because the logger does not exist yet.
			String nextarg = (iArg+1)<nArgs ? saArgs[iArg+1] : null;
			if (nextarg!=null && !nextarg.startsWith("-"))
			{
			   System.out.println(saArgs[iArg] + " " + nextarg);
			}
			else
			{
			   System.out.println(saArgs[iArg]);
			}
		 }
	     if (saArgs[iArg].equalsIgnoreCase("-start"))
	     {
	    	 m_command = 10; 
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-stop"))
	     {
	    	 m_command = 11;
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-status"))
	     {
	    	 m_command = 12;
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-restart"))
	     {
	    	 m_command = 14;
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-clearQueue"))
	     {
	    	 m_command = 13;
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-host"))
	     {
		    iArg += 1;
		    m_launcherHost = saArgs[iArg];
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-port"))
	     {
		    iArg += 1;
		    String port = saArgs[iArg];
		    if (port != null)
		    {
		    	m_launcherPort = Integer.valueOf(port);
		    }
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-ssl"))
	     {
		    m_launcherSSL = true;
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-config"))
		 {
			 iArg += 1;
			 m_config = saArgs[iArg];
		 }
	     else if (saArgs[iArg].equalsIgnoreCase("-jmsUrl"))
	     {
		    iArg += 1;
		    m_jmsUrl = saArgs[iArg];
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-jmsContextFactory"))
	     {
		    iArg += 1;
		    m_jmsClass = saArgs[iArg];
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-key"))
	     {
		    iArg += 1;
		    String key = saArgs[iArg];
		    // Wrapped at once in a SealedString; getClient later turns its characters back into a
		    // String for the JMS password.
		    m_key = key != null ? new SealedString(key) : null;
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-user"))
	     {
		    iArg += 1;
		    m_user = saArgs[iArg];
	     }
	     else if (saArgs[iArg].equalsIgnoreCase("-bufSize"))
	     {
		    iArg += 1;
		    String buf = saArgs[iArg];
		    if (buf != null)
		    {
		    	m_bufSize = Integer.valueOf(buf);
		    }
	     }
	  }
	}
	
   /**
    * Builds the shared client on first use from the static settings and returns the cached one
    * afterwards; if construction is interrupted, m_client stays null.
    */
   private static OSTriggerClient getClient()
   {
	   if (m_client == null)
	   {
	       Properties configProperties = new Properties();
	       
	       if (m_config != null)
	       {
	    	    configProperties.setProperty("sasjfs.commandLine.filePath", m_config);
	       }
	       
		   if (m_jmsUrl != null)
		   {
			   configProperties.setProperty("java.naming.provider.url", m_jmsUrl );
		   }
		   else
		   {
			   configProperties.setProperty("java.naming.provider.url", "tcp://" + m_launcherHost + ":61616");
		   }
		   if (m_jmsClass != null)
		   {
			   configProperties.setProperty("java.naming.factory.initial", m_jmsClass);
		   }
		   else
		   {
			   // Without a factory setting, the ActiveMQ JNDI initial context factory is used.
			   configProperties.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		   }
		   
		   //find user and password?
		   if (m_user != null)
		   {
			   configProperties.setProperty("JMSSecurityUserid", m_user);
		   }
		   if (m_key != null)
		   {
			   // The -key value doubles as the JMS password, alongside the user set just above.
			   configProperties.setProperty("JMSSecurityPasswd", new String(m_key.getCharacters()));
		   }
		   
	       try
	       {
	    	   // The client is created with the primary id from main, before any swap to a check
	    	   // id.
	    	   m_client = new OSTriggerClient(m_id, configProperties);
	       }
	       catch (InterruptedException e)
	       {
	    	   LOGGER.debug("InterruptedException: unable to create client.");
	       }
	   }
	   
	   return m_client;
	}
	
	/**
	 * Sets hostName, userName and timeStamp as system properties before the log4j2 configuration
	 * is applied, then points log4j at log4j2.xml in the config directory and creates LOGGER.
	 */
	private static void initLogger()
	{
		try
		{
			System.setProperty("hostName", InetAddress.getLocalHost().getHostName() );
		}
		catch (UnknownHostException e)
		{
			System.setProperty("hostName", "localhost");
		}
		System.setProperty("userName", System.getProperty("user.name") );
		// The timestamp pattern uses dashes and an underscore and has no spaces or colons.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		String time = dateFormat.format(new Date());
		System.setProperty("timeStamp", time);
		
		// A trailing separator is added to m_config, which later code sees in its changed form.
		if (!m_config.endsWith(File.separator))
		{
			m_config = m_config + File.separator;
		}
		
		File log4jConfigFile = new File(m_config, "log4j2.xml");

		// The exception is not caught in main, so a missing configuration ends the process before
		// any command runs.
		if (!log4jConfigFile.exists())
		{
			throw new IllegalArgumentException("log4j2.xml not found in configDir: " + m_config);					
		}

		try
		{
			// Passing false takes the LoggerContext from LogManager rather than one tied to the
			// caller's class loader; a failure here is printed only in debug mode, and logging
			// goes on with the existing configuration.
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			context.setConfigLocation(log4jConfigFile.toURI());
		}
		catch (Exception e)
		{
			if (MetaUtilities.isDebug()) e.printStackTrace();
		}

		LOGGER = LogManager.getLogger(OSTriggerService.class);
		LOGGER.debug("initLogger() complete");
	}
	
	/**
	 * Example: C:\My Dir\x becomes "C:\My Dir\x" in double quotes, while paths without spaces or
	 * already quoted are returned unchanged.
	 */
	private static String handleSpacesInPath(String path)
	{
		String retval = null;

		if ( -1 == path.indexOf(" ") )
		{
			/*
			 * There are no spaces so we can just return the given input as is
			 */
			return path;
		}

		if ( pathIsQuoted(path) )
		{
			/*
			 * The input will be quoted because, the given input is quoted. Return, the given input as is
			 */
			return path;
		}
		/*
		 * The given input path has spaces in it, so return the input surrounded in double quotes
		 */
		retval = "\"" + path + "\"";

		return retval;
	}	

	private static boolean pathIsQuoted(String path)
	{
		// A path counts as quoted only when it both starts and ends with a double quote; a lone
		// quote character passes both tests.
		if ( path.startsWith("\"") && path.endsWith("\"") )
		{
			/*
			 * The input will be quoted because it begins and ends with a a "
			 */
			return true;
		}
		return false;
	}
	
	/**
	 * init + status thread that runs while the initialization of the trigger service is occurring to respond to status requests during that time
	 *
	 */
	public class OSTriggerStartupThread implements Runnable
   	{
           /**
            * Set once by start and reused afterwards, as in OSTriggerThread.
            */
           Thread mc_thread;
           OSTriggerClient mc_client;
           /**
            * Cleared by stop, which run checks on each pass of its loop.
            */
           boolean mc_running = true;
           JmsTemplate mc_queue;

           /**
            * constructor
            */
           public OSTriggerStartupThread(OSTriggerClient client)
           {
        	   this.mc_client = client;
        	   // The queue is fetched when the helper is built, before it starts polling.
        	   this.mc_queue = mc_client.getSchedulerRequestQueue();
           }

           synchronized public void start()
           {
               if(mc_thread != null)
               {
                   return;
               }

               mc_thread = new Thread(this, m_name);
               try
               {
                   mc_thread.start();
               }
               catch(Exception ex)
               {
            	   LOGGER.debug(ex);
               }
           }
           
           synchronized public void stop()
           {
        	   mc_running  = false;
           }

           /**
            * Until stop is called, looks at the head of the request queue without taking it, and
            * answers each status request seen there with 1.
            */
           public void run() 
           {
        	   LOGGER.debug("Ready to accept status commands...");
               try
               {
            	   LOGGER.debug("Service queue waiting for client queue inbound message during initialization.");
					while(mc_running)
					{
						synchronized(mc_queue)
						{
							// A browse only peeks at the first message, so requests other than
							// status stay queued for the main loop once initialization ends.
							Message message = mc_queue.browse(
									  new BrowserCallback<Message>() {
									    public Message doInJms(Session session, QueueBrowser queueBrowser)
									        throws JMSException {
									      @SuppressWarnings("unchecked")
										Enumeration<Message> items = queueBrowser.getEnumeration();
									 
									      while (items.hasMoreElements()) {
									        Object o = (Object) items.nextElement();
									        if (o instanceof Message) {
									    		return (Message)o;
									        }
									      }
									      return null;
									    }
									  }
								  );
							
							if (message != null)
							{
								String inboundMsg = ((TextMessage)message).getText();
								String callerId = message.getStringProperty("ID");
								// only the action is logged, the message may carry a key
								LOGGER.debug("Process message from service queue during initialization:" + (inboundMsg != null ? inboundMsg.split("_;_", 2)[0] : null));
								if (inboundMsg.startsWith("status"))
				    			{
									// Only a status message whose ID equals m_id is taken off the
									// queue; others stay queued and are answered again on later
									// passes.
									if (m_id.equals(callerId))
									{
										//pretty sure we sent this message, clear it
										String messageSelector = "(ID = '" + m_id + "')";
										// The selector takes the message whose ID property equals
										// m_id, so browsing and removal happen under the same
										// lock.
										mc_queue.receiveSelected(messageSelector);
									}
									LOGGER.debug("Status call received while still starting up the process.");
				    				//if we receive a status, send back notice we are just starting (set status to 1) 
				    				mc_client.sendResponseToClient(mc_client.getSchedulerResultsQueue(), 1, m_id, "status");
				    			}
							}
						}
					}
					LOGGER.debug("Server queue m_SchedulerRequestQueue shutting down listening during initialization.");
               }
			   catch(Exception e)
			   {
					LOGGER.error(e.getMessage());
			   }  
           }
           
		}
	}
