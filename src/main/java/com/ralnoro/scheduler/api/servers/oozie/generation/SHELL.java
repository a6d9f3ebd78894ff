package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SHELL", propOrder = {"jobTracker", "nameNode", "prepare", "jobXml", "configuration", "exec", "argument", "envVar", "file", "archive", "captureOutput"} )
public class SHELL {

    @XmlAttribute( name = "xmlns" )
    public String xmlns = "uri:oozie:shell-action:0.2";
    @XmlElement( name = "job-tracker" )
    protected String jobTracker;
    @XmlElement( name = "name-node" )
    protected String nameNode;
    protected PREPARE prepare;
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;
    @XmlElement( required = true )
    protected String exec;
    protected List<String> argument;
    @XmlElement( name = "env-var" )
    protected List<String> envVar;
    protected List<String> file;
    protected List<String> archive;
    @XmlElement( name = "capture-output" )
    protected FLAG captureOutput;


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


    public String getExec() {
        return exec;
    }


    public void setExec( String value ) {
        this.exec = value;
    }


    public List<String> getArgument() {
        if ( argument == null )
            argument = new ArrayList<>();
        return this.argument;
    }


    public List<String> getEnvVar() {
        if ( envVar == null )
            envVar = new ArrayList<>();
        return this.envVar;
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


    public FLAG getCaptureOutput() {
        return captureOutput;
    }


    public void setCaptureOutput( FLAG value ) {
        this.captureOutput = value;
    }

}
