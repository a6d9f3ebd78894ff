package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "MOVE" )
public class MOVE {

    @XmlAttribute( required = true )
    protected String source;
    @XmlAttribute( required = true )
    protected String target;


    public String getSource() {
        return source;
    }


    public void setSource( String value ) {
        this.source = value;
    }


    public String getTarget() {
        return target;
    }


    public void setTarget( String value ) {
        this.target = value;
    }

}
