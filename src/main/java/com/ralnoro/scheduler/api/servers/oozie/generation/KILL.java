/*
 * Binds a kill node: a required name attribute plus a required message child element written as
 * element text.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "KILL", propOrder = {"message"} )
public class KILL {

    // propOrder names only message because name is an attribute, and attributes take no part in
    // element ordering.
    @XmlElement( required = true )
    protected String message;
    @XmlAttribute( required = true )
    protected String name;


    public String getMessage() {
        return message;
    }


    public void setMessage( String value ) {
        this.message = value;
    }


    public String getName() {
        return name;
    }


    public void setName( String value ) {
        this.name = value;
    }

}
