/*
 * Runs a block of SAS statements through an IOM workspace's language service and turns the outcome
 * into a status code or a SchedulerException. submitStatements registers an
 * ILanguageEventsListener on the service's connection point, submits the statements, and polls
 * this object's monitor until the listener's SubmitComplete marks the operation done. It then
 * unregisters the listener, flushes the log lines to collect lines of types 6 and 7, and flushes
 * the list lines. setStatus records a code and a second message and, through setStatusMsg, throws
 * SchedulerException for every code except OK and Warning, so most recorded failures leave
 * submitStatements as that exception.
 */
package com.ralnoro.scheduler.api.servers.sasprocs;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASEvents.ILanguageEventsHelper;
import com.ralnoro.iom.SASEvents._ILanguageEventsImplBase;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.SchedulerException;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class submitSAS
{

	private static final ResourceBundle m_bundle =
			MetaUtilities.getMyResourceBundle(submitSAS.class);

	public submitSAS(IWorkspace workspace)
	{
		m_workspace = workspace;
	}


	protected IWorkspace m_workspace = null;
	private boolean m_operationComplete;
	protected StringSeqHolder m_logLinesHolder;
	protected StringSeqHolder m_listLinesHolder;
	protected int m_status;
	protected String m_statusMsg;
	protected String m_2ndStatusMsg;
	/**
	 * Codes 2 to 6 select the bundle key "submitSAS.Status.Msg<code>.txt"; for example, 4 gives
	 * "submitSAS.Status.Msg4.txt".
	 */
	protected static final int STATUS_OKAY = 0;
	protected static final int STATUS_Warning = 1;
	protected static final int STATUS_SubmitFailed = 2;
	protected static final int STATUS_NoLogFetch = 3;
	protected static final int STATUS_NoListFetch = 4;
	protected static final int STATUS_CodeError = 5;
	protected static final int STATUS_Abort = 6;


	public void submitStatements(StringBuffer statements) throws SchedulerException
	{
		ILanguageService sasLanguage = m_workspace.LanguageService();
		ConnectionPoint cpC = getConnectionPoint(sasLanguage);
		int handle = registerLanguageListener(new ILanguageEventsListener(), cpC);


		// Cleared before submitting so that waitForCompletion waits for this submit's
		// SubmitComplete.
		setOperationComplete(false);

		try
		{
			sasLanguage.Submit(statements.toString());
			waitForCompletion();
		}
		catch(SchedulerException se)
		{
			// setStatus throws here, so the exception leaves the method once the finally block has
			// run.
			setStatus(STATUS_SubmitFailed, se.getLocalizedMessage());
		}
		catch(GenericError ge)
		{
			setStatus(STATUS_SubmitFailed, ge.getLocalizedMessage());
		}
		catch(RuntimeException rte)
		{
			// A missing remote object is reported as an abort, and any other runtime failure as a
			// failed submit.
			if((rte instanceof OBJECT_NOT_EXIST))
			{
				setStatus(STATUS_Abort, rte.getLocalizedMessage());
			}
			else
			{
				setStatus(STATUS_SubmitFailed, rte.toString());
			}
		}
		finally
		{
			synchronized(this)
			{

				// Unregistered on every path so the listener does not stay attached to the
				// service.
				unregisterLanguageListener(cpC, handle);
				// When a step error or a failure has left a status other than OK or CodeError, any
				// waiters on this monitor are woken.
				if((m_status != STATUS_CodeError) && (!(m_status == STATUS_OKAY)))
				{
					postCompletion();
				}
			}
		}

		CarriageControlSeqHolder logCCHolder = new CarriageControlSeqHolder();
		LineTypeSeqHolder logTypeHolder = new LineTypeSeqHolder();
		m_logLinesHolder = new StringSeqHolder();
		StringBuffer warnmsg = new StringBuffer();
		try
		{
			// Integer.MAX_VALUE asks for all pending log lines at once.
			sasLanguage.FlushLogLines(Integer.MAX_VALUE, logCCHolder, logTypeHolder, m_logLinesHolder);

			LineType[] linetypes = logTypeHolder.value;
			String[] lines = m_logLinesHolder.value;
			StringBuffer errormsg = new StringBuffer();

			String previous = null;

			// Lines of type 6 are gathered into errormsg and lines of type 7 into warnmsg,
			// separated by newlines. The first line is never taken because previous is still null,
			// and a line equal to the one before it is skipped. A type-7 line containing
			// VALIDVARNAME=ANY is dropped together with the line after it.
			for(int i = 0; i < linetypes.length; i++)
			{
				switch (linetypes[i].value())
				{
					case (6):
						if(previous != null)
						{
							if(lines[i].compareTo(previous) != 0)
							{
								if(errormsg.length() != 0)
								{
									errormsg.append("\n");
								}
								errormsg.append(lines[i]);
							}
						}

						break;
					case(7):
						if(previous != null){

							if(lines[i].compareTo(previous) != 0)
							{
								if((lines[i].indexOf("VALIDVARNAME=ANY"))==-1)
								{
									if(warnmsg.length() != 0)
									{
										warnmsg.append("\n");
									}
									warnmsg.append(lines[i]);
								}
								else
								{
									// skip the line following a VALIDVARNAME=ANY warning
									i++;
								}
							}
						}
						break;
					default:
						break;
				}
				previous = lines[i];
			}

			// Any error line fails the submit, with the warnings appended; the catch below passes
			// the resulting SchedulerException on unchanged.
			if(errormsg.length() > 0)
			{
				if(warnmsg.length() > 0)
				{
					errormsg.append("\n");
					errormsg.append(warnmsg);
					setStatus(STATUS_SubmitFailed, errormsg.toString());
				}
				else
				{
					setStatus(STATUS_SubmitFailed, errormsg.toString());
				}
			}
		}
		catch(SchedulerException ex)
		{
			throw ex;
		}
		catch(GenericError ge)
		{
			// NoLogFetch goes through the default branch of setStatusMsg, which resets the status
			// to OK and then throws.
			setStatus(STATUS_NoLogFetch, ge.getMessage());
		}
		catch(RuntimeException rte)
		{
			setStatus(STATUS_NoLogFetch, rte.toString());
		}

		CarriageControlSeqHolder listCCHolder = new CarriageControlSeqHolder();
		LineTypeSeqHolder listTypeHolder = new LineTypeSeqHolder();
		m_listLinesHolder = new StringSeqHolder();

		try
		{
			sasLanguage.FlushListLines(Integer.MAX_VALUE, listCCHolder, listTypeHolder, m_listLinesHolder);
		}
		catch (GenericError ge)
		{
			setStatus(STATUS_NoListFetch, ge.getMessage());
		}
		catch(RuntimeException rte)
		{
			setStatus(STATUS_NoListFetch, rte.toString());
		}

		// Warnings alone do not throw; they become the status message under STATUS_Warning.
		if(warnmsg.length() > 0)
		{
			setStatus(STATUS_Warning, warnmsg.toString());
		}

	}

	public synchronized void postCompletion()
	{
		setOperationComplete(true);
		this.notifyAll();
	}

	protected void setOperationComplete(boolean value)
	{
		synchronized(this)
		{
			m_operationComplete = value;
		}
	}


	/**
	 * The second message is stored before setStatusMsg runs so the thrown text can include it.
	 */
	protected void setStatus(int newStatus, String str2ndMsg) throws SchedulerException
	{
		m_2ndStatusMsg = str2ndMsg;
		m_status = newStatus;
		setStatusMsg(null);
	}

	/**
	 * When subStrs is given, it fills MessageFormat placeholders in the bundle text; setStatus
	 * always passes null, so the bundle text is used as is.
	 */
	protected void setStatusMsg(Object[] subStrs) throws SchedulerException
	{
		if(m_status == STATUS_OKAY)
			m_statusMsg = m_bundle.getString("submitSAS.Status.OK.txt");

		else if(m_status == STATUS_Warning)
			m_statusMsg = m_2ndStatusMsg;

		else
		{
			String msgName = "submitSAS.Status.Msg" + String.valueOf(m_status) + ".txt";

			String format = m_bundle.getString(msgName);


			if(subStrs == null)
				m_statusMsg = format;
			else
			{
				MessageFormat msg = new MessageFormat(format);
				m_statusMsg = msg.format(subStrs);
			}

			String message = getFullStatusMsg();

			switch (m_status)
			{
				case (STATUS_Abort):
					throw new SchedulerException(message);

				case STATUS_SubmitFailed:
					throw new SchedulerException(message);

				case (STATUS_CodeError):
					throw new SchedulerException(message);

				// Codes 3 and 4, and any other unlisted code, also throw, but first reset the
				// object to OK with no messages.
				default:
					m_status = STATUS_OKAY;
					m_statusMsg = null;
					m_2ndStatusMsg = null;
					throw new SchedulerException(message);
			}
		}
	}

	/**
	 * Joins the main and second messages with two spaces, skipping either one that is null.
	 */
	protected String getFullStatusMsg()
	{
		StringBuffer strBuf = new StringBuffer(128);

		if(m_statusMsg != null)
			strBuf.append(m_statusMsg);

		if(m_2ndStatusMsg != null)
		{
			strBuf.append("  ").append(m_2ndStatusMsg);
		}

		return strBuf.toString();
	}

	/**
	 * Needs an earlier submitStatements call that reached the log flush, since it reads
	 * m_logLinesHolder; each line gets a trailing newline.
	 */
	public StringBuffer getLog()
	{
		StringBuffer strLog = new StringBuffer();
		String lines[] = m_logLinesHolder.value;

		for(int i = 0; i < lines.length; i++)
		{
			strLog.append(lines[i] + '\n');
		}

		return strLog;
	}

	/**
	 * SubmitComplete sets the flag without notifying, so the 200 ms timed wait is what notices it.
	 * After 500 waits, about 100 seconds, it throws the timeout error; an interrupt ends the wait
	 * with STATUS_Warning.
	 */
	private synchronized int waitForCompletion() throws SchedulerException
	{
		try
		{
			int count = 0;
			while(!m_operationComplete)
			{
				wait(200);
				count++;
				if(count == 500)
				{
					throw new SchedulerException(m_bundle.getString("submitSAS.CodeSubmissionTimeOutError.txt"), submitSAS.class, "submitSAS.CodeSubmissionTimeOutError.txt", null);
				}
			}

		}
		catch(InterruptedException e)
		{
			m_status = STATUS_Warning;
		}

		return m_status;
	}


	/**
	 * The id string is read at fixed offsets after a four-character prefix: 8 hex digits for d1,
	 * then 4 and 4 for d2 and d3, then two and six byte pairs for d4, stepping over the single
	 * separator character between groups. Parsing with Long.parseLong and Short.parseShort and
	 * then narrowing lets values with the top bit set, such as ff for a byte, wrap to negative
	 * instead of failing to parse.
	 */
	protected static ConnectionPoint getConnectionPoint(ILanguageService LS)
	{
		// Build the connection point id from the GUID embedded in the events interface id
		String cpidString = ILanguageEventsHelper.id();

		int d1 = (int) Long.parseLong(cpidString.substring(4, 12), 16);
		short d2 = (short) Integer.parseInt(cpidString.substring(13, 17), 16);
		short d3 = (short) Integer.parseInt(cpidString.substring(18, 22), 16);

		byte[] d4 = new byte[8];
		for(int i = 0; i < 2; i++)
		{
			d4[i] = (byte) Short.parseShort(cpidString.substring(23 + (i * 2), 25 + (i * 2)), 16);
		}
		for(int i = 0; i < 6; i++)
		{
			d4[i + 2] = (byte) Short.parseShort(cpidString.substring(28 + (i * 2), 30 + (i * 2)), 16);
		}
		CP_ID cpid = new CP_ID(d1, d2, d3, d4);

		ConnectionPointContainer cpContainer = ConnectionPointContainerHelper
			.narrow(LS);
		ConnectionPointHolder cpHolder = new ConnectionPointHolder();
		cpContainer.FindConnectionPoint(cpid, cpHolder);
		ConnectionPoint cpC = cpHolder.value;
		return cpC;
	}

	/**
	 * Advise returns the cookie that unregisterLanguageListener later passes to Unadvise.
	 */
	private static int registerLanguageListener(ILanguageEventsListener sasListenerC,
	                                            ConnectionPoint cpC)
	{
		IntHolder handleHolder = new IntHolder();
		cpC.Advise(sasListenerC, handleHolder);
		int handleC = handleHolder.value;
		return handleC;

	}

	private static void unregisterLanguageListener(ConnectionPoint cpC, int handle)
	{
		cpC.Unadvise(handle);

	}

	/**
	 * Receives the language service's events and writes the outer submitSAS's status; only
	 * SubmitComplete and StepError act on them.
	 */
	protected class ILanguageEventsListener extends _ILanguageEventsImplBase
	{
		private boolean errorDetected = false;

		public ILanguageEventsListener()
		{
		}

		public void ProcStart(String procname)
		{
		}

		/**
		 * Unless a step error came first, sets STATUS_OKAY with the return code as the second
		 * message, which makes the bundle's OK text the status message.
		 */
		public void SubmitComplete(int sasrc)
		{
			setOperationComplete(true);

			if(!errorDetected)
			{
				try
				{
					setStatus(STATUS_OKAY, String.valueOf(sasrc));
				}
				catch(SchedulerException ex)
				{
					String msgName = "submitSAS.Status.Msg" + String.valueOf(m_status) + ".txt";
					m_statusMsg = m_bundle.getString(msgName);
				}
			}

		}

		public void ProcComplete(String procname)
		{
		}

		public void DatastepStart()
		{
		}

		public void DatastepComplete()
		{
		}

		/**
		 * The flag keeps a later SubmitComplete from resetting the status to OK. setStatus throws
		 * for SubmitFailed, so the catch stores the bundle text while the code stays
		 * STATUS_SubmitFailed.
		 */
		public void StepError()
		{
			errorDetected = true;
			try
			{
				setStatus(STATUS_SubmitFailed, "");
			}
			catch(SchedulerException ex)
			{
				String msgName = "submitSAS.Status.Msg" + String.valueOf(m_status) + ".txt";
				m_statusMsg = m_bundle.getString(msgName);
			}
		}

	}

}
