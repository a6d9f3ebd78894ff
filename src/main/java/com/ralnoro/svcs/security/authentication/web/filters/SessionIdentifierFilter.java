/*
 * Puts the CAS principal's SAS_SESSION_IDENTIFIER attribute into SessionHolder for the duration of
 * the downstream chain, then clears it. Only CAS-authenticated requests set a value, but the
 * holder is cleared after every request.
 */
package com.ralnoro.svcs.security.authentication.web.filters;

import com.ralnoro.framework.commons.holders.SessionHolder;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

public class SessionIdentifierFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {

        try {

            SecurityContext securityContext = SecurityContextHolder.getContext();
            Authentication authToken = securityContext.getAuthentication();

            if (authToken instanceof CasAuthenticationToken){
                CasAuthenticationToken casToken = (CasAuthenticationToken)authToken;

                // If the attribute is absent, the holder is set to null. A non-String value throws
                // ClassCastException before the chain runs, and the finally block still clears the
                // holder.
                String value = (String)casToken.getAssertion().getPrincipal().getAttributes()
                        .get("SAS_SESSION_IDENTIFIER");
                SessionHolder.set(value);
            }

            chain.doFilter(request, response);

        } finally {
            // This runs even when the chain throws, so the value set above never outlasts this
            // request's processing.
            SessionHolder.clear();
        }

    }
}
