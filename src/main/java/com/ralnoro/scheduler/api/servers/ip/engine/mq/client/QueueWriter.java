/*
 * Sends each output chunk as a JMS message to the JmsTemplate's default destination, wrapping the
 * bytes in a one-element Object array for the template's message converter. Message properties
 * carry the stream ID as resultType, the send time, rendevousID, the output area name as
 * outputSavePath, and the callback ID given to the constructor.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import javax.jms.JMSException;
import javax.jms.Message;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;

public class QueueWriter implements OutputWriter
{
    protected JmsTemplate mResultsQueue;
    protected String      mServerCallbackID;
    
    public QueueWriter( JmsTemplate resultsQueue, String serverCallbackID )
    { 
        this.mResultsQueue = resultsQueue;
        this.mServerCallbackID = serverCallbackID;
    }
    
    public void write(final byte[] buffer, final String streamID, final String rendevousID, final String outputName )
    {
    	try
    	{
	        this.mResultsQueue.convertAndSend( new Object[] { buffer }, new MessagePostProcessor()
	        {
	            public Message postProcessMessage( Message message ) throws JMSException 
	            {
	                message.setStringProperty( "resultType", streamID );
	                message.setLongProperty( "timeStamp", System.currentTimeMillis() );
	                message.setStringProperty("rendevousID", rendevousID );
	                message.setObjectProperty("outputSavePath", outputName );
	                message.setStringProperty("CallbackServer", mServerCallbackID );
	                return message;
	            }
	        } );
	      }
	      catch (Exception e)
	      { 
	          // Send failures are printed and swallowed, so callers such as QueueOutputStream
	          // never see an exception.
	          e.printStackTrace();
	      }
     }
}
