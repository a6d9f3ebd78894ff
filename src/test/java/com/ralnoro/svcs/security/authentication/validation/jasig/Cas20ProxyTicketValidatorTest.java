/*
 * Checks how Cas20ProxyTicketValidator turns a CAS 2.0 serviceResponse string into an Assertion or
 * an exception. It calls parseResponseFromServer directly, so no CAS server or network is
 * involved. One response is a success that carries a proxy chain and attributes, and the other is
 * an authenticationFailure.
 */
package com.ralnoro.svcs.security.authentication.validation.jasig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.InvalidProxyChainTicketValidationException;
import org.jasig.cas.client.validation.TicketValidationException;
import org.junit.jupiter.api.Test;

class Cas20ProxyTicketValidatorTest {
	/**
	 * A success response that lists one proxy, so the ticket counts as proxied; the two cas:group
	 * elements check that a repeated attribute becomes a single list.
	 */
	private static final String PROXIED = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess>"
			+ "<cas:user>alice</cas:user><cas:attributes><cas:group>a</cas:group><cas:group>b</cas:group></cas:attributes>"
			+ "<cas:proxies><cas:proxy>https://proxy.example.com/cb</cas:proxy></cas:proxies>"
			+ "</cas:authenticationSuccess></cas:serviceResponse>";

	@Test
	void proxiedTicketNeedsAcceptAnyProxy() throws Exception {
		Cas20ProxyTicketValidator validator = new Cas20ProxyTicketValidator("http://localhost/cas");
		// With default settings the listed proxy is refused, so this parse must throw.
		assertThrows(InvalidProxyChainTicketValidationException.class, () -> validator.parseResponseFromServer(PROXIED));

		// The same validator is reused, so only this flag differs between the two parses.
		validator.setAcceptAnyProxy(true);
		Assertion assertion = validator.parseResponseFromServer(PROXIED);
		assertEquals("alice", assertion.getPrincipal().getName());
		assertEquals(Arrays.asList("a", "b"), assertion.getPrincipal().getAttributes().get("group"));
	}

	@Test
	void failureIsRefused() {
		TicketValidationException e = assertThrows(TicketValidationException.class, () -> new Cas20ProxyTicketValidator("http://localhost/cas")
				.parseResponseFromServer("<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>"
						+ "<cas:authenticationFailure code='INVALID_TICKET'>Ticket ST-1 not recognized</cas:authenticationFailure></cas:serviceResponse>"));
		// The expected message is the failure's code attribute, a colon and a space, then the
		// element text.
		assertEquals("INVALID_TICKET: Ticket ST-1 not recognized", e.getMessage());
	}
}
