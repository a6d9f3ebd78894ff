/* Stand-in for the platform services client library (com.ralnoro.services): credentials a connection
 * is made with. Not the real library. */
package com.ralnoro.services.connection;

public abstract class Credential
{
	/** The user the credential stands for. */
	public abstract String getUserName();
}
