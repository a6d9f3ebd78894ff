/*
 * Binds a month-selection XML element whose twelve optional children, January through December,
 * each have a field of their own. The class only holds values: JAXB reads and writes the fields
 * directly, and each getter and setter passes its value through unchanged. No state is shared
 * beyond these fields, and the methods may be called in any order.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB use the fields, not the accessors, so logic added to a getter or setter
 * is bypassed when XML is read or written. The empty propOrder lets the month elements appear in
 * any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "monthsType", propOrder = {
    
})
public class MonthsType {

    // Each month field is declared as Object, and the annotation names this class as the bound
    // type. A null field leaves that month's element out when marshalling, and an element that is
    // present unmarshals to a non-null value.
    @XmlElement(name = "January", type = MonthsType.class)
    protected Object january;
    @XmlElement(name = "February", type = MonthsType.class)
    protected Object february;
    @XmlElement(name = "March", type = MonthsType.class)
    protected Object march;
    @XmlElement(name = "April", type = MonthsType.class)
    protected Object april;
    @XmlElement(name = "May", type = MonthsType.class)
    protected Object may;
    @XmlElement(name = "June", type = MonthsType.class)
    protected Object june;
    @XmlElement(name = "July", type = MonthsType.class)
    protected Object july;
    @XmlElement(name = "August", type = MonthsType.class)
    protected Object august;
    @XmlElement(name = "September", type = MonthsType.class)
    protected Object september;
    @XmlElement(name = "October", type = MonthsType.class)
    protected Object october;
    @XmlElement(name = "November", type = MonthsType.class)
    protected Object november;
    @XmlElement(name = "December", type = MonthsType.class)
    protected Object december;

    
    // Returns whatever was last set or unmarshalled, including null.
    public Object getJanuary() {
        return january;
    }

    
    // Passing null drops January from marshalled output, and the other month setters behave the
    // same way.
    public void setJanuary(Object value) {
        this.january = value;
    }


    public Object getFebruary() {
        return february;
    }


    public void setFebruary(Object value) {
        this.february = value;
    }


    public Object getMarch() {
        return march;
    }


    public void setMarch(Object value) {
        this.march = value;
    }


    public Object getApril() {
        return april;
    }


    public void setApril(Object value) {
        this.april = value;
    }

    
    public Object getMay() {
        return may;
    }


    public void setMay(Object value) {
        this.may = value;
    }

    
    public Object getJune() {
        return june;
    }

    
    public void setJune(Object value) {
        this.june = value;
    }

    
    public Object getJuly() {
        return july;
    }

    
    public void setJuly(Object value) {
        this.july = value;
    }

    
    public Object getAugust() {
        return august;
    }

    
    public void setAugust(Object value) {
        this.august = value;
    }

    
    public Object getSeptember() {
        return september;
    }

    
    public void setSeptember(Object value) {
        this.september = value;
    }

    
    public Object getOctober() {
        return october;
    }

    
    public void setOctober(Object value) {
        this.october = value;
    }

    
    public Object getNovember() {
        return november;
    }

    
    public void setNovember(Object value) {
        this.november = value;
    }

    
    public Object getDecember() {
        return december;
    }

    
    public void setDecember(Object value) {
        this.december = value;
    }

}
