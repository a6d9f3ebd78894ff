/*
 * Defines how a CAS validator fetches a server response for a URL, either alone or with a
 * connection factory and an encoding.
 */
package com.ralnoro.svcs.security.authentication.validation.jasig;

import java.net.URL;

import org.jasig.cas.client.ssl.HttpURLConnectionFactory;

public abstract interface ResponseRetriever {

	public abstract String getResponseFromServer(URL url);

	public abstract String getResponseFromServer(URL url,
			HttpURLConnectionFactory httpURLConnectionFactory, String encoding);

}
