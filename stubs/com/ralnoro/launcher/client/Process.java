/* Stand-in for the object spawner's launcher client: a process it launched, run here through /bin/sh. Not the real library. */
package com.ralnoro.launcher.client;

public final class Process {
	private final java.lang.Process m_process;

	Process(java.lang.Process process) {
		m_process = process;
	}

	public boolean hasTerminated() {
		return !m_process.isAlive();
	}

	public ProcessState getState() {
		if (m_process.isAlive())
			return ProcessState.RUNNING;
		return m_process.exitValue() == 0 ? ProcessState.COMPLETED : ProcessState.FAILED;
	}
}
