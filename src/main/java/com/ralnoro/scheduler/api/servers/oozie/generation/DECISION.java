/*
 * Binds a decision node: a required name attribute plus one required child element named switch.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "DECISION", propOrder = {"_switch"} )
public class DECISION {

    // The leading underscore avoids the Java keyword switch, and the annotation restores the
    // element name; propOrder must list the field name _switch, not the XML name.
    @XmlElement( name = "switch", required = true )
    protected SWITCH _switch;
    @XmlAttribute( required = true )
    protected String name;


    public SWITCH getSwitch() {
        return _switch;
    }


    public void setSwitch( SWITCH value ) {
        this._switch = value;
    }


    public String getName() {
        return name;
    }


    public void setName( String value ) {
        this.name = value;
    }

}
