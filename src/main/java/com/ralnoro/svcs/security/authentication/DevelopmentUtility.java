/*
 * Builds service URLs from a URL generator and, when the sas.development.mode system property is
 * set, rewrites them to point at the local machine. The public methods pick the generator's
 * external or internal form, passing an empty third argument, and all of them go through the
 * private rewrite step.
 */
package com.ralnoro.svcs.security.authentication;

import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.net.InetAddress;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DevelopmentUtility {
  private static final Logger logger = LogManager.getLogger(DevelopmentUtility.class);

  /**
   * Returns exactly what getExternalServiceUrl returns for the same arguments.
   */
  public static String getServiceUrl(UrlGeneratorInterface urlGenerator, String applicationName, String path) {
    return getExternalServiceUrl(urlGenerator, applicationName, path);
  }

  public static String getExternalServiceUrl(UrlGeneratorInterface urlGenerator, String applicationName, String path){
    String service = urlGenerator.generateExternalUrl(applicationName, path, "");
    return getServiceUrl(service);
  }

  public static String getInternalServiceUrl(UrlGeneratorInterface urlGenerator, String applicationName, String path){
    String service = urlGenerator.generateInternalUrl(applicationName, path, "");
    return getServiceUrl(service);
  }

  private static String getServiceUrl(String service){
    if(null != System.getProperty("sas.development.mode")) {
      try {
        URL serviceUrl = new URL(service);

        URL url = new URL(serviceUrl.getProtocol(), 
                          InetAddress.getLocalHost().getCanonicalHostName(),
                          System.getProperty("sas.auto.publish.port") == null ? 8080 : Integer.parseInt(System.getProperty("sas.auto.publish.port")),
                          serviceUrl.getFile()
                          );
        service = url.toString();
      }catch(Exception e){
        // Any failure, such as a malformed generated URL, an unresolvable local host or a
        // non-numeric port, leaves the generated URL unchanged.
        logger.warn("Unable to process development mode URL, falling back to default application information...", e);
      }
    }

    return service;
  }
}
