package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for runLevelType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="runLevelType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="LeastPrivilege"/>
 *     &lt;enumeration value="HighestAvailable"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "runLevelType")
@XmlEnum
public enum RunLevelType {


    /**
     * Run on least privilege.
     * 
     */
    @XmlEnumValue("LeastPrivilege")
    LEAST_PRIVILEGE("LeastPrivilege"),

    /**
     * Run on highest available privileges.
     * 
     */
    @XmlEnumValue("HighestAvailable")
    HIGHEST_AVAILABLE("HighestAvailable");
    private final String value;

    RunLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML spelling exactly and case-sensitively, not the constant name. For example,
     * fromValue("LeastPrivilege") gives LEAST_PRIVILEGE, while "LEAST_PRIVILEGE" throws. Null
     * matches nothing and also throws IllegalArgumentException, carrying the input as its message.
     */
    public static RunLevelType fromValue(String v) {
        for (RunLevelType c: RunLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
