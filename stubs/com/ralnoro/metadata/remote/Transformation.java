/* Stand-in for the metadata server client library: A transformation. Not the real library. */
package com.ralnoro.metadata.remote;

public class Transformation extends AbstractTransformation {
}
