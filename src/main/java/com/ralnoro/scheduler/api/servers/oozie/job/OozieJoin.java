/*
 * Join node that gathers the paths leading into it and continues to one target node; it is built
 * paired with an OozieFork, either creating it or receiving it. Joins opt out of the ok/fail links
 * inherited from OozieNode.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import java.util.ArrayList;
import java.util.List;

public class OozieJoin extends OozieNode {
	private List<OozieNode> paths = new ArrayList<OozieNode>();
	private String forkName = null;
	private OozieFork fork = null;
	private OozieNode to = null;
	
	public OozieJoin(String name, String forkName) {
		super(name);
		this.forkName = forkName;
		// forkName is assigned before this call because the fork's constructor reads getForkName()
		// for its own name.
		fork = new OozieFork(this);
	}

	public OozieJoin(OozieFork fork) {
		super(fork.getJoinName());
		this.fork = fork;
	}
	
	/**
	 * Unlike the fork's addTransition, duplicates are not filtered here.
	 */
	public void joinFrom(OozieNode node) {
		paths.add(node);
	}
	
	public String getForkName() {
		return forkName;
	}
	
	public OozieFork getFork() {
		return fork;
	}
	
	public OozieNode getTo() {
		return to;
	}
	
	public void setTo(OozieNode to) {
		this.to = to;
	}
	
	public List<OozieNode> getPaths() {
		return paths;
	}
	
	public void setPaths(List<OozieNode> paths) {
		this.paths = paths;
	}
	
	// A join is never treated as a root node.
	@Override
	public boolean isRoot() {
		return false;
	}
	
	// JOIN has no notion of fail/ok results.
	@Override
	public OozieNode getFromFail() {
		// Each of these four accessors throws NoSuchMethodError, so code walking the ok/fail links
		// must not call them on a join.
		throw new NoSuchMethodError();
	}
	
	@Override
	public void setFromFail(OozieNode fromFail) {
		throw new NoSuchMethodError();
	}
	
	@Override
	public OozieNode getFromOk() {
		throw new NoSuchMethodError();
	}
	
	@Override
	public void setFromOk(OozieNode fromOk) {
		throw new NoSuchMethodError();
	}
	
	/**
	 * A join with no target, or whose target is an OozieEnd, counts as the last step.
	 */
	public boolean isEnd() {
		return to == null || to instanceof OozieEnd;
	}
	
	@Override
	public String toString() {
		String s = "JOIN - "+name+" [";
		for( OozieNode n : paths) {
			s += n.getName()+",";
		}
		s = s.substring(0, s.length()-1);
		// The target is printed through its own toString, or as "null" when unset.
		s += "] to ["+ to +"]";
		return s;
	}
}
