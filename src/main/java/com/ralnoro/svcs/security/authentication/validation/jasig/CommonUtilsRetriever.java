package com.ralnoro.svcs.security.authentication.validation.jasig;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;

import org.jasig.cas.client.ssl.HttpURLConnectionFactory;
import org.jasig.cas.client.ssl.HttpsURLConnectionFactory;
import org.jasig.cas.client.util.CommonUtils;

/**
 * Delegates to CommonUtils.getResponseFromServer using a connection factory fixed at construction.
 */
public class CommonUtilsRetriever implements ResponseRetriever {

	/** The url encoding to use if the URL params are encoded in a specific way. */
	private String encoding;

	/** The object that allows us to create the HttpUrlConnection object with specific settings. */
	private HttpURLConnectionFactory _httpURLConnectionFactory;

	/**
	 * Constructor invoked by default settings.
	 *
	 * @deprecated Use {@link #CommonUtilsRetriever(HttpURLConnectionFactory,String)}
	 * instead.
	 * Uses a default HttpsURLConnectionFactory and no encoding.
	 *
	 * To modify any of these settings, construct the HttpURLConnectionFactory instance manually
	 * and use the setter methods.
	 */
	@Deprecated
	public CommonUtilsRetriever() {
		// The encoding stays null here.
		_httpURLConnectionFactory = new HttpsURLConnectionFactory();
	}

	/**
	 * Constructor that allows you to specify a proposed hostname verifier. To modify any other
	 * settings, construct the HttpUrlConnectionFactory instance manually
	 * and use the setter methods.
	 *
	 * @param hostnameVerifier A specific override to the default Hostname verifier
	 * @param encoding The default encoding to use when none is specified
	 * @deprecated Use {@link #CommonUtilsRetriever(HttpURLConnectionFactory,String)}
	 * instead.
	 */
	@Deprecated
	public CommonUtilsRetriever(final HostnameVerifier hostnameVerifier, final String encoding) {
		this.encoding = encoding;

		final HttpsURLConnectionFactory httpsFactory = new HttpsURLConnectionFactory();

		// A null verifier leaves the factory's default hostname verifier in place.
		if (null != hostnameVerifier) {
			httpsFactory.setHostnameVerifier(hostnameVerifier);
		}

		_httpURLConnectionFactory = httpsFactory;
	}

	/**
	 * Constructor that allows you to provide your own version of the HttpUrlConnectionFactory instance
	 * without worrying about manually configuring that instance.
	 *
	 * @param httpURLConnectionFactory The {@link HttpURLConnectionFactory} instance with which you wish to
	 * operate.
	 * @param encoding The default encoding to use when none is specified.
	 */
	public CommonUtilsRetriever(final HttpURLConnectionFactory httpURLConnectionFactory,
			final String encoding) {
		// A null factory fails here, at construction, rather than on the first request.
		if (null == httpURLConnectionFactory) {
			throw new IllegalArgumentException("An HttpURLConnectionFactory must be specified.");
		}

		_httpURLConnectionFactory = httpURLConnectionFactory;
		this.encoding = encoding;
	}

	@Override
	public String getResponseFromServer(URL url) {
		return CommonUtils.getResponseFromServer(url, this._httpURLConnectionFactory, this.encoding);
	}

	@Override
	public String getResponseFromServer(URL url, HttpURLConnectionFactory httpURLConnectionFactory,
			String encoding) {
		// The factory argument is not used; the one fixed at construction always is. The encoding
		// argument replaces the stored encoding for this call.
		return CommonUtils.getResponseFromServer(url, this._httpURLConnectionFactory, encoding);
	}

}
