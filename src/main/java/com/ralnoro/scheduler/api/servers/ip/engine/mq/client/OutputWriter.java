/*
 * Receives each flushed chunk of job output with the identifiers that route it.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

public interface OutputWriter
{
    public void write( byte[] buffer, String streamID, String rendevousID, String outputAreaName );
}
