package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the fact that this job only runs when the specified file meets
 * some file criteria. For example, when the file age is smaller than 10 minutes.
 */
public class FileAgeDependency
		extends FileDependency
		implements FileStatusListener {
	
	// Comparison codes: 10 ">", 11 "<", 12 "=", 13 ">=", 14 "<=", 15 "!="
	private int mComparisonCode;
	// The unit is seconds
	private long mComparisonAge;
	
	@SuppressWarnings("hiding")
	static final String XML_FileAgeDependency_Tag = "FileAgeDependency";
	/**
	 * Attribute name written by injectXML and read back by processAgeCondition. Renaming it here,
	 * or changing the literal "ComparisonCode", stops stored definitions from being read.
	 */
	private static final String XML_Age_Tag = "Age";


	/**
	 * Holds the last timestamp seen. It is File_NotChecked before the first check and File_NoFile
	 * while the file is missing, so the first missing check still counts as a change.
	 */
	private transient long mPreviousCheckTimestamp;
	private transient boolean mPreviousStatus;
	
	/**
	 * Simulation flag; set to true if the "isConditionSatisfied()" method should not use the
	 * file system at all. In the case where there's a manual trigger, then we ignore the file system. 
	 */
	private transient boolean mManualTrigger;
	private transient long mManualTimestamp;
	
	public FileAgeDependency(
			String filePath,
			int comparisonCode, 
			long age, 
			ClientLogger logger) {
		super(filePath, logger);
		this.mComparisonCode = comparisonCode;
		this.mComparisonAge = age;
		this.mPreviousStatus = false;
		this.mPreviousCheckTimestamp = FileDependency.File_NotChecked;
		this.mManualTrigger = false;
		this.mManualTimestamp = FileDependency.File_NotChecked;
	}
	
	/**
	 * Constructor with no initialization parameters.
	 * Used at times when we want to populate this object via DOM.
	 */
	public FileAgeDependency(
			ClientLogger logger) {
		super(logger);
		// Code 10 (">") with age 0 is only a placeholder until the DOM attributes are read.
		this.mComparisonCode = 10;
		this.mComparisonAge = 0;
		this.mPreviousStatus = false;
		this.mPreviousCheckTimestamp = FileDependency.File_NotChecked;
		this.mManualTrigger = false;
		this.mManualTimestamp = FileDependency.File_NotChecked;
	}
	
	public int getComparisonCode() {
		return this.mComparisonCode;
	}
	
	public void setComparisonCode(
			int comparisonCode) {
		// Codes outside 10 to 15 are ignored and the previous code is kept, so an unknown code in
		// XML leaves the default 10.
		if (comparisonCode == 12 ||
				comparisonCode == 15 ||
				comparisonCode == 10 ||
				comparisonCode == 13 ||
				comparisonCode == 11 ||
				comparisonCode == 14) {
			this.mComparisonCode = comparisonCode;
		}
	}
	
	public long getAge() {
		return this.mComparisonAge;
	}
	
	public void setAge(long age) {
		// Negative ages are ignored.
		if (age >= 0) {
			this.mComparisonAge = age;
		}
	}
	
	@Override
	public void manuallyMakeConditionValid(boolean isTrigger) {
		// Once set, checks stop consulting the file system and measure age from this moment.
		// Nothing in this class clears the flag.
		mManualTrigger = true;
		mManualTimestamp = System.currentTimeMillis();
		if(isTrigger) {
			// Only a trigger turns the restriction on. Passing false leaves the current
			// restriction unchanged.
			super.setTriggerRestriction(true);
		}
	}
	
	/**
	 * get the timestamp to be used for this file; depending on the state of this object, this might include a 
	 * simulated modification timestamp
	 */
	private long getLastModified(File f) {
		if(mManualTrigger) {
			return mManualTimestamp;
		}
		
		return super.fileLastModified(f);
	}
	
	/**
	 * Helper method that checks if a file age condition is satisfied
	 * 
	 * @param outputDataChanged
	 *            A normally length-1 array (used by reference) whose first element is set to true if the
	 *            checked data changed.
	 * @return true if condition is satisfied, false otherwise.
	 */
	@Override
	protected boolean isConditionSatisfied(
			boolean[] outputDataChanged) {
		long oldStamp = this.mPreviousCheckTimestamp;
		File f = new File(this.getFilePath());
		
		// A manual trigger counts as an existing file even when the path is absent.
		if(mManualTrigger || super.fileExists(f)) {
			long timestamp = getLastModified(f);
			mPreviousCheckTimestamp = timestamp;
			
			// Integer division truncates to whole seconds. A file modified 2,999 ms ago has age 2,
			// so "=" 2 holds for a full second.
			long fileAge = (System.currentTimeMillis() - timestamp) / 1000L;
			boolean oldStatus = mPreviousStatus;
			mPreviousStatus = checkCondition(fileAge);
			
			// Reports a change when either the timestamp or the result moved, so a rewrite that
			// keeps the same result still counts as new data.
			outputDataChanged[0] = (mPreviousCheckTimestamp != oldStamp) || (mPreviousStatus != oldStatus);
			return mPreviousStatus;
		} else {
			// The previous status is left as it was while the file is missing; only the timestamp
			// records the change.
			mPreviousCheckTimestamp = FileDependency.File_NoFile;
		}
		
		outputDataChanged[0] = (this.mPreviousCheckTimestamp != oldStamp);
		return false;
	}
	
	/**
	 * Helper method that checks if a file age condition is satisfied
	 * 
	 * @param fileAge
	 *            The age (in seconds) of the file
	 * @return true if condition is satisfied, false otherwise.
	 */
	private boolean checkCondition(
			long fileAge) {
		switch (this.mComparisonCode) {
		case 12:
			if (fileAge == this.mComparisonAge)
				return true;
			break;
		case 11:
			if (fileAge < this.mComparisonAge)
				return true;
			break;
		case 10:
			if (fileAge > this.mComparisonAge)
				return true;
			break;
		case 14:
			if (fileAge <= this.mComparisonAge)
				return true;
			break;
		case 13:
			if (fileAge >= this.mComparisonAge)
				return true;
			break;
		case 15:
			if (fileAge != this.mComparisonAge)
				return true;
			break;
		}
		// A code with no matching case is never satisfied.
		return false;
	}
	
	@Override
	public void serialize(Document doc, Node parent) {
		Element tag = doc.createElement(FileAgeDependency.XML_FileAgeDependency_Tag);
		parent.appendChild(tag);
		
		injectXML(doc, tag);
	}
	
	@Override
	protected void injectXML(Document doc, Element tag) {
		super.injectXML(doc, tag);
		tag.setAttribute(FileAgeDependency.XML_Age_Tag, Long.toString(this.mComparisonAge));
		// we store the code as an int rather than as an enum because we need to support int-based legacy run 
		// dependencies
		tag.setAttribute("ComparisonCode", Integer.toString(this.mComparisonCode));
	}
	
	@Override
	public RunCondition copy() {
		FileAgeDependency dep = new FileAgeDependency(
				this.getFilePath(),
				this.getComparisonCode(),
				this.getAge(),
				this.mLogger);
		// The restriction is not a constructor argument, so it is copied separately.
		dep.setTriggerRestriction(this.getTriggerRestriction());
		dep.copyFrom(this);
		return dep;
	}
	
	@Override
	public String toString() {
		StringBuffer printString = new StringBuffer();
		printString.append("Runs if file: " + this.getFilePath() + " ");
		switch (this.mComparisonCode) {
		case 12:
			printString.append("=");
			break;
		case 11:
			printString.append("<");
			break;
		case 10:
			printString.append(">");
			break;
		case 14:
			printString.append("<=");
			break;
		case 13:
			printString.append(">=");
			break;
		case 15:
			printString.append("!=");
			break;
		}
		printString.append(this.mComparisonAge);
		printString.append(" bytes.");
		if (!this.getTriggerRestriction()) {
			printString.append("Trigger valid whenever the condition is true.");
		} else {
			printString.append("Trigger valid only when condition becomes true.");
		}
		return printString.toString();
	}
	
	public static RunCondition processAgeCondition(
			Node node,
			ClientLogger logger) {
		FileAgeDependency dependency = new FileAgeDependency(logger);
		
		NamedNodeMap attributes = node.getAttributes();
		dependency.processAttributes(attributes);
		
		Node ageNode = attributes.getNamedItem(XML_Age_Tag);
		if (ageNode != null) {
			// Long.valueOf throws NumberFormatException on a non-numeric Age. A negative value is
			// dropped by setAge.
			dependency.setAge(Long.valueOf(ageNode.getNodeValue()).longValue());
		}
		
		// we process it as an int node rather than using enums because we need to support legacy run dependency 
		// entries
		Node comparisonNode = attributes.getNamedItem("ComparisonCode");
		if (comparisonNode != null) {
			// Integer.valueOf throws NumberFormatException on a non-numeric code.
			dependency.setComparisonCode(Integer.valueOf(comparisonNode.getNodeValue()));
		}
		
		Node triggerRestrictionNode = attributes.getNamedItem(FileDependency.XML_TriggerRestriction_Tag);
		if (triggerRestrictionNode != null) {
			dependency.setTriggerRestriction(Boolean.valueOf(triggerRestrictionNode.getNodeValue()).booleanValue());
		}
		
		NodeList children = node.getChildNodes();
		// Only FilePath children are read and others are skipped. With several FilePath elements
		// the last one wins.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String tagName = child.getNodeName();
			
			if (tagName.equals(FileDependency.XML_FilePath_Tag)) {
				String filePath = ExecutionItem.getCData(child);
				dependency.setFilePath(filePath);
			}
		}
		return dependency;
	}


	@SuppressWarnings("javadoc")
	@Override
	public boolean equals(
			Object obj) {
		if (!(obj instanceof FileAgeDependency)) {
			return false;
		}
		FileAgeDependency other = (FileAgeDependency) obj;
		// Age and code are compared here. Path and trigger restriction are compared in
		// FileDependency.equals, and the transient check state takes no part.
		if (other.mComparisonAge != this.mComparisonAge) {
			return false;
		}
		if(other.mComparisonCode != this.mComparisonCode) {
			return false;
		}
		return super.equals(obj);
	}
}
