/*
 * Builds service URLs from a protocol, host and port plus the servlet context path.
 * afterPropertiesSet fills in any value not set by a setter from the sas.auto.publish system
 * properties or from defaults. It must run before getService, which joins these values with the
 * normalized suffix. The createExternalUrl flag does not change the result.
 */
package com.ralnoro.svcs.security.authentication.resolver;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ServletContextAware;

public class PublishedServiceResolver implements ServiceResolver, InitializingBean, ServletContextAware {
    private static final Logger logger = LogManager.getLogger(PublishedServiceResolver.class);

    private String host;
    /**
     * Kept as an Integer so that null means no port was configured; afterPropertiesSet relies on
     * this.
     */
    private Integer port;
    private String protocol;
    private String contextPath;
    
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }


    @Override
    public String getService(String suffix, boolean createExternalUrl) {
        URL url;
        if ( null == suffix ) {
            suffix = "/";
        } else if ( ! suffix.startsWith("/") ) {
            suffix = "/" + suffix;
        }
        try {
            url = new URL(protocol, host, port.intValue(), contextPath + suffix);
        } catch (MalformedURLException e) {
             logger.error("Error creating URL with protocol: '" + protocol + 
                     "', host: '" + host +
                     "', port: '" + port +
                     ", applicationName: '" + contextPath +
                     "', suffix: '" + suffix + "'");
             // The failure is rethrown unchecked after all the inputs have been logged.
             throw new RuntimeException("Error creating service url", e);
        }

        return url.toString();
    }

    // Here is where we patch in the SAS system properties if possible.
    public void afterPropertiesSet() throws Exception {
        // Host precedence is the setter, then sas.auto.publish.host, then the local host's IP
        // address.
        if ( ! StringUtils.hasText(host) ) {
            host = System.getProperty("sas.auto.publish.host");
        }
        
        if ( ! StringUtils.hasText(host) ) {
            logger.debug("Host value was not found. Using the local IP address. If you want a specific value, set the localIpAddress property or use the sas.auto.publish.host system property");
            host = InetAddress.getLocalHost().getHostAddress();
        }
        
        // If we are using IPv6, we need to put the [] brackets around the value.
        InetAddress address = InetAddress.getByName(host);
        // IPv6 literals need brackets inside a URL, so ::1 becomes [::1]; a host name that
        // resolves to IPv6 contains no colon and is left unchanged.
        if (address instanceof Inet6Address && host.indexOf(':') >=0) {
            if (! host.startsWith("[")) {
                host = "[" + host;
            }
            if (! host.endsWith("]")) {
                host = host + "]";
            }
        }
        
        // A port given by setPort takes precedence; otherwise sas.auto.publish.port is parsed, and
        // a non-numeric value throws NumberFormatException.
        if ( null == port ) {
            String strPort = System.getProperty("sas.auto.publish.port");
            if ( null != strPort) {
                port = Integer.parseInt(strPort);
            }
        }
        
        // A missing port fails bean initialization here, before any URL is built.
        if ( null == port ) {
            throw new IllegalStateException("No port available. Please explicitly set the port property or use the sas.auto.publish.port system property setting.");
        }
        
        // Protocol precedence is the setter, then sas.auto.publish.protocol, then http.
        if (! StringUtils.hasText(protocol)) {
            protocol = System.getProperty("sas.auto.publish.protocol");
        }
        if (! StringUtils.hasText(protocol)) {
            logger.debug("Protocol value was not found; using 'http' default. If you want a specific value, set the localProtocol property or use the sas.auto.publish.protocol system property.");
            protocol = "http";
        }
    }

    public void setServletContext(ServletContext servletContext) {
        this.contextPath = servletContext.getContextPath();
    }

}
