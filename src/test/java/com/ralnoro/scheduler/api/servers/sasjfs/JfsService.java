package com.ralnoro.scheduler.api.servers.sasjfs;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;

import org.apache.activemq.broker.BrokerService;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.JFSScheduleManagerMain;
import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.FlowOrchestrator;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;

/**
 * For tests: an ActiveMQ broker (not persistent, no JMX) on a free localhost port, the JFS service
 * (JFSScheduleManagerMain) on it in a daemon thread of this JVM with ralnoro.content.dir set for it, and a client.
 * {@link #stop()} asks the service to exit, stops the broker and puts ralnoro.content.dir back.
 */
public final class JfsService {
	/** Makes the client on the service's broker (JMSClientSupport or a subclass). */
	public interface ClientFactory<C extends JMSClientSupport> {
		C open(String id, Properties config) throws Exception;
	}

	private final BrokerService m_broker;
	private final String m_url;
	private String m_oldContentDir;
	private Thread m_service;
	private JMSClientSupport m_client;
	private String m_clientId;

	private JfsService(BrokerService broker, String url) {
		m_broker = broker;
		m_url = url;
	}

	/** Starts the broker and the service with the arguments after -jmsUrl, and a JMSClientSupport client as the user. */
	public static JfsService start(Path contentDir, String clientId, String user, String... serviceArgs) throws Exception {
		JfsService jfs = startBroker(null);
		try {
			// If the service or client fails to start, the broker is stopped before the exception
			// is passed on.
			jfs.startService(contentDir, (id, config) -> new JMSClientSupport(id, config, null), clientId, user, serviceArgs);
		} catch (Exception e) {
			jfs.stop();
			throw e;
		}
		return jfs;
	}

	/** Starts only the broker (named, unless the name is null); {@link #startService} starts the service later. */
	public static JfsService startBroker(String brokerName) throws Exception {
		String url;
		// A free port is found by binding port 0; the socket is closed before the broker binds the
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			url = "tcp://localhost:" + s.getLocalPort();
		}
		BrokerService broker = new BrokerService();
		// No persistence and no JMX, so nothing is left on disk and no management port is opened.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		if (brokerName != null) {
			broker.setBrokerName(brokerName);
		}
		broker.addConnector(url);
		broker.start();
		// The connector listens before the service or any client tries to connect.
		broker.waitUntilStarted();
		return new JfsService(broker, url);
	}

	/** Starts the service (content in contentDir) and returns the client the factory makes for the user. */
	public <C extends JMSClientSupport> C startService(Path contentDir, ClientFactory<C> clients, String clientId,
			String user, String... serviceArgs) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-jmsUrl", m_url));
		args.addAll(Arrays.asList(serviceArgs));
		// The old value is kept so stop() can put it back. The property is set before the thread
		// starts, so the service sees it.
		m_oldContentDir = System.getProperty("ralnoro.content.dir");
		System.setProperty("ralnoro.content.dir", contentDir.toString());
		m_service = new Thread(() -> {
			try {
				JFSScheduleManagerMain.main(args.toArray(new String[0]));
			} catch (Exception e) {
				// A failing service only prints its stack trace; the thread then ends and
				// isAlive() turns false.
				e.printStackTrace();
			}
		}, "JFS service");
		// Daemon, so a service that never exits does not keep the test JVM running.
		m_service.setDaemon(true);
		m_service.start();

		Properties config = new Properties();
		config.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		config.setProperty(Context.PROVIDER_URL, m_url);
		config.setProperty("JMSSecurityUserid", user);
		C client = clients.open(clientId, config);
		// Remembered so stop() can send the exit request through this client.
		m_client = client;
		m_clientId = clientId;
		return client;
	}

	public String url() {
		return m_url;
	}

	public JMSClientSupport client() {
		return m_client;
	}

	/** The thread the service runs in. */
	public Thread service() {
		return m_service;
	}

	/**
	 * Runs FlowOrchestrator now on a flow in a child JVM with the test class path (temporary files in dir, the
	 * product's log4j2.xml in dir/"sasjfs config"), as the user on this broker; its output goes to dir/name.out.
	 */
	public Process orchestrate(Path dir, String name, String flowId, String user, String... jvmOptions) throws Exception {
		Path config = Files.createDirectories(dir.resolve("sasjfs config"));
		// The log configuration is copied only once per directory; later runs in it reuse the
		// file.
		if (!Files.exists(config.resolve("log4j2.xml"))) {
			try (InputStream in = FlowOrchestrator.class.getResourceAsStream("/sasjfs-config/log4j2.xml")) {
				Files.copy(in, config.resolve("log4j2.xml"));
			}
		}
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), "-Djava.io.tmpdir=" + dir));
		// Placed before the main class name so they are read as JVM options, not program
		// arguments.
		command.addAll(Arrays.asList(jvmOptions));
		command.addAll(Arrays.asList(FlowOrchestrator.class.getName(), "-execute", flowId, "-runNow", "-config",
				config.toString(), "-jmsUrl", m_url, "-user", user));
		// Standard error is merged into the same name.out file.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve(name + ".out").toFile())
				.start();
	}

	/** Asks the service to exit (if it still runs), stops the broker and puts ralnoro.content.dir back. */
	public void stop() throws Exception {
		// The client exists only once the service thread has been made, so m_service is set
		// whenever this request is sent.
		if (m_client != null && m_service.isAlive()) {
			m_client.sendRequestToServer("exit", m_clientId, "exit");
		}
		m_broker.stop();
		// Only startService changed the property, so after startBroker alone it is left as it was.
		if (m_service != null) {
			if (m_oldContentDir == null) {
				System.clearProperty("ralnoro.content.dir");
			} else {
				System.setProperty("ralnoro.content.dir", m_oldContentDir);
			}
		}
	}
}
