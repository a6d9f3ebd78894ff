/*
 * Adds an optional Delay element, bound as an XML duration, to the shared trigger base type.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "registrationTriggerType", propOrder = {
    "delay"
})
public class RegistrationTriggerType
    extends TriggerBaseType
{

    // PT0M is only a schema default; the getter returns null, not a zero duration, when no delay
    // was set or parsed.
    @XmlElement(name = "Delay", defaultValue = "PT0M")
    protected Duration delay;

    
    public Duration getDelay() {
        return delay;
    }

    
    public void setDelay(Duration value) {
        this.delay = value;
    }

}
