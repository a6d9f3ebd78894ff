/*
 * JAXB type CASE that declares no fields, so an instance marshals as an empty element.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CASE" )
public class CASE {

}
