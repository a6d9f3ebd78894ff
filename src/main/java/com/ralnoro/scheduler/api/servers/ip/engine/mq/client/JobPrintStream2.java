/*
 * Adapts a QueueOutputStream to a plain OutputStream, passing single-byte writes, close and the
 * output limit straight through; bulk writes arrive byte by byte through OutputStream's default
 * loop over write(int).
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import java.io.IOException;
import java.io.OutputStream;

public class JobPrintStream2 extends OutputStream
{
	private QueueOutputStream mQueueStream;

	public JobPrintStream2(QueueOutputStream qStream)
	{
		this.mQueueStream = qStream;
	}

	public void write( int b ) throws IOException
	{
		this.mQueueStream.write(b);
	}

	public void close() throws IOException
	{
		this.mQueueStream.close();
		super.close();
	}
	
	public long getOutputLimit() 
	{
		return this.mQueueStream.getOutputLimit(); 
	}
	
	public void setOutputLimit( long newLimit ) 
	{
		this.mQueueStream.setOutputLimit(newLimit);
	}	
}
