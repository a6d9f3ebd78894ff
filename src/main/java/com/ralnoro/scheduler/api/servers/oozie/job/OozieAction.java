/*
 * Represents an action node with one transition on success and one on error, each pointing to
 * another OozieNode; a null target is printed as END or KILL.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

public class OozieAction extends OozieNode {

	private OozieNode okTo;
	
	private OozieNode errorTo;
	
	public OozieAction(String name, OozieNode okTo, OozieNode errorTo) {
		super(name);
		this.okTo = okTo;
		this.errorTo = errorTo;
	}
	
	public OozieNode getOkTo() {
		return okTo;
	}

	public void setOkTo(OozieNode okTo) {
		this.okTo = okTo;
	}

	public OozieNode getErrorTo() {
		return errorTo;
	}

	public void setErrorTo(OozieNode errorTo) {
		this.errorTo = errorTo;
	}
	
	/**
	 * The action ends the flow when nothing follows on success or its success target is an
	 * OozieEnd.
	 */
	public boolean isEnd()
	{
		return this.okTo == null
			   || (this.okTo instanceof OozieEnd);
		
	}
	
	@Override
	public String toString() {
		return "ACTION " + name + " okTo " + 
				(this.okTo == null ? "END" : this.okTo.getName()) +
				" | errorTo " +
				(this.errorTo == null ? "KILL" : this.errorTo.getName());
	}

}
