package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSUtilities;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jms.core.BrowserCallback;
import org.springframework.jms.core.JmsTemplate;

public class OSTriggerClient extends JMSClientSupport {

    private static final Logger logger = LogManager.getLogger(OSTriggerClient.class);

    public OSTriggerClient(String id, Properties configProperties) throws InterruptedException {
    		super(id, configProperties, logger);    
    }
	
	/**
	 * <b>Get the Trigger Information for a Flow from the MQ Server via the
	 * Client</b><br>
	 *
	 * <b>Details</b><br>
	 * The method {@link #requestTriggerEvents(String) requestTriggerEvents(String)}
	 * provides the mechanics of communicating with the Flow Manager and returning
	 * a List of Trigger Events.
	 * 
	 * @param flowDefinitionId
	 * @return the Trigger Event List
	 */
	public List<TriggerEventInfo> getTriggerInfo(String flowDefinitionId) {
		List<TriggerEventInfo> triggers = new ArrayList<TriggerEventInfo>();
		if(!flowDefinitionId.isEmpty())
			triggers = requestTriggerEvents(flowDefinitionId);
		return triggers;
	}
	
	/**
	 * <b>Gets The Trigger ID Associated With This Flow from Flow Manager via the Client</b><br>
	 *
	 * <b>Details</b><br>
	 * An empty Flow Definition Id yields an empty Trigger ID.
	 * 
	 * @param flowDefinitionId
	 * @return the Trigger ID
	 */
	@Override
	public String getTriggerId(String flowDefinitionId) {
		String triggerId = "";
		if(!flowDefinitionId.isEmpty())
			triggerId = super.getTriggerId(flowDefinitionId);
		return triggerId;
	}
	
   /**
     * <b>Sets The Trigger ID Associated With This Flow from Flow Manager via the Client</b><br>
     *
     * <b>Details</b><br>
     * Nothing is sent when either id is empty.
     * 
     * @param flowDefinitionId
     * @param triggerDefinitionId
     * @return the response to the Setting the Trigger ID Attempt
     */
    @Override
    public boolean setTriggerId(String flowDefinitionId, String triggerDefinitionId) {
    	boolean rc = false;
    	
    	if(!flowDefinitionId.isEmpty() && !triggerDefinitionId.isEmpty()) {
        	rc = super.setTriggerId(flowDefinitionId, triggerDefinitionId);
    	}

    	return rc;
    }

    /**
     * <b>Gets the Flow Orchestrator Command From Flow Manager via the Client</b><br>
     * 
     * @return the flow orchestrator command
     */
    @Override
    public String getFlowOrchestratorCommand() {
    	
    	return super.getFlowOrchestratorCommand();
    }
    
    /**
     * <b>Gets the Path of this JAr Helper From Flow Manager via the Client</b><br>
     *
     * <b>Details</b><br>
     * The {@link #getOSCommandPath() getOSCommandPath()} does not require parameters.
     * 
     * @return the OS Command
     */
    @Override
    public String getOSCommandPath() {
    	return super.getOSCommandPath();
    }
    
	/**
	 * <b>Allows for control of this Client Application via MQ</b><br>
	 *
	 * <b>Details</b><br>
	 * Sends an "exit" request on the scheduler request queue and waits for the result.
	 * @param id
	 * @return the result of the request, or -1 on failure
	 */
	public int stopOSTriggerService(String id) {
		sendResponseToClient(m_schedulerRequestQueue, "exit", id, "exit");
		try {
			Message msg = receiveRequestFromServer(m_schedulerResultsQueue, id, "exit");
			return JMSUtilities.getInt(msg);
		} catch (JMSException e) {
			if(MetaUtilities.isDebug())
				e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * <b>Query the status of this Client Application</b><br>
	 *
	 * <b>Details</b><br>
	 * Sends a "status" request on the scheduler request queue and waits for a recent result,
	 * discarding stale ones.
	 * @param id
	 * @return the status, or -1 on failure or timeout
	 */
	public int checkOSTriggerService(String id) {
		sendResponseToClient(m_schedulerRequestQueue, "status", id, "status");
		long timeout = 10000;
		boolean keepListening = true;
		try {
			while (keepListening)
			{
				Message msg = receiveRequestFromServer(m_schedulerResultsQueue, id, "status", timeout);
				if (msg == null)
				{
					// take back the unanswered request: a service started later must not answer it
					receiveRequestFromServer(m_schedulerRequestQueue, id, "status", 1000);
					return -1;
				}
				long dtc = msg.getJMSTimestamp();
				if (dtc + (2 * timeout) >= System.currentTimeMillis())
					return JMSUtilities.getInt(msg);
				
				// the stale message is already taken off the queue: wait for the next one
			}
		} catch (JMSException e) {
			if(MetaUtilities.isDebug())
				e.printStackTrace();
			return -1;
		}
		return -1;
	}
	
	/**
	 * <b>Clears Previously Queued Messages on an MQ Queue</b><br>
	 *
	 * <b>Details</b><br>
	 * This method uses the browse() method of JmsTemplate to find messages whose ID matches
	 * the given id (or any message when id is "ALL") and removes them with receiveSelected()
	 * until none are left.
	 * @param id
	 * @param queue
	 */
	public void clearQueue(final String id, JmsTemplate queue)
	{
		if (queue == null)
			return;
		synchronized(queue) {
			Message message;
			do {
				message = queue.browse(new BrowserCallback<Message>() {
	
					@Override
					public Message doInJms(Session arg0, QueueBrowser arg1) throws JMSException {
						@SuppressWarnings("rawtypes")
						Enumeration items = arg1.getEnumeration();
						while (items.hasMoreElements()) {
							Object o = items.nextElement();
							if (o instanceof Message) {
								try {
									Message msg = (Message) o;
									String callerId = msg.getStringProperty("ID");
									if (id.equals("ALL") || id.equals(callerId)) {
										String messageSelector = "(" + "ID" + " = '" + callerId + "')";
										msg = queue.receiveSelected(messageSelector);
										return msg;
									}
								} catch (JMSException e) {
								}
							}
						}
						return null;
					}
					
				});
			} while (message != null);
		}		
	}
	
	/**
	 * <b>Set the Service Id Associated With This Client</b><br>
	 *
	 * <b>Details</b><br>
	 * Sends a "setServiceId" request to the server and waits for the response.
	 * @param id
	 * @return boolean - whether the setting of the service id went through
	 */
	public boolean setServiceId(String id) {

		String authRequestString = "setServiceId" + "_;_" + id;
		sendRequestToServer(authRequestString, m_id, "setServiceId");

		try {
			Message msg = receiveRequestFromServer(m_checkQueue, m_id, "setServiceId");
			if (msg == null)
				return false;

			return JMSClientSupport.getBoolean(msg);
		} catch (JMSException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		}
		return false;
	}

	/**
	 * <b>Get the Service Id Associated With This Client</b><br>
	 *
	 * <b>Details</b><br>
	 * Sends a "getServiceId" request to the server and waits for the response.
	 * @return response wrapped in a String
	 */
	public String getServiceId() {
		String authRequestString = "getServiceId" + "_;_" + "";
		sendRequestToServer(authRequestString, m_id, "getServiceId");

		try {
			Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getServiceId");
			if (msg == null)
				return null;

			return ((TextMessage) msg).getText();
		} catch (JMSException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		}
		return null;
	}
}
