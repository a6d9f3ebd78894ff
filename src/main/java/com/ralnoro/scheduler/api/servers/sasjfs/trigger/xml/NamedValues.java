/*
 * Wraps a list of NamedValue entries bound to repeated Value elements.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "namedValues", propOrder = {
    "value"
})
public class NamedValues {

    @XmlElement(name = "Value", required = true)
    protected List<NamedValue> value;

    
    // Creates the list on the first call and returns the live list, so callers add entries to it
    // directly; there is no setter.
    public List<NamedValue> getValue() {
        if (value == null) {
            value = new ArrayList<NamedValue>();
        }
        return this.value;
    }

}
