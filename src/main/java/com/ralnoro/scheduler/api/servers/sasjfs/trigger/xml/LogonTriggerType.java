package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for logonTriggerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logonTriggerType")
public class LogonTriggerType
    extends TriggerBaseType
{

}
