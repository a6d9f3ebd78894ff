package com.ralnoro.svcs.security.authentication.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

/**
 * A client API for the SSO service
 *
 * By default the ticket granting ticket URL returned by the server is rewritten to use
 * the same protocol, hostname and port as the CAS URL.
 */
public class AuthenticationClient {
	/**
	 * Logs logon failures and ticket retries; credentials themselves are never passed to it.
	 */
	private static final Logger logger = LogManager.getLogger(AuthenticationClient.class);

	/**
	 * Appended to casUrl for logon; the ticket granting ticket URL lives beneath it.
	 */
	protected static final String REST_ENDPOINT="/v1/tickets";

    /**
     * Set only after a successful logon through a handler, and kept so acquireTicket can log on
     * again.
     */
    private CallbackHandler handler;
    RestTemplate template;

    String casUrl;
    String ticketGrantingTicket;
    String ticketGrantingTicketUrl;
    /**
     * On by default, so the returned ticket URL reuses the protocol, host and port of casUrl.
     */
    boolean scrubUrl=true;
    boolean appendAuthClientParameter;

    /**
     * Builds an Authentication Client object to communicate with the CAS server.  Since this builds off the
     * request factory, the request factory (and thus the classpath) must be configured correctly for any http
     * requests necessary to happen.
     * @param casUrl The root URL for the CAS
     * @param requestFactory The request factory to use, or null for the default one
     */
    public AuthenticationClient(String casUrl, ClientHttpRequestFactory requestFactory) {
        this.casUrl=casUrl;

        if (null!=requestFactory)
            template=new RestTemplate(requestFactory);
        else {
        	template = new RestTemplate();
        }
        // Only 5xx responses raise exceptions, so 4xx responses come back as a ResponseEntity and
        // reach the status checks and retry logic.
        template.setErrorHandler(new ErrorHandler());
    }

    public AuthenticationClient(String casUrl, String ticketGrantingTicket,
            ClientHttpRequestFactory requestFactory) {
    	this(casUrl, requestFactory);
        setTicketGrantingTicket(ticketGrantingTicket);
    }

    /**
     * Building client with URL.  Since no request factory is available, it will use the default one.
     *
     * @param casUrl The root URL for CAS (e.g. 'https://host:port/SASLogon')
     */
    public AuthenticationClient(String casUrl) {
    	this(casUrl, (ClientHttpRequestFactory)null);
    }

    /**
     *
     * @param casUrl the url of the CAS (e.g. https://host:port/SASLogon) to connect to
     * @param ticketGrantingTicket An existing ticket granting ticket for the given URL for which this client should be working from.
     */
    public AuthenticationClient(String casUrl, String ticketGrantingTicket) {
        this(casUrl, ticketGrantingTicket, null);
    }

    /**
     * Sets the request factory after construction.
     *
     * @param requestFactory The request factory to use
     */
    public void setRequestFactory(ClientHttpRequestFactory requestFactory) {
    	template.setRequestFactory(requestFactory);
    }

    /**
     * Whether the protocol, host and port of the ticket granting ticket URL returned by the server
     * are replaced with those of the CAS URL.  Defaults to true.
     *
     * @param scrubUrl true to rewrite the returned URL
     */
    public void setScrubUrl(boolean scrubUrl) {
        this.scrubUrl = scrubUrl;
    }

    /**
     * Whether the parameter authClientRequest=true is added to the logon request.
     *
     * @param appendAuthClientParameter true to add the parameter
     */
    public void setAppendAuthClientParameter(boolean appendAuthClientParameter) {
        this.appendAuthClientParameter = appendAuthClientParameter;
    }

    /**
     * Performs authentication logon using the specified username and password.
     *
     * @throws LogonFailureException if an authentication failure occurs
     */
    public void logon(String userid, String password) {
        logon(userid, password, true);
    }

    /**
     * Performs authentication using the specified callback handler, which will obtain first the
     * username and then the password.
     *
     * @throws LogonFailureException if an authentication failure occurs
     */
    public void logon(CallbackHandler handler) {
        // The handler is asked for the name first, then the password.
        NameCallback name=new NameCallback("Userid");
        PasswordCallback pwcb=new PasswordCallback("Password", false);
        try {
            handler.handle(new Callback[] {name, pwcb});
        }
        catch (IOException e) {
            logger.error("Error retrieving username/password from callback '" + handler.getClass().getName() + "'", e);
            throw new LogonFailureException("Error obtaining userid and password from handler to log on", e);
        }
        catch (UnsupportedCallbackException e) {
            logger.error("Error retrieving username/password from callback '" + handler.getClass().getName() + "'", e);
            throw new LogonFailureException("Error obtaining userid and password from handler to log on", e);
        }
        final String userid=name.getName();
        if (null==userid) {
            logger.error("Handler '" + handler.getClass().getName() + "' did not provide userid to log on");
            throw new LogonFailureException("Could not obtain userid to log on");
        }

        // doLogon throws on failure, so the handler is stored only after a successful logon and a
        // failed attempt keeps the earlier one.
        doLogon(userid, new String(pwcb.getPassword()));
        this.handler=handler;
    }

    protected void doLogon(String userid, String password) {
    	// Both values are encoded so '&', '=' and '+' cannot change the form body.
    	userid = encodeQueryParameter(userid);
    	password = encodeQueryParameter(password);
    	String parameters="username=" + userid+"&password="+password;
    	if (appendAuthClientParameter) parameters +="&authClientRequest=true";

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<String> request = new HttpEntity<String>(parameters, requestHeaders);

        ResponseEntity<String> response = template.exchange(casUrl + REST_ENDPOINT, HttpMethod.POST, request, String.class);
        // Only 201 CREATED counts as a logon; 200 is treated as a failure too.
        if (HttpStatus.CREATED!=response.getStatusCode()) {
            String message="Unable to logon user: "+userid;
            LogonFailureException.Status status;
            switch(response.getStatusCode()) {
            case UNAUTHORIZED:
            case BAD_REQUEST:
                message+= " (bad credentials) ";
                status = LogonFailureException.Status.BAD_REQUEST;
                break;
            case NOT_FOUND:
                message+=" (server not responding) ";
                status = LogonFailureException.Status.NOT_FOUND;
                break;
            case INTERNAL_SERVER_ERROR:
                message+=" (error occurred on server) ";
                status = LogonFailureException.Status.SERVER_ERROR;
                break;
            default:
                message+=" (unrecognized error "+response.getStatusCode()+") ";
                status = LogonFailureException.Status.UNRECOGNIZED_ERROR;
            }
            throw new LogonFailureException(status, message+response.getBody());
        }

        HttpHeaders headers = response.getHeaders();
        ticketGrantingTicketUrl=scrubUrl(headers.getLocation().toString());
        // The ticket is the last path segment; if the URL ends in '/', the previous ticket value
        // is left as it was.
        int tgtLoc=ticketGrantingTicketUrl.lastIndexOf("/");
        if (tgtLoc>-1 && tgtLoc+1 < ticketGrantingTicketUrl.length())
            ticketGrantingTicket=ticketGrantingTicketUrl.substring(tgtLoc+1);
        logger.debug("Created ticket granting ticket");
    }

    private String scrubUrl(String value) {
        if (!scrubUrl) return value;

        try {
            URL cas=new URL(casUrl);
            URL locationUrl=new URL(value);
            // getFile keeps the path and query. A casUrl without a port gives -1, which means the
            // protocol's default port.
            URL returnedUrl=new URL(cas.getProtocol(), cas.getHost(), cas.getPort(), locationUrl.getFile());
            return returnedUrl.toString();
        }
        catch (MalformedURLException e) {
            // If either URL cannot be parsed, the server's value is used unchanged.
            logger.error(e.getMessage(), e);
        }
        return value;
    }

    /**
     * Performs authentication logon using the specified username and password
     *
     * @param cacheCredentials Whether to cache credentials such that the logon may be performed repeatedly against SASLogon without prompting
     * @throws LogonFailureException if an authentication failure occurs
     */
    public void logon(String userid, String password, boolean cacheCredentials) {
        // Only the caching path stores a handler. The direct path leaves any handler from an
        // earlier cached logon in place.
        if (cacheCredentials)
            logon(new CredentialCachingCallbackHandler(userid, password));
        else
            doLogon(userid, password);
    }

    /**
     * Gets a service ticket for the given service
     */
    public String acquireTicket(String service) {
        return acquireTicket(service, true);
    }

    /**
     * Gets a service ticket for the given service
     *
     * @param retry If ticket acquisition is unsuccessful whether to try to log off and then log on again.  Note this is only possible if logon is used with caching the credentials.
     */
    public String acquireTicket(String service, boolean retry) {
    	// The raw value is kept so the retry encodes it once rather than twice.
    	final String unencodedService = service;
    	service = encodeQueryParameter(service);
        // The URL is null before any logon and after logout.
        if (null==ticketGrantingTicketUrl)
            throw new IllegalStateException("Cannot attempt to acquire service ticket '" + service + "', user has already been logged out");

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<String> request = new HttpEntity<String>("service=" + service, requestHeaders);

        ResponseEntity<String> response = template.exchange(ticketGrantingTicketUrl, HttpMethod.POST, request, String.class);
        HttpStatus status=response.getStatusCode();
        // Only 200 OK is a success. 5xx responses never get here because ErrorHandler throws for
        // them.
        if (HttpStatus.OK!=status) {
            if (logger.isDebugEnabled())
                logger.debug("Non OK response encountered when acquiring ticket for service '" + service + "'");
            // On a client error, log on again with the cached credentials and retry once
            if (null!=handler && status.value()>=400 && status.value() < 500 && retry) {
                if (logger.isDebugEnabled())
                    logger.debug("Ticket acquisition failed. Trying to log off then log on again with cached credentials");
                try {
                    // Passing true keeps the handler so logon(handler) below can still use it.
                    // Errors are ignored because the new logon replaces the ticket URL anyway.
                    logout(true);
                }
                catch (Throwable t) {
                    if (logger.isDebugEnabled())
                        logger.debug("Exception logging out during ticket reacquisition", t);
                }
                try {
                    logon(handler);
                    // retry=false limits recovery to one re-logon per call.
                    return acquireTicket(unencodedService, false); // Already had a retry, do not retry on this go through
                }
                catch (LogonFailureException e) {
                    logger.error("Error trying to log on again with cached credentials.", e);
                    throw new TicketCreationException("Unable to acquire ticket, and could not log on again with cached credentials: "+response, e);
                }
            }
            throw new TicketCreationException("Unable to acquire ticket: "+response);
        }
        String body=response.getBody();
        return body;
    }

    /**
     * Logs the client off
     */
    public void logout() {
        logout(false);
    }

    private void logout(boolean preserveHandler) {
        // Not a big problem if we're already logged out, we just fall through and try to get the url set back to null
        if (null!=ticketGrantingTicketUrl) {
            // 404 is accepted because the ticket is already gone on the server.
            ResponseEntity<Object> response = template.exchange(ticketGrantingTicketUrl, HttpMethod.DELETE, null, Object.class);
            HttpStatus status=response.getStatusCode();
            if (HttpStatus.OK!=status && HttpStatus.NOT_FOUND!=status)
                throw new LogoutFailureException("Failed to logout: " + response);
        }

        // The handler is kept only for the internal log-off-and-on-again path in acquireTicket.
        if (!preserveHandler) handler=null;
        ticketGrantingTicketUrl=null;
        ticketGrantingTicket=null;
    }

    /**
     *
     * @return The ticket granting ticket for the current client, which can be switched to another client using the constructor.
     */
    public String getTicketGrantingTicket() {
        return ticketGrantingTicket;
    }

    public void setTicketGrantingTicket(String ticketGrantingTicket) {
        this.ticketGrantingTicket=ticketGrantingTicket;
        this.ticketGrantingTicketUrl=casUrl + REST_ENDPOINT + "/" + ticketGrantingTicket;
    }

    /**
     *
     * @return The url of the CAS that this client is talking with
     */
    public String getCasUrl() {
        return casUrl;
    }

    /**
     * For example, "a+b c" becomes "a%2Bb%20c". '+' must be escaped because form decoding reads a
     * bare '+' as a space.
     */
    private String encodeQueryParameter(String parameter) {
    	//use the Spring UriUtils to do the encoding: this method uses UTF-8 encoding
    	String encodedValue = UriUtils.encodeQueryParam(parameter, "UTF-8");

    	if (encodedValue != null && encodedValue.indexOf("+") > -1) {
    		//spring is not encoding the plus characters in a value
    		encodedValue = encodedValue.replace("+", "%2B");
    	}

    	return encodedValue;
    }

    /**
     * Treats only 5xx as errors, leaving 4xx for the caller to inspect.
     */
    static class ErrorHandler extends DefaultResponseErrorHandler {
        protected boolean hasError(HttpStatus statusCode) {
            return statusCode.value()>=500;
        }
    }

}
