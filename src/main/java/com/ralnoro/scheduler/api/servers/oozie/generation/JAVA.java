package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "JAVA", propOrder = {"jobTracker", "nameNode", "prepare", "jobXml", "configuration", "mainClass", "javaOpts", "javaOpt", "arg", "file", "archive", "captureOutput"} )
public class JAVA {

    @XmlElement( name = "job-tracker" )
    protected String jobTracker;
    @XmlElement( name = "name-node" )
    protected String nameNode;
    protected PREPARE prepare;
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;
    @XmlElement( name = "main-class", required = true )
    protected String mainClass;
    @XmlElement( name = "java-opts" )
    protected String javaOpts;
    @XmlElement( name = "java-opt" )
    protected List<String> javaOpt;
    protected List<String> arg;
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


    public String getMainClass() {
        return mainClass;
    }


    public void setMainClass( String value ) {
        this.mainClass = value;
    }


    public String getJavaOpts() {
        return javaOpts;
    }


    public void setJavaOpts( String value ) {
        this.javaOpts = value;
    }


    public List<String> getJavaOpt() {
        if ( javaOpt == null )
            javaOpt = new ArrayList<>();
        return this.javaOpt;
    }


    public List<String> getArg() {
        if ( arg == null )
            arg = new ArrayList<>();
        return this.arg;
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
