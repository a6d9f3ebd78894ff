/* Stand-in for the vendor's configuration service client: the settings and registrations of the applications. Not the real library. */
package com.ralnoro.svcs.config.client;

import java.util.List;
import java.util.Properties;

public interface ConfigurationServiceInterface {
	Properties getSettings(String applicationName);

	SiteConfiguration getSiteConfiguration();

	List<Application> getApplications();

	List<ApplicationRegistration> getRegistrations();
}
