package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "PREPARE", propOrder = {"delete", "mkdir"} )
public class PREPARE {

    protected List<DELETE> delete;
    protected List<MKDIR> mkdir;


    public List<DELETE> getDelete() {
        if ( delete == null )
            delete = new ArrayList<>();
        return this.delete;
    }


    public List<MKDIR> getMkdir() {
        if ( mkdir == null )
            mkdir = new ArrayList<>();
        return this.mkdir;
    }

}
