/*
 * Base for jobs that deploy a flow to an Oozie server. It turns server settings into HDFS and
 * WebHDFS locations and per-user file names, marshals JAXB elements into XML, uploads content with
 * WebHDFS CREATE requests and submits Hadoop-style configuration XML to the Oozie REST API. The
 * constructor fixes all locations and the short username, and the path and configuration builders
 * reuse them. submitJob stores the returned job id in jobid, and getJobStatus and getJobLog read
 * that field, so jobid must be set before they are called. Every HTTP helper returns an
 * HttpResponse that has already read the status, body and headers.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.oozie.generation.ObjectFactory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractOozieJob {

	/**
	 * The resource bundle that contains the externalized strings.
	 */
	protected static final ResourceBundle m_bundle;
	static {
		// The bundle is looked up in this class's package under the name PropertyBundle, here
		// com.ralnoro.scheduler.api.servers.oozie.job.PropertyBundle; if it cannot be found, class
		// initialization fails with a MissingResourceException.
		String strClassName = AbstractOozieJob.class.getName();
		String strPackageName = strClassName.substring(0, strClassName
				.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	protected FlowInfo flow;
	protected SchedulerServerInfo server;

	protected String oozieServer = null;
	/**
	 * nameNode is the server's web name node and is used only in WebHDFS URLs, while defaultFS is
	 * the server's name node and prefixes the hdfs paths handed to Oozie.
	 */
	protected String nameNode = null;
	protected String jobTracker = null;
	protected String defaultFS = null;
	protected String workflowPath = null;
	protected String coordPath = null;
	protected String user = null;
	/**
	 * username is user with any domain prefix and realm suffix removed; it is the form used in
	 * file names and in user.name parameters.
	 */
	protected String username = null;
	protected String flowName = null;

	protected ObjectFactory m_oozieFactory = new ObjectFactory();
	protected String jobid = null;

	/**
	 * server is dereferenced at once and must not be null; flow may be null, which leaves flowName
	 * null.
	 */
	public AbstractOozieJob(FlowInfo flow, SchedulerServerInfo server) {
		
		this.flow = flow;
		this.server = server;
		
		oozieServer  = server.getRestAPIPath();
		nameNode     = server.getWebNameNode();
		jobTracker   = server.getJobTracker();
		defaultFS    = server.getNameNode();
		workflowPath = server.getWorkflowPath();
		coordPath    = server.getCoordinatorPath();
		if (flow != null) {
			flowName = flow.getName();			
		}
		user         = server.getUsername();

		 // A null user becomes empty strings for both user and username.
		 if (user == null) {
			 user = "";
			 username = "";
		 } else {
			 username = user;
			 // The domain is dropped by keeping what follows the first backslash, or the first &5C
			 // after skipping its three characters; the realm is then dropped by cutting at the
			 // first @ or &40. For example dom\svc@realm and dom&5Csvc&40realm both become svc.
			 if (user.contains("\\")) {
				 username = user.substring(user.indexOf('\\') + 1);
			 } else if (user.contains("&5C"  /*'\\'*/)) {
				 username = user.substring( user.indexOf("&5C" /*'\\'*/) + 3);
			 }
			 
			 if (username.contains( "@" )) {
				 username = username.substring(0, username.indexOf( '@' ));
			 } else if (username.contains("&40" /* '@' */)) {
				 username = username.substring(0, username.indexOf("&40" /* '@' */));
			 }
		 }

	}

	/**
	 * Packages are joined with colons into a JAXB context path, such as a.b:c.d, so the context
	 * can resolve every class in the element tree; the result is formatted with the given indent
	 * string and encoded as UTF-8.
	 */
	protected <T> String getXml(JAXBElement<T> element, String indent,
			Set<Package> packages, boolean stripNamespaces)
			throws JAXBException {

		StringWriter stringWriter = new StringWriter();
		StringWriter packs = new StringWriter();
		String sep = "";
		for (Package pkg : packages) {
			packs.append(sep).append(pkg.getName());
			sep = ":";
		}
		String packageNames = packs.toString();
		Marshaller marshaller = JAXBContext.newInstance(
				packageNames).createMarshaller();
		// This property name belongs to the JAXB reference implementation; other providers can
		// reject it with a PropertyException.
		marshaller.setProperty("com.sun.xml.bind.indentString", indent);
		marshaller.setProperty("jaxb.formatted.output", true);
		marshaller.setProperty("jaxb.encoding", "UTF-8");

		marshaller.marshal(element, stringWriter);
		String xml = stringWriter.toString();

		if (stripNamespaces) {
			// Each pass finds one prefix declaration such as xmlns:ns2="..." plus trailing
			// whitespace. It reads the prefix number from the text between the eight characters of
			// xmlns:ns and the equals sign, deletes the declaration, and turns <ns2: and </ns2:
			// into plain < and </. The matcher is rebuilt after every pass because xml has
			// changed, and the loop stops when no declaration is left.
			Pattern p = Pattern.compile("xmlns:(ns[\\d])+=\"[^\"]+\"[\\s]*");
			Matcher m;

			m = p.matcher(xml);
			boolean found = m.find();
	
			int start;
			int end;
			int equals;
			String num;
			String what;
			
			while (found)
			{
				start = m.start();
				end = m.end();
				
				what = xml.substring(start, end);
		
				equals = what.indexOf("=");
		
				num = what.substring(8, equals);
				// replaceFirst works on the text the matcher was built from, which is the current
				// xml, so it removes the same declaration that find located.
				xml = m.replaceFirst( "" );
				xml = xml.replaceAll("<ns" + num + ":","<");
				xml = xml.replaceAll("</ns" + num + ":","</");
				
				m = p.matcher(xml);
				found = m.find();
			}

		}
		return xml;

	}
	
	public boolean isDebug() {
		return MetaUtilities.isDebug();
	}
	
	/**
	 * Status, body and headers are all read in the constructor, so building one is what completes
	 * the request.
	 */
	protected class HttpResponse {

		int code = 0;
		Map<String, List<String>> headers = null;
		String body = "";

		boolean error = false;
		Exception e = null;

		public HttpResponse(HttpURLConnection conn) {
			try {
				code = conn.getResponseCode();
				BufferedReader in = null;

				// Retrieving the Input Stream
				try {
					// Codes of 400 and above are read from the error stream, because the normal
					// input stream throws for them. Lines are joined with newlines, with no
					// trailing newline.
					if (code >= 400) {
						in = new BufferedReader(new InputStreamReader(
								conn.getErrorStream()));
					} else {
						in = new BufferedReader(new InputStreamReader(
								conn.getInputStream()));
					}
					String line;
					while ((line = in.readLine()) != null) {
						body += (body.isEmpty() ? "" : "\n") + line;
					}
					in.close();
				} catch (Throwable t) {
					// A failure while reading the body is only printed: error stays false and body
					// keeps whatever was read before the failure.
					t.printStackTrace();
				}


				headers = conn.getHeaderFields();

			} catch (IOException e) {
				// error is set only when reading the status code or the headers throws; if the
				// status itself failed, code stays 0.
				error = true;
				this.e = e;
				if (isDebug())
					e.printStackTrace();
			}
		}

		public boolean isError() {
			return this.error;
		}

		public Exception getException() {
			return this.e;
		}
	}

	/**
	 * Uploads with the generic binary content type.
	 */
	protected HttpResponse hdfsCreate(String path, String data, boolean overwrite)
			throws IOException {
		return hdfsCreate(path, data, "application/octet-stream", overwrite);
	}
	/**
	 * File names combine the short username, a w or c marker and the flow name: username svc and
	 * flow daily give svc_w_daily.xml, svc_c_daily.xml and svc_w_daily.sh.
	 */
	public String getFlowFileName() {
		
		return username + "_w_" + flowName + ".xml";
	}

	public String getCoordinatorFileName() {
		return username + "_c_" + flowName + ".xml";
	}

	public String getScriptFileName() {
		return username + "_w_" + flowName + ".sh";
	}


	/**
	 * HDFS paths put the default file system URI in front of the configured directory. The WebHDFS
	 * variants below use the web name node plus /webhdfs/v1 with the same directory and file name.
	 */
	public String getHDFSPathForCoordinator() {
		return defaultFS + coordPath + "/" + getCoordinatorFileName();
	}

	public String getHDFSPathForWorkflow() {
		return defaultFS + workflowPath + "/" + getFlowFileName();
	}

	public String getWEBHdfsPathForCoordinator() {
		return nameNode + "/webhdfs/v1" + coordPath + "/" + getCoordinatorFileName();
	}

	public String getWebHDFSPathForWorkflow() {
		String path = nameNode + "/webhdfs/v1";
		path += workflowPath;
		path += "/";
		path += getFlowFileName();
		
		return path;
	}

	public String getWebHDFSPathForShellScript() {
		String path = nameNode + "/webhdfs/v1";
		path += workflowPath;
		path += "/";
		path += getScriptFileName();
		
		return path;
	}


	/**
	 * Builds a Hadoop-style configuration document by appending one property element per call;
	 * getXML wraps only what has been appended so far, so every property must be added before it
	 * is called.
	 */
	private class Configuration {
		private StringBuilder sb = new StringBuilder();

		public void addProperty( String name, String value ) {
			sb.append("    <property>\n");
			sb.append("        <name>");
			sb.append(escape(name));
			sb.append("</name>\n");
			sb.append("        <value>");
			sb.append(escape(value));
			sb.append("</value>\n");
			sb.append("    </property>");
		}

		// Escapes XML markup characters so values cannot alter the document structure
		private String escape(String text) {
			if (text == null) return null;
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		public String getXML() {
			String xml = "<configuration>\n" + sb.toString() + "\n" + "</configuration>";
			return xml;
		}
	}	

	/**
	 * The application path is the same value that getHDFSPathForWorkflow returns; user.name
	 * carries the short username, and the system libpath flag is always true.
	 */
	protected String getFlowConfigurationXML() {
		String flow = defaultFS + workflowPath + "/" + getFlowFileName();

		Configuration c = new Configuration();

		c.addProperty("oozie.wf.application.path", flow );
		c.addProperty("user.name", username );
		c.addProperty("oozie.use.system.libpath", "true");
				
		return c.getXML();
	}

	/**
	 * Uses the same three properties as the workflow configuration, but points Oozie at the
	 * coordinator file.
	 */
	protected String getCoordinatorConfigurationXML() {
		Configuration c = new Configuration();

		c.addProperty("oozie.coord.application.path", getHDFSPathForCoordinator() );
		c.addProperty("user.name", username );
		c.addProperty("oozie.use.system.libpath", "true");
				
		return c.getXML();
	}



	/**
	 * Posts the configuration to the v2 jobs endpoint. With start true Oozie also starts the job;
	 * otherwise it is only submitted.
	 */
	protected void submitJob(String configuration, boolean start) throws OozieException {

		String oozieUrl = oozieServer + "/oozie/v2/jobs";
		
		if (start) oozieUrl += "?action=start";
		
		try {
			Debug(configuration);
			HttpResponse resp = doPost(oozieUrl, configuration, "application/xml");
			Debug(resp);
		
			// Only 201 Created counts as success. Any other code throws, with the
			// oozie-error-message header in the list's string form, such as [message], when that
			// header is present.
			if (resp.code != HttpURLConnection.HTTP_CREATED) {
				String message = "";
				
				if (resp.headers != null) {
			        List<String> header = resp.headers.get("oozie-error-message");
			        if (header != null && !header.isEmpty())
			        	message = header.toString();
				}
				throw new OozieException(
						MessageFormat.format(
						m_bundle.getString("AbstractOozieJob.JobSubmissionFailed.fmt"), message));				
			} else {
				try {
					// The id field of the JSON body becomes jobid and the flow's schedule
					// definition id. If the body is not JSON or has no id, the failure is only
					// logged in debug mode and jobid keeps its earlier value.
					JSONObject json = new JSONObject(resp.body);
					jobid = json.getString("id");
					Debug("Job created: id = " + jobid);
					flow.setScheduleDefinitionId(this.jobid);
				} catch (JSONException e) {
					Debug(e.getStackTrace().toString());
				}
			}
		} catch (IOException e) {
			Debug(e.getStackTrace().toString());
			// Network failures are wrapped in the same message format, carrying the exception's
			// localized message.
			throw new OozieException(
					MessageFormat.format(
					m_bundle.getString("AbstractOozieJob.JobSubmissionFailed.fmt"), e.getLocalizedMessage()), e);				
		}
		
	}

	/**
	 * Reads the job's state from /oozie/v2/job/{jobid}. The response is returned as is, so a
	 * non-2xx code is left for the caller to inspect.
	 */
	protected HttpResponse getJobStatus() throws OozieException {
		String oozieUrl = oozieServer + "/oozie/v2/job/" + jobid;
		HttpResponse resp = null;
		
		try {
			resp = doGet(oozieUrl);			
		} catch (IOException e) {
			throw new OozieException(
					MessageFormat.format(
				m_bundle.getString("AbstractOozieJob.FailedToGetJob.fmt"), jobid), e);
		}
	
		return resp;
	}

	protected HttpResponse getJobLog() throws OozieException {
		// Same endpoint with show=log, which asks Oozie for the job's log text as the body.
		String oozieUrl = oozieServer + "/oozie/v2/job/" + jobid + "?show=log";
		HttpResponse resp = null;
		
		try {
			resp = doGet(oozieUrl);			
		} catch (IOException e) {
			throw new OozieException(e);
		}
	
		return resp;
	}




	/**
	 * Opens a POST connection and sets Content-Type when a type is given. It writes data as the
	 * request body and closes the writer before HttpResponse reads the reply.
	 */
	protected HttpResponse doPost(String path, String data, String contentType) throws IOException {
		HttpResponse resp = null;
		
		URL url;
		url = new URL(path);

		HttpURLConnection conn = null;


		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		
		if (contentType != null 
				&& contentType != "") 
		{
			conn.setRequestProperty("Content-Type", contentType);
		}
		
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		out.write(data);
		out.close();
		
		// See if the request worked.


		resp = new HttpResponse(conn);
		
		return resp;
	}

	/**
	 * Performs a GET with no request body and returns the response, already read.
	 */
	protected HttpResponse doGet(String path) throws IOException {
		HttpResponse resp = null;
		
		URL url;
		url = new URL(path);

		HttpURLConnection conn = null;

		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(true);
		conn.connect();


		resp = new HttpResponse(conn);
		
		return resp;
	}

	
	/**
	 * Uploads data with the WebHDFS CREATE operation over PUT. user.name is added when a username
	 * is known and overwrite=true only when requested, giving for example
	 * .../svc_w_daily.xml?op=CREATE&user.name=svc&overwrite=true.
	 */
	protected HttpResponse hdfsCreate(String path, String data, String contentType, boolean overwrite)
			throws IOException {
		HttpResponse resp = null;

		String fullUrl = path + "?op=CREATE";

		if (username != null && username != "") fullUrl += "&user.name=" + username;

		if (overwrite) fullUrl += "&overwrite=true";
		
		URL url;
		url = new URL(fullUrl);
		
		HttpURLConnection conn = null;


		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		
		conn.setRequestProperty("Content-Type", contentType);
		
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		out.write(data);
		out.close();
		
		// See if the request worked.


		resp = new HttpResponse(conn);
		
		return resp;
	}

	/**
	 * Debug output goes to standard output only when MetaUtilities reports debug mode.
	 */
	protected void Debug(String data) {
		if (isDebug()) System.out.println(data);
	}


	/**
	 * Prints the headers, when present, and then the body.
	 */
	protected void Debug(HttpResponse resp) {
		if (isDebug()) {
			if (resp.headers != null) System.out.println(resp.headers.toString());
			System.out.println(resp.body);
		}
	}
	

}
