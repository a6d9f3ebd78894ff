package com.ralnoro.svcs.security.authentication.web.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * This filter keeps the TGT alive by contacting the CAS server with a dummy service.
 */
public class TgtKeepAliveFilter extends OncePerRequestFilter {

    private static final String LAST_PROXY_TICKET_TIME = "LAST_PROXY_TICKET_TIME";
    private static final String KEEP_ALIVE_REQUEST = "SESSION/KEEPALIVE";
    private static final String INVALIDATE_SESSION_REQUEST = "INVALIDATESESSION";
    private static final String TGT_KEEP_ALIVE_MINUTES = "sas.tgt.keep.alive.minutes";

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {

        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authToken = securityContext.getAuthentication();

        if (authToken instanceof CasAuthenticationToken){
            CasAuthenticationToken casToken = (CasAuthenticationToken)authToken;
            AttributePrincipal casPrincipal = casToken.getAssertion().getPrincipal();
            // Only an existing session is used; without one, no ticket is requested and no time is
            // stored.
            HttpSession session = request.getSession(false);

            if (null != session) {

                // Is this a keepalive/invalidate request?
                boolean isKeepAliveRequest = false;
                boolean isInvalidateSession = false;
                String requestURI = request.getRequestURI();
                // Matching uppercases the URI, so "/app/session/keepalive" also counts; only one
                // of the two flags can be set.
                if (requestURI.toUpperCase().endsWith(KEEP_ALIVE_REQUEST)) {
                    isKeepAliveRequest = true;
                } else if (requestURI.toUpperCase().endsWith(INVALIDATE_SESSION_REQUEST)) {
                    isInvalidateSession = true;
                }

                // Default the TGT keep alive to a sensible maximum.
                int tgtAliveInMinutes = 10;

                // See if it's been set
                String specifiedTgtAliveInMinutes = System.getProperty(TGT_KEEP_ALIVE_MINUTES);
                if (null != specifiedTgtAliveInMinutes) {
                    try {
                        // A value that does not parse keeps the default of 10 minutes.
                        tgtAliveInMinutes = Integer.parseInt(specifiedTgtAliveInMinutes);
                    } catch (Exception ignore) {}
                }

                // Now work out the time since the last proxy ticket was issued. We do this
                // rather than the time since the last "touch". Otherwise a stream of other
                // requests would keep touching the session and prevent the TGT from getting
                // re-issued
                long currentTime = System.currentTimeMillis();
                Long lastTouchedTimeObj = (Long) session.getAttribute(LAST_PROXY_TICKET_TIME);
                // The first request in a session only stores the current time, so without an
                // explicit keep-alive the first ticket comes after one full period.
                if (null == lastTouchedTimeObj) {
                    lastTouchedTimeObj = currentTime;
                    session.setAttribute(LAST_PROXY_TICKET_TIME, lastTouchedTimeObj);
                }
                long lastTouchedTime = lastTouchedTimeObj;
                long timeWithoutTouch = currentTime - lastTouchedTime;

                // If this is a keep-alive request or
                // the keep-alive period has been exceeded and it's not an "invalidate session" request
                // then request a proxy ticket from the CAS server.
                if (isKeepAliveRequest || (timeWithoutTouch > (tgtAliveInMinutes * 60 * 1000) && !isInvalidateSession)) {
                    // The returned ticket is discarded; only the call to the CAS server matters.
                    // If it throws, the stored time is not updated and the chain does not run.
                    casPrincipal.getProxyTicketFor("http://tgt.keepali.ve");
                    session.setAttribute(LAST_PROXY_TICKET_TIME, currentTime);
                }
            }
        }

        // The chain runs after any ticket request, so a slow CAS server delays every request that
        // crosses the period.
        chain.doFilter(request, response);
    }

}
