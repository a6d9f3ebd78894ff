/* Stand-in for the vendor's configuration service client: where an application is published. This stand-in knows one address per
   application, so its external address is its internal one. Not the real library. */
package com.ralnoro.svcs.config.client;

public class ApplicationRegistration {
	private final String protocol;
	private final String host;
	private final int port;
	private final String path;

	public ApplicationRegistration(String protocol, String host, int port, String path) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUrl() {
		return protocol + "://" + host + ":" + port + path;
	}

	public String getExternalProtocol() {
		return getProtocol();
	}

	public String getExternalHost() {
		return getHost();
	}

	public int getExternalPort() {
		return getPort();
	}

	public String getExternalUrl() {
		return getUrl();
	}
}
