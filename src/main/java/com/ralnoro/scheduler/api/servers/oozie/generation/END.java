/*
 * JAXB type for an end element carrying only a name attribute, read and written through the getter
 * and setter.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "END" )
public class END {

    /**
     * Marshalled as the name attribute; null until setName is called.
     */
    @XmlAttribute( required = true )
    protected String name;


    public String getName() {
        return name;
    }


    public void setName( String value ) {
        this.name = value;
    }

}
