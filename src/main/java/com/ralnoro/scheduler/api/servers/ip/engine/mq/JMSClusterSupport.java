/*
 * Runs cluster coordination for a scheduler node over JMS. A shared topic elects one master and
 * carries keep-alive pings and shared user and session data, while a request queue and a response
 * queue let any node call operations that only the master executes. setManager triggers
 * initialize, which connects to JNDI and JMS with retries, starts the election on eligible nodes
 * and launches a response thread that completes waiting callers through mResponderMap. A single
 * utility timer drives the election: a watchdog restarts it whenever no ping arrives within
 * mClusterTimeout, and a realization task settles it after mMasterWaitTime in favour of the node
 * with the earliest start time. The elected node runs a service thread that takes requests tagged
 * with its cluster ID, mostly runs them on a thread pool, and answers with the caller's node ID
 * and request ID so the reply reaches the right waiting thread.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.entities.GUID;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionContext;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProviderBase;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowInstance;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.IPUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.MasterServer;
import com.ralnoro.scheduler.api.servers.ip.engine.PredefinedCalendar;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningJob;
import com.ralnoro.scheduler.api.servers.ip.engine.ScheduleIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlowIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.jgroups.ResponseHolder;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.ThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.jms.JmsException;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * The JMSClusterSupport is a cluster support module that uses a JMS Topic
 * for synchronization and intercommunication.
 */
public class JMSClusterSupport extends ClusterSupport
{
    //queue names for cluster communication
    /** Name of the JMS topic used for <tt>ClusterSupport</tt> communication. */
    public static final String Topic_Cluster = "jms/scheduler.pip.clusterTopic";

    /** Name of the JMS queue used for <tt>ClusterSupport</tt> master access requests. */
    public static final String Queue_ClusterRequest =
        "jms/scheduler.pip.clusterRequestQueue";

    /** Name of the JMS queue used for <tt>ClusterSupport</tt> master access responses. */
    public static final String Queue_ClusterResponse =
        "jms/scheduler.pip.clusterResponseQueue";

    /** ClusterSupport operation name. */
    public static final String Op_StartFindMaster = "Op_StartFindMaster";

    /** ClusterSupport operation name. */
    public static final String Op_NodeInfo = "Op_NodeInfo";

    /** ClusterSupport operation name. */
    public static final String Op_MasterPing = "Op_MasterPing";

    /** ClusterSupport operation name. */
    public static final String Op_MasterSharedData = "Op_MasterSharedData";

    /**
     * The system property used to obtain the master realization wait
     * delay from the system properties (that is, via <tt>-D</tt>).
     */
    public static final String Cluster_Master_Wait_Key = "sas.dip.MasterWaitTimeMS";

    /**
     * The system property used to obtain the master node timeout
     * from the system properties (that is, via <tt>-D</tt>).  If the
     * master node appears to be down for longer than this period, then a new
     * node will become the master.
     */
    public static final String Cluster_Timeout_Key = "sas.dip.ClusterTimeoutMS";

    /**
     * True if this node may become the master.
     */
    protected boolean mIsEligibleMaster;

    //message properties
    /** JMS message property name. */
    protected static final String MasterKey = "MasterKey";

    /** JMS message property name. */
    protected static final String SessionKey = "SessionKey";

    /** JMS message property name. */
    protected static final String UserKey = "UserKey";

    //true if this node is the master
    /** Flag which is true if this node is the master. */
    protected volatile boolean mIsMaster;

    //references to queue resources
    private JmsTemplate mRequestQueue;
    /**
     * Template for the response queue. The master sends every reply here, and each node's response
     * thread takes only messages whose clusterNodeID matches its own node ID. initJMS rebuilds it
     * and cleanupJMSObjects sets it to null.
     */
    private JmsTemplate mResponseQueue;
    
    //references to topic resources
    /** JMS resource, the topic, used for passing cluster control messages. */
    protected JmsTemplate mClusterTopic;

    /**
     * Connection that owns mTopicSession and so the publisher. initJMSTopic creates it only on
     * master-eligible nodes and starts it after the listener container; cleanupJMSTopic closes it
     * and sets it to null.
     */
    protected TopicConnection mTopicConnection;
    
    /** JMS resource, the topic session. */
    protected TopicSession mTopicSession;

    /**
     * Publisher for every broadcast this node sends: election announcements, node start times,
     * master pings and shared data. It is null on nodes that cannot become master and after
     * cleanupJMSTopic. Callers use it right after safeCreateMapMessage, which rebuilds the topic
     * resources when the session is gone.
     */
    protected TopicPublisher mClusterTopicProducer;
    
    /** JMS resource, the consumer listening to the topic. */
    protected DefaultMessageListenerContainer mClusterTopicConsumer;

    //references to internal queue management
    /** For sending cluster control messages. */
    protected ConnectionFactory mTopicFactory;

    /**
     * Factory behind both queue templates. initJMSContext looks it up and wraps it with
     * credentials when the configuration supplies them; cleanupJMSObjects clears it, so each
     * initJMS attempt looks it up again.
     */
    protected ConnectionFactory mQueueFactory;

    //thread used to respond to queue requests
    /** Thread used to respond to Master requests when a master node. */
    protected Thread mMasterServiceThread;

    /** Thread used to process responses from the Master node. */
    protected Thread mResponseThread;

    //the global cluster ID, same for all servers in the cluster
    /** Unique ID of this cluster, same for all nodes. */
    protected String mClusterID;

    //thread safety -- true if this node has been shut down
    protected boolean mShuttingDown = false;

    /** An internal ID for this node.  Used to ensure requests from this node are handled by the Master. */
    protected String mNodeID;

    /**
     * Configuration passed to the constructor. initJMSContext reads it on every connection attempt
     * to build the JNDI context and to decide whether the factories get credentials.
     */
    private Properties mConfiguration;

    /** Start time of this node; the node with the earliest start time becomes the master. */
    protected long mServerStartTime;

    /** Time-to-live for the current master node.  After which time, nodes become eligible to assume mastership. */
    protected long mClusterTimeout = 25000;

    /** Time a node should wait for master responses before assuming mastership. */
    protected long mMasterWaitTime = 8000;

    /** Task that finishes master determination once the wait time has elapsed. */
    protected TimerTask mMasterDelayTask;

    //used to determine when the master server has gone away
    protected TimerTask mMasterAliveTask;

    //used by master server to periodically update other servers with its existence
    protected TimerTask mMasterPingTask;

    //this timer is used for master determination and keep-alive tasks
    protected Timer mUtilityTimer;
    

    
    /**
     * Static lock shared by every instance in the JVM. initJMSTopic and cleanupJMSTopic hold it,
     * so topic connections are never built and torn down at the same time, even by different
     * cluster support objects.
     */
    public static final Object GlobalJMSSyncObject = new Object();

    /** Serialized session data shared across the cluster, keyed by session ID. */
    protected Map<String, String> mSessionMap;

    /** Serialized user data shared across the cluster, keyed by user ID. */
    protected Map<String, String> mUserMap;
    
    
    /**
     * Constructs an object that initializes itself and starts the search
     * for a Master server.
     */
    public JMSClusterSupport(Properties configuration, String clusterName, boolean canBeMaster)
    {
      // The constructor only records settings and reads timing properties; no JMS work happens
      // until setManager calls initialize. The eligibility flag set here later decides whether
      // topic resources are built and whether this node takes part in elections.
      mIsEligibleMaster = canBeMaster;
      mConfiguration = configuration;

      // set the local node ID, used to route responses
      // back to this node
      mNodeID = GUID.newGUID();

      // This node advertises its construction time in Op_NodeInfo. The smallest time wins the
      // election, so a node that started earlier outranks one that started later.
      mServerStartTime = System.currentTimeMillis();

      // Mastership starts off. Only updateMasterStatus turns it on, after an election names this
      // node.
      mIsMaster = false;
      // The cluster name also acts as a filter. Broadcasts whose CallbackServer property differs
      // are ignored, and the master service thread takes only requests that carry this value.
      mClusterID = clusterName;

      // Maps pending request GUIDs to their holders. It must exist before the response thread
      // starts so that setResponse can find waiting callers.
      mResponderMap = new HashMap<String, ResponseHolder>();

      // One timer thread runs every election, watchdog and ping task. cleanup cancels it, which
      // stops all of them at once.
      mUtilityTimer = new Timer();

      // The default master wait is 8000 ms, doubled to 16000 ms when the RecoverOnTimerFailure
      // system property is present. An explicit wait-time property overrides either default.
      long value = 8000;
      if (System.getProperty("sas.dip.RecoverOnTimerFailure") != null)
      {
          value = 16000;
      }
      // setMasterWaitTimeout ignores values under 1000. A property of 500, for example, leaves the
      // default in place.
      setMasterWaitTimeout(IPUtilities.getLongValue(
              System.getProperties(), Cluster_Master_Wait_Key, value, getLogger()));
      getLogger().logMessage(Level.FINE, "MasterWaitTimeout: " + mMasterWaitTime);
      // The cluster timeout defaults to 25000 ms. It sets the watchdog delay and, halved, the ping
      // period, so 25000 gives a ping every 12500 ms.
      setClusterTimeout(IPUtilities.getLongValue(System.getProperties(), 
                  Cluster_Timeout_Key, 25000, getLogger()));
      getLogger().logMessage(Level.FINE, "ClusterTimeout: " + mClusterTimeout);
    }

    /**
     * Returns the random per-node GUID. It is this node's identity in elections and the selector
     * value that routes responses back to it.
     */
    public String getNodeID()
    {
        return mNodeID;
    }
    
    /**
     * Returns the cluster name shared by all nodes. Replies to CreateSession carry it as
     * CallbackServer.
     */
    public String getClusterID()
    {
        return mClusterID;
    }

    /**
     * Attaching the manager starts the node. After the superclass stores the manager, initialize
     * connects to JMS, runs the election and starts the response thread. This call can block for
     * many minutes of retries while JMS is unavailable.
     */
    @Override
    protected void setManager(FlowManager manager)
    {
        super.setManager(manager);
        getLogger().logMessage(Level.FINE, 
                "DIP: JMS Cluster node initializing id: " + 
                getNodeID() + " in cluster: " + getClusterID());
        initialize();
    }

    /**
     * Init's the JMS objects needed for functionality.
     * Should be called once after construction. 
     */
    protected void initJMS(int attempts)
    {
        // A non-positive attempt count is raised to one, so one retry always follows the first
        // failure. With N attempts the loop makes up to N+1 tries before it throws.
        if (attempts <= 0)
        {
            attempts = 1;
        }
        // Seconds to sleep between failed attempts. With the 60 attempts that initialize asks for,
        // this gives 61 tries spread over about 30 minutes of waiting.
        final int SLEEP_TIME = 30;
        
        //log every 2 minutes (in format for SLEEP_TIME of 30)
        final int LOG_MESSAGE_PER_TRIES = 4;
        
        InitialContext jmsContext;
        // Counts failures, and the loop throws once the count exceeds attempts. For example,
        // attempts of 1 means the second failure throws, after one 30-second sleep.
        int retryCount = 0;
        while (true)
        {
            // Each pass first closes whatever an earlier pass or a connection failure left open.
            // It then clears mIsMaster, so the next updateMasterStatus that names this node runs
            // the full newly-master setup again.
            try 
            {
                //re-initializing
                cleanupJMSObjects();
                
                //should not be the master now
                mIsMaster = false;
                
                // Resolves both connection factories. A NamingException here goes to the retry
                // handling below.
                jmsContext = initJMSContext();
                
                // initialize the request queue, ready for producers
                mRequestQueue = new JmsTemplate(mQueueFactory);
                JMSExecutionProvider.configureQueue(jmsContext, mRequestQueue, Queue_ClusterRequest,
                        getLogger());
                // Receives block for at most 5 seconds, so the response and service threads come
                // back regularly to check mShuttingDown. Messages live for 30 minutes (1800000 ms)
                // and are not persisted. Explicit QoS must be enabled for the template to apply
                // the time-to-live and delivery-mode settings.
                mRequestQueue.setReceiveTimeout(5000L);
                mRequestQueue.setTimeToLive(1800000);
                mRequestQueue.setExplicitQosEnabled(true);
                mRequestQueue.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

                // initialize the response queue, ready for producers
                mResponseQueue = new JmsTemplate(mQueueFactory);
                // The response queue gets the same receive timeout, lifetime and delivery settings
                // as the request queue.
                JMSExecutionProvider.configureQueue(jmsContext, mResponseQueue, Queue_ClusterResponse,
                        getLogger());
                mResponseQueue.setReceiveTimeout(5000L);
                mResponseQueue.setTimeToLive(1800000);
                mResponseQueue.setExplicitQosEnabled(true);
                mResponseQueue.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

                //init the topic and the producers
                initJMSTopic(jmsContext);

                // Reached only when every lookup and the topic setup succeeded.
                break;
            } 
            catch (NamingException e) 
            {
                // JNDI failures are retried until the count exceeds attempts, then rethrown as
                // IllegalStateException with the cause attached.
                if (++retryCount > attempts)
                {
                    throw new IllegalStateException("Failed to lookup required JMS objects in JNDI.", e);
                }
            }
            catch (JMSException e)
            {
                // JMS failures follow the same retry count and are then wrapped the same way.
                if (++retryCount > attempts)
                {
                    throw new IllegalStateException("Failed to initialize required JMS objects.", e);
                }
            }
            catch (IllegalStateException e)
            {
                // initJMSTopic also raises IllegalStateException when a connection, session or
                // publisher comes back null, so those cases use the same retry count.
                if (++retryCount > attempts)
                {
                    throw e;
                }
            }
            
            //sleep between attempts, if not successful
            try
            {
                // An interrupt during the pause is swallowed, and the next attempt simply starts
                // early.
                Thread.sleep(SLEEP_TIME * 1000);
            }
            catch (InterruptedException ex)
            {
                //ignore
            }
            
            //write an info message to the log that say we're still trying
            if ((retryCount % LOG_MESSAGE_PER_TRIES) == 0)
            {
                // With a 4-try interval and a 30-second pause, an INFO line appears after failures
                // 4, 8, 12 and so on, about every two minutes.
                getLogger().logMessage(Level.INFO, 
                        "Have received " + retryCount + " failures attempting to initialize required JMS objects " +
                        "for Distributed-IP scheduler.");
            }
        }
        
        getLogger().logMessage(Level.INFO, 
                "Successfully initialized required JMS objects for Distributed-IP scheduler (cluster support).");
    }
    
    /**
     * Initializes the JMS context, returns it, and configures the 
     * connection factories.
     * 
     * @throws NamingException
     */
    private InitialContext initJMSContext() throws NamingException
    {
        // Builds the JNDI context from the configuration and resolves the queue and topic
        // factories, each with its own JNDI name and fallback. The context is returned so callers
        // can use it to look up destinations.
        InitialContext jmsContext = JMSExecutionProvider.
            initializeJMSContext(mConfiguration);
        
        // Connection factories for queue and topic
        mQueueFactory = JMSExecutionProvider.getFactory(jmsContext,
            "jms/QueueConnectionFactory", 
            JMSExecutionProvider.Queue_Factory_Simple);
        mTopicFactory = JMSExecutionProvider.getFactory(jmsContext,
            "jms/TopicConnectionFactory", 
            JMSExecutionProvider.Topic_Factory_Simple);
        
        //Need to create authenticated connections
        if (JMSExecutionProvider.areCredentialsProvided(
            mConfiguration))
        {
            // When credentials are configured, both factories are replaced by secured versions
            // before any connection is opened from them.
            mQueueFactory = JMSExecutionProvider.
                configureSecurity(mQueueFactory, 
                    mConfiguration);
            mTopicFactory = JMSExecutionProvider.
                configureSecurity(mTopicFactory, 
                    mConfiguration);
        }
        return jmsContext;
    }

    /**
     * Builds the broadcast side on master-eligible nodes: a connection, a publishing session with
     * its publisher, and a listener container that hands every topic message to
     * processBroadcastMessage. Nodes that cannot become master get none of this, so they neither
     * send nor receive broadcasts. Both the instance monitor and the static lock are held, so a
     * rebuild never overlaps a cleanup or another instance.
     */
    private synchronized void initJMSTopic(InitialContext jmsContext)
        throws JMSException, NamingException
    {
        synchronized (GlobalJMSSyncObject)
        {
            // An existing session is probed by creating a throwaway message. If that works, the
            // resources are kept as they are; any failure falls through to a full teardown and
            // rebuild.
            if (mTopicSession != null)
            {
                try
                {
                    //check the state of the connection
                    mTopicSession.createMapMessage();
                    return;
                }
                catch (Exception ex)
                {
                    //cleanup and init again
                }
            }
            
            // Everything is torn down first, so a half-built or closed set of resources is never
            // mixed with new ones.
            cleanupJMSTopic();
            
            if (mIsEligibleMaster)
            {
                // Open the topic connection
                mTopicConnection =
                    (TopicConnection) mTopicFactory.createConnection();
                // A null connection becomes an IllegalStateException, which initJMS counts as a
                // failed attempt.
                if (mTopicConnection == null)
                {
                    throw new IllegalStateException("Failed to create JMS topic connection.");
                }

                // Note this is only created for 'eligible' masters
                mClusterTopic = new JmsTemplate(mTopicFactory);
                // A non-transacted session with automatic acknowledgement. It backs the publisher
                // used for all outgoing broadcasts.
                mTopicSession =
                        mTopicConnection.createTopicSession(false,
                                Session.AUTO_ACKNOWLEDGE);
                if (mTopicSession == null)
                {
                    throw new IllegalStateException("Failed to create JMS topic session.");
                }
                
                //Used for broadcast messages
                Topic broadcastTopic = JMSExecutionProvider.configureTopic(jmsContext, mClusterTopic,
                    mTopicSession, Topic_Cluster, getLogger());
                // Publisher bound to the cluster topic resolved just above.
                mClusterTopicProducer = mTopicSession.createPublisher(broadcastTopic);
                if (mClusterTopicProducer == null)
                {
                    throw new IllegalStateException("Failed to create broadcast JMS topic publisher.");
                }
                // Broadcasts expire after ten minutes (600000 ms) and are not persisted. Stale
                // election or ping messages are therefore not replayed to nodes that connect much
                // later.
                mClusterTopicProducer.setTimeToLive(600000);
                mClusterTopicProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                
                // A second session is used only to resolve the topic for the listener container.
                // The container manages its own connections from mTopicFactory.
                TopicSession consumerSession = 
                    mTopicConnection.
                        createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                if (consumerSession == null)
                {
                    throw new IllegalStateException(
                        "Failed to create JMS topic session.");
                }
                
                final Topic broadcastTopic1 = JMSExecutionProvider.configureTopic(jmsContext,
                    mClusterTopic, consumerSession, Topic_Cluster, getLogger());
                // The container calls processBroadcastMessage on its own threads for every topic
                // message. Because no-local delivery is not turned on, this includes messages this
                // node publishes itself.
                mClusterTopicConsumer = new DefaultMessageListenerContainer();
                mClusterTopicConsumer.setConnectionFactory(mTopicFactory);
                mClusterTopicConsumer.setDestination(broadcastTopic1);
                mClusterTopicConsumer.setMessageListener(new MessageListener()
                {
                    public void onMessage(final Message msg)
                    {
                        processBroadcastMessage(msg);
                    }
                });
                // afterPropertiesSet must run before start so the container initializes from the
                // settings given above.
                mClusterTopicConsumer.afterPropertiesSet();
                mClusterTopicConsumer.start();

                // start the topic connection (after everything is
                // initialized)
                mTopicConnection.start();

                // give the connection a moment before publishing
                try
                {
                    // Pauses one second after starting so the subscription is in place before the
                    // caller's first publish, such as the election announcement.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the broadcast resources in the order connection, session, publisher, listener
     * container. Each failure is swallowed so one broken object does not stop the rest from
     * closing. Afterwards every topic field is null, which safeCreateMapMessage treats as a signal
     * to reconnect.
     */
    private synchronized void cleanupJMSTopic()
    {
        synchronized (GlobalJMSSyncObject)
        {
            try
            {
                if (mTopicConnection != null)
                {
                    mTopicConnection.close();
                }
            }
            catch (Exception ex)
            {
                // ignore
            }
            try
            {
                if (mTopicSession != null)
                {
                    mTopicSession.close();
                }
            }
            catch (Exception ex)
            {
                // ignore
            }
            try
            {
                if (mClusterTopicProducer != null)
                {
                    mClusterTopicProducer.close();
                }
            }
            catch (Exception ex)
            {
                // ignore
            }
            try
            {
                if (mClusterTopicConsumer != null)
                {
                    mClusterTopicConsumer.stop();
                    mClusterTopicConsumer.shutdown();
                }
            }
            catch (Exception ex)
            {
                // ignore
            }
            // The fields are nulled even when closing failed, so the next initJMSTopic always
            // builds fresh objects.
            mClusterTopicConsumer = null;
            mTopicConnection = null;
            mClusterTopicProducer = null;
            mClusterTopic = null;
            mTopicSession = null;
        }
    }

    /**
     * Drops all JMS state so initJMS can start from scratch. The topic side is closed; the queue
     * templates and factories are simply forgotten and rebuilt on the next initJMS pass.
     */
    private synchronized void cleanupJMSObjects()
    {
        //close all of the objects that must be closed, ignore all of the
        //errors.  This will be called after connection errors and likely the
        //objects below have open connections that must be closed before they
        //can be re-initialized
        cleanupJMSTopic();
        mRequestQueue = null;
        mResponseQueue = null;
        mTopicFactory = null;
        mQueueFactory = null;
    }
    
    
    

    /**
     * Initializes this object by starting the Master determination process.
     */
    protected void initialize()
    {
        // Blocks until JMS is ready or the retries run out. If they run out, IllegalStateException
        // propagates out of setManager.
        initJMS(60); //this will retry every 30 seconds for up to 30 minutes
        
        // Only eligible nodes announce an election. A failure to publish is only logged, because
        // startMasterDetermination has already armed a watchdog that retries later.
        if (mIsEligibleMaster)
        {
            try
            {
                startMasterDetermination();
            }
            catch (Exception e)
            {
                getLogger().logMessage(Level.WARNING, e);
            }
        }

        //create the thread to serve cluster requests
        createResponseThread();
    }

    /**
     * Initiates the Master determination process.  This is usually performed during initialization, but
     * can be replayed to find a new master.  It involves using the topic to send messages to other
     * members indicating that a Master should be determined.  Specifically, a response with this node's
     * startup time is required.
     */
    protected void startMasterDetermination()
        throws JMSException, NamingException
    {
        // A node already collecting start times does not start another round. Otherwise the
        // running minimum is reset so that only replies to this round count.
        synchronized (this)
        {
            if (mDeterminingMaster)
            {
                getLogger().logMessage(Level.FINE, "Canceling start master determination; already in progress: " + mClusterID + ":" + mNodeID);
                return;
            }
    
            //initialize variables
            mEarliestMasterName = null;
            mEarliestMasterTime = Long.MAX_VALUE;
        }
        // The finally block arms the watchdog whether or not the publish succeeds. If no ping
        // arrives within mClusterTimeout (25000 ms by default), the election starts again.
        try
        {
            getLogger().logMessage(Level.FINE, "Starting to determine master: " + mClusterID + ":" + mNodeID);
            // The announcement carries the cluster ID, which receivers compare with their own, and
            // the current time in mainData. It reaches every eligible node, this one included, and
            // each receiver then publishes its own start time.
            synchronized (this)
            {
                // craft a message that announces the start of master determination
                MapMessage startMessage = safeCreateMapMessage();
                startMessage.setStringProperty("operation", Op_StartFindMaster);
                    //used to verify that the message is only read by nodes in the cluster
                startMessage.setStringProperty("CallbackServer", mClusterID);
                startMessage.setLongProperty("mainData", System.currentTimeMillis());
                mClusterTopicProducer.publish(startMessage);
            }
        }
        finally
        {
            //schedule task to re-start master determination if this fails
            getUtilityTimer().schedule(createMasterDeadTask(), mClusterTimeout);
        }
    }

    /**
     * Returns the single timer shared by all election and keep-alive tasks. After cleanup it has
     * been cancelled.
     */
    protected Timer getUtilityTimer()
    {
        return mUtilityTimer;
    }
    
    /**
     * Completes master determination and attempts to make this node the master.
     */
    protected void finishMasterDetermination()
    {
        // Runs from the realization task when the wait period expires. It locks the manager rather
        // than this object and clears the in-progress flag so isMasterServer can answer true
        // again. becomeMaster then acts on whichever node ID had the earliest start time.
        synchronized (getManager())
        {
            mDeterminingMaster = false;
            getLogger().logMessage(Level.FINE, "finishMasterDetermination(). mDeterminingMaster set to false: mNodeID" + mNodeID);
    
            //become the Master
            becomeMaster(true);
            // A node that did not win only logs here. becomeMaster has already released mastership
            // through updateMasterStatus.
            if (!isMasterServer())
            {
                getLogger().logMessage(Level.FINE, "This node is not the master (Master Determination): " + mClusterID + ":" + mNodeID);
            }
        }
    }

    /** The ID of the node whose start-up time is the earliest so far. */
    protected String mEarliestMasterName = null;

    /** The earliest startup time for any Master so far. */
    protected long mEarliestMasterTime = Long.MAX_VALUE;

    //true if the Master determination is in progress
    /** Flag used to prevent multiple simultaneous Master 
     * determination processes from running. */
    protected boolean mDeterminingMaster = false;

    /**
     * This method is the broadcast message listener.  It listens to messages and responds based on
     * the contents.  This method is used during master determination processing and also handles
     * master ping requests.
     * When the Master determination is occurring, other Masters will broadcast their details and the
     * earliest master determination will be updated.
     * When the master ping is encountered, based on the contents of the message, it is decided whether
     * the timer should be updated or the master determination process should be restarted.
     * @param msg Broadcast JMS Map Message.
     */
    protected void processBroadcastMessage(Message msg)
    {
        // Messages that arrive after cleanup are dropped before any property is read.
        synchronized (this)
        {
            if (mShuttingDown)
            {
                getLogger().logMessage(Level.FINE, "Shutting down: " + mClusterID + ":" + mNodeID);
                return;
            }
        }
        try
        {
            // Several clusters may share a topic. Anything whose CallbackServer differs from this
            // cluster's ID, including a missing value, is ignored.
            String pipServer = msg.getStringProperty("CallbackServer");
            getLogger().logMessage(Level.FINE, "JMSExecutionProvider.Tag_CallbackServer: " + pipServer);
            if ( !(mClusterID.equals(pipServer)) )
            {
                //sent from the wrong instance of a scheduler -- must ignore
                return;
            }
            String opName = msg.getStringProperty("operation");
            getLogger().logMessage(Level.FINE, "JMSMasterServer.Tag_Operation: " + opName);
            // Election start. Each node not already in a round joins it: it names itself the
            // provisional winner, broadcasts its start time and arms the realization task, so the
            // round closes mMasterWaitTime later. Example: A started at 1000 and B at 2000 both
            // publish. B sees 1000 < 2000 and switches to A, A sees 2000 and keeps itself, and
            // after the wait both settle on A.
            if (opName.equals(Op_StartFindMaster))
            {
                //another node is assuming Mastership, only accept this announcement
                //if this node is NOT in the middle of sending out master messages
                synchronized (this)
                {
                    // A node already in a round ignores further announcements, so repeated
                    // announcements do not extend or restart its round.
                    if (mDeterminingMaster)
                    {
                        getLogger().logMessage(Level.FINE, "Canceling master determination; already in progress: " + mClusterID + ":" + mNodeID);
                        return;
                    }
                }
                //send out our data with this message (instead of waiting for another message)
                getLogger().logMessage(Level.FINE, "Before sending out self info (Master Determination): " + mClusterID + ":" + mNodeID);
                synchronized (this)
                {
                    getLogger().logMessage(Level.FINE, "Setting mDeterminingMast to true: " + mClusterID + ":" + mNodeID);
                    // Setting the flag makes isMasterServer return false until the round finishes.
                    // This pauses master request handling on this node.
                    mDeterminingMaster = true;
                    mEarliestMasterName = mNodeID;
                    mEarliestMasterTime = mServerStartTime;
                }
                synchronized (this)
                {
                    // The reply carries this node's start time and ID. The sender also receives
                    // its own reply, which changes nothing because an equal time is not smaller.
                    MapMessage startMessage = safeCreateMapMessage();
                    startMessage.setStringProperty("operation", Op_NodeInfo);
                    startMessage.setLongProperty("mainData", mServerStartTime);
                    startMessage.setStringProperty("clusterNodeID", mNodeID);
                    startMessage.setStringProperty("CallbackServer", mClusterID);
                    mClusterTopicProducer.publish(startMessage);
                    getLogger().logMessage(Level.FINE, "Sending out self info (Master Determination): " + mClusterID + ":" + mNodeID);
                }

                //if no change within the master wait time, finish determination
                getUtilityTimer().schedule(createMasterRealizationTask(),
                        mMasterWaitTime);
            }
            else if (opName.equals(Op_NodeInfo))
            {
                //another node has sent its start time during master determination
                getLogger().logMessage(Level.FINE, "Receiving node info (Master Determination): " + mClusterID + ":" + mNodeID);
                // Keeps a running minimum over the start times heard in this round. The comparison
                // is strict, so on a tie the node recorded first stays.
                long nodeStartTime = msg.getLongProperty("mainData");
                synchronized (this)
                {
                    if ( (mEarliestMasterName == null) ||
                            (nodeStartTime < mEarliestMasterTime) )
                    {
                        mEarliestMasterName = msg.getStringProperty("clusterNodeID");
                        mEarliestMasterTime = nodeStartTime;
                        getLogger().logMessage(Level.FINE, "Updating proposed master (Master Determination): " + mClusterID + ":" + mNodeID + "  Earliest: " + mEarliestMasterName);
                    }
                }
            }
            else if (opName.equals(Op_MasterPing))
            {
                getLogger().logMessage(Level.FINEST, "Receiving master ping: " + mClusterID + ":" + mNodeID);
                // Each ping from a live master pushes the watchdog back by a full mClusterTimeout,
                // replacing the pending watchdog.
                synchronized (this)
                {
                    getUtilityTimer().schedule(createMasterDeadTask(), mClusterTimeout);
                    // If the ping comes from a node other than the one this node elected, or no
                    // master is recorded yet, the views disagree and a new election starts. The
                    // master's own ping matches its own recorded ID, so it starts nothing.
                    String currentMaster = msg.getStringProperty("clusterNodeID");
                    if ( (mEarliestMasterName == null) ||
                            (!mEarliestMasterName.equals(currentMaster)) )
                    {
                        // we now think we need to determine the master!
                        // initiate the master process
                        startMasterDetermination();
                    }
                }
            }
            else if (opName.equals(Op_MasterSharedData))
            {
                getLogger().logMessage(Level.FINE, "Receiving shared data from master: " + mClusterID + ":" + mNodeID);
                // Shared data from the master replaces both maps wholesale with the decoded user
                // and session entries. The node that sent the data receives it too.
                synchronized (this)
                {
                    mUserMap = Utilities.getMapFromEncodedString(msg.getStringProperty("mainData"));
                    mSessionMap = 
                        Utilities.getMapFromEncodedString(msg.getStringProperty("auxData1"));
                }
            }
        }
        catch (Exception ex)
        {
            //catch here, so JMS does not do anything with this
            getLogger().logMessage(Level.WARNING, ex);
        }
    }

    /**
     * Builds the watchdog that restarts the election when the master goes quiet. The previous
     * watchdog is cancelled first, so only the newest one can fire. Every ping received and every
     * election start re-arms it, so it fires only after a whole mClusterTimeout passes with
     * neither.
     */
    protected synchronized TimerTask createMasterDeadTask()
    {
        if (mMasterAliveTask != null)
        {
            mMasterAliveTask.cancel();
        }
        mMasterAliveTask = new TimerTask()
        {
            public void run()
            {
                // After cleanup the task exits quietly instead of publishing on torn-down
                // resources.
                synchronized (JMSClusterSupport.this)
                {
                    if (mShuttingDown)
                    {
                        return;
                    }
                }
                getLogger().logMessage(Level.FINE, "Master not heard from--find a master: "  + mClusterID);
                // Errors from the new election are only logged. startMasterDetermination arms
                // another watchdog in its finally block, so the retry continues.
                try
                {
                    // we now think we need to determine the master!
                    startMasterDetermination();
                }
                catch (Exception e)
                {
                    getLogger().logMessage(Level.WARNING, e);
                }
            };
        };
        return mMasterAliveTask;
    }


    /**
     * Returns a task used in the master determination process.  Specifically,
     * the process waits <tt>mMasterWaitTime</tt> for other masters to be realized.
     * Determination of the master is not decided until that time has elapsed,
     * following the last recorded determination of a master.
     */
    protected TimerTask createMasterRealizationTask()
    {
        // The previous delay task is cancelled before a new one is made, so only the most recently
        // scheduled deadline ends a round.
        getLogger().logMessage(Level.FINE, "createMasterRealizationTask. " +
                    "mMasterDelayTask is not null: " + (mMasterDelayTask != null));
        if (mMasterDelayTask != null)
        {
            //need to reset the timers, because info has changed
            mMasterDelayTask.cancel();
        }
        mMasterDelayTask = new TimerTask()
        {
            public void run()
            {
                // A shutdown check like the watchdog's, so a round that ends after cleanup does
                // nothing.
                synchronized (JMSClusterSupport.this)
                {
                    if (mShuttingDown)
                    {
                        getLogger().logMessage(Level.FINE, "mShuttingDown is true");
                        return;
                    }
                }
                getLogger().logMessage(Level.FINE, "Deadline reached for determining master: " + mClusterID + ":" + mNodeID);
                // The round is settled with whatever earliest node was recorded when the wait
                // expired.
                finishMasterDetermination();
            };
        };
        return mMasterDelayTask;
    }

    /**
     * A TimerTask that is only performed by the Master.  After a particular period, this node
     * sends a message to the topic indicating this node's current Master status.
     * @return The task that pings the Master.  Should be scheduled only on Master nodes.
     */
    protected TimerTask createMasterPingTask()
    {
        // The ping is a repeating task. Cancelling the old one keeps a node from running two ping
        // schedules at once after it regains mastership.
        if (mMasterPingTask != null)
        {
            mMasterPingTask.cancel();
        }
        mMasterPingTask = new TimerTask()
        {
            // Each run first checks isMasterServer. A node that lost the election or is in the
            // middle of a round skips the ping, but its schedule keeps running.
            public void run()
            {
                //fire an event on the topic to notify everyone I am the master
                if (isMasterServer())
                {
                    synchronized (JMSClusterSupport.this)
                    {
                        if (mShuttingDown)
                        {
                            getLogger().logMessage(Level.FINE, "mShuttingDown is true");
                            return;
                        }
                    }
                    try
                    {
                        getLogger().logMessage(Level.FINE, "Master sending ping: " + mClusterID + ":" + mNodeID);
                        synchronized (JMSClusterSupport.this)
                        {
                            // The ping names this node and carries the current time. Receivers
                            // compare the node ID with their elected master and reset their
                            // watchdogs.
                            MapMessage startMessage = safeCreateMapMessage();
                            startMessage.setStringProperty("operation", Op_MasterPing);
                            startMessage.setStringProperty("CallbackServer", mClusterID);
                            startMessage.setStringProperty("clusterNodeID", mNodeID);
                            startMessage.setLongProperty("mainData", System.currentTimeMillis());
                            mClusterTopicProducer.send(startMessage);
                        }
                    }
                    catch (Exception e)
                    {
                        //catch and continue
                        getLogger().logMessage(Level.WARNING, e);
                    }
                }
            }
        };
        return mMasterPingTask;
    }

    //Methods used by the Master of the cluster

    /**
     * {@inheritdoc}
     */
    @Override
    public ExecutionContext assignExecutionContext(RunningJob rj)
    {
        // Delegates context assignment straight to the manager's execution provider.
        return getManager().getExecutionProvider().assignExecutionContext(rj);
    }


    /**
     * {@inheritdoc}
     */
    @Override
    public void killJob(RunningJob rj, boolean force)
    {
        // intentionally does nothing
    }

    /**
     * Returns whether or not this computing node is the master server.
     * @return <tt>True</tt> if this node is the master server.
     */
    @Override
    public boolean isMasterServer()
    {
        // Logs the inputs to the decision before evaluating it. The answer is true only for an
        // eligible node that is neither shutting down nor mid-election and whose ID equals the
        // recorded earliest node.
        getLogger().logMessage(Level.FINE, 
            "Is MasterServer: " +
            "mIsEligibleMaster: " + mIsEligibleMaster + ", " +
            "mDeterminingMaster:" + mDeterminingMaster + ", " +
            "mShuttingDown:" + mShuttingDown + 
            "mNodeID:" + mNodeID + ", " +
            "mEarliestMasterName:" + mEarliestMasterName);
        
        // Eligibility never changes after construction, so it is checked without the lock.
        if (!mIsEligibleMaster)
        {
            return false;
        }

        synchronized (this)
        {
            // During a round the recorded earliest node may still change, so no node claims
            // mastership until the round ends.
            if (mDeterminingMaster)
            {
                return false;
            }
            if (mShuttingDown)
            {
                return false;
            }
            if (mNodeID.equals(mEarliestMasterName))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns an interface to the Master server.
     * @return Interface to the Master server.
     */
    @Override
    public MasterServer getMasterServer()
    {
        getLogger().logMessage(Level.FINE, "Getting Master Server");
        // Each call creates a new JMSMasterServer that holds this object.
        return new JMSMasterServer(this);
    }

    /**
     * Called by Master determination code to update whether this
     * computing node is the Master server.
     */
    protected void updateMasterStatus(String currentMaster, boolean allowInit)
    {
        // become master only when this node is the determined master
        if ((currentMaster != null) &&
            (mNodeID.equals(currentMaster)))
        {
            // Winning path. The execution provider must accept mastership before anything else
            // happens. It gets up to six tries, 5 seconds apart, about 30 seconds of waiting in
            // all.
            boolean assumed = false;
            int attempts = 6;
            while (attempts > 0)
            {
                try
                {
                    //realize mastership changes in the execution provider
                    getManager().getExecutionProvider().assumeMastership();
                    assumed = true;
                    attempts = 0;
                }
                catch (Exception e)
                {
                    getLogger().logMessage(Level.FINE, e);
                    attempts--;
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }

            // If the provider never accepted, the method returns before touching mIsMaster, the
            // service thread, the ping schedule or the shared-data broadcast.
            if (!assumed)
            {
                getLogger().logMessage(Level.WARNING, "Execution provider failed to assume mastership: " + mClusterID + ":" + mNodeID);
                return;
            }

            //start processing other items
            if ((!mIsMaster) && (allowInit))
            {
                //stop the existing ping timer before creating a new one
                if (mMasterPingTask != null)
                {
                    // Taken only when mIsMaster was false and initialization is allowed. The old
                    // ping schedule is stopped before the cluster's shared data is rebuilt and a
                    // new schedule is made.
                    getLogger().logMessage(Level.INFO, "Stopping timer: " + mClusterID + ":" + mNodeID);
                    mMasterPingTask.cancel();
                }

                //rebuild user and session data from the shared cluster data
                updateWithMasterServerData();

                // The service thread is created once and survives later losses of mastership,
                // idling while isMasterServer is false. It is therefore only created when missing.
                if (mMasterServiceThread == null)
                {
                    getLogger().logMessage(Level.INFO, "Creating master thread...");
                    createMasterServiceThread();
                }

                getLogger().logMessage(Level.INFO, "This node is now the master: " + mClusterID + ":" + mNodeID);

                //create a timer task to
                //broadcast that this node is the Master every once-in-a-while
                getLogger().logMessage(Level.INFO, "Creating new timer...");
                // The first ping goes out after 1 ms so other nodes hear of the new master at
                // once. After that it repeats every mClusterTimeout/2, e.g. every 12500 ms for
                // 25000, which keeps two pings inside each watchdog period.
                getUtilityTimer().schedule(createMasterPingTask(), 1, mClusterTimeout / 2);
            }
            else if (mIsMaster)
            {
                // this node already was the master
                getLogger().logMessage(Level.INFO, "This node continues as the master: " + mClusterID + ":" + mNodeID);

                // A node re-elected while already master normally just carries on. With the
                // RecoverOnTimerFailure property set, it wipes provider data, reinitializes the
                // manager, and recreates the service thread or ping schedule if either is missing.
                if (System.getProperty("sas.dip.RecoverOnTimerFailure") != null)
                {
                    //When recovery is enabled, clean up all of the flow and user information
                    mManager.getExecutionProvider().performDataCleanup();
                    //re-initialize
                    mManager.initialize();
                    if (mMasterServiceThread == null)
                    {
                        createMasterServiceThread();
                    }
                    if (mMasterPingTask == null)
                    {
                        getLogger().logMessage(Level.INFO, "restarting thread.");
                        getUtilityTimer().schedule(createMasterPingTask(), 1, mClusterTimeout / 2);
                    }
                }

            }
            
            // Set only after the provider accepted mastership, so the newly-master setup above
            // runs once per gain of mastership. The shared-data broadcast and a fresh watchdog
            // follow.
            mIsMaster = true;

            String userData = "";
            String sessionData = "";
            // Both maps are encoded under the lock so the broadcast is one consistent snapshot.
            // sendSharedData takes the lock again for the publish itself.
            synchronized (this)
            {
                userData = Utilities.createStringFromMap(mUserMap);
                sessionData = Utilities.createStringFromMap(mSessionMap);
            }
            //share user and session data with the cluster
            sendSharedData(userData, sessionData);

            //restart the master-alive watchdog
            getUtilityTimer().schedule(createMasterDeadTask(), mClusterTimeout);
        }
        else
        {
            // Losing path, also taken when currentMaster is null, as during cleanup. It stops
            // pinging, clears mIsMaster and, if a manager is attached, tells the provider it is no
            // longer master.
            getLogger().logMessage(Level.FINE, "Node not master, cleaning up: " + mClusterID + ":" + mNodeID);
            if (mMasterPingTask != null)
            {
                mMasterPingTask.cancel();
            }
            mIsMaster = false;
            
            //realize mastership changes in the execution provider
            if (mManager != null)
            {
                mManager.getExecutionProvider().loseMastership();
            }
        }
    }

    /**
     * Uses the manager's logger once a manager is attached, and FlowManager's default logger
     * otherwise.
     */
    protected ClientLogger getLogger()
    {
        FlowManager manager = getManager();
        if (manager != null)
        {
            return manager.getLogger();
        }
        else
        {
            return FlowManager.getDefaultLogger();
        }
    }

    //Creates the thread that receives responses addressed to this node
    private void createResponseThread()
    {
        // The selector limits this thread to replies stamped with this node's ID. Each node's
        // response thread therefore takes only its own answers off the shared response queue.
        final String messageSelector = "clusterNodeID=" + "'" + mNodeID + "'"; 
        mResponseThread = new Thread(new Runnable()
        {
            public void run()
            {
                Object o;
                String opName;
                Message m;
                boolean exceptionOccurred = false;
                // Loops until shutdown. Receives time out after 5 seconds, so the shutdown check
                // runs at least that often while the queue is quiet.
                while (true)
                {
                    try
                    {
                        synchronized (JMSClusterSupport.this)
                        {
                            if (mShuttingDown)
                            {
                                return;
                            }
                        }
                        m = getResponseQueue().receiveSelected(messageSelector);
                        // A null message means the receive timed out, and the loop simply goes
                        // around again.
                        if (m != null)
                        {
                            o = m.getObjectProperty("mainData");
                            opName = m.getStringProperty("operation");
                            getLogger().logMessage(Level.FINER, "Retrieving cluster response from queue: " + mClusterID + " for operation: " + opName);
                            // Output and error stream replies carry the text in mainData and the
                            // character count in auxData1. They are combined into an OutputHolder
                            // so the waiting caller gets both values.
                            if ( (opName != null) && 
                                 (o instanceof String) &&
                                 (opName.equals("GetErrorData") ||
                                        opName.equals("GetOutputData")) )
                            {
                                //need to handle the output stream data special
                                String data = (String)o;
                                int charsRead = m.getIntProperty("auxData1");
                                o = new OutputHolder(charsRead, data);
                            }
                            // The requestID echoed by the master selects the waiting caller.
                            // setResponse discards a reply whose ID was never registered through
                            // addResponder.
                            String guid = m.getStringProperty("requestID");
                            setResponse(guid, o);
                        }
                        // Any successful pass, even an idle one, resets the flag so the next
                        // failure is logged at WARNING again.
                        exceptionOccurred = false;
                    }
                    catch (Exception ex)
                    {
                        // Only the first of a run of consecutive failures is logged as a warning.
                        // Repeats drop to FINE so a long outage does not flood the log.
                        if (!exceptionOccurred)
                        {
                            getManager().getLogger().logMessage(Level.WARNING, ex);
                        }
                        else
                        {
                            getManager().getLogger().logMessage(Level.FINE, ex);
                        }
                        exceptionOccurred = true;

                        try
                        {
                            // Thirty-second pause before the next try, whatever the failure was.
                            Thread.sleep(30 * 1000);
                        }
                        catch (InterruptedException e)
                        {
                            //ignore
                        }

                        // JMS failures, raw or in Spring's wrapped form, trigger a rebuild of all
                        // JMS objects with a single retry. The lock keeps the rebuild from racing
                        // other users of the JMS fields, and a failed rebuild just leads to
                        // another pass of the loop.
                        if (ex instanceof JMSException ||
                            ex instanceof JmsException)
                        {
                            //reset queue
                            try
                            {
                                synchronized (JMSClusterSupport.this)
                                {
                                    initJMS(1);
                                }
                            }
                            catch (Exception ex2)
                            {
                                //do nothing if this fails
                            }
                        }
                    }
                }
            }
        }, "ResponseThread-" + mNodeID);
        mResponseThread.start();
    }

    /**
     * Starts the loop that serves master requests for the whole cluster. While isMasterServer is
     * false it sleeps 10 seconds at a time; otherwise it takes one request at a time and reads its
     * parameters on this thread. Most operations then run the manager call and reply on the shared
     * thread pool. Every reply goes to the response queue stamped with the caller's node ID and
     * request ID, and echoes the operation name.
     */
    private void createMasterServiceThread()
    {
        // Only requests tagged with this cluster's ID are taken, so clusters sharing a broker do
        // not serve each other's requests.
        final String messageSelector = "CallbackServer=" + "'" + mClusterID + "'"; 

        //create the thread for this master node
        mMasterServiceThread = new Thread(new Runnable()
        {
            public void run()
            {
                Message m;
                getLogger().logMessage(Level.FINE, "JMS Master service request thread created");

                //handle all messages
                while (true)
                {
                    try
                    {
                        synchronized (JMSClusterSupport.this)
                        {
                            if (mShuttingDown)
                            {
                                return;
                            }
                        }
                        // While this node is not master it leaves the queue alone, and requests
                        // stay queued for whichever node is serving as master.
                        if (!isMasterServer())
                        {
                          getLogger().logMessage(Level.FINEST, "JMS Master service request thread -- sleeping, not master");
                          Thread.sleep(10000);
                          continue;
                        }
                        getLogger().logMessage(Level.FINEST, "JMS Master service request thread -- checking messages");
                        // Blocks up to 5 seconds for a request. A null result means none arrived,
                        // and the loop repeats.
                        m = getRequestQueue().receiveSelected(messageSelector);
                        if (m != null)
                        {
                            getLogger().logMessage(Level.FINE, "Removed message from cluster request queue: " + mClusterID);
                            // Common routing fields. requestID pairs the reply with the waiting
                            // caller, sessionID carries the caller's session into manager calls,
                            // and clusterNodeID says where the reply must go.
                            final String opName = m.getStringProperty("operation");
                            final String operationGUID = m.getStringProperty("requestID");
                            final String sessionID = m.getStringProperty("sessionID");
                            final String callerID = m.getStringProperty("clusterNodeID");
                            // The server configuration is written with Properties.store into text
                            // and returned in mainData. A null configuration becomes an empty
                            // Properties, so a reply is still sent.
                            if (opName.equals("GetMasterServerConfig"))
                            {
                                //leverage the thread pool
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().
                                        logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        Properties props = getManager().getServerConfig();
                                        if (props == null)
                                        {
                                            props = new Properties();
                                        }
                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        try
                                        {
                                            //not great, but OK
                                            props.store(out, "");
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        final String propString = out.toString();
                                        // The body is an empty array. Every result travels as
                                        // message properties, which is what the response thread
                                        // reads.
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", propString);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetFlowHistories"))
                            {
                                // The flow IDs arrive encoded as one string, and the per-flow
                                // count in auxData1. Each returned history is serialized, and the
                                // list is encoded again into a single mainData string.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(
                                            m.getStringProperty("mainData"));
                                final int countPerFlow = m.getIntProperty("auxData1");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().
                                        logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        FlowHistory[] histories = getManager().
                                          getFlowHistories(sessionID, flowIDs, countPerFlow); 
                                        List<String> resultList = new ArrayList<String>();
                                        for (int i = 0; i < histories.length; i++)
                                        {
                                            FlowHistory history = histories[i];
                                            resultList.add(history.toSerializedForm());
                                        }
                                        getResponseQueue().convertAndSend(new Object[0],
                                                new MessagePostProcessor() {
                                                    public Message postProcessMessage(Message message) throws JMSException
                                                    {
                                                       message.setStringProperty("clusterNodeID", callerID);
                                                       message.setStringProperty("mainData", Utilities.
                                                               createStringFromArray(
                                                                   resultList.toArray(new String[0])));
                                                                  //requestID
                                                       message.setStringProperty("requestID", operationGUID);
                                                       message.setStringProperty("operation", opName);
                                                       return message;
                                                    }});
                                    }
                                });
                            }
                            else if (opName.equals(
                                    "SearchHistory"))
                            {
                                // The search options arrive serialized. If they cannot be decoded,
                                // the reply still goes out, carrying an empty encoded list.
                                final String searchOptionsString =
                                  m.getStringProperty("mainData"); 
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().
                                        logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);

                                        HistorySearchOptions options =
                                          HistorySearchOptions.createFromSerializedForm(searchOptionsString);

                                        List<String> resultList = new ArrayList<String>();
                                        if (options != null)
                                        {
                                            FlowHistory[] histories = getManager().
                                              getFlowHistory(sessionID, options); 
                                            for (int i = 0; i < histories.length; i++)
                                            {
                                                FlowHistory history = histories[i];
                                                resultList.add(history.toSerializedForm());
                                            }
                                        }
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                               resultList.toArray(new String[0])));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetFlowDefinitions"))
                            {
                                // Definitions go back in serialized form, one entry for each flow
                                // the manager returns.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().
                                        logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        TopLevelFlow[] flows = getManager().
                                          getFlowDefinitions(sessionID, flowIDs); 
                                        List<String> resultList = new ArrayList<String>();
                                        for (int i = 0; i < flows.length; i++)
                                        {
                                            TopLevelFlow flow = flows[i];
                                            resultList.add(flow.toSerializedForm());
                                        }
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                               resultList.toArray(new String[0])));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetInstanceDefinitions"))
                            {
                                // Same pattern as flow definitions, applied to flow instances.
                                final String[] instanceIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        FlowInstance[] flows = getManager().
                                          getInstanceDefinitions(sessionID, instanceIDs); 
                                        List<String> resultList = new ArrayList<String>();
                                        for (int i = 0; i < flows.length; i++)
                                        {
                                            FlowInstance flowInstance = flows[i];
                                            resultList.add(flowInstance.toSerializedForm());
                                        }
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                               resultList.toArray(new String[0])));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetFlowByName"))
                            {
                                // Resolves a flow name to its ID for the request's session and
                                // sends the ID back as mainData.
                                final String flowName = m.getStringProperty("mainData");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final String flowID = getManager().getFlowID(sessionID, flowName);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", flowID);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetOutputData"))
                            {
                                // Output stream reads carry the flow, instance and job in
                                // mainData, auxData1 and auxData2, the start offset in auxData3
                                // and the character limit in auxData4. The manager fills a buffer
                                // and returns how many characters it read. Both values go back so
                                // the response thread can pair them in an OutputHolder.
                                final String flowID = m.getStringProperty("mainData");
                                final String instanceID = m.getStringProperty("auxData1");
                                final String jobID = m.getStringProperty("auxData2");
                                final Long startPos = m.getLongProperty("auxData3");
                                final int maxChars = m.getIntProperty("auxData4");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        StringBuffer buffer = new StringBuffer();
                                        final int charsRead = getManager().
                                          getOutputStreamData(sessionID, flowID,
                                              instanceID, jobID, startPos,
                                              maxChars, buffer);
                                        final String bufferData = buffer.toString();
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", bufferData);
                                                   message.setIntProperty("auxData1", charsRead);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});

                                    }
                                });
                            }
                            else if (opName.equals("GetRendererSnapshots"))
                            {
                                // Renderer snapshots need no session. Each one is serialized, and
                                // the list is encoded into mainData.
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        Collection<JobRendererInfo> infos = getManager().getJobRendererSnapshots();
                                        final List<String> serInfos = new ArrayList<String>();
                                        for (JobRendererInfo info: infos)
                                        {
                                            serInfos.add(info.serialize());
                                        }
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                         createStringFromArray(serInfos.toArray(new String[0])));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetErrorData"))
                            {
                                // Mirror of GetOutputData for the error stream, with the same
                                // property layout in both request and reply.
                                final String flowID = m.getStringProperty("mainData");
                                final String instanceID = m.getStringProperty("auxData1");
                                final String jobID = m.getStringProperty("auxData2");
                                final Long startPos = m.getLongProperty("auxData3");
                                final int maxChars = m.getIntProperty("auxData4");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        StringBuffer buffer = new StringBuffer();
                                        final int charsRead = getManager().
                                        getErrorStreamData(sessionID,
                                            flowID, instanceID, jobID, startPos,
                                                maxChars, buffer);
                                        final String bufferData = buffer.toString();
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", bufferData);
                                                   message.setIntProperty("auxData1", charsRead);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("CreateSession"))
                            {
                                // The password, when present, is wrapped in SealedString before it
                                // reaches the manager. The reply adds the cluster ID and leaves
                                // out mainData when no session was created.
                                final String userID = m.getStringProperty("userID");
                                final SealedString password = m.getStringProperty("password") != null
                                    ? new SealedString(m.getStringProperty("password")) : null;
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        AbstractUserSession session = getManager().createSession(userID, password);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("CallbackServer", getClusterID());
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   if (session != null) {
                                                       message.setStringProperty("mainData", session.toSerializedForm());
                                                   }
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("TerminateSession"))
                            {
                                // Ends the request's session and sends back whether that succeeded
                                // as a boolean.
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final boolean success = getManager().terminateSession(sessionID);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setBooleanProperty("mainData", success);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("AddFlows"))
                            {
                                // Each definition is parsed from XML on its own. One that fails to
                                // parse is logged and left out, so only the flows that parsed are
                                // passed to addFlows.
                                final String[] flowDefs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        List<TopLevelFlow> newFlows = new ArrayList<TopLevelFlow>();
                                        for (int i = 0; i < flowDefs.length; i++)
                                        {
                                            String flowString = flowDefs[i];
                                            try
                                            {
                                                TopLevelFlow flow = TopLevelFlow.
                                                    createFromXML(new BufferedReader(
                                                            new StringReader(flowString)),
                                                                getLogger());
                                                newFlows.add(flow);
                                            }
                                            catch (Exception ex)
                                            {
                                                getLogger().logMessage(Level.WARNING, ex);
                                            }
                                        }
                                        // The IDs returned by the manager for the added flows go
                                        // back encoded as one string.
                                        final String[] flowIDs =
                                            getManager().addFlows(sessionID, newFlows.toArray(new TopLevelFlow[0]));
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   flowIDs));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("UpdateFlow"))
                            {
                                // A parse failure or an exception from updateFlow leaves success
                                // false, so the caller always gets a boolean reply.
                                final String flowDef = m.getStringProperty("mainData");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        boolean success = false;
                                        try
                                        {
                                            TopLevelFlow flow = TopLevelFlow.
                                                createFromXML(new BufferedReader(
                                                        new StringReader(flowDef)),
                                                            getLogger());
                                            success = getManager().updateFlow(sessionID, flow);
                                        }
                                        catch (Exception ex)
                                        {
                                            getLogger().logMessage(Level.WARNING, ex);
                                        }
                                        final boolean finalSuccess= success;
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setBooleanProperty("mainData", finalSuccess);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("KillFlows"))
                            {
                                // auxData1 carries the force flag. The manager returns the
                                // instance IDs it failed to kill, and they go back encoded in
                                // mainData.
                                final String[] flowInstanceIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                final boolean force =
                                  m.getBooleanProperty("auxData1");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final String[] failedIDs =
                                        getManager().killFlowInstances(sessionID,
                                            flowInstanceIDs,
                                            force);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   failedIDs));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("HoldFlows"))
                            {
                                // Holds the listed flows and returns the IDs the manager reports
                                // as held successfully.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final String[] successfulIDs =
                                        getManager().holdFlows(sessionID,
                                            flowIDs);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   successfulIDs));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("ReleaseFlows"))
                            {
                                // Counterpart of HoldFlows: releases the listed flows and returns
                                // the IDs released.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final String[] successfulIDs =
                                        getManager().releaseFlows(sessionID,
                                            flowIDs);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   successfulIDs));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("KillExecutionItem"))
                            {
                                // Kills a single item inside a flow instance. auxData1 names the
                                // item and auxData2 carries the force flag.
                                final String flowInstanceID = m.getStringProperty("mainData");
                                final String subItemID = m.getStringProperty("auxData1");
                                final Boolean force = m.getBooleanProperty("auxData2");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final boolean success =
                                        getManager().killExecutionItem(sessionID,
                                            flowInstanceID,
                                            subItemID,
                                            force);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setBooleanProperty("mainData", success);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("TriggerExecutionItem"))
                            {
                                // Triggers a single item inside a flow instance and returns
                                // whether the manager reported success.
                                final String flowInstanceID = m.getStringProperty("mainData");
                                final String subItemID = m.getStringProperty("auxData1");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final boolean success =
                                        getManager().triggerExecutionItem(sessionID,
                                            flowInstanceID,
                                            subItemID);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setBooleanProperty("mainData", success);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("DeleteFlows"))
                            {
                                // Deletes the listed flows and returns the IDs the manager could
                                // not delete.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final String[] failedIDs =
                                        getManager().deleteFlows(sessionID,
                                            flowIDs);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   failedIDs));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("RunFlows"))
                            {
                                // Starts the listed flows and returns the IDs of the new
                                // instances.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        final String[] newInstanceIDs =
                                        getManager().runFlows(sessionID,
                                            flowIDs);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   newInstanceIDs));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("IsAdministrator"))
                            {
                                // Unlike the other cases, the administrator check runs here on the
                                // service thread. Only the reply is handed to the pool.
                                final Boolean result =
                                  getManager().isAdministrator(sessionID);
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setBooleanProperty("mainData", result);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetAllFlowIDs"))
                            {
                                // Every flow ID info is serialized, and the list is encoded into
                                // mainData.
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        TopLevelFlowIDInfo[] idInfos =
                                        getManager().getAllFlowIDs(sessionID);
                                        List<String> results = new ArrayList<String>();
                                        for (int i = 0; i < idInfos.length; i++)
                                        {
                                            TopLevelFlowIDInfo info = idInfos[i];
                                            results.add(info.toSerializedForm());
                                        }
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   results.toArray(new String[0])));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetNextTriggerTimes"))
                            {
                                // auxData1 holds the start time in epoch milliseconds. It is
                                // turned into a Calendar before the task is queued, and the
                                // resulting times are encoded into one string.
                                final String[] flowIDs = Utilities.
                                    getArrayFromEncodedString(m.getStringProperty("mainData"));
                                final long startTime =
                                  m.getLongProperty("auxData1");
                                final Calendar startCal = Calendar.getInstance();
                                startCal.setTimeInMillis(startTime);
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        List<String> inputs = new ArrayList<String>();
                                        inputs.addAll(Arrays.asList(flowIDs));
                                        List<Long> results = getManager().
                                          getNextTriggerTimes(inputs, startCal); 
                                        final Long[] numbers = results.toArray(new Long[0]); 
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", Utilities.
                                                           createStringFromArray(
                                                                   numbers));
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals(
                                 "GetJobRoutingRules"))
                            {
                                // Returns the job routing rules for the session as XML text in
                                // mainData.
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        String routingXML =
                                        getManager().getJobRoutingRulesXML(sessionID);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setStringProperty("mainData", routingXML);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals(
                                 "SetJobRoutingRules"))
                            {
                                // Replaces the job routing rules with the XML in mainData and
                                // returns whether the manager accepted them.
                                final String xmlData =
                                  m.getStringProperty("mainData");
                                ThreadPool.instance().executeAsynchronously(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        getLogger().logMessage(Level.FINEST, "Using thread to perform MQ cluster operation: " + opName);
                                        boolean success =
                                        getManager().setJobRoutingRulesXML(sessionID, xmlData);
                                        getResponseQueue().convertAndSend(new Object[0],
                                            new MessagePostProcessor() {
                                                public Message postProcessMessage(Message message) throws JMSException
                                                {
                                                   message.setStringProperty("clusterNodeID", callerID);
                                                   message.setBooleanProperty("mainData", success);
                                                              //requestID
                                                   message.setStringProperty("requestID", operationGUID);
                                                   message.setStringProperty("operation", opName);
                                                   return message;
                                                }});
                                    }
                                });
                            }
                            else if (opName.equals("GetScheduleOfTriggerTimes"))
                            {
                                // Start and end arrive as Long epoch milliseconds. Anything else,
                                // including a missing property, becomes a null Calendar through
                                // toCalendar.
                                final String flowID = m.getStringProperty("mainData");
                                final Calendar start = toCalendar(m.getObjectProperty("auxData1"));
                                final Calendar end = toCalendar(m.getObjectProperty("auxData2"));
                                final int maxRepeats = m.getIntProperty("auxData3");
                                ThreadPool.instance().executeAsynchronously(() -> {
                                    List<Long> times = new ArrayList<Long>(getManager().getScheduleOfTriggerTimes(sessionID, flowID, start, end, maxRepeats));
                                    // Null entries are dropped before encoding, so a result like
                                    // [t1, null, t2] goes back as two times.
                                    times.removeIf(t -> t == null);
                                    respond(callerID, operationGUID, opName, Utilities.createStringFromArray(times.toArray(new Long[0])));
                                });
                            }
                            else if (opName.equals("ShutDownServer"))
                            {
                                // The reply is sent before the shutdown task is queued, so the
                                // caller hears of acceptance before the server begins to stop.
                                respond(callerID, operationGUID, opName, Boolean.TRUE);
                                ThreadPool.instance().executeAsynchronously(() -> getManager().shutDownServer(sessionID));
                            }
                            else if (opName.equals("GetCalendarForID"))
                            {
                                // This case and the calendar cases below run on the service thread
                                // itself and answer through respond. A calendar that is not found
                                // sends no mainData.
                                PredefinedCalendar calendar = getManager().getCalendarForID(m.getStringProperty("mainData"));
                                respond(callerID, operationGUID, opName, (calendar != null) ? calendar.toSerializedForm() : null);
                            }
                            else if (opName.equals("GetPredefinedCalendarIDInfos"))
                            {
                                ScheduleIDInfo[] infos = getManager().getPredefinedCalendarIDInfos(sessionID);
                                // Each ID info becomes a nested encoded triple of ID, name and
                                // description, and the triples are encoded again into one string.
                                respond(callerID, operationGUID, opName, Utilities.createStringFromArray(Arrays.stream(infos).map(info ->
                                        Utilities.createStringFromArray(new String[] { info.getID(), info.getName(), info.getDescription() })).toArray(String[]::new)));
                            }
                            else if (opName.equals("GetPredefinedCalendars"))
                            {
                                PredefinedCalendar[] calendars = getManager().getPredefinedCalendars(sessionID,
                                        Utilities.getArrayFromEncodedString(m.getStringProperty("mainData")));
                                respond(callerID, operationGUID, opName, Utilities.createStringFromArray(
                                        Arrays.stream(calendars).map(PredefinedCalendar::toSerializedForm).toArray(String[]::new)));
                            }
                            else if (opName.equals("UpdatePredefinedCalendar"))
                            {
                                // A definition that fails to parse reaches the manager as null,
                                // because toPredefinedCalendar logs the error and returns null.
                                respond(callerID, operationGUID, opName,
                                        getManager().updatePredefinedCalendar(sessionID, toPredefinedCalendar(m.getStringProperty("mainData"))));
                            }
                            else if (opName.equals("AddPredefinedCalendars"))
                            {
                                // Null IDs from the manager become empty strings before encoding.
                                // Each position therefore stays aligned with the calendars
                                // submitted.
                                PredefinedCalendar[] calendars = Arrays.stream(Utilities.getArrayFromEncodedString(m.getStringProperty("mainData")))
                                        .map(d -> toPredefinedCalendar(d)).toArray(PredefinedCalendar[]::new);
                                String[] ids = getManager().addPredefinedCalendars(sessionID, calendars);
                                respond(callerID, operationGUID, opName, Utilities.createStringFromArray(
                                        Arrays.stream(ids).map(id -> (id != null) ? id : "").toArray(String[]::new)));
                            }
                            else if (opName.equals("IsPredefinedCalendarInUse"))
                            {
                                // Each row of the result is encoded on its own, and then the rows
                                // are encoded together.
                                String[][] flows = getManager().isPredefinedCalendarInUse(sessionID, m.getStringProperty("mainData"));
                                respond(callerID, operationGUID, opName, Utilities.createStringFromArray(
                                        Arrays.stream(flows).map(Utilities::createStringFromArray).toArray(String[]::new)));
                            }
                            else
                            {
                                // Unknown operations are logged and get no reply.
                                getLogger().logMessage(Level.WARNING, "Unknown operation attempted: "  + opName);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        //catch and continue
                        getManager().getLogger().logMessage(Level.WARNING, ex);
                    }
                }
            }
        }, "MasterServiceThread-" + mNodeID);
        mMasterServiceThread.start();
    }

    /**
     * Converts epoch milliseconds to a Calendar in the default time zone. Any non-Long value,
     * including null, yields null.
     */
    private static Calendar toCalendar(Object time)
    {
        if (!(time instanceof Long))
        {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long)time);
        return calendar;
    }

    /** @return the calendar a definition describes, null (logged) if it is not one */
    private PredefinedCalendar toPredefinedCalendar(String definition)
    {
        // Parsing errors are logged as warnings and returned as null rather than thrown, so one
        // bad definition does not stop the service loop.
        try
        {
            return PredefinedCalendar.createFromXML(new BufferedReader(new StringReader(definition)), getLogger());
        }
        catch (Exception e)
        {
            getLogger().logMessage(Level.WARNING, e);
            return null;
        }
    }

    /** Answers a request on the response queue. */
    private void respond(final String callerID, final String operationGUID, final String opName, final Object mainData)
    {
        // Shared reply helper. mainData is set through setObjectProperty, so it must be a type JMS
        // accepts as a property value. A null result leaves the property absent, and the caller
        // reads null.
        getResponseQueue().convertAndSend(new Object[0], message -> {
            message.setStringProperty("clusterNodeID", callerID);
            if (mainData != null)
            {
                message.setObjectProperty("mainData", mainData);
            }
            message.setStringProperty("requestID", operationGUID);
            message.setStringProperty("operation", opName);
            return message;
        });
    }

    /**
     * Turns the shared encoded maps into live objects for a new master. User entries are decoded
     * into UserInfo; session entries are rebuilt by the execution provider and attached to the
     * manager; entries that decode to null are skipped. The results replace the provider's maps
     * and the manager reinitializes, so a new master continues with the sessions its predecessor
     * broadcast.
     */
    protected void updateWithMasterServerData()
    {
        Map<String, AbstractUserSession> realSessionMap = new HashMap<String, AbstractUserSession>();
        Map<String, UserInfo> realUserMap = new HashMap<String, UserInfo>();

        // Decoding happens under the lock because the topic listener can replace mUserMap and
        // mSessionMap at any time.
        synchronized (this)
        {
            if (mUserMap != null)
            {
                Iterator<String> iter = mUserMap.values().iterator();
                while (iter.hasNext())
                {
                    String userData = iter.next();
                    UserInfo info = UserInfo.createFromData(userData);
                    if (info != null)
                    {
                        realUserMap.put(info.getUserID(), info);
                    }
                }
            }
            if (mSessionMap != null)
            {
                Iterator<String> iter = mSessionMap.values().iterator();
                while (iter.hasNext())
                {
                    String sessionData = iter.next();
                    AbstractUserSession session = mManager.
                        getExecutionProvider().constructSession(sessionData);
                    if (session != null)
                    {
                        //new sessions have no manager--must provide them with one
                        session.setFlowManager(this.getManager());
                        realSessionMap.put(
                          session.getSessionID(), session);
                    }
                }
            }
        }

        // The provider must be an ExecutionProviderBase to accept the rebuilt maps. An
        // IllegalArgumentException from the reset or the reinitialization is logged rather than
        // propagated.
        try
        {
            ((ExecutionProviderBase)mManager.
                getExecutionProvider()).resetUserAndSessionMaps(
                  realUserMap, realSessionMap);
            //have the master re-initialize its state
            mManager.initialize();
        }
        catch (IllegalArgumentException ex1)
        {
            mManager.getLogger().logMessage(Level.WARNING, ex1);
        }
    }

    
    /**
     * A session has changed info that should be shared with the cluster.
     * @param user The user that has changed.
     * @param session The session that has changed.
     */
    @Override
    public void persistSessionHook(UserInfo user, AbstractUserSession session)
    {
        // Records the changed session and user in the shared maps, keyed by their IDs, so a repeat
        // overwrites the earlier entry. Both whole maps are then broadcast, so every eligible node
        // holds a current copy for a future master.
        String userData;
        String sessionData;
        synchronized (this)
        {
            // The maps are created lazily because they stay null until the first change or the
            // first shared-data broadcast.
            if (mSessionMap == null)
            {
                mSessionMap = new HashMap<String, String>();
            }
            if (mUserMap == null)
            {
                mUserMap = new HashMap<String, String>();
            }
            mSessionMap.put(session.getSessionID(), session.toSerializedForm());
            mUserMap.put(user.getUserID(), user.toSerializedForm());
            userData = Utilities.createStringFromMap(mUserMap);
            sessionData = Utilities.createStringFromMap(mSessionMap);
        }
        //delegate to cluster
        sendSharedData(userData, sessionData);
    }
    
    /**
     * Returns a message from the topic session. It reconnects first when the session is missing,
     * and once more when the session turns out to be closed. A failure after that reconnect is
     * thrown to the caller.
     */
    private synchronized MapMessage safeCreateMapMessage() 
        throws JMSException, NamingException
    {
        //reconnect if the topic session is missing
        if (mTopicSession == null)
        {
            getLogger().
                logMessage(Level.FINE, getClass().getName() + ": TopicSession is null.  Reconnecting to JMS.");
            initJMSTopic(initJMSContext());
        }
        //now deal with a closed connection
        MapMessage message = null;
        try
        {
            // javax.jms.IllegalStateException signals a closed session. initJMSTopic's probe then
            // fails the same way, so it tears down and rebuilds before the second try.
            message = mTopicSession.createMapMessage();
        }
        //fully qualified to avoid confusion with java.lang.IllegalStateException
        catch (javax.jms.IllegalStateException ex)
        {
            getLogger().
                logMessage(Level.FINE, getClass().getName() + ": TopicSession is closed.  Reconnecting to JMS.");
            initJMSTopic(initJMSContext());
            message = mTopicSession.createMapMessage();
        }
        return message;
    }
    
    /**
     * Broadcasts the encoded user map in mainData and the session map in auxData1, and receivers
     * replace their copies wholesale. Failures are only logged, and any later broadcast carries
     * the full maps again.
     */
    private void sendSharedData(String userData, String sessionData)
    {
        try
        {
            synchronized (this)
            {
                MapMessage startMessage =  safeCreateMapMessage();
                startMessage.setStringProperty("operation", Op_MasterSharedData);
                startMessage.setStringProperty("mainData",
                    userData);
                startMessage.setStringProperty("auxData1",
                    sessionData);
                startMessage.setStringProperty("clusterNodeID", mNodeID);
                startMessage.setStringProperty("CallbackServer", mClusterID);
                mClusterTopicProducer.send(startMessage);
            }
        }
        catch (Exception e)
        {
            getLogger().logMessage(Level.WARNING, e);
        }
    }

    /**
     * Updates this node's master status based on the determined master.
     */
    public void becomeMaster(boolean reinit)
    {
        // Nodes that are not eligible and nodes without a manager never change mastership.
        // Otherwise the recorded earliest node decides, and any failure is logged at FINE only.
        if (!mIsEligibleMaster || 
            getManager() == null)
        {
            //do not fire assume master or announce it if
            //not eligible or there is no manager
            return;
        }
        try
        {
            // With reinit false, as cleanup passes it, a node that is named still skips the
            // newly-master service setup.
            updateMasterStatus(mEarliestMasterName, reinit);
        }
        catch (Exception e)
        {
            getLogger().logMessage(Level.FINE, e);
            getLogger().logMessage(Level.FINE, "Node failed to become master: " + mNodeID);
        }
    }

    /**
     * Returns the JMS queue used as the master request queue.
     * @return The JMS queue used as the master request queue.
     */
    public JmsTemplate getRequestQueue()
    {
        return mRequestQueue;
    }

    /**
     * Returns the response-queue template. It is null between cleanupJMSObjects and the next
     * successful initJMS.
     */
    public JmsTemplate getResponseQueue()
    {
        return mResponseQueue;
    }

    /**
     * This collection holds the GUID -> Thread mapping for waiting results.
     */
    protected Map<String, ResponseHolder> mResponderMap;

    /**
     * Records that a particular thread will be waiting for a response to
     * a request until <tt>setResponse</tt> is called with the
     * corresponding GUID.
     * @param waitingThread The waiting thread.
     * @param guid The GUID used by the message.
     */
    public void addResponder(Thread waitingThread, String guid)
    {
        // Must be called before the request is sent, because setResponse drops a reply for a GUID
        // that is not registered. Registering the same GUID again replaces the earlier holder.
        synchronized (mResponderMap)
        {
            mResponderMap.put(guid, new ResponseHolder(waitingThread));
        }
    }

    /**
     * Stores the result for the thread waiting on the message.
     * @param guid The GUID of the completed message.
     * @param result The data to return to the waiting thread.
     */
    public void setResponse(String guid, Object result)
    {
        // Stores the result and clears the waiting thread while the map lock is held. Unknown
        // GUIDs, such as late replies to requests already collected, are ignored.
        ResponseHolder holder;
        synchronized (mResponderMap)
        {
            holder = mResponderMap.get(guid);
            if (holder != null)
            {
                holder.setResult(result);
                holder.clearThread();
            }
        }
    }

    /**
     * Returns the object used as the flow response, to be processed
     * within the context of the calling thread.
     * @param guid The GUID of the waiting message.
     * @return The response from Master processing.
     */
    public Object getResponse(String guid)
    {
        // Removes the holder as it reads it, so each response can be collected only once. A second
        // call, or a call for an unknown GUID, returns null; hasResponse tells a ready null result
        // apart from no response.
        synchronized (mResponderMap)
        {
            ResponseHolder holder = mResponderMap.remove(guid);
            if (holder != null)
            {
                return holder.getResult();
            }
            return null;
        }
    }

    /**
     * Indicates if a guid has a response ready.
     * @param guid The guid to check.
     * @return True if there is a response value ready to return.
     */
    public boolean hasResponse(String guid)
    {
        // True only when a holder exists and its value has been set. Once getResponse removes the
        // holder, it reports false.
        synchronized (mResponderMap)
        {
            ResponseHolder holder = mResponderMap.get(guid);
            if (holder != null)
            {
                return holder.isValueSet();
            }
            return false;
        }
    }

    /**
     * Reads the flag under the same monitor that cleanup uses to set it.
     */
    public boolean isShuttingDown()
    {
        synchronized (this)
        {
            return mShuttingDown;
        }
    }

    /**
     * Called when the ClusterSupport object should clean up its resources
     * and stop processing any and all requests.  Called during scheduler
     * shutdown.
     */
    @Override
    public void cleanup()
    {
        // Order matters here. Setting mShuttingDown first makes every timer task and loop stop at
        // its next check, and cancelling the timer drops pending elections and pings. Clearing the
        // earliest name makes becomeMaster take the losing path, so the provider releases
        // mastership before the JMS objects are closed.
        synchronized (this)
        {
            mShuttingDown = true; //so we don't restart this nodes timer
            mUtilityTimer.cancel();
            //if this is called, to ensure this node does not go to a bad state, release mastership
            mEarliestMasterName = null;
            becomeMaster(false);        
        }

        getLogger().logMessage(Level.INFO, "Shutting down scheduling server cluster module (JMS)");

        cleanupJMSObjects();
                      
        // The superclass cleanup runs last, after the JMS resources are gone.
        super.cleanup();
    }

    /**
     * Values below 1000 ms are ignored and the previous wait is kept; for example, 500 leaves 8000
     * in place.
     */
    public void setMasterWaitTimeout(long timeMS)
    {
        if (timeMS >= 1000)
        {
            mMasterWaitTime = timeMS;
        }
    }
    
    /**
     * Values below 1000 ms are ignored. The value also sets the ping period, which
     * updateMasterStatus makes half of it.
     */
    public void setClusterTimeout(long timeMS)
    {
        if (timeMS >= 1000)
        {
            mClusterTimeout = timeMS;
        }
    }
}
