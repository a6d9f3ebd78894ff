package com.ralnoro.svcs.security.authentication.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/*
 * Simple handler that will sent the header to early indicate that
 * an authentication has failed.
 */
public class AuthenticationFailureHandler
        extends
            SimpleUrlAuthenticationFailureHandler {
    /**
     * Shared with NoninteractiveAuthenticationEntryPoint, which sets the same header through
     * handleFailure.
     */
    public static final String UNAUTHORIZED_REASON_HEADER = "X-Unauthorized-Reason";
    public static final String UNAUTHORIZED_FOR_AUTHENTICATION = "Authentication";

    /*
     * Utility routine to set the header.
     */
    public static void handleFailure(HttpServletRequest request, HttpServletResponse response,
                    AuthenticationException exception) {
        // The header has to be set before the response is committed, because the servlet container
        // ignores headers set afterwards.
        response.setHeader(UNAUTHORIZED_REASON_HEADER, UNAUTHORIZED_FOR_AUTHENTICATION);
    }

    /*
     * Simple delegate to send the header early, otherwise let the default processing
     * occur.
     */
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
                    AuthenticationException exception) throws IOException, ServletException {
        // Runs before the parent handler, which may redirect or send an error and so commit the
        // response.
        handleFailure(request, response, exception);
        super.onAuthenticationFailure(request, response, exception);
    }

}
