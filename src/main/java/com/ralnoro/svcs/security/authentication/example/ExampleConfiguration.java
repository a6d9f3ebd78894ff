/*
 * Builds the Spring beans for the example's CAS sign-on and joins them into one FilterChainProxy,
 * which the web application reaches through a delegating filter naming that bean. The settings
 * Properties registered at startup feed the configuration service and the Basic session timeout.
 * One service resolver and one ticket validator are shared by the ticket providers, and one
 * ProviderManager serves both the CAS ticket filter and Basic authentication. One access denied
 * handler answers both CSRF failures and refused access, and the order of filters in the chain
 * decides what each later filter can see.
 */
package com.ralnoro.svcs.security.authentication.example;

import com.ralnoro.svcs.commons.util.EventingMap;
import com.ralnoro.svcs.config.client.PropertiesConfigurationService;
import com.ralnoro.svcs.security.authentication.Keys;
import com.ralnoro.svcs.security.authentication.SimpleUserDetailsService;
import com.ralnoro.svcs.security.authentication.provider.AuthenticationProvider;
import com.ralnoro.svcs.security.authentication.resolver.ConfigBasedServiceResolver;
import com.ralnoro.svcs.security.authentication.session.DistributedSessionMappingStorage;
import com.ralnoro.svcs.security.authentication.validation.ServiceTicketValidator;
import com.ralnoro.svcs.security.authentication.web.AuthenticationEntryPoint;
import com.ralnoro.svcs.security.authentication.web.AuthenticationFailureHandler;
import com.ralnoro.svcs.security.authentication.web.FilterDelegatingAccessDeniedHandler;
import com.ralnoro.svcs.security.authentication.web.GuestLogonHandler;
import com.ralnoro.svcs.security.authentication.web.NoninteractiveAuthenticationEntryPoint;
import com.ralnoro.svcs.security.authentication.web.RequestParameterLogonHandler;
import com.ralnoro.svcs.security.authentication.web.RevokableAuthentication;
import com.ralnoro.svcs.security.authentication.web.context.HttpSessionSecurityContextRepository;
import com.ralnoro.svcs.security.authentication.web.csrf.CsrfRequestMatchers;
import com.ralnoro.svcs.security.authentication.web.csrf.CsrfTokenResponseHeaderBindingFilter;
import com.ralnoro.svcs.security.authentication.web.filters.BasicAuthSessionTimeoutFilter;
import com.ralnoro.svcs.security.authentication.web.filters.CsrfRefererCheckerFilter;
import com.ralnoro.svcs.security.authentication.web.logout.UrlLogoutSuccessHandler;
import com.ralnoro.svcs.security.authentication.web.providers.CasTgtAuthenticationProvider;
import com.ralnoro.svcs.security.authentication.web.providers.UsernamePasswordCasAuthenticationProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.jasig.cas.client.proxy.ProxyGrantingTicketStorage;
import org.jasig.cas.client.proxy.ProxyGrantingTicketStorageImpl;
import org.jasig.cas.client.session.SingleSignOutFilter;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authorization.AuthenticatedAuthorizationManager;
import org.springframework.security.authorization.AuthorityAuthorizationManager;
import org.springframework.security.cas.web.CasAuthenticationFilter;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.access.intercept.RequestMatcherDelegatingAuthorizationManager;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.context.SecurityContextPersistenceFilter;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.security.web.csrf.LazyCsrfTokenRepository;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;

/**
 * The example's wiring of the library, as the classes' comments describe it, in one filter chain:
 * security context in the session, referer check, CSRF token, logout, single sign-out, CAS ticket
 * logon, Basic logon with a short session, then access rules.
 */
@Configuration
public class ExampleConfiguration {

	@Bean
	public PropertiesConfigurationService configurationService(@Qualifier("settings") Properties settings) {
		// The configuration service reads the same Properties object that the rest of the example
		// uses.
		return new PropertiesConfigurationService(settings);
	}

	@Bean
	public ConfigBasedServiceResolver serviceResolver() {
		return new ConfigBasedServiceResolver();
	}

	@Bean
	public ProxyGrantingTicketStorage proxyGrantingTicketStorage() {
		return new ProxyGrantingTicketStorageImpl();
	}

	@Bean
	public ServiceTicketValidator ticketValidator(ConfigBasedServiceResolver serviceResolver) {
		// This single validator, holding the shared resolver, is handed to both the
		// username-password provider and the TGT provider.
		ServiceTicketValidator validator = new ServiceTicketValidator();
		validator.setServiceResolver(serviceResolver);
		return validator;
	}

	@Bean(name = "sas.svcs.serviceTicketMap")
	public EventingMap<Object, Object> serviceTicketMap() {
		return new EventingMap<Object, Object>();
	}

	@Bean
	public DistributedSessionMappingStorage sessionMappingStorage() {
		return new DistributedSessionMappingStorage();
	}

	@Bean
	public AuthenticationProvider casTicketProvider(ConfigBasedServiceResolver serviceResolver) {
		AuthenticationProvider provider = new AuthenticationProvider();
		// Each provider builds its own SimpleUserDetailsService instance; none is shared.
		provider.setUserDetailsService(new SimpleUserDetailsService());
		provider.setServiceResolver(serviceResolver);
		return provider;
	}

	@Bean
	public UsernamePasswordCasAuthenticationProvider usernamePasswordProvider(ServiceTicketValidator validator,
			ConfigBasedServiceResolver serviceResolver) {
		UsernamePasswordCasAuthenticationProvider provider = new UsernamePasswordCasAuthenticationProvider();
		provider.setTicketValidator(validator);
		provider.setUserDetailsService(new SimpleUserDetailsService());
		// The service URL comes from the same entry-point key that casFilter's processing URL is
		// built from.
		provider.setServiceUrl(serviceResolver.getService(Keys.DEFAULT_APPLICATION_ENTRY_POINT, true));
		return provider;
	}

	@Bean
	public CasTgtAuthenticationProvider tgtProvider(ServiceTicketValidator validator,
			ConfigBasedServiceResolver serviceResolver) {
		CasTgtAuthenticationProvider provider = new CasTgtAuthenticationProvider();
		provider.setTicketValidator(validator);
		provider.setUserDetailsService(new SimpleUserDetailsService());
		provider.setServiceUrl(serviceResolver.getService(Keys.DEFAULT_APPLICATION_ENTRY_POINT, true));
		return provider;
	}

	@Bean
	public ProviderManager authenticationManager(AuthenticationProvider casTicketProvider,
			CasTgtAuthenticationProvider tgtProvider, UsernamePasswordCasAuthenticationProvider usernamePasswordProvider) {
		// ProviderManager asks the providers in this order. The first that supports the
		// authentication type and returns a result decides, and a provider that returns null
		// passes the request on to the next.
		return new ProviderManager(casTicketProvider, tgtProvider, usernamePasswordProvider);
	}

	@Bean
	public RequestParameterLogonHandler requestParameterLogonHandler() {
		RequestParameterLogonHandler handler = new RequestParameterLogonHandler();
		// These field names match the _username and _password request parameters described for the
		// example.
		handler.setUseridField("_username");
		handler.setPasswordField("_password");
		return handler;
	}

	@Bean
	public GuestLogonHandler guestLogonHandler() {
		return new GuestLogonHandler();
	}

	@Bean
	public AuthenticationEntryPoint casEntryPoint(RequestParameterLogonHandler requestParameterLogonHandler,
			GuestLogonHandler guestLogonHandler) {
		AuthenticationEntryPoint entryPoint = new AuthenticationEntryPoint();
		// The logon handlers are handed over in this order, request parameters before guest.
		entryPoint.setLogonHandlers(Arrays.asList(requestParameterLogonHandler, guestLogonHandler));
		return entryPoint;
	}

	@Bean
	public NoninteractiveAuthenticationEntryPoint noninteractiveEntryPoint() {
		NoninteractiveAuthenticationEntryPoint entryPoint = new NoninteractiveAuthenticationEntryPoint();
		// Only "text/html" counts as an HTML type for the entry point used by Basic
		// authentication.
		entryPoint.setHtmlTypes(Collections.singletonList("text/html"));
		return entryPoint;
	}

	@Bean
	public CsrfRequestMatchers csrfRequestMatchers() {
		return new CsrfRequestMatchers();
	}

	@Bean
	public CsrfTokenResponseHeaderBindingFilter csrfTokenBindingFilter() {
		return new CsrfTokenResponseHeaderBindingFilter();
	}

	/** Access denied: the response gets the CSRF token headers, then the /denied page with 403. */
	@Bean
	public FilterDelegatingAccessDeniedHandler accessDeniedHandler() {
		FilterDelegatingAccessDeniedHandler handler = new FilterDelegatingAccessDeniedHandler();
		handler.setFilter(new CsrfTokenResponseHeaderBindingFilter());
		handler.setErrorPage("/denied");
		return handler;
	}

	@Bean
	public CsrfRefererCheckerFilter csrfRefererCheckerFilter() {
		return new CsrfRefererCheckerFilter();
	}

	@Bean
	public UrlLogoutSuccessHandler logoutSuccessHandler() {
		return new UrlLogoutSuccessHandler();
	}

	@Bean
	public FilterChainProxy filterChainProxy(@Qualifier("settings") Properties settings, ProviderManager authenticationManager,
			AuthenticationEntryPoint casEntryPoint, NoninteractiveAuthenticationEntryPoint noninteractiveEntryPoint,
			CsrfRequestMatchers csrfRequestMatchers, CsrfTokenResponseHeaderBindingFilter csrfTokenBindingFilter,
			FilterDelegatingAccessDeniedHandler accessDeniedHandler, CsrfRefererCheckerFilter csrfRefererCheckerFilter,
			UrlLogoutSuccessHandler logoutSuccessHandler, DistributedSessionMappingStorage sessionMappingStorage)
			throws Exception {
		// The token (and a session for it) is made only when used, so that CsrfRequestMatchers sees no session where there is none
		CsrfFilter csrfFilter = new CsrfFilter(new LazyCsrfTokenRepository(new HttpSessionCsrfTokenRepository()));
		// Only requests matched by CsrfRequestMatchers need a token, and a missing or wrong token
		// goes to the shared access denied handler.
		csrfFilter.setRequireCsrfProtectionMatcher(csrfRequestMatchers);
		csrfFilter.setAccessDeniedHandler(accessDeniedHandler);

		// Logging out revokes the authentication, which ends its ticket granting ticket
		LogoutFilter logoutFilter = new LogoutFilter(logoutSuccessHandler, (request, response, authentication) -> {
			// Handlers run in the order given, so revocation happens before
			// SecurityContextLogoutHandler clears the context and invalidates the session. An
			// authentication that is not revokable, or null, is passed over.
			if (authentication instanceof RevokableAuthentication)
				((RevokableAuthentication) authentication).revoke();
		}, new SecurityContextLogoutHandler());

		SingleSignOutFilter singleSignOutFilter = new SingleSignOutFilter();
		// Single sign-out records its mappings in the shared session mapping storage bean.
		singleSignOutFilter.setSessionMappingStorage(sessionMappingStorage);

		CasAuthenticationFilter casFilter = new CasAuthenticationFilter();
		// The CAS filter handles tickets only at the entry-point path, using the shared manager,
		// and sends failures to the library's failure handler.
		casFilter.setFilterProcessesUrl("/" + Keys.DEFAULT_APPLICATION_ENTRY_POINT);
		casFilter.setAuthenticationManager(authenticationManager);
		casFilter.setAuthenticationFailureHandler(new AuthenticationFailureHandler());
		// These filters are created inside a bean method rather than as beans, so Spring runs no
		// init callbacks on them. afterPropertiesSet is therefore called here, and it checks that
		// the authentication manager is set.
		casFilter.afterPropertiesSet();

		BasicAuthSessionTimeoutFilter timeoutFilter = new BasicAuthSessionTimeoutFilter();
		// A missing or non-numeric property throws NumberFormatException here, so the Spring
		// context fails to refresh at startup.
		timeoutFilter.setInactiveTimeout(Integer.parseInt(settings.getProperty("example.basicAuthTimeout")));

		// Refusals thrown later in the chain are translated here: unauthenticated requests go to
		// the CAS entry point, and authenticated but refused requests go to the access denied
		// handler.
		ExceptionTranslationFilter exceptionFilter = new ExceptionTranslationFilter(casEntryPoint);
		exceptionFilter.setAccessDeniedHandler(accessDeniedHandler);

		AuthorizationFilter authorizationFilter = new AuthorizationFilter(RequestMatcherDelegatingAuthorizationManager.builder()
				.add(new AntPathRequestMatcher("/admin/**"), AuthorityAuthorizationManager.hasRole("ADMIN"))
				.add(AnyRequestMatcher.INSTANCE, AuthenticatedAuthorizationManager.authenticated()).build());

		// The context is loaded from the session first so that every later filter sees the
		// signed-on user. The referer and CSRF checks come before logout, so a protected logout
		// request must pass them. All logon filters run before ExceptionTranslationFilter, which
		// sits just before AuthorizationFilter to catch its denials. A failed Basic logon uses the
		// noninteractive entry point, not the CAS one.
		return new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE,
				new SecurityContextPersistenceFilter(new HttpSessionSecurityContextRepository()),
				csrfRefererCheckerFilter, csrfFilter, csrfTokenBindingFilter, logoutFilter, singleSignOutFilter, casFilter,
				timeoutFilter, new BasicAuthenticationFilter(authenticationManager, noninteractiveEntryPoint),
				exceptionFilter, authorizationFilter));
	}
}
