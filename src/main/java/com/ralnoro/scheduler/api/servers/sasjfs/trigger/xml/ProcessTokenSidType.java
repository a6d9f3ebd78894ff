/*
 * Maps the two literals None and Unrestricted of a processTokenSidType element to enum constants.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "processTokenSidType")
@XmlEnum
public enum ProcessTokenSidType {

    @XmlEnumValue("None")
    NONE("None"),
    @XmlEnumValue("Unrestricted")
    UNRESTRICTED("Unrestricted");
    private final String value;


    private ProcessTokenSidType(String v) {
        value = v;
    }

    
    public String value() {
        return value;
    }

    
    /**
     * Requires an exact, case-sensitive match: "None" gives NONE, while "none" or null throws
     * IllegalArgumentException with the input as its message.
     */
    public static ProcessTokenSidType fromValue(String v) {
        for (ProcessTokenSidType c: ProcessTokenSidType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
