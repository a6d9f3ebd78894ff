/*
 * Binds an element whose only data is the required to attribute, a plain string that the getter
 * and setter read and replace unchanged.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "START" )
public class START {

    @XmlAttribute( required = true )
    protected String to;


    public String getTo() {
        return to;
    }


    public void setTo( String value ) {
        this.to = value;
    }

}
