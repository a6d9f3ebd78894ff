package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calendarTriggerType complex type: a trigger that starts the task by day, by week,
 * by day of month or by weekday of month, one of which is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calendarTriggerType", propOrder = {
    "scheduleByDay",
    "scheduleByWeek",
    "scheduleByMonth",
    "scheduleByMonthDayOfWeek"
})
public class CalendarTriggerType
    extends TriggerBaseType
{

    // Every schedule that is not null is written as its own element, in the propOrder sequence.
    // Setting one schedule does not clear the others, so a caller who wants a single kind must
    // leave the other three null.
    @XmlElement(name = "ScheduleByDay")
    protected DailyScheduleType scheduleByDay;
    @XmlElement(name = "ScheduleByWeek")
    protected WeeklyScheduleType scheduleByWeek;
    @XmlElement(name = "ScheduleByMonth")
    protected MonthlyScheduleType scheduleByMonth;
    @XmlElement(name = "ScheduleByMonthDayOfWeek")
    protected MonthlyDayOfWeekScheduleType scheduleByMonthDayOfWeek;

    
    public void setScheduleByDay(DailyScheduleType value) {
        this.scheduleByDay = value;
    }

    
    public void setScheduleByWeek(WeeklyScheduleType value) {
        this.scheduleByWeek = value;
    }

    
    public void setScheduleByMonth(MonthlyScheduleType value) {
        this.scheduleByMonth = value;
    }

    
    public void setScheduleByMonthDayOfWeek(MonthlyDayOfWeekScheduleType value) {
        this.scheduleByMonthDayOfWeek = value;
    }

}
