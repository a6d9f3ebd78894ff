/* Stand-in for the platform services client library (com.ralnoro.services): a user's login in one
 * authentication domain. Not the real library. */
package com.ralnoro.services.user;

public class UserIdentityInterface
{
	private final String m_domain;
	private final String m_principal;
	private final String m_credential;

	public UserIdentityInterface(String domain, String principal, String credential)
	{
		m_domain = domain;
		m_principal = principal;
		m_credential = credential;
	}

	public String getDomain()
	{
		return m_domain;
	}

	public Object getPrincipal()
	{
		return m_principal;
	}

	public Object getCredential()
	{
		return m_credential;
	}

	/** Whether this is the login the user signs in with: the one in the default authentication domain. */
	public boolean isPrimary()
	{
		return "DefaultAuth".equals(m_domain);
	}

	/** The user name without a Windows domain ("DOMAIN\\user") or a realm ("user@realm"). */
	public String getResolvedUserName()
	{
		String name = m_principal.substring(m_principal.lastIndexOf('\\') + 1);
		int at = name.indexOf('@');
		return (at > 0) ? name.substring(0, at) : name;
	}
}
