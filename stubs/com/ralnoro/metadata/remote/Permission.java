/* Stand-in for the metadata server client library: A permission. Not the real library. */
package com.ralnoro.metadata.remote;

public class Permission extends Root {
}
