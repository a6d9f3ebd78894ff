package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for triggerBaseType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="triggerBaseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Enabled" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}StartBoundary" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}EndBoundary" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Repetition" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}ExecutionTimeLimit" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "triggerBaseType", propOrder = {
    "enabled",
    "startBoundary",
    "endBoundary",
    "repetition",
    "executionTimeLimit"
})
@XmlSeeAlso({
    // Lists the concrete triggers so that a context built from this base also binds them. A new
    // trigger subclass must be added here and to the @XmlElements list in TriggersType, or it
    // cannot be written or read under its own element name.
    RegistrationTriggerType.class,
    EventTriggerType.class,
    LogonTriggerType.class,
    TimeTriggerType.class,
    BootTriggerType.class,
    IdleTriggerType.class,
    SessionStateChangeTriggerType.class,
    CalendarTriggerType.class
})
public abstract class TriggerBaseType {

    // Subclass elements come after these five, in propOrder order. Enabled is a Boolean wrapper:
    // an absent element gives null, and true is used only for an empty element.
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;
    // Both boundaries are xs:dateTime values. XMLGregorianCalendar keeps whatever time zone the
    // input had, or the lack of one, so boundaries with and without a zone may both appear.
    @XmlElement(name = "StartBoundary")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startBoundary;
    @XmlElement(name = "EndBoundary")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endBoundary;
    @XmlElement(name = "Repetition")
    protected RepetitionType repetition;
    // This is a per-trigger limit, separate from the one in SettingsType. PT72H is 72 hours, and
    // it is applied only to an empty element.
    @XmlElement(name = "ExecutionTimeLimit", defaultValue = "PT72H")
    protected Duration executionTimeLimit;
    // id is an xs:ID attribute, so values must be unique across the whole document and must be
    // valid XML names. When reading, CollapsedStringAdapter trims leading and trailing whitespace
    // and collapses inner runs to one space, so " a  b " becomes "a b".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnabled() {
        // Returns null when Enabled was absent, so unboxing it directly can throw
        // NullPointerException.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the startBoundary property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartBoundary() {
        return startBoundary;
    }

    /**
     * Sets the value of the startBoundary property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartBoundary(XMLGregorianCalendar value) {
        this.startBoundary = value;
    }

    /**
     * Gets the value of the endBoundary property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEndBoundary() {
        return endBoundary;
    }

    /**
     * Sets the value of the endBoundary property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEndBoundary(XMLGregorianCalendar value) {
        this.endBoundary = value;
    }

    /**
     * Gets the value of the repetition property.
     * 
     * @return
     *     possible object is
     *     {@link RepetitionType }
     *     
     */
    public RepetitionType getRepetition() {
        return repetition;
    }

    /**
     * Sets the value of the repetition property.
     * 
     * @param value
     *     allowed object is
     *     {@link RepetitionType }
     *     
     */
    public void setRepetition(RepetitionType value) {
        this.repetition = value;
    }

    /**
     * Gets the value of the executionTimeLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Duration }
     *     
     */
    public Duration getExecutionTimeLimit() {
        return executionTimeLimit;
    }

    /**
     * Sets the value of the executionTimeLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Duration }
     *     
     */
    public void setExecutionTimeLimit(Duration value) {
        this.executionTimeLimit = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

}
