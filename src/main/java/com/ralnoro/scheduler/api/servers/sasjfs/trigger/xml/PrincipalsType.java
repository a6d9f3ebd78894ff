/*
 * Wraps the single required Principal element of a principals element.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "principalsType", propOrder = {
    "principal"
})
public class PrincipalsType {

    @XmlElement(name = "Principal", required = true)
    protected PrincipalType principal;

    // Starts with an empty PrincipalType, so getPrincipal stays non-null until setPrincipal(null)
    // is called; unmarshalling replaces it with the parsed principal.
    public PrincipalsType() {
        this.principal = new PrincipalType();
    }
    
    public PrincipalType getPrincipal() {
        return principal;
    }

    
    public void setPrincipal(PrincipalType value) {
        this.principal = value;
    }

}
