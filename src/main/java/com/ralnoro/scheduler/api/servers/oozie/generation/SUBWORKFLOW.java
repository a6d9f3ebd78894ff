package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SUB-WORKFLOW", propOrder = {"appPath", "propagateConfiguration", "configuration"} )
public class SUBWORKFLOW {

    @XmlElement( name = "app-path", required = true )
    protected String appPath;
    @XmlElement( name = "propagate-configuration" )
    protected FLAG propagateConfiguration;
    protected CONFIGURATION configuration;


    public String getAppPath() {
        return appPath;
    }


    public void setAppPath( String value ) {
        this.appPath = value;
    }


    public FLAG getPropagateConfiguration() {
        return propagateConfiguration;
    }


    public void setPropagateConfiguration( FLAG value ) {
        this.propagateConfiguration = value;
    }


    public CONFIGURATION getConfiguration() {
        return configuration;
    }


    public void setConfiguration( CONFIGURATION value ) {
        this.configuration = value;
    }

}
