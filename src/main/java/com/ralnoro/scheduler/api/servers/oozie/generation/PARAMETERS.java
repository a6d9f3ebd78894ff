package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "PARAMETERS", propOrder = {"property"} )
public class PARAMETERS {

    @XmlElement( required = true )
    protected List<PARAMETERS.Property> property;


    public List<PARAMETERS.Property> getProperty() {
        if ( property == null )
            property = new ArrayList<>();
        return this.property;
    }


    @XmlAccessorType( XmlAccessType.FIELD )
    @XmlType( name = "", propOrder = {"name", "value", "description"} )
    public static class Property {

        @XmlElement( required = true )
        protected String name;
        protected String value;
        protected String description;


        public String getName() {
            return name;
        }


        public void setName( String value ) {
            this.name = value;
        }


        public String getValue() {
            return value;
        }


        public void setValue( String value ) {
            this.value = value;
        }


        public String getDescription() {
            return description;
        }


        public void setDescription( String value ) {
            this.description = value;
        }

    }

}
