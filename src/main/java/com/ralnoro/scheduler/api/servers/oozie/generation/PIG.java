package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "PIG", propOrder = {"jobTracker", "nameNode", "prepare", "jobXml", "configuration", "script", "param", "argument", "file", "archive"} )
public class PIG {

    @XmlElement( name = "job-tracker" )
    protected String jobTracker;
    @XmlElement( name = "name-node" )
    protected String nameNode;
    protected PREPARE prepare;
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;
    @XmlElement( required = true )
    protected String script;
    protected List<String> param;
    protected List<String> argument;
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


    public String getScript() {
        return script;
    }


    public void setScript( String value ) {
        this.script = value;
    }


    public List<String> getParam() {
        if ( param == null )
            param = new ArrayList<>();
        return this.param;
    }


    public List<String> getArgument() {
        if ( argument == null )
            argument = new ArrayList<>();
        return this.argument;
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
