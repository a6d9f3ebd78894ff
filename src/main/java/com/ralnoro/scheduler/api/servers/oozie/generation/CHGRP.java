/*
 * Binds a change-group step with required path and group attributes and an optional recursive
 * child element, whose presence alone carries meaning because FLAG has no content.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CHGRP", propOrder = {"recursive"} )
public class CHGRP {

    // Null leaves the recursive element out; any FLAG instance writes it as an empty element.
    protected FLAG recursive;
    @XmlAttribute( required = true )
    protected String path;
    @XmlAttribute( required = true )
    protected String group;
    // Written as the dir-files attribute and kept as an unchecked string.
    @XmlAttribute( name = "dir-files" )
    protected String dirFiles;


    public FLAG getRecursive() {
        return recursive;
    }


    public void setRecursive( FLAG value ) {
        this.recursive = value;
    }


    public String getPath() {
        return path;
    }


    public void setPath( String value ) {
        this.path = value;
    }


    public String getGroup() {
        return group;
    }


    public void setGroup( String value ) {
        this.group = value;
    }


    public String getDirFiles() {
        return dirFiles;
    }


    public void setDirFiles( String value ) {
        this.dirFiles = value;
    }

}
