/* Stand-in for the metadata server client library: A step that joins or waits for events (AND/OR groups, triggers). Not the real library. */
package com.ralnoro.metadata.remote;

public class SyncStep extends TransformationStep {
}
