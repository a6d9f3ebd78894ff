/* Stand-in for the vendor's configuration service client: an application known to the configuration service. Not the real library. */
package com.ralnoro.svcs.config.client;

public class Application {
	private final ApplicationRegistration registration;

	public Application(ApplicationRegistration registration) {
		this.registration = registration;
	}

	public ApplicationRegistration getRegistration() {
		return registration;
	}
}
