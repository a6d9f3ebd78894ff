package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for actionBaseType complex type: the base of the actions a task runs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionBaseType")
@XmlSeeAlso({
    // Listing the subclasses puts them in a JAXB context built from the base type or from TaskType
    // alone.
    ExecType.class,
    ComHandlerType.class,
    SendEmailType.class,
    ShowMessageType.class
})
public abstract class ActionBaseType {

}
