package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for monthlyDayOfWeekScheduleType complex type: runs on weekdays of given weeks of the
 * month in the months set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "monthlyDayOfWeekScheduleType", propOrder = {

})
public class MonthlyDayOfWeekScheduleType {

    // Weeks and Months are optional, while the schema requires DaysOfWeek. The empty propOrder
    // lets the three elements appear in any order.
    @XmlElement(name = "Weeks")
    protected WeeksType weeks;
    @XmlElement(name = "DaysOfWeek", required = true)
    protected DaysOfWeekType daysOfWeek;
    @XmlElement(name = "Months")
    protected MonthsType months;

    
    public void setWeeks(WeeksType value) {
        this.weeks = value;
    }

    
    public void setDaysOfWeek(DaysOfWeekType value) {
        this.daysOfWeek = value;
    }

    
    public void setMonths(MonthsType value) {
        this.months = value;
    }

}
