/*
 * Binds the registration metadata of a task (URI, security descriptor, source, date, author,
 * version, description and documentation), each stored as-is in a field. Every element is
 * optional. JAXB reads and writes the fields directly, and the accessors pass values through
 * without checks.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The empty propOrder allows the eight elements to appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "registrationInfoType", propOrder = {
    
})
public class RegistrationInfoType {

    // The schema types this as anyURI, but the field is a plain String, so no URI syntax check
    // happens here.
    @XmlElement(name = "URI")
    @XmlSchemaType(name = "anyURI")
    protected String uri;
    @XmlElement(name = "SecurityDescriptor")
    protected String securityDescriptor;
    @XmlElement(name = "Source")
    protected String source;
    // Written as an xs:dateTime whose text follows the calendar's set fields; for example, a
    // calendar with no timezone writes no offset.
    @XmlElement(name = "Date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    @XmlElement(name = "Author")
    protected String author;
    @XmlElement(name = "Version")
    protected String version;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Documentation")
    protected String documentation;

    
    // The accessor names use URI in capitals while the field is uri; with FIELD access, the
    // element name comes from the annotation, not from these method names.
    public String getURI() {
        return uri;
    }

    
    public void setURI(String value) {
        this.uri = value;
    }

    
    public String getSecurityDescriptor() {
        return securityDescriptor;
    }

    
    public void setSecurityDescriptor(String value) {
        this.securityDescriptor = value;
    }

    
    public String getSource() {
        return source;
    }

    
    public void setSource(String value) {
        this.source = value;
    }

    
    public XMLGregorianCalendar getDate() {
        return date;
    }

    
    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    
    public String getAuthor() {
        return author;
    }

    
    public void setAuthor(String value) {
        this.author = value;
    }

    
    public String getVersion() {
        return version;
    }

    
    public void setVersion(String value) {
        this.version = value;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String value) {
        this.description = value;
    }

    
    public String getDocumentation() {
        return documentation;
    }

    
    public void setDocumentation(String value) {
        this.documentation = value;
    }

}
