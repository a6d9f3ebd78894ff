package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Flow is a collection of jobs and flows.  This object contains
 * an optional completion condition naming the sub items that are required.
 */
public class Flow extends ExecutionItem {


   /**
    * Tag used when serializing a Flow
    */
	static final String XML_Flow_Tag = "Flow";

  /** 
   * A listing of all child items to the flow
   */
  static final String XML_SubItems_Tag = "SubItems";

	/**
	* Tag on <flow> used to control whether jobs under this flow
	* are killed when the required tasks are completed.
	*/
    static final String XML_KillRemainingItems_Tag = "KillRemainingItems";

    /**
     * When a subtag of this flow is required to run, this tag must be
     * true to dictate that all specific subtags must complete or false
     * if any sub item completing ends the flow.
     */
    static final String XML_AllMustComplete_Tag = "AllMustComplete";
	
	/**
	* Tag of the <flow> element that lists the required item IDs.
	*/
	static final String XML_RequiredItems_Tag = "RequiredItems";

	
	
    /**
     * This list holds all of the runnable items in this flow
     */
	private List<ExecutionItem> mSubItems = new ArrayList<ExecutionItem>();

	/**
	 * Track if flow can kill all non-zombie jobs or not.
	 */
    private boolean mKillRunningItemsWhenComplete;
    
    /**
     * This constant can be null or a list of all relative IDs that
     * are allowed to run for this flow to be considered to be
     * allowed to run.
     */
    private List<String> mRequiredSubItems;
    
    /**
     * If the job is part of a flow and the requiredItems is not null,
     * then this boolean value is used to determine if all required
     * items must be submitted before the job qualifies to be runnable.
     */
    private boolean mAllMustComplete;

    /**
     * Constructor
     */
    public Flow(ClientLogger logger) {
      // Defaults are no completion condition, running items left alone, and all required items
      // must complete.
      super(logger);
      mKillRunningItemsWhenComplete = false;
      this.mRequiredSubItems = null;
      mAllMustComplete = true;
    }

    /**
     * Return the items that are runnable within this 
     * flow.
     *@return flows, return empty collection if no children.  Do not modify collection.
     */
    public List<ExecutionItem> getSubItems() {
      // Returns the live list, so changes made through it alter this flow.
      return this.mSubItems;
    }
    
    /**
     * Add an item to be run
     * @param item flow or job to add.
     */
    public void addSubItem(ExecutionItem item) {
      // Null is ignored. Duplicates are allowed.
      if (item != null) {
        this.mSubItems.add(item);
      }
    }
    
    /**
     * Remove an item to this flow.
     * @param item to remove from flow.
     */
    public void removeSubItem(ExecutionItem item) {
      if (item != null) {
        // List.remove matches with equals, which Flow overrides. A distinct but equal item may be
        // removed, and only the first match is.
        this.mSubItems.remove(item);
      }
    }
    
    /**
     * Return the IDs of the required sub items.
     * @return list of dependencie IDs, or null if none
     */
    public List<String> getRequiredSubItems() {
      return this.mRequiredSubItems;
    }

    /**
     * Returns flag indicating if all required items must complete for 
     * item to go flow can fire or not.  Default is true.
     * Only relvant if required items are present.
     * @return true if all item must complete, false if
     *   may run if any of required completes.
     */
    public boolean getAllMustComplete() {
      return mAllMustComplete;
    }
    
    /**
     * Routine is used to set dependent jobs and the type of checking
     * criteria, either AllMustComplete if all listed jobs must complete
     * successfully or Complete if all listed jobs must complete in any
     * fashion
     * @param executionItems possibly keys of items executed in this flow.
     * @param allMustComplete flag indicating whether all jobs must complete or just
     *  any one of the jobs completes.
     */
    public void setCompletionCondition(List<String> executionItems, boolean allMustComplete) {
    	// The IDs are copied into a new list, so later changes to the caller's list have no
    	// effect. Null means no condition. A non-String element fails the cast with
    	// ClassCastException.
    	mRequiredSubItems = null;
    	if (executionItems != null) {
    	  mRequiredSubItems = new ArrayList<String>();
    	  for (Iterator<? extends Object> iter = executionItems.iterator(); iter.hasNext(); ) {
    		Object item = iter.next();
    		mRequiredSubItems.add((String)item);   		   		
    	  }
    	}
    	mAllMustComplete = allMustComplete;
    }
    
    /**
     * Remove the required item check that must occur before this
     * flow is considered submittable.
     */
    public void removeCompletionCondition() {
      mRequiredSubItems = null;
      // Sets the flag to false, unlike the constructor default of true. Because equals compares
      // this flag, a flow after this call does not equal a freshly built one.
      mAllMustComplete = false;
    }
    
    /**
     * Set whether when completion condition is meant, set to true to kill
     * all remaining items that are running.
     * @param kill true to kill items, false to leave items running.
     */
    public void setKillRunningItemsWhenComplete(boolean kill) {
      mKillRunningItemsWhenComplete = kill;
    }
    
    /**
     * Return whether items will be killed or not when completion condition is met.
     *@return true if items are killed, false if items are not killed.
     */
    public boolean getKillRunningItemsWhenComplete() {
      return this.mKillRunningItemsWhenComplete;
    }

    /**
     * Routine is used to create a copy of the current
     * flow.
     *@param copySubItems true to copy the sub items flows and jobs, false to copy just
     *  this flow object.
     */
    public Flow copy(boolean copySubItems) {
      Flow tempFlow = new Flow(this.mLogger);
      tempFlow.copyFrom(this, copySubItems);
      return tempFlow;
    }
    
    /**
     * Copy the entries of the specified flow to the current 
     * flow object.
     *@param flow to copy
     *@param copySubItems whether to copy all subitems as copies or to ignore
     */
    public void copyFrom(Flow flow, boolean copySubItems) {
      super.copyFrom(flow);
      	
      // Existing sub items are dropped even when copySubItems is false, so such a copy has no sub
      // items.
      this.mSubItems.clear();	
      
      if (copySubItems) {
      
        for (Iterator<ExecutionItem> iter = flow.mSubItems.iterator(); iter.hasNext(); ) {
          ExecutionItem item = iter.next();
          // Nested flows are copied recursively. Items that are neither Flow nor Job are not
          // copied.
          if (item instanceof Flow) {  
    	    Flow tempFlow = ((Flow)item).copy(true);
    	    this.mSubItems.add(tempFlow);  	   		
          }
          else if (item instanceof Job) {
    		Job tempJob = ((Job)item).copy();
    		this.mSubItems.add(tempJob);
    	  }
        }	
      }
      this.mKillRunningItemsWhenComplete = flow.mKillRunningItemsWhenComplete;      
      this.mAllMustComplete = flow.mAllMustComplete;
      if (flow.mRequiredSubItems == null) {
      	mRequiredSubItems = null; 
      }
      else {
    	// A new list is used so the copy and the source never share required IDs.
    	mRequiredSubItems = new ArrayList<String>();	  	 
      	mRequiredSubItems.addAll(flow.mRequiredSubItems);
      }      
    }
    
    
    /**
     * Routine is used to collect all jobs and flows nested within this flow.
     * @param flattenedSubItems receives all jobs and flows in this current flow, recursively.
     */
    void getAllSubItems(List<ExecutionItem> flattenedSubItems) {
  	  // Pre-order walk: each flow is appended before its own children. Example: flow A holding job
  	  // J and flow B with job K yields [J, B, K]. The list is appended to, not cleared.
  	  for (Iterator<ExecutionItem> iter = mSubItems.iterator(); iter.hasNext(); ) {
  		ExecutionItem item = iter.next();
  		if (item instanceof Job) {
  		  flattenedSubItems.add(item);	
  		}
  		else if (item instanceof Flow) {
  		  flattenedSubItems.add(item);
  	      ((Flow)item).getAllSubItems(flattenedSubItems);
  		}
  	  }
  	    	
    }
    

    
    /**
     * Routine is used to process a flow tag
     * into a flow object.  THe flow object is
     * also populated.
     *@param flow flow to populate
     *@param flowNode xml tag
     *@param logger handler to error logger
     */
    protected static void processFlowTag(Flow flow, Node flowNode, ClientLogger logger) {
  	    ExecutionItem.processExecutionItemTag(flow, flowNode);

  	    // Obtain all of the child attributes.           
  	    NamedNodeMap attributes = flowNode.getAttributes();
        Node killNode = attributes.getNamedItem(XML_KillRemainingItems_Tag);
        if (killNode != null) {
          flow.setKillRunningItemsWhenComplete(Boolean.valueOf(killNode.getNodeValue()));
        }
        Node allMustCompleteNode = attributes.getNamedItem(Flow.XML_AllMustComplete_Tag);
        // Read before the children loop, so it applies to RequiredItems whatever the element
        // order. It defaults to true when absent.
        boolean allMustComplete = true;
        if (allMustCompleteNode != null) {
          allMustComplete = Boolean.valueOf(allMustCompleteNode.getNodeValue());
        }
  	    boolean seenRequiredItems = false;
        // Process further children items
   	    NodeList children = flowNode.getChildNodes();
  	    int listLength = children.getLength();
  	    for (int i = 0; i < listLength; i++) {           
  		  Node child = children.item(i);
 		  String tagName = child.getNodeName();           
 		  if (tagName.equals(Flow.XML_RequiredItems_Tag)) {
  	          String tagValue = ExecutionItem.getCData(child);
  	          // One ID per line, trimmed, with blank lines dropped. Trimming also strips the
  	          // carriage return that newLine writes on some platforms. Example: " a\r\n\r\n b "
  	          // gives [a, b].
  	          String[] requiredItemIDs = tagValue.split("\n");
  	          seenRequiredItems = true;
  	          List<String> requiredIDs = new ArrayList<String>();
  	          for (int k = 0; k < requiredItemIDs.length; k++) {
  	        	String itemID = requiredItemIDs[k].trim();
  	        	if (itemID.length() > 0) {
                  requiredIDs.add(itemID);
  	        	}
  	          }
  	          // A later RequiredItems element replaces an earlier one.
  	          flow.setCompletionCondition(requiredIDs, allMustComplete);
  		  }
		  else if (tagName.equals(Flow.XML_SubItems_Tag)) {
			NodeList subItems = child.getChildNodes();
			int subItemCount = subItems.getLength(); 
			for (int k = 0; k < subItemCount; k++) {
			  Node subItem = subItems.item(k);
			  String itemName = subItem.getNodeName();
			  // Only Flow and Job children are recognized. Whitespace text nodes and other tags
			  // are skipped.
			  if (itemName.equals(Flow.XML_Flow_Tag)) {
				Flow newFlow = new Flow(logger);
				Flow.processFlowTag(newFlow, subItem, logger);
				flow.addSubItem(newFlow);
			  }
			  else if (itemName.equals("Job")) {
				Job newJob = new Job(logger);
				Job.processJobTag(newJob, subItem);
				flow.addSubItem(newJob);
			  }
			}  
		  }
  	    }
  	    
  	    // With no RequiredItems the condition is null but the parsed AllMustComplete flag is kept,
  	    // unlike removeCompletionCondition.
  	    if (!seenRequiredItems) {
  		  flow.setCompletionCondition(null, allMustComplete);
  	    }
    
  	   
  	  
             
    }
   
    
    /**
     * Print out the data for a flow.
     */
    public String toString() {
  	  return toSerializedForm();
    }
    
    /**
     * Nested flows recurse so the whole subtree gets the same priority.
     */
    public void setPriority(int priority, boolean recursive) {
      super.setPriority(priority);
      if (recursive) {
        // Update the sub item priorities too
    	for (ExecutionItem child : mSubItems) {
    	  if (child instanceof Flow) {
    	    ((Flow)child).setPriority(priority, true);
    	  }
    	  else {
    	  child.setPriority(priority);	  
    	  }
    	}
      }  	
    }

    /**
     * Every item in the subtree is raised by extra relative to its own priority, not set to a
     * common value.
     */
    public void incrementPriority(int extra, boolean recursive) {
      super.incrementPriority(extra);
      if (recursive) {
    	// Update the sub item priorities too
      	for (ExecutionItem child : mSubItems) {
       	  if (child instanceof Flow) {
       		((Flow)child).incrementPriority(extra, true);
       	  }
       	  else {
       	    child.incrementPriority(extra);	  
       	  }
       	}	  
      }
    }

    /**
     * Routine is used to create a XML encoding to represent
     * a subportion of a flow.
     *@param doc xml document
     *@param parent parent node
     */
    protected void serialize(Document doc, Node parent) {
  	// Create this flow's tag.
      Element tag = doc.createElement(XML_Flow_Tag);
      parent.appendChild(tag);
  	  injectXML(doc, tag);
    }
    
    /**
     * Routine is used to inject XML on a mirror of the
     * flow object.
     * Many of the properties of the flow except the internal
     * processing state are serialized.
     *@param doc doc xml document
     *@param flowElement element of this flow
     */
    protected void injectXML(Document doc, Element flowElement) {	   
      super.injectXML(doc, flowElement);
      flowElement.setAttribute(XML_KillRemainingItems_Tag, 
  				    Boolean.toString(mKillRunningItemsWhenComplete));
      flowElement.setAttribute(XML_AllMustComplete_Tag, Boolean.toString(this.mAllMustComplete));
      
      // Save the sub items in the flow out.
      if (mSubItems.size() > 0) {
        Element subItems = doc.createElement(XML_SubItems_Tag);
        flowElement.appendChild(subItems);
    	for (Iterator<ExecutionItem> iter = mSubItems.iterator(); iter.hasNext(); ) {
	      ExecutionItem runItem = iter.next();
	      if (runItem instanceof Job) {
	        Job job = (Job)runItem;
	        job.serialize(doc, subItems);
	      }
	      else if (runItem instanceof Flow) {
	    	Flow flow = (Flow)runItem;
	        flow.serialize(doc, subItems);
	      }
    	}
      }
      
      // Save the requred items.
      if (this.mRequiredSubItems != null) {
    	// Written even for an empty list. Parsing "" yields an empty non-null list, so an empty
    	// condition does not come back as null.
    	Element requiredItems = doc.createElement(XML_RequiredItems_Tag);
        flowElement.appendChild(requiredItems);
        StringWriter sw = new StringWriter();
        BufferedWriter writer = new BufferedWriter(sw);  
    	for (Iterator<String> iter = mRequiredSubItems.iterator(); iter.hasNext(); ) {
    	  String itemID = iter.next();
    	  // The writer sits over a StringWriter, which does not raise IOException, so these
    	  // catches are not expected to run.
    	  try {
    		writer.write(itemID);
    	    writer.newLine();
    	  }
    	  catch (IOException e) {  		  	  		  
    	  }
      	}
        // close flushes the BufferedWriter. Without it, buffered IDs would be missing from sw.
        try { writer.close(); } catch (IOException e) { } 	  
        String itemData = sw.toString();
        requiredItems.setTextContent(itemData);    	
      }
    }

  
    public boolean equals(Object obj) {
      // Sub items and required IDs are both compared in order, so the same IDs in a different
      // order are unequal.
      if (!(obj instanceof Flow)) {
        return false;	  
      }
      Flow other = (Flow)obj;
      if (other.mAllMustComplete != mAllMustComplete) {
        return false;	  
      }
      if (other.mKillRunningItemsWhenComplete != mKillRunningItemsWhenComplete) {
        return false;
      }
      if (other.mSubItems.size() != mSubItems.size()) {
    	return false;  
      }
      for (int i = 0; i < mSubItems.size(); i++) {
    	if (!mSubItems.get(i).equals(other.mSubItems.get(i))) {
    	  return false;	
    	}  
      }
      if (mRequiredSubItems != null && other.mRequiredSubItems != null) {
    	if (other.mRequiredSubItems.size() != mRequiredSubItems.size()) {
    	  return false;	
    	}  
        for (int i = 0; i < mRequiredSubItems.size(); i++) {
          if (!mRequiredSubItems.get(i).equals(other.mRequiredSubItems.get(i))) {
        	return false;  
          }  
        }
      }
      else if (mRequiredSubItems != other.mRequiredSubItems) {
    	return false;  
      }
      return super.equals(obj);
    }
}
