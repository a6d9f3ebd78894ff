package com.ralnoro.scheduler.api.servers;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.net.PasswordAuthentication;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class SchedulerIMPL implements Scheduler
{
	/**
	 * Used to store the resource bundle.
	 */
    private static final ResourceBundle m_bundle;
    // initialize the property bundle
    static {
        // get the name of the implementation class
        String strClassName= SchedulerIMPL.class.getName();
        // calculate the package name
        String strPackageName = strClassName.substring(0,strClassName.lastIndexOf('.'));
        // calculate the property bundle path
        String strBundlePath = strPackageName + ".PropertyBundle";
        // Get the Resource Bundle. Note that getBundle() loads local-specific bundle.
        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
        INVALIDCHARACTERS=m_bundle.getString("SchedulerIMPL.invalidCharacters.lcl");
        INVALIDFILENAMECHARACTERS=m_bundle.getString("SchedulerIMPL.invalidFileNameCharacters.lcl");
        INVALIDFLOWNAMECHARACTERS=m_bundle.getString("SchedulerIMPL.invalidFlowNameCharacters.lcl");
        INVALIDJOBNAMECHARACTERS=m_bundle.getString("SchedulerIMPL.invalidJobNameCharacters.lcl");
        SUBCHAR=m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt").charAt(0);
    }
    /**
     * Used to store the scheduling server for this scheduler.
     */
    protected SchedulerServerInfo m_schedulingServer;
    /**
     * Used to store the subtype of this scheduling server.
     */
    protected String m_subType= null;
    /**
     * Used to store the product name for this scheduling server.
     * Examples: Process Flow, DIP, LSF
     */
    protected String m_productName =null;
    /**
     * Used to store the software version for this scheduling server.
     */
    protected String m_softwareVersion =null;
    /**
     * Used to store the major software version number for this scheduling
     * server.
     */
    protected int m_majorVersion = 0;
    /**
     * Used to store the minor software version number for this scheduling
     * server.
     */
    protected int m_minorVersion = 0;
    /**
     * Used to store whether this scheduler is supported by an application
     * server.
     */
    protected boolean m_appServerResource = false;
    /**
     * Used to store whether this scheduler has succeeded in making a
     * connection.
     */
    protected boolean m_connected = false;
    /**
     * Used to store whether the defaults for this scheduler have been set or not.
     */
    protected boolean m_defaultsSet = false;
    /**
     * The default line buffer size.
     */
    public static final int DefaultLineBufferSize= 1024;
    /**
     * Used to store the invalid characters for object names using the current
     * scheduling server.
     */
    public static final String INVALIDCHARACTERS;
    /**
     * Used to store the invalid characters in a file name for the
     * current scheduling server.
     */
    public static final String INVALIDFILENAMECHARACTERS;
    /**
     * Used to store the invalid characters for flow names for the current
     * scheduling server.
     */
    public static final String INVALIDFLOWNAMECHARACTERS;
    /**
     * Used to store the invalid characters for job names for the current
     * scheduling server.
     */
    public static final String INVALIDJOBNAMECHARACTERS;
    /**
     * Used to store the character to use for replacing invalid characters.
     * Globalizable.
     */
    public static final char SUBCHAR;
    /**
     * Constructs a SchedulerIMPL object.
     */
	public SchedulerIMPL ()
	{
	}
    /**
     * Constructs a SchedulerIMPL object and stores the scheduling server
     * with the SchedulerServerInfo parameter.
     *
     * @param info a SchedulerServerInfo, which is the scheduling server.
     */
    public SchedulerIMPL ( SchedulerServerInfo info)
    {
       m_schedulingServer = info;
    }
    /**
     * Returns whether the defaults for this scheduler have been set or not.
     *
     * @return true or false.
     */
    public boolean areDefaultsSet()
    {
        return m_defaultsSet;
    }
    /**
     * Sets whether the defaults for this scheduler have been set or not.
     *
     * @param value true or false.
     */
    public void setDefaultsSet (boolean value)
    {
        m_defaultsSet = value;
    }
    /**
     * Returns information about a filename condition for this flow.
     *
     * @param filename is the name of the file.
     * @param type is the type of the file.
     * @param operator is a value representing a comparison operator.
     * @param value is the comparison operator value.
     * @return the condition information for this flow.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public String createFileConditionString(String filename, int type,
    		int operator, long value)
    throws SchedulerException
    {
    	if (filename != null) {
        FileEventInfo fei = new FileEventInfo(m_schedulingServer, filename,
        		type, operator, value);
        return fei.generateDefinition();
    	}
    	else {
    		throw new SchedulerException(
    				"MISSING FILENAME IN createFileConditionString()");
    	}
    }
    /**
     * Returns information about a filename condition for a flow.
     *
     * @param conditionString the file condition definition.
     * @return the filename.
     */
    public String getFileNameFromConditionString(String conditionString)
    {
    	FileEventInfo fei = new FileEventInfo();
    	fei.initFromDefinition(conditionString);
    	return fei.getFileName();
    }
    /**
     * Returns information about a filename condition for a flow.
     *
     * @param conditionString the file condition definition.
     * @return the event type.
     */
    public int getFileTypeFromConditionString(String conditionString)
    {
    	FileEventInfo fei = new FileEventInfo();
    	fei.initFromDefinition(conditionString);
    	return fei.getEventType();
    }
    /**
     * Returns information about a filename condition for a flow.
     *
     * @param conditionString the file condition definition.
     * @return the operator.
     */
    public int getFileOperatorFromConditionString(String conditionString)
    {
    	FileEventInfo fei = new FileEventInfo();
    	fei.initFromDefinition(conditionString);
    	return fei.getOperator();
    }
    /**
     * Returns information about a filename condition for a flow.
     *
     * @param conditionString the file condition definition.
     * @return the comparison value.
     */
    public long getFileValueFromConditionString(String conditionString)
    {
    	FileEventInfo fei = new FileEventInfo();
    	fei.initFromDefinition(conditionString);
    	return fei.getValue();
    }
    /**
     * Returns information about a time condition for this flow.
     *
     * @param calname the name of the calendar.
     * @param username the name of the user who owns the calendar.
     * @param hour the hour for this condition.
     * @param minutes the minutes for this condition.
     * @param duration the duration for this condition.
     * @return the condition information for this flow.
     */
    public String createConditionString(String calname, String username,
    		String hour, String minutes, String duration)
    {
        return createConditionString(
            calname, username, hour, minutes, duration, null, null);
    }
    /**
     * Returns information about a time condition for this flow.
     *
     * @param calname the name of the calendar.
     * @param username the name of the user who owns the calendar.
     * @param hour the hour for this condition.
     * @param minutes the minutes for this condition.
     * @param duration the duration for this condition.
     * @param timezone the time zone for this condition.
     * @return the condition information for this flow.
     */
    public String createConditionString(String calname, String username,
        String hour, String minutes, String duration, String timezone)
    {
    	return createConditionString(calname, username, hour, minutes, duration,
    			null, timezone);
    }
    /**
     * Returns information about a time condition for this flow. The
     * occurrence and time zone are not used here.
     */
    public String createConditionString (String calname, String username,
    		String hour, String minutes, String duration, String occur,
    		String timezone)
    {
        Object[] args = {calname,username,hour,minutes,duration};
        return MessageFormat.format ("{0}@{1}:{2}:{3}:{4}",args);
    }
    /**
     * Returns calendar information about an event condition for this flow.
     *
     * @param conditionString an instance of the EventConditionString()
     * @return the calendar name.
     */
    public String getCalNameFromConditionString(String conditionString)
    {
        String calname = null;
        int endindex;
        endindex = conditionString.indexOf("@");
        if (endindex <= 0) {
            return null;
        }
        calname = conditionString.substring(0,endindex).trim();
        return calname;
    }
    /**
     * Returns calendar information about an event condition for this flow.
     *
     * @param conditionString an instance of the EventConditionString()
     * @return the username of this valid calendar.
     */
    public String getUserNameFromConditionString(String conditionString)
    {
        String user = null;
        int startindex;
        int endindex;
        startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        user = conditionString.substring(startindex);
        endindex = user.indexOf(':');
        if (endindex < 0) {
            return null;
        }
        user = user.substring(1,endindex);
        return user;
    }
    /**
     * Returns calendar information about an event condition for this flow.
     *
     * @param conditionString an instance of EventConditionString()
     * @return the hour of the calendar.
     */
    public String getHourFromConditionString(String conditionString)
    {
        String temp = null;
        String hour = null;
        int startindex, endindex;
        startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        temp = conditionString.substring(startindex);
        startindex = temp.indexOf(':');
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        endindex = temp.indexOf(':');
        if (endindex < 0) {
            return null;
        }
        hour = temp.substring(0,endindex);
        hour = GeneralUtilities.replaceString(hour,";",",");
        return hour;
    }
    /**
     * Converts the input string to a list of values. The string may be:
     * <ul>
     *  <li>a range such as 1-3
     *  <li>a list such as 1,3,5
     *  <li>a "*" for all hours or
     *  <li>A single value
     * </ul>
     *
     * @param str hours or minutes represented by the input string.
     * @return an int array containing the list of minutes or hours.
     */
    public int[] getListFromHourMinuteStr(String str)
    {
        int[] list = null;
        if (str.indexOf('*') >= 0) {
            int[] temp = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
            		21,22,23};
            return temp;
        }
        if (str.indexOf(",") > 0) {
            String[] strlist = str.split(",");
            list = new int[strlist.length];
            for (int x = 0; x < strlist.length; x++) {
                // convert each to an int
                list[x] = Integer.valueOf(strlist[x]);
            }
            return list;
        }
        else if (str.indexOf("-") > 0) {
            int dash = str.indexOf("-");
            Integer firstNum = Integer.valueOf(str.substring(0, dash));
            Integer lastNum = Integer.valueOf(str.substring(dash + 1));
            // the range includes both ends
            list = new int[lastNum - firstNum + 1];
            for (int x = firstNum; x <= lastNum; x++) {
                list[x - firstNum] = x;
            }
            return list;
        }
        else {
            Integer temp = Integer.valueOf(str);
            int[] templ = {temp};
            return templ;
        }
    }
    /**
     * Returns calendar information about an event condition for this flow.
     *
     * @param conditionString an instance of an EventConditionString().
     * @return the minute of the calendar.
     */
    public String getMinuteFromConditionString(String conditionString)
    {
        String temp = null;
        String minute = null;
        int startindex, endindex;
        startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        temp = conditionString.substring(startindex);
        startindex = temp.indexOf(':');
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        startindex = temp.indexOf(':');
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        endindex = temp.indexOf(':');
        if (endindex < 0) {
            return null;
        }
        minute = temp.substring(0,endindex); //remainder
        minute = GeneralUtilities.replaceString(minute,";",",");
        return minute;
    }
    /**
     * Returns calendar information about an event condition for this flow.
     *
     * @param conditionString an instance of an EventConditionString()
     * @return the duration of the calendar.
     */
	public String getDurationFromConditionString(String conditionString)
	{
    	String temp = null;
		String duration = null;
		int startindex, endindex;
		startindex = conditionString.indexOf("@");
		if (startindex <= 0)
			return null;
		temp = conditionString;
		startindex = temp.indexOf(':');
		if (startindex < 0)
			return null;
		temp = temp.substring(startindex+1);
		startindex = temp.indexOf(':');
		if (startindex < 0)
			return null;
		temp = temp.substring(startindex+1);
		startindex = temp.indexOf(':');
		if (startindex < 0)
			return null;
		temp = temp.substring(startindex+1);
		endindex = temp.indexOf(':');
		if (endindex < 0) {
			duration = temp;
		}
		else 
			duration = temp.substring(0,endindex);
		return duration;
	}
	/**
	 * Returns calendar information about an event condition for this flow.
	 *
	 * @param conditionString An instance of an EventConditionString()
	 * @return the occurrence of the calendar.
	 */
	public String getOccurrenceFromConditionString(String conditionString){
		return null;
	}
    /**
     * Returns calendar information about an event condition for this flow.
     *
     * @param conditionString an instance of an EventConditionString()
     * @return the time zone.
     */
    public String getTimezoneFromConditionString(String conditionString)
    {
    	return null;
    }
    /**
     * Removes this flow from being scheduled.
     *
     * @param flow the flow to remove.
     * @return true on success, false on failure.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean removeFlow(DeployedFlow flow) throws SchedulerException
    {
        return removeFlow(flow.getInfo(),null);
    }
    /**
     * Removes this flow from being scheduled.
     *
     * @param flow the flow to remove.
     * @return true on success, false on failure.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean removeFlow(FlowInfo flow) throws SchedulerException
    {
        return removeFlow(flow,null);
    }
    /**
     * Removes this flow from being scheduled.
     *
     * @param flow the flow to remove.
     * @param triggerType the type of trigger used in this flow.
     * @return true on success, false on failure.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean removeFlow(FlowInfo flow, String triggerType)
    throws SchedulerException
    {
        String flowname = genFlowName(flow, this);
        return removeFlow(flowname);
    }
    /**
     * Returns the user name and password to communicate with scheduling server.
     * @param schedulingServer the scheduling server to communicate with.
     * @return the PasswordAuthentication with the user name and password.
     */
    protected static PasswordAuthentication getUserConnection(
    		SchedulerServerInfo schedulingServer)
    {
        try{
            String domain = null;
            UserIdentityInterface uId = null;
            String user;
            PasswordAuthentication pw = null;
            
            SessionContextInterface sessionContext = MetaUtilities
            		.getSessionContext();
            if (sessionContext==null) {
            	return null;
            }
            
            UserContextInterface userContext = sessionContext.getUserContext();
            domain = MetaUtilities.getDomain(schedulingServer);
            if(domain!=null){
                // use the identity for the server's authentication domain
                uId = userContext.getIdentityByDomain(domain);
                if(uId!=null) {
                    user = (String)uId.getPrincipal();
                    pw = new PasswordAuthentication(user.toString(),
                    		SasPasswordString.decode((String)uId.
                    				getCredential()).toCharArray());
                    return pw;
                }
                return null;
            }
            try {
                user = userContext.getResolvedUserId();
                OMIServer server = (OMIServer) userContext.getAuthServer();
                pw = new PasswordAuthentication(user,
                		SasPasswordString.decode(server.getCredentials(
                				user)).toCharArray());
                return pw;
            } catch (ServiceException e) {
                e.toString();
            }
        }catch(SecurityException e){
            e.toString();
        } catch (SasPasswordEncodingException e) {
            e.toString();
        }
        catch(Exception e){
            e.toString();
        }
		return null;
	}

	public void setAlternativeUserContext(UserContextInterface user, String domain){
		//do nothing in scheduler.
	}
	/**
	 * Makes a connection to a scheduling server.
	 *
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean connectToSchedulingServer() throws SchedulerException
    {
    	return maketheConnection();   
    }
    /**
     * Allow the user to optionally log in to application server.
     * 
     * @param prompt the prompt to display to the user.
	 *
     * @return true or false.
     */
    public boolean connectToSchedulingServer(PromptCallbackInterface prompt)
    {
    	int rc = 0;
    	while (rc == 0) {
    		try {
    			rc = makeConnection(prompt);
    		}
    		catch (InvalidParameterException ex) {
    			// Either no scheduling server has
    			// been configured, or an invalid user name and password were
    			// passed for the selected scheduling server.
       			prompt.showResults(m_bundle.
       					getString("SchedulerIMPL.CannotConnectToSchedulerTitle.txt"),
   						new SchedulerResultSet(0,
   								ex.getLocalizedMessage(), m_schedulingServer));
       			return false;
    		}
    		catch (SchedulerException ex) {
    			// Prompt the user for the correct username and password.
       			Object[] options = {m_bundle.getString(
       					"SchedulerIMPL.Option.Okay.txt"),
        				m_bundle.getString("SchedulerIMPL.Option.Cancel.txt")};
   				int response = prompt.promptMessage(ex.getLocalizedMessage(),
   						m_bundle.getString("SchedulerIMPL.CannotConnectToSchedulerTitle.txt"),
   						options);
    			if (response == 1) {
    				// User does not want to login.
    				return false;
    			}
    		}
    	}
    	if (rc == 1) {
    		return true;
    	}
    	else if (rc == 4) {
    		// The scheduler does not support connecting, so report that
    		// to the user.
    		String name = null;
            name = m_schedulingServer.getName();
   			prompt.showResults(m_bundle.
   					getString("SchedulerIMPL.CannotConnectToSchedulerTitle.txt"),
					new SchedulerResultSet(0,
							MessageFormat.format(m_bundle.getString("SchedulerIMPL.UnsupportedSchedulerOperation.fmt"),
									name), m_schedulingServer));
    		return false;
    	}
    	return false;
    }
    /**
     * Allows the user to optionally log in to application server.
     *
     * @param prompt the prompt to display to the user.
	 *
     * @return the connection return code.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public int makeConnection(PromptCallbackInterface prompt)
    throws SchedulerException
    {
        int rc;
        if (isConnected() == true ) {
        	rc = 1;
        }
        else {
    		rc = 0;
            if (maketheConnection() == true) {
                m_connected = true;
                rc = 1;
            }
            else {
            	if (prompt == null) {
                	m_connected = false;
                    rc = 4;
            	}
            	else if (this instanceof IPScheduler &&
                		!(this instanceof PIPScheduler) &&
                		!(this instanceof DIPServiceProxy)) {
                	// IPSchedulers aren't login aware. The only ones able
                	// to use the credentials from the web prompt are
                	// PIPScheduler and DIPServiceProxy.
                    rc = 4;
                }
                else if (this instanceof LSFScheduler &&
                		!LSFScheduler.getJSLoginRequired()) {
                	// LSFScheduler is not login aware only if JSLoginRequired
                	// is false. Otherwise it is necessary to login to the
                	// job scheduler.
                	rc = 3;
                }
                else {
                	// Prompt the user for the user name and password, and
                	// display the result.
                	String loginTitle = MessageFormat.format(
                			m_bundle.getString(
                					"SchedulerIMPL.Logon.title.fmt"),
                					m_schedulingServer.getName());
                	String[] cred = prompt.promptLogin( loginTitle,
                			m_schedulingServer.getUsername(),
                			m_schedulingServer.getPassword());
                	int promptrc = Integer.valueOf(cred[0]);
                	if (promptrc == 1) {
                		// Pick up the login credentials on OK.
                        m_schedulingServer.setUsername(cred[1]);
                        m_schedulingServer.setPassword(cred[2]);
                		if (cred[1].trim().length() == 0) {
                			// User name is blank.
                			m_connected = false;
                			rc = 0;
                		}
                		else if (maketheConnection() == true) {
                			m_connected = true;
                			if (!MetaUtilities.isAllowPasswordCache()) {
                				// Don't allow password caching.
                				m_schedulingServer.setPassword(null);
                			}
                            rc = 1;
                        }
                	}
                	else {
                    	m_connected = false;
                        rc = 2;
                	}
                }
            }
        }
        return rc;
    }
    /**
     * Makes a connection to a scheduling server using a user name and password.
     *
     * @param user the user name used to connect to the scheduling server.
     * @param pass the password used to connect to the scheduling server.
     * @return the connection return code.
     * @throws SchedulerException a SchedulerException occurred exception.
     * @see #makeConnection(String, SealedString) makeConnection
     * @deprecated Use makeConnection(String, SealedString) instead.
     */
    @Deprecated
    public int makeConnection(String user, String pass)
    throws SchedulerException
    {
    	return makeConnection(user,
    			pass != null ? new SealedString(pass) : null);
    }
    /**
     * Makes a connection to a scheduling server using a user name and a
     * sealed string password.
     *
     * @param user the user name used to connect to the scheduling server.
     * @param pass the password used to connect to the scheduling server.
     * @return 1 if connected, 3 if the password is empty, 0 otherwise.
     * @throws SchedulerException a SchedulerException occurred exception.
     *
     */
    public int makeConnection(String user, SealedString pass)
    throws SchedulerException
    {
        boolean tryConnection = false;
        String oldUser = m_schedulingServer.getUsername();
        if (oldUser == null || oldUser.compareTo(user) != 0  || !m_connected) {
            tryConnection = true;
        }
        if (tryConnection == true) {
            int passlength = (pass != null) ? pass.getCharacters().length : 0;
            if (passlength == 0) {
                return 3;
            }
            else {
                if (m_connected == true) {
                    closeConnection();
                }
                if (maketheConnection(user, pass) == true) {
                    m_connected = true;
                }
                else {
                    m_connected = false;
                }
            }
        }
        if (m_connected == true) {
            return 1;
        }
        else {
            return 0;
        }
    }
    /**
     * Marks this scheduler as no longer connected.
     *
     * @return true or false.
     */
    public boolean closeConnection()
    {
        m_connected = false;
        return true;
    }
    /**
     * Returns whether the client has been previously authenticated successfully
     * against the scheduling server.
     *
     * @return true or false.
     */
    public boolean isConnected()
    {
    	return m_connected;
    }
    /**
     * Returns the user name that was used in the previous makeConnection().
     *
     * @return the user name.
     */
    public String getCurrentUserID()
    {
        return m_schedulingServer.getUsername();
    }
    /**
     * Returns the name of the scheduling server or null is not yet defined.
     *
     * @return the scheduling server or null is not yet defined.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public String getName() throws SchedulerException
    {
        return m_schedulingServer.getName();
    }
    /**
     * Returns the host for this scheduler.
     *
     * @return the host or null if not set for this scheduler.
     */
    public String getHost()
    {
        return m_schedulingServer.getHost();
    }
    /**
     * Derives the outfile name given the infile passed in. The returned
     * outfile will be quoted (using '"' as the quote character) if the
     * specified infile ends in a quote. The outfile is the infile with
     * the ".out" extension appended.
     *
     * @param bs the BatchServerInfo object (not used).
     * @param infile the input filename (which may optionally be quoted)
     *
     * @return the outfile name.
     *
     */
    public static String getOutfile(BatchServerInfo bs, String infile)
    {
        String outfile = null;
        if (infile.endsWith("\"")) {
            outfile = infile.substring(0,infile.length()-1) + ".out" + "\"";
        }
        else {
            outfile = infile + ".out";
        }
 		return outfile;
    }
    /**
     * Derives the outfile name given the path and infile passed in. It is
     * based on the infile after removing the path information from it. It
     * is given the ".out" extension, and it is added back to the end of the
     * specified path.
     *
     * @param path the path to put the out file on.
     * @param infile the input filename (which may optionally be quoted)
     *
     * @return the correct outfile name.
     *
     */
    public static String getOutfile(String path, String infile)
    {
        String outfile = null;
        String sep = "/";
        
        // make sure there's only one ending slash on the path
    	if (path.endsWith("/")) {
    		sep = "";
    	}
    	String normFilename = CommandUtilities.normalizePath(infile,-1);
    	int index = normFilename.lastIndexOf('/');
    	index++;
    	String fileName = normFilename.substring(index);
    	String baseName = fileName;
      if (baseName.endsWith("\"")) {
        outfile = path + sep + baseName.substring(0,baseName.length()-1) + ".out" + "\"";
      }
      else {
        outfile = path + sep + baseName + ".out";
      }     
      return outfile;
    }
    /**
     * Returns true if the client was successful in being authenticated
     * against the scheduling server using the specified credentials.
     *
     * @param schedulingServer the scheduling server used to get the specified
     * credentials.
     * @param user the user id.
     * @param password the password.
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     *
     * @deprecated use validateVersion(ServerComponent, String, SealedString).
     */
    @Deprecated
    public static boolean validateVersion (
            ServerComponent schedulingServer, String user, String password)
            throws SchedulerException
    {
        return validateVersion (schedulingServer, user,
        		password != null ? new SealedString(password) : null);
    }
    /**
	 * Returns true if the client was successful in being authenticated against
	 * the scheduling server using the specified credentials.
	 * 
	 * @param schedulingServer
	 *            the scheduling server used to get the specified credentials.
	 * @param user
	 *            the user id.
	 * @param password
	 *            the password.
	 * @return true or false.
	 * @throws SchedulerException
	 *             a SchedulerException occurred exception.
	 */
    public static boolean validateVersion (
            ServerComponent schedulingServer, String user,
            SealedString password) throws SchedulerException
    {
        if(schedulingServer == null) {
            return false;
           }
        try{
            Scheduler scheduler =
            		MetaUtilities.getSchedulingServer(schedulingServer);
            SchedulerServerInfo info = scheduler.getServerComponent();
            info.setUsername(user);
            info.setPassword(password != null ?
            		String.valueOf(password.getCharacters()) : null);
            if(scheduler.checkVersion((SchedulerIMPL)scheduler)){
                schedulingServer.setProductName(scheduler.getProductName());
                schedulingServer.setSoftwareVersion(
                		scheduler.getSoftwareVersion());
                schedulingServer.setMajor(scheduler.getMajorVersion());
                schedulingServer.setMinor(scheduler.getMinorVersion());
                schedulingServer.updateMetadataAll();
            }
            if (!MetaUtilities.isAllowPasswordCache()) {
            	// Don't allow password caching.
            	info.setPassword(null);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Gets the subtype of the scheduling server.
     *
     * @return the subtype.
     */
    public String getSubtype()
    {
        return m_subType;
    }
    /**
     * Sets the subtype for the scheduling server.
     *
     * @param type the subtype.
     * @return true or false.
     */
    public boolean setSubtype (String type)
    {
        m_subType = type;
        return true;
    }
    /**
     * Gets the major version value for the scheduling server.
     *
     * @return the major version
     */
    public int getMajorVersion ()
    {
        return m_majorVersion;
    }
    /**
     * Sets the major version value for the scheduling server.
     *
     * @param version the major version
     * @return true or false.
     */
    public boolean setMajorVersion (int version)
    {
        m_majorVersion = version;
        return true;
    }
    /**
     * Gets the minor value for the scheduling server.
     *
     * @return the minor version
     */
    public int getMinorVersion ()
    {
        return m_minorVersion;
    }
    /**
     * Sets the minor value for the scheduling server.
     *
     * @param version the minor version
     * @return true or false.
     */
    public boolean setMinorVersion (int version)
    {
        m_minorVersion = version;
        return true;
    }
    /**
     * Gets the product name value for the scheduling server.
     *
     * @return the product name
     */
    public String getProductName ()
    {
        return m_productName;
    }
    /**
     * Sets the product name for the scheduling server.
     *
     * @param name the product name
     * @return true or false.
     */
    public boolean setProductName (String name)
    {
        m_productName = name;
        return true;
    }
    /**
     * Gets the software version for the scheduling server.
     *
     * @return the software version
     */
    public String getSoftwareVersion ()
    {
        return m_softwareVersion;
    }
    /**
     * Sets the software version for the scheduling server.
     *
     * @param version the software version
     * @return true or false.
     */
    public boolean setSoftwareVersion (String version)
    {
        m_softwareVersion = version;
        return true;
    }
    /**
     * Returns whether this scheduling server is managed by an application
     * server.
     *
     * @return true or false
     */
    public boolean getAppServerResource()
    {
        return m_appServerResource;
    }
    /**
     * Sets whether this scheduling server is managed by an application server.
     *
     * @param flag true or false.
     * @return true or false.
     */
    public boolean setAppServerResource(boolean flag)
    {
        m_appServerResource = flag;
        return true;
    }
    /**
     * Determines whether an application server can establish a connection
     * to a scheduling server and verifies the version level of the
     * scheduling server.
     *
     * @param schedulerImpl which is the scheduling server
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public abstract boolean checkVersion(SchedulerIMPL schedulerImpl)
    throws SchedulerException;

    /**
     * Check for circular dependencies that could prevent a flow from
     * running to completion.
     * Examples include jobA finishing triggers jobB to start, and jobB
     * finishing triggers jobA to start.
     * Additionally, jobA finishing disables jobA.
     * Additionally, orphan flow outputs and flow trigger jobs are checked.
     * It is logged if found.
     *
     * @param flow The FlowInfo object to walk for circular dependencies.
     * @param id The metadata id of an object that has been changed, added, or
     * deleted from the flow. Or null if no object is known to have been
     * changed.
     * @throws SchedulerException a SchedulerException occurred exception.
     * @throws InvalidParameterException an InvalidParameterException occurred
     * exception.
     */
    public void checkCircularDependencies(FlowInfo flow, String id)
    	throws SchedulerException, InvalidParameterException
    {
    	MetaUtilities.checkCircularDependencies(flow, id);
    }

    /**
     * Returns whether to display debug information in the log.
     *
     * @return true or false.
     */
    public boolean isDebug()
    {
    	return MetaUtilities.isDebug();
    }

    /**
     * Creates a list of screen tips that will be put into a circular dependency
     * message.
     *
     * @param firstSentence a sentence to be the first in the message.  The
     * literal parameters "{0}" and "/n" may be included.
     * @param successorObjects String containing formatted object names that are
     * a successor, either directly or via a chain of other successors,
     * to all of the objects names stored in the list.  A successor of one
     * object, is any object that the first object effects in any way.
     * What actions are effected will depend on the object, how it was created,
     * who wants to know, and what they are going to do with the information.
     * @param flow the FlowInfo for the current flow to display.
     * @return A message containing one sentence for each succPair of table
     * and system event passed in.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public static String createCircularDependencyMessage(
    		String firstSentence, String successorObjects, FlowInfo flow)
    throws SchedulerException
    {
    	return FlowInfo.createCircularDependencyMessage(firstSentence, successorObjects, flow);
    }
    
    /**
     * Generates the JCL for the job and writes it to the given file,
     * connecting to the job's workspace server with the given credentials.
     * @param job the job to generate the JCL for
     * @param physicalName the physical name of the JCL file
     * @param pa the credentials for the workspace server
     * @throws SchedulerException
     */
	public void writeJCLFile(JobInfo job, String physicalName, java.net.PasswordAuthentication pa) 
	throws SchedulerException {
		IWorkspaceServer workspaceServer = null;
		try {
			// Get the file access machine and port
			// and connect to the appropriate IWorkspaceServer
			ServerComponent sc = null;
			com.ralnoro.iom.SAS.IWorkspace workspace = null;
			
			String user = pa.getUserName();
			SealedString password = pa.getPassword() != null
					? new SealedString(pa.getPassword())
					: null;
			try {
		    // Get the file access machine and port
		    // and connect to the appropriate IWorkspaceServer
		    JFJob jfjob = MetaUtilities.getJFJob(job.getId());
		    // use the scheduling server to load the info
		    sc = CommandUtilities
		    		.getServerComponentForJob(jfjob);
		    TCPIPConnection connection = IWorkspaceServer.getTCPIPConnection(sc,
	        "440196D4-90F0-11D0-9F41-00A024BB830C");
		    if (connection == null) {
		    	throw new SchedulerException(MetaUtilities
		    			.messageString(m_bundle.getString(
			                "SchedulerIMPL.SchedulingDetailsError.fmt"),
			                job.getName()));
		    }
	      String host = connection.getHostName();
	      int port = connection.getPort();
	      workspaceServer = new IWorkspaceServer(null, "440196D4-90F0-11D0-9F41-00A024BB830C",host,port);
	      if (workspaceServer.makeConnection(user, password) == false ) {
	    	  	throw new SchedulerException(MetaUtilities
	    	  			.messageString(m_bundle.getString(
	  		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
	  		                job.getName()));
	    	}
		    workspace = workspaceServer.getWorkspace();
			}
			catch(com.ralnoro.services.connection.InvalidCredentialsException e) {
				throw new SchedulerException(MetaUtilities
		    			.messageString(m_bundle.getString(
			                "SchedulerIMPL.SchedulingDetailsError.fmt"),
			                job.getName()));
			}
			catch(com.ralnoro.services.connection.FatalConnectionFactoryException e) {
				throw new SchedulerException(MetaUtilities
		    			.messageString(m_bundle.getString(
			                "SchedulerIMPL.SchedulingDetailsError.fmt"),
			                job.getName()));
			}
			catch(com.ralnoro.metadata.remote.MdException e) {
				throw new SchedulerException(MetaUtilities
		    			.messageString(m_bundle.getString(
			                "SchedulerIMPL.SchedulingDetailsError.fmt"),
			                job.getName()));
			} 
			catch(java.rmi.RemoteException e) {
				throw new SchedulerException(MetaUtilities
		    			.messageString(m_bundle.getString(
			                "SchedulerIMPL.SchedulingDetailsError.fmt"),
			                job.getName()));
			}
			com.ralnoro.iom.SAS.IFileService rio = workspace.FileService();

	    String template = CommandUtilities.getCommandLineFromBatchServer(sc);
            String jcl = DataStepProgramDeployer.GenerateJCLFromBatchServer(physicalName, user, template, workspace);
            
			// write the JCL file
			String filerefName = "LSFTMP0";
			String accessMethodOrDevice = "DISK";
			String hostOptions = "";
			org.omg.CORBA.StringHolder assignedName = new org.omg.CORBA.StringHolder(filerefName);
			com.ralnoro.iom.SAS.IFileref fileref = rio.AssignFileref(filerefName, accessMethodOrDevice, physicalName, hostOptions, assignedName);
			com.ralnoro.iom.SAS.ITextStream file = ((com.ralnoro.iom.SAS.ITextStream)fileref.OpenTextStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForWriting,32767));
			file.Write(jcl);
			file.Close();
		} 
		catch(java.lang.NullPointerException npe) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		}
		catch(com.ralnoro.iom.SASIOMDefs.GenericError ge) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		}
		catch(com.ralnoro.metadata.remote.MdException e) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		} 
		catch(java.rmi.RemoteException e) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		}
		finally {
			if (workspaceServer != null)
				workspaceServer.closeConnection();
		}
	}
    /**
     * Generates the JCL for the job and writes it to the given file using
     * the given workspace.
     * @param job the job to generate the JCL for
     * @param physicalName the physical name of the JCL file
     * @param workspace the workspace used to write the file
     * @throws SchedulerException
     */
	public void writeJCLFile(JobInfo job, String physicalName,
			com.ralnoro.iom.SAS.IWorkspace workspace) 
	throws SchedulerException 
	{
		try {
			ServerComponent sc = null;
			
			String user = job.getUserId();
			// get the server info from the metadata
			JFJob jfjob = MetaUtilities.getJFJob(job.getId());
			// use the scheduling server to load the info
        sc =
    		CommandUtilities.getServerComponentForJob(jfjob);
			String template = CommandUtilities.getCommandLineFromBatchServer(sc);
			String jcl = DataStepProgramDeployer.GenerateJCLFromBatchServer(physicalName, user, template, workspace);
			// write the JCL file
			String 		filerefName = "LSFTMP0";
			String 		accessMethodOrDevice = "DISK";
			String 		hostOptions = "";
			org.omg.CORBA.StringHolder assignedName = new org.omg.CORBA.StringHolder(filerefName);
			com.ralnoro.iom.SAS.IFileService rio = workspace.FileService();
			com.ralnoro.iom.SAS.IFileref fileref = rio.AssignFileref(filerefName, accessMethodOrDevice, physicalName, hostOptions, assignedName);
			com.ralnoro.iom.SAS.ITextStream file = ((com.ralnoro.iom.SAS.ITextStream)fileref.OpenTextStream (com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForWriting,32767));
			file.Write(jcl);
			file.Close();
		} 
		catch(java.lang.NullPointerException npe) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		}
		catch(com.ralnoro.iom.SASIOMDefs.GenericError ge) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		}
		catch(com.ralnoro.metadata.remote.MdException e) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		} 
		catch(java.rmi.RemoteException e) {
			throw new SchedulerException(MetaUtilities
	    			.messageString(m_bundle.getString(
		                "SchedulerIMPL.SchedulingDetailsError.fmt"),
		                job.getName()));
		}
	}
	/**
	 * Replaces invalid characters in the name with the substitution
	 * character.
	 *
	 * @param s The String that will have its invalid characters replaced
	 * @return The String with the invalid characters replaced
	 */
	public static String replaceInvalidCharacters(String s)
	{
    	String exp = m_bundle.getString("SchedulerIMPL.invalidCharactersExpression.lcl");
    	return s.replaceAll(exp,
    			m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt"));
	}
	/**
	 * Replaces invalid characters from the file name with the substitution
	 * character.
	 * 
	 * @param s
	 *            The String that will have its invalid characters replaced
	 * @return The String with the invalid characters replaced
	 */
	public static String replaceInvalidCharactersInFileName(String s)
	{
		String exp = m_bundle
				.getString("SchedulerIMPL.invalidFileNameCharactersExpression.lcl");
		return s.replaceAll(exp, m_bundle
				.getString("SchedulerIMPL.substitutionCharacter.txt"));
	}
	/**
	 * Replaces invalid characters from the flow name with the substitution
	 * character.
	 *
	 * @param s The String that will have its invalid characters replaced
	 * @return The String with the invalid characters replaced
	 */
	public static String replaceInvalidCharactersInFlowName(String s)
	{
		String subchar = m_bundle.
			getString("SchedulerIMPL.substitutionCharacter.txt");
    	String exp = m_bundle.getString("SchedulerIMPL.invalidFlowNameCharactersExpression.lcl");
   	if( Character.isUnicodeIdentifierStart(s.charAt(0)))    	
    	{
    		s = subchar + s;
    	}
    	return s.replaceAll(exp, subchar);
	}
	/**
	 * Replaces invalid characters from the job name with the substitution
	 * character.
	 *
	 * @param s The String that will have its invalid characters replaced
	 * @return The String with the invalid characters replaced
	 */
	public static String replaceInvalidCharactersInJobName(String s)
	{
    	String exp = m_bundle.getString("SchedulerIMPL.invalidJobNameCharactersExpression.lcl");
    	return s.replaceAll(exp, m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt"));
	}
    /**
     * This method returns whether or not this flow name is valid.
     *
     * @param flowName is the flow name in question.
     * @return true if flow name is valid, false otherwise.
     */
	public abstract boolean isValidFlowName(String flowName);
	/**
	 * This method makes a valid flow name by removing any illegal characters.
	 * 
	 * @param nameStr
	 *            is the flow name to use in making a valid flow name.
	 * @return the valid flow name that was made.
	 */
	public String makeValidFlowname(String nameStr)
	{
		return MetaUtilities.makeValidFlowName(nameStr);
	}
    /**
     * Returns the scheduling server.
     *
     * @return a SchedulerServerInfo, which is the scheduling server.
     */
    public SchedulerServerInfo getServerComponent ()
    {
        return m_schedulingServer;
    }
    /**
     * Returns whether a connection is needed to get all the time event
     * information for this scheduler.
     *
     * @return true or false.
     */
    public boolean isConnectionNeededForTimeEvents()
    {
        return false;
    }
    /**
     * Returns whether a connection is needed to get all the advanced properties
     * information for this scheduler.
     *
     * @return true or false.
     */
    public boolean isConnectionNeededForAdvanceProperties()
    {
        return false;
    }
    /**
     * Returns whether this scheduler supports job queues.
     *
     * @return true if queues are supported, false otherwise.
     */
    public boolean areQueues()
    {
        return false;
    }
    /**
     * Returns a list of job queues that are available on this server.
     *
     * @return a list of job queues.
     */
    public List<String> getQueues()
    {
        return null;
    }
    /**
     * Gets a calendar by name. Not implemented in this class.
     *
     * @param schedulerCalenderName is the name of the calendar.
     * @return the calendar.
     * @throws SchedulerException a Scheduler Exception Occurred Exception.
     */
    public Calendar getCalendar(String schedulerCalenderName)
        throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Returns the calendar name for this date/time information provided.
     * 
     * @param info which contains time information.
     * @return the calendar name for this date/time.
     */
    public String getCalendarName(IRecurrenceInfo info)
    {
    	// to ensure we have a valid calendar name we should use SYS as the
    	// stamp 
		String calendarName = info.toShortUniqueString() + "@SYS";
    	return calendarName;
    }
    /**
     * Returns the calendar for this date/time information provided.
     * 
     * @param info which contains time information.
     * @return the calendar provided for this date/time.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException
    {
    	throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Creates and returns a new calendar for this date/time information.
     * 
     * @param info which contains time information.
     * @return the new calendar created for this date and time information.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public Calendar createCalendar(IRecurrenceInfo info) throws SchedulerException
    {
    	throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Get the calendar admin id.
     * @return null.
     */
    public String getCalAdminID()
    {return null;}
    /**
     * Returns the calendar manager.
     *
     * @return null for the SchedulerIMPL class.
     */
	public Object getCalendarManager()
	{return null;}
    /**
     * Creates a new calendar.
     *
     * @param calname the calendar name.
     * @param expression the expression used to create the calendar.
     * @return null for the SchedulerIMPL class.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public Calendar createCalendar(String calname, String expression)
    	throws SchedulerException
    {return null;}
    /**
     * Returns a valid list of all existing calendars.
     *
     * @return null for the SchedulerIMPL class.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public List<Calendar> getCalendars() throws SchedulerException
    {return null;}
    /**
     * Removes the modified calendars.
     *
     * @param cal the calendar modified.
     * @return false for the SchedulerIMPL class.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
	public boolean removeCalendar(Calendar cal) throws SchedulerException
	{return false;}
    /**
     * Adds the modified calendars.
     *
     * @param cal the calendar modified.
     * @return false for the SchedulerIMPL class.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
	public boolean addCalendar(Calendar cal) throws SchedulerException
	{return false;}
	/**
	 * Gets the fully qualified class of the object.
	 *
	 * @return the class id.
	 */
    public abstract String getClassId();
    /**
     * Removes and reschedules this flow.
     *
     * @param flow the flow to reschedule.
     * @return 0, 1 or 2.
     * @throws SchedulerException a SchedulerException occurred exception.
     * @throws UnsupportedOperationException an UnsupportedOperationException
     * occurred exception.
     * @see #removeFlow(FlowInfo) removeFlow
     * @see #scheduleFlow(FlowInfo) scheduleFlow
     */
    public int rescheduleFlow(FlowInfo flow) throws SchedulerException,
    		UnsupportedOperationException
    {
        return rescheduleFlow (flow, false);
    }
    /**
     * Removes this flow from being scheduled and schedules it again.
     *
     * @param flow the flow to be rescheduled.
     * @param errorOnDelete true or false.
     * @return 0, 1 or 2.
     * @throws SchedulerException a SchedulerException occurred exception.
     * @throws UnsupportedOperationException occurs when the removeFlow
     * caused a UnsupportedOperationException.
     * @see #removeFlow(FlowInfo) removeFlow
     * @see #scheduleFlow(FlowInfo) scheduleFlow
     */
	public int rescheduleFlow(FlowInfo flow, boolean errorOnDelete)
			throws SchedulerException, UnsupportedOperationException
	{
        int rc = 0;
        // Note: Do not log errors here.  Make sure they are logged by whatever
        // is calling this method.
        try {
            if (! removeFlow(flow)) {
                rc = 1;
            }
        }
        catch (UnsupportedOperationException ex) {
            // removing is not supported; schedule anyway and rethrow
        	// if that succeeded
        	if (scheduleFlow(flow)) {
        		throw ex;
        	}
        	else {
        		return 2;
        	}
        }
        catch (SchedulerException ex) {
        	if (errorOnDelete) {
        		throw ex;
        	}
        	else {
        		// It is permitted to reschedule after an error on delete.
        		// For example, the definition was deleted on the scheduler,
        		// so the delete will always fail, but we do want to reschedule
        		// and it will succeed when scheduling the definition from
        		// metadata.
            	rc = 1;
        	}
        }
        if (errorOnDelete && rc == 1) {
            return rc;
        }
        if (! scheduleFlow(flow)) {
            rc = 2;
        }
		if(rc==0){
			// we need to set whoever is scheduling.
			flow.setScheduledUserIdDataBinding(m_schedulingServer
				.getUsername());
		}
        return rc;
	}
    /**
     * Schedules this flow.  It will throw an exception that the scheduler
     * does not support this operation in the base class, or if the scheduler
     * does not support scheduling an already scheduled flow.
     *
     * @param flow the flow to be scheduled.
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException
	{
		throw (new SchedulerException("NOT IMPLEMENTED"));
	}
    /**
     * Schedules this flow for immediate execution.  It will throw an
     * SchedulerException that the scheduler does not support this operation
     * in the base class, or if the scheduler does not support scheduling an
     * already scheduled flow.
     *
     * @param flow the flow to be scheduled.
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException
    {
		throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Returns the flow name.
     *
     * @param flowname the flow name.
     * @return flowname the flow name.
     */
    public String runNowName(String flowname)
    {
        return flowname;
    }
    /**
     * Removes a flow from being scheduled.
     *
     * @param flowName is the name of the flow.
     * @return true or false.
     * @throws SchedulerException a Scheduler Exception Occurred Exception.
     */
    public boolean removeFlow(String flowName) throws SchedulerException 
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Returns the flow instance number.
     *
     * @param flow the flow.
     * @return the flow instance number.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public long getFlowInstance(FlowInfo flow) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Kills a flow instance.
     *
     * @param flowInstance the flow instance
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean killFlowInstance(FlowHistory flowInstance)
        throws SchedulerException
    {
        if (this instanceof IConsole){
            return ((IConsole)this).killFlowInstance(flowInstance
            		.getInstanceName());
        }
        else {
            throw (new SchedulerException("NOT IMPLEMENTED"));
        }
    }
    /**
     * Pauses a flow instance.
     *
     * @param flowInstance the flow instance
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean pauseFlowInstance(FlowHistory flowInstance)
        throws SchedulerException
    {
        if (this instanceof IConsole){
            return ((IConsole)this).pauseFlowInstance(flowInstance
            		.getInstanceName());
        }
        else {
            throw (new SchedulerException("NOT IMPLEMENTED"));
        }
    }
    /**
     * Resumes a flow instance
     *
     * @param flowInstance the flow instance
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public boolean resumeFlowInstance(FlowHistory flowInstance)
        throws SchedulerException
    {
        if (this instanceof IConsole){
            return ((IConsole)this).resumeFlowInstance(flowInstance
            		.getInstanceName());
        }
        else {
            throw (new SchedulerException("NOT IMPLEMENTED"));
        }
    }
    /**
     * Returns the maximum number of flow history objects.
     *
     * @return the maximum number of flow history objects.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public int getMaxFlowHistoryCount() throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the history for this flow.
     *
     * @param flow the flow.
     * @return the flow history.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public FlowHistory getFlowHistory(DeployedFlow flow)
        throws SchedulerException
    {
        return getFlowHistory(flow.getInfo());
    }
    /**
     * Gets the history for this flow.
     *
     * @param flow the flow.
     * @return the flow history.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets all flows histories.
     *
     * @return a list of FlowHistory objects for all flows.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public List<FlowHistory> getAllFlowHistory() throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the flow history for this userid.
     *
     * @param userid the user id
     * @param count the number of histories to return
     * @return a list of FlowHistory objects for this user up to the count limit
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public List<FlowHistory> getFlowHistoryList(String userid,
    		int count) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the histories for this flow.
     *
     * @param flow the flow to get histories for
     * @param count the maximum number of histories to return
     * @return a list of FlowHistory objects up to count
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public List<FlowHistory> getFlowHistoryList(FlowInfo flow, int count)
    	throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the histories for a list of flows.
     *
     * @param userid the user id.
     * @param flowList list of flows
     * @param count max number of histories to return
     * @return a list of FlowHistory objects.
     * @throws SchedulerException a Scheduler Exception Occurred Exception.
     */
    public List<FlowHistory> getFlowHistoryList(String userid,
    		List<FlowInfo> flowList, int count) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the histories for this flow.
     *
     * @param flow the flow to get histories for.
     * @return a list of history objects.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public List<FlowHistory> getFlowHistoryList(FlowInfo flow)
    	throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the finish time for this history.
     *
     * @param id the id of the flow instance.
     * @return the finish time.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public Date getFinishTime(long id) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets the start time for this history.
     *
     * @param id the id of the flow instance.
     * @return the start time.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public Date getStartTime(long id) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets an integer representing the state of the flow instance.
     *
     * @param id the id to return the state for.
     * @return the state of the flow instance.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public int getState(long id) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets an integer representing the status of the flow instance.
     *
     * @param id the id to return the status for.
     * @return the status of the flow instance.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public int getStatus(long id) throws SchedulerException
    {
        throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Returns whether the scheduler supports the scheduling history functions,
     * and the UI should therefore show the user History choices.
     *
     * @return true or false.
     * @throws InvalidParameterException an InvalidParameterException occurred
     * exception.
     */
	public abstract boolean isHistorySupported()
		throws InvalidParameterException;
	/**
	 * Returns whether the named flow is scheduled.
	 *
     * @return true or false.
	 * @see #isFlowScheduled(FlowInfo)
	 */
	public abstract boolean isFlowScheduled(String flowName);
	/**
	 * Returns whether the flow is scheduled.
	 *
     * @return true or false.
	 * @see #isFlowScheduled(String) 
	 */
	public abstract boolean isFlowScheduled(FlowInfo flow);
	/**
	 * Verifies whether the flow is scheduled.
	 *
     * @return true or false.
     * @throws SchedulerException a Scheduler Exception Occurred Exception.
	 * @see #isFlowScheduled(FlowInfo)
	 */
	public abstract boolean verifyFlowScheduled(FlowInfo flow)
		throws SchedulerException;	
    /**
     * Returns whether the job name is valid for the scheduler.
     *
     *@param jobName is the name of the job to check.
     * @return true or false.
     */
    public abstract boolean isValidJobName(String jobName);
    /**
     * Makes a valid job name for the scheduler.
     *
     * @param nameStr for the job.
     * @return A valid job name.
     */
    public String makeValidJobName(String nameStr)
    {
    	return MetaUtilities.makeValidJobName(nameStr);
    }
    /**
     * Returns these invalid characters as a comma-delimited string for the
     * scheduler.
     *
     * @param forFileName true if the invalid characters are to be used for
     * viewing file names on the scheduler.
     * @return the invalid characters.
     */
    public abstract String getInvalidChars(boolean forFileName);
    /**
     * Returns the character to use for replacing invalid characters.
     *
     * @return the substitution character.
     */
    public char getSubstitutionChar()
    {
    	return MetaUtilities.SUBCHAR;
    }
    /**
     * Returns the maximum job priority.
     *
     * @return -1 for the SchedulerIMPL class.
     */
    public int getMaxJobPriority()
    {
        return -1;
    }
    /**
     * Converts a comma separated list of resources to the appropriate format
     * for the resource action field.
     *
     * @param resource String of form "a,b,c"
     * @return String converted for the appropriate action field or null if not
     * supported.
     */
    public String genResourceSyntax(String resource)
    	{
        return null;
      	}
    /**
     * Returns whether the scheduler supports run now does not leave the flow
     * definition on the scheduler.
     * Otherwise, the definition will remain on the scheduler forever and
     * can be then manually converted to a normal flow.
     *
     * @return true or false.
     * @throws InvalidParameterException an InvalidParameterException occurred
     * exception.
     */
	public boolean doesRunNowLeaveDefinition()
		throws InvalidParameterException
	{
		return false;
	}
    /**
	 * Returns whether the scheduler supports any dependencies.
	 * 
     * @return true or false.
	 * @throws InvalidParameterException an
	 *             InvalidParameterException occurred exception.
	 */
    public boolean isDependenciesEnabled()
	    		throws InvalidParameterException
    {
		return isTimeDependenciesEnabled() || isFileDependenciesEnabled()
    			|| isJobDependenciesEnabled();
    }
    /**
	 * Returns whether the scheduler supports job dependencies.
	 * 
     * @return true or false.
	 * @throws InvalidParameterException an
	 *             InvalidParameterException occurred exception.
	 */
    public abstract boolean isJobDependenciesEnabled()
	    		throws InvalidParameterException;
    /**
	 * Returns whether the scheduler supports time dependencies.
	 * 
     * @return true or false.
	 * @throws InvalidParameterException an
	 *             InvalidParameterException occurred exception.
	 */
    public abstract boolean isTimeDependenciesEnabled()
	    		throws InvalidParameterException;
    /**
	 * Returns whether the scheduler supports file dependencies.
	 * 
     * @return true or false.
	 * @throws InvalidParameterException an
	 *             InvalidParameterException occurred exception.
	 */
    public abstract boolean isFileDependenciesEnabled()
	    		throws InvalidParameterException;
  	/**
	 * Returns the flows deployed to this scheduling server.
	 * 
	 * @param store the metadata object store to use
	 * @return the deployed flows
	 * @throws SchedulerException
	 */
    public List<FlowInfo> getDeployedFlowsForServerComponent(MdObjectStore store)
    								throws SchedulerException {
    	return MetaUtilities.getDeployedFlowsForServerComponent(m_schedulingServer, store);
}
    /**
     * Default to not implemented.
     * @param name the flow name.
     * @param schedulerDetails details about the scheduler.
     * @param propertyName the job property name to clear.
     * @param propertyValue the property value to clear.
     * 
     * @return the schedulerDetails.
     */
    public String clearJobPropertyOnMatch(String name, String schedulerDetails,
    		String propertyName, String propertyValue)
    {
    	return schedulerDetails;
    }
    /**
     * Makes the actual connection to the scheduling server.
     *
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    protected boolean maketheConnection() throws SchedulerException 
    {
    	try {
            String userid = m_schedulingServer.getUsername();
    		SealedString password = getSchServerInfoPasswordSealedString();
        	if (userid != null && password != null) {
        		return maketheConnection(userid, password);
        	}
        	else {
        		try {
                    PasswordAuthentication login = getLoginIdentity(
                    		getServerComponent());
                    if(login != null) {
                        userid = login.getUserName();
                        try {
                            password = (login.getPassword() != null
                        		? new SealedString(SasPasswordString
                        				.encodeChars(login.getPassword()))
                        		: null);
                        } catch (SasPasswordEncodingException e) {
                            password = (login.getPassword() != null
                            		? new SealedString(login.getPassword())
                            		: null);
                        }
                    }
                    return maketheConnection(userid, password);                	
        		}
        		catch (SchedulerException ex) {
        			// no login identity is available, so just return.
        			return false;
        		}
        		catch (InvalidParameterException ex) {
        			throw ex;
        		}
        		catch (IllegalArgumentException ex) {
        			// no usable credentials; fall through and return false
        		}
        		return false;
        	}
    	}
    	catch (IllegalArgumentException ex) {
    		throw ex;
    	}
    }
    /**
     * Returns the user name and password to log into the scheduling server.
     *
     * @param server the scheduling server to return information from.
     * @return the user name and password, or null if none can be found.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    public static PasswordAuthentication getLoginIdentity(
    		SchedulerServerInfo server)
    throws SchedulerException
    {
    	return MetaUtilities.getLoginIdentity(server);
    }
    /**
     * Returns the flow name.
     *
     * @param info the object with information about the flow.
     * @return the flow name.
     */
    public String genFlowName (FlowInfo info)
    {
        try {
            return genFlowName(info, this);
        }
        catch (SchedulerException se) {
            return info.getName();
        }
    }
    /**
     * Returns the flow name.
     *
     * @param info the job info for this flow.
     * @param schedulingServer the scheduling server for this flow.
     * @return the flow name.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    protected String genFlowName (FlowInfo info, Scheduler schedulingServer)
    	throws SchedulerException
    {
        String flowname = info.getName();
        if (flowname.indexOf(":") <= 0) {
        	String userid = info.getScheduledUser();
        	if (userid == null) {
	    		userid = m_schedulingServer.getUsername();
        	}
            if (userid != null && userid.length() > 0) {
                flowname = userid + ":" + flowname;
            }
            else {
                // We don't know who will run the flow.
                // See if the module's user name and password are set, and
                // if so, we'll use its values.
                PasswordAuthentication login = null;
                login = getLoginIdentity(m_schedulingServer);
                if(login != null) {
                    userid = login.getUserName();
                    m_schedulingServer.setUsername(userid);
                    try {
                        m_schedulingServer.setPassword(String.valueOf(
                        		SasPasswordString.encodeChars(login
                        				.getPassword())));
                    } catch (SasPasswordEncodingException e) {
                        m_schedulingServer.setPassword(String.valueOf(
                        		login.getPassword()));
                    }
                    if (userid != null && userid.length() > 0) {
                        flowname = userid + ":" + flowname;
                    }
                }
            }
        }
        return flowname;
    }
    /**
     * Makes the actual connection to the scheduling server.
     *
     * @param user the user name used to connect to the scheduling server.
     * @param password the password used to connect to the scheduling server.
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     * @see #maketheConnection(String, SealedString)
     */
    @Deprecated
    protected boolean maketheConnection(String user, String password)
        throws SchedulerException
    {    	
		return maketheConnection(user,
    	 		password != null ? new SealedString(password) : null);
    }
    /**
     * Makes the actual connection to the scheduling server.
     *
     * @param user the user name used to connect to the scheduling server.
     * @param password the password used to connect to the scheduling server.
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     * @see #maketheConnection(String, String)
     */
    protected boolean maketheConnection(String user, SealedString password)
        throws SchedulerException
    {
        m_schedulingServer.setUsername(user);
        m_schedulingServer.setPassword
        			(password != null ? String.valueOf(password.getCharacters())
		 			: null);
        return __maketheconnection();
    }
    /**
     * Makes the actual connection to the scheduling server.
     *
     * @return true or false.
     * @throws SchedulerException a SchedulerException occurred exception.
     */
    protected boolean __maketheconnection ()
    	throws SchedulerException
    {
    	throw (new SchedulerException("NOT IMPLEMENTED"));
    }
    /**
     * Gets a scheduling server password from SchedulingServerInfo.
     * @return the scheduling server password.
     */
    public SealedString getSchServerInfoPasswordSealedString() {
    	return m_schedulingServer.getPassword() != null
		? new SealedString(m_schedulingServer.getPassword())
		: null;
    }
}
