/* Stand-in for the SAS workspace server (IOM) client library: how a fileref's stream is opened. Not the real library. */
package com.ralnoro.iom.SAS;

public enum StreamOpenMode
{
	StreamOpenModeForReading,
	StreamOpenModeForWriting
}
