/* Stand-in for the metadata server client library: A group of identities. Not the real library. */
package com.ralnoro.metadata.remote;

public class IdentityGroup extends Identity {
}
