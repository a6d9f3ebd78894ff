/*
 * Fork node that fans out to a list of paths and is paired with an OozieJoin; each constructor
 * either builds its partner join or receives it, so fork and join reference each other.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import java.util.ArrayList;
import java.util.List;

public class OozieFork extends OozieNode {
	
	private List<OozieNode> paths = new ArrayList<OozieNode>();
	private String joinName = null;
	private OozieJoin join = null;
	
	public OozieFork(String name, String joinName) {
		super(name);
		this.joinName = joinName;
		// joinName must be set first, since the join's constructor names itself from
		// getJoinName().
		join = new OozieJoin(this);
	}
	
	/**
	 * A fork built from its join takes the join's fork name as its own; joinName stays null here.
	 */
	public OozieFork(OozieJoin join) {
		super(join.getForkName());
		this.join = join;
	}
	
	/**
	 * Nodes already present, by equals, are skipped, so paths keeps first-insertion order without
	 * repeats.
	 */
	public void addTransition(OozieNode node) {
		if( !paths.contains(node) ) {
			paths.add(node);
		}
	}
	
	public String getJoinName() {
		return joinName;
	}
	
	public OozieJoin getJoin() {
		return join;
	}
	
	public List<OozieNode> getPaths() {
		return paths;
	}
	
	public void setPaths(List<OozieNode> paths) {
		this.paths = paths;
	}
	
	@Override
	public String toString() {
		String s = "FORK - "+name+" [";
		for( OozieNode n : paths) {
			s += n.getName()+",";
		}
		s = s.substring(0, s.length()-1);
		s += "]";
		return s;
	}
}
