package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for actionsType complex type: the Exec, ComHandler, SendEmail or ShowMessage
 * actions of a task, in the order they run.
 */
@XmlRootElement(name = "Actions")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionsType", propOrder = {
    "actionGroup"
})
public class ActionsType {

    // On reading, the element name picks the class; on writing, the class picks the element name.
    // An action class not listed here cannot be marshalled.
    @XmlElements({
        @XmlElement(name = "Exec", type = ExecType.class),
        @XmlElement(name = "ComHandler", type = ComHandlerType.class),
        @XmlElement(name = "SendEmail", type = SendEmailType.class),
        @XmlElement(name = "ShowMessage", type = ShowMessageType.class)
    })
    protected List<ActionBaseType> actionGroup;

    /**
     * Gets the live list of the actions; add to it to add an action.
     */
    public List<ActionBaseType> getActionGroup() {
        // The list is created on first use so callers can add to it without a null check. An empty
        // list writes no action elements.
        if (actionGroup == null) {
            actionGroup = new ArrayList<ActionBaseType>();
        }
        return this.actionGroup;
    }

}
