package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.logging.Level;

/**
 * This interface is used as a callback for the server to notify the client side of server-side
 * problems and run time information about the server's internal operational state.
 * You're expected to write to it such that if your server is
 * configured for console mode, that the application writes a complete
 * running client-side log to the console.
 *
 * This is intended to look database logging, where problems in the component (the server)
 * can be reported back or error messages can be sent back, allowing the client side of
 * the infrastructure to retrieve these messages some how (via console or some other
 * means).
 *
 * To use the callback, implement this interface and set the ServerProcess to use it
 * by calling SerializableSession.setLogger() to attach the logging callback passed in.
 */
public interface ClientLogger
{
  /**
   * Logs the given throwable with the given logging level.
   */
  public void logMessage(Level loggingLevel, Throwable exceptionObject);

  /**
   * Simpler interface that just puts up a message.
   */
  public void logMessage(Level loggingLevel, String messageString);
}
