/* Stand-in for the object spawner's launcher client: the state of a launched process. Not the real library. */
package com.ralnoro.launcher.client;

public enum ProcessState {
	RUNNING, COMPLETED, FAILED, SERVER_ERROR
}
