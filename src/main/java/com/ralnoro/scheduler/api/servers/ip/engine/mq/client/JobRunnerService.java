/*
 * Runs the job server as a Java Service Wrapper service: main hands control to WrapperManager,
 * start launches CommandLineJobServerFromMetadata on its own thread, and stop shuts down the
 * started client support or, if that thread has not set it, calls externalShutdown instead.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class JobRunnerService implements WrapperListener
{

	private JMSClientSupport mClientSupport;
	private Thread mThread;

	public static void main( String[] args )
	{
		WrapperManager.start( new JobRunnerService(), args );
	}
	
	private JobRunnerService()
	{
	}

	public Integer start( final String[] args )
	{
		mThread = new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					mClientSupport = CommandLineJobServerFromMetadata.start(args);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		} );
		mThread.start();
		// Null tells the wrapper that startup succeeded, even though the server may still be
		// starting on the new thread.
		return null;
	}

	public int stop( int exitCode )
	{
		if ( mClientSupport != null )
		{
			mClientSupport.shutdown(0);
			mClientSupport = null;
		}
		else
		{
			CommandLineJobServerFromMetadata.externalShutdown();
		}
		return exitCode;
	}

	public void controlEvent( int event )
	{
		// not doing anything here
	}

}
