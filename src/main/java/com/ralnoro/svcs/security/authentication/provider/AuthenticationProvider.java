/*
 * Adapts a Spring Security CAS provider so it can be configured through setters and the servlet
 * context, then built once on first use. The setters and setServletContext only record values. The
 * first call to authenticate or supports builds the CAS provider from those values, and every
 * later call reuses it, so changes made after that first call have no effect. The service URL
 * comes from the service resolver for the entry point, and the provider key is the context path.
 * User lookups run through a wrapper that temporarily places a pre-authenticated token in the
 * security context.
 */
package com.ralnoro.svcs.security.authentication.provider;

import com.ralnoro.svcs.security.authentication.Keys;
import com.ralnoro.svcs.security.authentication.resolver.ServiceResolver;

import java.util.Collections;

import javax.servlet.ServletContext;

import org.jasig.cas.client.validation.TicketValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.authentication.CasAssertionAuthenticationToken;
import org.springframework.security.cas.authentication.CasAuthenticationProvider;
import org.springframework.security.cas.authentication.StatelessTicketCache;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsByNameServiceWrapper;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.context.ServletContextAware;

/**
 * AuthenticationProvider that delegates to a lazily built CasAuthenticationProvider.
 */
public class AuthenticationProvider implements org.springframework.security.authentication.AuthenticationProvider, ServletContextAware {
    /**
     * Built lazily by getAuthProvider and null until the first authenticate or supports call.
     */
    CasAuthenticationProvider authProvider;
    String contextPath;
    UserDetailsService userDetailsService;
    
    StatelessTicketCache statelessTicketCache;

    ServiceResolver serviceResolver;
    
    /**
     * Relative path given to the service resolver to form the CAS service URL; it defaults to
     * login/cas.
     */
    String entryPoint = Keys.DEFAULT_APPLICATION_ENTRY_POINT;
    

    /**
     * Injected by Spring and passed unchanged to the CAS provider, which validates tickets with
     * it.
     */
    @Autowired
    TicketValidator ticketValidator;
    
    public void setUserDetailsService(UserDetailsService userDetailsService)
    {
        this.userDetailsService = userDetailsService;
    }

    public void setStatelessTicketCache (StatelessTicketCache statelessTicketCache)
    {
        this.statelessTicketCache = statelessTicketCache;
    }

    public void setServiceResolver(ServiceResolver serviceResolver) {
        this.serviceResolver = serviceResolver;
    }
    
    
    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public void setServletContext(ServletContext servletContext) {
        // The context path, for example /app or an empty string for the root context, becomes the
        // CAS provider key.
        contextPath = servletContext.getContextPath();
    }
    
    
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        return getAuthProvider().authenticate(authentication);
    }

    @Override
    public boolean supports(Class<?> klass) {
        return getAuthProvider().supports(klass);
    }

    /**
     * Caches the provider after the first call, reusing it
     * each time we authenticate.
     */
    private synchronized org.springframework.security.authentication.AuthenticationProvider getAuthProvider() {
        // Synchronized so that concurrent first requests build only one provider; serviceResolver
        // must be set by this point or the build throws NullPointerException.
        if (null == authProvider) {
            authProvider = new CasAuthenticationProvider();
            ServiceProperties serviceProperties = new ServiceProperties();
            // Passing true asks for the externally reachable URL, which is the service value
            // checked when tickets are validated.
            serviceProperties.setService(serviceResolver.getService(entryPoint, true));
            authProvider.setServiceProperties(serviceProperties);
            authProvider.setKey(contextPath);

            authProvider.setTicketValidator(ticketValidator);
            // Without a cache the CAS provider keeps its own default.
            if ( null != statelessTicketCache )
            {
                authProvider.setStatelessTicketCache(statelessTicketCache);
            }
            authProvider.setAuthenticationUserDetailsService(new UserDetailsByNameServiceWrapper<CasAssertionAuthenticationToken>(
                userDetailsService) {
                @Override
                public UserDetails  loadUserDetails(CasAssertionAuthenticationToken authentication) throws UsernameNotFoundException {
                   UsernamePasswordAuthenticationToken preAuthToken =
                            new UsernamePasswordAuthenticationToken(
                                    authentication.getName(), "",
                                    Collections.<GrantedAuthority>emptySet());

                   // The previous authentication is saved so the finally block can restore it even
                   // if the lookup throws. During the lookup the user details service sees a token
                   // that carries only the CAS user name, an empty password and no authorities.
                   Authentication authBefore = SecurityContextHolder.getContext().getAuthentication();
                   SecurityContextHolder.getContext().setAuthentication(preAuthToken);

                   try {
                       return super.loadUserDetails(authentication);
                   } finally {
                       SecurityContextHolder.getContext().setAuthentication(authBefore);
                   }
               }
            });
        }
        return authProvider;
    }
}
