package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The RunCondition class is used within schedules to indicate whether 
 * some condition is true.
 */
public abstract class RunCondition {
	
	/**
	 * Indicates that the first value is larger than the second value.
	 */
	public static final int Comparison_GT = 10;
	
	/** Indicates that the first value is smaller than the second value.
	 */
	public static final int Comparison_LT = 11;
	
	/** Indicates that the two values are equal.
	 */
	public static final int Comparison_EQ = 12;
	
	/** Indicates that the first value is LARGER OR EQUAL to the second value.
	 */
	public static final int Comparison_GTEQ = 13;
	
	/** Indicates that the first value is SMALLER OR EQUAL to the second value.
	 */
	public static final int Comparison_LTEQ = 14;
	
	/** Indicates that the two values are NOT equal.
	 */
	public static final int Comparison_NE = 15;
	
	static final String XML_ComparisonCode_Tag = "ComparisonCode";
	static final String XML_ID_Tag = "ID";
	
	/* The following are possible return values from RunCondition.canRunNow() */
	/**
	 * Indicates that the condition can run right now.
	 */
	public static final int CanRunNow_YES = 56;
	
	/**
	 * Indicates that the condition cannot run right now, but might be able to later.
	 */
	public static final int CanRunNow_NO = 57;
	
	/**
	 * Indicates that the condition can never run.
	 */
	public static final int CanRunNow_NEVER = 58;
	
	protected ClientLogger mLogger;
	
	/**
	 * Used to identify this particular run condition within a schedule.
	 */
	protected String mID;

	/**
	 * The ID starts empty and stays so until processAttributes() or recalculateID() sets it;
	 * equals() compares IDs alone, so conditions are only told apart once an ID is set.
	 */
	public RunCondition(ClientLogger logger) {
		mLogger = logger;
		mID = "";
	}

	private interface XMLRunConditionMapVector {
		public RunCondition getCondition(Node conditionNode, ClientLogger logger);
	}
	
	/**
	 * Maps an XML element name to the factory that builds that condition type.
	 * processConditionDirectly() looks names up exactly and case-sensitively, so a new condition
	 * type is only parsed once it has an entry here.
	 */
	private static Map<String, XMLRunConditionMapVector> mXMLParseVector;
	
	/**
	 * Populate the vector declared above.
	 * This allows us to generically walk through the elements present in a given XML element,
	 * and find the corresponding methods to construct those Conditions
	 */
	static {
		mXMLParseVector = new HashMap<String, XMLRunConditionMapVector>();
		mXMLParseVector.put(RunConditions.XML_RunConditions_Tag, new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return RunConditions.processConditions(conditionNode, logger);
			}});
		
		mXMLParseVector.put("TimeDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				try {
					return TimeDependency.processTimeCondition(conditionNode, logger);
				} catch (SchedulerException e) {
					
				}
				return null;
			}});
		
		mXMLParseVector.put("FileExistsDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return FileExistsDependency.processExistsCondition(conditionNode, logger);
			}});
		
		mXMLParseVector.put("FileSizeDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return FileSizeDependency.processSizeCondition(conditionNode, logger);
			}});
		
		mXMLParseVector.put("FileAgeDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return FileAgeDependency.processAgeCondition(conditionNode, logger);
			}});
		
		// The tag name differs from the class name; serialized schedules carry this tag, so
		// changing the key stops existing elements from being recognised.
		mXMLParseVector.put("RunItemCodeDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return RunItemExitCodeDependency.processExitCodeCondition(conditionNode, logger);
			}});
		
		mXMLParseVector.put("RunItemFinishedDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return RunItemFinishedDependency.processFinishedCondition(conditionNode, logger);
			}});
		
		mXMLParseVector.put("RunItemStartedDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return RunItemStartedDependency.processStartedCondition(conditionNode, logger);
			}});
		
		mXMLParseVector.put("RunItemStatusDependency", new XMLRunConditionMapVector() {
			public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
				return RunItemStatusDependency.processStatusCondition(conditionNode, logger);
			}});	
	}
	
	/**
	 * Default contributes no file listeners; RunConditions overrides this to pass the dominance
	 * flag down to every child.
	 */
	void findRequiredFileTimers(boolean timeIsDominant, 
			List<FileStatusListener> results) {	
	}
	
	/**
	 * Default is not time dominant; RunConditions derives its own flag from its children's.
	 */
	boolean isTimeDominant() {
		return false;
	}
	
	/**
	 * Method used to determine whether this condition can run right now. 
	 * 
	 * @param manager The flowManager executing this item.
	 * @param currentTime The current time.
	 * @param outputNextRunTime Receives the next time this RunCondition may become satisfied.
	 * @return CanRunNow_YES If this condition can run now. CanRunNow_NO or CanRunNow_NEVER Otherwise.
	 */
	public int canRunNow(FlowManager manager, Calendar currentTime, Calendar outputNextRunTime) {
		// A run check: triggerCheck true makes an empty RunConditions count as satisfied, and no
		// used-time maps are read or filled.
		return this.canExecute(manager, currentTime, null, null, outputNextRunTime, true);
	}
	
	/**
	 * Implemented by each subclass of RunCondition to determine if that condition can run.
	 * @param manager The FlowManager invoking this condition.
	 * @param currentTime The current time
	 * @param usedTimes Times of conditions already used, or null.
	 * @param outputUsedTimes Receives the times of conditions used by this check, or null.
	 * @param outputNextTriggerTime Represents the next time this condition can trigger if triggerCheck is false,
	 * and represents the next time this condition is satisfied if triggerCheck is true.
	 * @param triggerCheck The result to use when there is nothing to check: true for a run check, false for a trigger check.
	 * @return CanRunNow_YES if the condition is true, and CanRunNow_NO, CanRunNow_NEVER otherwise
	 */
	public abstract int canExecute(FlowManager manager, Calendar currentTime, Map<String, Long> usedTimes, Map<String, Long> outputUsedTimes,
			Calendar outputNextTriggerTime, boolean triggerCheck);
	
	/**
	 * Indicates whether this run condition can trigger right now. 
	 * 
	 * @param manager The FlowManager executing this item.
	 * @param currentTime The current time.
	 * @param usedTimes Times of conditions already used.
	 * @param outputUsedTimes A map of conditions as strings and timestamps added to in this method.
	 * @param outputNextTriggerTime Receives the next time this condition can trigger.
	 * @return <code>true</code> if the event can trigger now, <code>false</code> otherwise
	 */
	public boolean canTriggerNow (FlowManager manager, Calendar currentTime, Map<String, Long> usedTimes,
			Map<String, Long> outputUsedTimes, Calendar outputNextTriggerTime) {
		
		// A trigger check: triggerCheck false makes an empty RunConditions report NO. Both NO and
		// NEVER give false.
		int result = this.canExecute (manager, currentTime, usedTimes, outputUsedTimes, outputNextTriggerTime, false);
		
		if (result == CanRunNow_YES) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @param manager manager for which this item is being run
	 * @param startTime start time for item
	 * @param deadlineTime deadline time for item
	 * @return <code>true</code> if this condition can not be met before the deadline.<br>
	 * <code>false</code> otherwise
	 */
	public boolean willNotRun(FlowManager manager, Calendar startTime, Calendar deadlineTime) { 		
		// Default assumes the condition can still be met before the deadline.
		return false;
	}

	protected void injectXML(Document doc, Element parent) {
		// Writes only the ID; subclasses call this first and then add their own attributes.
		parent.setAttribute(XML_ID_Tag, mID);
	}

	/**
	 * Yields an identical copy of this object.
	 */
	public abstract RunCondition copy();
	
	/**
	 * The logger reference is shared with the source, not duplicated.
	 */
	protected void copyFrom(RunCondition cond) {
		this.mID = cond.mID;
		this.mLogger = cond.mLogger;
	}

	/**
	 * Informs this run condition that it has been used to trigger a flow.
	 *
	 */
	public void triggerHasBeenUsed() {
		
	}

	public String toString() {
		// Builds a whole XML document on every call, and yields "" if no parser can be configured.
		return toSerializedForm();
	}
	
	/**
	 * Text nodes, comments, unknown element names and factories that return null all yield null,
	 * so callers can simply skip such children.
	 */
	public static RunCondition processConditionDirectly(Node conditionNode, ClientLogger logger) {
	
		String tagName = conditionNode.getNodeName();
		
        RunCondition returnValue = null;
        
		XMLRunConditionMapVector vector = mXMLParseVector.get(tagName);
		if (vector != null) {
			returnValue = vector.getCondition(conditionNode, logger);
		}
		
		if (returnValue != null) {
			return returnValue;
		} else {
			return null;
		}
	}
	
	/**
	 * Only the first child that parses as a condition is returned; later recognised siblings are
	 * ignored. Null when there is none.
	 */
	public static RunCondition processCondition(Node conditionNode, ClientLogger logger) {
		
        NodeList children = conditionNode.getChildNodes();

        for(int i=0;i<children.getLength();i++) {
        	Node child = children.item(i);
        	RunCondition returnValue = processConditionDirectly(child, logger);
        	if (returnValue != null) {
        		return returnValue;
        	}
        }
        return null;
	}
	
	/** Unserialize the attributes for this run condition, based on the namedNodeMap from a parsed xml file. */
	protected void processAttributes(NamedNodeMap attributes) {
		// A missing ID attribute leaves mID as it was, normally the empty string set by the
		// constructor.
		Node nameNode = attributes.getNamedItem(XML_ID_Tag);
		if (nameNode != null) {
			String name = nameNode.getNodeValue();
			mID = name;
		}
	}
	
	public String toSerializedForm() {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			// The document itself is the parent, so this condition's element becomes the root.
			serialize(doc, doc);
			return FlowInstance.emitXML(doc, mLogger);
		} catch (ParserConfigurationException e) {
			mLogger.logMessage(Level.WARNING, e);
		}
		return "";
	}
	
	/**
	 * @return the ID of this run condition
	 */
	public String getID() {
		return mID;
	}

	/** 
	 * IDs serve to identify conditions in a schedule so that applications can
	 * separately reason over conditions while understanding how they relate to
	 * the larger whole. The ID of a nested condition is the parent's ID
	 * followed by an underscore and a hash of this condition's serialized form.
	 * 
	 * @param parentConditionID This is the ID of the immediate parent of this
	 * RunCondition, if that exists, and null otherwise
	 * 
	 */
	public void recalculateID(String parentConditionID) {
		StringBuffer buffer = new StringBuffer();
		
		if (parentConditionID != null) {
			buffer.append(parentConditionID);
			buffer.append('_');
		}
		
		// Clearing the ID first keeps the old ID out of the hash, so recalculating twice gives the
		// same result. Example: parent "12" and a hash of -345 give "12_-345"; with no parent the
		// ID is just "-345".
		mID = "";
		
		buffer.append(Integer.toString(toSerializedForm().hashCode()));
		
		mID = buffer.toString();
	}

	/**
	 * Serializes the entire run condition tree to xml, making it possible
	 *  to reconstruct the state of this condition tree
	 *  @param doc Used to create the xml elements
	 *  @param parent Parent of the serialized version of this condition
	 */
	public abstract void serialize(Document doc, Node parent);
	
	public boolean equals(Object obj) {
		// Only IDs are compared here; subclass fields are not.
		if (!(obj instanceof RunCondition)) {
			return false;
		}
		
		RunCondition other = (RunCondition) obj;
		
		if (!other.mID.equals(mID)) {
			return false;
		}
		
		return true;
	}
}
