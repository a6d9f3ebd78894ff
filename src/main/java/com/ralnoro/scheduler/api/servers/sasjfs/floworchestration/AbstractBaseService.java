/*
 * Keeps the base URL given at construction for subclasses.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

public abstract class AbstractBaseService  {
    protected String _baseUrl;

    public AbstractBaseService(String url) {
        _baseUrl = url;
    }
}
