package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A job renderer (a process that runs jobs for a scheduling server) as the console shows it: its name,
 * the applications it serves, its last heartbeat, how many jobs it runs now and has run, and its uptime.
 */
public class JobRendererInfo extends DisplayInfo {

	private List<String> m_applicationIds;
	private long m_lastHeartBeat;
	private int m_activeJobCount;
	private long m_totalJobCount;
	private long m_upTime;

	public JobRendererInfo(String rendererName, List<String> appIDs, long lastHeartBeat, int activeJobCount,
			long totalJobCount, long upTime) {
		// The renderer name serves as both name and id, so renderers are told apart by name alone.
		super(rendererName, null, rendererName);
		// Copied, so the caller's list can change without affecting this renderer; null gives an
		// empty list.
		m_applicationIds = appIDs != null ? new ArrayList<String>(appIDs) : new ArrayList<String>();
		m_lastHeartBeat = lastHeartBeat;
		m_activeJobCount = activeJobCount;
		m_totalJobCount = totalJobCount;
		m_upTime = upTime;
	}
}
