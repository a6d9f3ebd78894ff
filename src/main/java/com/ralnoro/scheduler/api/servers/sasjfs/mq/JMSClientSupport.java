/*
 * Implements the client side of a request/reply protocol with a scheduling server over JMS queues.
 * The constructor first fills in missing JMS credentials from a Properties entry in a shared
 * cache, then initJMS builds one JmsTemplate per named queue. Each request method builds a
 * "command_;_arg..." string and sends it with this client's m_id and a reply key made of a method
 * tag and a fresh UUID. It then reads the reply under that same key from the queue that suits the
 * answer: the check queue for booleans, the string queue for text, the bytes queue for a password.
 * Static helpers turn reply messages into a Boolean or a char[] and gather credentials from the
 * server and from an authinfo file.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.mq;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.JFSScheduleManager;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.SASJFSJobInfo;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSXMLFactory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.XMLFactory;
import com.ralnoro.svcs.scheduling.client.CachedObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.parsing.BeanDefinitionParsingException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/**
 * The queue templates assigned in initJMS are not declared here, so they are JMSUtilities state.
 * Every request method uses them, and the constructor does not return until initJMS has set all of
 * them.
 */
public class JMSClientSupport extends JMSUtilities {
    /**
     * Identifies this client to the server. It is the second argument of every sendRequestToServer
     * and receiveRequestFromServer call, and getAllScheduledFlows also sends it as the user id.
     */
    protected String m_id;

    /**
     * Never null after construction, because the constructor falls back to a class logger when
     * none is given. The static getAuthorizationToken also logs through this field, via its client
     * argument.
     */
    protected Logger m_logger;

    /**
     * It is static and volatile because the shutdown-hook thread writes it while the constructor's
     * cache-polling loop reads it. One flag is shared by every instance.
     */
    protected static volatile boolean m_shuttingDown = false;

    /**
     * Key in the config Properties whose value is the directory expected to hold the cache config
     * file. If the key is absent, the cache search ends at once and no credentials are added.
     */
    public static final String Config_FilePath = "sasjfs.commandLine.filePath";

    /**
     * Blocks until JMS is ready. The cache search can poll for many minutes, and initJMS retries
     * with 30-second sleeps. An interrupt during the wait that follows a failed pass escapes as
     * InterruptedException.
     */
    public JMSClientSupport(String id, Properties configProperties, Logger logger) throws InterruptedException {
        // Each construction registers one more hook. The hook only raises the shared flag, which
        // the cache loop checks so that a JVM shutdown does not leave the constructor polling.
        Runtime.getRuntime().addShutdownHook(new Thread("SASJFS Client-Auto Shutdown") {
            @Override
            public void run() {
                m_shuttingDown = true;
            }
        });

        m_id = id;

        if (logger != null) {
            this.m_logger = logger;
        } else {
            this.m_logger = LogManager.getLogger(JMSClientSupport.class);
        }

        // The cache search runs only when a config is supplied and it lacks a user id. A null
        // config skips the search and is handed to initJMS as null.
        if (configProperties != null && configProperties.getProperty("JMSSecurityUserid") == null) {
            //have to try and get credentials
            int connectionAttemptCount = 0;
            // This loop repeats only through the continue in the generic catch. Every other path
            // falls through to the break at its end.
            while (true) {
                try {
                    // Labelled so that found credentials can leave both inner loops at once. The
                    // plain breaks for a missing path or file leave this loop too, which ends the
                    // search with nothing added.
                    credentialSearch:
                    while (true) {
                        m_logger.info("Attempting to get JMS credentials via Gemfire cache");

                        String filePath = configProperties.getProperty(Config_FilePath);
                        if (filePath == null) {
                            m_logger.error("Error: no log path specified; gemfire will not be used.");
                            break;
                        }

                        File gemfireConfig = new File(filePath, "sasjfs-gemfire-config.xml");
                        // A missing file ends the search for good, and the constructor goes on to
                        // initJMS with the config as it stands.
                        if (!gemfireConfig.exists()) {
                            m_logger.error("Error: Gemfire config file does not exist.  Client may not operate correctly: " + gemfireConfig.getAbsolutePath());
                            break;
                        }
                        // A new Spring context is built on each pass of the credential loop,
                        // including the pass after 100 failed cache reads, so a context that never
                        // yielded data is replaced rather than reused.
                        ApplicationContext applicationContext = new FileSystemXmlApplicationContext(gemfireConfig.toURI()
                                .toURL()
                                .toString());

                        Properties environmentProperties = null;

                        // The schedulingCache bean is cast to a Map. A bean of another type raises
                        // ClassCastException, which the generic catch counts and retries after a
                        // minute.
                        Map<String, Object> schedulingCache = (Map<String, Object>) applicationContext.getBean("schedulingCache");
                        CachedObject cachedObject = new CachedObject();
                        cachedObject.setCache(schedulingCache);
                        cachedObject.setKey("/sas/properties/environment");
                        cachedObject.setClass(Properties.class);
                        cachedObject.setSingleton(false);

                        // Counts null reads from the current context only. It starts again at zero
                        // each time a new context is built.
                        int cacheAttemptCount = 0;
                        // Polls about once a minute. After the 101st null result it breaks back to
                        // the credential loop, which builds a new context.
                        while (true) {
                            // Checked before every read, so once shutdown starts the constructor
                            // exits the JVM within about one wait period instead of polling on.
                            if (m_shuttingDown) {
                                System.exit(0);
                            }

                            // A null result means the cache has no entry yet. Any non-null
                            // Properties ends the search, even one holding neither jms.user nor
                            // jms.password.
                            environmentProperties = (Properties) cachedObject.getObject();
                            if (environmentProperties != null) {
                                String jmsUser = environmentProperties.getProperty("jms.user");
                                SealedString jmsPassword = null;
                                // With no jms.password entry, jmsPassword stays null and the
                                // password update below is skipped.
                                if (environmentProperties.getProperty("jms.password") != null) {
                                    jmsPassword = new SealedString(environmentProperties.getProperty("jms.password"));
                                }

                                // Only keys still absent are filled, so values already in the
                                // config are kept. The user id is shown in the debug log, while
                                // the password is masked.
                                updateClientProperty(configProperties, "JMSSecurityUserid", jmsUser, "JMS user", true);
                                // The password is stored in the Properties as plain characters
                                // taken from the SealedString.
                                updateClientProperty(configProperties, "JMSSecurityPasswd", jmsPassword != null ? String.valueOf(jmsPassword.getCharacters()) : null, "JMS password", false);

                                // Leaves both inner loops; control then reaches the final break
                                // and the connection logging below.
                                break credentialSearch;
                            }

                            cacheAttemptCount++;
                            // Logs on attempt 1 and on every multiple of 15 (15, 30, 45...). At
                            // one read per minute, a long outage writes about one line every
                            // quarter hour.
                            if (cacheAttemptCount == 1 || cacheAttemptCount % 15 == 0) {
                                m_logger.error("Gemfire cache not available after " + cacheAttemptCount + " attempts.  Retrying.");
                            }
                            // True only from the 101st consecutive failure, after roughly 100
                            // minutes of waiting on this context.
                            if (cacheAttemptCount > 100) //give up on this cache and start over with a new context
                            {
                                break;
                            }
                            // breakUpWait turns 60,000 ms into twelve 5-second sleeps.
                            breakUpWait(1 * 60 * 1000);
                        }
                    }

                } catch (NoClassDefFoundError e) {
                    m_logger.error(e);
                } catch (ClassNotFoundException e) {
                    m_logger.error(e);
                } catch (BeanDefinitionParsingException e) {
                    m_logger.error(e);
                } catch (Exception e) {
                    connectionAttemptCount++;
                    if (connectionAttemptCount == 1 || connectionAttemptCount % 10 == 0) {
                        m_logger.error(e);
                        m_logger.debug("Connection to Gemfire failed after " + connectionAttemptCount + " attempts.  Retrying.");
                    }
                    breakUpWait(1 * 60 * 1000);
                    continue;
                }
                // Reached when credentials are found, when the path or file is missing, or after
                // one of the three errors above; none of these cases retry.
                break;
            }
            // The password itself is never logged; the trace line only shows whether one is set.
            m_logger.info("JMS Factory: " + configProperties.getProperty("java.naming.factory.initial", "Not configured"));
            m_logger.info("JMS URL: " + configProperties.getProperty("java.naming.provider.url", "Not configured"));
            m_logger.info("JMS UserID: " + configProperties.getProperty("JMSSecurityUserid", "No user"));
            m_logger.trace("JMS Password: " + (configProperties.getProperty("JMSSecurityPasswd") != null ? "<not shown>" : "No password"));
        } else //have credentials
        {
            // Either the config already had a user id, or there is no config and only placeholders
            // are logged.
            if (configProperties != null) {
                m_logger.info("JMS Factory: " + configProperties.getProperty("java.naming.factory.initial", "Not configured"));
                m_logger.info("JMS URL: " + configProperties.getProperty("java.naming.provider.url", "Not configured"));
                m_logger.info("JMS UserID: " + configProperties.getProperty("JMSSecurityUserid", "No user"));
                m_logger.trace("JMS Password: " + (configProperties.getProperty("JMSSecurityPasswd") != null ? "<not shown>" : "No password"));
            } else {
                m_logger.info("JMS Factory: Not configured");
                m_logger.info("JMS URL: Not configured");
                m_logger.info("JMS UserID: No user");
                m_logger.trace("JMS Password: No password");
            }
        }
        // initJMS reads 60000 as a count of retries, each followed by a 30-second sleep, not as a
        // time span.
        initJMS(1 * 60 * 1000, configProperties);

        m_logger.info("SASJFS JMS client is ready.");
    }

    /**
     * Total sleep is timeMS rounded up to a multiple of 5000. For example, 60000 gives 12 sleeps,
     * 7000 gives two (10 s), and 0 or less gives none. An interrupt ends the wait by throwing
     * InterruptedException.
     */
    protected void breakUpWait(long timeMS) throws InterruptedException {
        //sleep in five second steps
        for (long elapsed = 0; elapsed < timeMS; elapsed += 5000) {
            Thread.sleep(5000);
        }
    }

    /**
     * Writes key only when the Properties lacks it and value is non-null and non-empty, so a key
     * already present is never overwritten. show decides whether the debug line prints the value
     * or a mask.
     */
    protected void updateClientProperty(Properties clientProperties, String key, String value, String displayName, boolean show) {
        if (!clientProperties.containsKey(key)) {
            if (value != null && !value.equals("")) {
                m_logger.debug("Found " + displayName + " from Gemfire: " + (show ? value : "<not shown>"));
                clientProperties.setProperty(key, value);
            }
        }
    }

    /**
     * Builds every queue template from a fresh JNDI context and retries the whole set on failure.
     * attempts is the number of retries allowed after the first failure. With attempts 2, failures
     * 1 and 2 sleep 30 s and retry, and failure 3 throws. A value of 0 or below is raised to 1.
     */
    protected void initJMS(int attempts, Properties configProperties) {
        if (attempts <= 0) {
            attempts = 1;
        }
        final int SLEEP_TIME = 30;
        int retryCount = 0;
        while (true) {
            // Runs before every attempt, the first included, so each pass rebuilds all templates
            // against the context created in that same pass.
            cleanupJMSObjects();
            try {
                // The templates below are built on m_queueFactory, so initJMSContext must run
                // first in each pass. A NamingException from it drives the retry.
                InitialContext jmsContext = initJMSContext(configProperties);

                // The five reply queues get the TIMEOUT receive timeout and explicit QoS. In
                // Spring's JmsTemplate, explicit QoS is what makes the PERSISTENT delivery mode
                // take effect on send.
                m_bytesQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_bytesQueue, "jms/scheduler.sasjfs.bytesQueue", m_logger);
                m_bytesQueue.setReceiveTimeout(TIMEOUT);
                m_bytesQueue.setExplicitQosEnabled(true);
                m_bytesQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
                m_checkQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_checkQueue, "jms/scheduler.sasjfs.checkQueue", m_logger);
                m_checkQueue.setReceiveTimeout(TIMEOUT);
                m_checkQueue.setExplicitQosEnabled(true);
                m_checkQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
                m_stringQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_stringQueue, "jms/scheduler.sasjfs.stringQueue", m_logger);
                m_stringQueue.setReceiveTimeout(TIMEOUT);
                m_stringQueue.setExplicitQosEnabled(true);
                m_stringQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
                m_instanceListQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_instanceListQueue, "jms/scheduler.sasjfs.instancesQueue", m_logger);
                m_instanceListQueue.setReceiveTimeout(TIMEOUT);
                m_instanceListQueue.setExplicitQosEnabled(true);
                m_instanceListQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
                m_instanceQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_instanceQueue, "jms/scheduler.sasjfs.instanceQueue", m_logger);
                m_instanceQueue.setReceiveTimeout(TIMEOUT);
                m_instanceQueue.setExplicitQosEnabled(true);
                m_instanceQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);

                // The three request and result templates keep the template's default receive
                // timeout; only explicit QoS and persistence are set on them.
                m_midtierRequestQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_midtierRequestQueue, "jms/scheduler.sasjfs.scheduleManagementQueue", m_logger);
                m_midtierRequestQueue.setExplicitQosEnabled(true);
                m_midtierRequestQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);

                m_schedulerRequestQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_schedulerRequestQueue, "jms/scheduler.sasjfs.schedulerRequestQueue", m_logger);
                m_schedulerRequestQueue.setExplicitQosEnabled(true);
                m_schedulerRequestQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);

                m_schedulerResultsQueue = new JmsTemplate(m_queueFactory);
                configureQueue(jmsContext, m_schedulerResultsQueue, "jms/scheduler.sasjfs.schedulerResultsQueue", m_logger);
                m_schedulerResultsQueue.setExplicitQosEnabled(true);
                m_schedulerResultsQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);

                break;
            } catch (NamingException e) {
                if (++retryCount > (attempts)) {
                    throw new IllegalStateException("Failed to lookup required JMS objects in JNDI.", e);
                }
            } catch (IllegalStateException e) {
                if (++retryCount > (attempts)) {
                    throw e;
                }
            }

            // Pause between attempts. An interrupt skips the rest of the pause and retries at
            // once, and the interrupt status is not restored.
            try {
                Thread.sleep(SLEEP_TIME * 1000);
            } catch (InterruptedException ie) {
                // ignore the interruption and try again
                continue;
            }
        }
        m_logger.info("Successfully initialized required JMS objects for SASJFS client: " + m_id);
    }


    /**
     * Builds a new list on each call, so callers may change it. The eight entries are JNDI names
     * in the same form used by initJMS and getMessages.
     */
    public List<String> getMessageQueues() {
        List<String> queues = new ArrayList<String>();
        queues.add("jms/scheduler.sasjfs.checkQueue");
        queues.add("jms/scheduler.sasjfs.instanceQueue");
        queues.add("jms/scheduler.sasjfs.instancesQueue");
        queues.add("jms/scheduler.sasjfs.stringQueue");
        queues.add("jms/scheduler.sasjfs.triggerQueue");
        queues.add("jms/scheduler.sasjfs.scheduleManagementQueue");
        queues.add("jms/scheduler.sasjfs.schedulerRequestQueue");
        queues.add("jms/scheduler.sasjfs.schedulerResultsQueue");
        return queues;
    }

    /**
     * Maps a JNDI queue name to its template and browses that queue with the selector through
     * browseQueue. The name must match exactly, case included, and a null or unrecognised name
     * gives null rather than an empty list.
     */
    public List<Object> getMessages(String qname, String selector) {
        if (qname == null) {
            return null;
        }
        // bytes queue private member
        if (qname.equals("jms/scheduler.sasjfs.bytesQueue")) {
            return super.browseQueue(m_bytesQueue, selector);
        }
        // check queue private member
        if (qname.equals("jms/scheduler.sasjfs.checkQueue")) {
            return super.browseQueue(m_checkQueue, selector);
        }
        // instance queue private member
        if (qname.equals("jms/scheduler.sasjfs.instanceQueue")) {
            return super.browseQueue(m_instanceQueue, selector);
        }
        // instance list queue private member
        if (qname.equals("jms/scheduler.sasjfs.instancesQueue")) {
            return super.browseQueue(m_instanceListQueue, selector);
        }
        // string queue private member
        if (qname.equals("jms/scheduler.sasjfs.stringQueue")) {
            return super.browseQueue(m_stringQueue, selector);
        }
        if (qname.equals("jms/scheduler.sasjfs.scheduleManagementQueue")) {
            return super.browseQueue(m_midtierRequestQueue, selector);
        }
        if (qname.equals("jms/scheduler.sasjfs.schedulerRequestQueue")) {
            return super.browseQueue(m_schedulerRequestQueue, selector);
        }
        if (qname.equals("jms/scheduler.sasjfs.schedulerResultsQueue")) {
            return super.browseQueue(m_schedulerResultsQueue, selector);
        }
        return null;
    }

    /**
     * Gives an empty list for an empty id, for no reply or a blank reply, and for a JMS or parse
     * error. Only a RuntimeException, such as a reply that is not a TextMessage, gives null. A
     * null id throws NullPointerException from isEmpty before the try.
     */
    public List<TriggerEventInfo> requestTriggerEvents(String flowDefinitionId) {
        List<TriggerEventInfo> triggers = new ArrayList<TriggerEventInfo>();
        if (!flowDefinitionId.isEmpty()) {
            try {
                // setup the request
                String authRequestString = "getFlowTrigger_;_" + flowDefinitionId;
                // A fresh UUID per call makes a reply key unique to this request. The same key
                // string is passed to both the send and the receive.
                String uniqueID = UUID.randomUUID().toString();
                // perform the request/response
                sendRequestToServer(authRequestString, m_id, "getTriggerInfo_" + uniqueID);
                Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getTriggerInfo_" + uniqueID);

                if (msg != null) {
                    String triggerXML = ((TextMessage) msg).getText();
                    if (!triggerXML.isEmpty()) {
                        triggers = SASJFSXMLFactory.getTriggersFromXML(triggerXML);
                    }
                }
            } catch (RuntimeException e) {
                m_logger.debug(e);
                return null;
            } catch (JMSException e) {
                m_logger.debug(e);
            } catch (SchedulerException e) {
                m_logger.debug(e);
            }
        }
        return triggers;
    }

    /**
     * An empty id or no reply gives "". Only errors from the receive and getText are caught here.
     */
    public String getTriggerId(String flowDefinitionId) {
        String triggerId = "";
        if (!flowDefinitionId.isEmpty()) {
            // setup the request
            String authRequestString = "getFlowTriggerId_;_" + flowDefinitionId;
            String uniqueID = UUID.randomUUID().toString();
            // perform the request/response
            sendRequestToServer(authRequestString, m_id, "getTriggerId_" + uniqueID);
            try {
                Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getTriggerId_" + uniqueID);
                if (msg != null) {
                    triggerId = ((TextMessage) msg).getText();
                }
            } catch (JMSException e) {
                m_logger.debug(e);
            }
        }
        return triggerId;
    }

    /**
     * Either id being empty returns false without contacting the server. Otherwise the check-queue
     * reply is read with getBoolean, and no reply or a JMS error also gives false.
     */
    public boolean setTriggerId(String flowDefinitionId, String triggerDefinitionId) {

        if (flowDefinitionId.isEmpty() || triggerDefinitionId.isEmpty()) {
            return false;
        }

        // setup the request
        String authRequestString = "setTriggerId_;_" + flowDefinitionId + "_;_" + triggerDefinitionId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "setTriggerId_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "setTriggerId_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The request carries an empty argument after the separator. The result is the reply text, or
     * "" when there is no reply or a JMS error.
     */
    public String getFlowOrchestratorCommand() {
        // setup the request
        String authRequestString = "getFlowOrchestratorCommand_;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowOrchestratorCommand_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowOrchestratorCommand_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * Same shape as getFlowOrchestratorCommand: the request has an empty argument and a missing
     * reply gives "".
     */
    public String getOSTriggerCommand() {
        // setup the request
        String authRequestString = "getOSTriggerCommand_;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getOSTriggerCommand_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getOSTriggerCommand_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * The command sent (getCronTabPath) differs from the reply key tag (getOSCommandPath). Only
     * the key must be identical between send and receive.
     */
    public String getOSCommandPath() {
        // setup the request
        String authRequestString = "getCronTabPath_;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getOSCommandPath_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getOSCommandPath_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * Fields are joined by "_;_" in a fixed order: name, user, flow text, runNow. For example,
     * ("f","u","<x/>",true) sends "saveflow_;_f_;_u_;_<x/>_;_true". The reply text is returned as
     * the flow definition id, or "" when there is no reply.
     */
    public String setFlowInfo(String flowname, String user, String flowString, boolean runNow) {
        String authRequestString = "saveflow_;_" + flowname + "_;_" + user + "_;_" + flowString + "_;_" + runNow;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "setFlowInfo_" + uniqueID);
        String flowDefinitionId = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "setFlowInfo_" + uniqueID);
            if (msg != null) {
                flowDefinitionId = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return flowDefinitionId;

    }

    /**
     * Sends the definition id and the new flow text. The server's reply text is returned as is, or
     * "" when there is no reply or a JMS error.
     */
    public String rescheduleFlowInfo(String flowDefId, String flowString) {
        // setup the request
        String authRequestString = "rescheduleflow_;_" + flowDefId + "_;_" + flowString;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "rescheduleFlowInfo_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "rescheduleFlowInfo_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * Like every check-queue call here, false covers a negative answer, a missing reply and a JMS
     * error alike, so callers cannot tell these apart.
     */
    public boolean deleteFlow(String flowDefId) {
        // setup the request
        String authRequestString = "deleteflow_;_" + flowDefId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "deleteFlow_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "deleteFlow_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * flowDef is sent as the only argument of holdFlowInst, and the Boolean reply is read from the
     * check queue.
     */
    public boolean holdFlow(String flowDef) {
        // setup the request
        String authRequestString = "holdFlowInst_;_" + flowDef;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "holdFlow_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "holdFlow_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Mirror of holdFlow with the releaseFlowInst command; the same false-on-failure rule applies.
     */
    public boolean releaseFlow(String flowDef) {
        // setup the request
        String authRequestString = "releaseFlowInst_;_" + flowDef;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "releaseFlow_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "releaseFlow_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The password goes into the request as plain characters. A null pass makes string
     * concatenation send the text "null" in that field.
     */
    public boolean killJobInstance(String itemInsId, String user, SealedString pass) {
        // setup the request
        String authRequestString = "killRunningJobInst_;_" + itemInsId + "_;_" + user + "_;_" + (pass != null ? String.valueOf(pass.getCharacters()) : null);
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "killJobInstance_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "killJobInstance_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The flow instance id is the only argument, and the Boolean reply comes from the check queue.
     */
    public boolean killFlowInstance(String flowInst) {
        // setup the request
        String authRequestString = "killFlowInst_;_" + flowInst;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "killFlowInstance_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "killFlowInstance_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Same shape as killFlowInstance, with the resumeFlowInst command.
     */
    public boolean resumeFlowInstance(String flowInst) {
        // setup the request
        String authRequestString = "resumeFlowInst_;_" + flowInst;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "resumeFlowInstance_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "resumeFlowInstance_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The command is suspendFlowInst, but the reply key tag is pauseFlowInstance; only the tag has
     * to agree between the send and the receive.
     */
    public boolean suspendFlowInstance(String flowInst) {
        // setup the request
        String authRequestString = "suspendFlowInst_;_" + flowInst;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "pauseFlowInstance_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "pauseFlowInstance_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Unlike getFlowHistory, the single flow id is followed by "_:_" before the count field. For
     * example, ("u","F1","3") sends "getFlowsHistory_;_u_;_F1_:__;_3". When a reply arrives, count
     * must parse as an int, or NumberFormatException reaches the caller.
     */
    public List<FlowHistory> retrieveHistory(String user, String flowDefId, String count) {
        // setup the request
        String authRequestString = "getFlowsHistory_;_" + user + "_;_" + flowDefId + "_:__;_" + count;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowHistoryList_" + uniqueID);
        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowHistoryList_" + uniqueID);
        if (msg != null) {

            try {
                String serverReturnMsg = ((TextMessage) msg).getText();
                // Records are separated by "_:_". A parse error stops the loop but keeps the
                // records added before it.
                String[] histories = serverReturnMsg.split("_:_");
                for (String hist : histories) {
                    flowHistories.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(hist));
                }
            } catch (JMSException e) {
                m_logger.debug(e);
            } catch (SchedulerException e) {
                m_logger.debug(e);
            }
            // Entries past count are set to null rather than removed, so the size does not change.
            // For example, count "2" with 4 records leaves [h0, h1, null, null], so callers must
            // skip null entries.
            int n = Integer.parseInt(count);
            if (flowHistories != null && flowHistories.size() > n) {
                for (int x = flowHistories.size() - 1; x >= n && x >= 0; x--) {
                    flowHistories.set(x, null);
                }
            }

        }
        return flowHistories;
    }

    /**
     * Sends the search options in their serialized form. Reply records are split on newlines, not
     * on "_:_" as in the other history calls. An empty reply gives an empty list, and a parse
     * error keeps the records parsed before it.
     */
    public List<FlowHistory> getAllFlowHistory(HistorySearchOptions searchOptions) {
        String authRequestString = "getHistory_;_" + searchOptions.toSerializedForm();
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowHistoryList_" + uniqueID);
        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowHistoryList_" + uniqueID);
            if (msg != null) {
                String serverReturnMsg = ((TextMessage) msg).getText();
                String[] histories = serverReturnMsg.isEmpty() ? new String[0] : serverReturnMsg.split("\n");
                for (String hist : histories) {
                    flowHistories.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(hist));
                }
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        } catch (SchedulerException e) {
            m_logger.debug(e);
        }
        return flowHistories;
    }

    public List<FlowHistory> getFlowHistory(String userId, String[] flows, int count) {
        String flowString = "";
        // Each flow id is followed by "_:_", so {"a","b"} becomes "a_:_b_:_" and the field always
        // ends with the separator; an empty array sends an empty field.
        for (String flow : flows) {
            flowString += flow + "_:_";
        }
        // setup the request
        String authRequestString = "getFlowsHistory_;_" + userId + "_;_" + flowString + "_;_" + count;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowHistoryList_" + uniqueID);
        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowHistoryList_" + uniqueID);
            if (msg != null) {
                String serverReturnMsg = ((TextMessage) msg).getText();
                if (!serverReturnMsg.isEmpty()) {
                    String[] histories = serverReturnMsg.split("_:_");
                    for (String hist : histories) {
                        flowHistories.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(hist));
                    }
                }
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        } catch (SchedulerException e) {
            m_logger.debug(e);
        }
        return flowHistories;
    }

    /**
     * The whole reply is parsed as one record. No reply, a JMS error or a parse error gives null.
     */
    public SASJFSFlowHistory retrieveFlowHistoryforInstance(String instanceId) {
        // setup the request
        String authRequestString = "getFlowHistoryInstance_;_" + instanceId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowInstance_" + uniqueID);
        SASJFSFlowHistory flowHistory = null;
        // perform the request/response
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowInstance_" + uniqueID);
            if (msg != null) {
                String serverReturnMsg = ((TextMessage) msg).getText();
                flowHistory = SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(serverReturnMsg);
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        } catch (SchedulerException e) {
            m_logger.debug(e);
        }
        return flowHistory;
    }

    /**
     * Reads a Boolean under the isFlowScheduled reply key, with the same false-on-failure rule.
     */
    public boolean verifyFlowScheduled(String flowDefId) {
        // setup the request
        String authRequestString = "verifyFlowScheduled_;_" + flowDefId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "isFlowScheduled_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "isFlowScheduled_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Starts from "-1", so no reply or a JMS error gives -1. Any reply text is parsed by new Long,
     * so a non-numeric reply throws NumberFormatException to the caller.
     */
    public Long getFlowInstance(String user, String flowDefId) {
        // setup the request
        String authRequestString = "getFlowInstanceId_;_" + user + "_;_" + flowDefId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowInstance_" + uniqueID);
        String serverReturnMsg = "-1";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowInstance_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return new Long(serverReturnMsg);
    }

    /**
     * Each "_:_"-separated record is reformatted by JFSScheduleManager.formatDatFlowForFlowInfo
     * and parsed as XML into a FlowInfo. checkScheduledUser then gives it a scheduled user,
     * falling back to userId. The flow is reduced to a ScheduledFlowInfo holding name, schedule
     * definition id, scheduled user and trigger id. A parse error stops the loop and returns the
     * flows collected so far.
     */
    public List<ScheduledFlowInfo> getScheduledFlows(String userId) {
        String authRequestString = "getScheduledFlows_;_" + userId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getScheduledFlows_" + uniqueID);
        List<ScheduledFlowInfo> flows = new ArrayList<ScheduledFlowInfo>();
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getScheduledFlows_" + uniqueID);
            if (msg != null) {
                String serverReturnMsg = ((TextMessage) msg).getText();
                if (!serverReturnMsg.isEmpty()) {
                    String[] flowXMLs = serverReturnMsg.split("_:_");
                    for (String flowXML : flowXMLs) {
                        FlowInfo info = XMLFactory.initFlowInfoFromXML(JFSScheduleManager.formatDatFlowForFlowInfo(flowXML));
                        checkScheduledUser(info, userId);
                        ScheduledFlowInfo sinfo = new ScheduledFlowInfo(info.getName(), info.getScheduleDefinitionId(), info.getScheduledUserIdDataBinding(), info.getTriggerId());
                        flows.add(sinfo);
                    }
                }
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        } catch (SchedulerException e) {
            m_logger.debug(e);
        }
        return flows;
    }

    /**
     * Asks with this client's m_id as the user and returns full FlowInfo objects. Whatever the
     * trigger count, the first available trigger becomes the active one, and a trigger without a
     * name is named after its event's string form.
     */
    public List<FlowInfo> getAllScheduledFlows() {
        String authRequestString = "getScheduledFlows_;_" + m_id;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getScheduledFlows_" + uniqueID);
        List<FlowInfo> flows = new ArrayList<FlowInfo>();
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getScheduledFlows_" + uniqueID);
            if (msg != null) {
                String serverReturnMsg = ((TextMessage) msg).getText();
                if (!serverReturnMsg.isEmpty()) {
                    String[] flowXMLs = serverReturnMsg.split("_:_");
                    for (String flowXML : flowXMLs) {
                        m_logger.debug("*****: " + flowXML);
                        FlowInfo info = XMLFactory.initFlowInfoFromXML(JFSScheduleManager.formatDatFlowForFlowInfo(flowXML));
                        List<TriggerEventInfo> triggers = info.getAvailableTriggersDataBinding();
                        m_logger.debug("*****: number of triggers: " + triggers.size());
                        // With several triggers the first one is still used; the multi-trigger
                        // check only adds a debug line.
                        if (triggers.size() > 1) {
                            m_logger.debug("*****: multi triggers supported: " + info.getScheduler()
                                    .isMultiTriggersSupported());
                            if (info.getScheduler().isMultiTriggersSupported()) {
                                //@TODO - How to determine how the events are tied, OR or AND
                                m_logger.debug("How do we know whether to OR or AND the events.");
                            }
                            m_logger.debug("Only one trigger event is supported. Using the first one found.");
                            //only one trigger is supported right now, pick the first one.
                            TriggerEventInfo trigger = triggers.get(0);
                            if (trigger.getName() == null) {
                                trigger.setName(trigger.getEvent()
                                        .toString());
                            }
                            m_logger.debug("*****: using first trigger of multi " + trigger.getClass()
                                    .getName());
                            info.setActiveTriggerDataBinding(trigger);
                        } else if (triggers.size() == 1) {
                            TriggerEventInfo trigger = triggers.get(0);
                            if (trigger.getName() == null) {
                                trigger.setName(trigger.getEvent()
                                        .toString());
                            }
                            m_logger.debug("*****: " + trigger.getClass()
                                    .getName());
                            info.setActiveTriggerDataBinding(trigger);
                        }
                        // Passing null gives no fallback user, so a flow whose user cannot be
                        // derived keeps a null or blank scheduled user.
                        checkScheduledUser(info, null);
                        flows.add(info);
                    }
                }
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        } catch (SchedulerException e) {
            m_logger.debug(e);
        }
        return flows;
    }

    /**
     * Does nothing when the flow already has a non-blank scheduled user. Otherwise it takes the
     * text before "_" + name in the definition id: "u1_nightly.dat" with name "nightly" splits to
     * ["u1", ".dat"] and gives "u1". When the name does not occur in the id, split returns the
     * whole id as one token, and the whole id becomes the user.
     */
    private void checkScheduledUser(FlowInfo info, String userId) {
        String name = info.getName();
        String user = info.getScheduledUser();
        String defId = info.getFlowDefinitionIdDataBinding();
        m_logger.debug("CheckScheduledUser: Flow name: " + name);
        m_logger.debug("CheckScheduledUser: Flow id: " + info.getId());
        m_logger.debug("CheckScheduledUser: Flow def id: " + defId);
        m_logger.debug("CheckScheduledUser: Scheduled user: " + user);
        if (user == null || user.trim().isEmpty()) {
            m_logger.debug("CheckScheduledUser: Flow scheduled user: " + user);
            if (defId != null && !defId.trim().isEmpty()) {
                m_logger.debug("CheckScheduledUser: Scheduled user is missing, trying to parse the name from: " + defId);
                // break the definition id apart by the name (ex. user_flowname.dat )
                String[] tokens = defId.split("_" + name);
                // String.split gives an empty array only when the id is nothing but repeats of the
                // separator, e.g. "_nightly" with name "nightly". Only then, or when there is no
                // id, is userId used.
                if (tokens.length > 0) {
                    user = tokens[0]; // take the first token
                    m_logger.debug("CheckScheduledUser: user token is: " + user);
                } else {
                    m_logger.debug("CheckScheduledUser: Unable to determine scheduled user.");
                    if (userId != null) {
                        user = userId;
                        m_logger.debug("CheckScheduledUser: Assuming the scheduled user is: " + userId);
                    }
                }
            } else {
                m_logger.debug("CheckScheduledUser: Unable to determine scheduled user, no definition id.");
                if (userId != null) {
                    user = userId;
                    m_logger.debug("CheckScheduledUser: Assuming the scheduled user is: " + userId);
                }
            }
            m_logger.debug("CheckScheduledUser: Scheduled user for (" + name + ") is: " + user);
            // Writes the result even when it is still null or blank, for example with no id and a
            // null userId.
            info.setScheduledUserIdDataBinding(user);
        }

    }

    /**
     * Each "_:_"-separated record holds a flow definition id and a job id, split at the last '|'.
     * For example, "flow_a|12" gives parent "flow_a" and item "12", so a parent may itself contain
     * '|'. The job id also serves as the unique id, and every entry gets the userId that was asked
     * for. Each record must contain '|'.
     */
    public List<RunHistory> getRunningJobs(String userId) {
        List<RunHistory> jobs = new ArrayList<RunHistory>();
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer("getRunningJobs_;_" + userId, m_id, "getRunningJobs_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getRunningJobs_" + uniqueID);
            // A missing reply is treated as an empty reply, so the loop runs zero times.
            String serverReturnMsg = (msg != null) ? ((TextMessage) msg).getText() : "";
            for (String job : serverReturnMsg.isEmpty() ? new String[0] : serverReturnMsg.split("_:_")) {
                // flow definition id|job id
                RunHistory history = new RunHistory();
                history.setParentNameDataBinding(job.substring(0, job.lastIndexOf('|')));
                history.setItemNameDataBinding(job.substring(job.lastIndexOf('|') + 1));
                history.setUniqueIdDataBinding(history.getItemNameDataBinding());
                history.setUserNameDataBinding(userId);
                jobs.add(history);
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return jobs;
    }

    /**
     * The request has an empty argument. The reply text is returned as is, or "" when there is no
     * reply.
     */
    public String getSGMGResources() {
        // setup the request
        String authRequestString = "getSGMGConfig_;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getSGMGResources_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getSGMGResources_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * restAPIPath is sent in two fields. A null pass sends an empty field here, unlike
     * killJobInstance, which sends "null".
     */
    public boolean cacheSGMGConfiguration(String user, SealedString pass, String restAPIPath) {
        // setup the request
        String authRequestString = "setSGMGConfig_;_" + user + "_;_" + (pass != null ? String.valueOf(pass.getCharacters()) : "") + "_;_" + restAPIPath + "_;_" + restAPIPath;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "cacheSGMGConfiguration_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "cacheSGMGConfiguration_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Argument-free request; the Boolean reply comes from the check queue, with false on no reply
     * or a JMS error.
     */
    public boolean deleteSGMGConfiguration() {
        // setup the request
        String authRequestString = "deleteSGMGConfig_;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "deleteSGMGConfiguration_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "deleteSGMGConfiguration_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Sends flow name then job id and returns the reply text, or "" when there is no reply.
     */
    public String getStdOut(String flowName, String jobId) {
        // setup the request
        String authRequestString = "getStdOut_;_" + flowName + "_;_" + jobId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getStdOut_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getStdOut_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * Same as getStdOut apart from the command and reply key.
     */
    public String getStdErr(String flowName, String jobId) {
        // setup the request
        String authRequestString = "getStdErr_;_" + flowName + "_;_" + jobId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getStdErr_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getStdErr_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /**
     * On the wire the order is flow id, runNow, then instance id, which differs from the parameter
     * order. No reply or a JMS error gives null. A SchedulerException from reformatting or parsing
     * the reply is not caught here.
     */
    public FlowInfo getFlowInfo(String flowDefId, String instanceId, boolean runNow) throws SchedulerException {
        String authRequestString = "getFlow_;_" + flowDefId + "_;_" + runNow + "_;_" + instanceId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowInfo_" + uniqueID);
        FlowInfo flowInfo = null;
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowInfo_" + uniqueID);
            if (msg != null) {
                String serverReturnMsg = ((TextMessage) msg).getText();
                flowInfo = XMLFactory.initFlowInfoFromXML(JFSScheduleManager.formatDatFlowForFlowInfo(serverReturnMsg));
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return flowInfo;
    }

    /**
     * A reply is parsed only if it contains "_;_"; anything else, an empty reply included, gives
     * null. SchedulerException from parsing is not caught here.
     */
    public SASJFSProperties getFlowProperties() throws SchedulerException {
        // setup the request
        String authRequestString = "getFlowProp_;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowProp_" + uniqueID);
        SASJFSProperties sasjfsProps = null;
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowProp_" + uniqueID);
            if (msg != null) {
                String props = ((TextMessage) msg).getText();
                if (props.contains("_;_")) {
                    sasjfsProps = SASJFSProperties.getPropertiesFromString(props);
                }
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return sasjfsProps;
    }

    /**
     * Wire order is flow definition id, history text, instance id. The Boolean reply follows the
     * false-on-failure rule.
     */
    public boolean setFlowHistory(String flowDefId, String historyString, String instanceId) {
        // setup the request
        String authRequestString = "saveHistory_;_" + flowDefId + "_;_" + historyString + "_;_" + instanceId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "setFlowHistory_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "setFlowHistory_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The reply comes on the bytes queue, and getChar turns it into characters one per byte. No
     * reply or a JMS error gives null, which getAuthorizationToken treats as not found.
     */
    public PasswordAuthentication retrieveAuthorization(String user) {
        PasswordAuthentication auth = null;
        // setup the request
        String authRequestString = "currentUser_;_" + user;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "retrieveAuthorization_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_bytesQueue, m_id, "retrieveAuthorization_" + uniqueID);
            if (msg == null) {
                return null;
            }
            auth = new PasswordAuthentication(user, getChar(msg));
            return auth;
        } catch (JMSException e) {
            m_logger.debug(e);
            return null;
        }
    }

    /**
     * jobId is sent in decimal after the flow name, and the Boolean reply is read from the check
     * queue.
     */
    public boolean addRunningJobInstance(String flowName, int jobId) {
        // setup the request
        String authRequestString = "postRunningJobInst_;_" + flowName + "_;_" + jobId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "addRunningJobInstance_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "addRunningJobInstance_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Mirror of addRunningJobInstance with the removeRunningJobInst command.
     */
    public boolean removeRunningJobInstance(String flowName, int jobId) {
        // setup the request
        String authRequestString = "removeRunningJobInst_;_" + flowName + "_;_" + jobId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "removeRunningJobInstance_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "removeRunningJobInstance_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The job is sent in its own serialized form after the flow id.
     */
    public boolean setJobHistory(String flowId, SASJFSJobInfo sasJFSJobInfo) {
        // setup the request
        String authRequestString = "postJobHistory_;_" + flowId + "_;_" + sasJFSJobInfo.toSerializedForm();
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "postJobHistory_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "postJobHistory_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The flow state is returned as the server's raw reply text, or "" when there is no reply.
     */
    public String getFlowState(String flowId) {
        // setup the request
        String authRequestString = "flowstate_;_" + flowId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "getFlowState_" + uniqueID);
        String serverReturnMsg = "";
        try {
            Message msg = receiveRequestFromServer(m_stringQueue, m_id, "getFlowState_" + uniqueID);
            if (msg != null) {
                serverReturnMsg = ((TextMessage) msg).getText();
            }
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return serverReturnMsg;
    }

    /** Answers the service that this flow instance took its state (answer: FLOWINSTSUSPENDED or FLOWINSTRESUMED). */
    public boolean answerFlowState(String answer, String flowInst) {
        // setup the request
        String authRequestString = answer + flowInst;
        // No separator is inserted between answer and flowInst, so answer must already carry any
        // separator the server expects.
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "answerFlowState_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "answerFlowState_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * The request carries an empty argument between two separators. No reply counts as false.
     */
    public boolean isHA() {
        String authRequestString = "isHA_;__;_";
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "isHA_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "isHA_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Differs from verifyFlowScheduled only in the command name and reply key; both read a Boolean
     * from the check queue.
     */
    public boolean isScheduled(String flowId) {
        String authRequestString = "isScheduled_;_" + flowId;
        String uniqueID = UUID.randomUUID().toString();
        sendRequestToServer(authRequestString, m_id, "isScheduled_" + uniqueID);
        try {
            Message msg = receiveRequestFromServer(m_checkQueue, m_id, "isScheduled_" + uniqueID);
            if (msg == null) {
                return false;
            }
            return getBoolean(msg);
        } catch (JMSException e) {
            m_logger.debug(e);
        }
        return false;
    }

    /**
     * Credentials are sought only when the flow's job execution provider is REST or Launcher, case
     * ignored; any other type returns an empty list. The server's answer, when present, comes
     * first, followed by matching authinfo entries in file order.
     */
    public static List<PasswordAuthentication> getAuthorizationToken(FlowInfo flowInfo, String user, JMSClientSupport client) {
        List<PasswordAuthentication> paList = new ArrayList<PasswordAuthentication>();
        String type = flowInfo.getScheduler().getJobExecutionProviderDataBinding();
        if (type.equalsIgnoreCase("REST") || type.equalsIgnoreCase("Launcher")) {
            client.m_logger.debug("The following user's authorization is attempting to be retrieved: " + user);
            PasswordAuthentication pa = client.retrieveAuthorization(user);
            if (pa != null) {
                paList.add(pa);
                client.m_logger.debug("Authorization found in metadata.");
            }
            List<PasswordAuthentication> paAuthList = getPasswordFromAuthFile(flowInfo.getScheduler(), user);
            for (int i = 0; i < paAuthList.size(); i++) {
                paList.add(paAuthList.get(i));
            }
        }
        if (paList.isEmpty()) {
            client.m_logger.debug("Authorization not found in metadata or authinfo file.");
        }
        return paList;
    }

    /**
     * For a StreamMessage it reads the next boolean in the stream. For an ObjectMessage it casts
     * the payload. Anything else is parsed from its text, or from toString for other types, by
     * Boolean's rule: true only for "true" with case ignored, so "yes" or "1" give false.
     */
    public static Boolean getBoolean(Message msg) throws JMSException {
        if (msg instanceof StreamMessage) {
            return new Boolean(((StreamMessage) msg).readBoolean());
        }
        if (msg instanceof ObjectMessage) {
            return (Boolean) ((ObjectMessage) msg).getObject();
        }
        try {
            return new Boolean(msg instanceof TextMessage ? ((TextMessage) msg).getText() : msg.toString());
        } catch (RuntimeException rte) {
            try {
                // The exception thrown here is caught by the handler just below, so a
                // RuntimeException from the text branch ends as a debug log and a FALSE result
                // instead of propagating.
                throw (JMSException) new JMSException(rte.toString()).initCause(rte);
            } catch (Throwable e) {
                Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
                LOGGER.debug(e.getMessage());
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Reads a BytesMessage or StreamMessage to its end and widens each byte to a char from 0 to
     * 255. For example, byte -23 becomes char 233. Any other message type, text messages included,
     * gives an empty array.
     */
    public static char[] getChar(Message msg) throws JMSException {
        char[] charArray = new char[0];
        if (msg instanceof BytesMessage) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[4096];
            int byteCount;
            // readBytes fills up to 4096 bytes per call and returns -1 once the body is used up.
            // Only byteCount bytes of a short final chunk are written.
            while ((byteCount = ((BytesMessage) msg).readBytes(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, byteCount);
            }
            try {
                baos.close();
            } catch (IOException ioe) {
                try {
                    throw (JMSException) new JMSException(ioe.toString()).initCause(ioe);
                } catch (Throwable e) {
                    Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
                    LOGGER.debug(e.getMessage());
                    return charArray;
                }
            }
            byte[] byteArray = baos.toByteArray();

            charArray = new char[byteArray.length];
            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 255 stops negative bytes from sign-extending: without it, -23 would
                // become char 65513.
                charArray[i] = (char) (byteArray[i] & 255);
            }
        } else if (msg instanceof StreamMessage) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[4096];
            int byteCount;
            // For a StreamMessage this reads the byte-array field at the current position, in
            // chunks, until -1.
            while ((byteCount = ((StreamMessage) msg).readBytes(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, byteCount);
            }
            try {
                baos.close();
            } catch (IOException ioe) {
                try {
                    throw (JMSException) new JMSException(ioe.toString()).initCause(ioe);
                } catch (Throwable e) {
                    Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
                    LOGGER.debug(e.getMessage());
                    return charArray;
                }
            }
            byte[] byteArray = baos.toByteArray();

            charArray = new char[byteArray.length];
            for (int i = 0; i < byteArray.length; i++) {
                charArray[i] = (char) (byteArray[i] & 255);
            }
        }
        return charArray;
    }

    /**
     * Looks for an authinfo file in ssi's auth-info directory, or in the user's home when that
     * directory is null, empty or the text "null". Outside Windows the file is ".authinfo"; on
     * Windows "_authinfo" is tried first and ".authinfo" second. Each matching line adds a
     * PasswordAuthentication with that line's password. Errors are logged, and whatever was
     * collected by then is returned.
     */
    private static List<PasswordAuthentication> getPasswordFromAuthFile(SchedulerServerInfo ssi, String user) {
        Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);

        String directory = ssi.getAuthInfo();
        List<PasswordAuthentication> paList = new ArrayList<PasswordAuthentication>();
        String gridHost = "";
        // gridHost stays "" when no REST path is set. A line without a host value then passes the
        // host test, since getParameterValue also returns "".
        if (ssi.getRestAPIPath() != null) {
            URI gridURI = URI.create(ssi.getRestAPIPath());
            gridHost = gridURI.getHost();
        }
        if (directory == null || directory.equalsIgnoreCase("null")
            || directory.isEmpty()) {
            directory = System.getProperty("user.home");
        }

        /* if OS is Unix based then use .authinfo
            if OS is Windows then use _authinfo or .authinfo
        */
        String file = "/.authinfo";
        String filename = directory + file;
        String filename2 = null;
        // Lower-casing lets any os.name containing "Windows", in any case, select the Windows file
        // names.
        String osName = System.getProperty("os.name")
            .toLowerCase();
        if (osName.contains("windows")) {
            file = "/_authinfo";
            filename2 = filename;
            filename = directory + file;
            LOGGER.debug("The authorization file is being retrieved from the following location: " + filename);
        }
        try {
            File temp = new File(filename);
            if (!temp.exists()) {
                LOGGER.debug("The authorization file was not found, searching secondary location: " + filename2);
            }
            // The secondary name is set only on Windows, so elsewhere a missing primary file is
            // not replaced.
            if (!temp.exists() && filename2 != null) {
                temp = new File(filename2);
                if (!temp.exists()) {
                    LOGGER.debug("The authorization file was not found in any location searched");
                }
            }
            // The file is read only when this process cannot write to it. A writable file is
            // skipped with a warning.
            if (!temp.canWrite()) {
                LOGGER.debug("Valid Authorization file found.");
                BufferedReader reader = new BufferedReader(new FileReader(temp.getAbsolutePath()));
                String line;
                LOGGER.debug("Authorization reader established");
                while ((line = reader.readLine()) != null) {
                    LOGGER.debug("Reading line.");
                    // A user matches either as written or wrapped in double quotes, case ignored,
                    // so user u1 matches both u1 and "u1".
                    if (getParameterValue(line, "host")
                        .equalsIgnoreCase(gridHost)
                            && (getParameterValue(line, "user")
                            .equalsIgnoreCase("\"" + user + "\"") || getParameterValue(line, "user").equalsIgnoreCase(user))) {
                        LOGGER.debug("Authorization found");
                        paList.add(new PasswordAuthentication(user, getParameterValue(line, "password")
                            .toCharArray()));
                    }
                    // Any line containing "default" anywhere, with the user matching, also adds
                    // that line's password.
                    if (line.contains("default")
                            && (getParameterValue(line, "user")
                            .equalsIgnoreCase("\"" + user + "\"") || getParameterValue(line, "user").equalsIgnoreCase(user))) {
                        LOGGER.debug("Authorization found");
                        paList.add(new PasswordAuthentication(user, getParameterValue(line, "password")
                            .toCharArray()));
                    }
                    // The remaining checks only write debug lines; they add nothing to the list.
                    if (line.contains("default")) {
                        LOGGER.debug("Default value found in line: true");
                        LOGGER.debug("User found in line: [" + getParameterValue(line, "user") + "] looking for: " + user);
                    } else {
                        LOGGER.debug("Default value found in line: false");
                        LOGGER.debug("User found in line: [" + getParameterValue(line, "user") + "] looking for: " + user);
                    }
                    if (getParameterValue(line, "user")
                            .equalsIgnoreCase("\"" + user + "\"") || getParameterValue(line, "user").equalsIgnoreCase(user)) {
                        LOGGER.debug("User found in line: true");
                    }
                }
                reader.close();
            } else {
                LOGGER.warn("Authinfo file was not found or does not have correct permissions. If using authinfo for authentication make sure file is in user home directory and permissions are not writable.");
            }
        } catch (Exception e) {
            LOGGER.debug("Exception occurred trying to read: " + file);
            LOGGER.error(e);
        }
        return paList;
    }

    /**
     * Returns the word after the first occurrence of parameter, assuming exactly one space before
     * it. In the line host gridA user "u1" password p1, "host" gives gridA and "user" gives "u1"
     * with its quotes. parameter is used as a split pattern and can match inside a longer word. No
     * occurrence, or a remainder without a space, gives "".
     */
    private static String getParameterValue(String line, String parameter) {
        String value = "";
        if (line.contains(parameter)) {
            line = line.split(parameter)[1];
            if (line.contains(" ")) {
                value = line.split(" ")[1];
            }
        }
        return value;
    }
}
