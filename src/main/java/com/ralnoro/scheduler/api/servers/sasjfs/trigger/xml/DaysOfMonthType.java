package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for daysOfMonthType complex type: the days (1 to 31, or "Last") a monthly schedule runs on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "daysOfMonthType", propOrder = {
    "day"
})
public class DaysOfMonthType {

    @XmlElement(name = "Day")
    protected List<String> day;

    // The list is created on first use and the live list is returned, so callers add days to it
    // directly; there is no setter. Each entry is written as one Day element.
    public List<String> getDay() {
        if (day == null) {
            day = new ArrayList<String>();
        }
        return this.day;
    }

}
