/*
 * JAXB type PARAMETERS with no fields of its own; its nested Property type also declares none.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "PARAMETERS" )
public class PARAMETERS {

    @XmlAccessorType( XmlAccessType.FIELD )
    @XmlType( name = "" )
    public static class Property {

    }

}
