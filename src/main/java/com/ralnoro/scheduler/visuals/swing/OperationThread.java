/*
 * Runs a Runnable on a named minimum-priority thread, started from the event-dispatch thread, and
 * then posts an optional completion Runnable back to that thread. A running count shared by every
 * instance is changed under one static lock, and run waits in 50-second steps while it exceeds
 * MAXTHREADS. Runtime exceptions from the operation are printed rather than propagated, so the
 * callback is still posted.
 */
package com.ralnoro.scheduler.visuals.swing;

import javax.swing.SwingUtilities;

public class OperationThread extends Thread{
	private OperationThread m_this;
	private static final int MAXTHREADS = 1;	
	private static volatile int m_running=0;
	private static Object critsect = new Object();
	protected String m_name;
	protected Runnable m_runOperation;
	protected Runnable m_runCompletionNotification;
	
	public OperationThread(String name, Runnable runOperation,Runnable runCompletionNotification){
		super(name);
		m_name = name;
		m_runOperation = runOperation;
		m_runCompletionNotification = runCompletionNotification;
		setPriority(1);
		m_this = this;
	}	
	
	public void startThread(){
	    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_this.start();
			}
		});
	}	
	public synchronized void run(){			
			while(m_running>MAXTHREADS){
				try {wait(50000);} catch (InterruptedException e) {e.printStackTrace();}
			}
			synchronized(critsect){
				m_running++;
			}
			try {
				m_runOperation.run();
			}				
			catch(RuntimeException ex){ ex.printStackTrace();}	
			if(m_runCompletionNotification != null){
				try {
				SwingUtilities.invokeLater(m_runCompletionNotification);
				}catch(RuntimeException rte){
					rte.printStackTrace();
				}
			}
			synchronized(critsect){
				m_running--;
			}	
			notify();
		}
	
	
}
