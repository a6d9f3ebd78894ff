/*
 * Terminal node of the workflow graph, identified only by name.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

public class OozieEnd extends OozieNode {
	
	public OozieEnd(String name) {
		super(name);
	}
	@Override
	public String toString() {
		return "END - "+name;
	}
}
