/*
 * Marks the weekdays a schedule runs on with seven JAXB-bound fields, one per weekday element from
 * Sunday to Saturday, each filled only through its setter. The empty propOrder makes the elements
 * an unordered group, so they may appear in any order.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for daysOfWeekType complex type: each weekday set is one the schedule runs on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "daysOfWeekType", propOrder = {
    
})
public class DaysOfWeekType {

    // Each field is typed Object but annotated with this class as its element type, so a weekday
    // is marked by storing a DaysOfWeekType instance in it. A null field leaves that weekday's
    // element out.
    @XmlElement(name = "Sunday", type = DaysOfWeekType.class)
    protected Object sunday;
    @XmlElement(name = "Monday", type = DaysOfWeekType.class)
    protected Object monday;
    @XmlElement(name = "Tuesday", type = DaysOfWeekType.class)
    protected Object tuesday;
    @XmlElement(name = "Wednesday", type = DaysOfWeekType.class)
    protected Object wednesday;
    @XmlElement(name = "Thursday", type = DaysOfWeekType.class)
    protected Object thursday;
    @XmlElement(name = "Friday", type = DaysOfWeekType.class)
    protected Object friday;
    @XmlElement(name = "Saturday", type = DaysOfWeekType.class)
    protected Object saturday;

    
    // Passing null unmarks the day; the other six setters work the same way.
    public void setSunday(Object value) {
        this.sunday = value;
    }

    
    public void setMonday(Object value) {
        this.monday = value;
    }

    
    public void setTuesday(Object value) {
        this.tuesday = value;
    }

    
    public void setWednesday(Object value) {
        this.wednesday = value;
    }

    
    public void setThursday(Object value) {
        this.thursday = value;
    }

    
    public void setFriday(Object value) {
        this.friday = value;
    }

    
    public void setSaturday(Object value) {
        this.saturday = value;
    }

}
