package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for logonType: how the task's principal logs on. Password: the task runs with the stored
 * password whether or not the user is logged on.
 */
@XmlType(name = "logonType")
@XmlEnum
public enum LogonType {

    /**
     * The XML text must match "Password" exactly, including case. Any other text does not map to
     * this constant.
     */
    @XmlEnumValue("Password")
    PASSWORD

}
