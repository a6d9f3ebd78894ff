/* Stand-in for the object spawner's launcher client: the object spawner is not here; it launches the commands on this machine.
   Its product information always answers not licensed. Not the real library. */
package com.ralnoro.launcher.client;

import java.io.IOException;

public final class LauncherClient {
	private boolean m_connected;

	private LauncherClient() {
	}

	public static LauncherClient create() {
		return new LauncherClient();
	}

	public void connect(String host, Integer port, boolean ssl, String user, Password password) {
		// Host, port and ssl go unused and nothing connects, unlike the real client.
		if (user == null || user.isEmpty() || password.isEmpty())
			throw new LauncherClientAuthenticationException("No user or password for the launcher on " + host + ":" + port);
		m_connected = true;
	}

	public void disconnect() {
		m_connected = false;
	}

	public Product productInfo(ProductInfoRequest request) {
		checkConnected();
		return new Product();
	}

	public OperatingSystem getServerOperatingSystem() {
		checkConnected();
		return new OperatingSystem();
	}

	public Process launch(LaunchRequest request) {
		checkConnected();
		try {
			return new Process(new ProcessBuilder("/bin/sh", "-c", request.m_command).inheritIO().start());
		} catch (IOException e) {
			throw new LauncherClientException("Unable to launch " + request.m_command + ": " + e.getMessage());
		}
	}

	public Process status(Process process) {
		checkConnected();
		return process;
	}

	private void checkConnected() {
		if (!m_connected)
			throw new LauncherClientDisconnectedException("The launcher client is not connected");
	}
}
