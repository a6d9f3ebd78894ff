/*
 * Authenticates username/password-style tokens against a CAS server. A subclass supplies a
 * logged-on client, which fetches a service ticket for the service URL. The ticket validator
 * checks that ticket, and the resulting user details are loaded and checked, then wrapped in a
 * revocable CAS token. Subclasses can override hooks to filter tokens, reuse cached results and
 * choose the stored credential. While user details load, a temporary pre-authenticated security
 * context is installed, and the caller's context is restored afterwards.
 */
package com.ralnoro.svcs.security.authentication.web.providers;

import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.LogonFailureException;
import com.ralnoro.svcs.security.authentication.web.RevokableCasAuthenticationToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasig.cas.client.session.SessionMappingStorage;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.authentication.CasAssertionAuthenticationToken;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetails;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsByNameServiceWrapper;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

public abstract class AbstractAuthenticationClientProvider implements
		AuthenticationProvider {
	private static final Logger logger = LogManager.getLogger(AbstractAuthenticationClientProvider.class);
	/**
	 * Must be set before authenticate runs; it checks the acquired ticket against the service URL.
	 */
	private TicketValidator ticketValidator;
	private UrlGeneratorInterface urlGenerator;
	/**
	 * Either set directly or filled lazily by getCasUrl from the URL generator.
	 */
	protected String casUrl;
	/**
	 * Fallback used only when the authentication details do not carry their own service URL.
	 */
	protected String serviceUrl;
	/**
	 * Throws when the loaded user is locked, disabled, expired or has expired credentials, which
	 * stops the token from being built.
	 */
	private final UserDetailsChecker userDetailsChecker = new AccountStatusUserDetailsChecker();
	/**
	 * Set only through setUserDetailsService, which wraps a plain name-based service; required
	 * before authenticate.
	 */
	private AuthenticationUserDetailsService<CasAssertionAuthenticationToken> authenticationUserDetailsService;
	/**
	 * Defaults to the concrete subclass name and is passed as the key of every token this provider
	 * creates.
	 */
	private String key = getClass().getName();
	private final Object casUrlLock = new Object();
	protected ClientHttpRequestFactory clientRequestFactory;
	/**
	 * Optional; when present, each validated ticket is registered against a placeholder session.
	 */
	private SessionMappingStorage sessionStorage;
	
	public AbstractAuthenticationClientProvider() {
		super();
	}

	public void setTicketValidator(TicketValidator ticketValidator) {
		this.ticketValidator = ticketValidator;
	}
	
	@Autowired
	public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
		this.urlGenerator = urlGenerator;
	}
	
	public void setServiceUrl(String url) {
		this.serviceUrl = url;
	}
	
	public void setUserDetailsService(UserDetailsService userDetailsService) {
		this.authenticationUserDetailsService = new UserDetailsByNameServiceWrapper(userDetailsService);
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	public void setClientRequestFactory(ClientHttpRequestFactory clientRequestFactory) {
		this.clientRequestFactory = clientRequestFactory;
	}
	
	protected ClientHttpRequestFactory getRequestFactory() {
		return this.clientRequestFactory;
	}

	@Autowired(required=false)
	public void setSessionMappingStorage(SessionMappingStorage sessionStorage) {
		this.sessionStorage = sessionStorage;
	}

	protected String getServiceUrl(Authentication authentication) {
		String url;
		if(authentication.getDetails() instanceof ServiceAuthenticationDetails) {
			url = ((ServiceAuthenticationDetails)authentication.getDetails()).getServiceUrl();
		} else {
			if(null == serviceUrl) {
				throw new IllegalStateException("serviceUrl cannot be null unless Authentication.getDetails() implements ServiceAuthenticationDetails.");
			}
			url = serviceUrl;
		}
		if(null != logger && logger.isDebugEnabled()) {
			logger.debug("serviceUrl = " + url);
		}
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.warn("Error encoding url to UTF-8: '" + url + "'");
		}
		return url;
	}
	
	/**
	 * Must return a client ready to acquire tickets; a LogonFailureException thrown here is mapped
	 * to a Spring Security exception by authenticate.
	 */
	protected abstract AuthenticationClient getAuthenticationClient(Authentication authentication);
	
	/**
	 * Installs the configured request factory on the client; with none configured, the client
	 * keeps its own default.
	 */
	protected void initialize(AuthenticationClient client) {
		ClientHttpRequestFactory requestFactory = getRequestFactory();
		if(null != requestFactory) {
			if(logger.isDebugEnabled()) {
				logger.debug("Using configured client request factory with class " + requestFactory.getClass().getName());
			}
			client.setRequestFactory(requestFactory);
		}
	}
	
	/**
	 * Tokens whose principal is one of the two CAS marker names are declined, which makes
	 * authenticate return null.
	 */
	protected boolean canAuthenticate(Authentication authentication) {
		if((authentication instanceof UsernamePasswordAuthenticationToken)
				&& (("_cas_stateful_".equals(authentication.getPrincipal().toString())) || ("_cas_stateless_".equals(authentication.getPrincipal().toString())))) {
			return false;
		} 
		return true;
	}

	/**
	 * Every method other than getId returns null; getId always returns the UUID fixed when this
	 * interceptor was created.
	 */
	private static class HttpSessionIdInterceptor implements MethodInterceptor {
		private final String id = UUID.randomUUID().toString();
		
		public Object invoke(MethodInvocation invocation) throws Throwable {
			if(!invocation.getMethod().getName().equals("getId")) {
				return null;
			}
			return this.id;
		}		
	}
	
	/**
	 * Each call makes a new interceptor and therefore a session with a new random id; the frozen
	 * proxy cannot have advice added later.
	 */
	private static HttpSession createDummySession() {
		ProxyFactory proxyFactory = new ProxyFactory(HttpSession.class, new HttpSessionIdInterceptor());
		proxyFactory.setFrozen(true);
		return (HttpSession) proxyFactory.getProxy();
	}

	/**
	 * By default the stored credential is the validated service ticket; subclasses may keep
	 * something else.
	 */
	protected Object getCredentialAfterAuthentication(Authentication originalAuthentication, String validTicket,
			Assertion assertion, UserDetails details) {
		if(logger.isDebugEnabled()) {
			logger.debug("Using the validated ticket as the credential for the security context");
		}
		// default implementation returns the validated ticket
		return validTicket;
	}
	
	/**
	 * Returning null here means every request goes through the full ticket flow.
	 */
	protected Authentication getCachedAuthentication(Authentication originalAuthentication) {
		if(null != logger && logger.isDebugEnabled()) {
			logger.debug("No cached authentication implementation available in " + getClass().getName());
		}
		return null;
	}
	
	protected void cacheAuthentication(Authentication original, Authentication newAuthentication) {
		if(null != logger && logger.isDebugEnabled()) {
			logger.debug("Will not cache authentication object for class " + getClass().getName());
		}
	}
	
	/**
	 * Returns null for tokens this provider declines, so Spring's provider manager moves on to the
	 * next provider.
	 */
	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {
		if(!canAuthenticate(authentication)) {
			return null;
		}
		// A non-null cached result short-circuits the flow, and no ticket is fetched.
		Authentication auth = getCachedAuthentication(authentication);
		if(null != auth) {
			if(logger.isDebugEnabled()) {
				logger.debug("Found cached credentials using original authentication");
			}
			return auth;
		}
		AuthenticationClient client = null;
		try {
			client = getAuthenticationClient(authentication);
		} catch (LogonFailureException e) {
			// BAD_REQUEST is reported as bad credentials and every other status as a service
			// failure, so only the first tells the caller the password was wrong.
			switch (e.getStatus()) {
			case BAD_REQUEST:
				logger.error("Bad credentials reported by log-on server",e);
				throw new BadCredentialsException("Error logging on with the provided credentials. The credentials were invalid.",e);
			case NOT_FOUND:
				logger.error("Log-on destination could not be found",e);
				throw new AuthenticationServiceException("Error logging on with the provided credentials. The log-on application could not be found.",e);
			case SERVER_ERROR:
				logger.error("Log-on server error",e);
				throw new AuthenticationServiceException("Error logging on with the provided credentials. The log-on application had an internal error.",e);
			default:
				logger.error("Unknown log-on server error",e);
				throw new AuthenticationServiceException("Error logging on with the provided credentials. The log-on application had an unknown error.",e);
			}
		}
		String url = getServiceUrl(authentication);
		if(null == url) {
			String message =  "Could not find or dynamically generate service url for authentication request";
			logger.error(message);
			throw new AuthenticationServiceException(message);
		}

		if(logger.isDebugEnabled()) {
			logger.debug("Got service url from authentication object '" + url + "'");
		}

		// The ticket is issued for the decoded service URL and must be validated against that same
		// URL.
		String myTicket = client.acquireTicket(url);
		if(logger.isDebugEnabled()) {
			logger.debug("Acquired service ticket '" + myTicket + "'");
		}

		// The caller's context is saved before the temporary one is installed, so the finally
		// block can put it back.
		SecurityContext before = SecurityContextHolder.getContext();
		try {
			SecurityContext spSC = new SecurityContextImpl();
			final Assertion assertion;
			
			
			 // Any failure here is turned into BadCredentialsException by the catch below.
			 assertion = this.ticketValidator.validate(myTicket, url);
			if(null != this.sessionStorage) {
				if(logger.isDebugEnabled()) {
					logger.debug("Storing dummy session in session storage for ticket '" + myTicket + "'");
				}
				// Keys the placeholder session by the service ticket.
				this.sessionStorage.addSessionById(myTicket, createDummySession());
			}
			
			// Installs the validated principal name as a pre-authenticated user without
			// authorities, so code that runs while user details load sees who is logging in.
			PreAuthenticatedAuthenticationToken preAuthentication = new PreAuthenticatedAuthenticationToken(assertion.getPrincipal().getName(),null, new ArrayList<>());
			spSC.setAuthentication(preAuthentication);
			SecurityContextHolder.setContext(spSC);
			UserDetails userDetails = authenticationUserDetailsService.loadUserDetails(new CasAssertionAuthenticationToken(assertion, myTicket));
			// Checked before the token is built, so a disabled or locked account never produces an
			// authentication.
			userDetailsChecker.check(userDetails);
			// Carries the key, user details, the credential chosen by the hook, the authorities,
			// the assertion and the client, so later code can reach the logged-on client.
			Authentication newAuthentication = new RevokableCasAuthenticationToken(key, userDetails, getCredentialAfterAuthentication(authentication, myTicket, assertion, userDetails), userDetails.getAuthorities(), userDetails, assertion,client);
			// Runs only after a successful build, so failed attempts are never cached.
			cacheAuthentication(authentication, newAuthentication);
			return newAuthentication;
		} catch (TicketValidationException e) {
			logger.error("Error validating ticket '" + myTicket + "' for service '" + url + "'",e);
			throw new BadCredentialsException(e.getMessage(),e);
		} finally {
			// Restores the caller's context on success and on every exception, or clears it when
			// none was saved.
			if(null == before) {
				SecurityContextHolder.clearContext();
			} else {
				SecurityContextHolder.setContext(before);
			}
		}
	}
	
	@Override
	public boolean supports(Class<?> authentication) {
		// Accepts UsernamePasswordAuthenticationToken and its subclasses; canAuthenticate narrows
		// this further per token.
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
	
	public void setCasUrl(String casUrl) {
		this.casUrl  = casUrl;
	}
	
	/**
	 * Double-checked lazy lookup: the URL generator is called once, under the lock, and only when
	 * no CAS URL was set.
	 */
	protected String getCasUrl() {
		if(null == this.casUrl) {
			synchronized(this.casUrlLock) {
				if(null == this.casUrl) {
					this.casUrl = this.urlGenerator.generateInternalUrl("Logon Manager 9.4", "", "");
				}
			}
		}
		return this.casUrl;
	}
	
}
