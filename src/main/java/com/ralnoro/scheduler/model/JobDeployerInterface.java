package com.ralnoro.scheduler.model;

import java.util.List;

/**
 * What the host application offers the deploy job dialogs: deploying and redeploying the jobs, and the
 * look-ups they need (folders, workspace servers, deployment directories, JCL templates, unique names).
 */
public interface JobDeployerInterface {

	/** Deploys the jobs chosen in the dialog. */
	SchedulerResultSet deploy(DeployedJobInterface dialog);

	/** Redeploys the jobs of the dialog. */
	SchedulerResultSet redeploy(DeployedJobInterface dialog);

	/** @return the folder at the given location, or null */
	SASFolder getFolder(String location);

	/** @return a name, based on the given one, that is not in the list of names in use */
	String uniqueName(String name, String[] namesInUse);

	/** @return the name made into a valid file name */
	String makeValidFileName(String name);

	/** @return the source code file of the job definition, or null */
	FileInfo getSourceCodes(DisplayInfo job);

	/** @return the full path of the file on the batch server's host */
	String createFullPath(FileInfo file, BatchServerInfo server);

	/** @return the workspace server connection already made for the batch server, or null */
	Object getWorkspaceServerFromCache(BatchServerInfo server);

	/** @return true if a connection to the batch server's workspace server could be made */
	boolean checkConnectionToWorkspaceServer(BatchServerInfo server);

	/** Closes the connection to the batch server's workspace server. */
	void disconnectFromWorkspaceServer(BatchServerInfo server);

	/** @return the deployment directories defined for the batch server */
	List<DirectoryInfo> getExistingDeploymentDirectories(BatchServerInfo server);

	/** @return the JCL template of the batch server */
	String getJCLTemplate(BatchServerInfo server);

	/**
	 * Stores the deployment directories of the batch server's application server.
	 * @return true if they were stored
	 */
	boolean updateSASAppServerDirectories(BatchServerInfo server, List<DirectoryInfo> directories) throws SchedulerException;
}
