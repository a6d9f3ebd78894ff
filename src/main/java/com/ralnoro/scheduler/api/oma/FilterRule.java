package com.ralnoro.scheduler.api.oma;

import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>FilterRule</code> class represents an individual filter
 * associated to a particular expression.
 */
public class FilterRule {
  private static final ResourceBundle m_bundle;
  /**
   * Values 0 to 7 are stored in m_condition. Their text form comes from the resource bundle, not
   * from these names.
   */
  public static final int EQUALS = 0;
  public static final int STARTSWITH = 1;
  public static final int ENDSWITH = 2;
  public static final int CONTAINS = 3;
  public static final int GT = 4;
  public static final int LT = 5;
  public static final int EQ = 6;
  public static final int NE = 7;
  private String m_columnName;
  private int m_condition;
  private String m_value;

  // Static block
  static {
    m_bundle = MetaUtilities.getMyResourceBundle(FilterRule.class);
  }

  /**
   * Constructs an instance of the FilterRule class.
   *
   */
  public FilterRule() {
  }

  /**
   * Constructs an instance of the FilterRule class.
   *
   * @param columnName the name of the column upon which the filter
   *                   rule is acting
   * @param condition the constraint condition for the filter
   *                      rule: <code>EQUALS</code>,
   *                      <code>STARTSWITH</code>,
   *                      <code>ENDSWITH</code>,
   *                      <code>CONTAINS</code>,
   *                      <code>GT</code>, <code>LT</code>,
   *                      <code>EQ</code> or <code>NE</code>
   * @param value the value that the particular given property must have if
   *                   the filter is to be valid
   */
  public FilterRule(String columnName, int condition, String value) {
    m_columnName = columnName;
    m_condition = condition;
    m_value = value;
  }

  public String getColumnName() {
    return m_columnName;
  }

  /**
   * This method sets the column name for the filter.
   * @param name set the column name
   */
  public void setColumnName(String name) {
    m_columnName = name;
  }

  public int getCondition() {
    return m_condition;
  }

  /**
   * Gets the condition constant whose message catalog text matches the
   * given name, or <code>-1</code> if none matches.
   * @param name of the condition to check
   */
  public static int getCondition(String name) {
    // Matches exactly and case-sensitively against the current bundle text. XML is only read back
    // correctly with the bundle that wrote it, because generateXML writes this same text. Null or
    // no match gives -1.
    if (name == null) {
      return -1;
    } else if (name.compareTo(m_bundle.getString("FilterRule.Condition.Equals.txt")) == 0) {
      return EQUALS;
    } else if (name.compareTo(m_bundle.getString("FilterRule.Condition.StartsWith.txt")) == 0) {
      return STARTSWITH;
    } else if (name.compareTo(m_bundle.getString("FilterRule.Condition.EndsWith.txt")) == 0) {
      return ENDSWITH;
    } else if (name.compareTo(m_bundle.getString("FilterRule.Condition.Contains.txt")) == 0) {
      return CONTAINS;
    } else if (
      name.compareTo(m_bundle.getString("FilterRule.Condition.GT.txt")) == 0) {
      return GT;
    } else if (
      name.compareTo(m_bundle.getString("FilterRule.Condition.LT.txt")) == 0) {
      return LT;
    } else if (
      name.compareTo(m_bundle.getString("FilterRule.Condition.EQ.txt")) == 0) {
      return EQ;
    } else if (
      name.compareTo(m_bundle.getString("FilterRule.Condition.NE.txt")) == 0) {
      return NE;
    }

    return -1;
  }

  /**
   * Gets the message catalog name of the given condition constant, or
   * <code>null</code> for an unknown condition.
   * @param condition of the condition to check
   */
  public static String getConditionName(int condition) {
    // Returns null for any value outside 0 to 7, including -1.
    String name = null;
    switch (condition) {
      case EQUALS :
        name = m_bundle.getString("FilterRule.Condition.Equals.txt");
        break;
      case STARTSWITH :
        name = m_bundle.getString("FilterRule.Condition.StartsWith.txt");
        break;
      case ENDSWITH :
        name = m_bundle.getString("FilterRule.Condition.EndsWith.txt");
        break;
      case CONTAINS :
        name = m_bundle.getString("FilterRule.Condition.Contains.txt");
        break;
      case GT :
        name = m_bundle.getString("FilterRule.Condition.GT.txt");
        break;
      case LT :
        name = m_bundle.getString("FilterRule.Condition.LT.txt");
        break;
      case EQ :
        name = m_bundle.getString("FilterRule.Condition.EQ.txt");
        break;
      case NE :
        name = m_bundle.getString("FilterRule.Condition.NE.txt");
        break;
      default :
    }
    return name;
  }

  /**
   * Sets the filter constraint value.
   * @param condition a language neutral named constant that describes the constraint
   */
  public void setCondition(int condition) {
    m_condition = condition;
  }

  public String getValue() {
    return m_value;
  }

  /**
   * Sets the filter value.
   * @param value the filter value
   */
  public void setValue(String value) {
    m_value = value;
  }

  /**
   * Generates an XML string representation of the filter rule.
   * @return an XML string representation of the filter rule
   */
  public String generateXML() {
    // Produces, for example, <Rule><Column Name="Status"/><Condition Operator="..."
    // Value="Done"/></Rule>, with the operator text taken from the bundle.
    StringBuffer ruleXML = new StringBuffer();
    ruleXML.append("<Rule>");
    ruleXML.append("<Column Name=\"" + escapeXML(m_columnName) + "\"/>");
    ruleXML.append(
      "<Condition Operator=\""
        + escapeXML(getConditionName(m_condition))
        + "\" Value=\""
        + escapeXML(m_value)
        + "\"/>");
    ruleXML.append("</Rule>");
    return ruleXML.toString();
  }

  // escapes characters that are special in XML attribute values
  private static String escapeXML(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&' : sb.append("&amp;"); break;
        case '<' : sb.append("&lt;"); break;
        case '>' : sb.append("&gt;"); break;
        case '"' : sb.append("&quot;"); break;
        case '\'' : sb.append("&apos;"); break;
        default : sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Initializes a <code>FilterRule</code> object from an <code>org.w3c.dom.Node</code> object.
   * @param node the <code>org.w3c.dom.Node</code> object
   */
  public boolean initFromNode(Node node) {
    return _init(node);
  }

  /**
   * Initializes a <code>FilterRule</code> object from a definition string.
   * @param xml an XML document representation of <code>FilterRule</code> object from a definition string
   */
  public boolean initFromDefinition(String xml) {
    if (xml == null) {
      return false;
    }
    // The text must begin exactly with "<Rule>". Leading whitespace or an XML declaration returns
    // false before any parsing.
    boolean isRule = xml.startsWith("<Rule>");
    if (!isRule) {
      return false;
    }
    // Parse errors and null nodes give false rather than an exception.
    try {
      Document doc = MetaUtilities.parseXML(xml);
      NodeList nodes = doc.getElementsByTagName("Rule");
      Node node = nodes.item(0);
      return _init(node);
    } catch (SchedulerException ex) {
      return false;
    } catch (NullPointerException ex) {
      return false;
    }
  }

  // internal func
  private boolean _init(Node node) {
    // Only direct Column and Condition children are read and other nodes are ignored. A repeated
    // element overwrites the earlier one, and a missing attribute keeps the current value. Fields
    // set before a NullPointerException stay set.
    try {
      NodeList nodes = node.getChildNodes();
      int numNodes = nodes.getLength();
      for (int x = 0; x < numNodes; x++) {
        Node cnode = nodes.item(x);
        String cname = cnode.getNodeName();
        if (cname.compareTo("Column") == 0) {
          NamedNodeMap map = cnode.getAttributes();
          Node node1 = map.getNamedItem("Name");
          if (node1 != null) {
            m_columnName = node1.getNodeValue();
          }
        } else if (cname.compareTo("Condition") == 0) {
          NamedNodeMap map = cnode.getAttributes();
          Node node1 = map.getNamedItem("Operator");
          if (node1 != null) {
            m_condition = getCondition(node1.getNodeValue());
          }
          Node node2 = map.getNamedItem("Value");
          if (node2 != null) {
            m_value = node2.getNodeValue();
          }
        }
      }
      return true;
    } catch (NullPointerException ex) {
      return false;
    }
  } // end _init
} // end class FilterRule
