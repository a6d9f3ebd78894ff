/* Stand-in for the platform services client library (com.ralnoro.services): a person known to the
 * metadata server, with the metadata object (Identity) it stands for. Not the real library. */
package com.ralnoro.services.information.metadata;

public class IdentityInterface
{
	private final Object m_entity;

	public IdentityInterface(Object repositoryEntity)
	{
		m_entity = repositoryEntity;
	}

	public Object getRepositoryEntity()
	{
		return m_entity;
	}
}
