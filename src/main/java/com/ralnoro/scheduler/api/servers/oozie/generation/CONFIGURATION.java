/*
 * JAXB type holding an ordered list of name/value properties; callers fill it through getProperty,
 * and JAXB reads the fields directly.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CONFIGURATION", propOrder = {"property"} )
public class CONFIGURATION {

    // Stays null until getProperty is first called; each entry marshals as one repeated property
    // element.
    @XmlElement( required = true )
    protected List<CONFIGURATION.Property> property;


    // Creates the list on first use and returns the live list, so adding to it changes what is
    // marshalled.
    public List<CONFIGURATION.Property> getProperty() {
        if ( property == null )
            property = new ArrayList<>();
        return this.property;
    }


    // One entry, written with its name element before its value element, as propOrder fixes.
    @XmlAccessorType( XmlAccessType.FIELD )
    @XmlType( name = "", propOrder = {"name", "value"} )
    public static class Property {

        @XmlElement( required = true )
        protected String name;
        @XmlElement( required = true )
        protected String value;


        public void setName( String value ) {
            this.name = value;
        }


        public void setValue( String value ) {
            this.value = value;
        }

    }

}
