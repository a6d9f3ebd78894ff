/*
 * Maps the four textual policy values of a multipleInstancesPolicyType element to enum constants
 * and back.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "multipleInstancesPolicyType")
@XmlEnum
public enum MultipleInstancesPolicyType {

    @XmlEnumValue("Parallel")
    PARALLEL("Parallel"),
    @XmlEnumValue("Queue")
    QUEUE("Queue"),
    @XmlEnumValue("IgnoreNew")
    IGNORE_NEW("IgnoreNew"),
    @XmlEnumValue("StopExisting")
    STOP_EXISTING("StopExisting");
    /**
     * Holds the exact XML literal that fromValue compares against.
     */
    private final String value;


    private MultipleInstancesPolicyType(String v) {
        value = v;
    }

    
    public String value() {
        return value;
    }

    
    /**
     * Searches all constants linearly with a case-sensitive comparison: "IgnoreNew" returns
     * IGNORE_NEW, while "ignorenew" or null throws IllegalArgumentException with the input as its
     * message.
     */
    public static MultipleInstancesPolicyType fromValue(String v) {
        for (MultipleInstancesPolicyType c: MultipleInstancesPolicyType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
