/* Stand-in for the metadata server client library: An application server context. Not the real library. */
package com.ralnoro.metadata.remote;

public class ServerContext extends ServerComponent {
}
