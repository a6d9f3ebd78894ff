/* Stand-in for the metadata workspace of the client library: hands out the handle on the metadata server. Not the real library. */
package com.ralnoro.metadata;

import com.ralnoro.meta.SASOMI.IOMI;

public class MetadataWorkspace {

	private static final MetadataWorkspace s_workspace = new MetadataWorkspace();

	private final IOMI m_handle = new IOMI();

	private MetadataWorkspace() {
	}

	public static MetadataWorkspace getWorkspace() {
		return s_workspace;
	}

	public IOMI getCMRHandle() {
		return m_handle;
	}
}
