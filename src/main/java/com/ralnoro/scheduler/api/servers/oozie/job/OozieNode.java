/*
 * Base of the workflow graph nodes: each node carries a name plus the nodes it is reached from on
 * success and on failure.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

public abstract class OozieNode {
	protected String name;
	protected OozieNode fromFail = null;
	protected OozieNode fromOk = null; 

	public OozieNode(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public OozieNode getFromFail() {
		return fromFail;
	}
	
	public void setFromFail(OozieNode fromFail) {
		this.fromFail = fromFail;
	}
	
	public OozieNode getFromOk() {
		return fromOk;
	}
	
	public void setFromOk(OozieNode fromOk) {
		this.fromOk = fromOk;
	}
	
	/**
	 * A node reached by neither link is a root; OozieJoin overrides this to always answer false.
	 */
	public boolean isRoot() {
		return fromOk == null && fromFail == null;
	}
}
