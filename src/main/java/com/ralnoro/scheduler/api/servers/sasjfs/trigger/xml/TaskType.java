package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for taskType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="taskType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}RegistrationInfo" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Triggers" minOccurs="0"/>
 *         &lt;element name="Settings" type="{http://schemas.microsoft.com/windows/2004/02/mit/task}settingsType" minOccurs="0"/>
 *         &lt;element name="Data" type="{http://schemas.microsoft.com/windows/2004/02/mit/task}dataType" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Principals" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Actions"/>
 *       &lt;/all>
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlRootElement(name = "Task")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskType", propOrder = {

})
public class TaskType {

    // The six elements form an xs:all, so their order in the input is free. Only Actions is
    // required by the schema.
    @XmlElement(name = "RegistrationInfo")
    protected RegistrationInfoType registrationInfo;
    @XmlElement(name = "Triggers")
    protected TriggersType triggers;
    @XmlElement(name = "Settings")
    protected SettingsType settings;
    @XmlElement(name = "Data")
    protected DataType data;
    @XmlElement(name = "Principals")
    protected PrincipalsType principals;
    @XmlElement(name = "Actions", required = true)
    protected ActionsType actions;
    // version is an XML attribute on the Task root, not a child element.
    @XmlAttribute
    protected String version;

    // Every child is pre-created. A new TaskType therefore marshals with all six elements present,
    // even empty ones. A document missing any of them unmarshals with an empty instance in its
    // place rather than null. Set a child to null to leave it out of the output.
    public TaskType() {
    	
    	super();
    	
    	registrationInfo = new RegistrationInfoType();
    	
    	triggers = new TriggersType();
    	
    	settings = new SettingsType();
    	
    	data = new DataType();
    	
    	principals = new PrincipalsType();
    	
    	actions = new ActionsType();
    	
    	// A new task carries version 1.2. Unmarshalling keeps this value when the input has no
    	// version attribute, because the attribute is set only when present.
    	version = "1.2";    	
    }
    
    /**
     * Gets the value of the registrationInfo property.
     * 
     * @return
     *     possible object is
     *     {@link RegistrationInfoType }
     *     
     */
    public RegistrationInfoType getRegistrationInfo() {
        return registrationInfo;
    }

    /**
     * Sets the value of the registrationInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link RegistrationInfoType }
     *     
     */
    public void setRegistrationInfo(RegistrationInfoType value) {
        this.registrationInfo = value;
    }

    /**
     * Gets the value of the triggers property.
     * 
     * @return
     *     possible object is
     *     {@link TriggersType }
     *     
     */
    public TriggersType getTriggers() {
        return triggers;
    }

    /**
     * Sets the value of the triggers property.
     * 
     * @param value
     *     allowed object is
     *     {@link TriggersType }
     *     
     */
    public void setTriggers(TriggersType value) {
        this.triggers = value;
    }

    /**
     * Gets the value of the settings property.
     * 
     * @return
     *     possible object is
     *     {@link SettingsType }
     *     
     */
    public SettingsType getSettings() {
        return settings;
    }

    /**
     * Sets the value of the settings property.
     * 
     * @param value
     *     allowed object is
     *     {@link SettingsType }
     *     
     */
    public void setSettings(SettingsType value) {
        this.settings = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link DataType }
     *     
     */
    public DataType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataType }
     *     
     */
    public void setData(DataType value) {
        this.data = value;
    }

    /**
     * Gets the value of the principals property.
     * 
     * @return
     *     possible object is
     *     {@link PrincipalsType }
     *     
     */
    public PrincipalsType getPrincipals() {
        return principals;
    }

    /**
     * Sets the value of the principals property.
     * 
     * @param value
     *     allowed object is
     *     {@link PrincipalsType }
     *     
     */
    public void setPrincipals(PrincipalsType value) {
        this.principals = value;
    }

    /**
     * Gets the value of the actions property.
     * 
     * @return
     *     possible object is
     *     {@link ActionsType }
     *     
     */
    public ActionsType getActions() {
        return actions;
    }

    /**
     * Sets the value of the actions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionsType }
     *     
     */
    public void setActions(ActionsType value) {
        this.actions = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        // The 1.3 fallback appears only after setVersion(null), since the constructor and
        // unmarshalling otherwise leave 1.2 or the input value. Marshalling reads the field, not
        // this getter, so a null version writes no attribute even though this method returns 1.3.
        if (version == null) {
            return "1.3";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
