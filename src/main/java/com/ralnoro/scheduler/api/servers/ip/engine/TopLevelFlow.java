/*
 * Extends Flow with the settings a scheduled root flow carries: an ID that can be set only once,
 * an instance limit, an owner, a held flag, a bitmask of access rights and trigger conditions.
 * serialize and toSerializedForm write a Flow element under a FlowFile root. createMultipleFromXML
 * parses such a root and hands each Flow child to processTopFlowTag, which fills the base flow
 * first and then these fields. The access setters keep a rule: granting any right also grants
 * public view, and revoking view revokes every other right. needsToTriggerNow checks the trigger
 * conditions against a caller's map of time codes already used.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TopLevelFlow extends Flow {
	/**
	 * Empty means no ID has been assigned yet, and setID only takes effect while it is empty.
	 */
	private String mID = "";
	/**
	 * Starts as an empty RunConditions, which needsToTriggerNow treats as never triggering, and
	 * the setter never lets it become null.
	 */
	private RunCondition mTriggerConditions;
	/**
	 * Defaults to 0, and setInstanceLimit never stores a negative value.
	 */
	private int mInstanceLimit;
	private String mOwner;
	private boolean mHeld;
	/**
	 * Set only by markAsRestoredFlow. equals compares it, but copyFrom does not copy it and
	 * serialize does not write it.
	 */
	private boolean mIsRestoredFlow;
	/**
	 * Single-bit flags OR-ed into mAccessFlags and stored as a decimal short in the UserAccess
	 * attribute; for example, view plus run is 0x0002 | 0x0004, written as "6".
	 */
	static final short ACCESS_ALLPRIVATE = 0x0000;
	static final short ACCESS_PUBLIC_EDIT = 0x0001;
	static final short ACCESS_PUBLIC_VIEW = 0x0002;
	static final short ACCESS_PUBLIC_RUN = 0x0004;
	static final short ACCESS_PUBLIC_KILL = 0x0008;
	static final short ACCESS_PUBLIC_DELETE = 0x0010;
	static final short ACCESS_PUBLIC_TRIGGER = 0x0020;
	static final short ACCESS_INVOKER_TRIGGER = 0x0040;
	static final short ACCESS_INVOKER_KILL = 0x0100;
	static final short ACCESS_PUBLIC_HISTORY = 0x0200;
	static final short ACCESS_INVOKER_HISTORY = 0x0400;
	public static final String XML_Owner_Tag = "Owner";
	public static final String XML_Access_Tag = "UserAccess";
	public static final String XML_FlowFile_Tag = "FlowFile";
	public static final String XML_TriggerConditions_Tag = "TriggerConditions";
	public static final String XML_MaxInstances_Tag = "MaxInstances";
	public static final String XML_ID_Tag = "ID";
	/**
	 * OR of the ACCESS_ flags; every granting setter also adds ACCESS_PUBLIC_VIEW, so rights set
	 * through the setters always include view.
	 */
	private short mAccessFlags;
	public static final String XML_Held_Tag = "Held";

	/**
	 * A new flow has no ID, no owner, no rights beyond private, is not held and has empty trigger
	 * conditions.
	 */
	public TopLevelFlow(ClientLogger logger) {
		super(logger);
		mTriggerConditions = new RunConditions(logger);
		mOwner = "";
		mAccessFlags = ACCESS_ALLPRIVATE;
		mHeld = false;
		mIsRestoredFlow = false;
	}

	public int getInstanceLimit() {
		return mInstanceLimit;
	}

	public void setInstanceLimit(int instanceLimit) {
		// Negative values are ignored, so setInstanceLimit(-1) leaves the previous limit in place.
		if (instanceLimit >= 0)
			mInstanceLimit = instanceLimit;
	}

	public RunCondition getTriggerConditions() {
		return mTriggerConditions;
	}

	public void setTriggerConditions(RunCondition triggerConditions) {
		// A null argument is ignored, which keeps mTriggerConditions usable by serialize, toString
		// and needsToTriggerNow.
		if (triggerConditions != null)
			mTriggerConditions = triggerConditions;
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		if (id == null)
			return;
		// Set-once: setID("a") followed by setID("b") leaves "a", until clearID empties the field
		// again.
		if (mID.length() == 0)
			mID = id;
	}

	public void clearID() {
		mID = "";
	}

	public String getOwner() {
		return mOwner;
	}

	/**
	 * @return Returns true if the top level flow should be trigger now.
	 */
	boolean needsToTriggerNow(FlowManager manager, Calendar serverTime,
			Map<String, Long> usedTimes, Calendar nextTriggerTime) {
		// Empty RunConditions short-circuit to false without consulting canTriggerNow.
		if (mTriggerConditions instanceof RunConditions) {
			if (((RunConditions) mTriggerConditions).isEmpty())
				return false;
		}
		// Time codes go into a scratch map and are merged into usedTimes only when the check
		// passes, so a failed check records nothing in the caller's map.
		Map<String, Long> usedTimeCodes = new HashMap<String, Long>();
		if (!mTriggerConditions.canTriggerNow(manager, serverTime, usedTimes,
				usedTimeCodes, nextTriggerTime))
			return false;
		usedTimes.putAll(usedTimeCodes);
		return true;
	}

	public Flow copy(boolean copySubItems) {
		TopLevelFlow tempFlow = new TopLevelFlow(mLogger);
		tempFlow.copyFrom(this, copySubItems);
		return tempFlow;
	}

	public void copyFrom(Flow flow, boolean copySubItems) {
		// A source of any other Flow type leaves this object unchanged, including its base-class
		// fields.
		if (!(flow instanceof TopLevelFlow))
			return;
		super.copyFrom(flow, copySubItems);
		TopLevelFlow source = (TopLevelFlow) flow;
		mID = source.mID;
		mInstanceLimit = source.mInstanceLimit;
		// Takes the result of the source conditions' copy() rather than the source's own
		// reference.
		mTriggerConditions = source.mTriggerConditions.copy();
		mOwner = source.mOwner;
		mAccessFlags = source.mAccessFlags;
		mHeld = source.mHeld;
	}

	public boolean isPublicKillable() {
		// The short is promoted to int for the AND; each flag is a positive bit, so a non-zero
		// result means the right is set.
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_KILL) > 0;
	}

	public boolean isPublicTriggerable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_TRIGGER) > 0;
	}

	public boolean isPublicHistory() {
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_HISTORY) > 0;
	}

	public boolean isInvokerTriggerable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_INVOKER_TRIGGER) > 0;
	}

	public boolean isInvokerKillable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_INVOKER_KILL) > 0;
	}

	public boolean isInvokerHistory() {
		return (mAccessFlags & TopLevelFlow.ACCESS_INVOKER_HISTORY) > 0;
	}

	public boolean isPublicDeletable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_DELETE) > 0;
	}

	public boolean isPublicViewable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_VIEW) > 0;
	}

	public boolean isPublicRunnable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_RUN) > 0;
	}

	public boolean isPublicEditable() {
		return (mAccessFlags & TopLevelFlow.ACCESS_PUBLIC_EDIT) > 0;
	}

	public void setPublicViewable(boolean isPublic) {
		// Example: flags 0x0006 (view and run) become 0 after setPublicViewable(false), while
		// setPublicViewable(true) adds only the view bit.
		if (isPublic)
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		else {
			// without view access, every other public and invoker right is cleared
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_VIEW;
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_RUN;
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_EDIT;
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_KILL;
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_DELETE;
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_HISTORY;
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_TRIGGER;
			mAccessFlags &= ~TopLevelFlow.ACCESS_INVOKER_HISTORY;
			mAccessFlags &= ~TopLevelFlow.ACCESS_INVOKER_KILL;
			mAccessFlags &= ~TopLevelFlow.ACCESS_INVOKER_TRIGGER;
		}
	}

	public void setPublicRunnable(boolean isPublic) {
		// Granting run from 0 gives 0x0006 because view is added too; revoking run clears only its
		// own bit and leaves view set.
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_RUN;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_RUN;
	}

	public void setPublicEditable(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_EDIT;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_EDIT;
	}

	public void setPublicKillable(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_KILL;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_KILL;
	}

	public void setPublicDeletable(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_DELETE;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_DELETE;
	}

	public void setPublicHistory(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_HISTORY;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_HISTORY;
	}

	public void setPublicTriggerable(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_TRIGGER;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_PUBLIC_TRIGGER;
	}

	public void setInvokerTriggerable(boolean isPublic) {
		// Invoker rights follow the same rule as the public ones and also switch on public view.
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_INVOKER_TRIGGER;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_INVOKER_TRIGGER;
	}

	public void setInvokerKillable(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_INVOKER_KILL;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_INVOKER_KILL;
	}

	public void setInvokerHistory(boolean isPublic) {
		if (isPublic) {
			mAccessFlags |= TopLevelFlow.ACCESS_INVOKER_HISTORY;
			mAccessFlags |= TopLevelFlow.ACCESS_PUBLIC_VIEW;
		} else
			mAccessFlags &= ~TopLevelFlow.ACCESS_INVOKER_HISTORY;
	}

	/**
	 * Writes one Flow element with ID, MaxInstances, UserAccess and Held attributes, then an
	 * optional Owner child, the base flow's content from injectXML, and finally a
	 * TriggerConditions child.
	 */
	public void serialize(Document doc, Node parent) {
		Element flowTag = doc.createElement("Flow");
		parent.appendChild(flowTag);

		flowTag.setAttribute(XML_ID_Tag, mID);
		flowTag.setAttribute(XML_MaxInstances_Tag,
				Integer.toString(mInstanceLimit));
		flowTag.setAttribute(XML_Access_Tag, Short.toString(mAccessFlags));
		flowTag.setAttribute(XML_Held_Tag, Boolean.toString(mHeld));
		// An empty owner produces no Owner element, and reading such a flow back leaves the owner
		// at its default "".
		if (mOwner != null && mOwner.length() > 0) {
			Element ownerTag = doc.createElement(XML_Owner_Tag);
			CDATASection cdata = doc.createCDATASection(mOwner);
			flowTag.appendChild(ownerTag);
			ownerTag.appendChild(cdata);
		}
		// processTopFlowTag finds Owner and TriggerConditions by name, so it does not depend on
		// this child order.
		injectXML(doc, flowTag);

		Element triggers = doc.createElement(XML_TriggerConditions_Tag);
		flowTag.appendChild(triggers);
		mTriggerConditions.serialize(doc, triggers);
	}

	public void setOwner(String owner) {
		if (owner != null)
			mOwner = owner;
	}

	public static List<TopLevelFlow> createMultipleFromXML(
			BufferedReader xmlReader, ClientLogger logger)
			throws SchedulerException {
		InputSource source = new InputSource(xmlReader);
		Node topNode;
		Document doc;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Any input with a DOCTYPE declaration fails to parse; that SAXException is logged and
			// the method returns an empty list.
			dbf.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(source);
			NodeList nl = doc.getChildNodes();
			// Only the first FlowFile node among the document's children is used; a document whose
			// root has another name yields an empty list.
			for (int i = 0; i < nl.getLength(); ++i) {
				topNode = nl.item(i);
				if (topNode.getNodeName().equals(XML_FlowFile_Tag)) {
					List<TopLevelFlow> results;
					results = processFlowFileTag(topNode, logger);
					return results;
				}
			}
		} catch (SAXException e) {
			// if unable to parse XML, just return empty list
			logger.logMessage(Level.WARNING, e);
		} catch (IOException e) {
			// Read and parser-setup failures are rethrown as SchedulerException with the original
			// as the cause, unlike malformed XML, which yields an empty list.
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		} catch (ParserConfigurationException e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		} catch (FactoryConfigurationError e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		}
		return new ArrayList<TopLevelFlow>();
	}

	/**
	 * Returns the first parsed flow, or null when the input had no flows or could not be parsed.
	 */
	public static TopLevelFlow createFromXML(BufferedReader xmlReader,
			ClientLogger logger) throws SchedulerException {
		List<TopLevelFlow> flows = createMultipleFromXML(xmlReader, logger);
		if (flows.size() > 0)
			return flows.get(0);
		return null;
	}

	private static List<TopLevelFlow> processFlowFileTag(Node topNode,
			ClientLogger logger) {
		List<TopLevelFlow> results = new ArrayList<TopLevelFlow>();
		NodeList children = topNode.getChildNodes();
		Node child;
		for (int i = 0; i < children.getLength(); ++i) {
			child = children.item(i);
			// Only Flow children become results, in document order; whitespace text and other
			// elements are skipped.
			if (child.getNodeName().equals("Flow")) {
				TopLevelFlow flow = processTopFlowTag(child, logger);
				results.add(flow);
			}
		}
		return results;
	}

	static TopLevelFlow processTopFlowTag(Node flowNode, ClientLogger logger) {
		TopLevelFlow flow = new TopLevelFlow(logger);
		// The shared flow fields are filled in first; the top-level attributes and children below
		// are then applied to the same object.
		processFlowTag(flow, flowNode, logger);
		NamedNodeMap attributes = flowNode.getAttributes();
		Node idNode, maxInstancesNode, publicAccessNode, heldNode;

		idNode = attributes.getNamedItem(XML_ID_Tag);
		// The new flow's ID is still empty, so the set-once setID accepts the attribute value.
		if (idNode != null)
			flow.setID(idNode.getNodeValue());
		maxInstancesNode = attributes.getNamedItem(XML_MaxInstances_Tag);
		if (maxInstancesNode != null)
			flow.setInstanceLimit(Integer.parseInt(maxInstancesNode
					.getNodeValue()));
		publicAccessNode = attributes.getNamedItem(XML_Access_Tag);
		if (publicAccessNode != null) {
			try {
				// Assigned directly rather than through the setters, so the view rule is not
				// re-applied; for example, "4" yields run without view.
				flow.mAccessFlags = Short.valueOf(publicAccessNode
						.getNodeValue());
			} catch (NumberFormatException e) {
				logger.logMessage(Level.WARNING, e);
				// An unparsable value falls back to all-private after the warning is logged.
				flow.mAccessFlags = TopLevelFlow.ACCESS_ALLPRIVATE; // default
			}
		}
		heldNode = attributes.getNamedItem(XML_Held_Tag);
		if (heldNode != null) {
			// Boolean.valueOf yields true only for "true" in any letter case; "yes" or "1" reads
			// as not held.
			boolean isHeld = Boolean.valueOf(heldNode.getNodeValue());
			flow.setHeld(isHeld);
		}

		RunCondition trigger;
		NodeList children = flowNode.getChildNodes();
		int listLength = children.getLength();
		Node child;
		String tagName;
		String tagValue;
		// A repeated Owner or TriggerConditions child overwrites the earlier one, and a null
		// result from processCondition keeps the current conditions.
		for (int i = 0; i < listLength; ++i) {
			child = children.item(i);
			tagName = child.getNodeName();
			if (tagName.equals(XML_Owner_Tag)) {
				tagValue = ExecutionItem.getCData(child);
				flow.setOwner(tagValue);
			} else if (tagName.equals(XML_TriggerConditions_Tag)) {
				trigger = RunCondition.processCondition(child, logger);
				if (trigger != null)
					flow.setTriggerConditions(trigger);
			}
		}
		return flow;
	}

	public boolean isHeld() {
		return mHeld;
	}

	public void setHeld(boolean locked) {
		mHeld = locked;
	}

	void findRequiredFileTimers(List<FileStatusListener> results) {
		// Delegates to the trigger conditions with false as the first argument; they add any
		// listeners to results.
		mTriggerConditions.findRequiredFileTimers(false, results);
	}

	/**
	 * Wraps the flow in a FlowFile root so that createFromXML and createMultipleFromXML can read
	 * the text back.
	 */
	public String toSerializedForm() {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement(XML_FlowFile_Tag);
			doc.appendChild(root);
			serialize(doc, root);
			return FlowInstance.emitXML(doc, mLogger);
		} catch (ParserConfigurationException e) {
			mLogger.logMessage(Level.WARNING, e);
			// A parser-setup failure is logged and yields an empty string instead of an exception.
			return ""; // should never occur
		}
	}

	short getUserAccessFlags() {
		return mAccessFlags;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Held: " + mHeld);
		buffer.append('\n');
		buffer.append("ID: " + mID);
		buffer.append('\n');
		buffer.append("Max Instances: " + mInstanceLimit);
		buffer.append('\n');
		buffer.append("Owning user: " + mOwner);
		buffer.append('\n');
		buffer.append("Access Flags: " + mAccessFlags);
		buffer.append('\n');
		buffer.append(mTriggerConditions.toString());
		return buffer.toString();
	}

	public void markAsRestoredFlow() {
		mIsRestoredFlow = true;
	}

	public boolean isRestoredFlow() {
		return mIsRestoredFlow;
	}

	/**
	 * Returns true if the given object is an instance of TopLevelFlow and all
	 * of its properties, including those of its parent class, are equal. If the
	 * given object is not an instance of TopLevelFlow, then false is returned.
	 * 
	 * @param obj
	 *            The object to compare to
	 * @return true if this object is equal to the given object
	 * @see com.ralnoro.scheduler.api.servers.ip.engine.Flow#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// The restored marker counts too, so a flow marked by markAsRestoredFlow differs from an
		// unmarked flow with the same content; the base-class fields are checked last via
		// super.equals.
		if (!(obj instanceof TopLevelFlow))
			return false;
		TopLevelFlow other = (TopLevelFlow) obj;

		if (other.mHeld != this.mHeld)
			return false;
		if (other.mIsRestoredFlow != this.mIsRestoredFlow)
			return false;
		if (other.mAccessFlags != this.mAccessFlags)
			return false;
		if (!other.mID.equals(this.mID))
			return false;
		if (other.mInstanceLimit != this.mInstanceLimit)
			return false;
		if (!other.mOwner.equals(this.mOwner))
			return false;
		// The branch handles null conditions: two nulls count as equal, and a single null counts
		// as unequal.
		if (other.mTriggerConditions == null
				|| this.mTriggerConditions == null) {
			if (other.mTriggerConditions != this.mTriggerConditions)
				return false;
		} else {
			if (!other.mTriggerConditions.equals(this.mTriggerConditions))
				return false;
		}

		return super.equals(obj);
	}
}
