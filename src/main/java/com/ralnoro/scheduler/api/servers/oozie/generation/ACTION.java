/*
 * Binds one workflow action node to XML through JAXB field access: each protected field becomes a
 * child element or attribute, and the getters and setters only read or replace those fields. The
 * propOrder list fixes the child order on output. So shell is written before map-reduce, pig,
 * sub-workflow, fs and java, even though the fields are declared in a different order. The ok and
 * error transitions come after the action body.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "ACTION", propOrder = {"shell", "mapReduce", "pig", "subWorkflow", "fs", "java", "other", "ok", "error", "any"} )
public class ACTION {

    // The Java field name cannot carry the hyphen, so without this annotation the element would be
    // written as mapReduce.
    @XmlElement( name = "map-reduce" )
    protected MAPREDUCE mapReduce;
    protected PIG pig;
    @XmlElement( name = "sub-workflow" )
    protected SUBWORKFLOW subWorkflow;
    protected FS fs;
    // Unannotated fields like this one bind to an element named after the field itself.
    protected SHELL shell;

    protected JAVA java;

    // With lax set, an unknown child whose element name is registered with the JAXB context is
    // unmarshalled into its bound class; any other is kept as a DOM element.
    @XmlAnyElement(lax = true)
    protected Object other;
    // Required in the schema metadata; the name of the next node is held in the ACTIONTRANSITION's
    // to attribute.
    @XmlElement( required = true )
    protected ACTIONTRANSITION ok;
    @XmlElement( required = true )
    protected ACTIONTRANSITION error;
    @XmlAnyElement( lax = true )
    protected Object any;
    @XmlAttribute( required = true )
    protected String name;
    @XmlAttribute
    protected String cred;
    // These attributes are plain strings, so retry values are written exactly as set, with no
    // numeric check.
    @XmlAttribute( name = "retry-max" )
    protected String retryMax;
    @XmlAttribute( name = "retry-interval" )
    protected String retryInterval;


    public MAPREDUCE getMapReduce() {
        return mapReduce;
    }


    public void setMapReduce( MAPREDUCE value ) {
        this.mapReduce = value;
    }


    public PIG getPig() {
        return pig;
    }


    public void setPig( PIG value ) {
        this.pig = value;
    }


    public SUBWORKFLOW getSubWorkflow() {
        return subWorkflow;
    }


    public void setSubWorkflow( SUBWORKFLOW value ) {
        this.subWorkflow = value;
    }


    public FS getFs() {
        return fs;
    }


    public void setFs( FS value ) {
        this.fs = value;
    }


    public void setShell( SHELL shell ) {
        this.shell = shell;
    }


    public SHELL getShell() {
        return shell;
    }


    public JAVA getJava() {
        return java;
    }


    public void setJava( JAVA value ) {
        this.java = value;
    }


    public Object getOther() {
        return other;
    }


    public void setOther( Object value ) {
        this.other = value;
    }


    public ACTIONTRANSITION getOk() {
        return ok;
    }


    public void setOk( ACTIONTRANSITION value ) {
        this.ok = value;
    }


    public ACTIONTRANSITION getError() {
        return error;
    }


    public void setError( ACTIONTRANSITION value ) {
        this.error = value;
    }


    public Object getAny() {
        return any;
    }


    public void setAny( Object value ) {
        this.any = value;
    }


    public String getName() {
        return name;
    }


    public void setName( String value ) {
        this.name = value;
    }


    public String getCred() {
        return cred;
    }


    public void setCred( String value ) {
        this.cred = value;
    }


    public String getRetryMax() {
        return retryMax;
    }


    public void setRetryMax( String value ) {
        this.retryMax = value;
    }


    public String getRetryInterval() {
        return retryInterval;
    }


    public void setRetryInterval( String value ) {
        this.retryInterval = value;
    }

}
