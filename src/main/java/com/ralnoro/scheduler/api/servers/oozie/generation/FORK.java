/*
 * Binds a fork node with a required name attribute and a list of path child elements. Each path is
 * a FORKTRANSITION holding a start attribute.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "FORK", propOrder = {"path"} )
public class FORK {

    // Required in the schema metadata, but nothing here enforces a non-empty list.
    @XmlElement( required = true )
    protected List<FORKTRANSITION> path;
    @XmlAttribute( required = true )
    protected String name;


    public List<FORKTRANSITION> getPath() {
        // Created lazily so callers add paths directly; there is no setter.
        if ( path == null )
            path = new ArrayList<>();
        return this.path;
    }


    public String getName() {
        return name;
    }


    public void setName( String value ) {
        this.name = value;
    }

}
