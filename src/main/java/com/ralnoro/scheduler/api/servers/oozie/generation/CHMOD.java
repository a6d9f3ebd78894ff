/*
 * Binds a permission-change step. Path and permissions are required attributes and dir-files is
 * optional. Recursion is expressed only by the presence of an empty recursive child element.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "CHMOD", propOrder = {"recursive"} )
public class CHMOD {

    // Set a new FLAG to emit an empty recursive element, or leave it null to omit it.
    protected FLAG recursive;
    @XmlAttribute( required = true )
    protected String path;
    // Stored as given, so the format of the permissions value is not checked here.
    @XmlAttribute( required = true )
    protected String permissions;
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


    public String getPermissions() {
        return permissions;
    }


    public void setPermissions( String value ) {
        this.permissions = value;
    }


    public String getDirFiles() {
        return dirFiles;
    }


    public void setDirFiles( String value ) {
        this.dirFiles = value;
    }

}
