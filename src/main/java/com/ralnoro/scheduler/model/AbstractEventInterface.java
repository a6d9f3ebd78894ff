package com.ralnoro.scheduler.model;

/**
 * An event a flow or job can wait for (time, file, job or a group of them), as it is written to XML.
 */
public interface AbstractEventInterface {

	/**
	 * @return the XML <code>&lt;Event&gt;</code> (or <code>&lt;Events&gt;</code> for a group) describing the event
	 */
	public String generateXML();

	/**
	 * @param exportFormat true when the XML is written for an export
	 * @return the XML describing the event
	 */
	public String generateXML(boolean exportFormat);

	/**
	 * @return the description of the event
	 */
	public String getDescription();
}
