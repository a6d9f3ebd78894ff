/* Stand-in for the vendor's configuration service client: builds the URL of a path of a named application. Not the real library. */
package com.ralnoro.svcs.config.client;

public interface UrlGeneratorInterface {
	String generateExternalUrl(String applicationName, String path, String parameters);

	String generateInternalUrl(String applicationName, String path, String parameters);
}
