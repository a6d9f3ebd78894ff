/*
 * JAXB type for a coordinator element with a single action child and name, frequency, start, end
 * and timezone attributes, each set through a setter.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "COORDINATOR-APP", propOrder = {"action"} )
public class COORDINATORAPP {

    // Marshalled as the xmlns attribute; every new instance starts with this namespace value
    // unless a caller replaces the public field.
    @XmlAttribute( name = "xmlns" )
    public String xmlns = "uri:oozie:coordinator:0.1";
    @XmlElement( required = true )
    protected ACTION action;
    // The attribute names come from the field names, since no annotation gives a name; each stays
    // null until its setter runs.
    @XmlAttribute( required = true )
    protected String name;
    @XmlAttribute( required = true )
    protected String frequency;
    @XmlAttribute( required = true )
    protected String start;
    @XmlAttribute( required = true )
    protected String end;
    @XmlAttribute( required = true )
    protected String timezone;


    public void setACTION( ACTION value ) {
        this.action = value;
    }


    public void setName( String value ) {
        this.name = value;
    }


    // Callers set the frequency attribute through this method name.
    public void setFreqency( String value ) {
        this.frequency = value;
    }


    public void setStart( String value ) {
        this.start = value;
    }


    public void setEnd( String value ) {
        this.end = value;
    }


    public void setTimezone( String value ) {
        this.timezone = value;
    }

}
