/*
 * Validates CAS service tickets through one lazily built proxy-ticket validator, and can retry a
 * failed validation once against an application's internal URL. The validator is built on first
 * use from the injected URL generator, service resolver and proxy-granting ticket storage, so
 * these and any proxy callback setting must be in place before the first validate call. The map
 * from external to internal URLs is loaded from the configuration service on the first retry and
 * is then shared by later calls.
 */
package com.ralnoro.svcs.security.authentication.validation;

import com.ralnoro.svcs.config.client.Application;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.resolver.ServiceResolver;
import com.ralnoro.svcs.security.authentication.validation.jasig.Cas20ProxyTicketValidator;
import com.ralnoro.svcs.security.authentication.validation.jasig.HttpClientResponseRetriever;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.jasig.cas.client.proxy.ProxyGrantingTicketStorage;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.ServletContextAware;

public class ServiceTicketValidator implements TicketValidator, ServletContextAware {

	Cas20ProxyTicketValidator validator;
	String applicationName;
	ServiceResolver serviceResolver;
	String proxyCallbackSuffix = "login/cas/proxyreceptor";

	/**
	 * Keys are external application URLs and values the matching internal URLs; only
	 * initializeUrlMap fills it.
	 */
	ConcurrentHashMap<String, String> urlMap = new ConcurrentHashMap<String, String>();

	@Autowired
	UrlGeneratorInterface urlGenerator;

	@Autowired
	ConfigurationServiceInterface configService;

	@Autowired
	ProxyGrantingTicketStorage proxyGrantingTicketStorage;

	@Override
	public void setServletContext(ServletContext servletContext) {
		this.applicationName = servletContext.getInitParameter("application-name");
	}

	public void setServiceResolver(ServiceResolver serviceResolver) {
		this.serviceResolver = serviceResolver;
	}

	public void setProxyCallback(String proxyCallback) {
		// Takes effect only if set before the first validate, because the validator keeps the
		// callback URL it was built with.
		this.proxyCallbackSuffix = proxyCallback;
	}

	@Override
	public Assertion validate(String ticket, String service) throws TicketValidationException {

		try {
			Assertion assertion = getValidator().validate(ticket, service);
			return assertion;
		} catch (TicketValidationException e) {
			// Boolean.getBoolean reads a JVM system property, so the retry happens only when that
			// property is "true"; a second failure propagates to the caller.
			if (Boolean.getBoolean("sas.retry.internal.url")) {
				// Retry with the internal URL of the application whose external URL prefixes the service
				initializeUrlMap();
				// If several external URLs prefix the service, the one reached first in the map's
				// unspecified iteration order is used; if none match, the retry uses the service
				// unchanged.
				for (Map.Entry<String, String> urls : this.urlMap.entrySet()) {
					String externalUrl = urls.getKey();
					if (service.startsWith(externalUrl)) {
						service = service.replace(externalUrl, urls.getValue());
						break;
					}
				}
				return getValidator().validate(ticket, service);
			} else {
				throw e;
			}
		}
	}

	private synchronized TicketValidator getValidator() {
		if (null == this.validator) {
			// The CAS server prefix is the internal URL generated for a fixed application name.
			String logonUrl = this.urlGenerator
					.generateInternalUrl("Logon Manager 9.4", "", "");
			String proxyCallback = this.serviceResolver.getService(this.proxyCallbackSuffix, false);

			this.validator = new Cas20ProxyTicketValidator(logonUrl);
			this.validator.setAcceptAnyProxy(true);
			this.validator.setProxyGrantingTicketStorage(this.proxyGrantingTicketStorage);
			this.validator.setProxyCallbackUrl(proxyCallback);
			this.validator.setResponseRetriever(new HttpClientResponseRetriever());
		}
		return this.validator;

	}

	private synchronized void initializeUrlMap() {
		// An empty map is reloaded on each retry, so a configuration with no registrations is
		// queried every time; a null URL in a registration makes ConcurrentHashMap.put throw
		// NullPointerException.
		if (this.urlMap.isEmpty()) {
			List<Application> applications = this.configService.getApplications();
			for (Application application : applications) {
				ApplicationRegistration registration = application.getRegistration();
				if (null != registration)
					this.urlMap.put(registration.getExternalUrl(), registration.getUrl());
			}
		}
	}
}
