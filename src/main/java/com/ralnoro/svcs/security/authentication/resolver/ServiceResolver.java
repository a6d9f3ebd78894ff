package com.ralnoro.svcs.security.authentication.resolver;

/**
 * Interface that defines the service that this principal is logging into.
 */
public interface ServiceResolver {
    public String getService(String suffix, boolean createExternalUrl);
}
