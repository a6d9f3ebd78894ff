package com.ralnoro.scheduler.model;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utilities shared by the scheduling model and its callers: XML parsing, string replacement and
 * the names and symbols of the comparison operators used by events.
 */
public class GeneralUtilities {

	/**
	 * Parses the XML String into a DOM Document.
	 * @param strXML the String representing the document
	 * @return the DOM Document for the String
	 * @throws SchedulerException if the XML could not be parsed into a DOM Document
	 */
	public static Document parseXML(String strXML) throws SchedulerException {
		if (strXML == null) {
			throw new SchedulerException("No XML to parse");
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no document type: no entities from outside the text
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// report fatal errors by exception only, not on the console
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new InputSource(new StringReader(strXML)));
		}
		catch (ParserConfigurationException | SAXException | IOException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/** Operator codes 21 through 26 compare a value: ==, !=, &gt;, &gt;=, &lt;, &lt;=. */
	private static final String[] OPERATOR_TEXT = {
		FlowInfo.ArithmeticOperator_Equal_Text,
		FlowInfo.ArithmeticOperator_NotEqual_Text,
		FlowInfo.ArithmeticOperator_GreaterThan_Text,
		FlowInfo.ArithmeticOperator_GreaterThanEqual_Text,
		FlowInfo.ArithmeticOperator_LessThan_Text,
		FlowInfo.ArithmeticOperator_LessThanEqual_Text };

	private static final String[] OPERATOR_SYMBOL = {
		FlowInfo.ArithmeticOperator_Equal_Symbol,
		FlowInfo.ArithmeticOperator_NotEqual_Symbol,
		FlowInfo.ArithmeticOperator_GreaterThan_Symbol,
		FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol,
		FlowInfo.ArithmeticOperator_LessThan_Symbol,
		FlowInfo.ArithmeticOperator_LessThanEqual_Symbol };

	private static final int FIRST_OPERATOR = 21;

	/**
	 * @param operator an operator code (21 through 26)
	 * @return the text shown for the operator, or null for an unknown code
	 */
	public static String getOperatorString(int operator) {
		int index = operator - FIRST_OPERATOR;
		return (index >= 0 && index < OPERATOR_TEXT.length) ? OPERATOR_TEXT[index] : null;
	}

	/**
	 * @param operator an operator code (21 through 26)
	 * @return the symbol of the operator (such as "&gt;="), or an empty string for an unknown code
	 */
	public static String getOperatorSymbolString(int operator) {
		int index = operator - FIRST_OPERATOR;
		return (index >= 0 && index < OPERATOR_SYMBOL.length) ? OPERATOR_SYMBOL[index] : "";
	}

	/**
	 * The reverse of {@link #getOperatorString(int)}; a symbol is accepted as well.
	 * @param text the text or symbol of an operator
	 * @return the operator code, or -1 if the text names no operator
	 */
	public static int getOperatorFromString(String text) {
		if (text != null) {
			for (int i = 0; i < OPERATOR_TEXT.length; i++) {
				if (OPERATOR_TEXT[i].equalsIgnoreCase(text.trim()) || OPERATOR_SYMBOL[i].equals(text.trim())) {
					return FIRST_OPERATOR + i;
				}
			}
		}
		return -1;
	}

	/**
	 * Replaces every occurrence of a string.
	 * @param s the string to search, may be null
	 * @param searchString what to replace
	 * @param replaceString what to put in its place
	 * @return the new string (null if s is null)
	 */
	public static String replaceString(String s, String searchString, String replaceString) {
		if (s == null || searchString == null || searchString.length() == 0) {
			return s;
		}
		return s.replace(searchString, replaceString == null ? "" : replaceString);
	}

	/**
	 * Replaces the first occurrence of a string.
	 * @param s the string to search, may be null
	 * @param searchString what to replace
	 * @param replaceString what to put in its place
	 * @return the new string (null if s is null)
	 */
	public static String replaceFirstString(String s, String searchString, String replaceString) {
		if (s == null || searchString == null || searchString.length() == 0) {
			return s;
		}
		int index = s.indexOf(searchString);
		if (index < 0) {
			return s;
		}
		return s.substring(0, index) + (replaceString == null ? "" : replaceString) + s.substring(index + searchString.length());
	}

	/**
	 * Normalizes a path written with '/' separators: doubled separators are made single, "." parts are
	 * dropped and a ".." part removes the part before it.
	 * @param text the path
	 * @return the normalized path (null if text is null)
	 */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		boolean absolute = text.startsWith("/");
		boolean trailing = text.length() > 1 && text.endsWith("/");
		java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
		for (String part : text.split("/")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..") && !parts.isEmpty() && !parts.getLast().equals("..")) {
				parts.removeLast();
			}
			else if (!(part.equals("..") && absolute)) {
				parts.add(part);
			}
		}
		StringBuilder buf = new StringBuilder(absolute ? "/" : "");
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				buf.append('/');
			}
			buf.append(parts.get(i));
		}
		if (trailing && !parts.isEmpty()) {
			buf.append('/');
		}
		return buf.toString();
	}
}
