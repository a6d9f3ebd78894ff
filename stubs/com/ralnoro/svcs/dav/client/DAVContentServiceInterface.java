/* Stand-in for the WebDAV content service client library: the service's handle, which the job flow scheduler service
   only needs to be given (its documents go through the content services, see svcs.content). Not the real library. */
package com.ralnoro.svcs.dav.client;

public interface DAVContentServiceInterface {
}
