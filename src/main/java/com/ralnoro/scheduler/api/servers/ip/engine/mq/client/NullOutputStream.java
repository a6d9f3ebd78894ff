package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Discards every byte written to it, so writes never fail.
 */
public class NullOutputStream extends OutputStream
{
	public void write( int b ) throws IOException
	{
    	// Does nothing, just used as a "black hole"
	}
}
