package com.ralnoro.scheduler.model;

/**
 * A folder of the metadata folder tree: its name and its location (the full path of the folder).
 */
public class SASFolder extends DisplayInfo {

	private String m_location;

	/**
	 * A folder known by its location only; its name is the last part of the location.
	 * @param location the full folder path
	 */
	public SASFolder(String location) {
		super(null, null, null);
		m_location = location;
		if (location != null) {
			// Without a '/', lastIndexOf gives -1 and the whole location becomes the name; "/a/b"
			// gives "b".
			setName(location.substring(location.lastIndexOf('/') + 1));
		}
	}

	/**
	 * @param name the folder name
	 * @param path the path of the parent folder
	 */
	public SASFolder(String name, String path) {
		super(name, null, null);
		// A null parent path means the root, so name "x" gives "/x". A path ending in '/' is
		// joined without a second slash.
		if (path == null || path.endsWith("/")) {
			m_location = (path == null ? "/" : path) + name;
		}
		else {
			m_location = path + "/" + name;
		}
	}

	/** @return the full path of the folder */
	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}
}
