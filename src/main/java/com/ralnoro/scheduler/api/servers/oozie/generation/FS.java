package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "FS", propOrder = {"nameNode", "jobXml", "configuration", "deleteOrMkdirOrMove"} )
public class FS {

    @XmlElement( name = "name-node" )
    protected String nameNode;
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;
    @XmlElements( {
            @XmlElement( name = "delete", type = DELETE.class ),
            @XmlElement( name = "mkdir", type = MKDIR.class ),
            @XmlElement( name = "move", type = MOVE.class ),
            @XmlElement( name = "chmod", type = CHMOD.class ),
            @XmlElement( name = "touchz", type = TOUCHZ.class ),
            @XmlElement( name = "chgrp", type = CHGRP.class )
    } )
    protected List<Object> deleteOrMkdirOrMove;


    public String getNameNode() {
        return nameNode;
    }


    public void setNameNode( String value ) {
        this.nameNode = value;
    }


    public List<String> getJobXml() {
        if ( jobXml == null )
            jobXml = new ArrayList<>();
        return this.jobXml;
    }


    public CONFIGURATION getConfiguration() {
        return configuration;
    }


    public void setConfiguration( CONFIGURATION value ) {
        this.configuration = value;
    }


    public List<Object> getDeleteOrMkdirOrMove() {
        if ( deleteOrMkdirOrMove == null )
            deleteOrMkdirOrMove = new ArrayList<>();
        return this.deleteOrMkdirOrMove;
    }

}
