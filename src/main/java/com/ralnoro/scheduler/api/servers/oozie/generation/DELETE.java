package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "DELETE" )
public class DELETE {

    @XmlAttribute( required = true )
    protected String path;


    public String getPath() {
        return path;
    }


    public void setPath( String value ) {
        this.path = value;
    }

}
