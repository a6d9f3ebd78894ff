package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for monthlyScheduleType complex type: runs on days of the month in the months set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "monthlyScheduleType", propOrder = {

})
public class MonthlyScheduleType {

    // Both elements are optional and may come in either order (empty propOrder). A null one is
    // left out of the XML.
    @XmlElement(name = "DaysOfMonth")
    protected DaysOfMonthType daysOfMonth;
    @XmlElement(name = "Months")
    protected MonthsType months;

    
    public void setDaysOfMonth(DaysOfMonthType value) {
        this.daysOfMonth = value;
    }

    
    public void setMonths(MonthsType value) {
        this.months = value;
    }

}
