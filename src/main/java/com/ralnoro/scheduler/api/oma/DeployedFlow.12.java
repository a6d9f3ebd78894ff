package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The DeployedFlow class provides access to the properties of a Job Flow. DeployedFlow wraps a JFJob,
 * adding convenience getters and setters for job flow specific properties
 * 
 */
public class DeployedFlow implements Comparable<Object> {
	private com.ralnoro.metadata.remote.JFJob m_flow;

	private com.ralnoro.metadata.remote.TransformationActivity m_activity;

	private com.ralnoro.metadata.remote.MdFactory m_factory = null;

	private com.ralnoro.metadata.remote.MdObjectStore m_store = null;

	private Scheduler m_scheduler;

	private boolean m_dirty = true;

	/**
	 * <p>Returns the exitcode behavior stored on the given flow.
	 * <p>A stored value of "No", an unparsable value or a missing property yields 0;
	 * otherwise the stored number is returned.
	 * 
	 * @param flow The JFJob to get the exit code behavior for
	 * @return The flow's exit code behavior
	 * @throws SchedulerException
	 */
	private static int getExitcodebehavior(JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("FlowExitcodeBehavior")) {
					String defaultvalue = property.getDefaultValue();

					if (defaultvalue.compareTo("No") == 0) {
						return 0;
					}
					try {
						return Integer.parseInt(defaultvalue);
					} catch (NumberFormatException nfe) {
						return 0;
					}
				}
			}
			return 0;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * <p>Tells whether a dependent flow shall run no more than one instance at a time or not.
	 * 
	 * @return True if exclusive scheduling is enabled, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean hasExclusive() throws RemoteException, MdException {
		return hasExclusive(m_flow);
	}

	/**
	 * <p>Tells whether a dependent flow shall run no more than one instance at a time or not.
	 * 
	 * @param flow The JFJob that exclusive scheduling is tested for.
	 * @return True if exclusive scheduling is enabled, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean hasExclusive(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase(
					"FlowExclusiveCriteria")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("Yes") == 0) {
					return true;
				}

				return false;
			}
		}

		return false;
	}

	/**
	 * Sets whether dependent flows shall run no more than one instance at a time or not.
	 * 
	 * @param enabled Enables (true) or disables (false) exclusive scheduling for the scheduled job flow instance.
	 * @return Always true.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setExclusive(boolean enabled) throws RemoteException,
			MdException {
		m_dirty = setExclusive(m_flow, m_factory, m_store, enabled);
		return true;
	}

	/**
	 * Sets whether dependent flows shall run no more than one instance at a time or not.
	 * 
	 * @param flow The dependent JFJob
	 * @param factory The active MdFactory
	 * @param store The active MdObjectStore
	 * @param enabled Enables (true) or disables (false) exclusive scheduling for the scheduled job flow instance.
	 * @return True if the property was changed, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setExclusive(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled) throws RemoteException,
			MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = "Yes";
		}

		Property property = MetaUtilities.setStringProperty(flow,
				"FlowExclusiveCriteria", factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Tells whether save layout is enabled for the flow
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return True if the layout shall be saved, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean saveLayout(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("FlowSaveLayout")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("Yes") == 0) {
					return true;
				}

				return false;
			}
		}

		return false;
	}

	/**
	 * Tells whether save layout is enabled for the flow
	 * 
	 * @return True if the layout shall be saved, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean saveLayout() throws RemoteException, MdException {
		return saveLayout(m_flow);
	}

	/**
	 * Enables or disables layout saving.
	 * 
	 * @param enabled Indicates whether the layout should be saved (true) or not (false)
	 * @return Always true.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setSaveLayout(boolean enabled) throws RemoteException,
			MdException {
		m_dirty = setSaveLayout(m_flow, m_factory, m_store, enabled);
		return true;
	}

	/**
	 * Enables or disables layout saving.
	 * 
	 * @param flow The JFJob to set the information on.
	 * @param factory The MdFactory for the active connection.
	 * @param store The MdObjectStore for the active connection.
	 * @param enabled Indicates whether the layout should be saved (true) or not (false)
	 * @return True if the property was changed, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setSaveLayout(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled) throws RemoteException,
			MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = "Yes";
		}

		Property property = MetaUtilities.setStringProperty(flow, "FlowSaveLayout",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Gets the list of selected jobs used for completion of the flow.
	 * 
	 * @return The list of selected jobs as a List of String, or null if the property is not set.
	 * @throws SchedulerException
	 */
	public List<String> getCompletionSelectedJobs() throws SchedulerException {
		return getCompletionSelectedJobs(m_flow);
	}

	/**
	 * Gets the list of selected jobs used for completion of the flow.
	 * The jobs are stored as one colon separated string.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return The list of selected jobs as a List of String, or null if the property is not set.
	 * @throws SchedulerException
	 */
	private static List<String> getCompletionSelectedJobs(JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("FlowCompletionSelectedJobs")) {
					String data = property.getDefaultValue();
					Vector<String> jobList = new Vector<String>();
					String[] jobs =  data.split(":");
					for (int index = 0; index < jobs.length; index++) {
						jobList.add(jobs[index]);
					}
					return jobList;
				}
			}
			return null;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	/**
	 * Sets the completion criteria for flow completion management
	 * 
	 * @param enabled Enables completion management (true) or not (false).
	 * @param thevalue If completion management is enabled, indicates the completion criteria.
	 * @param selectedJobs The list of jobs used for completion.
	 * @return Always true.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setCompletion(boolean enabled, int thevalue,
			List selectedJobs) throws RemoteException, MdException {
		m_dirty = setCompletion(m_flow, m_factory, m_store, enabled,
				thevalue, selectedJobs);
		return true;
	}

	/**
	 * Sets the completion criteria for flow completion management
	 * 
	 * @param flow The JFJob to set the completion criteria on.
	 * @param factory A metadata factory
	 * @param store A metadata store.
	 * @param enabled Enables completion management (true) or not (false).
	 * @param thevalue If completion management is enabled, indicates the completion criteria.
	 * @param selectedJobs The list of jobs used for completion, stored colon separated;
	 * an empty string is stored when there are none.
	 * @return True if a property was changed, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setCompletion(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled, final int thevalue,
			List selectedJobs) throws RemoteException, MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = String.valueOf(thevalue);
		}

		Property property = MetaUtilities.setStringProperty(flow,
				"FlowCompletionCriteria", factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}
		
		if (selectedJobs != null && selectedJobs.size() > 0) {
			StringBuffer jobsvalue = new StringBuffer(selectedJobs.get(0).toString());
			for (int index = 1; index < selectedJobs.size(); index++) {
				jobsvalue.append(":" +selectedJobs.get(index).toString());
			}
			Property property2 = MetaUtilities.setStringProperty(flow,
					"FlowCompletionSelectedJobs", factory, store, jobsvalue.toString());
			
			if (property2 != null) {
				flow.addElementToChangeList(property2);
				dirty = true;
			}
		}
		else {
			Property property2 = MetaUtilities.setStringProperty(flow,
					"FlowCompletionSelectedJobs", factory, store, "");
			
			if (property2 != null) {
				flow.addElementToChangeList(property2);
				dirty = true;
			}
		}

		return dirty;
	}

	/**
	 * Tells if emailing the results is enabled.
	 * 
	 * @return True if emailing the results is enabled
	 * @throws SchedulerException
	 */
	public boolean isNotifyEmail() throws SchedulerException {
		return isNotifyEmail(m_flow);
	}

	/**
	 * Tells if emailing the results is enabled.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return True if emailing the results is enabled
	 * @throws SchedulerException
	 */
	private static boolean isNotifyEmail(final JFJob flow) throws SchedulerException {
		try {
			if (getEmailNotificationLevel(flow) == -1) {
				return false;
			}

			return true;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Returns the level of email notification for this DeployedFlow.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static int getEmailNotificationLevel(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("EmailNotification")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("No") == 0) {
					return -1;
				}
				try {
					return Integer.parseInt(defaultvalue);
				} catch (NumberFormatException nfe) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the level of email notification for this DeployedFlow.
	 * 
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	public int getEmailNotificationLevel() throws RemoteException, MdException {
		return getEmailNotificationLevel(m_flow);
	}

	/**
	 * Returns the email address that notification will be sent to regarding this DeployedFlow.
	 * 
	 * @return The email address for notification
	 * @throws SchedulerException
	 */
	public String getEmailAddress() throws SchedulerException {
		return getEmailAddress(m_flow);
	}

	/**
	 * Returns the email address that notification will be sent to regarding this DeployedFlow.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return The email address for notification, or null if not set
	 * @throws SchedulerException
	 */
	private static String getEmailAddress(final JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("EmailNotificationAddress")) {
					return property.getDefaultValue();
				}
			}
			return null;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Sets email notification for this DeployedFlow.
	 * Job scheduling details that match the current job default email settings are cleared first.
	 * 
	 * @param enabled  Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress Email address to send notification to
	 * @return Always true
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setEmailNotification(boolean enabled, int level,
			String emailaddress) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEmailNotification");
		if (existing != null && !existing.getDefaultValue().equals("No")) {
			List list = getJobs();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof DeployedJob) {
					DeployedJob djob = (DeployedJob)o;
					TransformationStep step =  djob.getLogicalJob( m_activity);
					String details = DeployedJob.getSchedulingDetails(step);
					if (details != null) {
						String neoEmail = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEmailNotification", existing.getDefaultValue());
						if (!neoEmail.equals(details)) {
							DeployedJob.setSchedulingDetails(step, neoEmail);
						}
					}
				}
			}
		}
		Property existing2 = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEmailNotificationAddress");
		if (existing2 != null) {
			List list = getJobs();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof DeployedJob) {
					DeployedJob djob = (DeployedJob)o;
					TransformationStep step =  djob.getLogicalJob( m_activity);
					String details = DeployedJob.getSchedulingDetails(step);
					if (details != null) {
						String neoEmail = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEmailNotificationAddress", existing2.getDefaultValue());
						if (!neoEmail.equals(details)) {
							DeployedJob.setSchedulingDetails(step, neoEmail);
						}
					}
				}
			}
		}
		m_dirty = setEmailNotification(m_flow, m_factory, m_store,
				enabled, level, emailaddress);
		return true;
	}
	
	/**
	 * Sets email notification for this DeployedFlow.
	 * 
	 * @param flow  The JFJob to set the notification information for.
	 * @param factory  The MdFactory for this connection.
	 * @param store  The MdObjectStore for this connection.
	 * @param enabled  Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress Email address to send notification to
	 * @return True if a property was changed, false otherwise 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setEmailNotification(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled, final int level,
			final String emailaddress) throws RemoteException, MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = String.valueOf(level);
		}

		Property property = MetaUtilities.setStringProperty(flow, "EmailNotification",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		Property property2 = MetaUtilities.setStringProperty(flow,
				"EmailNotificationAddress", factory, store, emailaddress);

		if (property2 != null) {
			flow.addElementToChangeList(property2);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Tells if emailing the results is enabled by default for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @return True if emailing the results is enabled by default
	 * @throws SchedulerException
	 */
	public boolean isJobDefaultNotifyEmail() throws SchedulerException {
		return isJobDefaultNotifyEmail(m_flow);
	}

	/**
	 * Tells if emailing the results is enabled by default for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob
	 * @return True if emailing the results is enabled by default
	 * @throws SchedulerException
	 */
	private static boolean isJobDefaultNotifyEmail(final JFJob flow) throws SchedulerException {
		try {
			if (getJobDefaultEmailNotificationLevel(flow) == -1) {
				return false;
			}

			return true;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Returns the default level of email notification for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	public int getJobDefaultEmailNotificationLevel() throws RemoteException, MdException {
		return getJobDefaultEmailNotificationLevel(m_flow);
	}

	/**
	 * Returns the default level of email notification for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob to get the notification level for
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static int getJobDefaultEmailNotificationLevel(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultEmailNotification")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("No") == 0) {
					return -1;
				}
				try {
					return Integer.parseInt(defaultvalue);
				} catch (NumberFormatException nfe) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the default email address that notification will be
	 * sent to regarding jobs in this DeployedFlow.
	 * 
	 * @return The email address for notification
	 * @throws SchedulerException
	 */
	public String getJobDefaultEmailAddress() throws SchedulerException {
		return getJobDefaultEmailAddress(m_flow);
	}

	/**
	 * Returns the default email address that notification will be
	 * sent to regarding jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob.
	 * @return The email address for notification, or null if not set
	 * 
	 * @throws SchedulerException
	 */
	private static String getJobDefaultEmailAddress(final JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("JobDefaultEmailNotificationAddress")) {
					return property.getDefaultValue();
				}
			}
			return null;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Sets the default email notification for the jobs in this DeployedFlow.
	 * Scheduler properties of the given jobs that match the current default are cleared first.
	 * 
	 * @param selectedJobs The jobs whose scheduler properties are checked against the current default
	 * @param enabled Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress The address to send notifications to.
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultEmailNotification(List<DisplayInfo> selectedJobs, 
			boolean enabled, int level, String emailaddress) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEmailNotification");
		if (existing != null && !existing.getDefaultValue().equals("No")) {
			Iterator i = selectedJobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEmailNotification", existing.getDefaultValue());
						if (!neoDetails.equals(details)) {
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}
		m_dirty = setJobDefaultEmailNotification(m_flow, m_factory, m_store,
				enabled, level, emailaddress);
		return true;
	}
	
	/**
	 * Sets the default email notification for the jobs in this DeployedFlow.
	 * 
	 * @param enabled Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress The address to send notifications to.
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultEmailNotification(boolean enabled, int level,
			String emailaddress) throws RemoteException, MdException {
		m_dirty = setJobDefaultEmailNotification(m_flow, m_factory, m_store,
				enabled, level, emailaddress);
		return true;
	}

	/**
	 * Sets the default email notification for the jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob to set the notification level for
	 * @param factory The MdFactory for this connection
	 * @param store The MdObjectStore for this connection
	 * @param enabled Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress The address to send notifications to.
	 * @return True if a property was changed, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setJobDefaultEmailNotification(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled, final int level,
			final String emailaddress) throws RemoteException, MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = String.valueOf(level);
		}

		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultEmailNotification",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		Property property2 = MetaUtilities.setStringProperty(flow,
				"JobDefaultEmailNotificationAddress", factory, store, emailaddress);

		if (property2 != null) {
			flow.addElementToChangeList(property2);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Returns the default priority for jobs in this DeployedFlow.
	 * 
	 * @return The default priority as an int, or -1 if unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	public int getJobDefaultPriority() throws RemoteException, MdException {
		return getJobDefaultPriority(m_flow);
	}

	/**
	 * Returns the default priority for jobs in this DeployedFlow.
	 * 
	 * @param flow The flow to get the default priority for
	 * @return The default priority as an int, or -1 if unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static int getJobDefaultPriority(JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultPriority")) {
				try {
					String defaultvalue = property.getDefaultValue();
					return Integer.parseInt(defaultvalue);
				} catch (NumberFormatException nfe) {
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Sets the default priority for jobs in this DeployedFlow.
	 * Scheduler properties of the given jobs that match the current default are cleared first.
	 * 
	 * @param selectedJobs The jobs whose scheduler properties are checked against the current default
	 * @param value The new priority
	 * @return Always true
	 * @throws RemoteException
	 * @throws MdException
	 */
	private boolean setJobDefaultPriority(List<DisplayInfo> selectedJobs, int value) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultPriority");
		if (existing != null) {
			Iterator i = selectedJobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultPriority", existing.getDefaultValue());
						if (!neoDetails.equals(details)) {
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}
		m_dirty = setJobDefaultPriority(m_flow, m_factory, m_store, value);
		return true;
	}

	/**
	 * Sets the default priority for jobs in this DeployedFlow.
	 * 
	 * @param value The new priority
	 * @return Always true
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultPriority(int value) throws RemoteException,
			MdException {
		m_dirty = setJobDefaultPriority(m_flow, m_factory, m_store, value);
		return true;
	}
	
	/**
	 * Sets the default priority for jobs in this DeployedFlow.
	 * 
	 * @param flow The flow to set the priority on
	 * @param factory The MdFactory for this connection
	 * @param store The MdObjectStore for this connection
	 * @param value The new priority
	 * @return True if the property was changed, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setJobDefaultPriority(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final int value) throws RemoteException,
			MdException {
		boolean dirty = false;
		String defaultvalue = String.valueOf(value);

		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultPriority",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Returns the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @return The default environment variables for the jobs in this flow as a String.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getJobDefaultEnvironmentVariables() throws RemoteException,
			MdException {
		return getJobDefaultEnvironmentVariables(m_flow);
	}

	/**
	 * Returns the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob.
	 * @return The default environment variables for the jobs in this flow as a String, or null if not set.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static String getJobDefaultEnvironmentVariables(final JFJob flow)
			throws RemoteException, MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultEnvironmentVariables")) {
				String defaultvalue = property.getDefaultValue();

				return defaultvalue;
			}
		}
		return null;
	}

	/**
	 * Sets the default environment variables used by jobs in this DeployedFlow.
	 * Scheduler properties of the given jobs that match the current default are cleared first.
	 * 
	 * @param selectedJobs The jobs whose scheduler properties are checked against the current default
	 * @param value The string with the environment variables to use 
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private boolean setJobDefaultEnvironmentVariables(List<DisplayInfo> selectedJobs, String value) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEnvironmentVariables");
		if (existing != null) {
			Iterator i = selectedJobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEnvironmentVariables", existing.getDefaultValue());
						if (!neoDetails.equals(details)) {
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}
		m_dirty = setJobDefaultEnvironmentVariables(m_flow, m_factory, m_store, value);
		return true;
	}

	/**
	 * Sets the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @param value The string with the environment variables to use 
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultEnvironmentVariables(String value)
			throws RemoteException, MdException {
		m_dirty = setJobDefaultEnvironmentVariables(m_flow, m_factory, m_store,
				value);
		return true;
	}
	
	/**
	 * Sets the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob
	 * @param factory The MdFactory for this connection
	 * @param store The MdObjectStore for this connection
	 * @param value The string with the environment variables to use 
	 * @return True if the property was changed, false otherwise
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setJobDefaultEnvironmentVariables(final JFJob flow,
			final MdFactory factory, final MdObjectStore store,
			final String value) throws RemoteException, MdException {
		boolean dirty = false;

		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultEnvironmentVariables",
				factory, store, value);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Returns the default exception handlers used by jobs in this DeployedFlow.
	 * 
	 * @return The default exception handlers for the jobs in this flow as a String.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getJobDefaultExceptionHandlers() throws RemoteException,
			MdException {
		return getJobDefaultExceptionHandlers(m_flow);
	}

	/**
	 * Returns the default exception handlers used by jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob to get the exception handlers from
	 * @return The default exception handlers for the jobs in this flow as a String, or null if not set.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static String getJobDefaultExceptionHandlers(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultExceptionHandlers")) {
				String defaultvalue = property.getDefaultValue();
				return defaultvalue;
			}
		}
		return null;
	}

}
