package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SWITCH", propOrder = {"_case", "_default"} )
public class SWITCH {

    @XmlElement( name = "case", required = true )
    protected List<CASE> _case;
    @XmlElement( name = "default", required = true )
    protected DEFAULT _default;


    public List<CASE> getCase() {
        if ( _case == null )
            _case = new ArrayList<>();
        return this._case;
    }


    public DEFAULT getDefault() {
        return _default;
    }


    public void setDefault( DEFAULT value ) {
        this._default = value;
    }

}
