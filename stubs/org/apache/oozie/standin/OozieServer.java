/* Stand-in for the Oozie server and the WebHDFS interface of the Hadoop name node, which command other machines
   and are not rebuilt: one small HTTP server on localhost. WebHDFS: files written with PUT ...?op=CREATE are kept
   under a folder on this machine's disk. Oozie: a configuration POSTed to /oozie/v2/jobs is kept as a job with an id
   it gives; GET /oozie/v2/job/{id} answers the job's info, ?show=log its log. Nothing is run. Not the real servers. */
package org.apache.oozie.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs one HttpServer on a free loopback port, and handle passes each request by path and method
 * to create, submit or show. Those three methods and getJobProperty are synchronized, so the job
 * map, the counter behind the job ids and the files under the root folder change one request at a
 * time. Job ids join that counter with a stamp taken once, when the server is built.
 */
public class OozieServer {

	private static final String JOBS = "/oozie/v2/jobs";
	private static final String JOB = "/oozie/v2/job/";
	private static final String WEBHDFS = "/webhdfs/v1";

	/** A submitted job: its configuration properties, status and log. */
	private static final class Job {
		final Map<String, String> conf;
		String status;
		final StringBuilder log = new StringBuilder();

		Job(Map<String, String> conf, String status) {
			this.conf = conf;
			this.status = status;
		}
	}

	private final HttpServer m_server;
	private final Path m_root;
	private final Map<String, Job> m_jobs = new LinkedHashMap<String, Job>();
	private final String m_stamp = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
	private int m_count = 0;

	/**
	 * Starts the server on a free port of localhost.
	 * @param root the folder holding the HDFS files
	 */
	public OozieServer(Path root) throws IOException {
		m_root = root;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** @return the server's address, http://localhost:port */
	public String getURL() {
		return "http://localhost:" + getPort();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	/** @return the local file holding an HDFS path */
	public Path getFile(String hdfsPath) {
		return m_root.resolve(hdfsPath.replaceFirst("^/+", ""));
	}

	/** @return the configuration property of a submitted job, or null */
	public synchronized String getJobProperty(String id, String name) {
		Job job = m_jobs.get(id);
		return job == null ? null : job.conf.get(name);
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> query = parseQuery(uri.getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String method = ex.getRequestMethod();
			// Real WebHDFS answers the first CREATE with a 307 redirect to a data node and takes
			// the file's bytes on a second PUT there; here the body of this single PUT is written
			// and 201 comes back at once.
			if (path.startsWith(WEBHDFS + "/") && method.equals("PUT") && "CREATE".equals(query.get("op"))) {
				create(ex, path.substring(WEBHDFS.length()), query, body);
			} else if (path.equals(JOBS) && method.equals("POST")) {
				submit(ex, new String(body, StandardCharsets.UTF_8), "start".equals(query.get("action")));
			} else if (path.startsWith(JOB) && method.equals("GET")) {
				show(ex, path.substring(JOB.length()), query.get("show"));
			} else {
				send(ex, 400, "text/plain", "Not supported: " + method + " " + uri, null);
			}
		} finally {
			ex.close();
		}
	}

	/* WebHDFS CREATE: write the file, answering 201, or 403 with the RemoteException HDFS gives. */
	private synchronized void create(HttpExchange ex, String hdfsPath, Map<String, String> query, byte[] body)
			throws IOException {
		Path file = getFile(hdfsPath);
		for (Path p = file.getParent(); p != null && p.startsWith(m_root) && !p.equals(m_root); p = p.getParent()) {
			if (Files.isRegularFile(p)) {
				refuse(ex, "ParentNotDirectoryException", "Parent path is not a directory: /" + m_root.relativize(p));
				return;
			}
		}
		if (Files.isDirectory(file)) {
			refuse(ex, "FileAlreadyExistsException", hdfsPath + " already exists as a directory");
			return;
		}
		if (Files.exists(file) && !"true".equals(query.get("overwrite"))) {
			refuse(ex, "FileAlreadyExistsException", hdfsPath + " for client already exists");
			return;
		}
		Files.createDirectories(file.getParent());
		Files.write(file, body);
		ex.getResponseHeaders().add("Location", "hdfs://localhost:" + getPort() + hdfsPath);
		send(ex, 201, null, null, null);
	}

	private void refuse(HttpExchange ex, String exception, String message) throws IOException {
		JSONObject remote = new JSONObject();
		remote.put("exception", exception);
		remote.put("javaClassName", "org.apache.hadoop.fs." + exception);
		remote.put("message", message);
		send(ex, 403, "application/json", new JSONObject().put("RemoteException", remote).toString(), null);
	}

	/* Oozie job submission: the application must be on HDFS; answers 201 with the new job's id. */
	private synchronized void submit(HttpExchange ex, String configuration, boolean start) throws IOException {
		Map<String, String> conf;
		try {
			conf = parseConfiguration(configuration);
		} catch (Exception e) {
			send(ex, 400, "text/plain", "E0403", "E0403: Invalid configuration: " + e.getMessage());
			return;
		}
		String user = conf.get("user.name");
		String appPath = conf.get("oozie.coord.application.path");
		boolean coordinator = appPath != null;
		if (!coordinator) {
			appPath = conf.get("oozie.wf.application.path");
		}
		if (user == null || user.isEmpty()) {
			send(ex, 400, "text/plain", "E0401", "E0401: Missing configuration property [user.name]");
			return;
		}
		if (appPath == null || !Files.isRegularFile(getFile(appPath.replaceFirst("^[a-zA-Z]+://[^/]*", "")))) {
			send(ex, 400, "text/plain", "E0505", "E0505: App definition [" + appPath + "] does not exist");
			return;
		}
		String id = String.format("%07d-%s-oozie-oozi-%s", m_count++, m_stamp, coordinator ? "C" : "W");
		Job job = new Job(conf, coordinator ? "PREP" : (start ? "RUNNING" : "PREP"));
		job.log.append(new Date()).append(" USER[").append(user).append("] JOB[").append(id)
				.append("] submitted, application ").append(appPath).append('\n');
		if (start) {
			job.log.append(new Date()).append(" USER[").append(user).append("] JOB[").append(id).append("] started\n");
		}
		m_jobs.put(id, job);
		send(ex, 201, "application/json", new JSONObject().put("id", id).toString(), null);
	}

	private synchronized void show(HttpExchange ex, String id, String show) throws IOException {
		Job job = m_jobs.get(id);
		if (job == null) {
			send(ex, 404, "text/plain", "E0604", "E0604: Job does not exist [" + id + "]");
		} else if ("log".equals(show)) {
			send(ex, 200, "text/plain", job.log.toString(), null);
		} else {
			JSONObject info = new JSONObject();
			info.put("id", id);
			info.put("status", job.status);
			info.put("user", job.conf.get("user.name"));
			String appPath = job.conf.get("oozie.coord.application.path");
			info.put("coordJobPath", appPath);
			info.put("appPath", appPath != null ? appPath : job.conf.get("oozie.wf.application.path"));
			info.put("conf", new JSONObject(job.conf).toString());
			send(ex, 200, "application/json", info.toString(), null);
		}
	}

	private static Map<String, String> parseConfiguration(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Map<String, String> conf = new LinkedHashMap<String, String>();
		NodeList props = doc.getElementsByTagName("property");
		for (int i = 0; i < props.getLength(); i++) {
			Element prop = (Element) props.item(i);
			conf.put(prop.getElementsByTagName("name").item(0).getTextContent().trim(),
					prop.getElementsByTagName("value").item(0).getTextContent().trim());
		}
		return conf;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/* Oozie reports an error in the oozie-error-code and oozie-error-message headers as well as in the body. */
	private static void send(HttpExchange ex, int code, String type, String body, String errorMessage)
			throws IOException {
		if (errorMessage != null) {
			ex.getResponseHeaders().add("oozie-error-code", body);
			ex.getResponseHeaders().add("oozie-error-message", errorMessage);
			body = errorMessage;
		}
		if (type != null) {
			ex.getResponseHeaders().add("Content-Type", type);
		}
		if (body == null) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
