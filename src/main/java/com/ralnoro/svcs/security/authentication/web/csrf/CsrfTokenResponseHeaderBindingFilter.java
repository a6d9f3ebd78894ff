/*
 * Copies the request's CSRF token onto two response headers before the rest of the filter chain
 * runs. The token is read from the "_csrf" request attribute, or else from the attribute keyed by
 * CsrfToken's class name, or else from a "_csrf" request parameter. Headers are written only when
 * a session already exists.
 */
package com.ralnoro.svcs.security.authentication.web.csrf;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.filter.OncePerRequestFilter;

public class CsrfTokenResponseHeaderBindingFilter extends OncePerRequestFilter {
    protected static final String REQUEST_CSRF_ATTRIBUTE_NAME = "_csrf";
    public static final String RESPONSE_CSRF_TOKEN = "X-CSRF-TOKEN";
    public static final String RESPONSE_HEADER_NAME = "X-CSRF-HEADER";
    /**
     * Overload taking HTTP types that calls doFilterInternal directly, skipping the
     * already-filtered check that the inherited servlet-typed doFilter performs.
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        this.doFilterInternal(request, response, filterChain);
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
    	// Headers are set before the chain runs, because once downstream code commits the
    	// response, setHeader no longer has any effect.
    	this.bindHeaders(request, response);
        filterChain.doFilter(request, response);
    }

    protected void bindHeaders(HttpServletRequest request, HttpServletResponse response) {
        CsrfToken token = (CsrfToken)request.getAttribute(REQUEST_CSRF_ATTRIBUTE_NAME);
        token = Objects.isNull(token)
        		? CsrfToken.class.cast(request.getAttribute(CsrfToken.class.getName())) 
        				: token;
        // getSession(false) avoids creating a session just to emit headers.
        if (token != null && request.getSession(false) != null) {
            response.setHeader(RESPONSE_HEADER_NAME, token.getHeaderName());
            response.setHeader(RESPONSE_CSRF_TOKEN, token.getToken());
        }else{
        	String tokenPars = request.getParameter(REQUEST_CSRF_ATTRIBUTE_NAME);
    		if(Objects.nonNull(tokenPars)  && Objects.nonNull(request.getSession(Boolean.FALSE))){
		    	// In this fallback the header-name header holds the literal "X-CSRF-TOKEN", naming
		    	// this filter's own token header.
		    	response.setHeader(RESPONSE_HEADER_NAME, RESPONSE_CSRF_TOKEN);
	            response.setHeader(RESPONSE_CSRF_TOKEN, tokenPars);
			}
        }
    }
}
