/*
 * Binds how a trigger repeats: a required interval, an optional total duration and whether to stop
 * at the end of that duration. The three elements may appear in any order.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repetitionType", propOrder = {
    
})
public class RepetitionType {

    // The required flag applies to the schema only; the setter still accepts null.
    @XmlElement(name = "Interval", required = true)
    protected Duration interval;
    @XmlElement(name = "Duration")
    protected Duration duration;
    // The boxed Boolean keeps an absent element distinct from false. An absent element leaves
    // null, so isStopAtDurationEnd can return null, and unboxing that into a boolean throws
    // NullPointerException.
    @XmlElement(name = "StopAtDurationEnd", defaultValue = "false")
    protected Boolean stopAtDurationEnd;

    
    public Duration getInterval() {
        return interval;
    }

    
    public void setInterval(Duration value) {
        this.interval = value;
    }

    
    public Duration getDuration() {
        return duration;
    }

    
    public void setDuration(Duration value) {
        this.duration = value;
    }

    
    public Boolean isStopAtDurationEnd() {
        return stopAtDurationEnd;
    }

    
    public void setStopAtDurationEnd(Boolean value) {
        this.stopAtDurationEnd = value;
    }

}
