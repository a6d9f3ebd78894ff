package com.ralnoro.svcs.security.authentication.example;

import com.ralnoro.svcs.cas.CasServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * A small web application on embedded Tomcat that signs its users on with this library through
 * a CAS server, here the stand-in {@link CasServer}; both take their settings from example.properties.
 * <ul>
 * <li>/hello says hello to the signed-on user (GET, or POST with the CSRF token)</li>
 * <li>/admin/ needs the role ADMIN, which no user has here</li>
 * <li>/logout signs off and ends the ticket granting ticket</li>
 * </ul>
 * Unauthenticated browsers go to the CAS login; requests with Basic authentication or with
 * _username and _password parameters log on through the CAS REST API. See {@link ExampleConfiguration}.
 */
public class ExampleApplication {

	public static void main(String[] args) throws Exception {
		Properties settings = loadSettings();
		// Both servers read the one settings object, loaded once.
		startCasServer(settings);
		Tomcat tomcat = start(settings);
		System.out.println("Example running at http://localhost:" + settings.getProperty("application.example.port")
				+ settings.getProperty("application.example.path") + "/hello (users: cas.user.* in example.properties)");
		// Blocks main until Tomcat is shut down.
		tomcat.getServer().await();
	}

	public static Properties loadSettings() throws IOException {
		Properties settings = new Properties();
		// The file is found next to this class in its package. When it is absent, the stream is
		// null and load throws NullPointerException.
		try (InputStream in = ExampleApplication.class.getResourceAsStream("example.properties")) {
			settings.load(in);
		}
		return settings;
	}

	public static CasServer startCasServer(Properties settings) throws IOException {
		CasServer cas = new CasServer(Integer.parseInt(settings.getProperty("application.logon.port")),
				settings.getProperty("application.logon.path"), settings);
		cas.start();
		return cas;
	}

	public static Tomcat start(Properties settings) throws Exception {
		Tomcat tomcat = new Tomcat();
		// Each run gets a new temporary base directory.
		tomcat.setBaseDir(Files.createTempDirectory("example-tomcat").toString());
		tomcat.setPort(Integer.parseInt(settings.getProperty("application.example.port")));
		// Listens on the loopback address only.
		tomcat.getConnector().setProperty("address", "localhost");
		Context context = tomcat.addContext(settings.getProperty("application.example.path"), null);
		context.setParentClassLoader(ExampleApplication.class.getClassLoader()); // also when run by mvn exec:java
		context.addServletContainerInitializer((classes, servletContext) -> {
			servletContext.setInitParameter("application-name", settings.getProperty("application.example.name"));
			AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
			// Registered before refresh, so that the @Qualifier("settings") parameters of
			// ExampleConfiguration resolve.
			spring.addBeanFactoryPostProcessor(beanFactory -> beanFactory.registerSingleton("settings", settings));
			spring.register(ExampleConfiguration.class);
			spring.setServletContext(servletContext);
			spring.refresh();
			// The proxy looks up the bean named "filterChainProxy", the name of its @Bean method.
			// false places this filter before any mapped in web.xml.
			servletContext.addFilter("springSecurityFilterChain", new DelegatingFilterProxy("filterChainProxy", spring))
					.addMappingForUrlPatterns(null, false, "/*");
			// "/" catches every path no other servlet maps.
			servletContext.addServlet("pages", new PageServlet()).addMapping("/");
		}, null);
		tomcat.start();
		return tomcat;
	}

	/** Every page says hello to the user, except the one shown when access is denied. */
	static class PageServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain");
			// "/denied" is the error page set on the access denied handler.
			if ("/denied".equals(request.getServletPath()))
				response.getWriter().println("Access denied");
			else
				response.getWriter().println("Hello " + SecurityContextHolder.getContext().getAuthentication().getName());
		}
	}
}
