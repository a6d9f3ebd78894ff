package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

/**
 * <p>Java class for sessionStateChangeTriggerType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="sessionStateChangeTriggerType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://schemas.microsoft.com/windows/2004/02/mit/task}triggerBaseType">
 *       &lt;sequence>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}UserId" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Delay" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}StateChange"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionStateChangeTriggerType", propOrder = {
    "userId",
    "delay",
    "stateChange"
})
public class SessionStateChangeTriggerType
    extends TriggerBaseType
{

    // These elements follow the inherited TriggerBaseType elements, in the order UserId, Delay,
    // StateChange. UserId is optional, and null means no UserId element.
    @XmlElement(name = "UserId")
    protected String userId;
    // JAXB applies the PT0M default only when Delay is present but empty. An absent Delay leaves
    // this field null, and the getter does not substitute zero minutes.
    @XmlElement(name = "Delay", defaultValue = "PT0M")
    protected Duration delay;
    // StateChange is required by the schema. Its text must be one of the SessionStateChangeType
    // XML spellings, or it cannot be read into the enum.
    @XmlElement(name = "StateChange", required = true)
    protected SessionStateChangeType stateChange;

    /**
     * Gets the value of the userId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the delay property.
     * 
     * @return
     *     possible object is
     *     {@link Duration }
     *     
     */
    public Duration getDelay() {
        // May return null when the input had no Delay element.
        return delay;
    }

    /**
     * Sets the value of the delay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Duration }
     *     
     */
    public void setDelay(Duration value) {
        this.delay = value;
    }

    /**
     * Gets the value of the stateChange property.
     * 
     * @return
     *     possible object is
     *     {@link SessionStateChangeType }
     *     
     */
    public SessionStateChangeType getStateChange() {
        return stateChange;
    }

    /**
     * Sets the value of the stateChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link SessionStateChangeType }
     *     
     */
    public void setStateChange(SessionStateChangeType value) {
        this.stateChange = value;
    }

}
