/*
 * JAXB type for a workflow element whose only child is the required app-path element, set through
 * setAppPath.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "WORKFLOW", propOrder = {"appPath"} )
public class WORKFLOW {

    @XmlElement( name = "app-path", required = true )
    protected String appPath;


    public void setAppPath( String value ) {
        this.appPath = value;
    }

}
