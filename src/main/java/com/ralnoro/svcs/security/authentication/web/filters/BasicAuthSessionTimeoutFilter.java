/*
 * Shortens the session lifetime for requests that carry HTTP Basic credentials, then continues the
 * filter chain in every case. When the Authorization header starts with "Basic " and a session
 * already exists, that session's max inactive interval is set to the configured number of seconds.
 * No session is created here.
 */
package com.ralnoro.svcs.security.authentication.web.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.filter.OncePerRequestFilter;

public class BasicAuthSessionTimeoutFilter extends OncePerRequestFilter {

    private static final Logger logger = LogManager.getLogger(BasicAuthSessionTimeoutFilter.class);

    /**
     * Seconds, passed unchanged to setMaxInactiveInterval, where a negative value means the
     * session never times out.
     */
    private int inactiveTimeout = 60;

    public void setInactiveTimeout(int inactiveTimeout) {
        this.inactiveTimeout = inactiveTimeout;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        try {
            String header = request.getHeader("Authorization");
            // The match is case-sensitive and includes the trailing space, so "basic abc" or
            // "Bearer abc" leaves the session timeout unchanged.
            if ((header != null) && header.startsWith("Basic ")){

                // For a session used with basic authentication, reduce the session timeout
                // to the configured inactive timeout, so that it isn't kept long on the server.
                logger.debug("Found basic authentication header, looking for session");
                HttpSession session = request.getSession(false);
                if (null != session) {
                    logger.debug("Setting HTTP session timeout to " + inactiveTimeout
                            + " seconds for session " + session.getId() + " with basic auth headers");
                    session.setMaxInactiveInterval(inactiveTimeout);
                }
            }
        } finally {
            // Because this call is in finally, the chain runs even if reading the header or the
            // session throws. Any such exception still propagates after the chain returns.
            filterChain.doFilter(request, response);
        }
    }
}
