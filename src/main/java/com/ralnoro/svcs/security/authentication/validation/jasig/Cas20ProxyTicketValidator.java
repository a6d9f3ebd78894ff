/*
 * Validates a CAS 2.0 ticket response and turns it into an assertion. getUrlSuffix and
 * populateUrlAttributeMap supply the endpoint name and the optional pgtUrl parameter for the
 * request. parseResponseFromServer reads the XML reply in a fixed order: failure, then user, then
 * any proxy chain, then attributes and the proxy granting ticket. The three setters hold the
 * settings that this parse and the request parameters depend on.
 */
package com.ralnoro.svcs.security.authentication.validation.jasig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.proxy.Cas20ProxyRetriever;
import org.jasig.cas.client.proxy.ProxyGrantingTicketStorage;
import org.jasig.cas.client.util.XmlUtils;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.AssertionImpl;
import org.jasig.cas.client.validation.InvalidProxyChainTicketValidationException;
import org.jasig.cas.client.validation.TicketValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validates service and proxy tickets against the CAS 2.0 proxyValidate endpoint. When a proxy
 * callback URL is set, the proxy granting ticket the server sends there is taken from the
 * storage, so the principal can get proxy tickets. Tickets that came through a proxy chain are
 * refused unless any proxy is accepted.
 */
public class Cas20ProxyTicketValidator extends AbstractCasProtocolUrlBasedTicketValidator {

	/**
	 * Defaults to false, so a response that lists any proxy is refused until this is set.
	 */
	private boolean acceptAnyProxy;
	/**
	 * Null (the default) leaves pgtUrl out of the request parameters.
	 */
	private String proxyCallbackUrl;
	/**
	 * Without a storage, any proxyGrantingTicket IOU in the response is ignored and the principal
	 * gets no proxy retriever.
	 */
	private ProxyGrantingTicketStorage proxyGrantingTicketStorage;

	public Cas20ProxyTicketValidator(final String casServerUrlPrefix) {
		super(casServerUrlPrefix);
	}

	public void setAcceptAnyProxy(final boolean acceptAnyProxy) {
		this.acceptAnyProxy = acceptAnyProxy;
	}

	public void setProxyCallbackUrl(final String proxyCallbackUrl) {
		this.proxyCallbackUrl = proxyCallbackUrl;
	}

	public void setProxyGrantingTicketStorage(final ProxyGrantingTicketStorage proxyGrantingTicketStorage) {
		this.proxyGrantingTicketStorage = proxyGrantingTicketStorage;
	}

	@Override
	protected String getUrlSuffix() {
		return "proxyValidate";
	}

	@Override
	protected void populateUrlAttributeMap(final Map<String, String> urlParameters) {
		// The parameter is added only when a callback URL is set; other entries of the map are
		// left as they are.
		if (null != this.proxyCallbackUrl)
			urlParameters.put("pgtUrl", this.proxyCallbackUrl);
	}

	@Override
	protected Assertion parseResponseFromServer(final String response) throws TicketValidationException {
		final Document document = XmlUtils.newDocument(response);
		// Failure is checked first, so a reply holding both elements is reported as a failure. The
		// message is the code plus the trimmed text; for example, code INVALID_TICKET and text "
		// not recognized " give "INVALID_TICKET: not recognized".
		final Element failure = first(document.getDocumentElement(), "authenticationFailure");
		if (null != failure)
			throw new TicketValidationException(failure.getAttribute("code") + ": " + failure.getTextContent().trim());
		final Element success = first(document.getDocumentElement(), "authenticationSuccess");
		// A missing success element, a missing user and a blank user name all end in the same
		// exception.
		final Element user = null == success ? null : first(success, "user");
		if (null == user || user.getTextContent().trim().isEmpty())
			throw new TicketValidationException("No principal was found in the response from the CAS server.");

		// A proxies element with no proxy child counts as no chain; with acceptAnyProxy set, any
		// chain passes.
		final Element proxies = first(success, "proxies");
		if (null != proxies && null != first(proxies, "proxy") && !this.acceptAnyProxy)
			throw new InvalidProxyChainTicketValidationException("The ticket came through a proxy chain, which is not accepted.");

		final Map<String, Object> attributes = getAttributes(first(success, "attributes"));
		// The IOU text is trimmed before the lookup; without the element or a storage, pgt stays
		// null.
		final Element pgtIou = first(success, "proxyGrantingTicket");
		final String pgt = null == pgtIou || null == this.proxyGrantingTicketStorage ? null
				: this.proxyGrantingTicketStorage.retrieve(pgtIou.getTextContent().trim());
		final String name = user.getTextContent().trim();
		// With no proxy granting ticket, the principal gets the attributes but no way to request
		// proxy tickets.
		if (null == pgt)
			return new AssertionImpl(new AttributePrincipalImpl(name, attributes));
		// Proxy tickets are then requested from the same server prefix, using this validator's
		// encoding and connection factory.
		return new AssertionImpl(new AttributePrincipalImpl(name, attributes, pgt,
				new Cas20ProxyRetriever(getCasServerUrlPrefix(), getEncoding(), getURLConnectionFactory())));
	}

	/**
	 * The attributes as name to value, or to the list of values of a name given more than once.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getAttributes(final Element attributes) {
		final Map<String, Object> map = new HashMap<String, Object>();
		// A reply without an attributes element yields an empty, modifiable map.
		if (null == attributes)
			return map;
		final NodeList children = attributes.getChildNodes();
		// Only direct children are walked, and text and comment nodes between them are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			final String value = child.getTextContent().trim();
			// Entries are keyed by local name, so namespace prefixes are dropped and the same name
			// under different prefixes merges into one entry.
			final Object previous = map.get(child.getLocalName());
			// Example: elements a, a, a with values 1, 2, 3 give "1", then the list [1, 2], then
			// [1, 2, 3].
			if (null == previous) {
				map.put(child.getLocalName(), value);
			} else if (previous instanceof List) {
				((List<Object>) previous).add(value);
			} else {
				final List<Object> values = new ArrayList<Object>();
				values.add(previous);
				values.add(value);
				map.put(child.getLocalName(), values);
			}
		}
		return map;
	}

	private static Element first(final Element parent, final String localName) {
		// The wildcard matches any namespace and the search covers all descendants in document
		// order, so the first match may sit deeper than a direct child.
		final NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}
}
