/*
 * Sends one HTTP request as soon as the object is built and keeps the answer's body, read as
 * UTF-8, in response. A 401 status throws AuthenticationException to the caller. Any other status
 * of 400 or more, and any IOException, is only logged and leaves response null. The connection is
 * disconnected on every path.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.ralnoro.scheduler.api.servers.sasjfs.sgmg.AuthenticationException;

/**
 * One REST request to the grid manager: made when the object is built, the body of the answer is in response
 * (null when the request failed).
 */
public class RestCall {
	private static final Logger LOGGER = LogManager.getLogger(RestCall.class);

	/**
	 * Stays null unless the status is below 400 and the body was read in full.
	 */
	public String response;

	public RestCall(URL endpoint, String method, Map<String, String> requestProps, String requestBody, String contentType,
			int readTimeOut, int connTimeOut) throws AuthenticationException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) endpoint.openConnection();
			conn.setRequestMethod(method);
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connTimeOut);
			// requestProps must not be null: a null map throws NullPointerException, which is not
			// caught here.
			for (Map.Entry<String, String> prop : requestProps.entrySet()) {
				conn.setRequestProperty(prop.getKey(), prop.getValue());
			}
			if (contentType != null) {
				// Set after requestProps, so it replaces any Content-Type given there.
				conn.setRequestProperty("Content-Type", contentType);
			}
			if (requestBody != null) {
				// Must come before getOutputStream, and the body must be written before
				// getResponseCode reads the answer.
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(requestBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			// Checked before the general 400 test, so refused credentials reach the caller as an
			// exception instead of only a log line.
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new AuthenticationException(method + " " + endpoint + " was refused: " + conn.getResponseMessage());
			}
			if (status >= 400) {
				LOGGER.error(method + " " + endpoint + " answered " + status + " " + conn.getResponseMessage());
				// For example, status 500 ends the call here with response still null.
				return;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				response = body.toString(StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			LOGGER.error(method + " " + endpoint + " failed: " + e);
		} finally {
			if (conn != null) {
				// This also runs when AuthenticationException is thrown.
				conn.disconnect();
			}
		}
	}
}
