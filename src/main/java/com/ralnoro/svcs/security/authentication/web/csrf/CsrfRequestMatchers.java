package com.ralnoro.svcs.security.authentication.web.csrf;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.SiteConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * This request matcher loads properties from the configuration service specified.<br/></br>
 * It will also use the application-name context init param to determine which application configuration
 * needs to be passed along.
 * <br></br>
 * Can be used in Spring Security implementation with a bean - 
 * <code>
 *  <bean id="csrfRequestMatchers" class="com.ralnoro.svcs.security.authentication.web.csrf.CsrfRequestMatchers"></br>
 *      <property name="configurationService" ref="configurationService"/></code>
* &lt;code&gt;</br>
 *  &lt;http use-expressions="true" auto-config="true" disable-url-rewriting="true" >
 *	    &lt;security:csrf request-matcher-ref="csrfRequestMatchers" />
 *  &lt;/&lt;code&gt;
 * <br></br>
 * or
 * <br></br>
 * <code>
 * &lt;http use-expressions="true" auto-config="true" disable-url-rewriting="true" >
 * &lt;csrf request-matcher-ref="csrfRequestMatchers" />
 * &lt;/code&gt;
 * 
 */
public class CsrfRequestMatchers implements RequestMatcher {
	private static final Logger logger = LogManager.getLogger(CsrfRequestMatchers.class);
	private static final String PERFORM_CHECK = "sas.web.csrf.token.performCheck";
	private static final String ALLOWED_PATHS = "sas.web.csrf.token.allowedPaths";
	/**
	 * Methods are compared case-sensitively, so "get" is not exempt while "GET" is.
	 */
	private Set<String> allowedMethods = new HashSet<>(Arrays.asList("GET", "HEAD", "TRACE", "OPTIONS"));
	/**
	 * Entries are matched as prefixes of getRequestURI, which includes the context path.
	 */
	private Set<String> allowedUriEndPoints = new HashSet<>(Arrays.asList("/resources/"));
	/**
	 * Null means undecided; after initializeLazy finishes it is always non-null, which keeps the
	 * unboxing in matches from failing.
	 */
	private Boolean performCheck;
	private ConfigurationServiceInterface configurationService;
	private String currentApplicationName;
	private volatile boolean initialized = false;
	private final Object initLock = new Object();
	public CsrfRequestMatchers(){
		String property = null;
		// parseBoolean yields false for anything but "true" in any case, and a false here makes
		// initializeLazy skip the configuration service entirely.
		if(null != (property = System.getProperty(PERFORM_CHECK))){
			this.performCheck  = Boolean.parseBoolean(property);
			if(logger.isDebugEnabled()){
				logger.debug("performCheck = "+property);
			}
		}
	}
	
	@Autowired(required=false)
	public void setConfigurationService(ConfigurationServiceInterface configurationService) {
		this.configurationService = configurationService;
	}
	/**
	 * Sets the application name used to look up configuration settings.
	 * @param name
	 */
	public void setApplicationName(String name) {
		this.currentApplicationName = name;
	}
	
	/**
	 * Determines whether the CSRF check applies to the request.<br/>
	 * <br/>
	 * Return FALSE for allowed methods, requests without a session and URIs exempted by configuration;
	 * otherwise return whether the check is enabled.
	 * @param request
	 */
	@Override
	public boolean matches(HttpServletRequest request) {
	   // Listed methods are never checked, whatever the configuration says.
	   if(allowedMethods.contains(request.getMethod())) {
			return Boolean.FALSE;
		}
		//if there's no session, there's no token 
		if(request.getSession(Boolean.FALSE) == null){
			return Boolean.FALSE;
		}
		//the outcome is false when the uri starts with one of the allowed paths
		initializeLazy(request.getServletContext());
		return allowedUriEndPoints.stream().anyMatch(eachVal -> request.getRequestURI().startsWith(eachVal)) ? Boolean.FALSE : performCheck;
	}
	
	SiteConfiguration getCurrentConfiguration(){
		if(null==configurationService){
			logger.warn("No configuration service configured. Cannot obtain site settings.");
			return new SiteConfiguration();
		}
		// The resolved name is cached in the field, so the holder is consulted only while no name
		// is known.
		if(null==currentApplicationName){
			this.currentApplicationName = ClientApplicationNameHolder.getBaseApplicationName();
		}
		SiteConfiguration configuration = null;
		//if the application name couldn't be determined, get the site level configuration
		if(null==currentApplicationName){
			if(logger.isDebugEnabled()){
				logger.debug("Could not determine current application name. Using site configuration.");
			}
			configuration = configurationService.getSiteConfiguration();
		}else{//else we have an application name so get the settings for that application
			configuration = new SiteConfiguration();
			configuration.setConfiguration(configurationService.getSettings(currentApplicationName));
		}
		return configuration;
	}
	
	void initializeLazy(ServletContext servletContext){
	    // Double-checked locking: initialized is volatile, so a thread that sees true without the
	    // lock also sees performCheck and the allowed paths written before it.
	    if(!initialized){
	    	synchronized (initLock) {
	    		if(!initialized){
			    	//if the performCheck was already disabled from a jvm param, then skip this
			    	if(null != performCheck && !performCheck){
			    		initialized = true;
			    		return;
			    	}
					//determine if there is an application name and use it for configuration
			    	initAppNameFromServletContext(servletContext);
			        //get the configuration
			    	SiteConfiguration configuration = getCurrentConfiguration();
			        String property = null;
			        // A JVM-level true skips this block, so configuration cannot turn the check
			        // off, but configured allowed paths are still read below.
			        if(null== performCheck){
			        	if(null  == configuration || null == ( property = configuration.getConfigurationProperty(PERFORM_CHECK))){
			        		if(logger.isDebugEnabled()){
			        			logger.debug("Not performing check by default since no "+PERFORM_CHECK+
			        					" setting was present in JVM args or configuration settings");
			        		}
			        		this.performCheck = false;
			        		initialized = true;
			        		return;
			        	}
			        	this.performCheck = Boolean.parseBoolean(property);
			        	if(!performCheck){
			        		logger.debug("Not performing check as configured in configuration service.");
			        		initialized=true;
			        		return;
			        	}
			        }
			    	String allowedUris;
			    	//if only the default path is present, add the configured paths
			    	if(allowedUriEndPoints.size() <= 1 && Objects.nonNull(allowedUris = configuration.getConfigurationProperty(ALLOWED_PATHS))){
			    		Arrays.stream(allowedUris.split("[,]"))
							.filter(eachVal -> Objects.nonNull(eachVal) && !eachVal.isEmpty())
							.forEach(allowedUriEndPoints::add);
			    	}
			    	initialized = true;
	    		}
			}
	    }
	}
	/**
	 * A present "application-name" init parameter overwrites any name given through
	 * setApplicationName.
	 */
	void initAppNameFromServletContext(ServletContext servletContext){
		String applicationName = null;
    	if(null != servletContext 
        		&& null != (applicationName = servletContext.getInitParameter("application-name"))){
        	setApplicationName(applicationName);
    	}
	}
}
