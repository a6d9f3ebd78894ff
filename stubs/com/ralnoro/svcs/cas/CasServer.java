/* Plain stand-in for the sign-in service (a CAS server, "Logon Manager"), which is not rebuilt here. It knows the
   users listed in its settings as cas.user.<name>=<password> and answers, under its path:
     POST   /v1/tickets            username, password -> 201 with the ticket granting ticket's URL, or 400 for bad
                                   credentials (as the CAS 3 REST API answers)
     POST   /v1/tickets/<TGT>      service -> 200 with a service ticket, or 404 for an unknown ticket granting ticket
     DELETE /v1/tickets/<TGT>      ends the ticket granting ticket (200, no body)
     GET    /serviceValidate, /proxyValidate   ticket, service -> the CAS 2.0 XML answer (a service ticket is used once)
     GET    /login                 with direct_authentication_ticket: redirects to the service with that ticket;
                                   there is no sign-in page
     GET    /logout                says the user is signed out
   It issues no proxy granting tickets and sends no single sign-out requests. */
package com.ralnoro.svcs.cas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CasServer {
	private final Properties users = new Properties();
	private final Map<String, String> ticketGrantingTickets = new ConcurrentHashMap<String, String>(); // TGT -> user
	private final Map<String, String[]> serviceTickets = new ConcurrentHashMap<String, String[]>(); // ST -> user, service
	private final String path;
	private final HttpServer server;

	public CasServer(int port, String path, Properties settings) throws IOException {
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("cas.user."))
				users.setProperty(key.substring("cas.user.".length()), settings.getProperty(key));
		}
		this.path = path;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(path + "/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Whether the user holds a ticket granting ticket that has not ended. */
	public boolean isSignedOn(String user) {
		return ticketGrantingTickets.containsValue(user);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String resource = exchange.getRequestURI().getPath().substring(path.length());
		Map<String, String> parameters = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(method))
			parameters.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

		if ("POST".equals(method) && "/v1/tickets".equals(resource)) {
			String user = parameters.get("username");
			String password = parameters.get("password");
			if (null == user || null == password || !password.equals(users.getProperty(user))) {
				send(exchange, 400, "text/plain", "Bad credentials");
				return;
			}
			String ticket = "TGT-" + UUID.randomUUID();
			// Ticket granting tickets here last until a DELETE, and service tickets until they are
			// validated; a real CAS server also ends both after a timeout.
			ticketGrantingTickets.put(ticket, user);
			exchange.getResponseHeaders().set("Location",
					"http://" + exchange.getRequestHeaders().getFirst("Host") + path + "/v1/tickets/" + ticket);
			send(exchange, 201, "text/plain", ticket);
		} else if (resource.startsWith("/v1/tickets/")) {
			String ticket = resource.substring("/v1/tickets/".length());
			String user = ticketGrantingTickets.get(ticket);
			if (null == user) {
				send(exchange, 404, "text/plain", "Unknown ticket granting ticket");
			} else if ("DELETE".equals(method)) {
				ticketGrantingTickets.remove(ticket);
				send(exchange, 200, "text/plain", "");
			} else if ("POST".equals(method) && null != parameters.get("service")) {
				String serviceTicket = "ST-" + UUID.randomUUID();
				serviceTickets.put(serviceTicket, new String[] {user, parameters.get("service")});
				send(exchange, 200, "text/plain", serviceTicket);
			} else {
				send(exchange, 400, "text/plain", "Bad request");
			}
		} else if ("/serviceValidate".equals(resource) || "/proxyValidate".equals(resource)) {
			String ticket = parameters.get("ticket");
			String[] issued = null == ticket ? null : serviceTickets.remove(ticket);
			String answer = null != issued && issued[1].equals(parameters.get("service"))
					? "<cas:authenticationSuccess><cas:user>" + issued[0] + "</cas:user></cas:authenticationSuccess>"
					: "<cas:authenticationFailure code=\"INVALID_TICKET\">Ticket " + ticket + " not recognized for this service</cas:authenticationFailure>";
			send(exchange, 200, "application/xml",
					"<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + answer + "</cas:serviceResponse>");
		} else if ("/login".equals(resource) && null != parameters.get("direct_authentication_ticket")) {
			String service = parameters.get("service");
			exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket="
					+ URLEncoder.encode(parameters.get("direct_authentication_ticket"), StandardCharsets.UTF_8));
			send(exchange, 302, "text/plain", "");
		} else if ("/login".equals(resource)) {
			send(exchange, 200, "text/plain", "This stand-in has no sign-in page; get a service ticket through " + path + "/v1/tickets");
		} else if ("/logout".equals(resource)) {
			// This ends no ticket granting ticket, so isSignedOn stays true, whereas a real CAS
			// logout ends the sign-on session.
			send(exchange, 200, "text/plain", "Signed out");
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (null == query || query.isEmpty())
			return parameters;
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
