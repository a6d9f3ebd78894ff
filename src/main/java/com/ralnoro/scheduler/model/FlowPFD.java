package com.ralnoro.scheduler.model;

/**
 * The process flow diagram of a flow: the layout data the flow editor stores with the flow, kept as text.
 */
public class FlowPFD {

	private String m_textData;

	/**
	 * @param textData the diagram data as text
	 */
	public FlowPFD(String textData) {
		// The text is kept as given, null included, and never parsed here.
		m_textData = textData;
	}

	public String getTextData() {
		return m_textData;
	}
}
