/* Stand-in for the object spawner's launcher client: the operating system of the launcher's host, here this machine. Not the real library. */
package com.ralnoro.launcher.client;

public final class OperatingSystem {
	public boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
