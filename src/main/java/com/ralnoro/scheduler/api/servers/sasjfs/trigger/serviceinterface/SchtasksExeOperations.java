/*
 * The four schtasks operations; toString returns the upper-case operation text, such as CREATE.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

public enum SchtasksExeOperations {
   CREATE("CREATE"), CHANGE("CHANGE"), DELETE("DELETE"), QUERY("QUERY");

   private final String _operation;

   private SchtasksExeOperations(String operation) {
      this._operation = operation;
   }

   @Override
   public String toString() {
      return _operation;
   }
}
