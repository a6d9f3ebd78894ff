/*
 * Fetches the body of a CAS validation URL as a string. It does so either through Apache
 * HttpClient, with the proxy and proxy credentials taken from JVM system properties, or through an
 * HttpURLConnection built by a supplied factory. The constructor reads the credential properties
 * once. The one-argument method asks the default ProxySelector on each request and caches one
 * HttpHost per Proxy in a shared concurrent map. Checked failures are logged and rethrown wrapped
 * in a RuntimeException.
 */
package com.ralnoro.svcs.security.authentication.validation.jasig;

import com.ralnoro.text.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasig.cas.client.ssl.HttpURLConnectionFactory;
import org.jasig.cas.client.util.CommonUtils;
import org.springframework.util.StringUtils;

public class HttpClientResponseRetriever implements ResponseRetriever {

	private static final Logger LOGGER = LogManager.getLogger(HttpClientResponseRetriever.class);

	private CredentialsProvider credentialsProvider;

	private ProxySelector proxySelector;

	public HttpClientResponseRetriever() {
		this.proxySelector = ProxySelector.getDefault();

		// Credentials are considered only when an http or https proxy host property has text;
		// otherwise no credentials provider is set and requests send none.
		if (StringUtils.hasText(System.getProperty("http.proxyHost"))
				|| StringUtils.hasText(System.getProperty("https.proxyHost"))) {
			String proxyUser = System.getProperty("http.proxyUser");
			String proxyPass = System.getProperty("http.proxyPassword");
			String proxyRealm = System.getProperty("http.proxyRealm");
			String proxyScheme = System.getProperty("http.proxyScheme");

			// Fall back to the https proxy credentials
			if (proxyUser == null) {
				proxyUser = System.getProperty("https.proxyUser");

				if (proxyPass == null)
					proxyPass = System.getProperty("https.proxyPassword");
			}

			if (StringUtils.hasText(proxyUser)) {
				// A null host and a port of -1 make the scope match any host and port, and a null
				// realm or scheme property likewise matches any.
				AuthScope authscope = new AuthScope(null, -1, proxyRealm, proxyScheme);
				Credentials credentials = new UsernamePasswordCredentials(proxyUser, proxyPass);

				this.credentialsProvider = new BasicCredentialsProvider();
				this.credentialsProvider.setCredentials(authscope, credentials);
			}
		}
	}

	/**
	 * Shared across calls and threads. With putIfAbsent, two threads racing on the same Proxy both
	 * build equal hosts and the first one stored wins.
	 */
	protected ConcurrentMap<Proxy, HttpHost> proxyToHostConfigMap = new ConcurrentHashMap<Proxy, HttpHost>(2);

	private HttpHost getHttpHost(URL url) {
		List<Proxy> proxies;
		try {
			proxies = this.proxySelector.select(url.toURI());
		} catch (URISyntaxException e) {
			LOGGER.error("", e);
			throw new RuntimeException("Invalid uri context: " + url, e);
		}

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Proxy selector returned " + proxies.size() + " potential proxies for " + url);

		HttpHost httpHost = null;

		for (Proxy proxy : proxies) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Processing potential proxy " + proxy.toString() + " for " + url);
			}

			// Only the first HTTP-type proxy with a socket address is used, and DIRECT or SOCKS
			// entries are skipped. If none qualifies, the method returns null and the request goes
			// direct.
			if (Proxy.Type.HTTP.equals(proxy.type()) && (proxy.address() instanceof InetSocketAddress)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Found proxy match for " + url);
				}
				httpHost = this.proxyToHostConfigMap.get(proxy);
				if (null == httpHost) {
					String proxyHost = ((InetSocketAddress) proxy.address()).getHostName();
					int proxyPort = ((InetSocketAddress) proxy.address()).getPort();

					httpHost = new HttpHost(proxyHost, proxyPort, proxy.type().name());

					this.proxyToHostConfigMap.putIfAbsent(proxy, httpHost);
					if (LOGGER.isDebugEnabled())
						LOGGER.debug(
								"Constructed new http host with proxy address " + proxyHost + " and port " + proxyPort);
				}
				break;
			}
		}

		return httpHost;
	}

	@Override
	public String getResponseFromServer(URL url) {
		HttpGet httpGet = new HttpGet(url.toString());
		try {
			// A new client is built on every call, so the proxy and credentials are resolved per
			// request.
			HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

			HttpHost proxyHost = getHttpHost(url);

			if (null != proxyHost)
				httpClientBuilder.setProxy(proxyHost);

			if (null != this.credentialsProvider) {
				httpClientBuilder.setDefaultCredentialsProvider(this.credentialsProvider);
			}

			HttpClient httpClient = httpClientBuilder.build();
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// BasicResponseHandler returns the body as a string and throws HttpResponseException
			// for a status of 300 or above, which the catch below wraps.
			return new BasicResponseHandler().handleResponse(httpResponse);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getResponseFromServer(URL constructedUrl,
			HttpURLConnectionFactory factory,
			String encoding) {
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			// Uses the factory passed in, unlike the one-argument method, which takes no factory
			// and goes through HttpClient.
			conn = factory.buildHttpURLConnection(constructedUrl.openConnection());

			// A null or empty encoding falls back to the platform default charset.
			if (CommonUtils.isEmpty(encoding)) {
				in = new InputStreamReader(conn.getInputStream());
			} else {
				in = new InputStreamReader(conn.getInputStream(), encoding);
			}

			final StringBuilder builder = new StringBuilder(255);
			int byteRead;

			// Reads one decoded char at a time until the end of the stream; the initial capacity
			// of 255 only sizes the buffer.
			while ((byteRead = in.read()) != -1) {
				builder.append((char) byteRead);
			}

			return builder.toString();
		} catch (RuntimeException e) {
			throw e;
		} catch (final SSLException e) {
			LOGGER.error(Message.format("SSL error getting response from host: {0} : Error Message: {1}",
					constructedUrl.getHost(), e.getMessage()), e);
			throw new RuntimeException(e);
		} catch (final IOException e) {
			LOGGER.error(
					Message.format("Error getting response from host: [{0}] with path: [{1}] and protocol: [{2}] Error Message: {3}",
							constructedUrl.getHost(), constructedUrl.getPath(), constructedUrl.getProtocol(),
							e.getMessage()),
					e);
			throw new RuntimeException(e);
		} finally {
			// Runs on both success and failure, closing the reader before disconnecting the
			// connection.
			closeQuietly(in);
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Swallows an IOException from close so that cleanup cannot replace the request's result or
	 * exception.
	 */
	public void closeQuietly(Closeable resource) {
		try {
			if (resource != null)
				resource.close();
		} catch (IOException ioe) {
		}
	}

}
