/*
 * Binds one security principal element: user or group identity, display name, logon and run-level
 * settings, token SID type and required privileges, plus an id attribute. Every part is optional.
 * JAXB fills the fields directly, and the accessors only pass values through.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The empty propOrder lets the child elements appear in any order, and FIELD access means any
 * setter logic is skipped during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "principalType", propOrder = {
    
})
public class PrincipalType {

    // UserId and GroupId are stored independently; nothing here stops both from being set at once.
    @XmlElement(name = "UserId")
    protected String userId;
    @XmlElement(name = "LogonType")
    protected LogonType logonType;
    @XmlElement(name = "GroupId")
    protected String groupId;
    @XmlElement(name = "DisplayName")
    protected String displayName;
    @XmlElement(name = "RunLevel")
    protected RunLevelType runLevel;
    @XmlElement(name = "ProcessTokenSidType")
    protected ProcessTokenSidType processTokenSidType;
    // A null value omits the RequiredPrivileges element.
    @XmlElement(name = "RequiredPrivileges")
    protected RequiredPrivilegesType requiredPrivileges;
    // Whitespace in the id attribute is collapsed before use. As an XML ID, the value must be
    // unique within the whole document, because JAXB resolves ID references against it.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    
    public String getUserId() {
        return userId;
    }

    
    public void setUserId(String value) {
        this.userId = value;
    }

    
    public LogonType getLogonType() {
        return logonType;
    }

    
    public void setLogonType(LogonType value) {
        this.logonType = value;
    }

    
    public String getGroupId() {
        return groupId;
    }

    
    public void setGroupId(String value) {
        this.groupId = value;
    }

    
    public String getDisplayName() {
        return displayName;
    }

    
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    
    public RunLevelType getRunLevel() {
        return runLevel;
    }

    
    public void setRunLevel(RunLevelType value) {
        this.runLevel = value;
    }

    
    public ProcessTokenSidType getProcessTokenSidType() {
        return processTokenSidType;
    }

    
    public void setProcessTokenSidType(ProcessTokenSidType value) {
        this.processTokenSidType = value;
    }

    
    public RequiredPrivilegesType getRequiredPrivileges() {
        return requiredPrivileges;
    }

    
    public void setRequiredPrivileges(RequiredPrivilegesType value) {
        this.requiredPrivileges = value;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String value) {
        this.id = value;
    }

}
