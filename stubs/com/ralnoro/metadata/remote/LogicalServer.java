/* Stand-in for the metadata server client library: A logical server of an application server. Not the real library. */
package com.ralnoro.metadata.remote;

public class LogicalServer extends ServerComponent {
}
