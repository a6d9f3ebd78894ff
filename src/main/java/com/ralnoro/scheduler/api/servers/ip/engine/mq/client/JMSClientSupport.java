/*
 * Connects a job runner to a JMS provider and feeds it work. Queue and topic connection factories
 * are looked up through JNDI and used to build templates for the job, results and output queues,
 * plus a broadcast topic that carries heartbeats and kill requests. After setup, a timer publishes
 * a heartbeat every minute. A receiver thread browses the job queue for the runner's application
 * IDs, claims the best job by rendevousID and runs it on a thread-pool worker, which reports START
 * and FINISH to the results queue. Running jobs are tracked in mJobMap, and the mShuttingdown
 * flag, guarded by the instance lock, stops the retry and receive loops.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.IPUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.JobResourceRequirements;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.ThreadPool;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.WorkerThreadInterface;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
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
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.jms.JmsException;
import org.springframework.jms.core.BrowserCallback;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

public class JMSClientSupport implements ILoadBalancerRunningJobsInfo
{
   /**
    * Configuration keys read once in the constructor, with defaults of 10000 ms, 10000 ms and
    * 50000 respectively.
    */
   public static final String Config_PollFrequency = "PIP.JobPollFrequency";
   public static final String Config_ReceiveTimeout = "PIP.JMSReceiveTimeout";
   public static final String Config_OutputLimit = "PIP.OutputLimit";

   protected int mInstanceIndex; 
   protected String[] mConfigFiles;
   protected List<String> mApplicationIDs;
   protected ClientLogger mLogger;
   protected JobRunner mRenderer;
   protected ILoadBalancer mLoadBalancer;
   protected long mDefaultSleep;
   protected long mReceiveTimeout;
   protected long mDefaultOutputLimit;
   /**
    * Written and read only while holding the instance monitor, so the receiver thread, retry loop
    * and shutdown hook see the same value.
    */
   protected boolean mShuttingdown;
   protected Thread mMainQueueThread;
   /**
    * Maps each running job's rendevousID to mRenderer; guarded by its own monitor, never by the
    * instance lock, and read by heartbeats, getCurrentJobCount and the shutdown drain.
    */
   protected Map<String, JobRunner> mJobMap = new HashMap<String, JobRunner>();
   protected Timer mHeartbeatTimer;
   protected long mStartTime;
   /**
    * Incremented by the receiver thread for each job it claims and reported as totalJobs in every
    * heartbeat.
    */
   protected int mCumulativeJobCount;
   protected Properties mConfigProperties;
   protected JmsTemplate mJobQueue;
   protected JmsTemplate mResultsQueue;
   protected JmsTemplate mOutputQueue;
   protected JmsTemplate mBroadcastTopic;
   /**
    * The topic fields below are rebuilt together by initJMSTopic and nulled together by
    * cleanupJMSTopic, both under JMSClusterSupport.GlobalJMSSyncObject.
    */
   protected TopicConnection mTopicConnection;
   protected TopicSession mTopicSession;
   protected MessageConsumer mTopicConsumer;
   protected DefaultMessageListenerContainer mTopicListener;
   protected MessageProducer mTopicProducer;
   protected ConnectionFactory mTopicFactory;
   protected ConnectionFactory mQueueFactory;
   
   public JMSClientSupport(final Properties configProperties, ClientLogger logger, JobRunner runner, ILoadBalancer balancer)
   {
      mConfigProperties = configProperties;
    
      mLogger = logger;
      mStartTime = System.currentTimeMillis();
      mCumulativeJobCount = 0;
      mRenderer = runner;
      // The balancer receives this object before mLoadBalancer and the timing fields are assigned,
      // so it sees them unset if it reads them at once.
      balancer.setClientSupport(this);
      
      List<String> applicationIDs = runner.getApplicationIDs();
      if (applicationIDs.size() == 0)
         logger.logMessage(Level.SEVERE, "There are no application ids specified for \"" +runner.getName()+ "\" renderer");
      // Copied element by element, so the selector and heartbeat use the IDs as they stood at
      // construction; an empty list is only logged, not rejected.
      mApplicationIDs = new ArrayList<String>();
      for (String id : applicationIDs)
         mApplicationIDs.add(id);
      mLoadBalancer = balancer;
      mDefaultSleep = IPUtilities.getLongValue(configProperties, Config_PollFrequency, (long)10*1000, logger);
      mReceiveTimeout = IPUtilities.getLongValue(configProperties, Config_ReceiveTimeout, (long)10*1000, logger);
      mDefaultOutputLimit = IPUtilities.getLongValue(configProperties, Config_OutputLimit, (long)50*1000, logger);
      mShuttingdown = false;

      mLogger.logMessage(Level.INFO, "JMS Factory: " + configProperties.getProperty(Context.INITIAL_CONTEXT_FACTORY,"Not configured"));
      mLogger.logMessage(Level.INFO, "JMS URL: " + configProperties.getProperty(Context.PROVIDER_URL,"Not configured"));
      mLogger.logMessage(Level.INFO, "JMS UserID: " + configProperties.getProperty("JMSSecurityUserid", "No user"));
      // Only whether a password is set is logged, never its value.
      mLogger.logMessage(Level.FINEST, "JMS Password: " + (configProperties.getProperty("JMSSecurityPasswd") != null ? "********" : "No password"));
      
      mLogger.logMessage(Level.INFO, "JobRunner-Default sleep: " + mDefaultSleep);
      mLogger.logMessage(Level.INFO, "JobRunner-Receive timeout: " + mReceiveTimeout);
      mLogger.logMessage(Level.INFO, "JobRunner-stdout/stderr output limit: " + mDefaultOutputLimit);
      mLogger.logMessage(Level.INFO, "JobRunner-Load balancer info: " + mLoadBalancer.toString());
      mLogger.logMessage(Level.INFO, "Job runner properties: " + mRenderer.toString());

    
      // shutdown(0) leads to mMainQueueThread.join(0), which waits with no limit, so JVM exit is
      // held until the receiver loop ends after mJobMap drains.
      Runtime.getRuntime().addShutdownHook(new Thread("DIP-Auto Shutdown") {
			public void run() {
				shutdown(0);
				mLogger.logMessage(Level.INFO, "Scheduling jobserver " + mRenderer.getID() + " gracefully shut down");
         }
      });

      // Runs last so every field is set before the timer and receiver threads start; it blocks
      // until JMS is ready or initJMS gives up by throwing.
      initialize();
      
      mLogger.logMessage(Level.INFO, "Job renderer ready");
   }
   
   /**
    * Initialize the required JMS objects and listeners that are needed for the engine to function.
    */
   protected void initJMS(int attempts)
   {
   	// Failures throw only once retryCount exceeds attempts. With 60 that is the 61st failure,
   	// after about 60 × 30 s = 1800 s of pauses; with 1 it is the second failure.
   	if (attempts <= 0)
   		attempts = 1;
   	final int SLEEP_TIME = 30;
   	final int LOG_MESSAGE_PER_TRIES = 4;
   	
   	InitialContext jmsContext = null;
   	int retryCount = 0;
   	
   	// Try to keep on going if an error has occurred.  Since we try to survive JMS errors, that means
   	// don't report properly within a catch block since we don't want one failure to stop us from
   	// continuing forever.
   	while (true)
   	{
   		// Clears the previous pass's objects first. Because this nulls mTopicSession, the reuse
   		// probe in initJMSTopic never applies on this path, and the topic is always rebuilt.
   		cleanupJMSObjects();
   		synchronized(this)
   		{
   			// Checked on each pass so a shutdown during a long outage ends the retrying rather
   			// than waiting out every attempt.
   			if (mShuttingdown)
   				break;
   		}
   		
   		try
   		{
   			jmsContext = initJMSContext();
   			
   	    	// Initialize the Job handling queues/topics
   	    	mJobQueue = new JmsTemplate(mQueueFactory);
   	    	JMSExecutionProvider.configureQueue(jmsContext, mJobQueue, "jms/scheduler.pip.jobQueue", mLogger);
   	    	mJobQueue.setReceiveTimeout(mReceiveTimeout);
   	    	mResultsQueue = new JmsTemplate(mQueueFactory);
   	    	JMSExecutionProvider.configureQueue(jmsContext, mResultsQueue, "jms/scheduler.pip.resultsQueue", mLogger);
   	    	// 7 × 24 × 60 × 60 × 1000 = 604800000 ms, seven days; explicit QoS must be enabled for
   	    	// the template to apply this TTL and the persistent delivery mode.
   	    	mResultsQueue.setTimeToLive((long)7 * 24 * 60 * 60 * 1000);
   	    	mResultsQueue.setExplicitQosEnabled(true);
   	    	mResultsQueue.setDeliveryMode(DeliveryMode.PERSISTENT);
   	    	mOutputQueue = new JmsTemplate(mQueueFactory);
   	    	JMSExecutionProvider.configureQueue(jmsContext, mOutputQueue, "jms/scheduler.pip.outputQueue", mLogger);
   	    	mOutputQueue.setTimeToLive((long)7 * 24 * 60 * 60 * 1000);
   	    	mOutputQueue.setExplicitQosEnabled(true);
   	    	mOutputQueue.setDeliveryMode(DeliveryMode.PERSISTENT);

   	    	// Initialize the topics portion
   	    	initJMSTopic(jmsContext);
   	    			    		
   			// Reached only after every template and the topic are built; any exception skips this
   			// and falls into the retry path.
   			break;
   		}
			catch (NamingException e)
			{
				retryCount++;
				if (retryCount > attempts)
				{
					throw new IllegalStateException("Failed to lookup required JMS objects in JNDI.", e);
				}
			}
			catch (JMSException e)
			{
				retryCount++;
				if (retryCount > attempts)
				{
					throw new IllegalStateException("Failed to initialize required JMS objects.", e);
				}
			}
			catch (IllegalStateException e)
			{
				// Also catches the java.lang.IllegalStateException that initJMSTopic throws when a
				// connection, session, publisher or subscriber comes back null.
				retryCount++;
				if (retryCount > attempts)
					throw e;
			}
			
			// This is in place in case our listeners start generating errors.
   		// it will prevent the log getting flooded.
			try {
				// A fixed 30 s pause between tries, with interruption ignored, so one bad pass
				// cannot spin.
				Thread.sleep((long)SLEEP_TIME * 1000);
			}
			catch (InterruptedException e) {}
			// Logs on failures 1, 5, 9, and so on, one line per four retries.
			if (retryCount % LOG_MESSAGE_PER_TRIES == 1)
				mLogger.logMessage(Level.INFO, "Have received " + retryCount + " failures attempting to initialize required JMS objects for Distributed-IP scheduler job runner: " + mRenderer.getName());
   	}
   	
   	mLogger.logMessage(Level.INFO, "Successfully initialized required JMS objects for Distributed-IP scheduler job runner: " + mRenderer.getID());
   }

	/**
	 * Creates the JNDI context and looks up the queue and topic connection factories,
	 * applying credentials when they are configured.
	 */
	private InitialContext initJMSContext() throws NamingException
	{
		InitialContext jmsContext = JMSExecutionProvider.initializeJMSContext(mConfigProperties);
		mQueueFactory = JMSExecutionProvider.getFactory(jmsContext, "jms/QueueConnectionFactory", JMSExecutionProvider.Queue_Factory_Simple);
		mTopicFactory = JMSExecutionProvider.getFactory(jmsContext, "jms/TopicConnectionFactory", JMSExecutionProvider.Topic_Factory_Simple);
		// Without credentials the plain factories from JNDI are used as they are.
		if (JMSExecutionProvider.areCredentialsProvided(mConfigProperties))
		{
			mQueueFactory = JMSExecutionProvider.configureSecurity(mQueueFactory, mConfigProperties);
			mTopicFactory = JMSExecutionProvider.configureSecurity(mTopicFactory, mConfigProperties);
		}
		return jmsContext;
	}

	/**
	 * Sets up the broadcast topic publisher and listener, unless the current topic session is still usable.
	 */
	private synchronized void initJMSTopic(InitialContext jmsContext) throws JMSException
	{
		// Holds both this object's monitor and the shared global lock, so topic setup and teardown
		// never interleave with other code synchronizing on that object.
		synchronized (JMSClusterSupport.GlobalJMSSyncObject)
		{
			if (mTopicSession != null)
			{
				try
				{
					// A cheap probe: creating a message on a closed session throws, so success
					// means the session is still usable and the existing topic objects are kept.
					mTopicSession.createMapMessage();
					return;
				}
				catch (Exception e)
				{
				}
			}

			// Clears whatever is left before building, so a half-built set from an earlier failure
			// is never mixed with new objects.
			cleanupJMSTopic();

			// The cast requires the factory from JNDI to produce topic connections; otherwise a
			// ClassCastException ends the attempt.
			mTopicConnection =  (TopicConnection)mTopicFactory.createConnection();
			if (mTopicConnection == null)
				throw new IllegalStateException("Failed to create JMS topic connection.");
	    	mBroadcastTopic = new JmsTemplate(mTopicFactory);
	    	mTopicSession = (TopicSession)mTopicConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	    	if (mTopicSession == null)
	    		throw new IllegalStateException("Failed to create JMS topic session.");

    		// configureTopic is called once per session; the topic from the second call is the one
    		// used by the subscriber and the listener.
    		Topic broadcastTopic = JMSExecutionProvider.configureTopic(jmsContext, mBroadcastTopic, mTopicSession, "jms/scheduler.pip.broadcastTopic", mLogger);
	    	mTopicProducer = mTopicSession.createPublisher(broadcastTopic);
	    	if (mTopicProducer == null)
	    		throw new IllegalStateException("Failed to create broadcast JMS topic publisher.");
	    	// 10 × 60 × 1000 = 600000 ms, so broadcasts live ten minutes and are not persisted.
	    	mTopicProducer.setTimeToLive(10 * 60 * 1000);
	    	mTopicProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
	    	
	    	// The subscriber gets its own session, separate from the one used for publishing and
	    	// for safeCreateMapMessage.
	    	TopicSession consumerSession = (TopicSession)mTopicConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	    	if (consumerSession == null)
	    		throw new IllegalStateException("Failed to create JMS topic session.");

    		broadcastTopic = JMSExecutionProvider.configureTopic(jmsContext, mBroadcastTopic, consumerSession, "jms/scheduler.pip.broadcastTopic", mLogger);
	    	mTopicConsumer = consumerSession.createSubscriber(broadcastTopic);
	    	if (mTopicConsumer == null)
	    		throw new IllegalStateException("Failed to create broadcast JMS topic subscriber.");

	    	// The listener container takes its own connections from mTopicFactory and hands each
	    	// broadcast to processBroadcastMessage on its own threads.
	    	mTopicListener = new DefaultMessageListenerContainer();
	    	mTopicListener.setConnectionFactory(mTopicFactory);
	    	mTopicListener.setDestination(broadcastTopic);
			mTopicListener.setMessageListener(new MessageListener() {
				@Override
				public void onMessage(Message msg) {
					processBroadcastMessage(msg);
				}
			});
			// afterPropertiesSet validates and initializes the container and must come before
			// start.
			mTopicListener.afterPropertiesSet();
			mTopicListener.start();
			
			// Starting the connection enables delivery to mTopicConsumer; publishing does not
			// depend on it.
			mTopicConnection.start();
		}
	}
	
	private synchronized void cleanupJMSTopic()
	{
		synchronized (JMSClusterSupport.GlobalJMSSyncObject)
		{
			// Each close sits in its own try so one failure does not skip the rest; the fields are
			// then nulled so the next initJMSTopic builds from scratch.
			try{if (mTopicConnection!=null) mTopicConnection.close();}catch(Exception e){}
			try{if (mTopicListener!=null){mTopicListener.stop();mTopicListener.shutdown();}}catch(Exception e){}
			try{if (mTopicProducer!=null) mTopicProducer.close();}catch(Exception e){}
			try{if (mTopicConsumer!=null) mTopicConsumer.close();}catch(Exception e){}
			try{if (mTopicSession!=null) mTopicSession.close();}catch(Exception e){}
			mTopicConsumer = null;
			mTopicConnection = null;
			mTopicProducer = null;
			mTopicListener = null;
			mTopicSession = null;
			mBroadcastTopic = null;
		}
	}
	
	/**
	 * The queue templates and factories are only dropped; initJMS creates fresh ones on its next
	 * pass.
	 */
	private synchronized void cleanupJMSObjects()
	{
		cleanupJMSTopic();
		mJobQueue = null;
		mResultsQueue = null;
		mOutputQueue = null;
		mQueueFactory = null;
		mTopicFactory = null;
	}
	
	/**
	 * Returns a map message from the publishing session and reconnects the topic first when the
	 * session is missing or closed. The second attempt after a reconnect is not retried, so its
	 * exception reaches the caller.
	 */
	private synchronized MapMessage safeCreateMapMessage() throws JMSException, NamingException
	{
		if (mTopicSession == null)
		{
			mLogger.logMessage(Level.FINE, this.getClass().getName() + ": TopicSession is null.  Reconnecting to JMS.");
			initJMSTopic(initJMSContext());
		}
		
		MapMessage message = null;
		try
		{
			message = mTopicSession.createMapMessage();
		}
		catch (javax.jms.IllegalStateException e)
		{
			mLogger.logMessage(Level.FINE, this.getClass().getName() + ": TopicSession is closed.  Reconnecting to JMS.");
			initJMSTopic(initJMSContext());
			message = mTopicSession.createMapMessage();
		}
		return message;
	}
   
   /**
    * Initializes the job runner and starts the processing.
    */
   protected void initialize()
   {
   	// 60 attempts with 30 s pauses lets startup ride out roughly half an hour of JMS being
   	// unavailable before the constructor throws.
   	initJMS(60);
   	
   	mHeartbeatTimer = new Timer("PIP-Heartbeat");
		// First run at delay 0, then every 60 × 1000 = 60000 ms.
		mHeartbeatTimer.schedule(new TimerTask() {

			public void run()
			{
				try
				{
					StringBuffer tempRendevousIDs = new StringBuffer();
					// The ID snapshot is taken under mJobMap's lock, which is released before the
					// instance lock is taken, so this task never holds both at once.
					synchronized (mJobMap)
					{
		  				for (String id : mJobMap.keySet())
		  				{
			  				tempRendevousIDs.append(id);
			  				// IDs "a" and "b" yield "a,b,"; the trailing comma is kept, and no
			  				// jobs gives an empty string.
			  				tempRendevousIDs.append(",");
		  				}
					}
	  			String currentRendevousIDs = tempRendevousIDs.toString();
	  			// The instance lock keeps a concurrent reconnect from swapping mTopicSession or
	  			// mTopicProducer between message creation and send.
	  			synchronized (JMSClientSupport.this)
	  			{
	  				MapMessage message = safeCreateMapMessage();
	  				message.setStringProperty("resultType", "Heartbeat");
	  				StringBuffer appIDs = new StringBuffer();
	  				for (String id : mApplicationIDs)
	  				{
		  				appIDs.append(id);
		  				appIDs.append(",");
	  				}
	  				message.setStringProperty("ApplicationIDList", appIDs.toString());
	  				message.setStringProperty("rendererID", mRenderer.getID());
	  				message.setLongProperty("timeStamp", System.currentTimeMillis());
	  				message.setStringProperty("rendevousIDList", currentRendevousIDs);
	  				message.setLongProperty("upTime", System.currentTimeMillis() - mStartTime);
	  				message.setLongProperty("totalJobs", mCumulativeJobCount);

	  				mTopicProducer.send(message);
	  			}
	  			String msg = "Heartbeat sent: JobIDs=" + currentRendevousIDs.toString() + " AppIDs=" + mApplicationIDs.toString();
	  			mLogger.logMessage(Level.FINEST, msg);
				}
  			catch (Exception e)
  			{
  				mLogger.logMessage(Level.WARNING, e);
  			}
		  }
		}, 0, 60*1000);
   	
      mMainQueueThread = new Thread(new Runnable() {
         public void run()
         {
        	 boolean exceptionOccurred = false;
        	 
            // First lets initialize the array of app ids
            StringBuffer buffer = new StringBuffer();
            // For IDs "A" and "B" the selector is (applicationID='A' OR applicationID='B'); with
            // no IDs it is just the two parentheses.
            boolean first = true;
            buffer.append("(");
            for (String appID : mApplicationIDs)
            {
               if (first == false)
                  buffer.append(" OR ");
               buffer.append("applicationID" + "='" + appID + "'");
               first = false;
            }
            buffer.append(")");

            final String messageSelector = buffer.toString();
            // True at start and right after each claimed job. An idle sleep or a completed
            // balancer wait clears it, so the balancer's wait applies once per claimed job and
            // never right after an empty poll.
            boolean inWaitState = true;
            
            for (;;)
            {
               try
               {
                  boolean shuttingDown = false;
                  synchronized (JMSClientSupport.this)
                  {
                     shuttingDown = mShuttingdown;
                  }
                  
                  // While shutting down, no new work is claimed. The loop checks mJobMap every 2 s
                  // and ends the thread once it is empty.
                  if (shuttingDown)
                  {
                     // If we received a shutdown and we have jobs "in flight",
                     // then lets just wait for things to finish up.
                     synchronized (mJobMap)
                     {
                        if (mJobMap.size() == 0)
                           break;
                     }
                     // Try to pace ourselves on the way out
                     Thread.sleep((long)2 * 1000);
                     continue;
                  }

                  // Lets first check to see if we can even take on work due to
                  // our load balancing abilities.
                  if (mLoadBalancer.canTakeOnWork() == false)
                  {
                     Thread.sleep(mDefaultSleep);
                     inWaitState = false;
                     continue;
                  }
                  
                  // Lets check the job queue against our applicationIDs and find
                  // the highest priority job.
                  Message msg = mJobQueue.browseSelected(messageSelector, new BrowserCallback<Message>() {
                     @Override
                     public Message doInJms(Session session, QueueBrowser browser) throws JMSException {
                        Enumeration items = browser.getEnumeration();
                        // Because the comparison is strict, a message needs an aged priority of at
                        // least 0 to be chosen, and ties keep the earlier message in browse order.
                        int maxPriority = -1;
                        Message bestMessage = null;
                        long currentTime = System.currentTimeMillis();
                        while (items.hasMoreElements())
                        {
                        	Object o = items.nextElement();
                           if (o instanceof Message)
                           {
                              try {
                                 
                                 // A missing or non-numeric priority property throws
                                 // NumberFormatException, which the outer catch swallows, so that
                                 // message is skipped.
                                 int messagePriority = ((Message)o).getIntProperty("priority");
                                  
                                 long messagePosted = ((Message)o).getJMSTimestamp();
                                  
                                 // Age the priority by one point for every minute the job has been waiting.
                                 messagePriority = (int)(messagePriority + ((currentTime - messagePosted) / 1000 / 60));
                                 try {                                    
                                 // check / determine if we have constraints that preclude us running on this job runner
                                 String tempJobReqXML = ((Message)o).getStringProperty("jobResourceRequirementsString");
                                 {
                                     if (tempJobReqXML != null) {
                                         // A non-matching runner ID skips the message. Any
                                         // Throwable from parsing is only logged, and the message
                                         // stays a candidate.
                                         JobResourceRequirements req = JobResourceRequirements.createFromSerializedForm(tempJobReqXML);
                                         if (!req.matchesJobRunner(mRenderer.getID()) ) {
                                        		String rendevousID = ((Message)o).getStringProperty("rendevousID");
                                        		mLogger.logMessage(Level.FINEST, "Can't run job (" + rendevousID + ") on this job runner due to job runner id restriction; skipping.");
                                             continue;
                                         }
                                     }
                                 }
                                 } catch ( Throwable e ) {
                                     mLogger.logMessage(Level.WARNING, e);
                                 }                                 
                                 if (messagePriority > maxPriority)
                                 {
                                    bestMessage = (Message)o;
                                    maxPriority = messagePriority;
                                 }
                              }
                              catch (JMSException | NumberFormatException e)
                              {
                              }
                           }
                        }
                        return bestMessage;
                     }
                  });
                  
                  // If we didn't find a message, lets sleep and the continue
                  if (msg == null)
                  {
                     Thread.sleep(mDefaultSleep);
                     inWaitState = false;
                     continue;
                  }
                  
                  // Lets grab a rendevousID because that is our queue selector
                  final String rendevousID = msg.getStringProperty("rendevousID");
                  // With no rendevousID the message cannot be claimed by selector, so the loop
                  // starts over at once without sleeping.
                  if (rendevousID == null)
                     continue;
                  
                  final String callbackServerID = msg.getStringProperty("CallbackServer");

                  // If we found a message to run, lets check with the load balancer to see if
                  // we should "wait" before grabbing this job.  If so, lets go off and sleep
                  // for the required duration.
                  if (inWaitState)
                  {
                     // Lets create the job object so we call ask it for how long to wait before
                     // we claim this job
                     String tempJobXML = msg.getStringProperty("jobXML");
                     // This Job is built only so the balancer can size the wait; the claimed
                     // message's XML is parsed again after the receive.
                     Job tempJob = Job.createFromXML(new BufferedReader(new StringReader(tempJobXML)), mLogger);
                     
                     // Determine how long to wait.  If it is negative, then we can't take on the work,
                     // so lets try again in our default sleep period
                     long sleepTime = mLoadBalancer.getWaitTime(tempJob);
                     // A negative wait means no work for now. inWaitState stays true, so the wait
                     // is asked for again on the next found job.
                     if (sleepTime < 0)
                     {
                        Thread.sleep(mDefaultSleep);
                        continue;
                     }

                     // Now we can sleep for the given time
                     Thread.sleep(sleepTime);
                     inWaitState = false;
                  }
                  
                  // If we've gotten to this point, then we have found a job in JMS that we can take on.
                  // Quotes in the id are doubled so it stays a single selector literal.
                  msg = mJobQueue.receiveSelected(new StringBuilder().append(messageSelector).append(" AND ")
                        .append("rendevousID").append("='").append(rendevousID.replace("'", "''")).append("'").toString()); 

                  if (msg != null)
                  {
                     // Reset our load balancing info now.
                     inWaitState = true;
                     
                     // Update our stats
                     mCumulativeJobCount++;
                     
                     // Lets get the XML from the message, its important to note that
                     // we will always get the same jobXML for a given rendevousID (which is what we are picking messages
                     // based on.
                     String jobXML = msg.getStringProperty("jobXML");
                     // Passed to both capture streams with the rendevousID and stream name so
                     // output can be matched to its job.
                     final String outputAreaName = msg.getStringProperty("outputSavePath");
       
                     // Lets inflate the object from the xml
                     final Job j = Job.createFromXML(new BufferedReader(new StringReader(jobXML)), mLogger);
                     mLogger.logMessage(Level.FINE, "Grabbed job off job queue: " + j.getCommand() + " (" + rendevousID + ")");
                 
                     // Fork a thread to do the work and store its rendevousID into the list of running jobs.
                     WorkerThreadInterface workThread = ThreadPool.instance().executeAsynchronously(
                           new Runnable()
                           {               
                       public void run()
                       {
                          synchronized (mJobMap)
                          {
                              mJobMap.put(rendevousID, mRenderer);
                          }
                          try {
                          
                          // The body is an empty array; everything a receiver needs travels in the
                          // message properties.
                          mResultsQueue.convertAndSend(new Object[]{}, new MessagePostProcessor() {
                            public Message postProcessMessage(Message message) throws JMSException {
                              // store rendererID into the message
                              message.setStringProperty("resultType", "START");
                              message.setStringProperty("rendererID", mRenderer.getID());
                              message.setLongProperty("timeStamp", System.currentTimeMillis());
                              message.setStringProperty("rendevousID", rendevousID);
                              message.setStringProperty("CallbackServer", callbackServerID);
                              return message;
                            }
                          });
                          
                          // End status codes: 4 = succeeded, 1 = killed, 128 = failed, 8 = initial value
                          int exitCode = 0;
                          int endStatus = 8;
                          PrintStream outputStream = null;
                          PrintStream errorStream = null; 
                          try
                          {
                             // Captured output is streamed back through the output queue while the job runs.
                             if (j.isCaptureOutputStream()) {
                            	 // The output limit is read when each job starts, so
                            	 // setDefaultOutputLimit affects only jobs started afterward; 8192
                            	 // is passed to every capture stream.
                            	 outputStream = new PrintStream(new JobPrintStream2(new QueueOutputStream(new QueueWriter(mOutputQueue,callbackServerID),
                            			 "STDOUT", rendevousID, outputAreaName, 8192, getDefaultOutputLimit())));
                             }
                             else
                            	 outputStream = new PrintStream(new NullOutputStream());
                           
                             if (j.isCaptureErrorStream())
                            	 errorStream = new PrintStream(new JobPrintStream2(new QueueOutputStream(new QueueWriter(mOutputQueue,callbackServerID),
                            			 "STDERR", rendevousID, outputAreaName, 8192, getDefaultOutputLimit())));
                             else
                            	 errorStream = new PrintStream(new NullOutputStream());
                           
                             mLogger.logMessage(Level.FINE, "Rendering job: " + j.getCommand() + " (" + rendevousID + ")");
                             exitCode = mRenderer.runJob(j, rendevousID, outputStream, errorStream);
                             mLogger.logMessage(Level.FINE, "Rendering job complete: " + j.getCommand() + " (" + rendevousID + ") exitCode=" + exitCode);
                             endStatus = 4;
                          }
                          catch (InterruptedException e) { 
                        	    endStatus = 1;
                        		mLogger.logMessage(Level.FINE, "Rendering job killed: " + j.getCommand() + " (" + rendevousID + ")");
                          }
                          catch (Throwable e) {
                        	    endStatus = 128;
                        		mLogger.logMessage(Level.FINE, "Rendering job failed: " + j.getCommand() + " (" + rendevousID + ")");
                          }
                          finally {
                        	 // The streams are closed before FINISH is sent, so their closing
                        	 // happens ahead of the finish notice.
                        	 if (outputStream != null)
                        		 outputStream.close();
                        	 if (errorStream != null)
                        		 errorStream.close();
                          }
                          
                          // Now lets post the results to the finished queue.
                          int status = endStatus;
                          int rc = exitCode;
                          mResultsQueue.convertAndSend(new Object[]{}, new MessagePostProcessor() {
                              public Message postProcessMessage(Message message) throws JMSException {
                                message.setStringProperty("resultType", "FINISH");
                                message.setLongProperty("timeStamp", System.currentTimeMillis());
                                message.setStringProperty("rendevousID", rendevousID);
                                message.setIntProperty("status", status);
                                message.setIntProperty("exitCode", rc);
                                message.setStringProperty("CallbackServer", callbackServerID);
                                return message;
                              }
                            });
                          } finally {
                          synchronized (mJobMap)
                          {
                              mJobMap.remove(rendevousID);
                          }
                          }
                       }
                     });

                     // Here we need to get properties from the job definition and
                     // setup the thread execution priority.
                     int priority = Thread.NORM_PRIORITY;
                     // Job priority 100 or more maps to Thread.MAX_PRIORITY and anything lower to
                     // NORM_PRIORITY. It is set after submission, so the worker may already be
                     // running.
                     if (j.getPriority() >= 100)
                        priority = Thread.MAX_PRIORITY;
                     workThread.setPriority(priority);
                  }
                  // Cleared after each clean pass so the next error is logged again at WARNING.
                  exceptionOccurred = false;
               }
               catch (Exception e) {
                  // This is in place in case our listeners start generating errors.
                  // it will prevent the log getting flooded
                  if (exceptionOccurred)
                  {
                     mLogger.logMessage(Level.FINE, "JMS error occurred while trying to retrieve a potential job to run from the Job queue.  Is the JMS queue server running on the port specified in the configuration?");
                     mLogger.logMessage(Level.FINE, e);
                  }
                  else
                  {
                     mLogger.logMessage(Level.WARNING, "JMS error occurred while trying to retrieve a potential job to run from the Job queue.  Is the JMS queue server running on the port specified in the configuration?");
	            		   mLogger.logMessage(Level.WARNING, e);
	            		   exceptionOccurred = true;
                  }

                  try {
                     // A fixed 30 s pause after any error keeps a failing broker from flooding the
                     // log.
                     Thread.sleep((long)30*1000);
                  }
                  catch (InterruptedException e1) {}
                  
                  // Only JMS failures, javax or Spring, trigger one reconnect attempt under the
                  // instance lock; its errors are swallowed, and the loop retries either way.
                  if (e instanceof JMSException || e instanceof JmsException)
                  {
               		try
               		{
               			synchronized(JMSClientSupport.this){
               				initJMS(1);
               			}
               		}
               		catch (Exception e2){}
                  	continue;
                  }
               }
            }
         }
      }, "DIP-Job receiver");
      
      mMainQueueThread.start(); 
   }
   
   public JobRunner getRenderer()
   {
      return mRenderer;
   }
   
   /**
    * Counts entries under mJobMap's lock, so it matches what the heartbeat would report at that
    * moment.
    */
   public int getCurrentJobCount()
   {
      synchronized (mJobMap)
      {
         return mJobMap.size();
      }
   }
   
   public long getDefaultOutputLimit()
   {
       return mDefaultOutputLimit;
   }
   
   /**
    * Read only when a job's capture streams are built, so jobs already running keep their old
    * limit.
    */
   public void setDefaultOutputLimit(long defaultOutputLimit)
   {
       mDefaultOutputLimit = defaultOutputLimit;
   }
   
   /**
    * Sets the flag, cancels the heartbeat, then waits timeout / 2 ms for the receiver (10000 gives
    * 5000 ms, and 0 waits without limit) before tearing down JMS and the thread pool. Exceptions
    * are only printed.
    */
   public void shutdown(long timeout)
   {
  	 synchronized (this)
  	 {
  	    mShuttingdown = true;      
  	 }
  	 try
  	 {
  		 if (mHeartbeatTimer != null)
  			 mHeartbeatTimer.cancel();
  		 if (mMainQueueThread != null)
  			 mMainQueueThread.join(timeout / 2);
  		 cleanupJMSObjects();
  		 ThreadPool.instance().completeShutdown();
  	 }
  	 catch (Exception e) {e.printStackTrace();}
   }
   

/**
 * Handles broadcasts from the topic listener. Messages without rendevousID or resultType are
 * ignored, and heartbeats published here carry rendevousIDList rather than rendevousID, so they
 * stop at the first check. Only KillRequest acts: forceKill is parsed with Boolean.parseBoolean,
 * so "TRUE" means force and any other or missing value means not. Exceptions are logged, so the
 * listener thread keeps running.
 */
public void processBroadcastMessage(Message message)
{
	try
	{
		String rendevousID = message.getStringProperty("rendevousID");
		if (rendevousID == null)   // this type of message has no property entries 
			return;
		String messageType = message.getStringProperty("resultType");
		if (messageType == null)
			return;
		if (messageType.equals("KillRequest"))
		{
			mLogger.logMessage(Level.FINE, "kill job request received for: " + rendevousID);
			boolean force = false;
			String forceFlag = message.getStringProperty("forceKill");
			if (forceFlag != null)
				force = Boolean.parseBoolean(forceFlag);
			getRenderer().killJob(rendevousID, force);
		}
	}
	catch (Exception e)
	{
		mLogger.logMessage(Level.WARNING, e);
	}
}



}
