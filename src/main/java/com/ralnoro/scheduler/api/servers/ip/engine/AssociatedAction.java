package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Actions that can be associated with flows, macros, and tasks.  These are procedural
 * actions that fall outside the scope of a task or flow, but will run after that
 * item completes.  Actions can be restricted with RunCondition statements, so
 * an action may only run under selected criteria.
 *
 */
public abstract class AssociatedAction
{
  // This section is static stuff

  private static Map<String, XMLExecutionItemMapVector> mXMLParseVector = new HashMap<String, XMLExecutionItemMapVector>();

  static
  {
    // Keys are matched against getNodeName(), which includes any namespace prefix, so a prefixed
    // tag finds no factory.
    mXMLParseVector.put("EmailStatusAction", new XMLExecutionItemMapVector(){ public AssociatedAction createItem(Node tag) { return EmailItemStatusAction.processAction(tag); } } );
  }

  private interface XMLExecutionItemMapVector
  {
    /**
     * Creates the action described by the found tag.
     */
    public AssociatedAction createItem(Node tag);
  };

  // INSTANCE MEMBERS AND METHODS

  final static public String XML_AtStart_Tag = "AtItemStart";

  final static public String XML_NotificationCondition_Tag = "NotificationConditions";
  /**
   * If true, this action executes at the start of the item, not the end.  If false, it's at the end.
   */
  protected boolean mAtItemStart = false;

 
  /**
   * The condition that prevents this action from running
   */
  protected JobDependency mCondition = null;

  // TRIGGER/EXECUTION MEMBERS

  protected boolean isExecuted = false;

  /**
   * Creates an action that runs either at the start or at the end of an item.
   *
   */
  public AssociatedAction(boolean atItemStart)
  {
    mAtItemStart = atItemStart;
  }

  /**
   * Create a true conditonal action based on the exit code of a flow item.
   * 
   * @param condition the exit code condition for the associated action.
   */
  public AssociatedAction(RunItemExitCodeDependency condition)
  {
		// A conditional action is always an end-of-item action, since willExecute ignores
		// conditions at start.
		mAtItemStart = false;
		mCondition = condition;
  }
  /**
   * Create an action based on the run status codes of a flow item.
   * 
   * @param condition the run status codes for the associated action.
   */
  public AssociatedAction(RunItemStatusDependency condition)
  {
		mAtItemStart = false;
		mCondition = condition;
  }

  /**
   * This is the execution method that is run when this Action executes.
   * @param doEnding execution depends on whether we caluate this at the start or end of an execution.
   */
  abstract public void execute(RunningItem runningItem, boolean doEnding);

  /**
   * Returns true if this action can execute based on the startingEnd condition (true for start) and any associated
   * conditional flags associated with the item.  This method is called after the running item is completed
   * to determine if this action will run for that state.
   */

  public boolean willExecute(RunningItem runningItem, boolean atItemStart)
  {
	    // Start and end are checked first. A start action never consults mCondition, because
	    // conditions are judged only on completion.
	    if (atItemStart != mAtItemStart )
	      return false;

  	// check if we're conditionally dependent

	    if (mAtItemStart)
	      return true;

	// check if we can execute.  we only declare starting conditions

	    if (mCondition == null)
	      return true;

	// check if we have a terminal dependency that works, this will tell us if we can start or not.

	    mCondition.setDependentItem(runningItem); // make sure we reference the right item.
		// The action runs only when canExecute returns exactly 56; any other result skips it.
		return mCondition.canExecute(runningItem.getFlowManager(), Calendar.getInstance(), null, null, null, false) == 56;
  }

  /**
   * This makes a copy of this Action and returns it
   */
  abstract public AssociatedAction copy();
  /**
   * This method copies all the base members.  Daughter classes have to call this method
   * as part of the copy() method implementation.  Note that this is not a copying constructor
   */

  protected void copyFrom(AssociatedAction source)
  {
    this.mAtItemStart = source.mAtItemStart;

    // This clears first so a condition already on this object is not kept when the source has
    // none.
    mCondition = null;
    if (source.mCondition != null)
      mCondition = (JobDependency)source.mCondition.copy();

  }

  public JobDependency getCondition()
  {
    return mCondition;
  }
  public void setCondition(JobDependency notifCondition)
  {
    mCondition = notifCondition;
  }

  /**
   * Writes the action as an XML subtree into the doc.  The created structure should be namespace aware.
   */
  abstract public void serialize(Document document, Node actionItem);

  /**
   * serialize this object into an xml string
   */
  public String toSerializedForm(FlowManager serverSession)
  {
    try
    {
	    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document document = builder.newDocument();
		
	    // The document itself is the parent, so the action's tag becomes the root element.
	    serialize(document, document);
	    return FlowInstance.emitXML(document, serverSession.getLogger());
    }
    catch(ParserConfigurationException e)
    {
      serverSession.getLogger().logMessage(Level.WARNING, e);
    }
    // This is reached only after a parser configuration failure has been logged; it returns an
    // empty string.
    return "";
  }

  /**
   * Injects the base XMl serialization data into the tag referenced in this object's XMl structure
   */
  public void injectXML(Document document, Element tag)
  {
    tag.setAttribute(XML_AtStart_Tag, Boolean.valueOf(mAtItemStart).toString());
  
    // The condition element is written only when it is set, matching processAction, which leaves
    // mCondition null when the element is absent.
    if (mCondition != null)
    {
	     Element itemTag = document.createElement(XML_NotificationCondition_Tag);
	     tag.appendChild(itemTag);
	     mCondition.serialize(document, itemTag);
    }
  }
  /**
   * This method comparies two actions.  If all their members are the same, true is returned.  This is
   * handy for testing out the XML serialization for this object.
   */

  public boolean equals(Object itemObj)
  {
    if ( !(itemObj instanceof AssociatedAction))
      return false;

    AssociatedAction item = (AssociatedAction)itemObj;
    if ( item.mAtItemStart != this.mAtItemStart )
      return false;
    // Two null conditions are equal; a null condition never equals a non-null one.
    if ( item.mCondition != null && this.mCondition != null)
    {
    	if ( !item.mCondition.equals(this.mCondition) )
    		return false;
    }
    else
    {
    	if ( item.mCondition != this.mCondition )
    		return false;
    }

    return true;
  }

  // PARSING METHODS

  /**
   * Given a node structure that has all children of the <ActionList> XML structure, pull the associated actions
   * out and create item for the list to return here.
   */

  public static List<AssociatedAction> processActions(Node actionListTag)
  {
    List<AssociatedAction> actionList = new ArrayList<AssociatedAction>();

    // iterate through all the children and process if we find a match

    NodeList children = actionListTag.getChildNodes();
    int childListLength = children.getLength();
    for ( int child = 0; child < childListLength; child++)
    {
      Node itemTag = children.item(child);
      String tagName = itemTag.getNodeName();

      // find that item in the map of items

      XMLExecutionItemMapVector vectorItem = mXMLParseVector.get(tagName);
      // Text and whitespace children, named "#text" by DOM, and unregistered tags are skipped
      // without any error. A factory result of null is also dropped.
      if (vectorItem != null )
      {
        AssociatedAction item = vectorItem.createItem(itemTag);
        if (item != null)
          actionList.add(item);

      }
    }
    return actionList;
  }

  /**
   * Daughter classes call this method to grab the base fields.  This method does not set the number of connections we should be notified for
   * that is set in the local class.
   */

  protected static void processAction(AssociatedAction action, Element actionTag)
  {
    // A missing attribute reads as "" and so gives false; only "true", in any letter case, gives a
    // start action.
    action.mAtItemStart = Boolean.valueOf(actionTag.getAttribute(XML_AtStart_Tag)).booleanValue();

    action.mCondition = null;
    // getElementsByTagName searches all descendants, not only direct children, and only the first
    // match is used.
    NodeList itemList = actionTag.getElementsByTagName(XML_NotificationCondition_Tag);
    if ( itemList.getLength() > 0 )
    {
      RunCondition aCondition = RunCondition.processCondition( itemList.item(0), FlowManager.getDefaultLogger() );
      // A parsed condition that is not a JobDependency is discarded, which leaves the action
      // unconditional.
      if ( aCondition instanceof JobDependency )
      {
        action.mCondition = (JobDependency)aCondition;
      }
    }

  }

}
