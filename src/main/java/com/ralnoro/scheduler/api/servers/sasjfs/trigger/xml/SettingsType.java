package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

/**
 * <p>Java class for settingsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="settingsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}AllowStartOnDemand" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}RestartOnFailure" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}MultipleInstancesPolicy" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}DisallowStartIfOnBatteries" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}StopIfGoingOnBatteries" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}AllowHardTerminate" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}StartWhenAvailable" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}NetworkProfileName" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}RunOnlyIfNetworkAvailable" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}WakeToRun" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Enabled" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Hidden" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}DeleteExpiredTaskAfter" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}IdleSettings" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}NetworkSettings" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}ExecutionTimeLimit" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}Priority" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}RunOnlyIfIdle" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}UseUnifiedSchedulingEngine" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.microsoft.com/windows/2004/02/mit/task}DisallowStartOnRemoteAppSession" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "settingsType", propOrder = {

})
public class SettingsType {

    // Every element here sits in an xs:all, so input order is free. Each flag is a Boolean
    // wrapper, so an absent element stays null and can be told apart from an explicit false. JAXB
    // uses the defaultValue on each @XmlElement only for an element that is present but empty. A
    // missing element leaves null, and the getters never fill in the default.
    @XmlElement(name = "AllowStartOnDemand", defaultValue = "true")
    protected Boolean allowStartOnDemand;
    // The constructor does not create RestartOnFailure. It stays null, and no element is written,
    // until it is set.
    @XmlElement(name = "RestartOnFailure")
    protected RestartType restartOnFailure;
    // IgnoreNew is an XML spelling. It must match a MultipleInstancesPolicyType value for an empty
    // element to resolve to it.
    @XmlElement(name = "MultipleInstancesPolicy", defaultValue = "IgnoreNew")
    protected MultipleInstancesPolicyType multipleInstancesPolicy;
    @XmlElement(name = "DisallowStartIfOnBatteries", defaultValue = "true")
    protected Boolean disallowStartIfOnBatteries;
    @XmlElement(name = "StopIfGoingOnBatteries", defaultValue = "true")
    protected Boolean stopIfGoingOnBatteries;
    @XmlElement(name = "AllowHardTerminate", defaultValue = "true")
    protected Boolean allowHardTerminate;
    @XmlElement(name = "StartWhenAvailable", defaultValue = "false")
    protected Boolean startWhenAvailable;
    // A plain string that is null when absent. It has no default.
    @XmlElement(name = "NetworkProfileName")
    protected String networkProfileName;
    @XmlElement(name = "RunOnlyIfNetworkAvailable", defaultValue = "false")
    protected Boolean runOnlyIfNetworkAvailable;
    @XmlElement(name = "WakeToRun", defaultValue = "false")
    protected Boolean wakeToRun;
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;
    @XmlElement(name = "Hidden", defaultValue = "false")
    protected Boolean hidden;
    // PT0S is a zero-length duration. Like the other defaults, it is applied only to an empty
    // element.
    @XmlElement(name = "DeleteExpiredTaskAfter", defaultValue = "PT0S")
    protected Duration deleteExpiredTaskAfter;
    @XmlElement(name = "IdleSettings")
    protected IdleSettingsType idleSettings;
    @XmlElement(name = "NetworkSettings")
    protected NetworkSettingsType networkSettings;
    // PT72H is 72 hours, which is 3 days. This task-wide limit is separate from the per-trigger
    // ExecutionTimeLimit in TriggerBaseType.
    @XmlElement(name = "ExecutionTimeLimit", defaultValue = "PT72H")
    protected Duration executionTimeLimit;
    // A Byte wrapper: null means absent, and any value must fit in -128 to 127. The schema default
    // of 7 is applied only to an empty element.
    @XmlElement(name = "Priority", defaultValue = "7")
    protected Byte priority;
    @XmlElement(name = "RunOnlyIfIdle", defaultValue = "false")
    protected Boolean runOnlyIfIdle;
    @XmlElement(name = "UseUnifiedSchedulingEngine", defaultValue = "false")
    protected Boolean useUnifiedSchedulingEngine;
    @XmlElement(name = "DisallowStartOnRemoteAppSession", defaultValue = "false")
    protected Boolean disallowStartOnRemoteAppSession;

    
    // Pre-creates IdleSettings and NetworkSettings so callers can fill them without null checks.
    // Because they are non-null, a fresh SettingsType writes both elements even when nothing in
    // them was set. Unmarshalling input that lacks them keeps these empty instances rather than
    // null. Set either one to null to leave it out.
    public SettingsType() {
    	super();
    	
    	idleSettings = new IdleSettingsType();
    	
    	networkSettings = new NetworkSettingsType();
    }
    /**
     * Gets the value of the allowStartOnDemand property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllowStartOnDemand() {
        // Returns a Boolean that is null when the element was absent. Writing if
        // (isAllowStartOnDemand()) then throws NullPointerException on unboxing. The same holds
        // for every is-prefixed getter here.
        return allowStartOnDemand;
    }

    /**
     * Sets the value of the allowStartOnDemand property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllowStartOnDemand(Boolean value) {
        this.allowStartOnDemand = value;
    }

    /**
     * Gets the value of the restartOnFailure property.
     * 
     * @return
     *     possible object is
     *     {@link RestartType }
     *     
     */
    public RestartType getRestartOnFailure() {
        return restartOnFailure;
    }

    /**
     * Sets the value of the restartOnFailure property.
     * 
     * @param value
     *     allowed object is
     *     {@link RestartType }
     *     
     */
    public void setRestartOnFailure(RestartType value) {
        this.restartOnFailure = value;
    }

    /**
     * Gets the value of the multipleInstancesPolicy property.
     * 
     * @return
     *     possible object is
     *     {@link MultipleInstancesPolicyType }
     *     
     */
    public MultipleInstancesPolicyType getMultipleInstancesPolicy() {
        return multipleInstancesPolicy;
    }

    /**
     * Sets the value of the multipleInstancesPolicy property.
     * 
     * @param value
     *     allowed object is
     *     {@link MultipleInstancesPolicyType }
     *     
     */
    public void setMultipleInstancesPolicy(MultipleInstancesPolicyType value) {
        this.multipleInstancesPolicy = value;
    }

    /**
     * Gets the value of the disallowStartIfOnBatteries property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDisallowStartIfOnBatteries() {
        return disallowStartIfOnBatteries;
    }

    /**
     * Sets the value of the disallowStartIfOnBatteries property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisallowStartIfOnBatteries(Boolean value) {
        this.disallowStartIfOnBatteries = value;
    }

    /**
     * Gets the value of the stopIfGoingOnBatteries property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isStopIfGoingOnBatteries() {
        return stopIfGoingOnBatteries;
    }

    /**
     * Sets the value of the stopIfGoingOnBatteries property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStopIfGoingOnBatteries(Boolean value) {
        this.stopIfGoingOnBatteries = value;
    }

    /**
     * Gets the value of the allowHardTerminate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllowHardTerminate() {
        return allowHardTerminate;
    }

    /**
     * Sets the value of the allowHardTerminate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllowHardTerminate(Boolean value) {
        this.allowHardTerminate = value;
    }

    /**
     * Gets the value of the startWhenAvailable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isStartWhenAvailable() {
        return startWhenAvailable;
    }

    /**
     * Sets the value of the startWhenAvailable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStartWhenAvailable(Boolean value) {
        this.startWhenAvailable = value;
    }

    /**
     * Gets the value of the networkProfileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNetworkProfileName() {
        return networkProfileName;
    }

    /**
     * Sets the value of the networkProfileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNetworkProfileName(String value) {
        this.networkProfileName = value;
    }

    /**
     * Gets the value of the runOnlyIfNetworkAvailable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRunOnlyIfNetworkAvailable() {
        return runOnlyIfNetworkAvailable;
    }

    /**
     * Sets the value of the runOnlyIfNetworkAvailable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRunOnlyIfNetworkAvailable(Boolean value) {
        this.runOnlyIfNetworkAvailable = value;
    }

    /**
     * Gets the value of the wakeToRun property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isWakeToRun() {
        return wakeToRun;
    }

    /**
     * Sets the value of the wakeToRun property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setWakeToRun(Boolean value) {
        this.wakeToRun = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnabled() {
        // Null when absent, even though the schema default is true. Compare with Boolean.FALSE
        // rather than unboxing if absence should count as enabled.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the hidden property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isHidden() {
        return hidden;
    }

    /**
     * Sets the value of the hidden property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHidden(Boolean value) {
        this.hidden = value;
    }

    /**
     * Gets the value of the deleteExpiredTaskAfter property.
     * 
     * @return
     *     possible object is
     *     {@link Duration }
     *     
     */
    public Duration getDeleteExpiredTaskAfter() {
        return deleteExpiredTaskAfter;
    }

    /**
     * Sets the value of the deleteExpiredTaskAfter property.
     * 
     * @param value
     *     allowed object is
     *     {@link Duration }
     *     
     */
    public void setDeleteExpiredTaskAfter(Duration value) {
        this.deleteExpiredTaskAfter = value;
    }

    /**
     * Gets the value of the idleSettings property.
     * 
     * @return
     *     possible object is
     *     {@link IdleSettingsType }
     *     
     */
    public IdleSettingsType getIdleSettings() {
        // Non-null on a new object, but setIdleSettings(null) or an explicit replacement can
        // change that.
        return idleSettings;
    }

    /**
     * Sets the value of the idleSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link IdleSettingsType }
     *     
     */
    public void setIdleSettings(IdleSettingsType value) {
        this.idleSettings = value;
    }

    /**
     * Gets the value of the networkSettings property.
     * 
     * @return
     *     possible object is
     *     {@link NetworkSettingsType }
     *     
     */
    public NetworkSettingsType getNetworkSettings() {
        return networkSettings;
    }

    /**
     * Sets the value of the networkSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link NetworkSettingsType }
     *     
     */
    public void setNetworkSettings(NetworkSettingsType value) {
        this.networkSettings = value;
    }

    /**
     * Gets the value of the executionTimeLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Duration }
     *     
     */
    public Duration getExecutionTimeLimit() {
        // Null when absent; the PT72H default is not substituted here.
        return executionTimeLimit;
    }

    /**
     * Sets the value of the executionTimeLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Duration }
     *     
     */
    public void setExecutionTimeLimit(Duration value) {
        this.executionTimeLimit = value;
    }

    /**
     * Gets the value of the priority property.
     * 
     * @return
     *     possible object is
     *     {@link Byte }
     *     
     */
    public Byte getPriority() {
        // Null when absent; the default of 7 is not substituted here.
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link Byte }
     *     
     */
    public void setPriority(Byte value) {
        this.priority = value;
    }

    /**
     * Gets the value of the runOnlyIfIdle property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRunOnlyIfIdle() {
        return runOnlyIfIdle;
    }

    /**
     * Sets the value of the runOnlyIfIdle property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRunOnlyIfIdle(Boolean value) {
        this.runOnlyIfIdle = value;
    }

    /**
     * Gets the value of the useUnifiedSchedulingEngine property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseUnifiedSchedulingEngine() {
        return useUnifiedSchedulingEngine;
    }

    /**
     * Sets the value of the useUnifiedSchedulingEngine property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseUnifiedSchedulingEngine(Boolean value) {
        this.useUnifiedSchedulingEngine = value;
    }

    /**
     * Gets the value of the disallowStartOnRemoteAppSession property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDisallowStartOnRemoteAppSession() {
        return disallowStartOnRemoteAppSession;
    }

    /**
     * Sets the value of the disallowStartOnRemoteAppSession property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisallowStartOnRemoteAppSession(Boolean value) {
        this.disallowStartOnRemoteAppSession = value;
    }

}
