/*
 * Connects the scheduler to its JMS queues through JNDI and reads results from them. The
 * constructor picks a logger, using a Log4j-backed fallback when none is given. It then logs the
 * connection settings with the password masked and calls initialize, which blocks in initJMS until
 * every queue is set up or the retries run out. initJMS builds the shared connection factory
 * first, then one JmsTemplate per queue, and configureQueue resolves each queue through a
 * three-step fallback. The queue template fields and helpers such as cleanupJMSObjects and getInt
 * are inherited from JMSUtilities.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.mq;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.ClientLogger;

import java.util.Properties;
import java.util.logging.Level;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jms.core.JmsTemplate;

public class JMSServiceSupport extends JMSUtilities {

	protected ClientLogger m_logger;
	/**
	 * Shared by every queue template; initJMSContext replaces it on each attempt, wrapping it with
	 * configureSecurity when credentials are present.
	 */
	protected ConnectionFactory m_queueFactory;
	/**
	 * JNDI and security settings; must be non-null, since the constructor reads from it right
	 * away.
	 */
	private Properties m_configuration;

	public JMSServiceSupport(ClientLogger logger, Properties configuration) {
		if (logger != null) {
			m_logger = logger;
		} else {
			// Maps java.util.logging levels onto Log4j, logging under a fixed logger name.
			m_logger = new ClientLogger() {
				String message = "JMSServiceSupportDefaultLogger";
				Logger LOG = LogManager.getLogger(message);

				@Override
				public void logMessage(Level l, Throwable t) {
					// SEVERE and above go to error, WARNING to warn, CONFIG through INFO to info,
					// and FINER through FINE to debug; all else goes to trace. For example, FINEST
					// (300) and a custom level of 850 (between INFO 800 and WARNING 900) both end
					// up at trace.
					if (l.intValue() >= Level.SEVERE.intValue()) {
						// In this overload the fixed logger name is the message text, and the
						// throwable carries the detail.
						LOG.error(message, t);
					} else if (l.intValue() >= Level.WARNING.intValue()) {
						LOG.warn(message, t);
					} else if ((l.intValue() <= Level.INFO.intValue()) && (l.intValue() >= Level.CONFIG.intValue())) {
						if (LOG.isInfoEnabled()) {
							LOG.info(message, t);
						}
					} else if ((l.intValue() <= Level.FINE.intValue()) && (l.intValue() >= Level.FINER.intValue())) {
						if (LOG.isDebugEnabled()) {
							LOG.debug(message, t);
						}

					} else {
						if (LOG.isTraceEnabled()) {
							LOG.trace(message, t);
						}
					}
				}

				@Override
				public void logMessage(Level l, String message) {
					if (l.intValue() >= Level.SEVERE.intValue()) {
						LOG.error(message);
					} else if (l.intValue() >= Level.WARNING.intValue()) {
						LOG.warn(message);
					} else if ((l.intValue() <= Level.INFO.intValue()) && (l.intValue() >= Level.CONFIG.intValue())) {
						if (LOG.isInfoEnabled()) {
							LOG.info(message);
						}
					} else if ((l.intValue() <= Level.FINE.intValue()) && (l.intValue() >= Level.FINER.intValue())) {
						if (LOG.isDebugEnabled()) {
							LOG.debug(message);
						}

					} else {
						if (LOG.isTraceEnabled()) {
							LOG.trace(message);
						}
					}
				}
			};
		}

		m_configuration = configuration;

		m_logger.logMessage(Level.INFO, "SASJFS configuration settings:");
		m_logger.logMessage(Level.INFO, "JMS Factory: "
				+ configuration.getProperty(InitialContext.INITIAL_CONTEXT_FACTORY, "Not configured"));
		m_logger.logMessage(Level.INFO, "JMS URL: "
				+ configuration.getProperty(InitialContext.PROVIDER_URL, "Not configured"));
		m_logger.logMessage(Level.INFO,
				"JMS UserID: " + configuration.getProperty("JMSSecurityUserid", "No user"));
		// Only the password's presence is reported, never its value.
		m_logger.logMessage(Level.INFO, "JMS Password: "
				+ (configuration.getProperty("JMSSecurityPasswd") != null ? "********" : "No password"));

		// Blocks the constructor: with 60 attempts a failing setup makes 61 tries with 30-second
		// sleeps between them, about 30 minutes, before throwing.
		initialize();
	}

	public Message getMidtierRequestQueueMsg() {
		// JmsTemplate.receive waits at most the 2000 ms receive timeout and returns null if
		// nothing arrives.
		return (Message) m_midtierRequestQueue.receive();
	}

	/**
	 * Returns -1 when no matching message arrives or a JMSException occurs; otherwise returns
	 * getInt of the message.
	 */
	public int getSchedulerResults(String authRequestString, String id, String property) {
		try {
			Message msg = receiveRequestFromServer(m_schedulerResultsQueue, id, property);
			if (msg == null)
				return -1;
			else
				return getInt(msg);
		} catch (JMSException jmse) {
			// Outside debug mode the exception is dropped silently and -1 is returned.
			if (MetaUtilities.isDebug())
				jmse.printStackTrace();
		}

		return -1;
	}

	/**
	 * Tries the plain JNDI name, then the same name under java:comp/env/, and finally a
	 * destination name made of a prefix plus the last segment of queueName.
	 */
	public static void configureQueue(InitialContext jmsContext, JmsTemplate queueTemplate, String queueName,
			ClientLogger logger) {
		try {
			// A bound object that is not a Queue raises ClassCastException, which no catch here
			// handles.
			queueTemplate.setDefaultDestination((Queue) jmsContext.lookup(queueName));
		} catch (NamingException ne1) {
			logger.logMessage(Level.FINE, "Retrying JMS Queue lookup using TC Server style, called from: "
					+ findCallingMethod(ne1, "configureQueue"));
			try {
				queueTemplate.setDefaultDestination(
						(Queue) jmsContext.lookup(
								"java:comp/env/" + queueName));
			} catch (NamingException ne2) {
				logger.logMessage(Level.FINE, ne2);
				logger.logMessage(Level.WARNING,
						"Unable to lookup JMS queue using either appserver jndi lookup name (okay if running outside an appserver): "
								+ queueName + " OR " + "java:comp/env/" + queueName);
				// The prefix can be overridden with the sas.sasjfs.jms.queuePrefix system
				// property.
				String queuePrefix = System.getProperty("sas.sasjfs.jms.queuePrefix", "sas.jms.");
				logger.logMessage(Level.INFO, "Creating dynamic queue with name: " + queuePrefix + getLastSegment(queueName));
				// Setting a name rather than a Queue defers resolution to the template's
				// destination resolver, so this step cannot fail with NamingException.
				queueTemplate.setDefaultDestinationName(queuePrefix + getLastSegment(queueName));
			}
		}
	}

	/**
	 * Returns the fully qualified class and method of the frame just after the first frame named
	 * childMethodName, which is that method's caller. It returns "Unknown caller" when no frame
	 * matches, the match is the last frame, or anything throws.
	 */
	private static String findCallingMethod(Exception e, String childMethodName) {
		try {
			StackTraceElement[] stack = e.getStackTrace();
			boolean foundItem = false;
			for (StackTraceElement stackTraceElement : stack) {
				if (foundItem) {
					return stackTraceElement.getClassName() + ":" + stackTraceElement.getMethodName();
				}
				if (stackTraceElement.getMethodName().equals(childMethodName)) {
					foundItem = true;
				}
			}
			return "Unknown caller";
		} catch (Exception ignore) {
			return "Unknown caller";
		}
	}

	protected void initJMS(int attempts) {
		// Clamps the count so that at least one retry is allowed.
		if (attempts <= 0)
			attempts = 1;

		final int SLEEP_TIME = 30; // Number of seconds to sleep if a failure occurs
		final int LOG_MESSAGE_PER_TRIES = 4; // Log a message every 4 tries
		int retryCount = 0;
		while (true) {
			try {
				// Runs before every try, including the first, so each attempt starts from the same
				// state.
				cleanupJMSObjects();

				// Sets m_queueFactory, which every template constructed below depends on.
				InitialContext jmsContext = initJMSContext();

				m_bytesQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_bytesQueue, "jms/scheduler.sasjfs.bytesQueue", m_logger);
				m_bytesQueue.setReceiveTimeout(2000L);
				m_bytesQueue.setTimeToLive(86400000L);
				// Delivery mode 2 is JMS persistent delivery, and 86400000 ms is 24 hours.
				// setExplicitQosEnabled is required, because without it JmsTemplate ignores the
				// delivery mode and time-to-live.
				m_bytesQueue.setDeliveryMode(2);
				m_bytesQueue.setExplicitQosEnabled(true);

				m_checkQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_checkQueue, "jms/scheduler.sasjfs.checkQueue", m_logger);
				m_checkQueue.setReceiveTimeout(2000L);
				m_checkQueue.setTimeToLive(86400000L);
				m_checkQueue.setDeliveryMode(2);
				m_checkQueue.setExplicitQosEnabled(true);

				m_stringQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_stringQueue, "jms/scheduler.sasjfs.stringQueue", m_logger);
				m_stringQueue.setReceiveTimeout(2000L);
				m_stringQueue.setTimeToLive(86400000L);
				m_stringQueue.setDeliveryMode(2);
				m_stringQueue.setExplicitQosEnabled(true);

				m_instanceListQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_instanceListQueue, "jms/scheduler.sasjfs.instancesQueue", m_logger);
				m_instanceListQueue.setReceiveTimeout(2000L);
				m_instanceListQueue.setTimeToLive(86400000L);
				m_instanceListQueue.setDeliveryMode(2);
				m_instanceListQueue.setExplicitQosEnabled(true);

				m_instanceQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_instanceQueue, "jms/scheduler.sasjfs.instanceQueue", m_logger);
				m_instanceQueue.setReceiveTimeout(2000L);
				m_instanceQueue.setTimeToLive(86400000L);
				m_instanceQueue.setDeliveryMode(2);
				m_instanceQueue.setExplicitQosEnabled(true);

				m_midtierRequestQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_midtierRequestQueue, "jms/scheduler.sasjfs.scheduleManagementQueue", m_logger);
				m_midtierRequestQueue.setReceiveTimeout(2000L);
				m_midtierRequestQueue.setTimeToLive(86400000L);
				m_midtierRequestQueue.setDeliveryMode(2);
				m_midtierRequestQueue.setExplicitQosEnabled(true);

				m_schedulerRequestQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_schedulerRequestQueue, "jms/scheduler.sasjfs.schedulerRequestQueue", m_logger);
				m_schedulerRequestQueue.setReceiveTimeout(2000L);
				m_schedulerRequestQueue.setTimeToLive(86400000L);
				m_schedulerRequestQueue.setDeliveryMode(2);
				m_schedulerRequestQueue.setExplicitQosEnabled(true);

				m_schedulerResultsQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_schedulerResultsQueue, "jms/scheduler.sasjfs.schedulerResultsQueue", m_logger);
				m_schedulerResultsQueue.setReceiveTimeout(2000L);
				m_schedulerResultsQueue.setTimeToLive(86400000L);
				m_schedulerResultsQueue.setDeliveryMode(2);
				m_schedulerResultsQueue.setExplicitQosEnabled(true);

				// Reached only after all eight templates are configured.
				break;
			} catch (NamingException ne) {
				// retryCount must exceed attempts before this throws, so attempts = 1 allows two
				// tries.
				if (++retryCount > attempts) // Retry requested number of times, then throw
					throw new IllegalStateException("Failed to lookup required JMS objects in JNDI.", ne);
			} catch (IllegalStateException ise) {
				// Gets the same retry budget as naming failures, and once that budget is spent the
				// original exception is rethrown.
				if (++retryCount > attempts) // Retry requested number of times, then re-throw
					throw ise;
			}

			try {
				// An interrupt only cuts this sleep short, and the loop goes on retrying.
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (InterruptedException ex) {
			}
			// Logs at failure counts 4, 8, 12 and so on.
			if ((retryCount % LOG_MESSAGE_PER_TRIES) == 0) { // Only log every few failures
				m_logger.logMessage(Level.INFO, "Have received " + retryCount
						+ " failures attempting to initialize required JMS objects for Distributed-IP scheduler.");
			}
		}

		m_logger.logMessage(Level.INFO, "Successfully initialized required JMS objects for Distributed-IP scheduler.");
	}

	private InitialContext initJMSContext() throws NamingException {
		InitialContext jmsContext = initJMSContext(m_configuration);
		// The factory is looked up under the schedule-management queue's name and serves every
		// queue.
		m_queueFactory = getFactory(jmsContext, "jms/scheduler.sasjfs.scheduleManagementQueue",
				getLastSegment("jms/scheduler.sasjfs.scheduleManagementQueue"));

		if (areCredentialsProvided(m_configuration)) {
			m_queueFactory = configureSecurity(m_queueFactory, m_configuration);
		}
		return jmsContext;
	}

	private void initialize() {
		// Allows 60 retries, giving up to 61 tries in all.
		initJMS(60);
	}
}
