/* Stand-in for the web service commons library's metadata client: the client access URL of the service
   registry. No service registry is here; the URL is the one given to this process in the system property
   registry.url, or null when none is given. Not the real library. */
package com.ralnoro.svcs.commons.webservice.omrclient;

import com.ralnoro.services.user.UserContextInterface;

public class ServiceRegistryHelper {

	private ServiceRegistryHelper() {
	}

	public static String getClientAccessURL(UserContextInterface userContext) {
		return System.getProperty("registry.url");
	}
}
