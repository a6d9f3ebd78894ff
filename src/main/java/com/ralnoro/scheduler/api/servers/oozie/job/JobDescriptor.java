/*
 * Describes one job of a flow as a node in the workflow graph being built. Its outgoing ok and
 * fail successors come from the flow, and incoming edges from other descriptors are added through
 * addFromOk, addFromFail and addPrecursor. A node with more than one successor on a branch needs a
 * fork, and one with more than one incoming edge on a branch needs a join. Each descriptor owns an
 * OozieAction named after the job.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;

import java.util.ArrayList;
import java.util.List;

public class JobDescriptor {
	
	
	
	/**
	 * Returns the job name, so a descriptor prints as its job name.
	 */
	@Override
	public String toString() {
		return name;
	}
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
	DisplayInfo deps;
	ACTIONS type;
	boolean alreadyProcessed = false;
	String sourceDir;
	String sourceFile;
	List<Package> packages;
	List<DisplayInfo> okSuccessors = null;
	List<DisplayInfo> failSuccessors = null;
	FlowInfo flow;
	List<JobDescriptor> precursors = new ArrayList<JobDescriptor>();

	List<JobDescriptor> fromok = new ArrayList<JobDescriptor>();
	List<JobDescriptor> fromfail = new ArrayList<JobDescriptor>();
	OozieAction myAction = null;
	
	
	JobInfo info;
	
	/**
	 * type defaults to SHELL and the source directory is fixed. The action starts with no ok or
	 * error target, which OozieAction prints as END and KILL.
	 */
	JobDescriptor(JobInfo job, FlowInfo flow) {
		name = job.getName();
		type = ACTIONS.SHELL;
		info = job;
		sourceDir = "/sas/jobs/";
		sourceFile = job.getSourceFile();
		this.flow = flow;
		failSuccessors = flow.getFailedSuccessors(job);
		okSuccessors = flow.getCompletesSuccessors(job);
		myAction = new OozieAction(name, null, null);
	}
	


	boolean isProcessed() { return this.alreadyProcessed; }
	void setProcessed(boolean flag) { this.alreadyProcessed = flag; }
	
	boolean hasDependencies() { return this.deps != null; }
	void setDependencies(DisplayInfo dep) { this.deps = dep; }

	void addFromOk(JobDescriptor node) { this.fromok.add(node); }
	void addFromFail(JobDescriptor node) { this.fromfail.add(node); }
	void addPrecursor(JobDescriptor node) { precursors.add( node ); }
	
	/**
	 * Two or more ok successors, for example jobs B and C after A, mean A's success must fork;
	 * okSuccessors is read directly and must be non-null.
	 */
	boolean isOkFork() {
		return this.okSuccessors.size() > 1;
	}

	boolean isFailFork() {
		return this.failSuccessors.size() > 1;
	}
	
	/**
	 * Joins count incoming edges instead: two descriptors that reach this one on success make it
	 * an ok join.
	 */
	boolean isOkJoin() {
		return fromok.size() > 1;
	}
	
	boolean isFailJoin() {
		return fromfail.size() > 1;
	}

}
