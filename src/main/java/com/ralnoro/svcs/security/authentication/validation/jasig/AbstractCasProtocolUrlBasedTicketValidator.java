package com.ralnoro.svcs.security.authentication.validation.jasig;

import java.net.URL;

import org.jasig.cas.client.validation.AbstractUrlBasedTicketValidator;

/**
 * Implementation of the AbstractUrlBasedTicketValidator for the CAS Protocol. All CAS Protocol
 * Validation specification validators should extend this class for consistency.
 */
public abstract class AbstractCasProtocolUrlBasedTicketValidator
		extends AbstractUrlBasedTicketValidator {

	/** The response retriever. */
	private ResponseRetriever responseRetriever;

	/**
	 * Constructs an instance of the validator with the supplied CAS server URL prefix.
	 *
	 * @param casServerUrlPrefix the CAS Server URL prefix.
	 */
	protected AbstractCasProtocolUrlBasedTicketValidator(final String casServerUrlPrefix) {
		super(casServerUrlPrefix);
	}

	/**
	 * Get the configured retriever for CAS server responses, creating a default one if none is set.
	 *
	 * @return the response retriever.
	 */
	private synchronized ResponseRetriever getResponseRetriever() {
		// When no retriever has been set, a CommonUtilsRetriever is built from this validator's
		// connection factory and encoding. The getter and setter share the lock, so a retriever
		// that has been set is never replaced by the default.
		if (this.responseRetriever == null) {
			this.responseRetriever = new CommonUtilsRetriever(getURLConnectionFactory(), getEncoding());
		}
		return this.responseRetriever;
	}

	/**
	 * Set the retriever for CAS server responses.
	 *
	 * @param responseRetriever the response retriever.
	 */
	public synchronized void setResponseRetriever(final ResponseRetriever responseRetriever) {
		this.responseRetriever = responseRetriever;
	}

	/**
	 * Retrieves the response from the validation protocol. This method can call an external server.
	 *
	 * @param validationUrl the URL to send the validation requests.
	 * @return the response from the server.
	 */
	protected final String retrieveResponseFromServer(final URL validationUrl, final String ticket) {
		// Only the URL, connection factory and encoding are passed on. The ticket argument is not
		// forwarded to the retriever.
		return getResponseRetriever().getResponseFromServer(validationUrl, getURLConnectionFactory(),
				getEncoding());
	}
}
