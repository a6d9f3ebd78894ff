/* Stand-in for the vendor's configuration service client: settings and application URLs read from properties:
     application.<id>.name, .protocol (default http), .host, .port, .path   an application and where it is published
     application.<id>.settings.<key>                                      a setting of that application
     site.<key>                                                           a site setting
   Not the real library. */
package com.ralnoro.svcs.config.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropertiesConfigurationService implements ConfigurationServiceInterface, UrlGeneratorInterface {
	private final Map<String, ApplicationRegistration> registrations = new LinkedHashMap<String, ApplicationRegistration>();
	private final Map<String, Properties> settings = new LinkedHashMap<String, Properties>();
	private final Properties site = new Properties();

	public PropertiesConfigurationService(Properties properties) {
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			if (key.startsWith("site.")) {
				site.setProperty(key.substring("site.".length()), value);
			} else if (key.startsWith("application.") && key.endsWith(".name")) {
				String prefix = key.substring(0, key.length() - "name".length());
				registrations.put(value, new ApplicationRegistration(properties.getProperty(prefix + "protocol", "http"),
						properties.getProperty(prefix + "host"), Integer.parseInt(properties.getProperty(prefix + "port")),
						properties.getProperty(prefix + "path", "")));
				Properties own = new Properties();
				for (String name : properties.stringPropertyNames()) {
					if (name.startsWith(prefix + "settings."))
						own.setProperty(name.substring((prefix + "settings.").length()), properties.getProperty(name));
				}
				settings.put(value, own);
			}
		}
	}

	public Properties getSettings(String applicationName) {
		Properties own = settings.get(applicationName);
		return null == own ? new Properties() : own;
	}

	public SiteConfiguration getSiteConfiguration() {
		SiteConfiguration configuration = new SiteConfiguration();
		configuration.setConfiguration(site);
		return configuration;
	}

	public List<Application> getApplications() {
		List<Application> applications = new ArrayList<Application>();
		for (ApplicationRegistration registration : registrations.values())
			applications.add(new Application(registration));
		return applications;
	}

	public List<ApplicationRegistration> getRegistrations() {
		return new ArrayList<ApplicationRegistration>(registrations.values());
	}

	public String generateExternalUrl(String applicationName, String path, String parameters) {
		return generateInternalUrl(applicationName, path, parameters);
	}

	public String generateInternalUrl(String applicationName, String path, String parameters) {
		ApplicationRegistration registration = registrations.get(applicationName);
		if (null == registration)
			throw new IllegalArgumentException("No application registered as '" + applicationName + "'");
		StringBuilder url = new StringBuilder(registration.getUrl());
		if (null != path && !path.isEmpty())
			url.append('/').append(path);
		if (null != parameters && !parameters.isEmpty())
			url.append('?').append(parameters);
		return url.toString();
	}
}
