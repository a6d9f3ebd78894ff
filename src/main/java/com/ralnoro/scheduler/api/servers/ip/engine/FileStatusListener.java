package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * Listener for file status updates.
 */

public interface FileStatusListener {
  /**
   * Status hook. Each implementer defines what the returned boolean means.
   */
  boolean updateStatus();
    
}
