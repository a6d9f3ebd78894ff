/*
 * Binds a pipes block of six optional string child elements, written in the order map, reduce,
 * inputformat, partitioner, writer, program, whatever order they are set in.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "PIPES", propOrder = {"map", "reduce", "inputformat", "partitioner", "writer", "program"} )
public class PIPES {

    // Each field binds to an element of the same name. A null value omits that element, and other
    // values are written as given, without checks.
    protected String map;
    protected String reduce;
    protected String inputformat;
    protected String partitioner;
    protected String writer;
    // Program is last in propOrder, so it is written after any of the other five elements that are
    // set.
    protected String program;


    public String getMap() {
        return map;
    }


    public void setMap( String value ) {
        this.map = value;
    }


    public String getReduce() {
        return reduce;
    }


    public void setReduce( String value ) {
        this.reduce = value;
    }


    public String getInputformat() {
        return inputformat;
    }


    public void setInputformat( String value ) {
        this.inputformat = value;
    }


    public String getPartitioner() {
        return partitioner;
    }


    public void setPartitioner( String value ) {
        this.partitioner = value;
    }


    public String getWriter() {
        return writer;
    }


    public void setWriter( String value ) {
        this.writer = value;
    }


    public String getProgram() {
        return program;
    }


    public void setProgram( String value ) {
        this.program = value;
    }

}
