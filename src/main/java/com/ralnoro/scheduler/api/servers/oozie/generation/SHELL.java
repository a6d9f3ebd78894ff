/*
 * JAXB type for a shell action: single values go through setters, repeated ones are appended to
 * lists the getters create on demand, and propOrder fixes the order of the child elements.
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
@XmlType( name = "SHELL", propOrder = {"jobTracker", "nameNode", "jobXml", "configuration", "exec", "argument", "envVar", "file"} )
public class SHELL {

    // Marshalled as the xmlns attribute, set to this namespace on every new instance.
    @XmlAttribute( name = "xmlns" )
    public String xmlns = "uri:oozie:shell-action:0.2";
    // The hyphenated element names here and below come from the XmlElement names, not the field
    // names.
    @XmlElement( name = "job-tracker" )
    protected String jobTracker;
    @XmlElement( name = "name-node" )
    protected String nameNode;
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;
    // The only child marked required; nothing here gives it a value, so callers set it through
    // setExec.
    @XmlElement( required = true )
    protected String exec;
    // Each list entry becomes one repeated element; a list left null writes no elements at all.
    protected List<String> argument;
    @XmlElement( name = "env-var" )
    protected List<String> envVar;
    protected List<String> file;


    public void setJobTracker( String value ) {
        this.jobTracker = value;
    }


    public void setNameNode( String value ) {
        this.nameNode = value;
    }


    // Creates the list on first use and returns it live, so adding to it changes the output; the
    // other list getters work the same way.
    public List<String> getJobXml() {
        if ( jobXml == null )
            jobXml = new ArrayList<>();
        return this.jobXml;
    }


    public void setConfiguration( CONFIGURATION value ) {
        this.configuration = value;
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

}
