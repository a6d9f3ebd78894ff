/*
 * Workflow node holding a message that stays null until setMessage runs; toString shows it as KILL
 * followed by the inherited name.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

public class OozieKill extends OozieNode {
	
	private String message = null;
	
	public OozieKill(String name) {
		super(name);
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {
		return "KILL - "+name;
	}
}
