/*
 * Blocks cross-site requests by comparing the request's Origin header, or its Referer when Origin
 * is absent, with compiled regular expressions for disallowed and allowed referers; a disallowed
 * match always wins. Settings come from JVM system properties read in the constructor, then from
 * Spring setters, and on the first request initializeLazy fills whatever is still null from a
 * configuration service, using either per-application or site-wide settings. Allowed patterns also
 * cover the internal and external base URL of every registered application. A rejected request
 * gets a response chosen from its Accept header: a redirect for HTML, a 403 with a JSON or XML
 * body, or a plain 403 error.
 */
package com.ralnoro.svcs.security.authentication.web.filters;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.SiteConfiguration;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Extending OncePerRequestFilter means a request that passes through the filter again on the same
 * thread is checked only once.
 */
public class CsrfRefererCheckerFilter extends OncePerRequestFilter  {

	private UrlGeneratorInterface urlGenerator;
	/**
	 * Null means not yet decided. Because it is a wrapper type, a value from a system property or
	 * setter is kept, and lazy initialization only fills it from configuration, defaulting to
	 * true, when it is still null.
	 */
	private Boolean allowNullReferers;
	/**
	 * Anchored patterns that each must match the whole referer. They are consulted only after the
	 * disallowed set finds no match.
	 */
	private Set<Pattern> allowedReferers = new LinkedHashSet<Pattern>();
	/**
	 * Consulted before the allowed set, so a referer matching both is rejected.
	 */
	private Set<Pattern> disallowedRefers = new LinkedHashSet<Pattern>();
	/**
	 * Null until it is set or resolved. An explicit false makes initializeLazy return before any
	 * configuration is read.
	 */
	private Boolean performCheck; // by default, don't do anything
	/**
	 * Volatile so that the unlocked first read in initializeLazy sees the true written inside the
	 * lock by another thread.
	 */
	private volatile boolean initialized = false;
	private final Object initLock = new Object();
	/**
	 * May come from the setter, from the servlet context init parameter during initialization
	 * (which overrides the setter), or from the application name holder.
	 */
	private String currentApplicationName;
	/**
	 * Upper-case HTTP method names that bypass the check; null means every method is checked.
	 */
	private Set<String> methodsToSkip;
		
	/**
	 * Optional; when absent, initialization sees an empty SiteConfiguration and no registered
	 * applications add referers.
	 */
	@Autowired(required=false)
	public void setConfigurationService(ConfigurationServiceInterface configurationService) {
		this.configurationService = configurationService;
	}
	
	/**
	 * Optional; without it redirectToErrorPage falls back to a relative redirect path.
	 */
	@Autowired(required=false)
	public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
		this.urlGenerator = urlGenerator;
	}
	
	/**
	 * Picks which application's settings getCurrentConfiguration loads; an application-name init
	 * parameter on the servlet context replaces this value at initialization.
	 */
	public void setApplicationName(String value) {
		this.currentApplicationName = value;
	}
	
	String getApplicationName() {
		return this.currentApplicationName;
	}

	/**
	 * Setting true does not skip initialization; disallowed and allowed lists are still loaded
	 * from configuration on the first request.
	 */
	public void setPerformCheck(boolean performCheck) {
		this.performCheck = performCheck;
	}
	
	Boolean getPerformCheck() {
		return performCheck;
	}
	
	/**
	 * Each entry is compiled at once and appended to the existing patterns rather than replacing
	 * them; a wildcard anywhere but the start of the host throws IllegalArgumentException.
	 */
	public void setAllowedReferers(Set<String> allowedReferers) {
		for(String referer : allowedReferers) {
			addRefererPattern(referer);
		}
	}
	
	Set<Pattern> getAllowedRefererPatterns() {
		return allowedReferers;
	}
	
	/**
	 * Appends to existing patterns; any "*." in a host throws IllegalArgumentException.
	 */
	public void setDisallowedReferers(Set<String> disallowedReferers) {
		for(String referer : disallowedReferers) {
			addDisallowedReferer(referer);
		}
	}
	
	Boolean getAllowNullReferers() {
		return allowNullReferers;
	}
	
	public void setAllowNullReferers(boolean value) {
		this.allowNullReferers = value;
	}
	
	boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Replaces any set built from the system property and is stored as given; shouldProcessMethod
	 * upper-cases the request method, so entries must already be upper case to match.
	 */
	public void setSkipHttpMethods(Set<String> value) {
		this.methodsToSkip = value;
	}

    private static final Logger logger = LogManager.getLogger(CsrfRefererCheckerFilter.class);    
    /**
     * The "+json" wildcard subtype lets structured types such as application/vnd.x+json count as
     * JSON.
     */
    private static final List<MediaType> JSON_MEDIA_TYPES = Arrays.asList(MediaType.APPLICATION_JSON,MediaType.parseMediaType("application/*+json"));
    private static final List<MediaType> XML_MEDIA_TYPES = Arrays.asList(MediaType.APPLICATION_XML,MediaType.parseMediaType("application/*+xml"),MediaType.TEXT_XML);
    private static final List<MediaType> HTML_MEDIA_TYPES = Arrays.asList(MediaType.TEXT_HTML,MediaType.APPLICATION_XHTML_XML);

    /**
     * Keys looked up in the configuration service settings; the constructor reads system
     * properties with the same literal names.
     */
    private static final String ALLOW_NULL = "sas.web.csrf.referers.allowNull";
    private static final String KNOWN_REFERERS = "sas.web.csrf.referers.knownHosts";
    private static final String BLACKLIST = "sas.web.csrf.referers.blacklist";
    private static final String PERFORM_CHECK = "sas.web.csrf.referers.performCheck";
    private static final String SKIP_HTTP_METHODS = "sas.web.csrf.referers.skipMethods";
    private ConfigurationServiceInterface configurationService;
    
	/**
	 * Reads JVM system properties. Whatever is set here takes precedence over the configuration
	 * service, since initializeLazy only fills fields that are still null.
	 */
	public CsrfRefererCheckerFilter() {
		super();
		
		String value = null;
		if( null != (value = System.getProperty("sas.web.csrf.referers.allowNull"))) {
			this.allowNullReferers = Boolean.parseBoolean(value);
			if (logger.isDebugEnabled()) {logger.debug("allowNullReferers = " + value);}
		}
		
		if (null != (value = System.getProperty("sas.web.csrf.referers.knownHosts"))) {
			// Hosts are split on commas and compiled immediately; an invalid wildcard entry makes
			// the constructor throw.
			List<String> values = Arrays.asList(value.split(","));
			for(String referer : values) {
				addRefererPattern(referer);
			}
			if (logger.isDebugEnabled()) {logger.debug("allowedReferers = " + value);}
		}
		
		if( null != (value = System.getProperty("sas.web.csrf.referers.performCheck"))) {
			performCheck = Boolean.parseBoolean(value);
			if (logger.isDebugEnabled()) {logger.debug("performCheck = " + value);}
		}
		
		if( null != (value = System.getProperty("sas.web.csrf.referers.skipMethods"))) {
			// Upper-cased before splitting so that "post,put" becomes {"POST","PUT"} and matches
			// shouldProcessMethod's comparison.
			methodsToSkip = new HashSet<String>(Arrays.asList(value.toUpperCase().split(",")));
			if (logger.isDebugEnabled()) {logger.debug("methodsToCheck = " + value);}
		}
	}
	
	/**
	 * Returns an empty SiteConfiguration when there is no service. Otherwise it resolves the
	 * application name and loads that application's settings, or the site-wide configuration when
	 * no name can be found.
	 */
	SiteConfiguration getCurrentConfiguration() {
		if (null == configurationService ) {
			logger.warn("No configuration service configured. Cannot obtain site settings.");
			return new SiteConfiguration();
		}
			
		if (null == currentApplicationName) {
			// The looked-up name is stored in the field, so later calls skip the holder.
			currentApplicationName = com.ralnoro.framework.commons.holders.ClientApplicationNameHolder.getBaseApplicationName();
		}
		
		SiteConfiguration config = null;
		if (null == currentApplicationName) {
			if (logger.isDebugEnabled()) {logger.debug("Could not determine current application name. Using site configuration.");}
			config = configurationService.getSiteConfiguration();
		} else {
			config = new SiteConfiguration();
			config.setConfiguration(configurationService.getSettings(currentApplicationName));
		}
		
		return config;
	}
	
	/**
	 * The null checks let initialization continue when the filter has no servlet context or the
	 * context has no application-name parameter.
	 */
	void initAppNameFromServletContext() {
		String value = null;
		ServletContext ctx = getServletContext();
				
		if (null != ctx && null != (value = ctx.getInitParameter("application-name"))) {
			setApplicationName(value);
		}
	}
	
	/**
	 * Double-checked locking: only one thread initializes, and initialized is set only on the
	 * return paths shown, so if a step throws (for example an invalid pattern from configuration)
	 * the next request runs initialization again. Order matters: the application name must be
	 * known before configuration is fetched, and the check setting is resolved before anything
	 * else so a disabled check loads nothing.
	 */
	void initializeLazy() {
		if ( ! this.initialized) {
		
			synchronized (initLock) {
				if ( ! this.initialized) { 
					// An explicit false from a property or setter skips even the configuration
					// lookup.
					if (null != this.performCheck && ! this.performCheck) {
						this.initialized = true;
						return;
					}
				
					// Must run before getCurrentConfiguration so that an init-parameter
					// application name selects per-application settings.
					initAppNameFromServletContext();
					SiteConfiguration config = getCurrentConfiguration();
					String value = null;
			
					// first check jvm arg
					if (null == performCheck) {
					
						// if top level settings & jvm settings don't have, then don't do anything (default)
						if (null == config || null == (value = config.getConfigurationProperty(PERFORM_CHECK))) {							
							if(logger.isDebugEnabled()) {logger.debug("Not performing check by default since no " + PERFORM_CHECK + " setting was present in JVM args or configuration settings");}							
							this.performCheck = false;
							this.initialized = true;
							return;
						}
						
						// Boolean.parseBoolean treats anything other than "true" in any case as
						// false, so a misspelled value disables the check.
						this.performCheck = Boolean.parseBoolean(value);
						if (!this.performCheck) {
							logger.debug("Not performing check as configured in configuration service.");
							this.initialized = true;
							return;
						}
					}
					
					// Only resolved when the check is active; with no setting anywhere, requests
					// without Origin or Referer are allowed.
					if (null == allowNullReferers) {
						if (null != config && null != (value = config.getConfigurationProperty(ALLOW_NULL))) {
							if (logger.isDebugEnabled()){logger.debug("Configuration service allowNullReferers=" + value);}
							allowNullReferers = Boolean.parseBoolean(value);
						} else {
							// default is true
							allowNullReferers = true;
						}
					}
					
					// Applied only when neither the system property nor the setter supplied a set;
					// the configured value is upper-cased and comma-split like the property.
					if ( null == methodsToSkip && null != config && null != (value = config.getConfigurationProperty(SKIP_HTTP_METHODS))) {
						if (logger.isDebugEnabled()) {logger.debug("Configuration service methodsToSkip='" + value +"'");}
						methodsToSkip = new HashSet<String>(Arrays.asList(value.toUpperCase().split(",")));
					} 
					
					// Configured disallowed entries are appended to any given through the setter.
					for(String referer : getConfiguredBlacklistedReferers(config)) {
						addDisallowedReferer(referer);
					}
					
					// now that allowed/disallowed is determined and safe to do this now
					for(String referer : getSystemReferers()) {
						this.addRefererPattern(referer);
					}
					
					for(String referer : getConfiguredReferers(config)) {
						this.addRefererPattern(referer);
					}
					
					this.initialized = true;
				}
			}			
		}
	}
	
	/**
	 * Pattern.quote makes every host character literal, so the dot in "a.b" cannot match "axb".
	 * For example "host.example" becomes "(?u:\Qhost.example\E)".
	 */
	static void addHostPattern(StringBuilder sb, String host) {
		sb.append("(?u:"); // begin group
		sb.append(Pattern.quote(host));
		sb.append(")"); // end group
	}
	
	/**
	 * Builds one anchored regex from a URL-like entry. For example "other.example/path/" has no
	 * scheme, so it becomes "^.*?://(?u:\Qother.example\E)(:\d{1,5}+)?\Q/path/\E.*$", matching any
	 * scheme, any port or none, and anything under /path/.
	 */
	void addDisallowedReferer(String pattern) {
		if (logger.isDebugEnabled()) { logger.debug("Adding disallowed pattern: " + pattern); }
		
		pattern = pattern.trim();
		
		// Blank or whitespace-only entries, for example from a trailing comma, are ignored.
		if(false == StringUtils.hasText(pattern)) { return; }
		
		UriComponents uri  = UriComponentsBuilder.fromUriString(pattern).build();
		StringBuilder sb = new StringBuilder("^");
		
		if (pattern.indexOf("://") == -1 || null == uri.getScheme()) {
			// no scheme given, accept any
			sb.append(".*?"); // any pattern must be non greedy in blacklist for clarity
			uri = UriComponentsBuilder.fromUriString("http://" + pattern).build();
		} else {
			sb.append(uri.getScheme());
		}
		
		sb.append("://");
		
		String host = uri.getHost();

		String path = uri.getPath();
		// When parsing yields no host, the path text is used as the host and no path part is
		// matched.
		if (null == host) {
			// no host parsed, treat the path as the host
			host = path;
			path = null;
		}
		
		host = host.trim();
		
		// host can't contain wildcard in blacklist for simplicity
		if (host.contains("*.")) {
			throw new IllegalArgumentException("Wildcards not allowed in blacklist: " + pattern);
		}
		
		addHostPattern(sb,host);
		
		// A port of -1 means the entry named none, so any port of up to five digits, or no port,
		// matches; a named port must appear exactly.
		if (-1 == uri.getPort()) {
			// any port 5 digits or less, including none
			sb.append("(:\\d{1,5}+)?");			
		} else {
			sb.append(":");
			sb.append(uri.getPort());
		}
		
		if (!StringUtils.hasLength(path) || "/".equals(path)) {
			sb.append("($|/$|/.*$)?"); // blacklist should match nothing, the root with or without trailing /, or any child					
		} else {
			// build up the path for match, preserving trailing slashes
			sb.append(Pattern.quote(path));
			if (path.endsWith("/")) {
				// add wildcard if the path ends in directory/
				sb.append(".*");
			} // else assume it is a file and NOT followed by a wildcard, must match exact file	
			sb.append("$");
		}
				
		String regex = sb.toString();
		
		if (logger.isDebugEnabled()) { logger.debug("Constructed CSRF blacklist regular expression " + regex); }
		disallowedRefers.add(Pattern.compile(regex));
	}
	
	void addRefererPattern(String pattern) {
		if (logger.isDebugEnabled()) { logger.debug("Adding allowed pattern: " + pattern); }
		
		pattern = pattern.trim();
		
		if(false == StringUtils.hasText(pattern)) { return; }
		
		UriComponents uri  = UriComponentsBuilder.fromUriString(pattern).build();
		StringBuilder sb = new StringBuilder("^");
		boolean eitherScheme = false;
		
		if (pattern.indexOf("://") == -1 || null == uri.getScheme()) {
			// no scheme given, accept either
			sb.append("https?");
			eitherScheme = true;
			uri = UriComponentsBuilder.fromUriString("http://" + pattern).build();
		} else {
			sb.append(uri.getScheme());
		}
		
		sb.append("://");
		
		String host = uri.getHost();
		String path = uri.getPath();
		if (null == host) {
			// no host parsed, treat the path as the host
			host = path;
			path = null;
		}
		
		host = host.trim();
		
		// Only a leading "*." is a wildcard; "a.*.b" throws, while a "*" not followed by a dot
		// stays in the quoted host as a literal character.
		int idx = host.indexOf("*.");
		
		if (idx > -1) {
			if ( idx != 0 ) {
				throw new IllegalArgumentException("Invalid CSRF referer wildcard syntax. Wildcard must be located at beginning of host or nowhere at all.");
			} else {
				// wildcard present
				sb.append("([^/]*\\.)?");
				addHostPattern(sb, host.substring(2));
			}
		} else {
			addHostPattern(sb,host);
		}
		
		if (-1 == uri.getPort()) {
			if (eitherScheme) {
				sb.append("(:80|:443)?");
			} else if ("http".equals(uri.getScheme())) {
				sb.append("(:80)?");
			} else if ("https".equals(uri.getScheme())){
				sb.append("(:443)?");
			}
		} else {
			sb.append(":");
			sb.append(uri.getPort());
		}
		
		// Same path rules as the disallowed list: no path or "/" allows the whole host, a trailing
		// slash allows a subtree, and anything else must match exactly.
		if (!StringUtils.hasLength(path) || "/".equals(path)) {
			sb.append("($|/$|/.*$)?"); // if they provided a pattern with no path, we accept everything for that host
		} else {
			// build up the path for match, preserving trailing slashes
			sb.append(Pattern.quote(path));
			if (path.endsWith("/")) {
				// add wildcard if the path ends in directory/
				sb.append(".*");
			} // else assume it is a file and NOT followed by a wildcard, must match exact file	
			sb.append("$");
		}
				
		String regex = sb.toString();
		
		if (logger.isDebugEnabled()) { logger.debug("Constructed CSRF whitelist regular expression " + regex); }
		allowedReferers.add(Pattern.compile(regex));
	}
	
	Set<String> getReferers(String protocol, String host, int port) {	
		Set<String> referers = new HashSet<String>(2);		
		
		StringBuilder sb = new StringBuilder(protocol.toLowerCase(Locale.ENGLISH));
		sb.append("://");
		sb.append(host.toLowerCase(Locale.ENGLISH));
		
		String excludingPort = sb.toString();		
		referers.add(excludingPort + ":" + port + "/");
		
		if ( (80 == port && "http".equals(protocol)) || (443 == port && protocol.equals("https")) ) {
			referers.add(excludingPort + "/");
		}
		
		return referers;
	}
	
	/**
	 * Combines the external and internal addresses; the set removes duplicates when both are the
	 * same.
	 */
	Set<String> getReferers(ApplicationRegistration registration) {
		Set<String> referers = new HashSet<String>(2);
		
		referers.addAll(getReferers(registration.getExternalProtocol(), registration.getExternalHost(), registration.getExternalPort()));
		referers.addAll(getReferers(registration.getProtocol(),registration.getHost(),registration.getPort()));
				
		return referers;
	}
	
	/**
	  * Generate the internal &amp; external variants of the system referers
	  */
	Set<String> getSystemReferers() {
		// Without a configuration service there are no registrations to read.
		if (null == this.configurationService) {
			return Collections.emptySet();
		}
					
		List<ApplicationRegistration> registrations = this.configurationService.getRegistrations();		
		Set<String> referers = new HashSet<String>(registrations.size() * 2);
		
		for(ApplicationRegistration registration : registrations) {
			referers.addAll(getReferers(registration));
		}
		
		return referers;
	}
	
	/**
	 * Splits the configured known-hosts value on commas without trimming; addRefererPattern trims
	 * each entry and drops empty ones.
	 */
	Set<String> getConfiguredReferers(SiteConfiguration config) {
		String value = null;
		if (null != config && null != ( value = config.getConfigurationProperty(KNOWN_REFERERS))) {			
			return StringUtils.commaDelimitedListToSet(value);
		}
		
		return Collections.emptySet();
	}
	
	Set<String> getConfiguredBlacklistedReferers(SiteConfiguration config) {
		String value = null;
		if (null != config && null != (value = config.getConfigurationProperty(BLACKLIST))) {
			return StringUtils.commaDelimitedListToSet(value);
		}
		
		return Collections.emptySet();
	}
	
	/**
	 * First full match wins. With an empty set the result is false, so an active check with no
	 * allowed patterns rejects every non-null referer.
	 */
	boolean isWhitelisted(String referer) {
		for (Pattern pattern : allowedReferers) {
			if (pattern.matcher(referer).matches()) {
				if(logger.isDebugEnabled()) { logger.debug("Found whitelist match for referer " + referer + " using pattern " + pattern.toString()); }
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Any full match in the disallowed set is enough to reject.
	 */
	boolean isBlacklisted(String referer) {
		for(Pattern pattern : disallowedRefers) {
			if (pattern.matcher(referer).matches()) {
				if (logger.isDebugEnabled()) { logger.debug("Found blacklisted match for referer " + referer + " using pattern " + pattern.toString()); }
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A null referer means neither Origin nor Referer was sent and is decided only by
	 * allowNullReferers; otherwise the disallowed list is checked first and the allowed list
	 * decides the rest.
	 */
	boolean isRefererValid(String referer, String requestUri) {
		if (null == referer) {
			if (this.allowNullReferers) {
				if (logger.isDebugEnabled()) {logger.debug("Received null referer for request to '" + requestUri + "', but system is configured to allow null refereres so allowing call to proceed.");}
				return true;
			} else {
				logger.warn("Received null referer for request to '" + requestUri + "' and system not configured to allow null referers.");
			}
			return false;
		}
		
		// blacklist takes precedence over whitelist
		boolean blacklisted = isBlacklisted(referer);
		if (blacklisted) {
			logger.warn("Disallowing access to " + requestUri + " because referer " + referer + " was blacklisted");
			return false;
		}
		
		// check the whitelist
		boolean whitelisted = isWhitelisted(referer);
		if (whitelisted && logger.isDebugEnabled()) {			
			logger.debug("Allowing access to '" + requestUri + "' with referer '" + referer + "' because of whitelisted match");
		} else if ( ! whitelisted && logger.isDebugEnabled()) {			
			logger.debug("Disallowing access to " + requestUri + " because no whitelisted match was found for referer " + referer);
		}
		
		return whitelisted;
	}
	
	/**
	 * The request method is upper-cased before lookup, so "post" is skipped when "POST" is listed.
	 */
	boolean shouldProcessMethod(HttpServletRequest request) {
		if (null == methodsToSkip) {
			return true;
		}
	
		if(this.methodsToSkip.contains(request.getMethod().toUpperCase())) {
			return false;
		}
		return true;
	}

	public void destroy() {

	}
	
	static boolean matchesMediaType(MediaType value, Collection<MediaType> mediaTypes) {
		for (MediaType mediaType : mediaTypes) {
			if (mediaType.isCompatibleWith(value)) { return true; }
		}	
		return false;
	}
	
	static boolean matchesHtml(MediaType value) {
		return matchesMediaType(value, HTML_MEDIA_TYPES);
	}
	
	static boolean matchesJson(MediaType value) {
		return matchesMediaType(value,JSON_MEDIA_TYPES);
	}
	
	/**
	 * Template passed to MessageFormat with the request URL as its only argument.
	 */
	private static final String JSON_ERROR_MESSAGE = "'{\"errorCode\": 42, \"httpStatusCode\": 403, \"details\": [\"You attempted to access a SAS application with the URL '{0}' from an untrusted site. This may be a result of malicious attack and has been blocked.\"], \"links\": [], \"message\": \"Potential cross-site request forgery attack blocked\", \"remediation\": \"Contact your SAS Administrator if you think the referring page should be added to the cross-site request forgery whitelist. SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.\", \"version\": 1}'";  
	
	// Write a custom JSON error message
	static void writeJsonResponse(HttpServletResponse response, String requestUrl) throws IOException {
		
		// Only sets the content type and body; callers set the 403 status before writing.
		response.addHeader("Content-Type", "application/vnd.sas.error+json");
		response.getWriter().println(MessageFormat.format(JSON_ERROR_MESSAGE,requestUrl));
	}
	
	// Variant that also takes the referring page as the second argument
	private static final String JSON_ERROR_MESSAGE2 = "'{\"errorCode\": 42, \"httpStatusCode\": 403, \"details\": [\"You attempted to access a SAS application with the URL '{0}' from an untrusted site. This may be a result of malicious attack and has been blocked.\"], \"links\": [], \"message\": \"Potential cross-site request forgery attack blocked\", \"remediation\": \"Contact your SAS Administrator if you think the referring page {1} should be added to the cross-site request forgery whitelist. SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.\", \"version\": 1}'";  

	/**
	 * The objects are passed in order to MessageFormat with the two-placeholder template.
	 */
	static void writeJsonResponse(HttpServletResponse response, Object... objects) throws IOException {
		
		response.addHeader("Content-Type", "application/vnd.sas.error+json");
		response.getWriter().println(MessageFormat.format(JSON_ERROR_MESSAGE2,objects));
	}
	
	static boolean matchesXml(MediaType value) {
		return matchesMediaType(value, XML_MEDIA_TYPES);
	}
	
	/**
	 * Outcome of Accept-header negotiation; UNKNOWN when no accepted type is HTML, JSON or XML.
	 */
	enum ResponseType {
		JSON, XML, HTML, UNKNOWN
	}
	
	static ResponseType getPreferredMediaType(String acceptHeader) {
		List<MediaType> mediaTypes = MediaType.parseMediaTypes(acceptHeader);
		MediaType.sortBySpecificityAndQuality(mediaTypes);
		
		for (MediaType mediaType : mediaTypes) {
			if (matchesHtml(mediaType)) {
				if (logger.isDebugEnabled()) {logger.debug("Accept header '" + acceptHeader + "' matched for a variant of HTML, redirecting to error page");}
				return ResponseType.HTML;
			}
			if (matchesJson(mediaType)) {
				if (logger.isDebugEnabled()) {logger.debug("Accept header '" + acceptHeader + "' matched for JSON, sending 403 and JSON response to CSRF rejection");}
				return ResponseType.JSON;
			}
			
			if (matchesXml(mediaType)) {
				if (logger.isDebugEnabled()) {logger.debug("Accept header '" + acceptHeader + "' matched for XML, sending 403 and XML response to CSRF rejection");}
				return ResponseType.XML;
			}
		}

		// no match
		if (logger.isDebugEnabled()) {logger.debug("Accept header '" +  acceptHeader + "' did not match for HTML, XML, or JSON, writing generic 403 rejection"); }
		return ResponseType.UNKNOWN;
	}	
	
	/**
	 * Like the JSON writer, this leaves the status to the caller.
	 */
	static void writeXmlResponse(HttpServletResponse response, String requestUrl) throws IOException {
		
		response.addHeader("Content-Type", "application/vnd.sas.error+xml");
		response.getWriter().println(MessageFormat.format(XML_ERROR_MESSAGE,requestUrl));
	}
	
	private static final String XML_ERROR_MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error errorCode=\"42\" httpStatusCode=\"403\"><details><detail>You attempted to access a SAS application with the URL {0} from an untrusted site. This may be a result of malicious attack and has been blocked.</detail></details><links/><message>Potential cross-site request forgery attack blocked</message><remediation>Contact your SAS Administrator if you think the referring page should be added to the cross-site request forgery whitelist. SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.</remediation><version>1</version></error>";
	private static final String XML_ERROR_MESSAGE2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error errorCode=\"42\" httpStatusCode=\"403\"><details><detail>You attempted to access a SAS application with the URL {0} from an untrusted site. This may be a result of malicious attack and has been blocked.</detail></details><links/><message>Potential cross-site request forgery attack blocked</message><remediation>Contact your SAS Administrator if you think the referring page {1} should be added to the cross-site request forgery whitelist. SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.</remediation><version>1</version></error>";
	
	static void writeXmlResponse(HttpServletResponse response, Object... objects) throws IOException {
		
		response.addHeader("Content-Type", "application/vnd.sas.error+xml");
		response.getWriter().println(MessageFormat.format(XML_ERROR_MESSAGE2,objects));
	}
	
	/**
	 * Redirects to a rejection page with the rejected URL as the "target" query parameter. The
	 * builder is built unencoded and then encoded once, so characters in the URL are
	 * percent-encoded a single time. Without a URL generator, the redirect is a relative path on
	 * the current host.
	 */
	void redirectToErrorPage(HttpServletResponse response, String requestUrl) throws IOException {
		UriComponentsBuilder builder = null;
		
		if (null == this.urlGenerator) {
			logger.warn("No URL generator available, so trying relative redirect to SASLogon");
			builder = UriComponentsBuilder.fromPath("/SASLogon/csrf"); // <--- backup strategy
		} else {
			if(logger.isDebugEnabled()){logger.debug("Using URL generator to generate URL for SASLogon for CSRF rejection redirection");}
            String logonUrl = urlGenerator.generateExternalUrl("Logon Manager 9.4","csrf",""); // use external URL
            builder = UriComponentsBuilder.fromUriString(logonUrl);
		}
		
		// target is set to the rejected request URL
		String redirectLocation = builder
				  .queryParam("target", (Object[]) new String[] {requestUrl})
				  .build(false) // <--- don't encode first
				  .encode()     // now we can try to encode!
				  .toUriString();

		if (logger.isDebugEnabled()) { logger.debug("Redirecting to " + redirectLocation + " for CSRF rejection"); }
		// sendRedirect commits the response, so nothing may be written afterwards.
		response.sendRedirect(redirectLocation);
	}
	
	/**
	 * If request headers accept: has multiple separate header lines, they must be merged into a delimited single string
	 */
	static String getMergedAcceptHeader(HttpServletRequest request) {

		// get all of the accept headers as a list and convert to a comma delimited list
		return StringUtils.arrayToCommaDelimitedString(CollectionUtils.toArray(request.getHeaders("Accept"),new String[0]));
	}
	
	/**
	 * Chooses the rejection format from the merged Accept header; only the default branch uses
	 * sendError, letting the container render its own error page.
	 */
	void writeResponse(HttpServletRequest request, HttpServletResponse response, String requestUrl) throws IOException {
		String acceptHeader = getMergedAcceptHeader(request);
		//test for html vs web service			
		switch(getPreferredMediaType(acceptHeader)) {
			case HTML: {			
				redirectToErrorPage(response, requestUrl);
				break;
			}
			// The status is set before the body is written because it can no longer change once
			// the response is committed.
			case JSON: {				
				// JSON error message
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				writeJsonResponse(response, requestUrl);
				break;
			}
			case XML: {
				// XML error message
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);				
				writeXmlResponse(response, requestUrl);
				break;
			}
			default: {
				response.sendError(HttpServletResponse.SC_FORBIDDEN,
					MessageFormat.format(
						"You attempted to access a SAS application with the URL {0} from an untrusted site. This may be a result of malicious attack and has been blocked. Contact your SAS Administrator if you think the referring page should be added to the cross-site request forgery whitelist. SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.",
						requestUrl)
						);
			}
		}
	}
	
	/**
	 * Origin is preferred; the literal string "null", which browsers send for opaque origins, is
	 * treated as missing. When neither header exists the result is null and isRefererValid applies
	 * the null-referer rule.
	 */
	String getOriginOrReferer(HttpServletRequest request) {
		String value = request.getHeader("origin");
		if (null == value || "null".equals(value) ) {
			if (logger.isDebugEnabled()) {logger.debug("No origin header found, using referer header");}
			value = request.getHeader("referer");
		}
		return value;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {		
		// Must run first so that performCheck and allowNullReferers hold resolved values before
		// they are unboxed below.
		initializeLazy();
		// method to skip?
		if (performCheck && shouldProcessMethod(request)) {
		
			// success?
			String referer = getOriginOrReferer(request);
			if (isRefererValid(referer,request.getRequestURI())) {
				filterChain.doFilter(request, response);
			} else {
				// getRequestURL has scheme, host, port and path but no query string; it is
				// HTML-escaped before being placed in the redirect target or error body.
				String requestUrl = request.getRequestURL().toString();				
				logger.warn("Denying access to '" + requestUrl + "' because of referer header '" + referer + "'.");
				this.writeResponse(request,response,StringEscapeUtils.escapeHtml4(requestUrl));
			}
		} else {
			filterChain.doFilter(request, response);
		}
	}
}
