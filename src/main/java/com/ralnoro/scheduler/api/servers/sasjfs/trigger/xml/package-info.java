/**
 * Binds every JAXB-mapped element in this package to the task schema namespace and requires
 * qualified element names.
 */
@XmlSchema(namespace = "http://schemas.microsoft.com/windows/2004/02/mit/task", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
