package com.ralnoro.scheduler.api.servers;

import java.util.List;

/**
 * <P>Description: Interface that can be implemented (on servers with such capabilities, such as Platform) to retrieve configuration specific properties. These properties are not immediately retrieved from the underlying scheduling server at discovery time, but are updated at different times. The implementation can dynamically retrieve them at the time needed. 
 * 
 */
public interface IConfiguration 
{
	/**
	 * Gets all message queues found for this server.
	 * 
	 * @param serverName the name of the server
	 * @return list of message queue names
	 */
	public List<String> getMessageQueues(String serverName);
	
	/**
	 * Browses the given message queue.
	 * 
	 * @param serverName the name of the server
	 * @param queueName the name of the queue
	 * @return list of messages
	 */
	public List<Object> browseMessageQueue(String serverName, String queueName);
}
