/* Stand-in for the metadata server client library: A person. Not the real library. */
package com.ralnoro.metadata.remote;

public class Person extends Identity {
}
