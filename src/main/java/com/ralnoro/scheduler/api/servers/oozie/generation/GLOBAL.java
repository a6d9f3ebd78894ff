/*
 * Binds a global block of optional defaults, written in the order job-tracker, name-node, job-xml
 * entries, then configuration.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "GLOBAL", propOrder = {"jobTracker", "nameNode", "jobXml", "configuration"} )
public class GLOBAL {

    // Hyphenated element names need explicit annotations; these values are plain strings written
    // as set.
    @XmlElement( name = "job-tracker" )
    protected String jobTracker;
    @XmlElement( name = "name-node" )
    protected String nameNode;
    // Each list entry becomes its own job-xml element, in list order; an empty list writes none.
    @XmlElement( name = "job-xml" )
    protected List<String> jobXml;
    protected CONFIGURATION configuration;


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


    public List<String> getJobXml() {
        // Created on first access so callers append to the returned list; the list has no setter.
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

}
