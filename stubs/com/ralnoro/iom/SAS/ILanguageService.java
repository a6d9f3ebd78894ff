/* Stand-in for the SAS workspace server (IOM) client library: the language service of a workspace.
 * SAS itself is not run: submitted code is kept as the session's log, each line numbered as a log
 * numbers it, and the listeners advised on the events connection point are told the submit is
 * complete (return code 0). The list output stays empty. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASEvents.ILanguageEventsHelper;
import com.ralnoro.iom.SASEvents._ILanguageEventsImplBase;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;

public class ILanguageService extends IOMObject implements ConnectionPointContainer
{
	private static final long serialVersionUID = 1L;

	private final IWorkspace m_workspace;
	private final List<String> m_log = new ArrayList<String>();
	private int m_lineNumber;
	private final EventsPoint m_events = new EventsPoint();

	ILanguageService(IWorkspace workspace)
	{
		m_workspace = workspace;
	}

	/** Keeps the code as log lines (each numbered) and tells the listeners the submit is complete. */
	public void Submit(String code) throws GenericError
	{
		m_workspace.checkOpen();
		if (code == null)
			throw error("no code to submit", null);
		synchronized (this)
		{
			for (String line : code.split("\r?\n"))
				m_log.add(String.format("%-11d%s", ++m_lineNumber, line));
		}
		m_events.submitComplete(0);
	}

	/** Hands out (and removes) up to max pending log lines. */
	public synchronized void FlushLogLines(int max, CarriageControlSeqHolder carriageControls,
			LineTypeSeqHolder lineTypes, StringSeqHolder lines) throws GenericError
	{
		m_workspace.checkOpen();
		int n = Math.min(Math.max(max, 0), m_log.size());
		List<String> flushed = m_log.subList(0, n);
		lines.value = flushed.toArray(new String[0]);
		flushed.clear();
		carriageControls.value = new CarriageControl[n];
		Arrays.fill(carriageControls.value, CarriageControl.CarriageControlNormal);
		lineTypes.value = new LineType[n];
		Arrays.fill(lineTypes.value, LineType.LineTypeSource);
	}

	/** The list output: always empty, as no code is run. */
	public void FlushListLines(int max, CarriageControlSeqHolder carriageControls,
			LineTypeSeqHolder lineTypes, StringSeqHolder lines) throws GenericError
	{
		m_workspace.checkOpen();
		carriageControls.value = new CarriageControl[0];
		lineTypes.value = new LineType[0];
		lines.value = new String[0];
	}

	/** The only connection point is that of the language events. */
	@Override
	public void FindConnectionPoint(CP_ID id, ConnectionPointHolder point)
	{
		m_workspace.checkOpen();
		String events = ILanguageEventsHelper.id();
		String guid = events.substring(events.indexOf(':') + 1, events.lastIndexOf(':'));
		if (!guid.equalsIgnoreCase(id.toString()))
			throw new BAD_PARAM("no connection point " + id);
		point.value = m_events;
	}

	/** The language events connection point: the advised listeners by cookie. */
	private static final class EventsPoint extends IOMObject implements ConnectionPoint
	{
		private static final long serialVersionUID = 1L;

		private final Map<Integer, _ILanguageEventsImplBase> m_sinks = new LinkedHashMap<Integer, _ILanguageEventsImplBase>();
		private int m_nextCookie;

		@Override
		public synchronized void Advise(org.omg.CORBA.Object sink, IntHolder cookie)
		{
			if (!(sink instanceof _ILanguageEventsImplBase))
				throw new BAD_PARAM("not a language events listener");
			cookie.value = ++m_nextCookie;
			m_sinks.put(cookie.value, (_ILanguageEventsImplBase) sink);
		}

		@Override
		public synchronized void Unadvise(int cookie)
		{
			if (m_sinks.remove(cookie) == null)
				throw new BAD_PARAM("no listener advised with cookie " + cookie);
		}

		void submitComplete(int rc)
		{
			List<_ILanguageEventsImplBase> sinks;
			synchronized (this)
			{
				sinks = new ArrayList<_ILanguageEventsImplBase>(m_sinks.values());
			}
			for (_ILanguageEventsImplBase sink : sinks)
				sink.SubmitComplete(rc);
		}
	}
}
