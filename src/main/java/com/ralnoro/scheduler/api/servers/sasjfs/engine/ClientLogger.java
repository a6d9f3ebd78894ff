/*
 * Receives log messages or throwables at a given java.util.logging level.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import java.util.logging.Level;

public interface ClientLogger {
	
	void logMessage(Level level, String msg);
	void logMessage(Level level, Throwable t);
}
