/*
 * JAXB type for a credential element with required name and type attributes and no child content.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CREDENTIAL" )
public class CREDENTIAL {

    @XmlAttribute( required = true )
    protected String name;
    @XmlAttribute( required = true )
    protected String type;


    public void setName( String value ) {
        this.name = value;
    }


    public void setType( String value ) {
        this.type = value;
    }


    /**
     * Nested JAXB type that declares no fields.
     */
    @XmlAccessorType( XmlAccessType.FIELD )
    @XmlType( name = "" )
    public static class Property {

    }

}
