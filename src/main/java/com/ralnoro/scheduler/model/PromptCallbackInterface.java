package com.ralnoro.scheduler.model;

/**
 * What the host application (the console) offers the scheduling code to talk to the user: messages,
 * logins, results, and browsing of file systems and folders.
 */
public interface PromptCallbackInterface {

	/**
	 * Shows a message with a choice of options.
	 * @return the index of the option chosen
	 */
	int promptMessage(String message, String title, Object[] options);

	/**
	 * Asks for a user name and password.
	 * @return { return code (1 for OK), user name, password }
	 */
	String[] promptLogin(String title, String user, String password);

	/** Shows the outcome of an action. */
	void showResults(String title, SchedulerResultSet results);

	/**
	 * Lets the user pick files on the file system of a server (a batch server or a scheduling server).
	 * @return the path(s) picked, joined by the separator, or null
	 */
	String browseFileSystem(DisplayInfo server, String title, String initialPath, String separator, boolean multiSelect);

	/** @return true if the file system of the scheduling server can be browsed */
	boolean isFileSystemAccessible(SchedulerServerInfo server);

	/** Lets the user pick a directory on a batch server. @return the path, or null */
	String launchDirChooser(BatchServerInfo server, String title);

	/** Lets the user pick a metadata folder. @return the folder, or null */
	SASFolder browseSASFolders(String initialFolder);
}
