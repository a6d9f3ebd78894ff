/*
 * Runs an operation on a background thread and shows a progress dialog either at once or only when
 * the work outlives a configurable delay. execute builds the thread through createOperationThread,
 * then either shows the dialog immediately or polls the thread until the delay passes. The dialog
 * judges completion by whether that thread is still alive. Failures recorded by the operation
 * thread and by cRunnableMethod are appended, newline-separated, to one error string read through
 * hasErrors and getErrors.
 */
package com.ralnoro.scheduler.visuals.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ProgressIndicator 
{
	private static final ResourceBundle m_bundle;
	private Frame m_frmParent;
	private String m_sMessage, m_sTitle;
	private String m_errorMsg = null;
	private Timer m_timerDelay, m_timerUpdate;
	/**
	 * The default delay of 0 makes execute show the dialog immediately; the update interval
	 * defaults to 250 ms.
	 */
	private int m_msDelay = 0, m_msUpdate = 250;
	private Thread m_threadOperation;
	private AbstractProgressDialog m_dlgProgress;
	private Dimension m_dimMessage;
	static
	{
		String strClassName = ProgressIndicator.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";

		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	public ProgressIndicator()
	{
		super();
	}

	public ProgressIndicator(String sMessage)
	{
		super();

		m_sMessage = sMessage;
	}

	public ProgressIndicator(Frame frmParent, String sMessage, String sTitle)
	{
		super();

		m_sMessage = sMessage;
		m_sTitle = sTitle;
		m_frmParent = frmParent;
	}

	public int getDelayBeforeProgressCancelDialog()
	{
		return m_msDelay;
	}

	public void setDelayBeforeProgressCancelDialog(int msDelay)
	{
		// Negative values fall back to 1500 ms, not 0, so only an explicit 0 picks the immediate
		// dialog; for example, -5 gives 1500.
		if (msDelay < 0)
			m_msDelay = 1500;
		else
			m_msDelay = msDelay;
	}

	public int getUpdateDelay()
	{
		return m_msUpdate;
	}

	public void setUpdateDelay(int msUpdate)
	{
		if (msUpdate < 0)
			m_msUpdate = 250;
		else
			m_msUpdate = msUpdate;
	}

	protected boolean isOperationStillRunning()
	{
		return ((m_threadOperation != null) && (m_threadOperation.isAlive()));
	}

	public String getMessage()
	{
		// Falls back lazily to the bundle's default text and stores it, so later reads return the
		// same string.
		if (m_sMessage == null)
			m_sMessage = m_bundle.getString("ProgressIndicator.RetrievingData");

		return m_sMessage;
	}

	public void setMessage(final String sMessage)
	{
		m_sMessage = sMessage;

		// The text is changed on the event-dispatch thread, and the field is re-read there because
		// the dialog reference may have been cleared in the meantime.
		if (m_dlgProgress != null)
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					AbstractProgressDialog dlg = m_dlgProgress;

					if (dlg != null)
						dlg.setText(sMessage);
				}
			});
	}

	public void setMessagePreferredSize(Dimension dimMessageLabel)
	{
		m_dimMessage = dimMessageLabel;
	}

	public Dimension getMessagePreferredSize()
	{
		return m_dimMessage;
	}

	public String getTitle()
	{
		if (m_sTitle == null)
			m_sTitle = m_bundle.getString("ProgressIndicator.Title.Accessing.txt");

		return m_sTitle;
	}

	public void setTitle(String sTitle)
	{
		m_sTitle = sTitle;
	}

	public boolean hasErrors()
	{
		return (m_errorMsg != null);
	}

	public String getErrors()
	{
		return m_errorMsg;
	}

	public Thread getBackgroundThread()
	{
		return m_threadOperation;
	}

	public void execute(Runnable runOperation)
	{
		execute(runOperation, null);
	}

	public void execute(Runnable runOperation, Runnable runCompletionNotification)
	{
		if (m_frmParent != null)
			m_frmParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Errors from any previous run are cleared before the new operation starts.
		m_errorMsg = null;

		try
		{
			m_threadOperation = createOperationThread(runOperation, runCompletionNotification);

			// With no delay, the thread start is queued on the event queue after the dialog has
			// been created, rather than started directly.
			if (m_msDelay <= 0)
			{
				m_dlgProgress = createProgressDialog();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (m_threadOperation != null)
							m_threadOperation.start();
					}
				});
				m_dlgProgress.setVisible(true);
				m_dlgProgress = null;
			}
			else
			{
				m_threadOperation.start();
				startDelayTimerSync();
			}
		}
		finally
		{
			// The wait cursor set above is reset here even if creating or starting the thread
			// throws.
			if (m_frmParent != null)
				m_frmParent.setCursor(null);
		}
	}

	protected void startDelayTimerSync()
	{
		long howLongHaveWeBeenWaiting = 0;

		// Polls in 250 ms steps, so the wait is the delay rounded up to a multiple of 250. For
		// example, a 1100 ms delay sleeps five times for 1250 ms unless the thread ends first.
		// Interrupts are ignored and still count as a step.
		while (howLongHaveWeBeenWaiting < m_msDelay)
		{
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{ /* Do nothing */
			}

			howLongHaveWeBeenWaiting += (long) 250;

			if (!isOperationStillRunning())
				return; /* -- >>  We are done, no need for progress dialog  */
		}

		// Reached only when the thread outlived the delay. The dialog shows a wait cursor while it
		// is made visible and the default cursor afterwards.
		m_dlgProgress = createProgressDialog();
		m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		m_dlgProgress.setVisible(true);
		m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		m_dlgProgress = null;
	}

	protected void startDelayTimer()
	{
		// A Swing Timer variant: the listener stops the timer first so it fires once, on the
		// event-dispatch thread, after m_msDelay.
		m_timerDelay = new Timer(m_msDelay, new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				m_timerDelay.stop();

				if (isOperationStillRunning())
				{
					m_dlgProgress = createProgressDialog();
					m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					m_dlgProgress.setVisible(true);
					m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					m_dlgProgress = null;
				}
			}
		});

		m_timerDelay.start();
	}

	protected void startUpdateTimer()
	{
		// Repeats every m_msUpdate ms and stops itself once the operation thread is no longer
		// alive.
		m_timerUpdate = new Timer(m_msUpdate, new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				if (!isOperationStillRunning())
					m_timerUpdate.stop();
			}
		});

		m_timerUpdate.start();
	}

	protected AbstractProgressDialog createProgressDialog()
	{
		// Applies the preferred message size only when one has been set.
		AbstractProgressDialog dlgProgress = new cProgressDialog(m_frmParent, m_sTitle, m_sMessage);
		
		if (m_dimMessage != null)
			dlgProgress.setTextPreferredSize(m_dimMessage);

		return dlgProgress;
	}

	protected Thread createOperationThread(Runnable runOperation, Runnable runCompletionNotification)
	{
		return new cOperationThread(runOperation, runCompletionNotification);
	}

	/**
	 * Wraps a reflective call so that a named public method can serve as the operation. init
	 * resolves the method before run invokes it, and run keeps the result for getReturnValue.
	 */
	protected class cRunnableMethod implements Runnable
	{
		protected Object m_oTarget;
		protected Object[] m_oaArgs;
		protected Method m_method;
		protected Object m_oReturnValue;

		public void init(Object oTarget, String sMethod, Object[] oaArgs)
		{
			if ((oTarget == null) || (sMethod == null))
				return;

			m_oTarget = oTarget;
			m_oaArgs = oaArgs;

			try
			{
				// Parameter types come from each argument's runtime class, and getMethod needs an
				// exact public match, so an Integer argument will not find an int or Number
				// parameter.
				if (oaArgs == null)
					m_method = m_oTarget.getClass().getMethod(sMethod, (Class[]) null);
				else
				{
					Class[] caArgs = new Class[oaArgs.length];
					int nArgs = oaArgs.length;

					for (int iArg = 0; iArg < nArgs; iArg++)
						caArgs[iArg] = oaArgs[iArg].getClass();

					m_method = m_oTarget.getClass().getMethod(sMethod, caArgs);
				}
			}
			catch (NoSuchMethodException e)
			{
				String sMessage = MessageFormat.format(m_bundle
						.getString("ProgressIndicator.NoMethod.Exception.fmt"), new Object[] { sMethod,
						m_oTarget.getClass() });

				// Appends rather than overwrites; for example, an existing A becomes A, a newline,
				// then the new message.
				m_errorMsg = (m_errorMsg != null) ? (m_errorMsg + "\n" + sMessage) : sMessage;
			}
		}

		public void run()
		{
			try
			{
				m_oReturnValue = m_method.invoke(m_oTarget, m_oaArgs);
			}
			catch (InvocationTargetException e)
			{
				String sMessage = MessageFormat.format(m_bundle
						.getString("ProgressIndicator.Callback.Exception.fmt"), new Object[] { m_method.getName(),
						m_oTarget });

				m_errorMsg = (m_errorMsg != null) ? (m_errorMsg + "\n" + sMessage) : sMessage;
			}
			catch (IllegalAccessException e)
			{
				String message = e.getLocalizedMessage() != null ? (e.getLocalizedMessage()) : "IllegalAccessException";
				m_errorMsg = (m_errorMsg != null) ? (m_errorMsg + "\n" + message) : message;
			} catch (RuntimeException e) {
				// These failures are only printed to stderr and are not added to m_errorMsg, so
				// hasErrors stays false for them.
				String message = e.getLocalizedMessage() != null ? (e.toString()) : "RuntimeException";
				System.err.println(message);
				e.printStackTrace();
			}
			catch(Throwable t){
				String message = t.getLocalizedMessage() != null ? (t.toString()) : "RuntimeException";
				System.err.println(message);
				t.printStackTrace();
			}
		}
		
		public Object getReturnValue(){
			return m_oReturnValue;
		}
	}

	protected class cProgressDialog extends AbstractProgressDialog
	{
		private static final long serialVersionUID = 1L;

		public cProgressDialog(Frame frmParent, String sTitle, String sText)
		{
			super(frmParent, sTitle, sText);
		}

		@Override
		protected boolean isComplete()
		{
			// The dialog counts as complete once the operation thread has ended or was never
			// created.
			return !isOperationStillRunning();
		}
	}

	protected class cOperationThread extends Thread
	{
		protected Runnable m_runOperation, m_runCompletionNotification;

		public cOperationThread(Runnable runOperation, Runnable runCompletionNotification)
		{
			// The thread takes the title field's value at construction time, or
			// BackgroundOperation when no title is set.
			super(m_sTitle != null ? m_sTitle : "BackgroundOperation");

			m_runOperation = runOperation;
			m_runCompletionNotification = runCompletionNotification;

			setPriority(Thread.NORM_PRIORITY);
		}

		public void run()
		{
			try
			{
				m_runOperation.run();
			}
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
				// Every throwable from the operation is printed and recorded, so the completion
				// notification is still posted afterwards.
				m_errorMsg = (m_errorMsg != null) ? (m_errorMsg + "\n" + ex.toString()) : ex.toString();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				m_errorMsg = (m_errorMsg != null) ? (m_errorMsg + "\n" + t.toString()) : t.toString();
			}

			if (m_runCompletionNotification != null){
				try{
					SwingUtilities.invokeLater(m_runCompletionNotification);
				}catch(RuntimeException rte){
					m_errorMsg = (m_errorMsg != null) ? (m_errorMsg + "\n" + rte.toString()) : rte.toString();
				}
			}
		}
	}
}
