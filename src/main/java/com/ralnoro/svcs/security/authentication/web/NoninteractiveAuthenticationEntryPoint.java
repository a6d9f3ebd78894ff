/*
 * Answers an authentication failure without starting an interactive login. It first sets the
 * failure reason header through AuthenticationFailureHandler.handleFailure, then checks the
 * request's Accept headers against the configured HTML types. Clients that accept HTML get a 401
 * through sendError; all others get a bare 401 with the exception message as plain text, its
 * Content-Length computed in the response's character encoding. afterPropertiesSet requires the
 * HTML type list to be set, since acceptsHtml reads it on every request.
 */
package com.ralnoro.svcs.security.authentication.web;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class NoninteractiveAuthenticationEntryPoint
        implements
            org.springframework.security.web.AuthenticationEntryPoint, InitializingBean {
    /**
     * Entries are compared by exact string equality against each comma-separated Accept token, so
     * media types with parameters must be listed in full.
     */
    public void setHtmlTypes(List<String> htmlTypes) {
        _htmlTypeLst = htmlTypes;
    }
    public void commence(HttpServletRequest request, HttpServletResponse response,
                    AuthenticationException authException) throws IOException, ServletException
    {
        // Any defined message.
        String msg = authException != null ? authException.getMessage() : null;

        // Runs before the branch, so the reason header is set on both the HTML and the plain text
        // path.
        AuthenticationFailureHandler.handleFailure(request, response, authException);

        if (acceptsHtml(request)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Client accepts HTML. Sending " + HttpServletResponse.SC_UNAUTHORIZED
                                + " response with HTML document including message " + msg);
            }
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, msg);
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER
                        .debug("Client does not accept HTML. Sending " + HttpServletResponse.SC_UNAUTHORIZED
                                        + " response with plain text message " + msg);
            }
            // No WWW-Authenticate header is sent, so that web browsers do not pop up a dialog box.
            response.resetBuffer();
            // The buffer is reset first, so any body content already buffered is dropped and only
            // the message below is written.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            if (msg != null) {
                response.setHeader("Content-Type", "text/plain");
                // The length counts encoded bytes rather than characters; for example "Bad é" is 5
                // characters but 6 bytes in UTF-8.
                int contentLength = calculateContentLength(response, msg);
                response.setHeader("Content-Length", Integer.toString(contentLength));
                // Uses the same encoding as calculateContentLength, so the body length matches the
                // Content-Length header.
                response.getOutputStream().write(msg.getBytes(response.getCharacterEncoding()));
            }
            response.flushBuffer();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        // Fails bean initialisation when the list is null or empty.
        Assert.notEmpty(_htmlTypeLst, "html-types must not be empty");
    }

/*
 * Private methods
 */

    private static final Logger LOGGER = LogManager.getLogger(NoninteractiveAuthenticationEntryPoint.class);
    private List<String> _htmlTypeLst;

    /**
     * Returns true as soon as any token of any Accept header is in the list; for example
     * "text/html, application/json" splits into trimmed tokens "text/html" and "application/json",
     * but "text/html;q=0.9" matches only if listed with its parameter.
     */
    private boolean acceptsHtml(HttpServletRequest request) {
        boolean rc;
        Enumeration<String> acceptedContentTypesEnm = request.getHeaders("Accept");
        // A null enumeration is treated as not accepting HTML.
        if (acceptedContentTypesEnm == null) {
            rc = false;
        } else {
            rc = false;
            while (acceptedContentTypesEnm.hasMoreElements()) {
                String acceptedContentTypes = acceptedContentTypesEnm.nextElement();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("comparing Accept header " + acceptedContentTypes
                                    + " against list of HTML types " + _htmlTypeLst);
                }
                String[] acceptedContentTypeArr = StringUtils.tokenizeToStringArray(acceptedContentTypes, ",");
                for (String acceptedContentType : acceptedContentTypeArr) {
                    if (_htmlTypeLst.contains(acceptedContentType)) {
                        rc = true;
                        break;
                    }
                }
                // Stops reading further Accept headers once a match is found.
                if (rc) {
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * Calculates the number of bytes <code>msg</code> would require when encoded in the character encoding indicated by
     * <code>response</code>.
     * <p>
     * If <code>response</code> has no character encoding yet, an {@link IllegalStateException} is thrown.
     */
    private static int calculateContentLength(HttpServletResponse response, String msg)
            throws IOException {
        int rc;
        String enc = response.getCharacterEncoding();
        // A null or blank encoding is rejected before getBytes is called.
        if (!StringUtils.hasText(enc)) {
            throw new IllegalStateException("Response character encoding must be set");
        }
        byte[] arr = msg.getBytes(enc);
        rc = arr.length;
        return rc;
    }

}
