package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sessionStateChangeType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="sessionStateChangeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ConsoleConnect"/>
 *     &lt;enumeration value="ConsoleDisconnect"/>
 *     &lt;enumeration value="RemoteConnect"/>
 *     &lt;enumeration value="RemoteDisconnect"/>
 *     &lt;enumeration value="SessionLock"/>
 *     &lt;enumeration value="SessionUnlock"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "sessionStateChangeType")
@XmlEnum
public enum SessionStateChangeType {


    /**
     * Local computer connection.
     * 
     */
    @XmlEnumValue("ConsoleConnect")
    CONSOLE_CONNECT("ConsoleConnect"),

    /**
     * Local computer disconnection.
     * 
     */
    @XmlEnumValue("ConsoleDisconnect")
    CONSOLE_DISCONNECT("ConsoleDisconnect"),

    /**
     * Remote computer connection.
     * 
     */
    @XmlEnumValue("RemoteConnect")
    REMOTE_CONNECT("RemoteConnect"),

    /**
     * Remote computer disconnection.
     * 
     */
    @XmlEnumValue("RemoteDisconnect")
    REMOTE_DISCONNECT("RemoteDisconnect"),

    /**
     * Workstation lock.
     * 
     */
    @XmlEnumValue("SessionLock")
    SESSION_LOCK("SessionLock"),

    /**
     * Workstation unlock.
     * 
     */
    @XmlEnumValue("SessionUnlock")
    SESSION_UNLOCK("SessionUnlock");
    private final String value;

    SessionStateChangeType(String v) {
        value = v;
    }

    /**
     * Returns the XML spelling, which differs from name(). For example, SESSION_UNLOCK.value() is
     * "SessionUnlock".
     */
    public String value() {
        return value;
    }

    /**
     * Looks up by XML spelling, exactly and case-sensitively. For example,
     * fromValue("SessionLock") returns SESSION_LOCK, while "SESSION_LOCK" or "sessionlock" throw.
     * Null matches nothing and also throws IllegalArgumentException.
     */
    public static SessionStateChangeType fromValue(String v) {
        for (SessionStateChangeType c: SessionStateChangeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
