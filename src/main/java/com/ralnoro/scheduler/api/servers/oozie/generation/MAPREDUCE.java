package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "MAP-REDUCE", propOrder = {"jobTracker", "nameNode", "prepare", "streaming", "pipes", "jobXml", "configuration", "configClass", "file", "archive"} )
public class MAPREDUCE {

    @XmlElement( name = "job-tracker" )
    protected String jobTracker;
    @XmlElement( name = "name-node" )
    protected String nameNode;
    protected PREPARE prepare;
    protected STREAMING streaming;
    protected PIPES pipes;
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;
    @XmlElement( name = "config-class" )
    protected String configClass;
    protected List<String> file;
    protected List<String> archive;


    public String getJobTracker() {
        return jobTracker;
    }


    public void setJobTracker( String value ) {
        this.jobTracker = value;
    }


    public String getNameNode() {
        return nameNode;
    }


    public void setNameNode( String value ) {
        this.nameNode = value;
    }


    public PREPARE getPrepare() {
        return prepare;
    }


    public void setPrepare( PREPARE value ) {
        this.prepare = value;
    }


    public STREAMING getStreaming() {
        return streaming;
    }


    public void setStreaming( STREAMING value ) {
        this.streaming = value;
    }


    public PIPES getPipes() {
        return pipes;
    }


    public void setPipes( PIPES value ) {
        this.pipes = value;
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


    public String getConfigClass() {
        return configClass;
    }


    public void setConfigClass( String value ) {
        this.configClass = value;
    }


    public List<String> getFile() {
        if ( file == null )
            file = new ArrayList<>();
        return this.file;
    }


    public List<String> getArchive() {
        if ( archive == null )
            archive = new ArrayList<>();
        return this.archive;
    }

}
