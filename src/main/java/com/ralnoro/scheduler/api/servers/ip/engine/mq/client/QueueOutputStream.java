/*
 * Buffers job output in memory and passes it to an OutputWriter in chunks once the buffer exceeds
 * mQueueBufferSize, on flush, or while closing. Bytes already sent are counted against
 * mOutputLimit; once that count reaches the limit, or the limit is zero or below, later writes are
 * dropped. close appends an end or truncation marker that bypasses the limit.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class QueueOutputStream extends ByteArrayOutputStream
{
	private boolean mStreamClosing = false;
	private int mQueueBufferSize;
    private String mStreamType;
    private String mRendevousID;
    private String mOutputName;
    private OutputWriter mWriter;
    private long mOutputLimit;
    private long mOutputCaptured;    

    public QueueOutputStream( OutputWriter queueWriter, String streamType, String rendevousID, String outputAreaName, int bufferSize, long outputLimit )
    {
    	super();
    	
    	this.mWriter           = queueWriter;
    	this.mStreamType       = streamType;
        this.mRendevousID      = rendevousID; 
        this.mOutputName       = outputAreaName;
        this.mQueueBufferSize  = bufferSize;
        this.mOutputLimit	   = outputLimit;
        this.mOutputCaptured   = 0;
    }

    public synchronized void write(byte[] buffer, int offset, int length)
    {
    	super.write(buffer, offset, length);
    	
        flushIfNecessary(false);
    }

    public synchronized void write(int b)
    {
    	super.write(b);
    	
        flushIfNecessary(false);       
    }
    
    private void flushIfNecessary( boolean forceFlush )
    {
    	boolean streamClosing = this.mStreamClosing;
    	// Only bytes already sent are counted, so the chunk that crosses the limit goes out whole:
    	// with limit 100 and buffer size 64, 65-byte chunks bring the count to 65 and then 130,
    	// and later writes are discarded.
    	if (  ( ! streamClosing ) && ( ( this.mOutputCaptured >= this.mOutputLimit ) || ( this.mOutputLimit <= 0 ) ) )
    	{
    		this.reset();
    		return;    		
    	}
    		
    	// The comparison is strict, so an unforced chunk holds at least mQueueBufferSize + 1
    	// bytes.
    	if ( ( this.size() > this.mQueueBufferSize ) || forceFlush || streamClosing )
    	{
    		byte[] bytes = this.toByteArray();
    		if ( bytes.length > 0 )
    		{
    			this.mOutputCaptured += bytes.length;
    			// toByteArray returns a copy, so the buffer can be reset before the writer runs.
    			this.reset();
    			this.mWriter.write(bytes, this.mStreamType, this.mRendevousID, this.mOutputName );
    		}
    	}
    }
    
    public void flush() throws IOException
    {
    	super.flush();
    	flushIfNecessary(true);
    }
    
    public void close() throws IOException
    {
    	// Runs before the closing flag is set, so leftover bytes are still dropped if the limit
    	// was reached; otherwise they go out together with the marker.
    	this.flushIfNecessary(false);
    	this.mStreamClosing = true;
    	
    	// A job that produced no output gets no marker.
    	if ( ( this.mOutputCaptured > 0 ) || ( this.size() > 0 ) )
    	{
    		String endMessage = "<Job output end>";
    		
    		// Only a count strictly over the limit, such as 130 against 100, is reported as
    		// truncated.
    		if ( this.mOutputCaptured > this.mOutputLimit )
    			endMessage = "<Job output truncated by job renderer (exceeded renderer limit)>";
    		
    		this.write(endMessage.getBytes());
    	}
    	
    	this.flushIfNecessary(true);
    	
    	super.close();
    }
    
    public long getOutputLimit() 
    {
    	return this.mOutputLimit;
    }
    
    public void setOutputLimit( long outputLimit )
    {
    	this.mOutputLimit = outputLimit;
    }
}
