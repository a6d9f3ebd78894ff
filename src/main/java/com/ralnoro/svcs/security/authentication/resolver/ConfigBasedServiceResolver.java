/*
 * Resolves service URLs through the configuration URL generator, using the application name from
 * the application-name servlet init parameter, and applies the development-mode rewrite from
 * DevelopmentUtility.
 */
package com.ralnoro.svcs.security.authentication.resolver;

import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.DevelopmentUtility;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.ServletContextAware;

/**
 * Uses the SAS configuration service to fetch the application's service URL.
 */

public class ConfigBasedServiceResolver implements ServiceResolver, ServletContextAware{
    private UrlGeneratorInterface urlGenerator;
    private String applicationName;
    
    @Autowired
    public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
        this.urlGenerator = urlGenerator;
    }
    
    @Override
    public String getService(String suffix, boolean createExternalUrl){
      // When createExternalUrl is true the generator's external URL is used, otherwise the
      // internal one; both need setServletContext and setUrlGenerator to have run first.
      if(createExternalUrl){
        return DevelopmentUtility.getExternalServiceUrl(urlGenerator, applicationName, suffix);
      }
        return DevelopmentUtility.getInternalServiceUrl(urlGenerator, applicationName, suffix);
    }

    public void setServletContext(ServletContext servletContext) {
        // Null when the init parameter is absent.
        this.applicationName = servletContext.getInitParameter("application-name");
    }
}
