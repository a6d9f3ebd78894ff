/*
 * Checks how CsrfRefererCheckerFilter judges a Referer URL against allowed and disallowed host
 * patterns, with the request path held fixed as "/x".
 */
package com.ralnoro.svcs.security.authentication.web.filters;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class CsrfRefererCheckerFilterTest {

	@Test
	void wildcardAllowsSubdomainsAndBlacklistWins() {
		CsrfRefererCheckerFilter filter = new CsrfRefererCheckerFilter();
		filter.setAllowedReferers(Collections.singleton("*.example.com"));
		filter.setDisallowedReferers(Collections.singleton("bad.example.com"));

		assertTrue(filter.isRefererValid("https://app.example.com/page", "/x"));
		// The test expects the bare domain to match "*.example.com", and an explicit port 80 on
		// http to be accepted, while port 8443 two lines down is refused.
		assertTrue(filter.isRefererValid("http://example.com:80/", "/x"));
		// A host that only starts with example.com but ends in another domain must not match.
		assertFalse(filter.isRefererValid("https://example.com.evil.org/", "/x"));
		assertFalse(filter.isRefererValid("https://app.example.com:8443/", "/x"));
		// The wildcard would match this host, but the disallowed entry takes precedence.
		assertFalse(filter.isRefererValid("https://bad.example.com/page", "/x"));
	}

	@Test
	void wildcardOnlyAtStart() {
		// Adding a pattern with the wildcard anywhere but the start must fail with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new CsrfRefererCheckerFilter().addRefererPattern("app.*.example.com"));
	}
}
