package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for weeklyScheduleType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="weeklyScheduleType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}WeeksInterval" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}DaysOfWeek" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "weeklyScheduleType", propOrder = {

})
public class WeeklyScheduleType {

    // A Short wrapper, so an absent WeeksInterval stays null rather than 0. Both elements sit in
    // an xs:all, so their order is free.
    @XmlElement(name = "WeeksInterval")
    protected Short weeksInterval;
    @XmlElement(name = "DaysOfWeek")
    protected DaysOfWeekType daysOfWeek;

    // DaysOfWeek is pre-created. A new schedule therefore writes a DaysOfWeek element even when no
    // day was set, and input without one unmarshals to this empty instance rather than null.
    public WeeklyScheduleType() {
    	super();
    	
    	daysOfWeek = new DaysOfWeekType();
    }
    /**
     * Gets the value of the weeksInterval property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getWeeksInterval() {
        return weeksInterval;
    }

    /**
     * Sets the value of the weeksInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setWeeksInterval(Short value) {
        this.weeksInterval = value;
    }

    /**
     * Gets the value of the daysOfWeek property.
     * 
     * @return
     *     possible object is
     *     {@link DaysOfWeekType }
     *     
     */
    public DaysOfWeekType getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Sets the value of the daysOfWeek property.
     * 
     * @param value
     *     allowed object is
     *     {@link DaysOfWeekType }
     *     
     */
    public void setDaysOfWeek(DaysOfWeekType value) {
        this.daysOfWeek = value;
    }

}
