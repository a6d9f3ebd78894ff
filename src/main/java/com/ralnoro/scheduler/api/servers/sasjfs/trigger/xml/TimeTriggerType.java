package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

/**
 * <p>Java class for timeTriggerType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="timeTriggerType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://schemas.microsoft.com/windows/2004/02/mit/task}triggerBaseType">
 *       &lt;sequence>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}RandomDelay" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeTriggerType", propOrder = {
    "randomDelay"
})
public class TimeTriggerType
    extends TriggerBaseType
{

    // RandomDelay follows the inherited TriggerBaseType elements. The PT0M default, zero minutes,
    // is applied only to an empty RandomDelay element. An absent one leaves null, which the getter
    // returns as is.
    @XmlElement(name = "RandomDelay", defaultValue = "PT0M")
    protected Duration randomDelay;

    /**
     * Gets the value of the randomDelay property.
     * 
     * @return
     *     possible object is
     *     {@link Duration }
     *     
     */
    public Duration getRandomDelay() {
        return randomDelay;
    }

    /**
     * Sets the value of the randomDelay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Duration }
     *     
     */
    public void setRandomDelay(Duration value) {
        this.randomDelay = value;
    }

}
