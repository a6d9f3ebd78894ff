/*
 * Holds the interval of a daily schedule in one JAXB-bound field, written as the DaysInterval
 * element when the object is marshalled.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dailyScheduleType complex type: runs every n-th day.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dailyScheduleType", propOrder = {

})
public class DailyScheduleType {

    // A boxed Short, so leaving it null leaves the optional element out of the XML.
    @XmlElement(name = "DaysInterval")
    protected Short daysInterval;

    
    public void setDaysInterval(Short value) {
        this.daysInterval = value;
    }

}
