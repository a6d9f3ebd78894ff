package com.ralnoro.scheduler.model;

/**
 * A deployment directory of a batch server: a name and the path it stands for.
 */
public class DirectoryInfo extends DisplayInfo {

	/** Image of a deployment directory in trees and lists. */
	public static final String IconName = "DeploymentDirectory.gif";

	private String m_path;

	/**
	 * @param name the directory name
	 * @param path the path on the batch server's file system
	 */
	public DirectoryInfo(String name, String path) {
		// A directory has neither description nor id, so only its name goes to DisplayInfo.
		super(name, null, null);
		m_path = path;
	}

	public String getPath() {
		return m_path;
	}

	public void setPath(String path) {
		m_path = path;
	}
}
