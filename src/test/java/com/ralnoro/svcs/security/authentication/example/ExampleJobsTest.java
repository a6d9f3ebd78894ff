/*
 * Starts a CAS server and the example application once for the whole class, each on a port the
 * operating system reports free, then drives both over HTTP with the JDK client. The tests cover
 * every way of logging on, logging out, the CSRF checks and the Basic session timeout. The
 * settings are loaded, their ports overridden and both servers started in start before any test
 * runs. The tests build their URLs from the shared app and casUrl fields. Each test makes its own
 * cookie-keeping clients through client, and whether redirects are followed decides whether it
 * sees the final page or the 302 and its Location.
 */
package com.ralnoro.svcs.security.authentication.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.svcs.cas.CasServer;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;

import java.io.StringReader;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** The jobs of the authentication library, run in the example against the stand-in CAS server on free ports. */
class ExampleJobsTest {
	/**
	 * Both servers are started once in start and stopped in stop, so tests share them and
	 * server-side state such as CAS sign-ons lasts from one test to the next.
	 */
	static CasServer cas;
	static Tomcat tomcat;
	/**
	 * Base URL of the example application, which get, post and form append their paths to; app and
	 * casUrl are set only after both servers have started.
	 */
	static String app;
	static String casUrl;

	@BeforeAll
	static void start() throws Exception {
		Properties settings = ExampleApplication.loadSettings();
		// Both ports are replaced by ones just reported free, so the servers don't depend on fixed
		// port numbers.
		settings.setProperty("application.logon.port", String.valueOf(freePort()));
		settings.setProperty("application.example.port", String.valueOf(freePort()));
		// The Basic session timeout is shortened so that basicSessionTimesOutAndAccessDenied can
		// watch it expire after sleeping 2500 ms.
		settings.setProperty("example.basicAuthTimeout", "1");
		cas = ExampleApplication.startCasServer(settings);
		tomcat = ExampleApplication.start(settings);
		app = "http://localhost:" + settings.getProperty("application.example.port") + "/Example";
		casUrl = "http://localhost:" + settings.getProperty("application.logon.port") + "/SASLogon";
	}

	@AfterAll
	static void stop() throws Exception {
		// The servers stop in the reverse of the order they were started.
		tomcat.stop();
		cas.stop();
	}

	@Test
	void userNameAndPasswordLogon() throws Exception {
		// The client keeps its cookies, so the later /logout request is sent in the session this
		// Basic logon opened.
		HttpClient alice = client(HttpClient.Redirect.NEVER);
		HttpResponse<String> page = alice.send(basic(get("/hello"), "alice", "alice-secret").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("Hello alice", page.body().trim());

		HttpResponse<String> wrong = client(HttpClient.Redirect.NEVER).send(basic(get("/hello"), "alice", "wrong").build(), HttpResponse.BodyHandlers.ofString());
		// A fresh client with no session and a wrong password gets a 401 with the reason header
		// set to Authentication, not a redirect.
		assertEquals(401, wrong.statusCode());
		assertEquals("Authentication", wrong.headers().firstValue("X-Unauthorized-Reason").orElse(null));

		// User name and password as request parameters go through the CAS login and back
		HttpResponse<String> direct = client(HttpClient.Redirect.NORMAL).send(get("/hello?_username=bob&_password=bob-secret").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("Hello bob", direct.body().trim());
		// ... but a password that looks encoded is not taken
		HttpResponse<String> encoded = client(HttpClient.Redirect.NEVER).send(get("/hello?_username=bob&_password=%7Bsas002%7DYm9iLXNlY3JldA%3D%3D").build(), HttpResponse.BodyHandlers.ofString());
		// Redirects are not followed, so the test can check that the 302 Location carries no
		// direct authentication ticket.
		assertEquals(302, encoded.statusCode());
		assertFalse(encoded.headers().firstValue("Location").get().contains("direct_authentication_ticket"));

		// The Basic logon above left alice signed on at the CAS server, and the logout must both
		// redirect to the CAS logout for the Example application and end that sign-on.
		assertTrue(cas.isSignedOn("alice"));
		HttpResponse<String> logout = alice.send(get("/logout").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(casUrl + "/logout?_sasapp=Example", logout.headers().firstValue("Location").get());
		assertFalse(cas.isSignedOn("alice"));
	}

	@Test
	void formLogon() throws Exception {
		// The same credentials are sent as a form POST body, and with redirects followed the
		// client ends on the greeting.
		HttpResponse<String> page = client(HttpClient.Redirect.NORMAL).send(form("/hello", "_username=bob&_password=bob-secret"), HttpResponse.BodyHandlers.ofString());
		assertEquals("Hello bob", page.body().trim());
		HttpResponse<String> wrong = client(HttpClient.Redirect.NEVER).send(form("/hello", "_username=bob&_password=wrong"), HttpResponse.BodyHandlers.ofString());
		// A wrong form password is not refused with a 401 but redirected, again with no direct
		// authentication ticket.
		assertEquals(302, wrong.statusCode());
		assertFalse(wrong.headers().firstValue("Location").get().contains("direct_authentication_ticket"));
	}

	@Test
	void browserLogon() throws Exception {
		HttpClient browser = client(HttpClient.Redirect.NEVER);
		// Accept text/html marks a browser, so an unauthenticated request is redirected to the CAS
		// login, with the app's /login/cas URL-encoded as the service.
		HttpResponse<String> first = browser.send(get("/hello").header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
		String service = app + "/login/cas";
		assertEquals(casUrl + "/login?service=" + URLEncoder.encode(service, StandardCharsets.UTF_8), first.headers().firstValue("Location").get());

		// The CAS logon for bob is performed outside the browser client, which then only asks for
		// a service ticket for the service URL the redirect named.
		AuthenticationClient authClient = new AuthenticationClient(casUrl);
		authClient.logon("bob", "bob-secret");
		String ticket = authClient.acquireTicket(service);
		// Validating the ticket at /login/cas opens a session in the browser's cookies and
		// redirects back to /hello.
		HttpResponse<String> validated = browser.send(get("/login/cas?ticket=" + ticket).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(app + "/hello", validated.headers().firstValue("Location").get());
		assertEquals("Hello bob", browser.send(get("/hello").build(), HttpResponse.BodyHandlers.ofString()).body().trim());

		// A service ticket is good once only
		HttpResponse<String> again = client(HttpClient.Redirect.NEVER).send(get("/login/cas?ticket=" + ticket).build(), HttpResponse.BodyHandlers.ofString());
		// The ticket is sent from a new client, so the 401 shows the spent ticket was refused.
		assertEquals(401, again.statusCode());
	}

	@Test
	void singleSignOut() throws Exception {
		HttpClient browser = client(HttpClient.Redirect.NEVER);
		AuthenticationClient authClient = new AuthenticationClient(casUrl);
		authClient.logon("bob", "bob-secret");
		// This is the same ticket flow as browserLogon, and the ticket is kept because the logout
		// request names it as its SessionIndex.
		String ticket = authClient.acquireTicket(app + "/login/cas");
		browser.send(get("/login/cas?ticket=" + ticket).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("Hello bob", browser.send(get("/hello").build(), HttpResponse.BodyHandlers.ofString()).body().trim());

		// The CAS server's back-channel logout request for bob's service ticket: no session, no CSRF token
		String logoutRequest = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"LR-1\" Version=\"2.0\">"
				+ "<samlp:SessionIndex>" + ticket + "</samlp:SessionIndex></samlp:LogoutRequest>";
		// The logout request is posted from a client with no cookie and no CSRF header, and the
		// 200 shows /login/cas accepts it.
		HttpResponse<String> logout = client(HttpClient.Redirect.NEVER).send(form("/login/cas",
				"logoutRequest=" + URLEncoder.encode(logoutRequest, StandardCharsets.UTF_8)), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, logout.statusCode());
		// bob's browser still sends its old session cookie yet is sent back to the CAS login, so
		// the logout request ended that session.
		HttpResponse<String> next = browser.send(get("/hello").header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
		assertTrue(next.headers().firstValue("Location").get().startsWith(casUrl + "/login"));
	}

	@Test
	void csrf() throws Exception {
		HttpClient bob = client(HttpClient.Redirect.NEVER);
		// The Basic request opens the session, and the follow-up request without credentials is
		// where the CSRF header name and token are read.
		bob.send(basic(get("/hello"), "bob", "bob-secret").build(), HttpResponse.BodyHandlers.ofString());
		HttpResponse<String> page = bob.send(get("/hello").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("X-CSRF-TOKEN", page.headers().firstValue("X-CSRF-HEADER").get());
		String token = page.headers().firstValue("X-CSRF-TOKEN").get();

		// A request with a foreign Referer is refused even with the right token, and the error
		// body takes the format asked for in Accept.
		for (String format : new String[] {"json", "xml"}) {
			HttpResponse<String> refused = bob.send(post("/hello").header("Referer", "http://evil.example.org/page")
					.header("Accept", "application/" + format).header("X-CSRF-TOKEN", token).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(403, refused.statusCode());
			assertTrue(refused.headers().firstValue("Content-Type").get().startsWith("application/vnd.sas.error+" + format));
			assertTrue(refused.body().contains("Potential cross-site request forgery attack blocked"));
			if ("xml".equals(format)) // well-formed: an XML parser reads it
				assertEquals("42", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(refused.body())))
						.getDocumentElement().getAttribute("errorCode"));
		}
		// A browser asking for HTML is redirected to the CAS CSRF page with the target URL rather
		// than given a 403.
		HttpResponse<String> html = bob.send(post("/hello").header("Referer", "http://evil.example.org/page").header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(casUrl + "/csrf?target=" + app + "/hello", html.headers().firstValue("Location").get());

		// With the app's own Referer and the token, the POST reaches the page.
		HttpResponse<String> passed = bob.send(post("/hello").header("Referer", app + "/hello").header("X-CSRF-TOKEN", token).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("Hello bob", passed.body().trim());
		// Without the token: refused, and the response tells the token
		HttpResponse<String> noToken = bob.send(post("/hello").header("Referer", app + "/hello").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(403, noToken.statusCode());
		// The 403 repeats the session's token, the same value read at the start.
		assertEquals(token, noToken.headers().firstValue("X-CSRF-TOKEN").get());
	}

	@Test
	void basicSessionTimesOutAndAccessDenied() throws Exception {
		HttpClient bob = client(HttpClient.Redirect.NEVER);
		bob.send(basic(get("/hello"), "bob", "bob-secret").build(), HttpResponse.BodyHandlers.ofString());
		bob.send(basic(get("/hello"), "bob", "bob-secret").build(), HttpResponse.BodyHandlers.ofString());
		// Access denied answers with the handler's page and the token headers its filter adds
		HttpResponse<String> denied = bob.send(get("/admin/").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(403, denied.statusCode());
		assertEquals("Access denied", denied.body().trim());
		assertNotNull(denied.headers().firstValue("X-CSRF-TOKEN").orElse(null));

		// The session still works just before the wait.
		assertEquals("Hello bob", bob.send(get("/hello").build(), HttpResponse.BodyHandlers.ofString()).body().trim());
		// Sleeping 2500 ms outlasts the timeout of 1 set in start, so the next request finds the
		// Basic session gone.
		Thread.sleep(2500);
		HttpResponse<String> expired = bob.send(get("/hello").header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
		// With no session and Accept text/html, the answer is the CAS login redirect a new browser
		// would get.
		assertEquals(302, expired.statusCode());
		assertTrue(expired.headers().firstValue("Location").get().startsWith(casUrl + "/login"));
	}

	/**
	 * Each client owns a new CookieManager, so sessions are kept per client. Redirect.NEVER lets a
	 * test read the 302 and its Location, while NORMAL follows redirects to the final page.
	 */
	static HttpClient client(HttpClient.Redirect redirect) {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(redirect).build();
	}

	static HttpRequest.Builder get(String path) {
		return HttpRequest.newBuilder(URI.create(app + path));
	}

	static HttpRequest.Builder post(String path) {
		// POST with an empty body, for the CSRF checks that need a POST but no content.
		return HttpRequest.newBuilder(URI.create(app + path)).POST(HttpRequest.BodyPublishers.noBody());
	}

	/**
	 * Unlike get and post, this returns a built request, since the form content type and body are
	 * fixed here.
	 */
	static HttpRequest form(String path, String body) {
		return HttpRequest.newBuilder(URI.create(app + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
	}

	static HttpRequest.Builder basic(HttpRequest.Builder request, String user, String password) {
		// Basic scheme: user and password are joined with a colon, turned into UTF-8 bytes and
		// Base64-encoded; for example, bob and bob-secret encode the string bob:bob-secret.
		return request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
	}

	static int freePort() throws Exception {
		// Port 0 makes the system pick a free port, and the socket closes on leaving the block so
		// the server can bind that port afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
