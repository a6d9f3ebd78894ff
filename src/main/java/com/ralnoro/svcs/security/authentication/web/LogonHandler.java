package com.ralnoro.svcs.security.authentication.web;

import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ServletContextAware;

/*
 * Abstraction to provide an authentication handler for
 * responses permitting direct credentials.
 *
 * This structure is modeled to support multiple coexisting
 * implementation requirements:
 *   1) Extract credentials for a direct logon
 *   2) Provide synchronization interface for authentication client.
 */

public abstract class LogonHandler implements ServletContextAware {
    /**
     * Logs under the concrete subclass name.
     */
    private final Logger logger = LogManager.getLogger(getClass());

    UrlGeneratorInterface urlGenerator;
    ConfigurationServiceInterface configService;
    TrustedUserFactory trustedUserFactory;

    /**
     * Null until AuthenticationEntryPoint first initializes and pushes its service URL into each
     * handler.
     */
    String service;
    /**
     * By default every path matches, so only enablement and credentials decide.
     */
    AntPathRequestMatcher pathMatcher = new AntPathRequestMatcher("/**");
    String applicationName;

    /*
     * Methods to extract the userid associated with a direct credential.
     */
    public abstract String getUserid(HttpServletRequest request);

    /*
     * Methods to extract the clear text password associated with a direct credential.
     */
    public abstract String getPassword(HttpServletRequest request);

    /*
     * Methods to extract the possible enablement properties associated with a handler.
     */
    public abstract String[] getEnablementPropertyNames();

    /*
     * URL Generator for building service and authentication client logon address.
     */
    @Autowired
    public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
        this.urlGenerator = urlGenerator;
    }

    @Autowired
    public void setConfigurationService(ConfigurationServiceInterface configService) {
        this.configService = configService;
    }

    @Autowired(required = false)
    public void setTrustedUserFactory(TrustedUserFactory trustedUserFactory) {
        this.trustedUserFactory = trustedUserFactory;
    }

    /*
     * Encoded service URL used for encoding the service to  authentication client.
     */
    public void setService(String service) {
        this.service = service;
    }

    /*
     * This ANT pattern should return true for requests to which
     * the handler may be applied.
     */
    public void setPath(String path) {
        pathMatcher = new AntPathRequestMatcher(path);
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        applicationName = servletContext.getInitParameter("application-name");
    }

    /*
     * Indicates whether or not this instance can process direct credentials
     * for the given request. This method primarily matches the request to
     * the path request matcher.
     */
    public boolean supports(HttpServletRequest request) {
        // Do not process unless provisioned explicitly
        boolean featureEnabled = getFeatureEnabled();
        if (!featureEnabled) {
            // The credential lookups below still run while disabled; only the combined result
            // rejects the request.
            logger.debug("Logon feature disabled...");
        }
        String userid = getUserid(request);
        String password = getPassword(request);
        // All four must hold. A null, empty or whitespace-only userid or password fails hasText.
        return featureEnabled && pathMatcher.matches(request) && StringUtils.hasText(userid) && StringUtils.hasText(password);
    }

    /*
     * Whether any of the enablement properties is set to true
     * in the application settings.
     */
    private boolean getFeatureEnabled() {
        boolean featureEnabled = false;
        String[] propertyNames = getEnablementPropertyNames();
        // A null array means the handler can never be enabled.
        if (null != propertyNames) {
            Properties settings = configService.getSettings(applicationName);
            for (String propertyName : propertyNames) {
                String propertyValue = settings.getProperty(propertyName);
                // parseBoolean returns true only for "true" in any case, so a missing value or
                // something like "yes" counts as false.
                featureEnabled = Boolean.parseBoolean(propertyValue);
                // Once enabled, exit.
                if (featureEnabled) {
                    // The first true property wins, and the remaining names are not read.
                    return featureEnabled;
                }
            }
        }
        return featureEnabled;
    }

    /*
     * Process any direct credential information contained in the original auth entry point.
     *
     * Generate a response based on the direct credentials identified in the original entry
     * point. This response shall constitute a later direct logon.
     */
    public HttpServletResponse generateLogonResponse(HttpServletRequest request, HttpServletResponse response) {
        // Generate a response that will allow for a formal logon.
        // By default we use the authentication client, however there is no reason why we might
        // not utilize a trusted user to do this at the same time.
        // Alternative may also exist for this processing.
        // Note that in the case of a security exception, the authentication client is logged out.
        HttpServletResponse wrappedResponse = response;
        // A new client is created for each call, so logon state is never shared between requests.
        AuthenticationClient authenticationClient = getAuthenticationClient();
        try {
            String userid = getUserid(request);
            String password = getPassword(request);
            // Credentials are read from the request again here, after supports has already checked
            // them.
            authenticationClient.logon(userid, password);
            String ticketId = authenticationClient.acquireTicket(service);
            // Copied to a final local so the anonymous wrapper can capture it.
            final String ticket = ticketId;
            wrappedResponse = new HttpServletResponseWrapper(wrappedResponse) {
                @Override
                public void sendRedirect(String location) throws IOException {
                    // Build the redirect to include the service/ticket
                    StringBuilder sb = new StringBuilder();
                    sb.append(location);
                    // Appended with '&', so the redirect location must already carry a query
                    // string, as the CAS login redirect with its service parameter does. For
                    // example, ".../login?service=S" becomes
                    // ".../login?service=S&direct_authentication_ticket=T".
                    sb.append("&direct_authentication_ticket=");
                    sb.append(ticket);
                    location = sb.toString();
                    super.sendRedirect(location);
                }
            };
        } catch (Exception e) {
            // Logs out so that a partly established session on the client is not left open.
            authenticationClient.logout();
            // Wrap the redirect so that we may flag an error
            wrappedResponse = new HttpServletResponseWrapper(wrappedResponse) {
                @Override
                public void sendRedirect(String location) throws IOException {
                    // Build the redirect to include the error flag
                    StringBuilder sb = new StringBuilder();
                    sb.append(location);
                    sb.append("&sasAuthError=1");
                    location = sb.toString();
                    super.sendRedirect(location);
                }
            };
        }
        return wrappedResponse;
    }

    /**
     * Protected so a subclass can supply a differently configured client.
     */
    protected AuthenticationClient getAuthenticationClient() {
        // Note the server URL for the original SAS direct logon should be an internal URL.
        // Users should generally not need to invoke this directly.
        String url = urlGenerator.generateInternalUrl("Logon Manager 9.4", "", "");
        AuthenticationClient authClient = new AuthenticationClient(url);
        authClient.setAppendAuthClientParameter(true);
        return authClient;
    }
}
