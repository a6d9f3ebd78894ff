package com.ralnoro.scheduler.model;

/**
 * The deploy (or redeploy) job dialog as the job deployer sees it: the dialog hands itself to
 * {@link JobDeployerInterface#deploy(DeployedJobInterface)} and the deployer reads the user's choices from it.
 */
public interface DeployedJobInterface {
}
