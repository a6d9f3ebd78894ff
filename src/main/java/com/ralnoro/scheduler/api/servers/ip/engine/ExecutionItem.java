/*
 * Holds the settings shared by execution items: name, description, user, unique ID, maximum run
 * time, priority, run conditions and associated actions. These are moved to and from XML. Writing
 * goes through injectXML on an element the subclass creates. Reading goes through
 * processExecutionItemTag, which takes the attributes directly and sends each child element to a
 * handler chosen by tag name from a static table. toSerializedForm renders the whole item as an
 * XML string, and hashCode comes from that string; setters ignore null, and priority is clamped to
 * 0 to 100.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.entities.GUID;
import com.ralnoro.scheduler.api.oma.MetaUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ExecutionItem
{
    /**
     * A new item gets its unique ID from GUID.newGUID(), a maximum run time of 360 and medium
     * priority.
     */
    public ExecutionItem(ClientLogger logger)
    {
        mLogger = logger;
        // Run conditions start as a new RunConditions sharing the item's logger, and
        // setRunConditions never replaces them with null.
        mRunConditions = new RunConditions(mLogger);
        mName = "";
        mDescription = "";
        mMaximumRunTime = 360;
        mAssociatedTasks = new ArrayList<AssociatedAction>();
        mPriority = Priority_Medium;
    }
    
    /**
     * One handler per child tag name; each applies that tag's content to the target item.
     */
    private static interface XMLExecutionItemMapVector
    {
        public void doOperation(Node node, ExecutionItem targetItem);
    }
    
    /**
     * Filled once by the static block below; child tags that are not keys here are ignored during
     * parsing.
     */
    private static Map<String,XMLExecutionItemMapVector> mXMLParseVector = new HashMap<String,XMLExecutionItemMapVector>();
    
    static
    {
        mXMLParseVector.put("Name", new XMLExecutionItemMapVector()
        {
            @Override
            public void doOperation(Node node, ExecutionItem targetItem)
            {
                // The tag's child node values are concatenated, so CDATA written by injectXML
                // reads back whole.
                String tagValue = getCData(node);

                targetItem.setName(tagValue);
                
            }
        });

        mXMLParseVector.put("User", new XMLExecutionItemMapVector()
        {
            @Override
            public void doOperation(Node node, ExecutionItem targetItem)
            {
                String tagValue = getCData(node);
                targetItem.setUserName(tagValue);
            }
        });
        
        mXMLParseVector.put("Description", new XMLExecutionItemMapVector()
        {
            @Override
            public void doOperation(Node node, ExecutionItem targetItem)
            {
                String tagValue = getCData(node);
                targetItem.setDescription(tagValue);
            }
        });
        mXMLParseVector.put(ExecutionItem.XML_Dependencies_Tag, new XMLExecutionItemMapVector()
        {
            @Override
            public void doOperation(Node node, ExecutionItem targetItem)
            {
                // A null result leaves the item's existing conditions in place.
                RunCondition dependencies = RunCondition.processCondition(node, targetItem.getLogger());
                if (dependencies != null)
                {
                    targetItem.setRunConditions(dependencies);
                }
            }
        });
        
        mXMLParseVector.put(ExecutionItem.XML_AssociatedActions_Tag, new XMLExecutionItemMapVector()
        {
            @Override
            public void doOperation(Node node, ExecutionItem targetItem)
            {
                // The parsed list replaces the current one instead of being appended to it.
                List<AssociatedAction> tasks = AssociatedAction.processActions(node);
                targetItem.setAssociatedTasks(tasks);
            }
        });
    }

    private RunCondition mRunConditions;
    private String mName;
    private String mDescription;
    private int mMaximumRunTime;
    /**
     * processExecutionItemTag replaces this when the element carries a UniqueID attribute.
     */
    private String mUniqueID = GUID.newGUID();
    private String mUserName = "";
    private List<AssociatedAction> mAssociatedTasks;

    private int mPriority;
    /**
     * Priorities run from 0 to 100, the range setPriority clamps to.
     */
    public static final int Priority_VeryLow  = 0;
    public static final int Priority_Low = 25;
    public static final int Priority_Medium  = 50;
    public static final int Priority_High = 75;
    public static final int Priority_VeryHigh  = 100;
    /**
     * One below Priority_High, which is 74.
     */
    public static final int Priority_MaxAdjusted = Priority_High -1;

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        if (description != null)
            mDescription = description;
    }

    public String getUniqueID()
    {
        return mUniqueID;
    }
    public void setUniqueID(String uniqueID)
    {
        if (uniqueID != null)
        {
            mUniqueID = uniqueID;
        }
    }
    public int getPriority()
    {
        return mPriority;
    }

    /**
     * Example: -5 becomes 0 and 150 becomes 100.
     */
    public void setPriority(int priority)
    {
        if (priority < 0)
            priority = 0;
        if (priority > 100)
            priority = 100;
        mPriority = priority;
    }
    
    /**
     * The new value comes from RunningItem.adjustPriority and is clamped again by setPriority.
     */
    public void incrementPriority(int extra)
    {
        setPriority(RunningItem.adjustPriority(getPriority(), extra));
    }

    public int getMaximumRunTime()
    {
        return mMaximumRunTime;
    }
    /**
     * Negative values are ignored; zero is accepted.
     */
    public void setMaximumRunTime(int maximumRunTime)
    {
        if (maximumRunTime >= 0)
        {
            mMaximumRunTime = maximumRunTime;
        }
    }
    public String getName()
    {
        return mName;
    }
    public void setName(String name)
    {
        if (name != null)
        {
            mName = name;
        }
    }

    public RunCondition getRunConditions()
    {
        return mRunConditions;
    }
    
    public void setRunConditions(RunCondition runConditions)
    {
        if (runConditions != null)
        {
            mRunConditions = runConditions;
        }
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String userName)
    {
        if (userName != null)
        {
            mUserName = userName;
        }
    }
    
    /**
     * Run conditions and each associated action are duplicated through their own copy methods, and
     * the action list is new, so the copy's lists are separate from the source's. The unique ID is
     * copied too, and the logger is not.
     */
    public void copyFrom(ExecutionItem source)
    {
        mUserName = source.mUserName;
        mName = source.mName;
        mUniqueID = source.mUniqueID;
        mMaximumRunTime = source.mMaximumRunTime;
        mRunConditions = source.mRunConditions.copy();
        mAssociatedTasks = new ArrayList<AssociatedAction>();
        mDescription = source.mDescription;
        mPriority = source.mPriority;
        for (AssociatedAction action : source.getAssociatedTasks())
        {
            mAssociatedTasks.add(action.copy());
        }
    }

    public List<AssociatedAction> getAssociatedTasks()
    {
        return mAssociatedTasks;
    }
    /**
     * Stores the caller's list itself, so later changes to that list show through.
     */
    public void setAssociatedTasks(List<AssociatedAction> associatedTasks)
    {
        if (associatedTasks != null)
        {
            mAssociatedTasks = associatedTasks;
        }
    }

    /** Used for XML output  - this generates the common attributes for all execution items
     * @param doc - Document associated with the parent
     * @param element - Element that belongs to this object (created by the subclass)
     */
    protected void injectXML(Document doc, Element element)
    {
        // Run time, unique ID and priority are always attributes; name, description and user
        // become CDATA child elements only when non-empty.
        element.setAttribute(XML_MaxRuntime_Tag, Integer.toString(getMaximumRunTime()));
        element.setAttribute(XML_UniqueID_Tag, getUniqueID());
        element.setAttribute(XML_Priority_Tag, Integer.toString(mPriority));
        if (getName().length() > 0)
        {
            Element tag = doc.createElement(XML_Name_Tag);
            CDATASection cData = doc.createCDATASection(getName());
            tag.appendChild(cData);
            element.appendChild(tag);
        }
        if (getDescription().length() > 0)
        {
            Element tag = doc.createElement(XML_Description_Tag);
            String description = getDescription();
            // Line breaks become spaces, so a two-line description is written and read back as one
            // line.
            if (description.contains("\n"))
            {
                description = MetaUtilities.replaceString(description, "\n", " ");
            }
            CDATASection cData = doc.createCDATASection(description);
            tag.appendChild(cData);
            element.appendChild(tag);
        }
        if (getUserName().length() > 0)
        {
            Element tag = doc.createElement(XML_User_Tag);
            CDATASection cData = doc.createCDATASection(getUserName());
            tag.appendChild(cData);
            element.appendChild(tag);
        }
        
        // The Dependencies element is always written, even when there are no conditions; the
        // actions element is written only when there is at least one action.
        Element depsTag = doc.createElement(XML_Dependencies_Tag);
        element.appendChild(depsTag);
        getRunConditions().serialize(doc, depsTag);

        if (getAssociatedTasks().size() > 0)
        {
            Element actionsTag = doc.createElement(XML_AssociatedActions_Tag);
            element.appendChild(actionsTag);
            for (AssociatedAction action : getAssociatedTasks())
            {
                action.serialize(doc, actionsTag);
            }
        }
        
     }
    
    /**
     * Gives the default when the attribute is missing or is not an integer, and logs the parse
     * failure as a warning. Example: "45" gives 45, and "abc" gives the default.
     */
    public static int getIntFromNodeMap(NamedNodeMap nodeMap, String attr, int defaultValue, ClientLogger logger)
    {
        Node node = nodeMap.getNamedItem(attr);
        if (node != null)
        {
            try
            {
                return Integer.parseInt(node.getNodeValue());
            }
            catch(NumberFormatException e)
            {
                logger.logMessage(Level.WARNING, e);
                return defaultValue;
            }
        }
        
        return defaultValue;
    }

    /**
     * Attributes are read before child tags. A missing or bad MaxRuntime falls back to 360 and a
     * missing Priority to medium; out-of-range priorities are clamped.
     */
    protected static void processExecutionItemTag(ExecutionItem item, Node node)
    {
        NamedNodeMap attributes = node.getAttributes();
        Node uniqueIDNode = attributes.getNamedItem(XML_UniqueID_Tag);
        if (uniqueIDNode != null)
        {
            item.setUniqueID(uniqueIDNode.getNodeValue());
        }
        
        item.setMaximumRunTime(getIntFromNodeMap(attributes, "MaxRuntime", 360, item.getLogger()));
        item.setPriority(getIntFromNodeMap(attributes, XML_Priority_Tag, Priority_Medium, item.getLogger()));

        NodeList children = node.getChildNodes();
        int listLength = children.getLength();

        // Children are applied in document order, so when a tag repeats, the last occurrence wins.
        for (int i = 0; i < listLength; i++)
        {
            Node child = children.item(i);
            String tagName = child.getNodeName();
            XMLExecutionItemMapVector vectorItem = mXMLParseVector.get(tagName);
            if (vectorItem != null)
            {
                vectorItem.doOperation(child, item);
            }
        }
    }

    /**
     * Joins the values of all direct children in order; a node with no children gives an empty
     * string.
     */
    public static String getCData(Node node)
    {
        if (! node.hasChildNodes())
            return "";
        
        NodeList children = node.getChildNodes();
        int listLength = children.getLength();
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < listLength; i++)
        {
            Node child = children.item(i);
            if (child != null)
            {
                data.append(child.getNodeValue());
            }
        }
        return data.toString();
    }
    
    public ClientLogger getLogger()
    {
        return mLogger;
    }

    /**
     * Set by the constructor and used for parse and serialization warnings.
     */
    protected ClientLogger mLogger;
    public static final String XML_AssociatedActions_Tag = "AssociatedActions";
    public static final String XML_Description_Tag = "Description";
    public static final String XML_MaxRuntime_Tag = "MaxRuntime";
    public static final String XML_User_Tag = "User";
    public static final String XML_Name_Tag = "Name";
    public static final String XML_UniqueID_Tag = "UniqueID";
    public static final String XML_Dependencies_Tag = "Dependencies";
    public static final String XML_Priority_Tag = "Priority";
    
    /**
     * Implemented by subclasses; toSerializedForm calls it with the document itself as parent.
     */
    protected abstract void serialize(Document doc, Node parent);

    /**
     * Builds a new DOM document, lets the subclass serialize into it and converts it with
     * FlowInstance.emitXML; a parser configuration failure is logged and yields an empty string.
     */
    public String toSerializedForm()
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            serialize(doc, doc);
            return FlowInstance.emitXML(doc, mLogger);
        }
        catch (ParserConfigurationException  e)
        {
            mLogger.logMessage(Level.WARNING, e);
            return "";
        }
    }
    
    @Override
    public final int hashCode()
    {
        return toSerializedForm().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ExecutionItem))
        {
            return false;
        }
        ExecutionItem otherItem = (ExecutionItem)obj;
        if (!otherItem.getDescription().equals(getDescription()))
        {
            return false;
        }
        if (!otherItem.getName().equals(getName()))
        {
            return false;
        }
        if (!otherItem.getName().equals(getName()))
        {
            return false;
        }
        if (!otherItem.getUniqueID().equals(getUniqueID()))
        {
            return false;
        }
        if (!otherItem.getUserName().equals(getUserName()))
        {
            return false;
        }
        if (otherItem.getMaximumRunTime() != getMaximumRunTime())
        {
            return false;
        }

        if (otherItem.getPriority() != getPriority())
        {
            return false;
        }
        if (!otherItem.getRunConditions().equals(mRunConditions))
        {
            return false;
        }
        if (!otherItem.getAssociatedTasks().equals(mAssociatedTasks))
        {
            return false;
        }
        return true;
    }
}
