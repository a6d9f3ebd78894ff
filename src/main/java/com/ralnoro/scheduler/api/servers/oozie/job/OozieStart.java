/*
 * Start node with an empty name that points to a single successor held in to.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

public class OozieStart extends OozieNode {
	
	private OozieNode to = null;
	
	public OozieStart() {
		super("");
	}
	
	public OozieNode getTo() {
		return to;
	}
	
	public void setTo(OozieNode to) {
		this.to = to;
	}
	
	@Override
	public String toString() {
		return "START "+name;
	}
}
