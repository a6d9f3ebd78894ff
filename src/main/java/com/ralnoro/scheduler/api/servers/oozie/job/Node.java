/*
 * Holds one job as a workflow node whose success and failure transitions are stored as node names.
 * It also keeps the job's type, source location and a processed flag.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import com.ralnoro.scheduler.api.servers.oozie.generation.END;
import com.ralnoro.scheduler.api.servers.oozie.generation.KILL;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;

import java.util.List;

public class Node {
	
	enum ACTIONS {
		SHELL, 
		MAP_REDUCE, 
		PIG, 
		FS, 
		SUB_WORKFLOW, 
		JAVA, 
		OTHER;
	}
	
	String name;
	String okDest;
	String failDest;
	DisplayInfo deps;
	ACTIONS type;
	boolean alreadyProcessed = false;
	String sourceDir;
	String sourceFile;
	List<Package> packages;
	
	JobInfo info;
	
	/**
	 * Both default nodes must be non-null. Their names become the first okDest and failDest, and
	 * the type defaults to SHELL.
	 */
	Node (JobInfo job, END defaultOkay, KILL defaultFail) {
		name = job.getName();
		this.okDest = defaultOkay.getName();
		this.failDest = defaultFail.getName();
		type = ACTIONS.SHELL;
		info = job;
		sourceDir = "/sas/jobs/";
		sourceFile = job.getSourceFile();
	}

	boolean isProcessed() { return this.alreadyProcessed; }
	void setProcessed(boolean flag) { this.alreadyProcessed = flag; }
	
	boolean hasDependencies() { return this.deps != null; }
	void setDependencies(DisplayInfo dep) { this.deps = dep; }

}
