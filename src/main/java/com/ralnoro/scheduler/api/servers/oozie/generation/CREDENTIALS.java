/*
 * Wraps a repeated credential element list that has no setter; callers add entries through the
 * live list the getter returns.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CREDENTIALS", propOrder = {"credential"} )
public class CREDENTIALS {

    protected List<CREDENTIAL> credential;


    public List<CREDENTIAL> getCredential() {
        // The list is created on first access, so the getter never returns null.
        if ( credential == null )
            credential = new ArrayList<>();
        return this.credential;
    }

}
