/* Stand-in for the metadata server client library: A host. Not the real library. */
package com.ralnoro.metadata.remote;

public class Machine extends Root {
}
