package com.ralnoro.scheduler.model;

import org.w3c.dom.Element;

/**
 * A recurrence kept in a scheduling server's own form that this model does not interpret: the
 * calendar definition (data) and, optionally, the calendar expression it was made from.
 * <p>
 * XML: <code>&lt;schedule Type="Opaque" [Expression=".."]&gt;data&lt;/schedule&gt;</code>
 */
public class OpaqueRecurrence extends RecurrenceBaseClass {

	static final String TYPE = "Opaque";

	private String m_data;
	private String m_expression;

	/**
	 * Creates an empty opaque recurrence.
	 */
	public OpaqueRecurrence() {
	}

	/**
	 * @param data the calendar definition in the scheduling server's form
	 * @param expression the calendar expression, or null
	 */
	public OpaqueRecurrence(String data, String expression) {
		m_data = data;
		m_expression = expression;
	}

	/**
	 * @return the calendar definition in the scheduling server's form
	 */
	public String getData() {
		return m_data;
	}

	/**
	 * @return the calendar expression, or null
	 */
	public String getExpression() {
		return m_expression;
	}

	@Override
	protected String getTypeName() {
		return TYPE;
	}

	@Override
	protected void appendAttributes(StringBuffer xml) {
		// A null expression leaves the attribute out.
		appendAttribute(xml, "Expression", m_expression);
	}

	@Override
	protected void appendContent(StringBuffer xml) {
		// No data means no content, so the element is written self-closed.
		if (m_data != null) {
			xml.append(escape(m_data));
		}
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		// getAttribute gives "" for a missing attribute; this keeps an absent expression apart
		// from an empty one.
		m_expression = element.hasAttribute("Expression") ? element.getAttribute("Expression") : null;
		String data = element.getTextContent();
		// Empty text reads back as null, so empty and null data write the same XML and compare
		// equal.
		m_data = (data.length() == 0) ? null : data;
	}
}
