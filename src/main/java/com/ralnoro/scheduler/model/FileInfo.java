package com.ralnoro.scheduler.model;

/**
 * A file known to the metadata: its name, its extension and the path of the directory holding it.
 */
public class FileInfo extends DisplayInfo {

	private String m_extension;
	private String m_path;

	/**
	 * @param name the file name without extension
	 * @param extension the extension, may be null
	 * @param path the directory path
	 */
	public FileInfo(String name, String extension, String path) {
		// The name has no extension; description and id stay null.
		super(name, null, null);
		m_extension = extension;
		m_path = path;
	}

	public String getPath() {
		return m_path;
	}
}
