package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CASE", propOrder = {"value"} )
public class CASE {

    @XmlValue
    protected String value;
    @XmlAttribute( required = true )
    protected String to;


    public String getValue() {
        return value;
    }


    public void setValue( String value ) {
        this.value = value;
    }


    public String getTo() {
        return to;
    }


    public void setTo( String value ) {
        this.to = value;
    }

}
