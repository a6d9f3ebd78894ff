/*
 * Redirects the browser after logout to an external logout URL built for every request. The URL
 * comes from the URL generator, with a query string made from the servlet context's application
 * name and the request's publicDenied and _locale parameters. Each call builds a new
 * SimpleUrlLogoutSuccessHandler with that URL as its default target and hands the request,
 * response and authentication to it.
 */
package com.ralnoro.svcs.security.authentication.web.logout;

import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

public class UrlLogoutSuccessHandler implements LogoutSuccessHandler {
	/**
	 * Holds the delegate built by the most recent logout; it is replaced on every call, so it
	 * never carries one request's target over to another.
	 */
	SimpleUrlLogoutSuccessHandler handler;
	@Autowired
	UrlGeneratorInterface urlGenerator;
	@Autowired
	ConfigurationServiceInterface configService;
	
	@Override
	public void onLogoutSuccess(HttpServletRequest request,
			HttpServletResponse response, Authentication authentication)
			throws IOException, ServletException {
		getHandler(request).onLogoutSuccess(request, response, authentication);
	}

	/**
	 * Synchronized so the field assignment and the return happen under one lock, which means each
	 * caller gets back the handler it just configured rather than one built by a concurrent
	 * request.
	 */
	private synchronized LogoutSuccessHandler getHandler(HttpServletRequest request) {
		String logoutUrl = urlGenerator.generateExternalUrl("Logon Manager 9.4", "logout", addParameters(request));
		handler = new SimpleUrlLogoutSuccessHandler();
		handler.setDefaultTargetUrl(logoutUrl);
		return handler;
	}
	
	/**
	 * Joins the collected pairs as key=value separated by "&"; with no parameters present the
	 * result is "". Because the pairs come from a HashMap, their order in the string is not fixed.
	 */
	private String addParameters(HttpServletRequest request) {
		Map<String, String> paramMap = new HashMap<String,String>();
		StringBuffer params = new StringBuffer();
		ServletContext sc = request.getServletContext();
		String appName = sc.getInitParameter("application-name");
		if(null != appName) {
			// The application name is URL-encoded, so an init parameter of "My App" becomes
			// "_sasapp=My+App".
			paramMap.put("_sasapp", encode(appName));
		}
		String publicDenied = request.getParameter("publicDenied");
		if(null != publicDenied) {
			paramMap.put("publicDenied", publicDenied);
		}
		String locale = request.getParameter("_locale");
		if(null != locale) {
			paramMap.put("_locale", locale);
		}
		for(Map.Entry<String, String> entry : paramMap.entrySet()) {
			// Adds "&" only before the second and later pairs, so the string never starts with a
			// separator.
			if(0 < params.length()) {
				params.append("&");
			}
			params.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return params.toString();
	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the catch branch is not expected to
	 * run.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Received UnsupportedEncodingException for 'UTF-8' which is a required encoding per the java.nio.charset.CharSet class.", e);
		}
	}
}
