package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionCallback;
import com.ralnoro.scheduler.api.servers.ip.engine.IPUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.IPersistenceProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningJob;
import com.ralnoro.scheduler.api.servers.ip.engine.SimpleProcessProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * The execution provider of the master of a JMS cluster. Flows, histories and job output are kept in a
 * persistence folder as by {@link SimpleProcessProvider}; the jobs are not run here but put on the job queue,
 * where the job runners (see <code>mq.client.JMSClientSupport</code>) take them. The job runners post each
 * job's start and finish on the results queue, its output on the output queue and their heartbeats on the
 * broadcast topic; kill requests go to them on the broadcast topic.
 * <p>
 * A job goes to the job queue under an application ID: the queue named by the first job routing rule it
 * matches, else its execution queue, else {@link #Default_ApplicationID}.
 * <p>
 * The static methods set up the JMS objects for the whole cluster from the JNDI settings in a configuration.
 */
public class JMSExecutionProvider extends SimpleProcessProvider
{
	/** JNDI name looked up for the queue connection factory when "jms/QueueConnectionFactory" is not bound. */
	public static final String Queue_Factory_Simple = "QueueConnectionFactory";
	/** JNDI name looked up for the topic connection factory when "jms/TopicConnectionFactory" is not bound. */
	public static final String Topic_Factory_Simple = "TopicConnectionFactory";

	/**
	 * These names are looked up in JNDI and, when unbound, used as the provider's own queue or
	 * topic names.
	 */
	public static final String Queue_Job = "jms/scheduler.pip.jobQueue";
	public static final String Queue_Results = "jms/scheduler.pip.resultsQueue";
	public static final String Queue_Output = "jms/scheduler.pip.outputQueue";
	public static final String Topic_Broadcast = "jms/scheduler.pip.broadcastTopic";

	/** Configuration: the JMS user; no user means no JMS security. */
	public static final String Config_SecurityUserid = "JMSSecurityUserid";
	/** Configuration: the JMS password. */
	public static final String Config_SecurityPasswd = "JMSSecurityPasswd";
	/** Configuration: the most jobs on the job queue or running at once (0 for no limit). */
	public static final String Config_MaxRunJobs = "PIP.MaxJobsRunningInSystem";

	/** The application ID of a job no rule routes and that names no execution queue. */
	public static final String Default_ApplicationID = "DIP.CommandLine";

	protected Properties mConfiguration;
	protected JMSClusterSupport mCluster;

	protected JmsTemplate mJobQueue;
	protected JmsTemplate mBroadcastTopic;
	protected TopicConnection mTopicConnection;
	protected DefaultMessageListenerContainer mResultsListener;
	protected DefaultMessageListenerContainer mOutputListener;
	protected DefaultMessageListenerContainer mBroadcastListener;

	/** Jobs put on the job queue and not finished, by rendezvous ID. */
	protected Set<String> mDispatchedJobs = new HashSet<String>();
	protected int mMaxRunningJobs;
	protected RendererRoutingRules mRoutingRules;
	protected Map<String, JobRendererInfo> mRenderers = new HashMap<String, JobRendererInfo>();

	/**
	 * @param logger the logger
	 * @param persistenceRoot the folder flows, histories and job output are kept in
	 * @param configuration the JNDI settings of the JMS provider and {@link #Config_MaxRunJobs}
	 * @param cluster the cluster support of this member
	 */
	public JMSExecutionProvider(ClientLogger logger, File persistenceRoot, Properties configuration, JMSClusterSupport cluster)
	{
		super(logger, persistenceRoot, 0, cluster);
		mConfiguration = configuration;
		mCluster = cluster;
		// A missing value gives 0, meaning no limit on dispatched jobs.
		mMaxRunningJobs = IPUtilities.getIntegerValue(configuration, Config_MaxRunJobs, 0, logger);
	}

	// ---------------------------------------------------------------------------------------------
	// JMS set-up shared by the cluster

	/**
	 * @return the JNDI context described by the configuration (java.naming.factory.initial, java.naming.provider.url ...)
	 */
	public static InitialContext initializeJMSContext(Properties configuration) throws NamingException
	{
		return new InitialContext(configuration);
	}

	/**
	 * Looks up a connection factory, by its simple name if the first name is not bound.
	 */
	public static ConnectionFactory getFactory(InitialContext context, String name, String simpleName) throws NamingException
	{
		try
		{
			// Any NamingException on the first name falls back to the simple name; a failure there
			// reaches the caller.
			return (ConnectionFactory)context.lookup(name);
		}
		catch (NamingException e)
		{
			return (ConnectionFactory)context.lookup(simpleName);
		}
	}

	/**
	 * Makes the named queue the template's destination: the one bound to the name in JNDI, else the queue of that
	 * name.
	 */
	public static void configureQueue(InitialContext context, JmsTemplate template, String name, ClientLogger logger)
	{
		// Point-to-point, since these templates send to queues.
		template.setPubSubDomain(false);
		try
		{
			template.setDefaultDestination((Destination)context.lookup(name));
		}
		catch (NamingException e)
		{
			logger.logMessage(Level.FINE, "Queue " + name + " is not bound in JNDI; using the queue of that name.");
			// The JMS provider resolves the name when a message is sent or a listener starts.
			template.setDefaultDestinationName(name);
		}
	}

	/**
	 * Makes the named topic the template's destination: the one bound to the name in JNDI, else the topic of that
	 * name.
	 * @return the topic
	 */
	public static Topic configureTopic(InitialContext context, JmsTemplate template, TopicSession session, String name,
			ClientLogger logger) throws JMSException
	{
		Topic topic;
		try
		{
			topic = (Topic)context.lookup(name);
		}
		catch (NamingException e)
		{
			logger.logMessage(Level.FINE, "Topic " + name + " is not bound in JNDI; using the topic of that name.");
			// The session serves only to create the topic from its name.
			topic = session.createTopic(name);
		}
		template.setPubSubDomain(true);
		template.setDefaultDestination(topic);
		return topic;
	}

	/**
	 * @return true if the configuration names a JMS user
	 */
	public static boolean areCredentialsProvided(Properties configuration)
	{
		String user = configuration.getProperty(Config_SecurityUserid);
		return (user != null) && (user.length() > 0);
	}

	/**
	 * @return a factory whose connections are opened with the JMS user and password of the configuration
	 */
	public static ConnectionFactory configureSecurity(ConnectionFactory factory, Properties configuration)
	{
		UserCredentialsConnectionFactoryAdapter adapter = new UserCredentialsConnectionFactoryAdapter();
		adapter.setTargetConnectionFactory(factory);
		adapter.setUsername(configuration.getProperty(Config_SecurityUserid));
		// A missing password is passed as an empty string.
		adapter.setPassword(configuration.getProperty(Config_SecurityPasswd, ""));
		return adapter;
	}

	// ---------------------------------------------------------------------------------------------
	// Master

	/**
	 * The master takes over the job queue: it starts listening to the results, the output and the heartbeats.
	 */
	@Override
	public void assumeMastership()
	{
		// Base mastership comes first, then the listeners. A JMS failure is rethrown unchecked, so
		// the mastership change fails rather than leaving a master without a job queue.
		super.assumeMastership();
		try
		{
			startJobMessaging();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Failed to initialize the JMS objects of the job queue.", e);
		}
	}

	@Override
	public void loseMastership()
	{
		// Reverse order of assumeMastership: the JMS objects go before the base mastership is
		// dropped.
		stopJobMessaging();
		super.loseMastership();
	}

	protected synchronized void startJobMessaging() throws NamingException, JMSException
	{
		// mJobQueue is set last, so a non-null value means a complete set-up and a second call
		// returns at once. executeJob also sends nothing until then.
		if (mJobQueue != null)
		{
			return;
		}
		InitialContext context = initializeJMSContext(mConfiguration);
		ConnectionFactory queueFactory = getFactory(context, "jms/QueueConnectionFactory", Queue_Factory_Simple);
		ConnectionFactory topicFactory = getFactory(context, "jms/TopicConnectionFactory", Topic_Factory_Simple);
		if (areCredentialsProvided(mConfiguration))
		{
			queueFactory = configureSecurity(queueFactory, mConfiguration);
			topicFactory = configureSecurity(topicFactory, mConfiguration);
		}
		// Results and output arrive only when their CallbackServer property equals this cluster's
		// ID. Quotes are doubled as a JMS selector literal requires, so an ID a'b gives
		// CallbackServer='a''b'.
		String selector = "CallbackServer='" + mCluster.getClusterID().replace("'", "''") + "'";

		JmsTemplate results = new JmsTemplate(queueFactory);
		configureQueue(context, results, Queue_Results, mLogger);
		mResultsListener = createListener(queueFactory, results, selector, this::processResult);
		JmsTemplate output = new JmsTemplate(queueFactory);
		configureQueue(context, output, Queue_Output, mLogger);
		mOutputListener = createListener(queueFactory, output, selector, this::processOutput);

		// This connection serves only the session that creates the topic by name; the listener
		// containers open their own connections.
		mTopicConnection = (TopicConnection)topicFactory.createConnection();
		TopicSession session = mTopicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
		mBroadcastTopic = new JmsTemplate(topicFactory);
		Topic topic = configureTopic(context, mBroadcastTopic, session, Topic_Broadcast, mLogger);
		mBroadcastListener = new DefaultMessageListenerContainer();
		mBroadcastListener.setConnectionFactory(topicFactory);
		mBroadcastListener.setDestination(topic);
		// The cast gives the method reference a target type, because setMessageListener takes an
		// Object.
		mBroadcastListener.setMessageListener((javax.jms.MessageListener)this::processBroadcast);
		// Outside a Spring context, afterPropertiesSet must run before start to initialize the
		// container.
		mBroadcastListener.afterPropertiesSet();
		mBroadcastListener.start();

		// Set up after the listeners, so no job is dispatched before its results can be received.
		JmsTemplate jobs = new JmsTemplate(queueFactory);
		configureQueue(context, jobs, Queue_Job, mLogger);
		mJobQueue = jobs;
		mLogger.logMessage(Level.INFO, "Job queue ready for cluster " + mCluster.getClusterID());
	}

	private DefaultMessageListenerContainer createListener(ConnectionFactory factory, JmsTemplate queue, String selector,
			javax.jms.MessageListener listener)
	{
		DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(factory);
		// Uses the JNDI-bound destination when there is one, else its name.
		if (queue.getDefaultDestination() != null)
		{
			container.setDestination(queue.getDefaultDestination());
		}
		else
		{
			container.setDestinationName(queue.getDefaultDestinationName());
		}
		container.setMessageSelector(selector);
		container.setMessageListener(listener);
		container.afterPropertiesSet();
		container.start();
		return container;
	}

	protected synchronized void stopJobMessaging()
	{
		// Containers never created are skipped, so this also works after a partial start or a
		// second stop.
		for (DefaultMessageListenerContainer container : Arrays.asList(mResultsListener, mOutputListener, mBroadcastListener))
		{
			if (container != null)
			{
				container.shutdown();
			}
		}
		try
		{
			if (mTopicConnection != null)
			{
				mTopicConnection.close();
			}
		}
		catch (JMSException e)
		{
			// A failing close is only logged. The fields are cleared regardless, so
			// startJobMessaging can build everything anew.
			mLogger.logMessage(Level.FINE, e);
		}
		mResultsListener = null;
		mOutputListener = null;
		mBroadcastListener = null;
		mTopicConnection = null;
		mBroadcastTopic = null;
		mJobQueue = null;
	}

	@Override
	public void shutdown(long timeoutMs)
	{
		// Base shutdown first, then the JMS objects, then the clustering server.
		super.shutdown(timeoutMs);
		stopJobMessaging();
		getClusteringServer().cleanup();
	}

	// ---------------------------------------------------------------------------------------------
	// Jobs

	@Override
	public boolean canAcceptJob(RunningJob runningJob)
	{
		synchronized (mDispatchedJobs)
		{
			// Counts jobs sent and not yet reported finished; a limit of 0 or less accepts every
			// job.
			return (mMaxRunningJobs <= 0) || (mDispatchedJobs.size() < mMaxRunningJobs);
		}
	}

	/**
	 * @return the application ID the job is put on the job queue under
	 */
	protected String getApplicationID(Job job)
	{
		// Read once, so a concurrent setJobRoutingRulesXML cannot swap the rules mid-loop. Rules
		// are tried in order and the first match wins.
		RendererRoutingRules rules = mRoutingRules;
		if (rules != null)
		{
			for (JobRoutingExpression rule : rules.getRules())
			{
				if (rule.evaluate(job))
				{
					return rule.getOutputQueue();
				}
			}
		}
		String queue = job.getExecutionQueue();
		return (queue != null && queue.length() > 0) ? queue : Default_ApplicationID;
	}

	/**
	 * Puts the job on the job queue.
	 */
	@Override
	public boolean executeJob(final Job job, final ExecutionCallback callback, UserInfo userInfo)
	{
		// Read once, because stopJobMessaging may clear the field. Returns false while this member
		// is not a started master.
		JmsTemplate jobQueue = mJobQueue;
		if (jobQueue == null)
		{
			return false;
		}
		final String rendevousID = callback.getRendevousID();
		final String applicationID = getApplicationID(job);
		// The path is flowID/flowInstanceID/jobUniqueID, with null IDs as empty segments.
		// processOutput splits it at the last '/' into folder and file name.
		final String outputPath = escapeFileSegment(callback.getFlowID() != null ? callback.getFlowID() : "") + "/"
				+ escapeFileSegment(callback.getFlowInstanceID() != null ? callback.getFlowInstanceID() : "") + "/"
				+ escapeFileSegment(job.getUniqueID());
		// Recorded before the send. Otherwise a FINISH arriving before send returns could be
		// followed by an add that holds a slot forever.
		synchronized (mDispatchedJobs)
		{
			mDispatchedJobs.add(rendevousID);
		}
		try
		{
			jobQueue.send(session -> {
				Message message = session.createMessage();
				message.setStringProperty("applicationID", applicationID);
				message.setIntProperty("priority", job.getPriority());
				message.setStringProperty("jobResourceRequirementsString", job.getJobResourceRequirements().toSerializedForm());
				message.setStringProperty("rendevousID", rendevousID);
				// Matches the selector of the results and output listeners, so the runner's
				// replies reach this master.
				message.setStringProperty("CallbackServer", mCluster.getClusterID());
				message.setStringProperty("jobXML", job.toSerializedForm());
				message.setStringProperty("outputSavePath", outputPath);
				return message;
			});
		}
		catch (RuntimeException e)
		{
			mLogger.logMessage(Level.WARNING, e);
			synchronized (mDispatchedJobs)
			{
				// A failed send frees the slot it took.
				mDispatchedJobs.remove(rendevousID);
			}
			return false;
		}
		mLogger.logMessage(Level.FINE, "Job " + job.getName() + " (" + rendevousID + ") put on the job queue for " + applicationID);
		return true;
	}

	/**
	 * Asks the job runners to kill the job.
	 */
	@Override
	public void killJob(final String rendevousID)
	{
		// Nothing is sent while this member is not a started master.
		JmsTemplate topic = mBroadcastTopic;
		if (topic == null)
		{
			return;
		}
		// Sent on the topic, so every job runner listening to it receives the request.
		topic.send(session -> {
			Message message = session.createMessage();
			message.setStringProperty("resultType", "KillRequest");
			message.setStringProperty("rendevousID", rendevousID);
			return message;
		});
	}

	/**
	 * A job's start or finish, posted by a job runner.
	 */
	protected void processResult(Message message)
	{
		try
		{
			String type = message.getStringProperty("resultType");
			String rendevousID = message.getStringProperty("rendevousID");
			// Result types other than START and FINISH are ignored.
			if ("START".equals(type))
			{
				getFlowManager().updateJobStartInfo(rendevousID, message.getLongProperty("timeStamp"),
						message.getStringProperty("rendererID"), null);
			}
			else if ("FINISH".equals(type))
			{
				// The slot is freed before the flow manager is told, so it is freed even if that
				// call fails.
				synchronized (mDispatchedJobs)
				{
					mDispatchedJobs.remove(rendevousID);
				}
				int status = message.getIntProperty("status");
				int exitCode = message.getIntProperty("exitCode");
				// Runner status 4 stays 4 only with exit code 0 and becomes 2 otherwise; 1 is
				// kept; every other status becomes 128.
				if (status == 4)
				{
					status = (exitCode == 0) ? 4 : 2;
				}
				else if (status != 1)
				{
					status = 128;
				}
				getFlowManager().markJobFinished(rendevousID, status, exitCode);
			}
		}
		catch (JMSException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
	}

	/**
	 * A piece of a job's output, posted by a job runner: kept where {@link #getOutputStreamData} reads it.
	 */
	protected void processOutput(Message message)
	{
		try
		{
			String type = message.getStringProperty("resultType");
			String path = message.getStringProperty("outputSavePath");
			IPersistenceProvider persistence = getPersistenceProvider();
			// Messages without a save path, or that are not an ObjectMessage, are dropped.
			if (persistence == null || path == null || !(message instanceof ObjectMessage))
			{
				return;
			}
			Object body = ((ObjectMessage)message).getObject();
			// The body must be an Object[] whose first element is a byte[]; only that element is
			// stored.
			if (!(body instanceof Object[]) || ((Object[])body).length == 0 || !(((Object[])body)[0] instanceof byte[]))
			{
				return;
			}
			String root = "STDERR".equals(type) ? ErrorRoot : OutputRoot;
			// A path "f/i/j" is stored as file j in folder root + "/f/i".
			int split = path.lastIndexOf('/');
			persistence.addData(root + "/" + path.substring(0, split), path.substring(split + 1), (byte[])((Object[])body)[0]);
		}
		catch (JMSException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
	}

	/**
	 * A heartbeat of a job runner.
	 */
	protected void processBroadcast(Message message)
	{
		try
		{
			if (!"Heartbeat".equals(message.getStringProperty("resultType")))
			{
				return;
			}
			String rendererID = message.getStringProperty("rendererID");
			List<String> applicationIDs = new ArrayList<String>();
			// The lists are comma-separated. Empty entries are skipped, so an empty list gives no
			// IDs.
			for (String id : String.valueOf(message.getStringProperty("ApplicationIDList")).split(","))
			{
				if (id.length() > 0)
				{
					applicationIDs.add(id);
				}
			}
			// Active jobs are counted from the rendezvous IDs the runner lists.
			int activeJobs = 0;
			for (String id : String.valueOf(message.getStringProperty("rendevousIDList")).split(","))
			{
				if (id.length() > 0)
				{
					activeJobs++;
				}
			}
			JobRendererInfo info = new JobRendererInfo(rendererID, applicationIDs, message.getLongProperty("timeStamp"),
					activeJobs, message.getLongProperty("totalJobs"), message.getLongProperty("upTime"));
			synchronized (mRenderers)
			{
				// Each heartbeat replaces the runner's previous entry; entries are never removed
				// here.
				mRenderers.put(rendererID, info);
			}
		}
		catch (JMSException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
	}

	@Override
	public Collection<JobRendererInfo> getJobRendererSnapshots()
	{
		synchronized (mRenderers)
		{
			// Returns a copy, so callers iterate without holding the lock.
			return new ArrayList<JobRendererInfo>(mRenderers.values());
		}
	}

	/**
	 * Takes new job routing rules; rules that do not parse are refused.
	 */
	@Override
	public boolean setJobRoutingRulesXML(String xml)
	{
		if (xml == null)
		{
			return false;
		}
		try
		{
			// Replaced only when parsing succeeds; on failure the previous rules stay.
			mRoutingRules = RendererRoutingRules.fromXML(xml);
		}
		catch (Exception e)
		{
			mLogger.logMessage(Level.WARNING, e);
			return false;
		}
		mLogger.logMessage(Level.INFO, "Job routing rules set: " + mRoutingRules);
		// The base class is given the XML only after it parsed here.
		return super.setJobRoutingRulesXML(xml);
	}
}
