/* Stand-in for the object spawner's launcher client: the command line of a process to launch. Not the real library. */
package com.ralnoro.launcher.client;

public final class LaunchRequest {
	final String m_command;

	private LaunchRequest(String command) {
		m_command = command;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private String m_command;

		public Builder command(String command) {
			m_command = command;
			return this;
		}

		public LaunchRequest build() {
			return new LaunchRequest(m_command);
		}
	}
}
