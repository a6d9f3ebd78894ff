package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for triggersType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="triggersType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}BootTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}RegistrationTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}TimeTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}CalendarTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}LogonTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}SessionStateChangeTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}EventTrigger"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}IdleTrigger"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "triggersType", propOrder = {
    "triggerGroup"
})
public class TriggersType {

    // Each element name maps to exactly one concrete class. On output, the element name is chosen
    // by each item's runtime class; on input, the tag picks the class. The list keeps document
    // order. Because the choice is unbounded with minOccurs 0, any mix of triggers, repeats or
    // none at all is allowed.
    @XmlElements({
        @XmlElement(name = "BootTrigger", type = BootTriggerType.class),
        @XmlElement(name = "RegistrationTrigger", type = RegistrationTriggerType.class),
        @XmlElement(name = "TimeTrigger", type = TimeTriggerType.class),
        @XmlElement(name = "CalendarTrigger", type = CalendarTriggerType.class),
        @XmlElement(name = "LogonTrigger", type = LogonTriggerType.class),
        @XmlElement(name = "SessionStateChangeTrigger", type = SessionStateChangeTriggerType.class),
        @XmlElement(name = "EventTrigger", type = EventTriggerType.class),
        @XmlElement(name = "IdleTrigger", type = IdleTriggerType.class)
    })
    protected List<TriggerBaseType> triggerGroup;

    /**
     * Gets the value of the triggerGroup property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the triggerGroup property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTriggerGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link BootTriggerType }
     * {@link RegistrationTriggerType }
     * {@link TimeTriggerType }
     * {@link CalendarTriggerType }
     * {@link LogonTriggerType }
     * {@link SessionStateChangeTriggerType }
     * {@link EventTriggerType }
     * {@link IdleTriggerType }
     * 
     * 
     */
    public List<TriggerBaseType> getTriggerGroup() {
        // Created on first access so the getter never returns null. An item whose class is not one
        // of the eight listed above cannot be marshalled.
        if (triggerGroup == null) {
            triggerGroup = new ArrayList<TriggerBaseType>();
        }
        return this.triggerGroup;
    }

}
