package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An application server context and the deployment directories it holds.
 */
public class SASAppServer extends DisplayInfo {

	private List<DirectoryInfo> m_directories = new ArrayList<DirectoryInfo>();

	public SASAppServer(String name, String id, List<DirectoryInfo> directories) {
		super(name, null, id);
		if (directories != null) {
			// Copies the entries, so later changes to the caller's list do not show here; null
			// leaves the list empty.
			m_directories.addAll(directories);
		}
	}

	public List<DirectoryInfo> getDirectories() {
		return m_directories;
	}
}
