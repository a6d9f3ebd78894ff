package com.ralnoro.svcs.security.authentication.web;

import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.DevelopmentUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.web.CasAuthenticationEntryPoint;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.context.ServletContextAware;

/*
 * Extension of Spring's AuthenticationEntryPoint that allows for
 * a response to indicate that personal authentication is available
 * or required.
 */
public class AuthenticationEntryPoint
        implements org.springframework.security.web.AuthenticationEntryPoint, ServletContextAware {

    /**
     * Built lazily on the first commence, after Spring has injected urlGenerator, applicationName
     * and the handlers. Every call takes the lock in initialize to check it.
     */
    CasAuthenticationEntryPoint entryPoint;
    String applicationName;
    UrlGeneratorInterface urlGenerator;
    List<LogonHandler> handlers = new ArrayList<LogonHandler>();

    /*
     * List (in order) of handlers for processing direct credentials.
     */
    public void setLogonHandlers(List<LogonHandler> handlers) {
        this.handlers = handlers;
    }

    /*
     * URL generator used to construct server identification in service extension,
     */
    @Autowired
    public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
        this.urlGenerator = urlGenerator;
    }

    /*
     * Setter called by Spring framework on startup with context provided by Servlet Context
     */
    @Override
    public void setServletContext(ServletContext servletContext) {
        applicationName = servletContext.getInitParameter("application-name");
    }

    /*
     * Lets the first handler supporting the request wrap the response,
     * then delegates to the CasAuthenticationEntryPoint.
     */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
                    AuthenticationException authException) throws IOException, ServletException {
        // Initialize the entry point that will start the CAS login handling
        initialize();

        // In the event the starting response may represent the response from a
        // direct credentials request, it is permissible to match an available
        // handler which will allow the response wrapper to be modified.
        // If one such handler is found, it will be used to process the request.
        for (LogonHandler handler : handlers) {
            // Only the first supporting handler wraps the response, so the order of the list
            // passed to setLogonHandlers decides precedence. Later handlers are not consulted.
            if (handler.supports(request)) {
                // XXX: should this be an iterative set?
                response = handler.generateLogonResponse(request, response);
                break;
            }
        }

        // Execute the entry point
        entryPoint.commence(request, response, authException);
    }

/*
 * Private methods
 */

    private synchronized void initialize() {
        // If the entry point is null, we need to construct it
        if (null == entryPoint) {
            // The service URL uses the fixed login/cas path of the application
            String service = DevelopmentUtility.getServiceUrl(urlGenerator, applicationName, "login/cas");
            String login = urlGenerator.generateExternalUrl("Logon Manager 9.4", "login", "");

            // Set the entry point to login URL
            ServiceProperties serviceProperties = new ServiceProperties();
            serviceProperties.setService(service);
            entryPoint = new CasAuthenticationEntryPoint();
            entryPoint.setServiceProperties(serviceProperties);
            entryPoint.setLoginUrl(login);
            // Keeps the session id out of the service URL that is sent to the login server.
            entryPoint.setEncodeServiceUrlWithSessionId(false);

            // Set up each handler with the service url
            for (LogonHandler handler : handlers) {
                // Handlers get the service URL only here, once, when the entry point is first
                // built. A value set earlier through setService is overwritten.
                handler.setService(entryPoint.getServiceProperties().getService());
            }
        }
    }
}
