package com.ralnoro.scheduler.api.servers.sasjfs.mq;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.jms.BytesMessage;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jms.JmsException;
import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.jms.core.BrowserCallback;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.core.SessionCallback;

/**
 * Base of the SASJFS JMS client and service support: holds the JmsTemplates of the
 * eight SASJFS queues and the request/response exchange over them.
 * <p>
 * A request is a text message sent on the schedule management (mid-tier request) queue
 * carrying the string properties <code>ID</code> (the requester's id) and
 * <code>CALLER</code> (a tag naming the request); the answer is sent on the queue that
 * fits its type (string, check, bytes, scheduler results ...) carrying the same two
 * properties, and the requester receives it with a selector on them.
 */
public abstract class JMSUtilities {

	private static final Logger LOGGER = LogManager.getLogger(JMSUtilities.class);

	/** Receive timeout, in milliseconds, of the queues a client waits on for an answer. */
	public static final long TIMEOUT = 30000L;

	/** Message property holding the requester's id. */
	public static final String ID_PROPERTY = "ID";

	/** Message property holding the tag of the request. */
	public static final String CALLER_PROPERTY = "CALLER";

	/** JNDI name of the connection factory, beside the queues. */
	private static final String FACTORY_NAME = "jms/ConnectionFactory";

	/** Name the JNDI providers without an application server register their factory under. */
	private static final String DEFAULT_FACTORY_NAME = "ConnectionFactory";

	/** Prefix of the primary ids made from a host name. */
	private static final String PRIMARY_ID_PREFIX = "SASJFS_";

	protected ConnectionFactory m_queueFactory;

	protected JmsTemplate m_bytesQueue;
	protected JmsTemplate m_checkQueue;
	protected JmsTemplate m_stringQueue;
	protected JmsTemplate m_instanceListQueue;
	protected JmsTemplate m_instanceQueue;
	protected JmsTemplate m_midtierRequestQueue;
	protected JmsTemplate m_schedulerRequestQueue;
	protected JmsTemplate m_schedulerResultsQueue;

	/**
	 * Generates the primary id of this machine.
	 * 
	 * @return the primary id made from the local host name.
	 */
	public static String generatePrimaryId() {
		return generatePrimaryId(null);
	}

	/**
	 * Generates the primary id of a host: the same host always gives the same id, so
	 * that a process on the primary node can tell it is the one the service names.
	 * 
	 * @param host
	 *            the host name; null, empty or "localhost" for this machine.
	 * @return the primary id.
	 */
	public static String generatePrimaryId(String host) {
		String name = host;
		try {
			// null, blank and "localhost" all mean this machine. Lower-casing with Locale.ENGLISH
			// keeps the id independent of the default locale: a canonical name Node1.Domain gives
			// SASJFS_node1.domain.
			if (name == null || name.trim().isEmpty() || name.trim().equalsIgnoreCase("localhost")) {
				name = InetAddress.getLocalHost().getCanonicalHostName();
			} else {
				name = InetAddress.getByName(name.trim()).getCanonicalHostName();
			}
		} catch (UnknownHostException e) {
			LOGGER.debug("Unable to resolve host name: " + host);
			// If resolving fails, the name is kept as given, trimmed and lower-cased. Only null or
			// blank becomes "localhost".
			if (name == null || name.trim().isEmpty()) {
				name = "localhost";
			}
		}
		return PRIMARY_ID_PREFIX + name.trim().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Asks the service for the id of the service's primary node.
	 * 
	 * @param id
	 *            the id the request is made with.
	 * @return the service id, or null if no service answered.
	 */
	public String getServiceId(String id) {
		// A fresh tag per call keeps a late answer to an earlier call from being taken for this
		// one.
		String caller = "getServiceId_" + UUID.randomUUID().toString();
		try {
			// The request text is the command and its arguments joined by "_;_".
			sendRequestToServer("getServiceId_;_" + id, id, caller);
			// No answer in time gives null, and so does an answer that is not text.
			Message msg = receiveRequestFromServer(m_stringQueue, id, caller);
			if (msg instanceof TextMessage) {
				return ((TextMessage) msg).getText();
			}
		} catch (JMSException e) {
			LOGGER.debug(e);
		} catch (JmsException e) {
			LOGGER.debug("No answer for the service id: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Creates the JNDI context from the configuration and finds the connection factory
	 * (with the configured credentials, if any).
	 * 
	 * @param configuration
	 *            JNDI settings (java.naming.factory.initial, java.naming.provider.url)
	 *            plus JMSSecurityUserid and JMSSecurityPasswd; null for the defaults.
	 * @return the JNDI context.
	 * @throws NamingException
	 *             if the context or the factory cannot be found.
	 */
	protected InitialContext initJMSContext(Properties configuration) throws NamingException {
		// Without a configuration, JNDI takes its defaults from the environment (system
		// properties, jndi.properties).
		InitialContext jmsContext = (configuration != null) ? new InitialContext(configuration)
				: new InitialContext();
		m_queueFactory = getFactory(jmsContext, "jms/scheduler.sasjfs.scheduleManagementQueue",
				getLastSegment("jms/scheduler.sasjfs.scheduleManagementQueue"));
		// Credentials are applied only when a user is named; a password alone is ignored.
		if (areCredentialsProvided(configuration)) {
			m_queueFactory = configureSecurity(m_queueFactory, configuration);
		}
		return jmsContext;
	}

	/**
	 * Looks up the connection factory of a queue: the application server name
	 * (jms/ConnectionFactory), its java:comp/env/ form, and the name JNDI providers
	 * register without an application server (ConnectionFactory).
	 * 
	 * @param jmsContext
	 *            the JNDI context.
	 * @param queueName
	 *            the JNDI name of the queue the factory is for.
	 * @param queueSegment
	 *            the last segment of the queue name, for the messages.
	 * @return the connection factory.
	 * @throws NamingException
	 *             if none of the names is bound.
	 */
	protected static ConnectionFactory getFactory(InitialContext jmsContext, String queueName, String queueSegment)
			throws NamingException {
		// Tried in this order. The first name bound to a ConnectionFactory wins; a name bound to
		// something else is skipped and not recorded as the failure.
		String[] names = { FACTORY_NAME, "java:comp/env/" + FACTORY_NAME, DEFAULT_FACTORY_NAME };
		NamingException last = null;
		for (String name : names) {
			try {
				Object factory = jmsContext.lookup(name);
				if (factory instanceof ConnectionFactory) {
					LOGGER.debug("JMS connection factory for " + queueSegment + " found as: " + name);
					return (ConnectionFactory) factory;
				}
			} catch (NamingException ne) {
				last = ne;
			} catch (RuntimeException re) {
				// A provider's runtime failure is wrapped so that the next name is still tried and
				// the cause is kept.
				last = (NamingException) new NamingException(re.toString()).initCause(re);
			}
		}
		NamingException ne = new NamingException("No JMS connection factory found for queue " + queueName);
		// When every name was bound, but none to a factory, there is no failure to attach.
		if (last != null) {
			ne.initCause(last);
		}
		throw ne;
	}

	/**
	 * @return true if the configuration names a JMS user (JMSSecurityUserid).
	 */
	protected static boolean areCredentialsProvided(Properties configuration) {
		if (configuration == null) {
			return false;
		}
		String user = configuration.getProperty("JMSSecurityUserid");
		return user != null && !user.trim().isEmpty();
	}

	/**
	 * Makes every connection of a factory use the configured user and password
	 * (JMSSecurityUserid, JMSSecurityPasswd).
	 * 
	 * @return the factory opening connections with those credentials.
	 */
	protected static ConnectionFactory configureSecurity(ConnectionFactory factory, Properties configuration) {
		UserCredentialsConnectionFactoryAdapter adapter = new UserCredentialsConnectionFactoryAdapter();
		adapter.setTargetConnectionFactory(factory);
		adapter.setUsername(configuration.getProperty("JMSSecurityUserid"));
		// Every connection the adapter opens uses these credentials; a missing password is passed
		// as null.
		adapter.setPassword(configuration.getProperty("JMSSecurityPasswd"));
		return adapter;
	}

	/**
	 * Sets the destination of a template: the queue bound to the JNDI name, else to its
	 * java:comp/env/ form, else the dynamic queue named by the prefix (system property
	 * sas.sasjfs.jms.queuePrefix, default "sas.jms.") and the last segment of the name.
	 */
	public static void configureQueue(InitialContext jmsContext, JmsTemplate queueTemplate, String queueName,
			Logger logger) {
		try {
			queueTemplate.setDefaultDestination((Queue) jmsContext.lookup(queueName));
		} catch (NamingException ne1) {
			logger.debug("Retrying JMS Queue lookup using TC Server style: " + queueName);
			try {
				queueTemplate.setDefaultDestination((Queue) jmsContext.lookup("java:comp/env/" + queueName));
			} catch (NamingException ne2) {
				logger.debug(ne2);
				logger.warn("Unable to lookup JMS queue using either appserver jndi lookup name (okay if running outside an appserver): "
						+ queueName + " OR " + "java:comp/env/" + queueName);
				// Last resort: a queue named by prefix plus last segment, resolved by name when
				// used. For jms/scheduler.sasjfs.scheduleManagementQueue with the default prefix
				// this is sas.jms.scheduler.sasjfs.scheduleManagementQueue.
				String queuePrefix = System.getProperty("sas.sasjfs.jms.queuePrefix", "sas.jms.");
				logger.info("Creating dynamic queue with name: " + queuePrefix + getLastSegment(queueName));
				queueTemplate.setDefaultDestinationName(queuePrefix + getLastSegment(queueName));
			}
		}
	}

	/**
	 * @return the part of a JNDI name after its last '/'.
	 */
	public static String getLastSegment(String name) {
		if (name == null) {
			return null;
		}
		// Without a '/', lastIndexOf gives -1 and the whole name is returned: "a/b/c" gives "c",
		// and "c" gives "c".
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Drops the templates and the factory before they are made again.
	 */
	protected void cleanupJMSObjects() {
		m_bytesQueue = null;
		m_checkQueue = null;
		m_stringQueue = null;
		m_instanceListQueue = null;
		m_instanceQueue = null;
		m_midtierRequestQueue = null;
		m_schedulerRequestQueue = null;
		m_schedulerResultsQueue = null;
		m_queueFactory = null;
	}

	/**
	 * Sends a request to the service on the schedule management queue.
	 * 
	 * @param request
	 *            the request text (command_;_arguments...).
	 * @param id
	 *            the requester's id.
	 * @param property
	 *            the tag the answer will carry.
	 */
	public void sendRequestToServer(String request, String id, String property) {
		// A request is a text message carrying the same ID and CALLER properties as an answer.
		sendResponseToClient(m_midtierRequestQueue, request, id, property);
	}

	/**
	 * Receives the message carrying an id and a tag, waiting as long as the queue's
	 * receive timeout.
	 * 
	 * @return the message, or null if none came in time.
	 */
	public Message receiveRequestFromServer(JmsTemplate queue, String id, String property) {
		// How long this waits is the template's receive timeout, not set here.
		return queue.receiveSelected(getSelector(id, property));
	}

	/**
	 * Receives the message carrying an id and a tag, waiting at most the given time.
	 * 
	 * @param timeout
	 *            milliseconds to wait.
	 * @return the message, or null if none came in time.
	 */
	public Message receiveRequestFromServer(final JmsTemplate queue, String id, String property,
			final long timeout) {
		final String selector = getSelector(id, property);
		// true starts the connection; a JMS connection that is not started delivers nothing to
		// receive.
		return queue.execute(new SessionCallback<Message>() {
			@Override
			public Message doInJms(Session session) throws JMSException {
				// The consumer lives only for this call and is closed even on failure, so it
				// cannot take messages meant for later requests.
				MessageConsumer consumer = session.createConsumer(getDestination(queue, session), selector);
				try {
					// Under JMS rules, a timeout of 0 waits without limit.
					return consumer.receive(timeout);
				} finally {
					consumer.close();
				}
			}
		}, true);
	}

	/**
	 * Sends a text answer (a text message).
	 */
	public void sendResponseToClient(JmsTemplate queue, final String response, String id, String property) {
		send(queue, new MessageBody() {
			@Override
			public Message create(Session session) throws JMSException {
				return session.createTextMessage(response);
			}
		}, id, property);
	}

	/**
	 * Sends a true/false answer (a stream message holding one boolean).
	 */
	public void sendResponseToClient(JmsTemplate queue, final boolean response, String id, String property) {
		send(queue, new MessageBody() {
			@Override
			public Message create(Session session) throws JMSException {
				StreamMessage msg = session.createStreamMessage();
				// The reader must use readBoolean. getInt cannot read this message, because JMS
				// does not convert a stream boolean to int.
				msg.writeBoolean(response);
				return msg;
			}
		}, id, property);
	}

	/**
	 * Sends a number answer (a stream message holding one int).
	 */
	public void sendResponseToClient(JmsTemplate queue, final int response, String id, String property) {
		send(queue, new MessageBody() {
			@Override
			public Message create(Session session) throws JMSException {
				StreamMessage msg = session.createStreamMessage();
				msg.writeInt(response);
				return msg;
			}
		}, id, property);
	}

	/**
	 * Sends a bytes answer (a bytes message).
	 */
	public void sendResponseToClient(JmsTemplate queue, final byte[] response, String id, String property) {
		send(queue, new MessageBody() {
			@Override
			public Message create(Session session) throws JMSException {
				BytesMessage msg = session.createBytesMessage();
				msg.writeBytes(response);
				return msg;
			}
		}, id, property);
	}

	/**
	 * Reads the number of an answer.
	 * 
	 * @throws JMSException
	 *             if there is no message or it holds no number.
	 */
	public static int getInt(Message msg) throws JMSException {
		if (msg == null) {
			throw new JMSException("No message");
		}
		// Accepts the int stream written above, a Number object (narrowed by intValue, so a long
		// may wrap), or a decimal text; " 42 " reads as 42.
		if (msg instanceof StreamMessage) {
			return ((StreamMessage) msg).readInt();
		}
		if (msg instanceof ObjectMessage) {
			Object o = ((ObjectMessage) msg).getObject();
			if (o instanceof Number) {
				return ((Number) o).intValue();
			}
			throw new JMSException("Not a number: " + o);
		}
		if (msg instanceof TextMessage) {
			try {
				return Integer.parseInt(((TextMessage) msg).getText().trim());
			} catch (RuntimeException rte) {
				// A null text or a non-number ends up here as a JMSException with the original
				// cause.
				throw (JMSException) new JMSException(rte.toString()).initCause(rte);
			}
		}
		throw new JMSException("Not a number message: " + msg.getClass().getName());
	}

	/**
	 * Lists the messages of a queue (without removing them).
	 * 
	 * @param selector
	 *            a message selector, or null for all the messages.
	 * @return the messages, or null if the queue cannot be browsed.
	 */
	public List<Object> browseQueue(JmsTemplate queue, String selector) {
		// A null template gives null, the same as a failed browse.
		if (queue == null) {
			return null;
		}
		BrowserCallback<List<Object>> callback = new BrowserCallback<List<Object>>() {
			@Override
			public List<Object> doInJms(Session session, QueueBrowser browser) throws JMSException {
				List<Object> messages = new ArrayList<Object>();
				Enumeration<?> items = browser.getEnumeration();
				while (items.hasMoreElements()) {
					// Browsing only copies the messages; they stay on the queue.
					messages.add(items.nextElement());
				}
				return messages;
			}
		};
		try {
			// An empty selector counts as none.
			if (selector == null || selector.isEmpty()) {
				return queue.browse(callback);
			}
			return queue.browseSelected(selector, callback);
		} catch (JmsException e) {
			LOGGER.debug(e);
			return null;
		}
	}

	public JmsTemplate getBytesQueue() {
		return m_bytesQueue;
	}

	public JmsTemplate getCheckQueue() {
		return m_checkQueue;
	}

	public JmsTemplate getStringQueue() {
		return m_stringQueue;
	}

	public JmsTemplate getInstanceListQueue() {
		return m_instanceListQueue;
	}

	public JmsTemplate getInstanceQueue() {
		return m_instanceQueue;
	}

	public JmsTemplate getMidtierRequestQueue() {
		return m_midtierRequestQueue;
	}

	public JmsTemplate getSchedulerRequestQueue() {
		return m_schedulerRequestQueue;
	}

	public JmsTemplate getSchedulerResultsQueue() {
		return m_schedulerResultsQueue;
	}

	private static String getSelector(String id, String property) {
		// Example: id a'b and tag x give (ID = 'a''b') AND (CALLER = 'x').
		return "(" + ID_PROPERTY + " = '" + quote(id) + "') AND (" + CALLER_PROPERTY + " = '" + quote(property)
				+ "')";
	}

	private static String quote(String value) {
		// Single quotes are doubled, the literal rule of JMS selectors. A null value becomes the
		// text "null", so it matches a property holding "null", not a missing one.
		return String.valueOf(value).replace("'", "''");
	}

	private static Destination getDestination(JmsTemplate queue, Session session) throws JMSException {
		Destination destination = queue.getDefaultDestination();
		// A queue found in JNDI is an object; a dynamic one is only a name, resolved through the
		// template's resolver on each call.
		if (destination == null) {
			destination = queue.getDestinationResolver().resolveDestinationName(session,
					queue.getDefaultDestinationName(), queue.isPubSubDomain());
		}
		return destination;
	}

	/** Makes the body of a message. */
	private interface MessageBody {
		Message create(Session session) throws JMSException;
	}

	private static void send(JmsTemplate queue, final MessageBody body, final String id, final String property) {
		queue.send(new MessageCreator() {
			@Override
			public Message createMessage(Session session) throws JMSException {
				Message msg = body.create(session);
				// Set on every kind of answer after its body is made, so the selector finds it
				// whatever its type.
				msg.setStringProperty(ID_PROPERTY, id);
				msg.setStringProperty(CALLER_PROPERTY, property);
				return msg;
			}
		});
	}
}
