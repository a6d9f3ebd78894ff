package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the fact that this job only runs when the specified file meets
 * some file criteria. For example, when the file exists.
 */
public class FileExistsDependency
		extends FileDependency
		implements FileStatusListener {

	private boolean mExists;
	/**
	 * Null until the first check, so that check can be told apart from later ones.
	 */
	private transient Boolean mPreviousExistsCheck;

	@SuppressWarnings("hiding")
	static final String XML_FileExistsDependency_Tag = "FileExistsDependency";
	private static final String XML_Exists_Tag = "Exists";
	
	
	public FileExistsDependency(
			String filePath,
			boolean exists,
			ClientLogger logger) {
		super(filePath, logger);
		this.mExists = exists;
		this.mPreviousExistsCheck = null;
	}
	
	/**
	 * Constructor with no initialization parameters.
	 * Used at times when we want to populate this object via DOM.
	 * 
	 * @param logger
	 *            The logger used by this object to log any potential problems within it
	 */
	public FileExistsDependency(
			ClientLogger logger) {
		super(logger);
		// Requires the file to exist until the Exists attribute says otherwise.
		this.mExists = true;
		this.mPreviousExistsCheck = null;
	}
	
	/**
	 * 
	 * @param outputDataChanged Use an array here because the function always changes the first location 
	 * according to its logic
	 */
	@Override
	protected boolean isConditionSatisfied(
			boolean[] outputDataChanged) {
		Boolean oldExists = this.mPreviousExistsCheck;
		
		File f = new File(this.getFilePath());
		boolean exists = super.fileExists(f);
		this.mPreviousExistsCheck = Boolean.valueOf(exists);
		
		if (oldExists == null) {
			// The first check always reports a change. With the trigger restriction, a file
			// already present at that point counts as becoming satisfied.
			outputDataChanged[0] = true;
		} else {
			// Later checks report a change only when existence flips.
			outputDataChanged[0] = (oldExists.booleanValue() != this.mPreviousExistsCheck.booleanValue());
		}
		
		// With mExists false, the condition holds while the file is absent.
		boolean newstatus = (this.mExists == exists);
		return newstatus;
	}
	
	@Override
	public void serialize(Document doc, Node parent) {
		Element tag = doc.createElement(FileExistsDependency.XML_FileExistsDependency_Tag);
		parent.appendChild(tag);
		
		injectXML(doc, tag);
	}
	
	@Override
	protected void injectXML(Document doc, Element tag) {
		super.injectXML(doc, tag);
		tag.setAttribute(FileExistsDependency.XML_Exists_Tag, Boolean.toString(this.mExists));
	}
	
	@Override
	public RunCondition copy() {
		FileExistsDependency dep = new FileExistsDependency(
				this.getFilePath(),
				this.mExists,
				this.mLogger);
		// The restriction is copied separately, and the new object starts with no previous check.
		dep.setTriggerRestriction(this.getTriggerRestriction());
		dep.copyFrom(this);
		return dep;
	}
	
	/**
	 * Returns whether the file is required to exist for the condition to be satisfied.
	 */
	public boolean isExists() {
		return this.mExists;
	}
	
	/**
	 * Sets whether the file is required to exist.
	 * @param exists set to true when the file is required to exist for the condition to be satisfied.
	 */
	public void setExists(
			boolean exists) {
		this.mExists = exists;
	}
	
	@Override
	public String toString() {
		StringBuffer printString = new StringBuffer();
		printString.append("Runs if file: " + this.getFilePath() + " ");
		if (this.mExists) {
			printString.append("exists.");
		} else {
			printString.append("does not exist.");
		}
		if (!this.getTriggerRestriction()) {
			printString.append(" Trigger valid whenever the condition is true.");
		} else {
			printString.append(" Trigger valid only when condition becomes true.");
		}
		return printString.toString();
	}
	
	public static RunCondition processExistsCondition(
			Node node,
			ClientLogger logger) {
		FileExistsDependency dependency = new FileExistsDependency(logger);
		
		NamedNodeMap attributes = node.getAttributes();
		dependency.processAttributes(attributes);
		
		Node existsNode = attributes.getNamedItem(XML_Exists_Tag);
		if (existsNode != null) {
			// Boolean.valueOf gives false for anything other than "true" in any letter case, so a
			// malformed value means the file must not exist.
			dependency.setExists(Boolean.valueOf(existsNode.getNodeValue()).booleanValue());
		}
		
		Node triggerRestrictionNode = attributes.getNamedItem(FileDependency.XML_TriggerRestriction_Tag);
		if (triggerRestrictionNode != null) {
			dependency.setTriggerRestriction(Boolean.valueOf(triggerRestrictionNode.getNodeValue()).booleanValue());
		}
		
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String tagName = child.getNodeName();
			// Only FilePath children are read. With several, the last one wins.
			if (tagName.equals(XML_FilePath_Tag)) {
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
		if (!(obj instanceof FileExistsDependency)) {
			return false;
		}
		FileExistsDependency other = (FileExistsDependency) obj;
		// The existence flag is compared here. Path and restriction are compared in
		// FileDependency.equals.
		if (other.mExists != this.mExists) {
			return false;
		}
		return super.equals(obj);
	}
}
