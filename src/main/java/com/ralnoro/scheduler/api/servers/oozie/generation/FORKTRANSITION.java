/*
 * Binds one fork path element whose only content is the required start attribute, stored as a
 * plain string and read or replaced through the accessors.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "FORK_TRANSITION" )
public class FORKTRANSITION {

    @XmlAttribute( required = true )
    protected String start;


    public String getStart() {
        return start;
    }


    public void setStart( String value ) {
        this.start = value;
    }

}
