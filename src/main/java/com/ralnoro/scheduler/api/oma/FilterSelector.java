package com.ralnoro.scheduler.api.oma;

import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>FilterSelector</code> class groups filtering rules into an
 * object that is either a part of a list of available filters or current
 * executing filters.
 */
public class FilterSelector {
  private static final String FilterTagStart = "FilterV1:";
  private static final String FilterTagEnd = "||";
  private String m_name;
  private String m_desc = "";
  private int m_grouping = 0;
  private ArrayList m_rules = new ArrayList();

  /**
   * Constructs an instance of the FilterSelector class.
   *
   * @param name the name of the filter selector
   */
  public FilterSelector(String name) {
    m_name = name;
  }

  /**
   * Constructs an instance of the FilterSelector class.
   *
   * @param name the name of the filter selector
   * @param description the description of the filter selector
   */
  public FilterSelector(String name, String description) {
    m_name = name;
    m_desc = description;
  }

  /**
   * Constructs an instance of the FilterSelector class.
   *
   * @param name the name of the filter selector
   * @param rule the <code>FilterRule</code> object to add
   */
  public FilterSelector(String name, FilterRule rule) {
    m_name = name;
    m_rules.add(rule);
  }

  /**
   * Sets the name of the filter selector.
   * @param name the name of the filter selector
   * @return <code>true</code> for success and <code>false</code> for failure
   */
  public boolean setName(String name) {
    m_name = name;
    return true;
  }

  public String getDescription() {
    return m_desc;
  }

  /**
   * Sets the description of the filter selector.
   * @param description the description of the filter selector
   * @return <code>true</code> for success and <code>false</code> for failure
   */
  public boolean setDescription(String description) {
    m_desc = description;
    return true;
  }

  /**
   * Adds a rule to this filter.
   * @param rule the <code>FilterRule</code> object to add
   * @return <code>true</code> for success and <code>false</code> for failure
   */
  public boolean addRule(FilterRule rule) {
    return m_rules.add(rule);
  }

  /**
   * Removes a rule from this filter.
   * @param rule the <code>FilterRule</code> object to remove
   * @return <code>true</code> for success and <code>false</code> for failure
   */
  public boolean removeRule(FilterRule rule) {
    return m_rules.remove(rule);
  }

  /**
   * Gets the number of rules in this filter.
   * @return the number of rules in this filter
   */
  public int getRuleCount() {
    return m_rules.size();
  }

  /**
   * Gets a specific rule from the filter.
   * @param subscript the subscript number of the rule to obtain,
   *         where the first rule is at subscript <code>0</code>
   * @return a <code>FilterRule</code> object representing the
   *          rule at this subscript
   */
  public FilterRule getRule(int subscript) {
    return (FilterRule) m_rules.get(subscript);
  }

  // override
  public String toString() {
    return m_name;
  }

  /**
   * Sets the type of logical grouping to use amongst the
   * filtering rules.
   * @param type the type of logical grouping to use amongst the
   *         filtering rules: either AND or OR
   */
  public void setGrouping(int type) {
    m_grouping = type;
  }

  /**
   * Gets the type of logical grouping to use amongst the
   * filtering rules.
   * @return the type of logical grouping to use amongst the
   *         filtering rules: either AND or OR
   */
  public int getGrouping() {
    return m_grouping;
  }

  public boolean isSimpleNameFilter() {
    String nameCol = FlowColumnSelectorModel.getColumnNameForKey(0); // Name
    if ((m_rules.size() == 1)
      && ((FilterRule) m_rules.get(0)).getColumnName().equalsIgnoreCase(nameCol)) {
      return true;
    }
    return false;
  }

  // definition methods
  /**
   * Generates an XML string representation of the filter, much like
   * the <code>FilterRule.generateXML</code> method.
   * @return an XML string representation of the filter
   */
  public String generateDefinition() {
    StringBuffer filterXML = new StringBuffer();
    filterXML.append(FilterTagStart);
    filterXML.append(
      "<Filter Name=\""
        + m_name
        + "\" Description=\""
        + m_desc
        + "\" Grouping=\""
        + m_grouping
        + "\">");
    Iterator i = m_rules.iterator();
    while (i.hasNext()) {
      FilterRule rule = (FilterRule) i.next();
      filterXML.append(rule.generateXML());
      // end while
    }
    filterXML.append("</Filter>");
    filterXML.append(FilterTagEnd);
    return filterXML.toString();
  }

  /**
   * Initializes the filter rule combination from an XML string.
   * @param content an XML string representation of the filter selector
   * @param keepName <code>true</code> to keep the current name of this
   *         object, or <code>false</code> to use the name specified in
   *         the filter definition
   * @return <code>true</code> for success and <code>false</code> for failure
   */
  public boolean initFromDefinition(String content, boolean keepName) {
    if (content == null) {
      return false;
    }
    boolean isRule = content.startsWith(FilterTagStart);
    if (!isRule) {
      return false;
    }
    m_rules.clear();
    String xml = getFilterString(content);
    try {
      Document doc = MetaUtilities.parseXML(xml);
      NodeList nodes = doc.getElementsByTagName("Filter");
      Node node = nodes.item(0);
      NamedNodeMap map = node.getAttributes();
      if (!keepName) {
        Node node1 = map.getNamedItem("Name");
        if (node1 != null) {
          m_name = node1.getNodeValue();
        }
      }
      Node node1 = map.getNamedItem("Description");
      if (node1 != null) {
        m_desc = node1.getNodeValue();
      }
      node1 = map.getNamedItem("Grouping");
      if (node1 != null) {
        m_grouping = Integer.parseInt(node1.getNodeValue());
      }
      nodes = node.getChildNodes();
      int numNodes = nodes.getLength();
      for (int x = 0; x < numNodes; x++) {
        Node cnode = nodes.item(x);
        FilterRule rule = new FilterRule();
        rule.initFromNode(cnode);
        addRule(rule);
        // end for
      }
      return true;
    } catch (SchedulerException ex) {
      return false;
    } // end try-catch
    catch (NullPointerException ex) {
      return false;
    } // end try-catch
  } // end init

  private String getFilterString(String definition) {
    int start = definition.indexOf(FilterTagStart, 0);
    if (start < 0) {
      return null;
    }
    int end = definition.indexOf(FilterTagEnd, start);
    if (end < 0) {
      return null;
    }
    String result =
      definition
        .substring(start + FilterTagStart.length(), end)
        .trim();
    return result;
  }
}
