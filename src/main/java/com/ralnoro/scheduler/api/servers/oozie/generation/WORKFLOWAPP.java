package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the WORKFLOW-APP type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WORKFLOW-APP", propOrder = {
		"parameters",
		"global",
		"credentials",
		"start",
		"decisionOrForkOrJoin",
		"end",
		"any"
})
public class WORKFLOWAPP {

	// The propOrder above fixes the child element order in the written XML: parameters, global,
	// credentials, start, the node list, end, then any extra element. This is a plain attribute,
	// so the root element always carries this literal namespace value unless it is changed before
	// marshalling.
	@XmlAttribute(name = "xmlns")
	public String xmlns = "uri:oozie:workflow:0.5";
	protected PARAMETERS parameters;
	protected GLOBAL global;
	protected CREDENTIALS credentials;
	// start and end are both required elements and must be set before marshalling.
	@XmlElement(required = true)
	protected START start;
	// The class of each list entry picks its element name; for example, an ACTION entry is written
	// as <action>. Entries keep their list order in the output.
	@XmlElements({
			@XmlElement(name = "action", type = ACTION.class),
			@XmlElement(name = "fork", type = FORK.class),
			@XmlElement(name = "kill", type = KILL.class),
			@XmlElement(name = "join", type = JOIN.class),
			@XmlElement(name = "decision", type = DECISION.class)
	})
	protected List<Object> decisionOrForkOrJoin;
	@XmlElement(required = true)
	protected END end;
	// With lax set, elements whose type is known to the JAXB context are read into those classes.
	// Other elements are kept as DOM elements.
	@XmlAnyElement(lax = true)
	protected Object any;
	// This is the required workflow name attribute. A null name leaves the attribute out of the
	// output.
	@XmlAttribute(required = true)
	protected String name;

	/**
	 * Gets the value of the parameters property.
	 *
	 * @return possible object is {@link PARAMETERS }
	 *
	 */
	public PARAMETERS getParameters() {
		return parameters;
	}

	/**
	 * Sets the value of the parameters property.
	 *
	 * @param value
	 *            allowed object is {@link PARAMETERS }
	 *
	 */
	public void setParameters(PARAMETERS value) {
		parameters = value;
	}

	/**
	 * Gets the value of the global property.
	 *
	 * @return possible object is {@link GLOBAL }
	 *
	 */
	public GLOBAL getGlobal() {
		return global;
	}

	/**
	 * Sets the value of the global property.
	 *
	 * @param value
	 *            allowed object is {@link GLOBAL }
	 *
	 */
	public void setGlobal(GLOBAL value) {
		global = value;
	}

	/**
	 * Gets the value of the credentials property.
	 *
	 * @return possible object is {@link CREDENTIALS }
	 *
	 */
	public CREDENTIALS getCredentials() {
		return credentials;
	}

	/**
	 * Sets the value of the credentials property.
	 *
	 * @param value
	 *            allowed object is {@link CREDENTIALS }
	 *
	 */
	public void setCredentials(CREDENTIALS value) {
		credentials = value;
	}

	/**
	 * Gets the value of the start property.
	 *
	 * @return possible object is {@link START }
	 *
	 */
	public START getStart() {
		return start;
	}

	/**
	 * Sets the value of the start property.
	 *
	 * @param value
	 *            allowed object is {@link START }
	 *
	 */
	public void setStart(START value) {
		start = value;
	}

	/**
	 * Gets the value of the decisionOrForkOrJoin property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the decisionOrForkOrJoin property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getDecisionOrForkOrJoin().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ACTION } {@link FORK } {@link KILL } {@link JOIN } {@link DECISION }
	 *
	 *
	 */
	public List<Object> getDecisionOrForkOrJoin() {
		// The list is created lazily, so a workflow whose list is never requested writes no node
		// elements. Callers add nodes through the returned live list.
		if (decisionOrForkOrJoin == null) {
			decisionOrForkOrJoin = new ArrayList<Object>();
		}
		return decisionOrForkOrJoin;
	}

	/**
	 * Gets the value of the end property.
	 *
	 * @return possible object is {@link END }
	 *
	 */
	public END getEnd() {
		return end;
	}

	/**
	 * Sets the value of the end property.
	 *
	 * @param value
	 *            allowed object is {@link END }
	 *
	 */
	public void setEnd(END value) {
		end = value;
	}

	/**
	 * Gets the value of the any property.
	 *
	 * @return possible object is {@link Object }
	 *
	 */
	public Object getAny() {
		return any;
	}

	/**
	 * Sets the value of the any property.
	 *
	 * @param value
	 *            allowed object is {@link Object }
	 *
	 */
	public void setAny(Object value) {
		any = value;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setName(String value) {
		name = value;
	}

}
