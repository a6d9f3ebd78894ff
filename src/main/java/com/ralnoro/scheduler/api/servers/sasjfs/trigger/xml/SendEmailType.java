package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sendEmailType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="sendEmailType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://schemas.microsoft.com/windows/2004/02/mit/task}actionBaseType">
 *       &lt;sequence>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Server"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Subject" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}To" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Cc" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Bcc" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}ReplyTo" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}From" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}HeaderFields" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Body" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Attachments" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendEmailType", propOrder = {
    "server",
    "subject",
    "to",
    "cc",
    "bcc",
    "replyTo",
    "from",
    "headerFields",
    "body",
    "attachments"
})
public class SendEmailType
    extends ActionBaseType
{

    // These elements are written after those inherited from ActionBaseType, in this fixed order:
    // Server, Subject, To, Cc, Bcc, ReplyTo, From, HeaderFields, Body, Attachments. Every name in
    // propOrder must match a field here. Renaming a field without updating propOrder makes the
    // JAXB context fail to build. Server is the only element the schema requires.
    @XmlElement(name = "Server", required = true)
    protected String server;
    // Every optional element stays null when absent from the input, and a null optional field is
    // left out on output.
    @XmlElement(name = "Subject")
    protected String subject;
    // To, Cc, Bcc, ReplyTo and From are each one string element. Several recipients have to share
    // a single value, because no list is kept here.
    @XmlElement(name = "To")
    protected String to;
    @XmlElement(name = "Cc")
    protected String cc;
    @XmlElement(name = "Bcc")
    protected String bcc;
    @XmlElement(name = "ReplyTo")
    protected String replyTo;
    @XmlElement(name = "From")
    protected String from;
    // HeaderFields and Attachments are nested objects that no constructor creates. They stay null
    // until set or read from XML, so check for null before reaching into them.
    @XmlElement(name = "HeaderFields")
    protected HeaderFieldsType headerFields;
    // Body is written as element text. Characters such as < and & are escaped on output and
    // restored on read.
    @XmlElement(name = "Body")
    protected String body;
    @XmlElement(name = "Attachments")
    protected AttachmentsType attachments;

    /**
     * Gets the value of the server property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServer() {
        return server;
    }

    /**
     * Sets the value of the server property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServer(String value) {
        // Accepts any value, including null, without a check.
        this.server = value;
    }

    /**
     * Gets the value of the subject property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * Gets the value of the to property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTo() {
        return to;
    }

    /**
     * Sets the value of the to property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTo(String value) {
        this.to = value;
    }

    /**
     * Gets the value of the cc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCc() {
        return cc;
    }

    /**
     * Sets the value of the cc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCc(String value) {
        this.cc = value;
    }

    /**
     * Gets the value of the bcc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBcc() {
        return bcc;
    }

    /**
     * Sets the value of the bcc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBcc(String value) {
        this.bcc = value;
    }

    /**
     * Gets the value of the replyTo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReplyTo() {
        return replyTo;
    }

    /**
     * Sets the value of the replyTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReplyTo(String value) {
        this.replyTo = value;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
    }

    /**
     * Gets the value of the headerFields property.
     * 
     * @return
     *     possible object is
     *     {@link HeaderFieldsType }
     *     
     */
    public HeaderFieldsType getHeaderFields() {
        return headerFields;
    }

    /**
     * Sets the value of the headerFields property.
     * 
     * @param value
     *     allowed object is
     *     {@link HeaderFieldsType }
     *     
     */
    public void setHeaderFields(HeaderFieldsType value) {
        this.headerFields = value;
    }

    /**
     * Gets the value of the body property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the value of the body property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBody(String value) {
        this.body = value;
    }

    /**
     * Gets the value of the attachments property.
     * 
     * @return
     *     possible object is
     *     {@link AttachmentsType }
     *     
     */
    public AttachmentsType getAttachments() {
        return attachments;
    }

    /**
     * Sets the value of the attachments property.
     * 
     * @param value
     *     allowed object is
     *     {@link AttachmentsType }
     *     
     */
    public void setAttachments(AttachmentsType value) {
        this.attachments = value;
    }

}
