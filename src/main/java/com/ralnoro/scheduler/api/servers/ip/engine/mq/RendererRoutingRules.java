package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.IJobRoutingNode;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RendererRoutingRules
{
	//
	// Different Job routing related tags and attributes
	//
	public static final String JobRoutingTags_RoutingRules = "Rules";
	public static final String JobRoutingTags_RoutingRule = "Rule";
	public static final String JobRoutingAttrs_queueID = "queue";
	public static final String JobRoutingTags_AndRule = "And";
	public static final String JobRoutingTags_OrRule = "Or";
	public static final String JobRoutingTags_Condition = "Condition";
	public static final String JobRoutingAttrs_operation = "operation";
	public static final String JobRoutingAttrs_data = "data";
	public static final String JobRoutingAttrs_caseSensitive = "caseSensitive";
	public static final String JobRoutingAttrs_selector = "selector";
	
	public static final String JobRoutingOperator_contains = "contains";
	public static final String JobRoutingOperator_notContains = "notContains";
	public static final String JobRoutingOperator_startsWith = "startsWith";
	public static final String JobRoutingOperator_endsWith = "endsWith";
	public static final String JobRoutingOperator_equals = "equals";

	
	private List<JobRoutingExpression> mRoutingRules;
	private String mJobRoutingXML = null;
	
	private RendererRoutingRules()
	{
		mRoutingRules = null;
	}
	
	public static RendererRoutingRules fromXML(String rulesXML) throws Exception
	{
		RendererRoutingRules rules = new RendererRoutingRules();
		// A null rulesXML throws NullPointerException here.
		rules.mJobRoutingXML = rulesXML.trim();
		// Blank or whitespace-only XML gives an empty rule list without parsing.
		if (rules.mJobRoutingXML.length() == 0) rules.mRoutingRules = new ArrayList<JobRoutingExpression>();
		else rules.mRoutingRules = parseJobRoutingExpressions(rules.mJobRoutingXML);
		return rules;
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller affect this object.
	 */
	public List<JobRoutingExpression> getRules() { return mRoutingRules; }
	public String getXMLString() { return mJobRoutingXML; }
	
	public static List<JobRoutingExpression> parseJobRoutingExpressions(String xml) throws Exception
	{
		List<JobRoutingExpression> routingExpressions = new ArrayList<JobRoutingExpression>();
		
		// Wrap the XML string in an InputSource
		BufferedReader xmlReader = new BufferedReader(new StringReader(xml));
        InputSource source = new InputSource( xmlReader );
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Any document with a DOCTYPE declaration fails to parse. A parser that does not recognise
		// this feature makes setFeature throw instead.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(source);
		// These are the document's top-level nodes, so the root element itself must be Rules. Any
		// other root gives an empty list.
		NodeList nl = doc.getChildNodes();
		//
		// Walk the top level nodes looking for the Rules tag
		//
		for (int i = 0; i < nl.getLength(); i++)
		{
			// Get the next node on the current nesting level.
			Node node = nl.item(i);
			// Check to make sure the node is the parent Rules tag
			if (node.getNodeName().equals(JobRoutingTags_RoutingRules) == false) continue;
			NodeList	childNodes = node.getChildNodes();
			//
			// iterate the Rule tags
			//
			for (int k = 0; k < childNodes.getLength(); k++)
			{
				node = childNodes.item(k);
				// Rules keep their document order. A Rule lacking a queue or a usable expression
				// is dropped silently.
				if (node.getNodeName().equals(JobRoutingTags_RoutingRule))
				{
					// Got a routing rule, process it.... If we return null, we can't route
					JobRoutingExpression	expr = processRuleTag(node);
					if (expr != null) routingExpressions.add(expr);
				}
			}
		}
		return routingExpressions;
	}
	
	private static JobRoutingExpression processRuleTag(Node ruleNode)
	{
		// A routing rule must have details on where to put the job in the queue if its selected
		NamedNodeMap attributes = ruleNode.getAttributes();
		Node targetQueueNode = attributes.getNamedItem(JobRoutingAttrs_queueID);
		// The queue attribute is required, but an empty value is accepted.
		if (targetQueueNode == null) return null;
		String targetQueue = targetQueueNode.getNodeValue();
		IJobRoutingNode expression = null;
		NodeList nl = ruleNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			// Get the next node on the current nesting level.
			Node expressionNode = nl.item(i);
			// Only the first And, Or or Condition child is used; later siblings are ignored.
			if (expressionNode.getNodeName().equals(JobRoutingTags_AndRule) ||
					expressionNode.getNodeName().equals(JobRoutingTags_OrRule) ||
					expressionNode.getNodeName().equals(JobRoutingTags_Condition))
			{
				expression = processExpression(expressionNode);
				break;	// process only one node and then move on
			}
		}
		// If that first expression gives null, the rule is dropped even when a later sibling would
		// have been valid.
		if (expression == null) return null;
		JobRoutingExpression expr = new JobRoutingExpression(expression, targetQueue);
		return expr;
	}
	
	private static IJobRoutingNode processExpression(Node expressionNode)
	{
		if (expressionNode.getNodeName().equals(JobRoutingTags_Condition))
		{
			NamedNodeMap attrs = expressionNode.getAttributes();
			// get the operation
			Node opNode = attrs.getNamedItem(JobRoutingAttrs_operation);
			// get the data value
			Node dataNode = attrs.getNamedItem(JobRoutingAttrs_data);
			// get the selector
			Node selectorNode = attrs.getNamedItem(JobRoutingAttrs_selector);
			// A Condition missing any of these attributes is skipped, not reported.
			if (opNode == null || dataNode == null || selectorNode == null) return null;
			//get case senstivity
			boolean caseSensitive = true;	// Case sensitive unless the attribute says otherwise
			Node caseSensitiveNode = attrs.getNamedItem(JobRoutingAttrs_caseSensitive);
			// Only "true", ignoring case, gives true; any other value, such as "yes", makes the
			// condition case-insensitive.
			if (caseSensitiveNode != null) caseSensitive = Boolean.parseBoolean(caseSensitiveNode.getNodeValue());
			// An unknown operation or selector throws IllegalArgumentException, which escapes
			// fromXML and fails the whole parse.
			return new JobRoutingOperationNode(opNode.getNodeValue(), selectorNode.getNodeValue(), dataNode.getNodeValue(), caseSensitive);
		}
		// Only AND or OR nodes form a boolean node; anything else (e.g. whitespace text) is skipped
		boolean anded = expressionNode.getNodeName().equals(JobRoutingTags_AndRule);
		if (!anded && !expressionNode.getNodeName().equals(JobRoutingTags_OrRule)) return null;
		JobRoutingBooleanNode boolNode = new JobRoutingBooleanNode(anded);
		NodeList nl = expressionNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			// Get the next node on the current nesting level.
			Node childNode = nl.item(i);
			// Recursion allows nested And/Or. Text and unknown nodes return null and are skipped,
			// so an And/Or with no usable children always matches.
			IJobRoutingNode childExpression = processExpression(childNode);
			if (childExpression != null) boolNode.addChild(childExpression);
		}
		return boolNode;
	}
	
	@Override
	public String toString()
	{
		List<JobRoutingExpression> rules = getRules();
		StringBuffer	buffer = new StringBuffer();
		// One "expression => queue" line per rule, each ending in a newline.
		for (JobRoutingExpression jobRoutingExpression : rules)
		{
			buffer.append(jobRoutingExpression.toString());
			buffer.append('\n');
		}
		return buffer.toString();
	}
}
