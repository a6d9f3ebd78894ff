package com.ralnoro.scheduler.model;

import java.io.File;

/**
 * What was seen of a file at one moment: whether it existed, its size and when it was last modified.
 * File events are checked by comparing such observations.
 */
public class FileStatInfo {

	private final String m_fileName;
	private final boolean m_exists;
	private final long m_size;
	private final long m_modified;

	/**
	 * Looks at a file now.
	 *
	 * @param fileName the file
	 */
	public FileStatInfo(String fileName) {
		// File throws NullPointerException for a null name.
		File file = new File(fileName);
		m_fileName = fileName;
		m_exists = file.exists();
		// Size and time are read only when the file exists; a missing file records 0 for both.
		m_size = m_exists ? file.length() : 0L;
		m_modified = m_exists ? file.lastModified() : 0L;
	}

	/**
	 * @return true if the file existed
	 */
	public boolean doesFileExist() {
		return m_exists;
	}

	/**
	 * @return the size of the file in bytes, 0 if it did not exist
	 */
	public long getFileSizeDataBinding() {
		return m_size;
	}

	/**
	 * @return when the file was last modified, in milliseconds since 1970, 0 if it did not exist
	 */
	public long getFileModifiedDataBinding() {
		return m_modified;
	}
}
