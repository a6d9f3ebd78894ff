/* Stand-in for the vendor's configuration service client: a set of configuration properties. Not the real library. */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public class SiteConfiguration {
	private Properties configuration = new Properties();

	public void setConfiguration(Properties configuration) {
		this.configuration = configuration;
	}

	public String getConfigurationProperty(String name) {
		return configuration.getProperty(name);
	}
}
