/*
 * Binds a controls block of three string child elements, written in the order timeout,
 * concurrency, execution.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CONTROLS", propOrder = {"timeout", "concurrency", "execution"} )
public class CONTROLS {

    // This is the only element marked required; all three values stay strings, so numbers are
    // written exactly as set and never parsed.
    @XmlElement( required = true )
    protected String timeout;
    // A null value omits this element on output.
    protected String concurrency;
    protected String execution;


    public String getTimeout() {
        return timeout;
    }


    public void setTimeout( String value ) {
        this.timeout = value;
    }


    public String getConcurrency() {
        return concurrency;
    }


    public void setConcurrency( String value ) {
        this.concurrency = value;
    }


    public String getExecution() {
        return execution;
    }


    public void setExecution( String value ) {
        this.execution = value;
    }

}
