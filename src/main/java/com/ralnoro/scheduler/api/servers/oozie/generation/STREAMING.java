package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "STREAMING", propOrder = {"mapper", "reducer", "recordReader", "recordReaderMapping", "env"} )
public class STREAMING {

    protected String mapper;
    protected String reducer;
    @XmlElement( name = "record-reader" )
    protected String recordReader;
    @XmlElement( name = "record-reader-mapping" )
    protected List<String> recordReaderMapping;
    protected List<String> env;


    public String getMapper() {
        return mapper;
    }


    public void setMapper( String value ) {
        this.mapper = value;
    }


    public String getReducer() {
        return reducer;
    }


    public void setReducer( String value ) {
        this.reducer = value;
    }


    public String getRecordReader() {
        return recordReader;
    }


    public void setRecordReader( String value ) {
        this.recordReader = value;
    }


    public List<String> getRecordReaderMapping() {
        if ( recordReaderMapping == null )
            recordReaderMapping = new ArrayList<>();
        return this.recordReaderMapping;
    }


    public List<String> getEnv() {
        if ( env == null )
            env = new ArrayList<>();
        return this.env;
    }

}
