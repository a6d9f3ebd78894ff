package com.ralnoro.svcs.security.authentication.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.access.AccessDeniedHandlerImpl;

/*
 * Extension to AccessDeniedHandlerImpl that also supports FilterChain in order to allow
 * restarting the filter chain with a unique handler for the access denied exception.
 */
public class FilterDelegatingAccessDeniedHandler
        extends
            AccessDeniedHandlerImpl
        implements
            AccessDeniedHandler, FilterChain {
    private static final Logger logger = LogManager.getLogger(FilterDelegatingAccessDeniedHandler.class);

    /**
     * Must be set before handle is called, because a null filter throws NullPointerException
     * there.
     */
    private Filter filter;

    /*
     * Filter for invoking on error.
     */
    public Filter getFilter() {
        return filter;
    }

    /*
     * Filter which will be invoked on an access denied condition.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /*
     * super class entry point. While not committed, sets a request
     * attribute and hands off to the exception filter with this FilterChain
     * as the target.
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
                    AccessDeniedException accessDeniedException) throws IOException, ServletException {
        if (!response.isCommitted()) {
            // FilterChain.doFilter has no parameter for the exception, so it travels in this
            // request attribute. doFilter below reads it back by the same name.
            request.setAttribute("SPRING_SECURITY_403_EXCEPTION", accessDeniedException);
            // Passing this object as the chain means the default superclass handling runs only if
            // the filter continues the chain. A filter that writes its own response and stops
            // replaces it.
            filter.doFilter(request, response, this);
        } else {
            logger.debug("Skipping filtering access denied exception since the response is already committed");
        }
    }

    /*
     * Implementation of FilterChain.doFilter which will apply super class handler
     * to the access denied exception stored in the request attribute.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response) throws IOException,
        ServletException {
        // Checked again because the filter may have committed the response before continuing the
        // chain.
        if (!response.isCommitted()) {
            super.handle((HttpServletRequest) request, (HttpServletResponse) response,
                (AccessDeniedException) request.getAttribute("SPRING_SECURITY_403_EXCEPTION"));
        } else {
            logger.debug("Skipping handling access denied exception since the response is already committed");
        }
    }
}
