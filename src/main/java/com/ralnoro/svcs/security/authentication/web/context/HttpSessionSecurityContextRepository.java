package com.ralnoro.svcs.security.authentication.web.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpRequestResponseHolder;
import org.springframework.util.StringUtils;

/**
 * Overriding it so that ignoring the url parameter - if valid form credentials are attached.
 */
public class HttpSessionSecurityContextRepository extends org.springframework.security.web.context.HttpSessionSecurityContextRepository {

    /**
     * Session attribute that stops a later request in the same session from being rewrapped, once
     * the wrapper's query string has been read.
     */
    private static final String AUTHENTICATION_PROCESSED = "authentication_processed";

    String useridField = "_username";
    String passwordField = "_password";
    public void setUseridField(String useridField) {
        this.useridField = useridField;
    }
    public void setPasswordField(String passwordField) {
        this.passwordField = passwordField;
    }

    @Override
    public SecurityContext loadContext(HttpRequestResponseHolder requestResponseHolder) {
        HttpServletRequest request = requestResponseHolder.getRequest();

        // If there's a valid password in the request, ignore any query parameters.
        String userid = getUserid(request);
        String password = getPassword(request);

        // If the authentication was already processed, then do nothing.
        String authenticationProcessed = getAuthenticationProcessed(request);
        // Rewrapping needs both fields to hold text (hasText treats null, empty and
        // whitespace-only alike) and no processed marker in the current session.
        if (StringUtils.hasText(userid) && StringUtils.hasText(password) && !StringUtils.hasText(authenticationProcessed)) {
            // Dropping the existing session means the superclass finds no stored context under it
            // and starts this request from an empty one.
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.invalidate();
            }

            // The wrapper answers both field names with the values found here, even when they came
            // from request attributes rather than parameters.
            requestResponseHolder.setRequest(new QueryStringHttpServletRequestWrapper(request,
                    useridField, userid, passwordField, password));
        }

        return super.loadContext(requestResponseHolder);
    }

    /**
     * Reads the authentication processed marker from the existing session.
     *
     * @param request the http request.
     * @return the marker value, or null if there is no session or no marker.
     */
    private String getAuthenticationProcessed(HttpServletRequest request) {
        String authenticationProcessed = null;
        HttpSession session = request.getSession(false);
        if (null != session) {
            authenticationProcessed = (String)session.getAttribute(AUTHENTICATION_PROCESSED);
        }
        return authenticationProcessed;
    }

    /**
     * Allow for the password to be in the request attributes or parameters.
     *
     * @param request the http request.
     * @return the password, or null if none exists.
     */
    private String getPassword(HttpServletRequest request) {
        // A request attribute wins over a parameter of the same name; a non-String attribute under
        // that name throws ClassCastException.
        String password = (String)request.getAttribute(passwordField);
        if (password == null) {
            password = request.getParameter(passwordField);
        }
        return password;
    }

    /**
     * Allow for the username to be in the request attributes or parameters.
     *
     * @param request the http request.
     * @return the username, or null if none exists.
     */
    private String getUserid(HttpServletRequest request) {
        String userid = (String)request.getAttribute(useridField);
        if (userid == null) {
            userid = request.getParameter(useridField);
        }
        return userid;
    }

    /**
     * Serves fixed credential values for the two configured field names and marks the session when
     * the query string is read.
     */
    static class QueryStringHttpServletRequestWrapper extends HttpServletRequestWrapper {

        private String username;
        private String password;
        private String useridField;
        private String passwordField;

        public QueryStringHttpServletRequestWrapper(HttpServletRequest request, String useridField, String user, String passwordField, String pass) {
            super(request);
            username = user;
            password = pass;
            this.useridField = useridField;
            this.passwordField = passwordField;
        }

        @Override
        public String getQueryString() {
            String queryString = super.getQueryString();
            // getSession() with no argument creates a session if none exists, so reading the query
            // string always leaves a session carrying the marker.
            getSession().setAttribute(AUTHENTICATION_PROCESSED, "true");
            return queryString;
        }

        @Override
        public String getParameter(String name) {
            // Names match ignoring case, so "_USERNAME" also returns the stored value; a null name
            // throws NullPointerException.
            if (name.equalsIgnoreCase(useridField)) {
                return username;
            } else if (name.equalsIgnoreCase(passwordField)) {
                return password;
            }

            return super.getParameter(name);
        }
    }
}
