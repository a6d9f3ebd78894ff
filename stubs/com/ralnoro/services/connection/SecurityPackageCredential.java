/* Stand-in for the platform services client library (com.ralnoro.services): the credential of the
 * user this process runs as (single sign-on through the operating system). Not the real library. */
package com.ralnoro.services.connection;

public class SecurityPackageCredential extends Credential
{
	private static final SecurityPackageCredential INSTANCE = new SecurityPackageCredential();

	private SecurityPackageCredential()
	{
	}

	public static Credential getInstance()
	{
		return INSTANCE;
	}

	@Override
	public String getUserName()
	{
		return System.getProperty("user.name");
	}
}
