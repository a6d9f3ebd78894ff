/*
 * Describes an action that runs a command: two JAXB-bound text elements, Command then Arguments,
 * in the order propOrder fixes.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for execType complex type: a program the task runs, with its arguments.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "execType", propOrder = {
    "command",
    "arguments"
})
public class ExecType
    extends ActionBaseType
{

    // The schema requires this element, so a written action should carry a command. Arguments is
    // optional and is left out when null.
    @XmlElement(name = "Command", required = true)
    protected String command;
    @XmlElement(name = "Arguments")
    protected String arguments;

    
    public void setCommand(String value) {
        this.command = value;
    }

    
    public void setArguments(String value) {
        this.arguments = value;
    }

}
