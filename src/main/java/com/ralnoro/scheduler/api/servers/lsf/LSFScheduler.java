package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFAdminManager;
import com.platform.LSFJobFlow.api.JFCalendar;
import com.platform.LSFJobFlow.api.JFCalendarManager;
import com.platform.LSFJobFlow.api.JFConfigManager;
import com.platform.LSFJobFlow.api.JFEvent;
import com.platform.LSFJobFlow.api.JFException;
import com.platform.LSFJobFlow.api.JFFileEvent;
import com.platform.LSFJobFlow.api.JFFilter;
import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFFlowDefinitionManager;
import com.platform.LSFJobFlow.api.JFFlowEvent;
import com.platform.LSFJobFlow.api.JFFlowManager;
import com.platform.LSFJobFlow.api.JFHandler;
import com.platform.LSFJobFlow.api.JFInvalidTemplateException;
import com.platform.LSFJobFlow.api.JFJob;
import com.platform.LSFJobFlow.api.JFJobEvent;
import com.platform.LSFJobFlow.api.JFLinkEvent;
import com.platform.LSFJobFlow.api.JFLoginManager;
import com.platform.LSFJobFlow.api.JFPseudoFlowInstance;
import com.platform.LSFJobFlow.api.JFTemplateData;
import com.platform.LSFJobFlow.api.JFTemplateDef;
import com.platform.LSFJobFlow.api.JFTemplateJob;
import com.platform.LSFJobFlow.api.JFTemplateManager;
import com.platform.LSFJobFlow.api.JFTemplateParameter;
import com.platform.LSFJobFlow.api.JFTemplateParameterList;
import com.platform.LSFJobFlow.api.JFTimeEvent;
import com.platform.LSFJobFlow.api.JFUTFConverter;
import com.platform.LSFJobFlow.api.JFUser;
import com.platform.LSFJobFlow.api.JFVersion;
import com.platform.LSFJobFlow.ui.JFUtility;
import com.platform.SASLogin.ServerLoginException;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The implementation of <code>Scheduler</code> for Platform Process Manager (LSF).
 */
public class LSFScheduler extends SchedulerIMPL implements Scheduler
{
	private static final ResourceBundle m_bundle;
	private final static Logger LOGGER = LogManager.getLogger(LSFScheduler.class);
	static
	{
		String strClassName = LSFScheduler.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";

		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	private static final String PRODUCTNAME = "Platform Process Manager";
	private HashMap<String, LSFCalendar> m_calendars = new HashMap<String, LSFCalendar>();

	public static final String DEFAULTJOBNAME = "DEFAULTJOBNAME";

	/**
	 * The option used to ask for the time zone to be of the client machine
	 */
	public static final String Tzclient = "client";

	/**
	 * The option used to ask for the time zone to be of the server machine
	 */
	public static final String Tzserver = "server";

	private static String m_lastConnectedUser = "";

	private static ReentrantLock _userLock = new ReentrantLock();

	private boolean m_userConnected = false;

	private FlowInfo m_dflow;
	private JFFlow m_jfFlow;
	private JFFlowDefinitionManager m_flowDefManager;
	private JFFlowManager m_flowMgr;
	private JFCalendarManager m_calMgr;
	private JFAdminManager m_adminMgr;
	private String m_outdir = null;
	private String m_timeZone = Tzclient;
	private String m_stdout = null;
	private String m_stderr = null;
	private boolean m_scoping = false;
	private String m_jsHome;
	private String m_templatedir;
	private File m_templatefile = null;

	private String m_zos_user = null;
	private SealedString m_zos_password = null;

	public static final String EventListPropertyName_Event = "jsObject";

	public static final String ZOS_TEMPLATE = "zOS_Template.xml";

	// Maps Latin-1 characters 128-255 to 7-bit ASCII replacements
	private static final String cLatin1_HighASCIITo7BitASCII = "________________________________________________________________AAAAAAACEEEEIIIIDNOOOOOxOUUUUY_Saaaaaaaceeeeiiiionooooo_ouuuuy_y";

	/**
	 * Create a new Scheduler
	 * 
	 * @param info The server info for the information about the scheduler to be
	 *            connected to.
	 */
	public LSFScheduler(SchedulerServerInfo info)
	{
		super(info);

		try
		{
			// With no backslash in JS_HOME, or no JS_HOME at all, paths are normalized as
			// forward-slash style (1). Otherwise backslash style (0) is used.
			m_jsHome = System.getenv("JS_HOME");
			int osType = -1;
			if (m_jsHome == null || m_jsHome.indexOf('\\') < 0)
			{
				osType = 1; // no backslash in the path
			}
			else
			{
				osType = 0;

			}

			m_templatedir = System.getenv("JS_ENVDIR");
			if (m_templatedir != null)
			{
				m_templatedir = CommandUtilities.normalizePath(m_templatedir, osType);
				// Cuts at the last "/conf" and appends the work directory. For example,
				// "/opt/js/conf" gives "/opt/js/work/templates/". An index of 0 is not cut.
				int index = m_templatedir.lastIndexOf("/conf");
				if (index > 0)
					m_templatedir = m_templatedir.substring(0, index);
				m_templatedir = m_templatedir + "/work/templates/";
			}
			else if (m_jsHome != null)
			{
				m_templatedir = CommandUtilities.normalizePath(m_jsHome + "/work/templates/", osType);
			}
			else
			{
				try
				{
					// With neither variable set, the template directory is the temp directory. The
					// file is kept so getTemplateDef can write the bundled template into it.
					m_templatefile = File.createTempFile(ZOS_TEMPLATE, null);
					m_templatedir = m_templatefile.getParent();
				}
				catch (IOException ioe)
				{
					m_templatedir = "./";
				}
			}

			m_zos_user = System.getenv("JS_ZOS_USERNAME");
			// JS_ZOS_PASSWORD is read only when a non-empty user is set. An empty user is stored
			// as null so getzOSUserPass skips it.
			if (m_zos_user != null && m_zos_user.length() > 0)
			{
				m_zos_password = System.getenv("JS_ZOS_PASSWORD") != null ? new SealedString(System.getenv("JS_ZOS_PASSWORD")) : null;
			}
			else
			{
				m_zos_user = null;
			}
		}
		catch (Exception ex)
		{
			// Any failure while reading the environment falls back to the temp directory with no
			// JS_HOME.
			m_jsHome = null;
			try
			{
				m_templatefile = File.createTempFile(ZOS_TEMPLATE, null);
				m_templatedir = m_templatefile.getParent();
			}
			catch (IOException ioe)
			{
				m_templatedir = "./";
			}

		}
	}

	/**
	 * See the super class documentation for more information
	 */
	public void setAlternativeUserContext(UserContextInterface user, String domain)
	{
		UserIdentityInterface uI = null;

		try
		{
			// A null domain is looked up as "". If the lookup fails, the current z/OS credentials
			// are kept.
			uI = user.getIdentityByDomain(domain != null ? domain : "");
		}
		catch (RemoteException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}

		if (uI != null)
		{
			m_zos_user = uI.getPrincipal().toString();
			m_zos_password = uI.getCredential().toString() != null ? new SealedString(uI.getCredential().toString()) : null;
		}

	}

	/**
	 * See the super class documentation for more information
	 */
	public int getMaxJobPriority()
	{
		try
		{
			JFAdminManager adminMgr = validateAdminManager();
			if (adminMgr == null)
			{
				return -1;
			}
			int max = adminMgr.getMaxUserPriority();
			// A non-positive server maximum is reported as -1, meaning priorities are not used.
			if (max <= 0)
				return -1;
			return max;
		}
		catch (IOException ioe)
		{}
		catch (NullPointerException npe)
		{}
		catch (JFException jfe)
		{}
		catch (SchedulerException se)
		{}

		return -1;
	}

	/**
	 * Get the time zone orientation used by the Scheduler
	 * 
	 * @return The Scheduler's time zone preference
	 */
	public String getTimeZoneOrientation()
	{
		return m_timeZone;
	}

	/**
	 * Set the time zone orientation used by the Scheduler
	 * 
	 * @param perspective The Scheduler's time zone preference
	 */
	public void setTimeZoneOrientation(String perspective)
	{
		m_timeZone = perspective;
	}

	/**
	 * Set the output directory to where the scheduler XML files will be sent
	 * 
	 * @param dir Full path to a directory to where the scheduler XML files will
	 *            be sent
	 */
	public void setOutputDirectory(String dir)
	{
		m_outdir = dir;
	}

	/**
	 * Directory path to where the standard output for the batch job should be
	 * generated This directory is on the LSF server. If the flow name contains
	 * %f and the job name contains %j, then those items will be replaced with
	 * the flow name and the job name, respectively.
	 * 
	 * @param flowname The name of the flow
	 * @param jobname The name of the job
	 * @return The Scheduler's standard output general setting
	 */
	public String getStdout(String flowname, String jobname)
	{
		if (m_stdout != null)
		{
			String stdout = GeneralUtilities.replaceString(m_stdout, "%f", flowname);
			stdout = GeneralUtilities.replaceString(stdout, "%j", jobname);
			return stdout;
		}
		else
		{
			return m_stdout;
		}
	}

	/**
	 * Set the standard output general setting of the scheduler
	 * 
	 * @param stdout The Scheduler's standard output general setting
	 */
	public void setStdout(String stdout)
	{
		m_stdout = stdout;
	}

	/**
	 * Directory path to where the standard error for the batch job should be
	 * generated If the flow name contains %f and the job name contains %j, then
	 * those items will be replaced with the flow name and the job name,
	 * respectively.
	 * 
	 * @param flowname The name of the flow
	 * @param jobname The name of the job
	 * @return The Scheduler's standard error general setting
	 */
	public String getStderr(String flowname, String jobname)
	{
		if (m_stderr != null)
		{
			String stderr = GeneralUtilities.replaceString(m_stderr, "%f", flowname);
			stderr = GeneralUtilities.replaceString(stderr, "%j", jobname);
			return stderr;
		}
		else
		{
			return m_stderr;
		}
	}

	/**
	 * Set the standard error general setting of the scheduler
	 * 
	 * @param stderr The Scheduler's standard error general setting
	 */
	public void setStderr(String stderr)
	{
		m_stderr = stderr;
	}

	/**
	 * The flag to indicate whether to use the stdout/ stderr path setting of
	 * the batch
	 * 
	 * @param flag
	 */
	public void setScoping(boolean flag)
	{
		m_scoping = flag;
	}

	/**
	 * See the super class for more information
	 */
	public Object getCalendarManager()
	{
		try
		{
			// Returns null when no manager can be obtained.
			JFCalendarManager calMgr = validateCalManager();
			return calMgr;
		}
		catch (SchedulerException se)
		{
			return null;
		}
	}

	private boolean makeUserConnection(SchedulerServerInfo schedulingServer)
	{
		return makeUserConnection(schedulingServer, "0");
	}

	private boolean makeUserConnection(SchedulerServerInfo schedulingServer, String timeout)
	{
		boolean connected = false;
		// Already connected: JFConfigManager settings are shared by the process. Another instance
		// may have pointed them at a different host, so they are reset to this server first.
		if (m_connected)
		{
			String chkHost = JFConfigManager.getConfig("JS_HOST");
			if (chkHost.compareTo(m_schedulingServer.getHost()) != 0)
			{
				JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
				JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
			}

			return true;
		}

		String host = schedulingServer.getHost() != null ? schedulingServer.getHost() : "";
		String port = schedulingServer.getPort() != null ? schedulingServer.getPort() : "";
		boolean useGuestOnFailure = true;
		boolean loginRequired = getJSLoginRequired();
		boolean jsEncryption = getJSEncryptionRequired();
		// Cached user credentials are used when present. Otherwise the connection is made as
		// "guest" with a 5-second timeout.
		PasswordAuthentication pa = getUserConnection(schedulingServer);
		if (pa != null)
		{
			String user = null;
			SealedString pass = null;
			try
			{
				user = pa.getUserName();
				pass = pa.getPassword() != null ? new SealedString(pa.getPassword()) : null;
				__setConfig(user, pass, host, port, loginRequired, jsEncryption, timeout, m_timeZone, m_jsHome, m_templatedir);
				connected = __login(user, pass, useGuestOnFailure);
			}
			catch (SchedulerException ex)
			{
				ex.toString();
			}
			catch (ServerLoginException se)
			{
				se.toString();
			}
			catch (LoginException le)
			{
				le.toString();
			}
			catch (SecurityException e)
			{
				e.toString();
			}
			catch (JFException e)
			{
				e.toString();
			}
		}
		else
		{
			try
			{
				__setConfig(null, null, host, port, loginRequired, jsEncryption, "5", m_timeZone, m_jsHome, m_templatedir);

				JFLoginManager.login("guest", "");
				m_lastConnectedUser = "guest";
				connected = true;
			}
			catch (LoginException le)
			{
				le.toString();
			}
			catch (SchedulerException e)
			{
				e.printStackTrace();
				SchedulerException se = new SchedulerException(e.toString());
				se.initCause(e);
			}
		}
		// This marks a lighter connection, used only to create managers. It stays separate from
		// m_connected, which testConnection requires.
		m_userConnected = connected;

		return connected;
	}

	public boolean calendarExists(String schedulerCalenderName)
	{
		try
		{
			JFCalendarManager calMgr = validateCalManager();
			if (calMgr == null)
			{
				return false;
			}

			if (calMgr.calendarExists(schedulerCalenderName))
			{
				return true;
			}
		}
		catch (JFException e)
		{}
		catch (IOException e)
		{}
		catch (SchedulerException e)
		{}
		return false;
	}

	/**
	 * Retrieve a calendar given the name of the calendar.
	 * 
	 * @param schedulerCalenderName fully qualified calendar name
	 * @return LSFCalendar object if the calendar exists, null if not.
	 */
	public LSFCalendar getCalendar(String schedulerCalenderName) throws SchedulerException
	{
		JFCalendarManager calMgr = validateCalManager();
		if (calMgr == null)
		{
			return null;
		}

		LSFCalendar cal = new LSFCalendar();
		try
		{
			// Null is returned for an invalid name, an unknown calendar, or a lookup error.
			if (cal.isValidCalendarName(schedulerCalenderName)
					&& calMgr.calendarExists(schedulerCalenderName))
			{
				cal = new LSFCalendar(schedulerCalenderName, this);
			}
			else
			{
				cal = null;
			}
		}
		catch (JFException e)
		{
			cal = null;
		}
		catch (IOException e)
		{
			cal = null;
		}

		return cal;
	}

	/**
	 * Retrieve the fully qualified calendar name. This will attempt to
	 * retrieve the calendar from the scheduler using the IRecurrenceInfo
	 * object. If not found, it will derive one using a name.
	 * 
	 * @param info JF recurrence calendar object
	 * @return fully qualified calendar name, which is "name@owner", if calendar
	 *         doesn't exist, null if there is some problem determining the
	 *         calendar and cannot create one
	 */
	public String getCalendarName(IRecurrenceInfo info)
	{
		Calendar cal = null;

		try
		{
			JFCalendarManager calMgr = validateCalManager();
			if (calMgr == null)
			{
				return null;
			}
			// Lookup order is: the computed name, then the display string, then the short unique
			// name, then any calendar with the same base name whose description equals the
			// recurrence XML.
			String calName = LSFCalendar.getCalendarName(info, this);
			if (calMgr.calendarExists(calName))
			{
				cal = new LSFCalendar(calName, this);
			}

			if (cal == null) // try using display string
			{
				String display = info.toString();
				cal = getCalendar(display);
				if (cal == null)
				{
					calName = LSFCalendar.makeValidName(info.toShortUniqueString());
					if (!calMgr.calendarExists(calName))
					{
						String inputCalName = calName;
						JFCalendar[] cals = calMgr.getAllCalendars();
						// Only the part before "@" is compared, because JFCalendar names carry no
						// owner. For example, "Daily@admin" is compared as "Daily".
						if (calName.indexOf("@") >= 0)
						{
							inputCalName = calName.substring(0, calName.indexOf("@"));
						}
						for (int i = 0; i < cals.length; i++)
						{
							String tryCalName = cals[i].getName();
							if (inputCalName.equals(tryCalName))
							{
								if (cals[i].getDescription().equals(info.toXML()))
								{
									cal = new LSFCalendar(cals[i]);
									break;
								}
							}
						}
					}
					else
					{
						cal = new LSFCalendar(calName, this);
					}

				}
			}
			if (cal == null)
			{
				// When nothing matches, the computed name is returned even though no calendar by
				// that name exists yet. Null is returned only when a lookup fails.
				return LSFCalendar.getCalendarName(info, this);
			}
		}
		catch (JFException e)
		{
			cal = null;
		}
		catch (IOException e)
		{
			cal = null;
		}
		catch (SchedulerException e)
		{
			cal = null;
		}
		catch (NullPointerException e)
		{
			cal = null;
		}

		if (cal != null)
		{
			return (cal.getName() + "@" + cal.getOwner());
		}

		return null;

	}

	/**
	 * Return the calendar for the recurrence. The calendar is looked up in the
	 * cache and on the scheduler; if none is found, a new one is created from
	 * the recurrence.
	 * 
	 * @param info JF recurrence calendar object
	 * @return the calendar
	 * @throws SchedulerException if there is a problem retrieving the calendar
	 */
	public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException
	{
		JFCalendarManager calMgr = validateCalManager();
		if (calMgr == null)
		{
			return null;
		}

		String calname = info.toString();
		LSFCalendar cal = null;

		try
		{
			// The cache is keyed by the display string, or by the short unique name when the
			// calendar was found under that name.
			cal = (LSFCalendar) m_calendars.get(calname);
			if (cal == null)
			{
				cal = getCalendar(calname);
			}
			if (cal == null) // try finding it
			{
				String calName = LSFCalendar.makeValidName(info.toShortUniqueString());
				cal = (LSFCalendar) m_calendars.get(calName);
				if (cal == null)
				{
					if (calMgr.calendarExists(calName))
					{
						cal = new LSFCalendar(calName, this);
						calname = calName;
					}
					else
					{
						String inputCalName = calName;
						JFCalendar[] cals = calMgr.getAllCalendars();				
						if (calName.indexOf("@") >= 0)
						{
							inputCalName = calName.substring(0, calName.indexOf("@"));
						}
						for (int i = 0; i < cals.length; i++)
						{
							String tryCalName = cals[i].getName();
							if (inputCalName.equals(tryCalName))
							{
								String desc = cals[i].getDescription();
								if (desc != null  && desc.equals(info.toXML()))
								{ 
									cal = new LSFCalendar(cals[i]);
									calname = calName;
									break;
								}
							}								
						}
					}
				}
			}
			if (cal == null)
			{
				// A calendar built from the recurrence is cached here but not added to the server.
				cal = new LSFCalendar(info, this);
				cal.setDays(info);
			}
		}
		catch (JFException e)
		{}
		catch (IOException e)
		{}
		m_calendars.put(calname, cal);
		return cal;
	}

	/**
	 * Create a LSFCalendar object. Create the calendar in the calendar manager.
	 * If the calendar exists, replace it.
	 * 
	 * @param calname Name of the calendar (not including the owner). See
	 *            definition of the name and description formats.
	 * @param expression Calendar expression within the description
	 * @return the calendar or null if no calendar manager is available
	 */
	public LSFCalendar createCalendar(String calname, String expression) throws SchedulerException
	{
		JFCalendarManager calMgr = validateCalManager();
		if (calMgr == null)
		{
			return null;
		}

		LSFCalendar cal = null;
		try
		{
			cal = new LSFCalendar(calname, expression, null);
		}
		catch (SchedulerException e)
		{
			cal = new LSFCalendar(expression, null, null);
		}

		if (cal != null)
		{
			try
			{
				// Calendars owned by "Sys" are system calendars and are never replaced.
				if (cal.getOwner().compareTo("Sys") == 0)
				{
					SchedulerException se = new SchedulerException(
							m_bundle.getString("LSFScheduler.Error.CannotUpdateSystemCalendars.txt"));
					throw se;
				}
				// An existing calendar is replaced by delete then add. A calendar in use is
				// refused first, because deleting it would affect flows that rely on it.
				if (calMgr.calendarExists(calname))
				{
					if (calMgr.calendarInUse(calname))
					{
						SchedulerException se = new SchedulerException(m_bundle.getString("LSFScheduler.Error.CustomCalendarInUse.txt"));
						throw se;
					}
					calMgr.deleteCalendar(calname);
					calMgr.addCalendar(cal.getJFCalendar());
				}
				else
				{
					calMgr.addCalendar(cal.getJFCalendar());
				}
			}
			catch (JFException jfe)
			{			
				SchedulerException se = new SchedulerException(jfe.toString());
				se.initCause(jfe);
				throw se;
			}
			catch (IOException e)
			{
				SchedulerException se = new SchedulerException(e.toString());
				se.initCause(e);
				throw se;
			}
		}
		return cal;
	}

	/**
	 * Creates a LSFCalendar object. Generates the calendar definition string
	 * from the recurrence.
	 * 
	 * @param info The calendar recurrence object
	 * @return LSFCalendar object if one can be created, null if unable to get a
	 *         calendar manager
	 */
	public LSFCalendar createCalendar(IRecurrenceInfo info) throws SchedulerException
	{
		JFCalendarManager calMgr = validateCalManager();
		if (calMgr == null)
		{
			return null;
		}

		if (m_calMgr != null && calMgr.equals(m_calMgr))
		{
			return new LSFCalendar(info, this);
		}

		JFCalendarManager hold = m_calMgr;
		// LSFCalendar reaches the manager through this object. The validated manager is put in
		// m_calMgr only while the calendar is built, then the previous value is restored.
		m_calMgr = calMgr; // temporarily expose the validated manager to LSFCalendar
		LSFCalendar cal = new LSFCalendar(info, this);
		m_calMgr = hold;
		return cal;
	}

	/**
	 * See the super class for more information
	 */
	public List<Calendar> getCalendars() throws SchedulerException
	{
		JFCalendarManager calMgr = validateCalManager();
		if (calMgr == null)
		{
			return new ArrayList<Calendar>();
		}

		List<Calendar> cals = new ArrayList<Calendar>();
		try
		{
			JFCalendar[] lsfcals = calMgr.getAllCalendars();
			int calssize = lsfcals.length;
			for (int i = 0; i < calssize; i++)
			{
				Calendar cal = makeCalendar(lsfcals[i]);
				cals.add(cal);
			}
			return cals;
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());			
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * Remove the associated calendar from the Scheduler's calendar manager if
	 * its in the system. The removal is in the JF calendar manager. If it's
	 * associated with the event, that association is not effected.
	 * 
	 * @return true if the calendar was removed, false if it was not
	 */
	public boolean removeCalendar(Calendar cal) throws SchedulerException
	{
		JFCalendarManager calMgr = validateCalManager();
		if (calMgr == null)
		{
			return false;
		}

		if (cal instanceof LSFCalendar)
		{
			try
			{
				LSFCalendar lsfcal = (LSFCalendar) cal;
				// Only user-defined calendars can be removed. System calendars return false.
				if (!cal.isUserDefined())
				{
					return false;
				}
				calMgr.deleteCalendar(lsfcal.getName());
				return true;
			}
			catch (JFException jfe)
			{
				SchedulerException ex = new SchedulerException(jfe.toString());
				throw ex;
			}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
				throw ex;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * See the super class for more information
	 */
	public boolean addCalendar(Calendar cal) throws SchedulerException
	{
		if (cal instanceof LSFCalendar)
		{
			try
			{
				JFCalendarManager calMgr = validateCalManager();
				if (calMgr == null)
				{
					return false;
				}
				calMgr.addCalendar(((LSFCalendar) cal).getJFCalendar());
				return true;
			}
			catch (JFException jfe)
			{
				SchedulerException ex = new SchedulerException(jfe.toString());
				throw ex;
			}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
				throw ex;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Define the UserID of the administrator that holds the SAS calendars
	 * 
	 * @return The user id of the calendar admin or null if no distinct admin is
	 *         designated
	 */
	public String getCalAdminID()
	{
		try
		{
			String admin = getCurrentUserID();
			JFAdminManager adminMgr = validateAdminManager();
			if (adminMgr == null || adminMgr.isAdmin())
			{
				return null;
			}

			return admin;
		}
		catch (SchedulerException se)
		{
			return null;
		}
		catch (JFException jfe)
		{
			return null;
		}
		catch (IOException ioe)
		{
			return null;
		}
	}

	/**
	 * See superclass for description
	 */
	public String createConditionString(String calname, String username, String hour, String minutes, String duration)
	{
		return createConditionString(calname, username, hour, minutes, duration, null, null);
	}

	/**
	 * See the super class for more information
	 */
	public String createConditionString(String calname, String username, String hour, String minutes, String duration, String timezone)
	{
		return createConditionString(calname, username, hour, minutes, duration, null, timezone);
	}

	/**
	 * See the super class for more information
	 */
	public String createConditionString(String calname, String username, String hour, String minutes, String duration,
			String occur, String timezone)
	{
		// The condition has the form calendar@user:hour:minute%duration. For example,
		// ("Daily","admin","8","30","60") gives "Daily@admin:8:30%60".
		Object[] args = { calname, username, hour, minutes, duration };
		String condition = MessageFormat.format("{0}@{1}:{2}:{3}%{4}", args);
		if (occur != null)
		{
			// An occurrence is appended after "#". For example, occur "3" gives
			// "Daily@admin:8:30%60#3".
			Object[] a = { condition, occur };
			condition = MessageFormat.format("{0}#{1}", a);
		}
		if (timezone != null)
		{
			// A time zone is appended last, after "+". For example, "...%60#3+UTC".
			Object[] a = { condition, timezone };
			condition = MessageFormat.format("{0}+{1}", a);
		}
		return condition;
	}

	/**
	 * Get the minute(s) from the condition string
	 * 
	 * @param conditionString the condition string
	 * @return The minute(s). Null if minute(s) cannot be determined
	 */
	public String getMinuteFromConditionString(String conditionString)
	{
		int startindex = conditionString.indexOf("@");
		// A missing calendar name, with "@" absent or at position 0, means the string cannot be
		// parsed.
		if (startindex <= 0)
			return null;
		String temp = conditionString.substring(startindex);

		startindex = temp.indexOf(":");
		if (startindex < 0)
			return null;
		// For "Daily@admin:8:30%60", skipping two colons leaves "30%60", and cutting at "%" gives
		// minute "30".
		temp = temp.substring(startindex + 1);

		startindex = temp.indexOf(":");
		if (startindex < 0)
			return null;
		temp = temp.substring(startindex + 1);

		int endindex = temp.indexOf("%");
		if (endindex < 0)
		{
			endindex = temp.indexOf(":");
		}
		if (endindex < 0)
		{
			return null;
		}
		// convert string delimiter to ',' by changing any occurrence of ';' to
		// ','
		String minute = GeneralUtilities.replaceString(temp.substring(0, endindex), ";", ",");
		return minute;
	}

	/**
	 * Return the duration value from the specified condition string in minutes.
	 * 
	 * @param conditionString the condition string
	 * @return the duration in minutes
	 */
	public String getDurationFromConditionString(String conditionString)
	{
		int startindex = conditionString.indexOf("@");
		if (startindex <= 0)
			return null;
		String duration = null;
		String temp = conditionString;
		startindex = temp.indexOf("%");
		// With "%", the duration runs up to "#", "+" or the end. For example,
		// "Daily@admin:8:30%60#3" gives "60".
		if (startindex > 0)
		{
			int endindex = temp.indexOf("#");
			if (endindex < 0)
			{
				endindex = temp.indexOf("+");
			}
			if (endindex < 0)
			{
				duration = temp.substring(startindex + 1);
			}
			else
			{
				duration = temp.substring(startindex + 1, endindex);
			}
		}
		else
		{
			// Without "%", the duration is the field after the third colon. For example,
			// "Daily@admin:8:30:60" gives "60".
			startindex = temp.indexOf(":");
			if (startindex < 0)
				return null;
			temp = temp.substring(startindex + 1);
			startindex = temp.indexOf(":");
			if (startindex < 0)
				return null;
			temp = temp.substring(startindex + 1);
			startindex = temp.indexOf(":");
			if (startindex < 0)
				return null;
			temp = temp.substring(startindex + 1);

			int endindex = temp.indexOf(":");
			if (endindex < 0)
			{
				duration = temp;
			}
			else
			{
				duration = temp.substring(0, endindex);
			}
		}
		return duration;
	}

	/**
	 * Return the occurrence value from the specified condition string
	 * 
	 * @param conditionString the condition string
	 * @return the occurrence
	 */
	public String getOccurrenceFromConditionString(String conditionString)
	{
		int startindex = conditionString.indexOf("@");
		if (startindex <= 0)
			return null;
		String occur = null;
		String temp = conditionString;

		// The occurrence runs from "#" to "+" or the end. For example, "...%60#3+UTC" gives "3".
		// With no "#", null is returned.
		startindex = temp.indexOf("#");
		if (startindex > 0)
		{
			int endindex = temp.indexOf("+");
			if (endindex < 0)
			{
				occur = temp.substring(startindex + 1);
			}
			else
			{
				occur = temp.substring(startindex + 1, endindex);
			}
		}
		return occur;
	}

	/**
	 * Return the timezone value from the specified condition string
	 * 
	 * @param conditionString the condition string
	 * @return the time zone
	 */
	public String getTimezoneFromConditionString(String conditionString)
	{
		int startindex = conditionString.indexOf("@");
		if (startindex <= 0)
			return null;
		String timezone = null;
		String temp = conditionString;

		// Everything after the first "+" is taken as the time zone. For example, "...#3+UTC" gives
		// "UTC".
		startindex = temp.indexOf("+");
		if (startindex < 0)
			return null;
		timezone = temp.substring(startindex + 1);

		return timezone;
	}

	/**
	 * See the super class for more information
	 */
	public String createFileConditionString(String filename, int type, int operator, long value) throws SchedulerException
	{
		if (filename != null)
		{
			JFFileEvent fe = null;
			// The JFFileEvent constructor takes the value as either long or int. Whichever
			// signature exists is found by reflection.
			Class<?> cls = JFFileEvent.class;
			Constructor<?> con = null;
			Object[] parms = new Object[4];
			Object noValue = null;

			try
			{
				con = cls.getConstructor(String.class, String.class, String.class, long.class);
				parms[0] = filename;
				parms[3] = new Long(value);
				noValue = new Long(-1L);
			}
			catch (NoSuchMethodException nsme)
			{
				try
				{
					con = cls.getConstructor(String.class, String.class, String.class, int.class);
					parms[0] = filename;

					// The value must fit in an int for the int signature. Otherwise
					// NumberFormatException leaves this method uncaught.
					int ivalue = Integer.parseInt(String.valueOf(value));
					parms[3] = new Integer(ivalue);
					noValue = new Integer(-1);
				}
				catch (NoSuchMethodException ex)
				{
					SchedulerException se = new SchedulerException();
					se.initCause(ex);
					throw se;
				}
			}

			try
			{
				switch (type)
				{
				case 0: // exist
					parms[1] = "exist";
					// For "exist", value 1 means the file must exist, with no operator. Any other
					// value negates the test with "!". The value itself is replaced by the -1
					// no-value marker.
					if (value == 1L)
						parms[2] = null;
					else
						parms[2] = "!";

					parms[3] = noValue;
					break;
				case 1: // size
					parms[1] = "size";
					// Operator codes 21 to 26 map to ==, !=, >, >=, <, <=. An unknown code leaves
					// the operator null.
					switch (operator)
					{
					case 21:
						parms[2] = "==";
						break;
					case 22:
						parms[2] = "!=";
						break;
					case 23:
						parms[2] = ">";
						break;
					case 24:
						parms[2] = ">=";
						break;
					case 25:
						parms[2] = "<";
						break;
					case 26:
						parms[2] = "<=";
						break;
					}
					break;
				case 2: // arrival
					parms[1] = "arrival";
					parms[2] = null;
					parms[3] = noValue;
					break;
				case 3: // age
					parms[1] = "age";
					switch (operator)
					{
					case 21:
						parms[2] = "==";
						break;
					case 22:
						parms[2] = "!=";
						break;
					case 23:
						parms[2] = ">";
						break;
					case 24:
						parms[2] = ">=";
						break;
					case 25:
						parms[2] = "<";
						break;
					case 26:
						parms[2] = "<=";
						break;
					}
					break;
				}

				fe = (JFFileEvent) con.newInstance(parms);
				if (fe == null)
				{
					return null;
				}
				return fe.generateDefinition();
			}
			catch (InvocationTargetException ie)
			{
				return null;
			}
			catch (IllegalAccessException ie)
			{
				return null;
			}
			catch (InstantiationException ie)
			{
				return null;
			}
			catch (RuntimeException ex)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Return the filename in the specified condition string.
	 * 
	 * @param conditionString the conditon string
	 * @return the filename
	 */
	public String getFileNameFromConditionString(String conditionString)
	{
		try
		{
			return conditionString.substring(conditionString.indexOf('(') + 1, conditionString.indexOf(')'));
		}
		catch (RuntimeException ex)
		{
			return null;
		}
	}

	/**
	 * Return the type of file event from the specified condition string: 0
	 * exist, 1 size, 2 arrival, 3 age.
	 * 
	 * @param conditionString
	 * @return the type of file event or -1 if unknown
	 */
	public int getFileTypeFromConditionString(String conditionString)
	{
		try
		{
			String type = conditionString.substring(0, conditionString.indexOf(' '));
			if (type.compareTo("age") == 0)
			{
				return 3;
			}
			if (type.compareTo("arrival") == 0)
			{
				return 2;
			}
			if (type.compareTo("exist") == 0)
			{
				return 0;
			}
			if (type.compareTo("size") == 0)
			{
				return 1;
			}

			if (type.compareTo("!") != 0)
			{
				return -1;
			}
			// Negated conditions start with "! ", so the type word is read two characters after
			// the "!".
			type = conditionString.substring(conditionString.indexOf("!") + 2);
			type = type.substring(0, type.indexOf(' '));
			if (type.compareTo("age") == 0)
			{
				return 3;
			}
			if (type.compareTo("arrival") == 0)
			{
				return 2;
			}
			if (type.compareTo("exist") == 0)
			{
				return 0;
			}
			if (type.compareTo("size") == 0)
			{
				return 1;
			}
		}
		catch (RuntimeException ex)
		{
			return -1;
		}
		return -1;
	}

	/**
	 * Return the operator for the type of file event from the specified
	 * condition string: 21 ==, 22 !=, 23 &gt;, 24 &gt;=, 25 &lt;, 26 &lt;=,
	 * 27 !.
	 * 
	 * @param conditionString the condition string
	 * @return the operator for the type of file event or -1 if none
	 */
	public int getFileOperatorFromConditionString(String conditionString)
	{
		try
		{
			// Two-character operators are tested before their one-character prefixes, so ">=" is
			// not read as ">". A bare "!" returns 27, and no operator returns -1.
			if (conditionString.indexOf("==") > 0)
				return 21;
			if (conditionString.indexOf(">=") > 0)
				return 24;
			if (conditionString.indexOf(">") > 0)
				return 23;
			if (conditionString.indexOf("<=") > 0)
				return 26;
			if (conditionString.indexOf("<") > 0)
				return 25;
			if (conditionString.indexOf("!=") > 0)
				return 22;
			if (conditionString.indexOf("!") < 0)
				return -1;
		}
		catch (RuntimeException ex)
		{
			return -1;
		}
		return 27;
	}

	/**
	 * Return the value to compare with in the file event
	 * 
	 * @param conditionString the condition string
	 * @return the value to compare with in the file event
	 */
	public long getFileValueFromConditionString(String conditionString)
	{
		try
		{
			String value = null;
			int index = -1;
			if ((index = conditionString.indexOf("==")) > 0)
			{
				value = conditionString.substring(index + 2);
			}
			else if ((index = conditionString.indexOf(">")) > 0)
			{
				value = conditionString.substring(index + 2);
			}
			else if ((index = conditionString.indexOf(">=")) > 0)
			{
				value = conditionString.substring(index + 2);
			}
			else if ((index = conditionString.indexOf("<")) > 0)
			{
				value = conditionString.substring(index + 2);
			}
			else if ((index = conditionString.indexOf("<=")) > 0)
			{
				value = conditionString.substring(index + 2);
			}
			else if ((index = conditionString.indexOf("!=")) > 0)
			{
				value = conditionString.substring(index + 2);
			}
			else
			{
				switch (getFileTypeFromConditionString(conditionString))
				{
				case 0: // exist
					// Assuming that the scheduler is consistent in generating
					// the command line options.
					if (conditionString.indexOf("!") >= 0)
						return 0;
					return 1;
				}
				return 0;
			}
			// The operand starts two characters past the operator, and leading whitespace is
			// stripped before parsing. Any parse failure returns 0.
			value = stripLeadingSpaces(value);
			return Integer.parseInt(value);
		}
		catch (RuntimeException ex)
		{
			return 0;
		}
	}

	private String stripLeadingSpaces(String str)
	{
		for (int i = 0; i < str.length(); i++)
		{
			if (!Character.isWhitespace(str.charAt(i)))
				return str.substring(i);
		}
		return str;
	}

	/**
	 * See the super class for more information
	 */
	public String getClassId()
	{
		return "a1661499-5d7d-4fcc-8fc3-c6509853e116";
	}

	/**
	 * See the super class javadoc for more information
	 */
	public int rescheduleFlow(FlowInfo flow, boolean errorOnDelete) throws SchedulerException, UnsupportedOperationException
	{
		int rc = 0; // assume OK
		int major = getMajorVersion();
		// Before major version 8, rescheduling is a remove followed by a schedule. From 8 on,
		// submitAndUpdateFlow replaces the definition in one call. Return codes are 0 for OK, 1
		// when the delete failed and 2 when scheduling failed.
		if (major < 8) // before version 8
		{
			try
			{
				if (!removeFlow(flow))
				{
					rc = 1; // delete failed
				}
			}
			catch (UnsupportedOperationException ex)
			{
				// An UnsupportedOperationException from removeFlow means the flow was not on the
				// server. It is scheduled anyway, and the exception is still thrown when that
				// succeeds, so the caller learns it was absent.
				if (scheduleFlow(flow))
				{
					throw ex;
				}
				else
				{
					return 2; // schedule error
				}
			}
			catch (SchedulerException ex)
			{
				if (errorOnDelete)
				{
					throw ex;
				}
				rc = 1; // delete failed
			}
			// With errorOnDelete, a failed delete stops before scheduling, so a flow is never
			// submitted twice.
			if (errorOnDelete && rc == 1)
			{
				return rc;
			}
			if (!scheduleFlow(flow))
			{
				rc = 2; // error
			}
			if (rc == 0)
			{
				flow.setScheduledUserIdDataBinding(m_schedulingServer.getUsername());
			}
		}
		else if (_scheduleFlow(flow, true))
		{
			flow.setScheduledUserIdDataBinding(m_schedulingServer.getUsername());
			rc = 0; // OK
		}
		else
		{
			rc = 2; // error
		}
		return rc;
	}

	/**
	 * See the super class for more information
	 */
	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException
	{
		return _scheduleFlow(flow, false);
	}

	private boolean _scheduleFlow(FlowInfo flow, boolean reschedule) throws SchedulerException
	{
		try
		{
			// _userLock is static, so scheduling, removal and login are serialized across every
			// instance. JFLoginManager and JFConfigManager are used through static calls, so one
			// instance switching user or host affects all of them.
			_userLock.lock();

			if (!testConnection())
			{
				return false;
			}

			// m_jfFlow must be null before processFlow. processFlow treats a non-null m_jfFlow as
			// the parent of a subflow: it saves it, builds the child, and restores it.
			m_jfFlow = null;
			// Holds the top-level flow so processLSFJob can fall back to its queue, email,
			// priority, environment and handler defaults when the job's own flow has none.
			m_dflow = flow;
			try
			{
				m_jfFlow = processFlow(flow);
				// add attributes
				String triggerType = flow.getTriggerType();
				setFlowAttributes(m_jfFlow, flow);

				String SAS_ID = "SAS_JobScheduler_ID";

				if (null == triggerType)
				{
					SchedulerException ex = new SchedulerException(MessageFormat.format(
							m_bundle.getString("LSFScheduler.MustSetTrigger.fmt"), flow.getName()), LSFScheduler.class,
							"LSFScheduler.MustSetTrigger.fmt", new Object[] { flow.getName() });
					throw ex;
				}
				else if (triggerType.equalsIgnoreCase("RunNow"))
				{
					long id = m_flowDefManager.submitAndRunFlow(m_jfFlow, null, SAS_ID);
					flow.setScheduleID(id);
				}
				else if (triggerType.equalsIgnoreCase("Manual"))
				{
					if (reschedule)
					{
						m_flowDefManager.submitAndUpdateFlow(m_jfFlow, true, SAS_ID);
					}
					else
					{
						m_flowDefManager.submitFlow(m_jfFlow, true, SAS_ID);
					}
					// -2 marks a schedule held as a submitted definition rather than a running
					// instance. RunNow stores the real instance id instead.
					flow.setScheduleID(-2);
					flow.setScheduleDefinitionId(genNormalizedFlowName(flow));
					flow.setFlowSubmitted(true, m_schedulingServer.getUsername());
				}
				else // set trigger, schedule, and clean up
				{
					// set trigger
					JFEvent[] events = getTriggeringEvent(flow);
					TriggerEventInfo tr = flow.getTriggerEvent();

					if (tr.getEvent() instanceof GroupingEventInfo)
					{
						if (((GroupingEventInfo) tr.getEvent()).getConditionDataBinding() == 0)
						{
							// A grouping condition of 0 passes link mode 0 and any other value
							// passes 1. Non-grouping triggers always use 0.
							m_jfFlow.setTriggerEvents(events, 0);
						}
						else
						{
							m_jfFlow.setTriggerEvents(events, 1);
						}
					}
					else
					{
						m_jfFlow.setTriggerEvents(events, 0);
					}
					if (reschedule)
					{
						m_flowDefManager.submitAndUpdateFlow(m_jfFlow, true, SAS_ID);
					}
					else
					{
						m_flowDefManager.submitFlow(m_jfFlow, true, SAS_ID);
					}
					flow.setScheduleID(-2);
					flow.setScheduleDefinitionId(genNormalizedFlowName(flow));
					flow.setFlowSubmitted(true, m_schedulingServer.getUsername());
				}
				// Saving the XML copy is best effort. A failure is only logged and does not undo a
				// submission that already succeeded.
				try
				{
					if (m_outdir != null && m_outdir.length() > 0)
					{
						String filename = m_outdir + System.getProperty("file.separator")
								+ replaceInvalidCharacters(flow.getName()) + ".xml";
						m_jfFlow.save(filename);
					}
				}
				catch (Exception ex)
				{
					if (LOGGER.isDebugEnabled() || isDebug()) 
					{
						if (LOGGER.isDebugEnabled())
						{
							LOGGER.debug(ex.getMessage());
						}
						else
						{
							System.out.println(ex.getMessage());
						}
					}
				}
				return true;
			}
			catch (JFException jfe)
			{
				SchedulerException ex = new SchedulerException(jfe.toString());			
				throw ex;
			}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
				throw ex;
			}
		}
		finally
		{
			_userLock.unlock();
		}
	}

	private boolean setFlowAttributes(JFFlow jfFlow, FlowInfo flow) throws SchedulerException
	{
		if (flow.hasAdvanceCompletion())
		{
			setFlowComplete(jfFlow, flow.completionLevel(), flow.completionSelectedJobs());
		}
		else
		{
			// Without advanced completion, any earlier exit condition is removed so it does not
			// stay on a resubmitted flow.
			jfFlow.removeExitCondition();
		}
		try
		{
			int afterstate = flow.getEndBehaviorDataBinding();
			switch (afterstate)
			{
			case 2:
				jfFlow.setAttribute("EndBehaviour", "FlowContinue");
				break;
			case 3:
				jfFlow.setAttribute("EndBehaviour", "FlowContinueDelay");
				break;
			default:
				jfFlow.setAttribute("EndBehaviour", "FlowStop");
				break;
			}
		}
		catch (NullPointerException npe)
		{
			jfFlow.setAttribute("EndBehaviour", "FlowStop");
		}
		try
		{
			int exitcode = flow.getExitcodeBehaviorDataBinding();
			switch (exitcode)
			{
			case 1:
				jfFlow.setAttribute("ExitCodeRule", "FromLastItem");
				break;
			default:
				jfFlow.setAttribute("ExitCodeRule", "FromSumOfItems");
				break;
			}
		}
		catch (NullPointerException npe)
		{
			jfFlow.setAttribute("ExitCodeRule", "FromSumOfItems");
		}
		if (flow.isNotifyEmail())
		{
			// Mail codes: 0 is Start, 1 is StartEnd, 2 is StartExit, 3 is Exit and 4 is End.
			// Another code sets only the destination.
			switch (flow.emailNotificationLevel())
			{
			case 0:
				jfFlow.setAttribute("FlowStateMailWhen", "Start");
				break;
			case 4:
				jfFlow.setAttribute("FlowStateMailWhen", "End");
				break;
			case 1:
				jfFlow.setAttribute("FlowStateMailWhen", "StartEnd");
				break;
			case 2:
				jfFlow.setAttribute("FlowStateMailWhen", "StartExit");
				break;
			case 3:
				jfFlow.setAttribute("FlowStateMailWhen", "Exit");
				break;
			}
			jfFlow.setAttribute("MailDestination", flow.emailAddress());
		}
		else
		{
			jfFlow.setAttribute("FlowStateMailWhen", "None");
		}
		if (flow.hasExclusive())
		{
			jfFlow.setAttribute("Exclusive", "Yes");
		}
		else
		{
			jfFlow.setAttribute("Exclusive", "No");
		}
		return true;
	}

	/**
	 * See the super class for more information
	 */
	public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException
	{
		try
		{
			_userLock.lock();

			if (!testConnection())
			{
				return false;
			}

			m_jfFlow = null;
			m_dflow = flow;
			try
			{
				m_jfFlow = processFlow(flow);
				// add attributes
				setFlowAttributes(m_jfFlow, flow);

				String SAS_ID = "SAS_JobScheduler_ID";

				long id = m_flowDefManager.submitAndRunFlow(m_jfFlow, null, SAS_ID);
				flow.setScheduleID(id);
				return true;
			}
			catch (JFException jfe)
			{
				SchedulerException ex = new SchedulerException(jfe.toString());			
				throw ex;
			}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
				throw ex;
			}
		}
		finally
		{
			_userLock.unlock();
		}
	}

	/**
	 * Submit a re-runable job for Immediate dispatch by the Scheduler.
	 * 
	 * @param name name of the job
	 * @param cmdline command line of the job application
	 * @param host host (machine) running the Scheduler
	 * @param port port that the Scheduler is listening to
	 * @param user user that runs this job on the Scheduler
	 * @param pass password for the user
	 * @return job instance id.
	 */
	public static long submitRerunableBatchJobNow(String name, String cmdline, String host, String port, String user, SealedString pass)
			throws SchedulerException, LoginException, JFException, IOException
	{
		// The password is copied into a new SealedString. This static call logs in without guest
		// fallback, so bad credentials throw.
		SealedString passwd = pass != null ? new SealedString(pass.getCharacters()) : null;
		boolean jsEncryption = getJSEncryptionRequired();
		__setConfig(user, passwd, host, port, false, jsEncryption, "0", null, null, null);
		__login(user, passwd, false);
		JFFlow flow = new JFFlow(user + ":" + name);
		JFJob object = new JFJob(name);
		object.setAttribute("JobCmdLine", cmdline);
		object.setAttribute("Rerunable", "Yes");
		flow.addJob(object);

		String SAS_ID = "SAS_JobScheduler_ID";
		JFFlowDefinitionManager flowDefManager = new JFFlowDefinitionManager();
		long id = flowDefManager.submitAndRunFlow(flow, null, SAS_ID);
		return id;
	}

	/**
	 * Remove a flow from the scheduling server.
	 * 
	 * @param flow A flow that represents the scheduled object
	 * @param triggerType the trigger type which is set when the flow is
	 *            originally scheduled
	 * @return true if the deletion was successful
	 * @throws UnsupportedOperationException if the flow does not exist on the
	 *             scheduler
	 * @throws SchedulerException if there was an error removing the flow from
	 *             the scheduler
	 */
	public boolean removeFlow(FlowInfo flow, String triggerType) throws SchedulerException
	{
		try
		{
			_userLock.lock();

			if (!testConnection())
			{
				return false;
			}

			String flowName = null;
			try
			{
				String user = flow.getScheduledUser();
				// The name is built from the user who scheduled the flow, not the current user, so
				// removal finds the definition that user submitted.
				flowName = genNormalizedFlowName(user, flow);
				m_flowDefManager.removeFlow(flowName);
				flow.setFlowSubmitted(false);
				flow.setScheduledUserIdDataBinding(null);
				flow.setScheduleDefinitionId("");
			}
			catch (JFException jfe)
			{
				// Ignore if trying to un-schedule a runNow flow and this isn't
				// available
				if (triggerType != null && triggerType.equalsIgnoreCase("RunNow"))
				{
					return true;
				}
				// A missing flow raises UnsupportedOperationException, which rescheduleFlow relies
				// on. Any other failure raises SchedulerException.
				if (!flowExists(flowName))
				{
					UnsupportedOperationException ex = new UnsupportedOperationException(jfe.toString());
					throw ex;
				}
				SchedulerException ex = new SchedulerException(jfe.getLocalizedMessage());
				throw ex;
			}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
				throw ex;
			}
		}
		finally
		{
			_userLock.unlock();
		}
		return true;
	}

	/**
	 * This method is used to delete LSF flows that are not currently running
	 * but, still remain as scheduled events.
	 * 
	 * @param flowName the flow name of the definition
	 * @return true if the flow was deleted
	 * @throws SchedulerException if error occurs
	 */
	public boolean removeFlow(String flowName) throws SchedulerException
	{
		try
		{
			_userLock.lock();

			if (!testConnection())
			{
				return false;
			}
			try
			{
				m_flowDefManager.removeFlow(flowName);
				return true;
			}
			catch (JFException jfe)
			{
				// Every JobFlow failure here is reported as UnsupportedOperationException, whether
				// or not the flow exists.
				UnsupportedOperationException ex = new UnsupportedOperationException(jfe.toString());
				throw ex;
			}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
				throw ex;
			}
			catch (NullPointerException npe)
			{}
		}
		finally
		{
			_userLock.unlock();
		}
		return false;
	}

	private boolean flowExists(String name)
	{
		try
		{
			JFFlowDefinitionManager flowDefManager = validateFlowDefinitionManager();
			if (flowDefManager == null)
			{
				return false;
			}
			JFFlow jfflow = flowDefManager.getFlow(name);
			if (jfflow == null)
			{
				return false;
			}
			return true;
		}
		catch (JFException ex)
		{
			return false;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		catch (SchedulerException ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * See the super class for more information
	 */
	public boolean killFlowInstance(FlowHistory flowInstance) throws SchedulerException
	{
		// A null flow manager means there is no full connection. These calls return false instead
		// of connecting.
		if (m_flowMgr == null)
		{
			return false;
		}
		if (flowInstance instanceof LSFFlowHistory)
		{
			try
			{
				m_flowMgr.killInstance(flowInstance.getID());
				return true;
			}
			catch (JFException jfe)
			{
				throw new SchedulerException(jfe.toString());
			}
			catch (IOException ioe)
			{
				throw new SchedulerException(ioe.toString());
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Suspend the instance of the flow
	 * 
	 * @param flowInstance the instance to suspend
	 * @return true if the instance is suspended
	 * @exception SchedulerException if unable to suspend this flow instance
	 */
	public boolean pauseFlowInstance(FlowHistory flowInstance) throws SchedulerException
	{
		if (m_flowMgr == null)
		{
			return false;
		}
		if (flowInstance instanceof LSFFlowHistory)
		{
			try
			{
				m_flowMgr.suspendInstance(flowInstance.getID());
				return true;
			}
			catch (JFException jfe)
			{
				throw new SchedulerException(jfe.toString());
			}
			catch (IOException ioe)
			{
				throw new SchedulerException(ioe.toString());
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * See the super class for more information
	 */
	public boolean resumeFlowInstance(FlowHistory flowInstance) throws SchedulerException
	{
		if (m_flowMgr == null)
		{
			return false;
		}
		if (flowInstance instanceof LSFFlowHistory)
		{
			try
			{
				m_flowMgr.resumeInstance(flowInstance.getID());
				return true;
			}
			catch (JFException jfe)
			{
				throw new SchedulerException(jfe.toString());
			}
			catch (IOException ioe)
			{
				throw new SchedulerException(ioe.toString());
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Return the handlers described by the <code>JFHandler</code> elements of
	 * the <code>JFHandlers</code> element in the specified XML.
	 * 
	 * @param xml XML containing the handlers
	 * @return array of handlers or null if unable to create them
	 */
	public JFHandler[] getFlowHandlers(String xml)
	{
		try
		{
			JFFlowDefinitionManager flowDefManager = validateFlowDefinitionManager();
			if (flowDefManager == null)
			{
				return null;
			}

			Document doc = GeneralUtilities.parseXML(xml);
			Node node = doc.getElementsByTagName("JFHandlers").item(0);

			NodeList cnodes = node.getChildNodes();
			int numCNodes = cnodes.getLength();
			// Slots are allocated for every child node, including text nodes, and filled only for
			// JFHandler elements. Trailing slots can stay null.
			JFHandler[] handlers = new JFHandler[numCNodes];
			int index = 0;

			for (int x = 0; x < numCNodes; x++)
			{
				Node cnode = cnodes.item(x);
				String tagname = cnode.getNodeName();
				if (tagname.compareTo("JFHandler") == 0)
				{
					NamedNodeMap map = cnode.getAttributes();
					// Action, Delay and NumberRerun must be integers. A parse error or missing
					// attribute is not caught here.
					int action = Integer.parseInt(map.getNamedItem("Action").getNodeValue());
					int delay = Integer.parseInt(map.getNamedItem("Delay").getNodeValue());
					int numberRerun = Integer.parseInt(map.getNamedItem("NumberRerun").getNodeValue());
					String eventXML = map.getNamedItem("Event").getNodeValue();
					JFEvent event = new JFFlowEvent();
					event.initFromDefinition(eventXML);
					JFHandler handler = new JFHandler();
					handler.setAction(action);
					handler.setDelay(delay);
					handler.setNumberRerun(numberRerun);
					handler.setEvent(event);
					handlers[index++] = handler;
				}
			}
			return handlers;
		}
		catch (JFException ex)
		{
			if (isDebug())
			{
				ex.printStackTrace();
			}
			return null;
		}
		catch (SchedulerException ex)
		{
			if (isDebug())
			{
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Not supported; always returns an empty string.
	 * 
	 * @param handlers array of Handlers
	 * @return an empty string
	 */
	public String genFlowHandlersXML(JFHandler[] handlers)
	{
		return "";
	}

	public long getFlowInstance(FlowInfo flow) throws SchedulerException
	{
		if (!m_connected)
		{
			SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.UnableToConnectToScheduler.txt"));
			throw ex;
		}

		long flowID = -2;
		try
		{
			JFFilter userFilter = new JFFilter();
			userFilter.setUser(m_schedulingServer.getUsername());
			JFPseudoFlowInstance[] instances = m_flowMgr.getPseudoInstances(userFilter);
			int numInstances = instances.length;
			String flowname = genNormalizedFlowName(userFilter.getUser(), flow);
			for (int i = 0; i < numInstances; i++)
			{
				String fname = instances[i].getFlowName();
				// Flow names are compared without case. The newest instance, with the highest id,
				// wins, and -2 means none was found.
				if (fname.equalsIgnoreCase(flowname))
				{
					long id = instances[i].getInstanceId();
					if (id > flowID)
					{
						flowID = id;
					}
				}
			}
			return flowID;
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());			
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * Get the maximum number of flow history items available. Presently this
	 * only provides the <code>MaxFlowHistoryCount</code> if the <code>Policy</code>
	 * is <code>JF_IM_IPolicy</code>., i.e., Ignore duplicate instance. All
	 * other cases will result in 5.
	 * 
	 * @return The maximum number of flow history items that can be retrieved.
	 */
	public int getMaxFlowHistoryCount() throws SchedulerException
	{
		String policy = JFConfigManager.getConfig("JS_IM_ACTIVEPOLICY");
		// A stored count is read only under the ignore-duplicates policy. Otherwise 5 is returned.
		if (policy.compareToIgnoreCase("JF_IM_IPolicy") == 0)
		{
			String countStr = JFConfigManager.getConfig("JS_IM_POLICY_NOOFFLOWS");
			return Integer.valueOf(countStr).intValue();
		}

		// ignore duplicates not set. So apply the scheduler default
		return 5;
	}

	/**
	 * Get all of the flow history available.
	 * 
	 * @return list of all the available flow history items on the scheduler
	 */
	public List<FlowHistory> getAllFlowHistory() throws SchedulerException
	{
		JFFlowManager flowMgr = validateFlowManager();

		return getFlowHistoryList(flowMgr, null, null, 0, false);
	}

	/**
	 * Get all of the flow history available for the specified flow.
	 * 
	 * @param flow the flow that is desired to be monitored.
	 * @return list of the available flow history items for the specified flow on
	 *         the scheduler
	 */
	public List<FlowHistory> getFlowHistoryList(FlowInfo flow) throws SchedulerException
	{
		return getFlowHistoryList(flow, 0);
	}

	/**
	 * Get the most recent flow history of the specified flow.
	 * 
	 * @return the flow history or null if no job history are available for the
	 *         flow.
	 * @exception SchedulerException if not connected or the history cannot be
	 *                retrieved
	 */
	public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException
	{
		try
		{
			if (!m_connected)
			{
				SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.UnableToConnectToScheduler.txt"));
				throw ex;
			}

			String user = m_schedulingServer.getUsername();

			Set<String> flowNames = new HashSet<String>();
			String flowname = genNormalizedFlowName(user, flow);
			flowNames.add(flowname);

			JFFlowManager flowMgr = validateFlowManager();
			// Asks for one entry with unknown states excluded, so the newest known instance is
			// returned.
			List<FlowHistory> list = getFlowHistoryList(flowMgr, user, flowNames, 1, true);
			if (list.size() <= 0)
				return null;
			return (LSFFlowHistory) list.get(0);
		}
		catch (RuntimeException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * Get the flow history available for the specified flow.
	 * 
	 * @param flow the flow that is desired to be monitored.
	 * @param count the number of flows to be returned
	 * @return list of the available flow history items for the specified flow on
	 *         the scheduler
	 * @exception SchedulerException if not connected or the history cannot be
	 *                retrieved
	 */

	public List<FlowHistory> getFlowHistoryList(FlowInfo flow, int count) throws SchedulerException
	{

		try
		{
			if (!m_connected)
			{
				SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.UnableToConnectToScheduler.txt"));
				throw ex;
			}

			String user = m_schedulingServer.getUsername();

			Set<String> flowNames = new HashSet<String>();
			String flowname = genNormalizedFlowName(user, flow);
			flowNames.add(flowname);

			JFFlowManager flowMgr = validateFlowManager();
			return getFlowHistoryList(flowMgr, user, flowNames, count, false);
		}
		catch (RuntimeException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * See the super class for more information
	 */
	public List<FlowHistory> getFlowHistoryList(String userid, int count) throws SchedulerException
	{

		JFFlowManager flowMgr = validateFlowManager();

		return getFlowHistoryList(flowMgr, userid, null, count, false);
	}

	/**
	 * See the super class for more information
	 */
	public List<FlowHistory> getFlowHistoryList(String userid, List<FlowInfo> flowList, int count) throws SchedulerException
	{
		Set<String> flowNames = new HashSet<String>();
		Iterator<FlowInfo> flowListI = flowList.iterator();
		try
		{
			while (flowListI.hasNext())
			{
				FlowInfo flow = (FlowInfo) flowListI.next();
				String flowname = genNormalizedFlowName(userid, flow);
				flowNames.add(flowname);
			}

			JFFlowManager flowMgr = validateFlowManager();

			return getFlowHistoryList(flowMgr, userid, flowNames, count, false);
		}
		catch (RuntimeException re)
		{
			SchedulerException ex = new SchedulerException(re.getLocalizedMessage());
			throw ex;
		}
	}

	public Date getFinishTime(long id) throws SchedulerException
	{
		try
		{
			JFFlowManager flowMgr = validateFlowManager();
			if (flowMgr == null)
			{
				return null;
			}
			if (id < 0) // No instance
			{
				return null;
			}
			return flowMgr.getInstance(id).getFinishTime();
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
		catch (NullPointerException npe)
		{
			SchedulerException ex = new SchedulerException(npe.toString());
			throw ex;
		}
	}

	public Date getStartTime(long id) throws SchedulerException
	{
		try
		{
			JFFlowManager flowMgr = validateFlowManager();
			if (flowMgr == null)
			{
				return null;
			}
			if (id < 0) // No instance
			{
				return null;
			}
			return flowMgr.getInstance(id).getStartTime();
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
	}

	public int getState(long id) throws SchedulerException
	{
		try
		{
			JFFlowManager flowMgr = validateFlowManager();
			if (flowMgr == null)
			{
				return -1;
			}
			if (id < 0) // No instance
			{
				return -1;
			}

			// map the LSF flow state to the scheduler state
			int state = flowMgr.getInstance(id).getState();
			// Maps JobFlow states to scheduler states: 0 to 5, 1 to 3, 2 to 0, 3 to 1, 4 to 2, 5
			// to 4. Any other state returns -1.
			switch (state)
			{
			case 0:
				return 5;
			case 1:
				return 3;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 2;
			case 5:
				return 4;
			}
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
		return -1;
	}

	public int getStatus(long id) throws SchedulerException
	{
		try
		{
			JFFlowManager flowMgr = validateFlowManager();
			if (flowMgr == null)
			{
				return -1;
			}
			// Unlike getState, a missing instance throws here instead of returning -1.
			if (id < 0) // No instance
			{
				SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.NoInstance.txt"), LSFScheduler.class,
						"LSFScheduler.NoInstance.txt",
						null);
				throw ex;
			}
			return flowMgr.getInstance(id).getStatus();
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * See the super class for more information
	 */
	public boolean closeConnection()
	{
		super.closeConnection();
		// Clearing the shared last user makes the next testConnection log in again.
		m_lastConnectedUser = "";
		m_flowDefManager = null;
		m_calMgr = null;
		m_flowMgr = null;
		m_adminMgr = null;
		return true;
	}

	/**
	 * Get the connected user.
	 * 
	 * @return the connected user
	 */
	public String getConnectedUser()
	{
		return m_lastConnectedUser;
	}

	/**
	 * See the super class for more information
	 */
	public boolean isConnected()
	{
		String chkHost = JFConfigManager.getConfig("JS_HOST");
		// Re-points the shared configuration at this server's host and port, because another
		// instance may have changed it.
		if (chkHost != null && chkHost.compareTo(m_schedulingServer.getHost()) != 0)
		{
			JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
			JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
		}
		return m_connected;
	}

	/**
	 * See the super class for more information
	 */
	public String getCurrentUserID()
	{
		return m_schedulingServer.getUsername();
	}

	public boolean isFlowScheduled(String id)
	{
		try
		{
			JFFlowDefinitionManager flowDefManager = validateFlowDefinitionManager();
			if (flowDefManager == null)
			{
				return false;
			}
			// A normal return from getFlow means the definition exists.
			flowDefManager.getFlow(id);
			return true;
		}
		catch (NoSuchFieldError nsfe)
		{}
		catch (JFException jfe)
		{}
		catch (IOException ioe)
		{}
		catch (SchedulerException se)
		{}
		return false;
	}

	/**
	 * See the super class for more information
	 */
	public boolean isFlowScheduled(FlowInfo flow)
	{
		try
		{
			JFFlowDefinitionManager flowDefManager = validateFlowDefinitionManager();
			String flowname = genNormalizedFlowName(flow);
			flowDefManager.getFlow(flowname);
			return true;
		}
		catch (NoSuchFieldError nsfe)
		{
			try
			{
				// When the server cannot be asked, the flow's own submitted flag decides.
				return flow.isFlowSubmitted();
			}
			catch (Exception mde)
			{}
		}
		catch (Exception ex)
		{
			try
			{
				return flow.isFlowSubmitted();
			}
			catch (Exception mde)
			{}
		}
		return false;
	}

	public boolean verifyFlowScheduled(FlowInfo flow) throws SchedulerException
	{
		try
		{
			JFFlowDefinitionManager flowDefManager = validateFlowDefinitionManager();
			String flowname = genNormalizedFlowName(flow);

			flowDefManager.getFlow(flowname);
			return true;
		}
		catch (NoSuchFieldError nsfe)
		{
			throw new SchedulerException(nsfe.toString());
		}
		catch (Exception ex)
		{
			throw new SchedulerException(ex.toString());
		}
	}

	/**
	 * See the super class for more information
	 */
	public String getName() throws SchedulerException
	{
		if (m_schedulingServer != null)
		{
			return m_schedulingServer.getName();
		}
		return m_bundle.getString("LSFScheduler.GeneralName.txt");
	}

	/**
	 * See the super class for more information
	 */
	public String getHost()
	{
		return m_schedulingServer.getHost();
	}

	private static char Latin1_HighASCIITo7BitASCII(int ch)
	{
		int c = ch - 128;
		try
		{
			return cLatin1_HighASCIITo7BitASCII.charAt(c);
		}
		catch (RuntimeException ex)
		{
			// A character outside 128 to 255 falls outside the table and gets SUBCHAR.
			return SUBCHAR;
		}
	}

	/**
	 * See the super class for more information
	 */
	public String makeValidFlowname(String nameStr)
	{
		// Determine version
		int major = getMajorVersion();
		int minor = getMinorVersion();
		// Only version 3.0 uses this local replacement. Other versions use JFUtility.
		if (major == 3 && minor == 0)
		{
			// Replace non-ASCII and invalid characters
			int slen = nameStr.length();
			for (int i = 0; i < slen; i++)
			{
				char c = nameStr.charAt(i);
				if (c > 127)
				{
					if (c < 256)
					{ // Latin-1 supplement

						// replace swaps every occurrence of c, but one character is always swapped
						// for one, so the length stays slen and the loop bound holds.
						nameStr = nameStr.replace(c, Latin1_HighASCIITo7BitASCII(c));
					}
					else
					{
						nameStr = nameStr.replace(c, getSubstitutionChar());
					}
				}
				else
				{
					if (INVALIDFLOWNAMECHARACTERS.indexOf(c) != -1)
					{
						nameStr = nameStr.replace(c, getSubstitutionChar());
					}
				}
			}
			return nameStr;
		}
		return JFUtility.makeValidJobFlowIdentity(nameStr, getSubstitutionChar());
	}

	public static boolean isValidFlowName2(String name)
	{
		return JFUtility.isValidJobFlowIdentity(name);
	}

	/**
	 * See the super class for more information
	 */
	public boolean isValidFlowName(String name)
	{
		return JFUtility.isValidJobFlowIdentity(name);
	}

	/**
	 * See the super class for more information
	 */
	public boolean isValidJobName(String name)
	{
		return LSFJob.isValidName(name);
	}

	/**
	 * See the super class for more information
	 */
	public String getInvalidChars(boolean flow)
	{
		if (flow)
		{
			return " ][:;)(#$/";
		}
		return LSFJob.getInValidChars();
	}

	/**
	 * See the super class for more information
	 */
	public boolean areQueues()
	{
		return true;
	}

	/**
	 * See the super class for more information
	 */
	public List<String> getQueues()
	{
		try
		{
			JFAdminManager adminMgr = validateAdminManager();
			if (adminMgr == null)
			{
				return null;
			}
			Vector<String> list = null;
			String[] tmpqueues = adminMgr.getQueues();
			int numqueues = tmpqueues.length + 1;
			if (numqueues > 0)
			{
				list = new Vector<String>();
				// Entry 0 is always LSFJob.UseDefaultQueue, followed by the server's queues in
				// order.
				list.add(0, LSFJob.UseDefaultQueue);
				for (int i = 1; i < numqueues; i++)
				{
					list.add(i, tmpqueues[i - 1]);
				}
			}
			return list;
		}
		catch (IOException ioe)
		{}
		catch (NullPointerException npe)
		{}
		catch (JFException jfe)
		{}
		catch (SchedulerException se)
		{}

		return null;
	}

	/**
	 * See the super class for more information
	 */
	public String genResourceSyntax(String resource)
	{
		return LSFJob.genResourceSyntax(resource);
	}

	/**
	 * See the super class for more information
	 */
	public boolean isHistorySupported()
	{
		return true;
	}

	/**
	 * See the super class for more information
	 */
	public boolean isJobDependenciesEnabled()
	{
		return true;
	}

	private boolean pre10version()
	{
		try
		{
			JFVersion version = JFConfigManager.getServerVersion(true);
			int value = version.compareTo("10.1");
			if (value < 0)
			{
				return true;
			}
			return false;
		}
		catch (JFException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}

		// When the version cannot be read, the server is treated as older than 10.1.
		return true;
	}

	/**
	 * See the super class for more information
	 */
	public boolean checkVersion(SchedulerIMPL schedulingServer) throws SchedulerException
	{
		JFVersion version;
		boolean update = false;
		try
		{
			String prodname = getProductName();
			int major = getMajorVersion();
			int minor = getMinorVersion();
			String softver = getSoftwareVersion();

			String host = m_schedulingServer.getHost();
			String port = m_schedulingServer.getPort();
			String user = m_schedulingServer.getUsername();
			SealedString passwd = getSchServerInfoPasswordSealedString();
			boolean loginReq = true;
			boolean jsEncryption = getJSEncryptionRequired();
			__setConfig(user, passwd, host, port, loginReq, jsEncryption, "5", null, null, null);
			boolean useGuestOnFailure = true;
			// Logs in, with guest fallback, only to read the server version. The server-reported
			// version is mapped to the product version stored in the server info: 10.13 to 10.2,
			// 10.12 to 10.1, 8.31 to 8.2, 6.2 to 7.0, 6.1 to 3.1 and 6.0 to 3.0. Any other version
			// leaves the record unchanged.
			__login(user, passwd, useGuestOnFailure);

			version = JFConfigManager.getServerVersion(true);
			if (version.compareTo("10.13") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 10)
				{
					update = true;
					schedulingServer.setMajorVersion(10);
				}
				if (minor != 2)
				{
					update = true;
					schedulingServer.setMinorVersion(2);
				}
				if (softver.compareToIgnoreCase("10.2") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("10.2");
				}
			}
			if (version.compareTo("10.12") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 10)
				{
					update = true;
					schedulingServer.setMajorVersion(10);
				}
				if (minor != 1)
				{
					update = true;
					schedulingServer.setMinorVersion(1);
				}
				if (softver.compareToIgnoreCase("10.1") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("10.1");
				}
			}
			else if (version.compareTo("9.13") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 9)
				{
					update = true;
					schedulingServer.setMajorVersion(9);
				}
				if (minor != 13)
				{
					update = true;
					schedulingServer.setMinorVersion(13);
				}
				if (softver.compareToIgnoreCase("9.13") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("9.13");
				}
			}
			else if (version.compareTo("9.1") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 9)
				{
					update = true;
					schedulingServer.setMajorVersion(9);
				}
				if (minor != 1)
				{
					update = true;
					schedulingServer.setMinorVersion(1);
				}
				if (softver.compareToIgnoreCase("9.1") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("9.1");
				}
			}
			else if (version.compareTo("8.31") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 8)
				{
					update = true;
					schedulingServer.setMajorVersion(8);
				}
				if (minor != 2)
				{
					update = true;
					schedulingServer.setMinorVersion(2);
				}
				if (softver.compareToIgnoreCase("8.2") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("8.2");
				}
			}
			else if (version.compareTo("8.1") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 8)
				{
					update = true;
					schedulingServer.setMajorVersion(8);
				}
				if (minor != 1)
				{
					update = true;
					schedulingServer.setMinorVersion(1);
				}
				if (softver.compareToIgnoreCase("8.1") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("8.1");
				}
			}
			else if (version.compareTo("7.1") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 7)
				{
					update = true;
					schedulingServer.setMajorVersion(7);
				}
				if (minor != 1)
				{
					update = true;
					schedulingServer.setMinorVersion(1);
				}
				if (softver.compareToIgnoreCase("7.1") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("7.1");
				}
			}
			else if (version.compareTo("6.2") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 7)
				{
					update = true;
					schedulingServer.setMajorVersion(7);
				}
				if (minor != 0)
				{
					update = true;
					schedulingServer.setMinorVersion(0);
				}
				if (softver.compareToIgnoreCase("7.0") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("7.0");
				}
			}
			else if (version.compareTo("6.1") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 3)
				{
					update = true;
					schedulingServer.setMajorVersion(3);
				}
				if (minor != 1)
				{
					update = true;
					schedulingServer.setMinorVersion(1);
				}
				if (softver.compareToIgnoreCase("3.1") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("3.1");
				}
			}
			else if (version.compareTo("6.0") == 0)
			{
				if (prodname.compareTo(PRODUCTNAME) != 0)
				{
					update = true;
					schedulingServer.setProductName(PRODUCTNAME);
				}
				if (major != 3)
				{
					update = true;
					schedulingServer.setMajorVersion(3);
				}
				if (minor != 0)
				{
					update = true;
					schedulingServer.setMinorVersion(0);
				}
				if (softver.compareToIgnoreCase("3.0") != 0)
				{
					update = true;
					schedulingServer.setSoftwareVersion("3.0");
				}
			}
			return update;
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
		catch (JFException ex)
		{
			ex.printStackTrace();
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
		catch (LoginException ex)
		{
			ex.printStackTrace();
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * See the super class for more information
	 */
	public boolean isConnectionNeededForTimeEvents()
	{
		try
		{
			int major = getMajorVersion();
			int minor = getMinorVersion();
			// Only version 3.0 needs a connection for time events.
			if (major != 3 || minor != 0)
			{
				return false;
			}
			return true;
		}
		catch (NullPointerException npe)
		{}
		return false;
	}

	/**
	 * Check if advanced Time conditions such as occurrence are supported.
	 * 
	 * @return true if advanced Time conditions such as occurrence are supported
	 */
	private boolean isOccurrenceSupported()
	{
		int major = getMajorVersion();
		int minor = getMinorVersion();
		// Occurrence and time zone need 7.1 or later. For example, 7.0 gives false, while 7.1 and
		// 8.0 give true.
		if ((major == 7 && minor >= 1) || major > 7)
		{
			return true;
		}
		return false;
	}

	private boolean isTimezoneSupported()
	{
		int major = getMajorVersion();
		int minor = getMinorVersion();
		return isTimezoneSupported(major, minor);
	}

	/**
	 * Check if advanced time conditions such as occurrence are supported.
	 * 
	 * @param major major number of the product
	 * @param minor minor number of the product
	 * @return true if advanced conditions such as occurrence are supported
	 */
	public static boolean isTimezoneSupported(int major, int minor)
	{
		if ((major == 7 && minor >= 1) || major > 7)
		{
			return true;
		}
		return false;
	}

	/**
	 * See the super class for more information
	 */
	public boolean isConnectionNeededForAdvanceProperties()
	{
		return true;
	}

	/**
	 * See the parent's class for the documentation on this method.
	 */
	public boolean isTimeDependenciesEnabled()
	{
		return true;
	}

	/**
	 * See the parent's class for the documentation on this method.
	 */
	public boolean isFileDependenciesEnabled()
	{
		return true;
	}

	/**
	 * See the super class for more information
	 */
	protected boolean __maketheconnection() throws SchedulerException
	{
		boolean connected = false;
		boolean useGuest = false;
		SchedulerException ex = null;
		InvalidParameterException ipe = null;
		String userid = null;
		SealedString password = null;
		String host = m_schedulingServer.getHost() != null ? m_schedulingServer.getHost() : "";
		String port = m_schedulingServer.getPort() != null ? m_schedulingServer.getPort() : "";
		boolean jsEncryption = getJSEncryptionRequired();
		boolean loginReq = getJSLoginRequired();

		try
		{
			// Login-not-required mode takes the operating-system identity with login(true). The
			// user name is copied into the server info and any stored password is cleared.
			if (!loginReq)
			{
				__setConfig(userid, password, host, port, loginReq, jsEncryption, "0", m_timeZone, m_jsHome, m_templatedir);
				String dir = getEAUTHLocation();
				if (dir != null)
				{
					// The EAUTH location overrides both JS_ENVDIR and JS_SERVERDIR as system
					// properties before login.
					System.setProperty("JS_ENVDIR", dir);
					System.setProperty("JS_SERVERDIR", dir);
				}

				JFLoginManager.login(true);
				userid = JFLoginManager.getUserName();
				m_schedulingServer.setUsername(userid);
				m_schedulingServer.setPassword(null);

				m_adminMgr = new JFAdminManager();
				m_adminMgr.getJIDInfo();
				// This mode needs a 10.1 or newer server. Older servers are logged out and refused
				// with InvalidParameterException.
				if (pre10version()) // prior to 10.1
				{
					JFLoginManager.logout();
					ipe = new InvalidParameterException(MessageFormat.format(
							m_bundle.getString("LSFScheduler.Error.Version.fmt"), "(JS_LOGIN_REQUIRED=false)"));
					connected = false;
				}
				else
				{
					connected = true;
				}
			}
			else
			{
				userid = m_schedulingServer.getUsername();
				password = getSchServerInfoPasswordSealedString();
				// With login required, an empty user id returns false without trying to log in.
				if (userid == null || userid.length() == 0)
				{
					return connected;
				}

				__setConfig(userid, password, host, port, loginReq, jsEncryption, "0", m_timeZone, m_jsHome, m_templatedir);
				// useGuest is false here, so bad credentials throw LoginException. The catch below
				// then clears the stored user and password.
				connected = __login(userid, password, useGuest);
				if (connected)
				{
					m_adminMgr = new JFAdminManager();
				}
			}

			if (connected)
			{
				// The full connection replaces any lighter makeUserConnection state. From now on
				// the validate methods return the cached managers.
				m_userConnected = false;
				m_lastConnectedUser = userid;
				m_flowDefManager = new JFFlowDefinitionManager();
				m_calMgr = new JFCalendarManager();
				m_flowMgr = new JFFlowManager();
			}
		}
		catch (ServerLoginException se)
		{
			ipe = new InvalidParameterException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.NoServerAvailable.fmt"), getHost()));
		}
		catch (LoginException le)
		{
			m_schedulingServer.setUsername(null);
			m_schedulingServer.setPassword(null);
			ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.LogonFailure.message.fmt"), getHost()), LSFScheduler.class,
					"LSFScheduler.LogonFailure.message.fmt",
					new Object[] { getHost() });
		}
		catch (SecurityException e)
		{
			m_schedulingServer.setUsername(null);
			m_schedulingServer.setPassword(null);
			ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.LogonFailure.message.fmt"), getHost()), LSFScheduler.class,
					"LSFScheduler.LogonFailure.message.fmt",
					new Object[] { getHost() });
		}
		catch (UnsupportedEncodingException e)
		{
			ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.LogonFailure.message.fmt"), getHost()), LSFScheduler.class,
					"LSFScheduler.LogonFailure.message.fmt",
					new Object[] { getHost() });

		}
		catch (IOException e)
		{
			ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.LogonFailure.message.fmt"), getHost()), LSFScheduler.class,
					"LSFScheduler.LogonFailure.message.fmt",
					new Object[] { getHost() });
		}
		catch (JFException e)
		{
			ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.LogonFailure.message.fmt"), getHost()), LSFScheduler.class,
					"LSFScheduler.LogonFailure.message.fmt",
					new Object[] { getHost() });
		}

		// A login failure is thrown before a version or availability problem. Neither is thrown
		// until every catch has run.
		if (ex != null)
		{
			throw ex;
		}
		if (ipe != null)
		{
			throw ipe;
		}
		return connected;
	}

	/**
	 * see super class for more information
	 */
	protected String genFlowName(String flowname)
	{
		return genFlowName(flowname, m_schedulingServer.getUsername());
	}

	/**
	 * see super class for more information
	 */
	protected String genFlowName(String flowname, String user)
	{
		// A name is qualified when it has a colon after position 0. For example, "Nightly" with
		// user "admin" becomes "admin:Nightly".
		if (flowname.indexOf(":") <= 0) // not fully qualified
		{
			if (user != null && user.length() > 0)
			{
				flowname = user + ":" + flowname;
			}
			else // get current user
			{
				if (m_schedulingServer != null)
				{
					String userid = m_schedulingServer.getUsername();

					if (userid != null && userid.length() > 0)
					{
						flowname = userid + ":" + flowname;
					}
					else
					{
						PasswordAuthentication l = SchedulerIMPL.getUserConnection(m_schedulingServer);
						if (l != null)
						{
							m_schedulingServer.setUsername(l.getUserName());
							try
							{
								// The password is stored only when password caching is allowed. It
								// is stored encoded, or as given if encoding fails.
								if (MetaUtilities.isAllowPasswordCache())
								{
									m_schedulingServer.setPassword(SasPasswordString.encode(new String(l.getPassword())));
								}
							}
							catch (SasPasswordEncodingException e)
							{
								if (MetaUtilities.isAllowPasswordCache())
								{
									m_schedulingServer.setPassword(new String(l.getPassword()));
								}
							}
							userid = m_schedulingServer.getUsername();
							if (userid != null && userid.length() > 0)
							{
								flowname = userid + ":" + flowname;
							}
						}
					}
				}
			}
		}
		return flowname;
	}

	private static List<FlowHistory> getFlowHistoryList(JFFlowManager flowMgr, String userid, Set<String> flowNames, int count,
			boolean noUnknownStates) throws SchedulerException
	{
		try
		{
			ArrayList<FlowHistory> returnList = new ArrayList<FlowHistory>();
			List<?> list = JFUtility.getPseudoFlowInstanceList(userid, flowNames, count, noUnknownStates);
			Iterator<?> i = list.iterator();
			while (i.hasNext())
			{
				JFPseudoFlowInstance jfinstance = (JFPseudoFlowInstance) i.next();
				returnList.add(new LSFFlowHistory(jfinstance.getInstanceId(), jfinstance.getFlowName(), jfinstance.getInstanceName(),
						jfinstance.getState(),
						jfinstance.getStatus(), jfinstance.getStartTime(), jfinstance.getFinishTime()));
			}
			return returnList;
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(jfe.toString());
			throw ex;
		}
		catch (IOException ioe)
		{
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			throw ex;
		}
		catch (NullPointerException npe)
		{
			SchedulerException ex = new SchedulerException(npe.toString());
			throw ex;
		}
	}

	/**
	 * Create a LSF calendar object
	 * 
	 * @param lsfcal
	 * @return a LSF calendar object
	 */
	private LSFCalendar makeCalendar(JFCalendar lsfcal) throws SchedulerException
	{
		return new LSFCalendar(lsfcal);
	}

	/**
	 * Set the level of the flow completion given the <code>jobList</code>.
	 * 
	 * @param flow JFFlow of the LSF flow
	 * @param level the advanced completion level
	 * @param jobList jobs to track
	 */
	private void setFlowComplete(JFFlow flow, int level, List<String> jobList)
	{
		JFJob[] jobs = flow.getJobs();
		JFFlow[] subflows = flow.getFlows();
		int size = jobs.length + subflows.length;
		// The arrays are sized for every job and subflow, but only the first count slots are
		// filled.
		String[] activities = new String[size];
		JFEvent[] events = new JFEvent[size];
		int count = 0;
		for (int i = 0; i < jobs.length; i++)
		{
			String jobName = jobs[i].getName();
			// A "{...}" suffix is dropped before matching. For example, "Load{2}" matches a
			// selection of "Load".
			int index = jobName.indexOf("{");
			String checkName = jobName;
			if (index > 0)
			{
				checkName = jobName.substring(0, index);
			}
			if (jobList.contains(checkName)) // it is a selected job
			{
				activities[count] = jobName;
				events[count] = new JFJobEvent(jobs[i], 1);
				count++;
			}
		}
		for (int k = 0; k < subflows.length; k++)
		{
			String subflowName = subflows[k].getName();
			if (jobList.contains(subflowName)) // it is a selected subflow
			{
				activities[count] = subflowName;
				events[count] = new JFFlowEvent(subflows[k], 1);
				count++;
			}
		}

		int condition = 0;
		// Level 3 uses link condition 1. Every other level uses 0.
		if (level == 3)
		{
			condition = 1;
		}

		JFLinkEvent exitEvent = new JFLinkEvent(events, condition);
		flow.setExitCondition(activities, exitEvent);
	}

	/**
	 * Create a lsf java flow and set all the values.
	 * 
	 * @param flow
	 * @return jobflow with all the jobs
	 */
	private JFFlow processFlow(FlowInfo flow) throws JFException, IOException, InvalidParameterException, SchedulerException
	{
		// A non-null m_jfFlow means this call builds a subflow of the flow currently being built.
		// The parent is kept here and put back before returning, so recursion cannot lose the
		// outer flow.
		JFFlow holdFlow = null;
		if (m_jfFlow != null)
			holdFlow = m_jfFlow; // This is a subflow so save for later

		// Check for circular dependencies to show which job(s) create(s) the
		// circular flow so that
		// the user can easily fix the flow
		try
		{
			// The circular check runs before any JFFlow is built, so the error can name the jobs
			// that form the cycle.
			flow.checkCircularDependencies();
		}
		catch (InvalidParameterException ex)
		{
			InvalidParameterException e = new InvalidParameterException(createCircularDependencyMessage(null, ex.getMessage(), flow));
			throw e;
		}
		String flowname = null;
		if (holdFlow == null) // Generate the full flow name
		{
			JFVersion version = JFConfigManager.getServerVersion(true);
			// Servers older than 8.31 need the user-qualified name, for example "admin:Nightly".
			// Newer servers take the plain flow name.
			if (version.compareTo("8.31") < 0)
			{
				flowname = genNormalizedFlowName(flow);
			}
			else
			{
				flowname = flow.getName();
			}
			m_jfFlow = new JFFlow(flowname);
		}
		else
		{
			flowname = flow.getName();
			m_jfFlow = new JFFlow(flowname); // Must set the name explicitly
		}

		// This is a placeholder. Subflows get their real EndBehaviour below, and the top-level
		// flow gets it from setFlowAttributes.
		m_jfFlow.setAttribute("EndBehaviour", "FlowContinue");
		String desc = flow.getDescription() != null ? flow.getDescription() : "";
		m_jfFlow.setAttribute("Description", desc);
		List<DisplayInfo> jobs = flow.getJobs();
		List<Object> jfjobs = new ArrayList<Object>();
		HashMap<String, Cloneable> jobMap = new HashMap<String, Cloneable>();
		// Process jobs and link them up with the appropriate events.
		for (int i = 0; i < jobs.size(); i++)
		{
			DisplayInfo job = jobs.get(i);
			if (job instanceof JobInfo)
			{
				JFJob lsfjob = processJob((JobInfo) job, flow);
				jfjobs.add(lsfjob);
				((HashMap) jobMap).put(job.getId(), lsfjob);
			}
			else if (job instanceof FlowInfo)
			{
				JFFlow lsfflow = processSubflow((FlowInfo) job);
				jfjobs.add(lsfflow);
				((HashMap) jobMap).put(job.getId(), lsfflow);
			}
		}
		// Every job and subflow is built in the first pass, so a dependency in the second pass can
		// point at an item that comes later in the list.
		HashMap<String, Cloneable> listOfJobs = new HashMap<String, Cloneable>();
		listOfJobs.putAll(jobMap);
		for (int i = 0; i < jobs.size(); i++)
		{
			DisplayInfo job = jobs.get(i);
			// jfjobs is read by the same index as jobs, so the two lists must stay aligned
			// one-to-one.
			Object obj = jfjobs.get(i);
			if (obj instanceof JFJob)
			{
				processJobEvents(m_jfFlow, flow, (JFJob) obj, job, listOfJobs);
			}
			else if (obj instanceof JFFlow)
			{
				processSubflowEvents(m_jfFlow, flow, (JFFlow) obj, job, listOfJobs);
			}
		}
		// Only subflows set their completion, end behaviour and exit-code rule here. The top-level
		// flow gets these from setFlowAttributes after it returns.
		if (holdFlow != null)
		{
			// Add Advance Completion
			if (flow.hasAdvanceCompletion())
			{
				setFlowComplete(m_jfFlow, flow.completionLevel(), flow.completionSelectedJobs());
			}

			int afterstate = flow.getEndBehaviorDataBinding();
			switch (afterstate)
			{
			case 2:
				m_jfFlow.setAttribute("EndBehaviour", "FlowContinue");
				break;
			case 3:
				m_jfFlow.setAttribute("EndBehaviour", "FlowContinueDelay");
				break;
			default:
				m_jfFlow.setAttribute("EndBehaviour", "FlowStop");
				break;
			}
			int exitcode = flow.getExitcodeBehaviorDataBinding();
			switch (exitcode)
			{
			case 1:
				m_jfFlow.setAttribute("ExitCodeRule", "FromLastItem");
				break;
			default:
				m_jfFlow.setAttribute("ExitCodeRule", "FromSumOfItems");
				break;
			}

			JFFlow returnJob = m_jfFlow;
			// Puts the parent back so the caller keeps adding items to the outer flow.
			m_jfFlow = holdFlow; // Reset back to saved flow
			return returnJob;
		}
		return m_jfFlow;
	}

	/**
	 * Create a LSF java flow for the given flow and just set the jobs and
	 * dependencies.
	 * 
	 * @param flow the flow that consists of the jobs and dependencies that are
	 *            used to create the LSF java flow
	 * @return jobflow with all the jobs
	 */
	public JFFlow getFlowJobsAndDependencies(FlowInfo flow)
	{
		JFFlow jfFlow = new JFFlow(flow.getName());
		// m_dflow is swapped for this flow only while its jobs are built, then restored. This
		// keeps a scheduling call that is running from losing its top-level defaults.
		FlowInfo hold = m_dflow;
		m_dflow = flow;

		List<DisplayInfo> jobs = flow.getJobs();
		List<Object> jfjobs = new ArrayList<Object>();
		HashMap<String, Cloneable> jobMap = new HashMap<String, Cloneable>();
		// Process jobs and link them up with the appropriate events.
		for (int i = 0; i < jobs.size(); i++)
		{
			DisplayInfo job = jobs.get(i);
			try
			{
				if (job instanceof JobInfo)
				{
					JFJob lsfjob = processJob((JobInfo) job, flow);
					jfjobs.add(lsfjob);
					((HashMap) jobMap).put(job.getId(), lsfjob);
				}
				else if (job instanceof FlowInfo)
				{
					JFFlow lsfflow = processSubflow((FlowInfo) job);
					jfjobs.add(lsfflow);
					((HashMap) jobMap).put(job.getId(), lsfflow);
				}
			}
			catch (Exception e)
			{
				// A job that cannot be converted is reported and left out, and the rest of the
				// flow is still built.
				System.err.println("Skipping: " + job.getName());
			}
		}
		HashMap<String, Cloneable> listOfJobs = new HashMap<String, Cloneable>();
		listOfJobs.putAll(jobMap);
		for (int i = 0; i < jobs.size(); i++)
		{
			DisplayInfo job = jobs.get(i);
			Object obj = jfjobs.get(i);
			try
			{
				if (obj instanceof JFJob)
				{
					processJobEvents(jfFlow, flow, (JFJob) obj, job, listOfJobs);
				}
				else if (obj instanceof JFFlow)
				{
					processSubflowEvents(jfFlow, flow, (JFFlow) obj, job, listOfJobs);
				}
			}
			catch (Exception e)
			{
				System.err.println("Skipping: " + job.getName());
			}
		}
		m_dflow = hold;

		return jfFlow;
	}

	/**
	 * Return the LSF scheduler details with the specified details, removing any
	 * resource requirements.
	 * 
	 * @param details scheduler details with the resource requirement
	 * @return LSF scheduler details without the resource requirement or null if
	 *         unable to get a useable JFJob representation of the details.
	 */
	public static String cleanSchedulingDetails(String details)
	{
		JFJob jfJob = new JFJob();
		try
		{
			jfJob.initFromDefinition(details);
			// HostSelect is emptied to strip the resource requirement. A definition that cannot be
			// parsed returns null.
			jfJob.setAttribute("HostSelect", "");
			return jfJob.generateDefinition();
		}
		catch (JFException jfe)
		{}
		catch (IOException e)
		{}

		return null;
	}

	private JFJob processJob(JobInfo job, FlowInfo flow) throws JFException, IOException, InvalidParameterException, SchedulerException
	{
		JFJob schJob = null;
		int os = job.getBatchServer() != null ? job.getBatchServer().getOperatingSystem() : -1;
		if (2 == os) // mainframe
		{
			schJob = (JFJob) processMainframeJob(job);
		}
		else
		{
			// With scoping on, defaults come from the job's own flow. Otherwise they come from the
			// top-level flow being scheduled.
			if (m_scoping)
			{
				schJob = processLSFJob(job, flow, m_stdout, m_stderr);
			}
			else
			{
				schJob = processLSFJob(job, m_dflow, m_stdout, m_stderr);
			}
		}
		return schJob;
	}

	private JFFlow processSubflow(FlowInfo subflow) throws InvalidParameterException, JFException, IOException, SchedulerException
	{
		return processFlow(subflow);
	}

	private void processJobEvents(JFFlow schFlow, FlowInfo flow, JFJob schJob, DisplayInfo job,
			HashMap<String, Cloneable> listOfJobs) throws SchedulerException
	{
		DisplayInfo info = null;

		// get event information from the JobInfo
		if (job instanceof JobInfo)
		{
			info = flow.getEvent((JobInfo) job);
		}
		else if (job instanceof FlowInfo)
		{
			info = flow.getEvent((FlowInfo) job);
		}

		JFEvent event = processFlowEventInfo(flow, info, listOfJobs);
		if (event != null)
		{
			schFlow.addJob(schJob, event);
		}
		else
		{
			schFlow.addJob(schJob);
		}
	}

	private void processSubflowEvents(JFFlow schFlow, FlowInfo flow, JFFlow schSubflow, DisplayInfo job,
			HashMap<String, Cloneable> listOfJobs) throws SchedulerException
	{
		DisplayInfo info = null;

		// get event information from the JobInfo
		if (job instanceof JobInfo)
		{
			info = flow.getEvent((JobInfo) job);
		}
		else if (job instanceof FlowInfo)
		{
			info = flow.getEvent((FlowInfo) job);
		}

		JFEvent event = processFlowEventInfo(flow, info, listOfJobs);
		if (event != null)
		{
			schFlow.addFlow(schSubflow, event);
		}
		else
		{
			schFlow.addFlow(schSubflow);
		}
	}

	private JFEvent processFlowEventInfo(FlowInfo flow, DisplayInfo info, HashMap<String, Cloneable> listOfJobs) throws SchedulerException
	{
		if (info == null)
		{
			return null;
		}
		if (info instanceof GroupingEventInfo) // it's a grouping event
		{
			GroupingEventInfo ginfo = (GroupingEventInfo) info;
			int condition = -1;
			// Grouping type 0 gives link condition 0. Every other type gives 1.
			switch (ginfo.getEventType())
			{
			case 0:
				condition = 0;
				break;
			default:
				condition = 1;
				break;
			}

			List<AbstractEventInfo> list = ginfo.getDependencies2();
			int numEvents = list.size();
			JFEvent[] predecessorEvents = new JFEvent[numEvents];
			for (int x = 0; x < numEvents; x++)
			{
				AbstractEventInfo ai = list.get(x);
				if (ai instanceof GroupingEventInfo)
				{
					// Nested groups recurse. A child of any other kind leaves its slot null.
					predecessorEvents[x] = processFlowEventInfo(flow, (GroupingEventInfo) ai, listOfJobs);
				}
				else if (ai instanceof JobEventInfo)
				{
					JobEventInfo jei = (JobEventInfo) ai;
					predecessorEvents[x] = createJobEvent(jei, listOfJobs);
				}
				else if (ai instanceof TimeEventInfo)
				{
					TimeEventInfo tei = (TimeEventInfo) ai;
					predecessorEvents[x] = createTimeEvent(tei);
				}
				else if (ai instanceof FileEventInfo)
				{
					FileEventInfo fei = (FileEventInfo) ai;
					predecessorEvents[x] = createFileEvent(fei);
				}
			}
			return new JFLinkEvent(predecessorEvents, condition);
		}
		else if (info instanceof JobEventInfo)
		{
			JobEventInfo jei = (JobEventInfo) info;
			return createJobEvent(jei, listOfJobs);
		}
		else if (info instanceof TimeEventInfo)
		{
			TimeEventInfo tei = (TimeEventInfo) info;
			return createTimeEvent(tei);
		}
		else if (info instanceof FileEventInfo)
		{
			FileEventInfo fei = (FileEventInfo) info;
			return createFileEvent(fei);
		}
		return null;
	}

	/**
	 * Get a LSF Job object for the job - see the definition of JFJob for
	 * attributes. This assumes that the JobInfo is used for the creation of the
	 * LSF java job. If not, that object must be set in the LSF Java job.
	 * 
	 * @param job JobInfo to convert to JFJob
	 * @param flow FlowInfo for the job - this may be null
	 * @return a LSF Java job or null if unable to create JFJob
	 */
	public JFJob getJFJob(JobInfo job, FlowInfo flow)
	{
		try
		{
			return processLSFJob(job, flow, m_stdout, m_stderr);
		}
		catch (JFException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}
		catch (SchedulerException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	private JFJob processLSFJob(JobInfo job, FlowInfo flow, String stdout, String stderr) throws IOException, SchedulerException,
	JFException
	{
		JFJob lsfjob = new JFJob(job.getName());
		String details = job.getSchedulerProperties();
		if (details != null)
		{
			try
			{
				// The stored definition is parsed first. Name and description are then overwritten
				// from the JobInfo, and flow defaults below only fill attributes that are still
				// empty.
				lsfjob.initFromDefinition(details);
			}
			catch (JFException jfe)
			{
				System.err.println(details);
				SchedulerException ex = new SchedulerException(MessageFormat.format(
						m_bundle.getString("LSFScheduler.Error.JFE.fmt"), job.getName(), jfe.toString()));
				throw ex;
			}
			lsfjob.setName(job.getName());
			lsfjob.setAttribute("Description", job.getDescription());
		}
		String cmdline = job.getCommandLine();
		if (cmdline != null)
		{
			lsfjob.setAttribute("JobCmdLine", cmdline);

			// Set the userid from the JobInfo
			String userid = job.getUserId();
			if (userid != null)
			{
				lsfjob.setAttribute("UserName", userid);
			}
			else
			{
				lsfjob.setAttribute("UserName", m_schedulingServer.getUsername());
			}

			// combine both resources
			String resources = job.getSchedulerResources();
			if (getAppServerResource())
			{
				// Spaces in the application server name become SUBCHAR. When resources are also
				// given, the two are joined with " && ".
				String appServerResource = CommandUtilities.getAppServerName(job).replace(' ', SUBCHAR);
				if (resources != null)
				{
					lsfjob.setAttribute("ResReqStr", resources + " && " + appServerResource);
				}
				else
				{
					lsfjob.setAttribute("ResReqStr", appServerResource);
				}
			}
			else if (resources != null)
			{
				lsfjob.setAttribute("ResReqStr", resources);
			}
			else
			{
				lsfjob.setAttribute("ResReqStr", "");
			}
			if (stdout != null)
			{
				// %f becomes the flow name and %j the job name. For example, "/logs/%f_%j.log" for
				// flow "Nightly" and job "Load" gives "/logs/Nightly_Load.log".
				stdout = GeneralUtilities.replaceString(stdout, "%f", flow.getName());
				stdout = GeneralUtilities.replaceString(stdout, "%j", job.getName());
				lsfjob.setAttribute("Stdout", stdout);
			}
			if (stderr != null)
			{
				stderr = GeneralUtilities.replaceString(stderr, "%f", flow.getName());
				stderr = GeneralUtilities.replaceString(stderr, "%j", job.getName());
				lsfjob.setAttribute("Stderr", stderr);
			}
			String queue = flow.getSchedulerQueue();
			String pqueue = m_dflow.getSchedulerQueue();
			// Queue precedence is: a queue already set in the job, then the job's flow queue, then
			// the top-level flow queue. A flow queue is applied only if the server lists it.
			if (queue != null && queue.compareTo(LSFJob.UseDefaultQueue) != 0)
			{
				String jobQueue = (String) lsfjob.getAttribute("QueueSelect");
				if ((jobQueue == null) || jobQueue.compareTo(LSFJob.UseDefaultQueue) == 0) // default
				{
					List<String> queues = getQueues();
					if (queues.contains(queue)) // only if exists
					{
						lsfjob.setAttribute("QueueSelect", queue);
					}
				}
			}
			else if (pqueue != null && pqueue.compareTo(LSFJob.UseDefaultQueue) != 0)
			{
				String jobQueue = (String) lsfjob.getAttribute("QueueSelect");
				if ((jobQueue == null) || jobQueue.compareTo(LSFJob.UseDefaultQueue) == 0) // default
				{
					List<String> queues = getQueues();
					if (queues.contains(pqueue)) // only if exists
					{
						lsfjob.setAttribute("QueueSelect", pqueue);
					}
				}
			}
			else if (useNLSDefaultQueue(((String) lsfjob.getAttribute("JobCmdLine"))))
			{
				String jobQueue = (String) lsfjob.getAttribute("QueueSelect");
				if ((jobQueue == null) || jobQueue.compareTo(LSFJob.UseDefaultQueue) == 0) // default
				{
					lsfjob.setAttribute("QueueSelect", "unicodecmd");
				}

			}
			if (flow.isJobDefaultNotifyEmail())
			{
				String start = (String) lsfjob.getAttribute("MailWhenStart");
				String end = (String) lsfjob.getAttribute("MailWhenFinish");

				// only apply if both are not set
				if ((start == null || start.length() <= 0) && (end == null || end.length() <= 0))
				{
					lsfjob.setAttribute("MailDestination", flow.getJobDefaultEmailAddressDataBinding());

					switch (flow.getJobDefaultEmailNotificationDataBinding())
					{
					case 0:
						lsfjob.setAttribute("MailWhenStart", "Yes");
						break;
					case 1:
						lsfjob.setAttribute("MailWhenStart", "Yes");
						lsfjob.setAttribute("MailWhenFinish", "Yes");
						break;
					case 4:
						lsfjob.setAttribute("MailWhenFinish", "Yes");
						break;
					}
				}
			}
			else if (m_dflow.isJobDefaultNotifyEmail())
			{
				String start = (String) lsfjob.getAttribute("MailWhenStart");
				String end = (String) lsfjob.getAttribute("MailWhenFinish");

				// only apply if both are not set
				if ((start == null || start.length() <= 0) && (end == null || end.length() <= 0))
				{
					lsfjob.setAttribute("MailDestination", m_dflow.getJobDefaultEmailAddressDataBinding());

					switch (m_dflow.getJobDefaultEmailNotificationDataBinding())
					{
					case 0:
						lsfjob.setAttribute("MailWhenStart", "Yes");
						break;
					case 1:
						lsfjob.setAttribute("MailWhenStart", "Yes");
						lsfjob.setAttribute("MailWhenFinish", "Yes");
						break;
					case 4:
						lsfjob.setAttribute("MailWhenFinish", "Yes");
						break;
					}
				}
			}

			// -1 from getMaxJobPriority means priorities are not in use, so any JobPriority in the
			// job is cleared.
			int waterMark = getMaxJobPriority();
			// if job priority is not used
			if (waterMark == -1)
			{
				lsfjob.setAttribute("JobPriority", "");
			}
			else if (flow.getJobDefaultPriority() != -1)
			{
				String p = (String) lsfjob.getAttribute("JobPriority");
				if (p == null || p.length() <= 0) // only if not set
				{

					if (job.getJobPriority() != -1)
					{
						// The priority code is scaled against the server maximum. With a maximum
						// of 100: 0 gives 100, 1 gives 75, 2 gives 50, 3 gives 25 and 4 gives 1.
						// With a maximum of 50, code 4 gives 0, which is raised to 1.
						switch (job.getJobPriority())
						{
						case 3:
							p = String.valueOf(waterMark / 4);
							break;
						case 4:
							p = String.valueOf(waterMark / 100);
							if (p.equals("0"))
								p = "1";
							break;
						case 2:
							p = String.valueOf(waterMark / 2);
							break;
						case 0:
							p = String.valueOf(waterMark);
							break;
						case 1:
							p = String.valueOf(waterMark * .75);
							break;
						}

					}
					else
					{
						switch (flow.getJobDefaultPriority())
						{
						case 3:
							p = String.valueOf(waterMark / 4);
							break;
						case 4:
							p = String.valueOf(waterMark / 100);
							if (p.equals("0"))
								p = "1";
							break;
						case 2:
							p = String.valueOf(waterMark / 2);
							break;
						case 0:
							p = String.valueOf(waterMark);
							break;
						case 1:
							p = String.valueOf(waterMark * .75);
							break;
						}

					}
				}
				// waterMark * .75 gives a double such as "75.0", so everything from the decimal
				// point on is cut off. For example, "75.0" becomes "75".
				int i = p.indexOf('.');
				if (i > 0)
				{
					p = p.substring(0, i);
				}
				lsfjob.setAttribute("JobPriority", p);
			}
			else
				if (m_dflow.getJobDefaultPriority() != -1)
				{
					String p = (String) lsfjob.getAttribute("JobPriority");
					if (p == null || p.length() <= 0) // only if not set
					{

						if (job.getJobPriority() != -1)
						{
							switch (job.getJobPriority())
							{
							case 3:
								p = String.valueOf(waterMark / 4);
								break;
							case 4:
								p = String.valueOf(waterMark / 100);
								if (p.equals("0"))
									p = "1";
								break;
							case 2:
								p = String.valueOf(waterMark / 2);
								break;
							case 0:
								p = String.valueOf(waterMark);
								break;
							case 1:
								p = String.valueOf(waterMark * .75);
								break;
							}

						}
						else
						{
							switch (m_dflow.getJobDefaultPriority())
							{
							case 3:
								p = String.valueOf(waterMark / 4);
								break;
							case 4:
								p = String.valueOf(waterMark / 100);
								if (p.equals("0"))
									p = "1";
								break;
							case 2:
								p = String.valueOf(waterMark / 2);
								break;
							case 0:
								p = String.valueOf(waterMark);
								break;
							case 1:
								p = String.valueOf(waterMark * .75);
								break;
							}

						}
					}
					int i = p.indexOf('.');
					if (i > 0)
					{
						p = p.substring(0, i);
					}
					lsfjob.setAttribute("JobPriority", p);
				}

			String envVars = flow.getJobDefaultEnvironmentVariables();
			String penvVars = m_dflow.getJobDefaultEnvironmentVariables();
			if (envVars != null && envVars.length() > 0)
			{
				String jobEnv = (String) lsfjob.getAttribute("JobEnvVars");
				if (jobEnv == null || jobEnv.length() <= 0)
				{
					lsfjob.setAttribute("JobEnvVars", envVars);
				}
			}
			else if (penvVars != null && penvVars.length() > 0)
			{
				String jobEnv = (String) lsfjob.getAttribute("JobEnvVars");
				if (jobEnv == null || jobEnv.length() <= 0)
				{
					lsfjob.setAttribute("JobEnvVars", penvVars);
				}
			}

			String handlers = flow.getJobDefaultExceptionHandlers();
			String phandlers = m_dflow.getJobDefaultExceptionHandlers();
			if (handlers != null && handlers.length() > 0)
			{
				JFHandler[] hndlrs = lsfjob.getHandlers();
				// only if did not exist in the job
				if (hndlrs == null || (hndlrs != null && hndlrs.length <= 0))
				{
					// DEFAULTJOBNAME in the handler definition is replaced by this job's name
					// before parsing.
					String value = MetaUtilities.replaceString(handlers, DEFAULTJOBNAME, lsfjob.getName());
					lsfjob.initHandlersFromDefinition(value);
				}
			}
			else if (phandlers != null && phandlers.length() > 0)
			{
				JFHandler[] hndlrs = lsfjob.getHandlers();
				// only if did not exist in the job
				if (hndlrs == null || (hndlrs != null && hndlrs.length <= 0))
				{
					String value = MetaUtilities.replaceString(phandlers, DEFAULTJOBNAME, lsfjob.getName());
					lsfjob.initHandlersFromDefinition(value);
				}
			}
			// reset the scheduling details
			job.setSchedulerProperties(lsfjob.generateDefinition());
			return lsfjob;
		}
		// A job without a command line cannot be scheduled here, even when stored details exist.
		throw new SchedulerException(MessageFormat.format(m_bundle.getString("LSFScheduler.SchedulingDetailsError.fmt"), job.getName()));
	}

	/**
	 * Get a LSF Java Template object for the mainframe job - see the definition
	 * of JFTemplateJob for attributes. This assumes that the JobInfo is used
	 * for the creation of the LSF java job. If not, that object must be set in
	 * the LSF Java job.
	 * 
	 * @param job JobInfo to convert to JFTemplateJob
	 * @return a LSF Java Template job or null if unable to create
	 *         JFTemplateJob
	 */
	public JFTemplateJob getMainframeJob(JobInfo job)
	{
		try
		{
			return processMainframeJob(job);
		}
		catch (JFException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}
		catch (SchedulerException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	private JFTemplateJob processMainframeJob(JobInfo job) throws SchedulerException, IOException, JFException
	{
		JFTemplateDef templateDef = getTemplateDef();

		JFTemplateJob templateJob = new JFTemplateJob(job.getName(), templateDef);
		templateJob.setAttribute("Description", job.getDescription());

		// run on z/OS
		templateJob.setExecutionType("zos");

		String userid = job.getUserId();
		if (userid != null)
			templateJob.setAttribute("UserName", userid);
		else
			templateJob.setAttribute("UserName", new JFUser(m_schedulingServer.getUsername()).toJSUserName());

		String details = job.getSchedulerProperties();
		if (details != null)
		{
			try
			{
				templateJob.initFromDefinition(details);
			}
			catch (JFException jfe)
			{
				System.err.println(details);
				Object[] args = { job.getName(), jfe.toString() };
				SchedulerException ex = new SchedulerException(MessageFormat.format(
						m_bundle.getString("LSFScheduler.Error.JFE.fmt"), args));
				throw ex;
			}
			templateJob.setName(job.getName());
			templateJob.setAttribute("Description", job.getDescription());
		}

		String cmdline = job.getCommandLine();
		if (cmdline != null)
		{
			templateJob.setAttribute("JobCmdLine", cmdline);

		}
		else
		{
			// get JCL from the job and create the file.
			String file = job.getSourceFile();
			if (file != null)
			{
				String fname = null;
				String filepath = null;
				// The JCL file takes the source name with its extension replaced. For example,
				// "report.txt" becomes "report.jcl".
				int index = file.lastIndexOf('.');
				if (index > 0)
				{
					fname = file.substring(0, index);
				}
				fname = fname + ".jcl";

				DirectoryInfo dir = job.getSourceDir();
				if (dir != null)
					filepath = dir.getPath();
				else
					filepath = "";

				String physicalName = CommandUtilities.createFullPath(filepath, fname, 2);
				PasswordAuthentication pa = getzOSUserPass(userid);
				writeJCLFile(job, physicalName, pa);
				templateJob.setAttribute("JobCmdLine", physicalName);
			}

		}
		JFTemplateData templateData = templateJob.getTemplateData();

		JFTemplateParameterList subParams = getzOSSubmissionParameters(job, userid, true);
		templateData.setSubmissionParameters(subParams);

		JFTemplateParameterList execParams = getzOSExecutionParameters(job);
		if (execParams != null)
		{
			templateData.setExecutionParameters(execParams);
		}

		templateJob.setTemplateData(templateData);
		templateJob.setAttribute("Stdout", "C:\\Public\\zos.%J");
		job.setSchedulerProperties(templateJob.generateDefinition());

		if (LOGGER.isDebugEnabled() || isDebug())
		{
			String errorMsgs = JFTemplateManager.getInstance().getErrorMsgs();
			if (errorMsgs != null)
			{
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug(errorMsgs);
				}
				else
				{
					System.out.println(errorMsgs);
				}
			}
		}

		// The template has been loaded by now, so the temp copy is removed once.
		if (m_templatefile != null)
		{
			// don't need it anymore
			m_templatefile.delete();
			m_templatefile = null;
		}
		
		return templateJob;
	}
	/**
	 * Retrieve z/os job template definition. From the template directory, or
	 * from the template bundled with this package.
	 * 
	 * @return z/os template definition
	 */
	public JFTemplateDef getTemplateDef() throws SchedulerException
	{
		JFTemplateDef templateDef = null;
		String template = null;
		try
		{
			template = m_templatedir + ZOS_TEMPLATE;			
			// A template in the template directory wins. If its path is rejected, the bundled
			// template is copied into a temp file and loaded from there.
			templateDef = new JFTemplateDef(template);	
		}
		catch (IllegalArgumentException iae)
		{
			try
			{
				InputStream instr = this.getClass().getClassLoader().getResourceAsStream(
						("com/ralnoro/scheduler/api/servers/lsf/" + ZOS_TEMPLATE));
				InputStreamReader in = new InputStreamReader(instr);
				if (m_templatefile == null)
				{
					m_templatefile = File.createTempFile(ZOS_TEMPLATE, null);
				}
				FileWriter out = new FileWriter(m_templatefile);
				boolean eof = false;
				while (!eof)
				{
					// The resource is copied in 512-character chunks until read returns -1.
					char[] buffer = new char[512];
					int rc = in.read(buffer);
					if (rc == -1) // eof
					{
						eof = true;
						continue; // go to while
					}
					out.write(buffer, 0, rc);
				}
				in.close();
				out.close();
				templateDef = new JFTemplateDef(m_templatefile.getAbsolutePath());
			}
			catch (JFInvalidTemplateException jfite)
			{
				// Reports the original rejected path, not the error from the bundled copy.
				SchedulerException ex = new SchedulerException(iae.toString());
				throw ex;
				}
			catch (IOException ioe)
			{
				SchedulerException ex = new SchedulerException(ioe.toString());
				throw ex;
			}
		}
		catch (JFInvalidTemplateException jfite)
		{
			SchedulerException ex = new SchedulerException(jfite.toString());
			throw ex;
		}		
		return templateDef;
	}

	private boolean useNLSDefaultQueue(String command) throws SchedulerException, JFException, IOException
	{
		JFAdminManager adminMgr = validateAdminManager();
		if (adminMgr == null)
		{
			return false;
		}
		String[] queues = adminMgr.getQueuesCached();
		boolean found = false;

		for (int i = 0; i < queues.length; i++)
		{
			String queue = queues[i];
			if (queue.compareTo("unicodecmd") == 0)
			{
				found = true;
				break;
			}
		}
		if (found)
		{
			// Uses the cached queue list. Non-ASCII detection applies only when a "unicodecmd"
			// queue exists.
			return JFUTFConverter.hasUnicode(command);
		}
		return false;
	}

	/**
	 * Get the z/os submission parameters
	 * 
	 * @param job JobInfo
	 * @param user
	 * @param jclOnMainframe indicates whether to place the JCL on the mainframe
	 * @return the submission parameters or null
	 */
	private JFTemplateParameterList getzOSSubmissionParameters(JobInfo job, String user, boolean jclOnMainframe)
			throws JFException, SchedulerException
	{
		JFTemplateParameterList subParams = new JFTemplateParameterList();

		String jclFile = null;
		String outFile = null;
		String userid = null;
		SealedString password = null;

		String host = job.getBatchServer().getHost();
		JFTemplateParameter param1 = new JFTemplateParameter("MFHost", "CaptionMFHost", host);
		subParams.addParameter(param1);

		PasswordAuthentication pa = getzOSUserPass(user);
		// The mainframe login user is sent in upper case.
		userid = pa.getUserName().toUpperCase();
		password = pa.getPassword() != null ? new SealedString(pa.getPassword()) : null;

		try
		{
			// A password kept in encoded form is decoded before use. If decoding fails, it is used
			// as given.
			boolean isEncodedChars = SasPasswordString.isEncodedChars(password != null ? password.getCharacters() : null);
			if (isEncodedChars)
			{
				password = password != null ? new SealedString(SasPasswordString.decodeChars(password.getCharacters())) : null;
			}
		}
		catch (SasPasswordEncodingException pe)
		{
			password = pa.getPassword() != null ? new SealedString(pa.getPassword()) : null;
		}
		jclFile = job.getCommandLine();
		outFile = job.getBatchServer().getJCLDirectory();
		if (outFile != null)
			outFile = getOutfile(outFile, jclFile);
		else
			outFile = getOutfile(job.getBatchServer(), jclFile);

		JFTemplateParameter param2 = new JFTemplateParameter("LoginUser", "CaptionLoginUser", userid);
		subParams.addParameter(param2);
		JFTemplateParameter param3 = new JFTemplateParameter("Password", "CaptionPassword", password != null ? String.valueOf(password
				.getCharacters())
				: null);
		// Marks the password parameter for encryption in the template data.
		param3.encryptInput();
		subParams.addParameter(param3);
		JFTemplateParameter param4 = new JFTemplateParameter("JCLFile", "CaptionJCLFile", jclFile);
		subParams.addParameter(param4);
		JFTemplateParameter param5 = new JFTemplateParameter("OutputFile", "CaptionOutputFile", outFile);
		subParams.addParameter(param5);

		JFTemplateParameter param6 = null;
		if (jclOnMainframe)
		{
			param6 = new JFTemplateParameter("JCLFileOnZOS", "CaptionJCLFileOnZOS", "Yes");
		}
		else
		{
			param6 = new JFTemplateParameter("JCLFileOnZOS", "CaptionJCLFileOnZOS", "No");
		}
		subParams.addParameter(param6);

		return subParams;
	}

	/**
	 * Get the z/os execution parameters
	 * 
	 * @param job JobInfo
	 * @return the execution parameters
	 */
	private JFTemplateParameterList getzOSExecutionParameters(JobInfo job)
	{
		JFTemplateParameterList execParams = new JFTemplateParameterList();
		JFTemplateParameter param9 = new JFTemplateParameter("QueueSelect", "CaptionQueueSelect", "normal");
		execParams.addParameter(param9);
		return execParams;
	}

	private PasswordAuthentication getzOSUserPass(String user) throws SchedulerException
	{
		PasswordAuthentication pa = null;
		String userid = user;
		// Precedence is: the job's user, then the JS_ZOS_USERNAME setting, then the login
		// identity, then the server user. The job's user gets the login identity's password only
		// when the names match, and an empty password otherwise.
		if (user != null)
		{
			PasswordAuthentication pa2 = getLoginIdentity(m_schedulingServer);
			if (pa2.getUserName().compareTo(user) == 0)
				pa = pa2;
			else
				pa = new PasswordAuthentication(user, "".toCharArray());
		}
		else if (m_zos_user != null)
		{
			pa = new PasswordAuthentication(m_zos_user, m_zos_password != null ? m_zos_password.getCharacters() : null);
		}
		else
		{
			pa = MetaUtilities.getLoginIdentity(m_schedulingServer);
			if (pa == null)
			{
				userid = new JFUser(m_schedulingServer.getUsername()).toJSUserName();
				if (userid.indexOf("\\") > 0) // if windows, remove domain
				// name
				{
					int i = userid.indexOf("\\");
					userid = userid.substring(i + 1);
				}
				try
				{
					SealedString password = getSchServerInfoPasswordSealedString();
					pa = new PasswordAuthentication(userid, password != null ? password.getCharacters() : null);
				}
				catch (RuntimeException ex)
				{
					pa = new PasswordAuthentication(userid, "".toCharArray());
				}
			}
		}
		return pa;
	}

	private JFEvent JFprocessWaitEvent(DisplayInfo trigger) throws JFException, IOException, SchedulerException
	{
		DisplayInfo event = null;
		if (trigger instanceof TriggerEventInfo)
		{
			event = ((TriggerEventInfo) trigger).getEvent();
		}
		else
		{
			event = trigger;
		}

		// Only time and file events can trigger a flow. Anything else returns null.
		if (event instanceof TimeEventInfo)
		{
			return createTimeEvent((TimeEventInfo) event);
		}
		else if (event instanceof FileEventInfo)
		{
			return createFileEvent((FileEventInfo) event);
		}
		return null;
	}

	/**
	 * Return a SAS Java sub-flow or sub-job event for the specified JobEvent
	 * 
	 * @param jei
	 * @param listOfJobs
	 * @return the event, or null if the dependency is ignored
	 */
	public JFEvent createJobEvent(JobEventInfo jei, HashMap<String, Cloneable> listOfJobs)
	{
		JFEvent event = null;
		int type = jei.getEventType();
		// Types 0 to 8 are job events and need a JFJob. Types 10, 11, 13 to 16 and 18 are subflow
		// events and need a JFFlow. A mismatch is logged and null is returned, so the dependency
		// is dropped.
		switch (type)
		{
		// job event types
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		{
			if (listOfJobs.get(jei.getJobInfo().getId()) instanceof JFJob)
			{
				JFJob dependJob = (JFJob) listOfJobs.get(jei.getJobInfo().getId());
				LSFJobEvent jobEvent = new LSFJobEvent(dependJob, type, jei.getOperator(), jei.getValue());
				event = jobEvent.getEvent();
			}
			else
			{
				InvalidParameterException ipe = new InvalidParameterException("Dependent Job is not a JFJob object. Dependency is ignored: "
						+ jei.toString());
				LOGGER.warn("INTERNAL ERROR", ipe);
				if (isDebug())
				{
					ipe.printStackTrace();
				}
				// Don't throw exception; just show error messages.
			}
		}
		break;
		// flow event types
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
		{
			if (listOfJobs.get(jei.getJobInfo().getId()) instanceof JFFlow)
			{
				JFFlow dependSflow = (JFFlow) listOfJobs.get(jei.getJobInfo().getId());
				LSFJobEvent flowEvent = new LSFJobEvent(dependSflow, type, jei.getOperator(), jei.getValue());
				event = flowEvent.getEvent();
			}
			else
			{
				InvalidParameterException ipe = new InvalidParameterException(
						"Dependent subflow is not a JFFlow object. Dependency is ignored: " + jei.toString());
				LOGGER.warn("INTERNAL ERROR", ipe);
				if (isDebug())
				{
					ipe.printStackTrace();
				}
				// Don't throw exception; just show error messages.
			}
		}
		break;
		}
		return event;
	}

	/**
	 * Return a FileEvent object. The object is determined by parsing the local
	 * LSF definition of the event.
	 * 
	 * @param event
	 * @return a JFFileEvent object
	 */
	public JFFileEvent createFileEvent(FileEventInfo event) throws SchedulerException
	{
		try
		{
			JFFileEvent object = new JFFileEvent();
			object.initFromCLIDefinition(createFileConditionString(event.getFileName(), event.getEventType(), event.getOperator(),
					event.getValue()));
			return object;
		}
		catch (JFException jfe)
		{
			SchedulerException se = new SchedulerException(jfe.toString());
			se.initCause(jfe);
			throw se;
		}
	}

	/**
	 * Return a TimeEvent object. The object is determined by parsing the
	 * specified condition string.
	 * 
	 * @param event Event to test
	 * @return a JFTimeEvent object or null if error
	 */
	public JFTimeEvent createTimeEvent(TimeEventInfo event) throws SchedulerException
	{
		JFTimeEvent object = null;
		try
		{
			String calendar = getCalendarName(event.getRecurrence());
			// Format is <calname>{@<user>}
			String calName = calendar.substring(0, calendar.indexOf("@"));
			String userName = calendar.substring(calendar.indexOf("@") + 1);
			String hours = event.getHours();
			String minutes = event.getMinutes();
			String duration = String.valueOf(event.getDuration());
			String occurrences = String.valueOf(event.getOccur());
			String timezone = event.getTimezone();
			if ((userName == null) || userName.equals(""))
			{
				JFUser currentJSUser = new JFUser(JFLoginManager.getUserName());
				userName = currentJSUser.toJSUserName();
			}

			if (isOccurrenceSupported() && isTimezoneSupported())
			{
				// -1 means no occurrence. The short form is used when neither occurrence nor time
				// zone is set.
				if ((event.getOccur() == -1) && (timezone == null))
				{
					object = new JFTimeEvent(calName, userName, hours, minutes, duration);
				}
				else
				{
					String occur = event.getOccur() != -1 ? occurrences : null;
					object = new JFTimeEvent(calName, userName, hours, minutes, duration, occur, timezone);
				}
			}
			else
			{
				object = new JFTimeEvent(calName, userName, hours, minutes, duration);
				if (LOGGER.isDebugEnabled() || isDebug()) 
				{
					String s = m_bundle.getString("LSFScheduler.Warning.AdvanceTimeEventAttributes.NotSupported.txt");
					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug(s);
					}
					else
					{
						System.out.println(s);
					}
				}				
			}
		}
		catch (JFException jfe)
		{
			SchedulerException se = new SchedulerException(jfe.toString());
			se.initCause(jfe);
			throw se;
		}
		catch (NullPointerException npe)
		{
			// When the calendar cannot be resolved, a placeholder event with empty fields and
			// duration "1" is returned instead of failing.
			try
			{
				object = new JFTimeEvent("", "", "", "", "1");
			}
			catch (JFException jfe)
			{
				SchedulerException se = new SchedulerException(jfe.toString());
				se.initCause(jfe);
				throw se;
			}
		}
		return object;
	}

	private JFEvent[] getTriggeringEvent(FlowInfo flow) throws JFException, IOException, SchedulerException
	{
		JFEvent[] eventList = null;
		// Set the trigger dependencies
		TriggerEventInfo trigger = flow.getTriggerEvent();
		DisplayInfo event = trigger.getEvent();
		if (event instanceof GroupingEventInfo) // it's a grouping event
		{
			List<AbstractEventInfo> triggers = ((GroupingEventInfo) event).getDependencies2();
			int numTriggers = triggers.size();
			// Sized for every grouped trigger. Only time and file triggers fill slots, in order,
			// so trailing slots can stay null.
			eventList = new JFEvent[numTriggers];
			int index = 0;
			for (int x = 0; x < numTriggers; x++)
			{
				AbstractEventInfo t = triggers.get(x);
				if (t instanceof TimeEventInfo || t instanceof FileEventInfo)
				{
					eventList[index++] = JFprocessWaitEvent(t);
				}
			}
		}
		else
		{
			eventList = new JFEvent[1];
			if (event instanceof TimeEventInfo || event instanceof FileEventInfo) // the trigger's type is "Event"
			{
				eventList[0] = JFprocessWaitEvent(trigger);
			}
		}
		return eventList;
	}

	private String genNormalizedFlowName(String user, FlowInfo flow)
	{
		String flowname = flow.getName();
		if (flowname.indexOf(":") <= 0) // the job is relative to the user
		{
			// A null user falls back to the user who scheduled the flow. If that is also null,
			// genFlowName qualifies the name.
			if (user == null)
			{
				user = flow.getScheduledUser();
			}
			if (user != null) // Use the user in this job
			{
				flowname = user + ":" + flowname;
			}
			else
			{
				flowname = genFlowName(flowname);
			}
		}
		if (user != null)
		{
			String jsUserName = new JFUser(user).toJSUserName();
			// The first occurrence of the user is replaced with its JFUser.toJSUserName form, only
			// when the two differ.
			if (jsUserName.compareTo(user) != 0)
			{
				flowname = GeneralUtilities.replaceFirstString(flowname, user, jsUserName);
			}
		}
		return flowname;
	}

	private String genNormalizedFlowName(FlowInfo flow)
	{
		String user = null;
		if (flow.getScheduler() != null)
		{
			user = flow.getScheduler().getUsername();
		}
		if (user == null)
		{
			user = m_schedulingServer.getUsername();
		}
		String name = flow.getName();
		String flowname = genFlowName(name, user);
		if (user != null)
		{
			String jsUserName = new JFUser(user).toJSUserName();
			if (jsUserName.compareTo(user) != 0)
			{
				flowname = GeneralUtilities.replaceFirstString(flowname, user, jsUserName);
			}
		}
		return flowname;
	}

	public String genFlowName(FlowInfo flow)
	{
		return genNormalizedFlowName(flow);
	}

	/**
	 * With no cached manager, a lighter connection is made if none exists. A new, uncached manager
	 * is then returned on every call until the full connection is made.
	 */
	private JFCalendarManager validateCalManager() throws SchedulerException
	{
		if (m_calMgr == null)
		{
			if (!m_connected && !m_userConnected)
			{
				makeUserConnection(m_schedulingServer);
			}
			else
			{
				String chkHost = JFConfigManager.getConfig("JS_HOST");
				if (chkHost.compareTo(m_schedulingServer.getHost()) != 0)
				{
					JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
					JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
				}
			}
			try
			{
				return new JFCalendarManager();
			}
			catch (JFException e)
			{
				// Unlike the other validate methods, a failure here returns null instead of
				// throwing, so calendar callers must check for null.
				return null;
			}
		}
		return m_calMgr;
	}

	private boolean testConnection()
	{
		// A usable connection needs the full connection made by __maketheconnection. A lighter
		// makeUserConnection connection is not enough.
		if (m_flowDefManager == null || !m_connected)
		{
			return false;
		}
		String chkHost = JFConfigManager.getConfig("JS_HOST");
		if (chkHost.compareTo(m_schedulingServer.getHost()) != 0)
		{
			JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
			JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
		}
		// The login is shared, so a new login is needed only when another user logged in after
		// this one.
		if (m_lastConnectedUser.compareTo(m_schedulingServer.getUsername()) == 0)
		{
			return true;
		}
		try
		{
			boolean loginReq = getJSLoginRequired();
			if (!loginReq)
			{
				// Without login, the session identity comes from the operating system, so the
				// whole connection is rebuilt instead of switching user.
				return __maketheconnection();
			}

			String username = m_schedulingServer.getUsername();
			SealedString password = null;
			if (m_schedulingServer.getPassword() != null)
			{
				// The stored password is kept encoded and is decoded only for this login.
				password = new SealedString(SasPasswordString.decodeChars(m_schedulingServer.getPasswordDataBinding().toCharArray()));
			}
			// With no stored user or password, true is returned without logging in, and work goes
			// on under the previous login.
			if (username == null || username.length() <= 0 || password == null
					|| (password != null ? password.getCharacters().length : 0) <= 0)
			{
				return true;
			}
			JFLoginManager.login(username, password != null ? String.valueOf(password.getCharacters()) : null);
			if (LOGGER.isDebugEnabled() || isDebug()) 
			{
				String s = "LSFScheduler: JFLoginManager - from " + m_lastConnectedUser + " to " + username;
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug(s);
				}
				else
				{
					System.out.println(s);
				}
			}
			m_lastConnectedUser = username;
			return true;
		}
		catch (SasPasswordEncodingException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
			return false;
		}
		catch (LoginException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
			return false;
		}
		catch (SchedulerException e)
		{
			if (isDebug())
			{
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Returns the setting for JS_LOGIN_REQUIRED for the Scheduler
	 * 
	 * @return true if login is required, false if it is not
	 */
	public static boolean getJSLoginRequired()
	{
		String prop = System.getProperty("sas.sch.JSLoginRequired");
		// Login is required unless the property is set to something other than "true". An unset
		// property keeps it required.
		if (prop != null && (!prop.equals("true")))
		{
			return false;
		}
		return true;
	}

	/**
	 * Get the EAUTH server location
	 * 
	 * @return EAUTH server location
	 */
	public static String getEAUTHLocation()
	{
		String prop = System.getProperty("sas.sch.EAUTHLocation");
		// The value "true" counts as no location.
		if (prop != null && (!prop.equals("true")))
		{
			return prop;
		}
		return null;
	}

	private static boolean getJSEncryptionRequired()
	{
		String prop = System.getProperty("sas.sch.JSEncryptionRequired");
		// Encryption is on only when the property is exactly "true".
		if (prop != null && prop.equals("true"))
		{
			return true;
		}
		return false;
	}

	private static void __setConfig(String user, SealedString pass, String host, String port, boolean loginRequired, boolean jsEncryption,
			String timeout, String timezone, String jsHome, String templateDir)
			throws SchedulerException
	{
		// This replaces the whole JobFlow configuration for the process, so every setting the
		// session needs must be passed on each call.
		Properties configs = new Properties();
		configs.setProperty("HOST", host);
		configs.setProperty("PORT", port);
		if (user != null)
		{
			configs.setProperty("UID", user);
		}
		if (pass != null)
		{
			try
			{
				// The password is stored in encoded form and is decoded before it goes into the
				// configuration.
				configs.setProperty("PWD", String.valueOf(SasPasswordString.decodeChars(pass != null ? pass.getCharacters() : null)));
				
			}
			catch (SasPasswordEncodingException ex)
			{
				ex.printStackTrace();
				SchedulerException se = new SchedulerException(ex.toString());
				se.initCause(ex);
				throw se;
			}
		}
		configs.setProperty("JS_HOST", host);
		configs.setProperty("JS_PORT", port);
		// The timeout string is passed through unchanged. Callers use "0", or "5" where a lookup
		// should fail fast.
		configs.setProperty("JS_CONN_TIMEOUT", timeout);
		configs.setProperty("JS_LOGIN_REQUIRED", String.valueOf(loginRequired));

		configs.setProperty("JS_ENCRYPTION", String.valueOf(jsEncryption));

		if (timezone != null)
		{
			configs.setProperty("JS_TIME_ZONE", timezone);
		}
		if (jsHome != null)
		{
			configs.setProperty("JS_HOME", jsHome);
		}

		if (templateDir != null)
		{
			configs.setProperty("JS_TEMPLATE_DIR", templateDir);
		}
		JFConfigManager.init(configs);
	}

	private static boolean __login(String user, SealedString pass, boolean useGuestOnFailure) throws SchedulerException,
			ServerLoginException,
			LoginException,
			SecurityException, JFException
	{
		boolean connected = false;
		try
		{
			_userLock.lock();

			// An empty user returns false without contacting the server.
			if (user == null || user.length() == 0)
			{
				return false;
			}
			JFLoginManager.login(user, String.valueOf(SasPasswordString.decodeChars(pass != null ? pass.getCharacters() : "".toCharArray())));
			connected = true;
			// Tracked per process, not per instance, because JFLoginManager holds a single
			// session.
			m_lastConnectedUser = user;

		}
		catch (ServerLoginException se)
		{
			// With useGuestOnFailure, a rejected login falls back to "guest". If the guest login
			// itself fails, that exception propagates.
			if (useGuestOnFailure)
			{
				JFLoginManager.login("guest", "");
				m_lastConnectedUser = "guest";
				connected = true;
			}
			else
			{
				throw se;
			}
		}
		catch (LoginException le)
		{
			if (useGuestOnFailure)
			{
				JFLoginManager.login("guest", "");
				m_lastConnectedUser = "guest";
				connected = true;
			}
			else
			{
				throw le;
			}
		}
		catch (SecurityException e)
		{
			if (useGuestOnFailure)
			{
				JFLoginManager.login("guest", "");
				m_lastConnectedUser = "guest";
				connected = true;
			}
			else
			{
				throw e;
			}
		}
		catch (SasPasswordEncodingException ex)
		{
			ex.printStackTrace();
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
		finally
		{
			_userLock.unlock();
		}
		return connected;
	}

	private JFFlowDefinitionManager validateFlowDefinitionManager() throws SchedulerException
	{
		if (m_flowDefManager == null)
		{
			if (!m_connected && !m_userConnected)
			{
				makeUserConnection(m_schedulingServer);
			}
			else
			{
				String chkHost = JFConfigManager.getConfig("JS_HOST");
				if (chkHost.compareTo(m_schedulingServer.getHost()) != 0)
				{
					JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
					JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
				}
			}
			try
			{
				return new JFFlowDefinitionManager();
			}
			catch (JFException e)
			{
				SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.UnableToConnectToFlowMgr.txt"));
				ex.initCause(e);
				throw ex;
			}
		}
		return m_flowDefManager;
	}

	private JFFlowManager validateFlowManager() throws SchedulerException
	{
		if (m_flowMgr == null)
		{
			if (!m_connected && !m_userConnected)
			{
				makeUserConnection(m_schedulingServer);
			}
			else
			{
				String chkHost = JFConfigManager.getConfig("JS_HOST");
				if (chkHost.compareTo(m_schedulingServer.getHost()) != 0)
				{
					JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
					JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
				}
			}
			try
			{
				return new JFFlowManager();
			}
			catch (JFException e)
			{
				SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.UnableToConnectToFlowMgr.txt"));
				ex.initCause(e);
				throw ex;
			}
		}
		return m_flowMgr;
	}

	/**
	 * Get the LSF admin manager object
	 * 
	 * @return LSF admin object
	 * @throws SchedulerException
	 */
	public JFAdminManager getAdminManager() throws SchedulerException
	{
		return validateAdminManager();
	}

	private JFAdminManager validateAdminManager() throws SchedulerException
	{
		if (m_adminMgr == null)
		{
			if (!m_connected && !m_userConnected)
			{
				// Admin queries connect with a 5-second timeout instead of 0.
				makeUserConnection(m_schedulingServer, "5");
			}
			else
			{
				String chkHost = JFConfigManager.getConfig("JS_HOST");
				if (chkHost.compareTo(m_schedulingServer.getHost()) != 0)
				{
					JFConfigManager.addConfig("JS_HOST", m_schedulingServer.getHost());
					JFConfigManager.addConfig("JS_PORT", m_schedulingServer.getPort());
				}
			}
			try
			{
				return new JFAdminManager();
			}
			catch (JFException e)
			{
				SchedulerException ex = new SchedulerException(m_bundle.getString("LSFScheduler.UnableToConnectToFlowMgr.txt"));
				ex.initCause(e);
				throw ex;
			}
		}
		return m_adminMgr;
	}

	/**
	 * Clear the job property value if the jobs current value matches the
	 * specified value.
	 * 
	 * @param name name of the job
	 * @param details current job details
	 * @param propertyName
	 * @param propertyValue current property value
	 * @return the updated job details or the original details if unable to
	 *         update the job
	 */
	public String clearJobPropertyOnMatch(String name, String details, String propertyName, String propertyValue)
	{
		JFJob lsfjob = new JFJob(name);

		// A null value matches an empty or unset property.
		if (propertyValue == null)
		{
			propertyValue = "";
		}

		try
		{
			lsfjob.initFromDefinition(details);
		}
		catch (JFException jfe)
		{
			SchedulerException ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.Error.JFE.fmt"), name, jfe.toString()));
			ex.printStackTrace();
			// A definition that cannot be parsed is returned unchanged.
			return details;
		}
		catch (IOException e)
		{
			SchedulerException ex = new SchedulerException(MessageFormat.format(
					m_bundle.getString("LSFScheduler.Error.JFE.fmt"), name, e.toString()));
			ex.printStackTrace();
			return details;
		}

		if (propertyName.equals("JobDefaultEmailNotification"))
		{
			try
			{
				// check the underlying properties
				String start = (String) lsfjob.getAttribute("MailWhenStart");
				if (start == null)
					start = "";
				String end = (String) lsfjob.getAttribute("MailWhenFinish");
				if (end == null)
					end = "";
				switch (Integer.valueOf(propertyValue).intValue())
				{
				// Mail flags are cleared only when they exactly match the code: 0 for start only,
				// 1 for both, 4 for finish only. This leaves mail the job chose itself in place.
				case 0:
					if (start.equals("Yes") && !end.equals("Yes"))
					{
						lsfjob.setAttribute("MailWhenStart", "");
					}
					break;
				case 1:
					if (start.equals("Yes") && end.equals("Yes"))
					{
						lsfjob.setAttribute("MailWhenStart", "");
						lsfjob.setAttribute("MailWhenFinish", "");
					}
					break;
				case 4:
					if (end.equals("Yes") && !start.equals("Yes"))
					{
						lsfjob.setAttribute("MailWhenFinish", "");
					}
					break;
				}
			}
			catch (NullPointerException npe)
			{
				if (MetaUtilities.isDebug())
					npe.printStackTrace();
			}
		}
		else if (propertyName.equals("JobDefaultEmailNotificationAddress"))
		{
			String v = (String) lsfjob.getAttribute("MailDestination");
			if ((v == null && propertyValue.length() == 0) || (v != null && v.equals(propertyValue)))
			{
				lsfjob.setAttribute("MailDestination", "");
			}
		}
		else if (propertyName.equals("JobDefaultPriority"))
		{
			String v = (String) lsfjob.getAttribute("JobPriority");
			if ((v == null && propertyValue.length() == 0) || (v != null && v.equals(propertyValue)))
			{
				lsfjob.setAttribute("JobPriority", "");
			}
		}
		else if (propertyName.equals("JobDefaultEnvironmentVariables"))
		{
			String v = (String) lsfjob.getAttribute("JobEnvVars");
			if ((v == null && propertyValue.length() == 0) || (v != null && v.equals(propertyValue)))
			{
				lsfjob.setAttribute("JobEnvVars", "");
			}
		}
		else if (propertyName.equals("QUEUE"))
		{
			String v = (String) lsfjob.getAttribute("QueueSelect");

			if ((v == null && propertyValue.length() == 0) || (v != null && v.equals(propertyValue)))
			{
				lsfjob.setAttribute("QueueSelect", "");
			}
		}
		else if (propertyName.equals("JobDefaultExceptionHandlers"))
		{
			String v = (String) lsfjob.convertHandlersToXML();

			if (v == null && propertyValue.length() == 0)
			{
				lsfjob.setHandlers(null);
			}
			else if (v != null)
			{
				// Handlers are compared after DEFAULTJOBNAME substitution, the same form
				// processLSFJob applied.
				String value = MetaUtilities.replaceString(propertyValue, DEFAULTJOBNAME, lsfjob.getName());
				if (v.equals(value)) // if matches?
				{
					lsfjob.setHandlers(null);
				}
			}
		}
		return lsfjob.generateDefinition();
	}
}
