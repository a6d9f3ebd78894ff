package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.session.SessionContextInterface;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.scheduler.model.DirectoryInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.api.servers.oozie.OozieScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSServiceProxy;
import java.util.Properties;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdRepositoryUtil;
import com.ralnoro.metadata.remote.MdRepositoryUtilImpl;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.scheduler.model.SASAppServer;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import java.util.Date;
import java.util.GregorianCalendar;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import java.net.PasswordAuthentication;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobColumnSelectorModel;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.OpaqueRecurrence;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdUtil;
import java.util.Vector;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import java.net.URL;
import java.util.PropertyResourceBundle;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurityHelper;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdModelUtil;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import javax.swing.tree.DefaultMutableTreeNode;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.services.information.metadata.FolderInterface;
import java.text.MessageFormat;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * Metadata helper methods: constants, caches and helpers for validating, cleaning
 * and building names and batch server information.
 *
 * Utility methods used by the OMA commands
 *
 * Lookup, creation and trigger helpers for scheduler job, flow, event
 * and step metadata.
 *
 * Utility methods for the scheduler's metadata layer: looking up login credentials,
 * persons, identity groups, permissions and folder trees.
 */
public class MetaUtilities {

  private static final ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);
  private static final Logger LOGGER = LogManager.getLogger(MetaUtilities.class);
  public static final String OMR_DATEFORMAT = "ddMMMyyyy:HH:mm:ss";

  private static Hashtable<String, ImageIcon> m_ImageCache = new Hashtable<String, ImageIcon>();
  private static Map<String, Scheduler> m_schedulerCache = Collections.synchronizedMap(new HashMap<String, Scheduler>());

  private static MdFactory m_defaultMdFactory;
  private static MdObjectStore m_defaultMdStore;
  private static SessionContextInterface m_sessionContextInterface;
  public static final String OMR_FOLDER_DEFAULT = "/Shared Data";
  private static String m_OMRDefaultFolder = OMR_FOLDER_DEFAULT;

  /**
   * Tracks whether updates are allowed to LSF properties that come from
   * the SAS Application Server Resource.
   */
  private static boolean m_LSFAppServerResource = false;
  private static boolean m_portableTimeEvent = false;

  public static final int OMIFLAG_MULTI = 8584;
  public static final int OMIFLAG_MULTI_TEMPLATE = 8588;
  private static final String JobObjects_Template = "<Templates><Job><JFJobs/><Trees/></Job></Templates>";
  public static final int DefaultLineBufferSize = 1024;
  public static final int DefaultBlockBufferSize = 32767;
  public static final int SHORT_REPOSITORY_ID_SIZE = 8;

  public static final String TEMPLATE_FullFlowInfo = "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>";
  public static final String TEMPLATE_LeanFlowJobInfo = "<Templates><JFJob><JobActivities/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity><TransformationStep><Transformations/></TransformationStep></Templates>";
  public static final String TEMPLATE_BasicFlowJobInfo = "<Templates><JFJob><JobActivities/><TargetSpecifications/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity><TransformationStep><Transformations/></TransformationStep></Templates>";
  public static final String TEMPLATE_FullFlowJobInfo = "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><Steps/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>";
  public static final String TEMPLATE_FlowsInRepository = "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity></Templates>";
  public static final String TEMPLATE_BasicFlowsInRepository = "<Templates><JFJob><ComputeLocations/><Properties/><Trees/><Steps/></JFJob></Templates>";
  public static final String TEMPLATE_JobsInFlow = "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>";
  public static final String TEMPLATE_JobsInRepository = "<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>";
  public static final String TEMPLATE_BasicJobsInRepository = "<Templates><JFJob><TargetSpecifications/><Properties/><Trees/></JFJob></Templates>";

  public static final String INVALIDCHARACTERS = SchedulerIMPL.INVALIDCHARACTERS;
  public static final String INVALIDFILENAMECHARACTERS = SchedulerIMPL.INVALIDFILENAMECHARACTERS;
  public static final String INVALIDFLOWNAMECHARACTERS = SchedulerIMPL.INVALIDFLOWNAMECHARACTERS;
  public static final String INVALIDJOBNAMECHARACTERS = SchedulerIMPL.INVALIDJOBNAMECHARACTERS;
  public static final char SUBCHAR = SchedulerIMPL.SUBCHAR;

  public static final String BATCHSERVER_DataStepServerID = "e20e54b3-e5f4-47ed-b21d-03109bf9a4b8";
  public static final String BATCHSERVER_JavaServerID = "0069e914-b58c-4094-a686-a87df433ec4b";
  public static final String BATCHSERVER_GenericServerID = "a1ff485f-9e44-4c82-90b5-062916cfa9b9";
  public static final String SCH_Platform_JobScheduler_ID = "d7111ce7-c910-4227-8b3d-af4533660891";

  public static final int ANY_BATCH_SERVER = -1;
  public static final int GENERIC_BATCH_SERVER = 0;
  public static final int DATA_STEP_BATCH_SERVER = 1;
  public static final int JAVA_BATCH_SERVER = 2;
  public static final int JAVA_BATCH_CampaignManager = 10;
  public static final int JAVA_BATCH_BusinessReportManager = 11;
  public static final int ANY_SCHEDULE_SERVER = 100;
  public static final int PLATFORM_SCHEDULE_SERVER = 101;
  public static final int PLATFORM_PM_SCHEDULE_SERVER = 102;
  public static final int PLATFORM_JS_SCHEDULE_SERVER = 103;
  public static final int OS_SCHEDULE_SERVER = 104;

  public static final String MASTER_FLOW_ROLE = "MasterFlow";
  public static final String FLOW_ROLE = "SCHEDULER_FLOW";
  public static final String FLOW_ROLE_MARK_DELETE = "SCHEDULER_FLOW_DELETE";
  public static final String JOB_ROLE = "SCHEDULER_JOB";
  public static final String BRIDGE_JOB_TRANSFORM_ROLE = "SCHEDULER_BRIDGE_JOB";
  public static final String TERMINAL_JOB_TRANSFORM_ROLE = "SCHEDULER_TERMINAL_JOB";
  public static final String MISCJOB_ROLE = "SCHEDULER_MISC_JOB";
  public static final String JOB_ROLE_MARK_DELETE = "SCHEDULER_JOB_DELETE";
  public static final String SCHEDULER_SERVER_ROLE = "Scheduler";
  public static final String SYSIN_FILE_ROLE = "SourceCode";

  public static final int FLOWBYGROUP_NAME = 0;
  public static final int FLOWBYGROUP_APPLICATION = 1;
  public static final int FLOWBYGROUP_SERVER = 2;
  public static final int FLOWBYGROUP_USER = 3;
  public static final int FLOWBYGROUP_JOBS = 4;
  public static final int FLOWBYGROUP_MAX = 5;

  public static final String PropertyTypeName = "Type";
  public static final String PropertyTypeEventDependency = "EventDependency";
  public static final String PropertyTypeJobDependency = "JobDependency";
  public static final String PropertyTypeJobDependencies = "JobDependencyGroup";
  public static final String PropertyJobEventName = "JobEvent";
  public static final String PropSubType = "SubType";
  public static final String PropLogOpt = "LogOpt";
  public static final String PropLogDir = "LogDir";
  public static final String PropLogExt = "LogExt";
  public static final String PropOutputOpt = "OutputOpt";
  public static final String PropOutputDir = "OutputDir";
  public static final String PropOutputExt = "OutputExt";
  public static final String PropFileOpt = "FileOpt";
  public static final String PropLogParams = "LogParams";
  public static final String PropHostType = "HostType";
  public static final String PropJCLDir = "JCLDir";
  public static final String PropCmdArgs = "CmdArgs";
  public static final String PropRunAs = "RunAs";
  public static final String PropResources = "Resources";
  public static final String PropPriority = "Priority";
  public static final String PropEncodedCmdArgs = "EncodedCmdArgs";
  public static final String PropLogging = "LogFlag";
  public static final String PropOuptut = "OutputFlag";
  public static final String PropSASSchedulingDetails = "SCHEDULINGDETAILS";
  public static final String PropCommonArgs = "CommonArgs";
  public static final String PropVMSCommonArgs = "VMSCommonArgs";
  public static final String PropCmdLine = "CmdLine";
  public static final String PropLSfqid = "LSfqid";

  private static final int RETURN_JFJOB = 0;
  private static final int RETURN_DEPLOYEDJOB = 1;
  private static final int RETURN_JOBINFO = 2;
  private static final int ASSOC_FLAGS = 264;

  private MetaUtilities() {}

  /**
   * Clears all caches internally and closes the connections of the cached schedulers.
   */
  public static void clearCaches() {
	  m_ImageCache = new Hashtable<String, ImageIcon>();

	  Set<String> keys = m_schedulerCache.keySet();
	  for (String key : keys) {
		  Scheduler sch = m_schedulerCache.get(key);
		  sch.closeConnection();
	  }

	  m_schedulerCache = Collections.synchronizedMap(new HashMap<String, Scheduler>());
  }

  // --- Parsing Methods ---------------------------------------------------

  /**
   * Parses the XML String into a DOM Document.
   * <p>
   * See: {@link GeneralUtilities#parseXML(java.lang.String) }
   * 
   * @param strXML
   *          The String representing the document.
   * @return the DOM Document for the String
   * @throws SchedulerException
   *           an exception is thrown if the XML could not be parsed into a DOM
   *           Document
   */

  public static Document parseXML(String strXML) throws SchedulerException {
    return GeneralUtilities.parseXML(strXML);
  }// end parseXML

  // --- Validation Methods ------------------------------------------------
  /**
   * Determines if job dependencies are enabled. If the scheduler cannot tell, a 9.1
   * server of the OS scheduler type is treated as having dependencies disabled.
   * @param scheduler the Scheduler object to check against 
   * @param flow the DeployedFlow object
   * @return true if dependencies are enabled, false otherwise
   * 
   */
  public static boolean isDependenciesEnabled(Scheduler scheduler, DeployedFlow flow) throws RemoteException, MdException {
    try {
      return scheduler != null ? scheduler.isDependenciesEnabled() : true;
    }
    catch (InvalidParameterException ex) {
      if (flow != null) {
        ServerComponent sc = flow.getSchedulerComponent();
        String classid = sc.getClassIdentifier();
        if (classid.compareTo("b379c9c1-89e0-4e72-ba43-6a416899b5dd") == 0) {
          int major = sc.getMajor();
          int minor = sc.getMinor();
          if (major == 9 && minor == 1) { return false; }
        }
      }
    }
    return true;
  }

  /**
   * Determines if the String passed in is a valid flow name for all scheduler types.
   * <p> 
   * @param name the String to check
   * @return true if the name is a valid flow name, false otherwise
   */
  public static boolean isValidFlowName(String name) {
    // Flow name must have at least one character
    int namelen = name.length();
    if (namelen == 0) { return false; }

    OSScheduler ossch = new OSScheduler(new SchedulerServerInfo(null, "b379c9c1-89e0-4e72-ba43-6a416899b5dd"));
    SASJFScheduler jfsch = new SASJFScheduler(new SchedulerServerInfo(null, "8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae"));
    IPScheduler ipsch = new IPScheduler(new SchedulerServerInfo(null, "c8b4baf0-5f9f-471e-ba76-1201e1e81aef"));

    if (LSFScheduler.isValidFlowName2(name) && ossch.isValidFlowName(name) && jfsch.isValidFlowName(name)
        && ipsch.isValidFlowName(name)) { return true; }
    return false;
  }// end isValidFlowName

  /**
   * Returns true if the filename contains none of the invalid filename characters.
   * <p>
   * @param strName the file name to check
   * @return true if the filename is valid, false otherwise
   */
  public static boolean isValidFilename(String strName) {
    int slen = INVALIDFILENAMECHARACTERS.length();
    for (int i = 0; i < slen; i++) {
      char c = INVALIDFILENAMECHARACTERS.charAt(i);
      if (strName.indexOf(c) != -1) { return false; }
    }
    return true;
  }// end isValidFilename

  // --- Manipulation Methods ----------------------------------------------
  /**
   * Replaces all invalid filename characters with the substitution character.
   * <p>
   * @param nameStr an invalid file name
   * @return name with the substitution character for illegal characters
   */
  public static String makeValidFilename(String nameStr) {
    int slen = INVALIDFILENAMECHARACTERS.length();
    for (int i = 0; i < slen; i++) {
      char c = INVALIDFILENAMECHARACTERS.charAt(i);
      if (nameStr.indexOf(c) != -1) {
        nameStr = nameStr.replace(c, SUBCHAR);
      }
    }
    return nameStr;
  }// end makeValidFilename


  /**
   * Replaces all filename characters that are invalid for the scheduler with its
   * substitution character.
   * <p>
   * @param nameStr an invalid file name
   * @param scheduler the scheduler that defines the invalid and substitution characters
   * @return name with the substitution character for illegal characters
   */
  public static String makeValidFilename(String nameStr, Scheduler scheduler) {
	 char subchar = scheduler.getSubstitutionChar();
	 
	 String invalidCharacters = scheduler.getInvalidChars(true); 
    int slen = invalidCharacters.length();
    for (int i = 0; i < slen; i++) {
      char c = invalidCharacters.charAt(i);
      if (nameStr.indexOf(c) != -1) {
        nameStr = nameStr.replace(c, subchar);
      }
    }
    return nameStr;
  }// end makeValidFilename

  /**
   * Replaces the invalid characters in a job name.
   * <p>
   * @param nameStr a job name
   * @return name with the substitution character for invalid characters
   * @see #INVALIDJOBNAMECHARACTERS
   */
  public static String makeValidJobName(String nameStr) {
    int slen = nameStr.length();
    for (int i = 0; i < slen; i++) {
      char c = nameStr.charAt(i);
      if (INVALIDJOBNAMECHARACTERS.indexOf(c) != -1) {
        nameStr = nameStr.replace(c, SUBCHAR);
      }
    }

    return nameStr;
  }// end makeValidJobName

  /**
   * Replaces the invalid characters in a Flow name.
   * <p>
   * @param nameStr the flow name to correct
   * @return name with the substitution character for invalid characters
   * @see #INVALIDFLOWNAMECHARACTERS
   */
  public static String makeValidFlowName(String nameStr) {
    if (nameStr == null) { return null; }
    if (nameStr.isEmpty()) { return nameStr; }

    // to ensure the name does not start with an invalid character,
    // put the substitution character before it
    char firstChar = nameStr.charAt(0);
    if (!Character.isUnicodeIdentifierStart(firstChar) && (firstChar != SUBCHAR)) {
      nameStr = (SUBCHAR + nameStr);
    }

    int slen = nameStr.length();
    for (int i = 0; i < slen; i++) {
      char c = nameStr.charAt(i);
      if (INVALIDFLOWNAMECHARACTERS.indexOf(c) != -1) {
        nameStr = nameStr.replace(c, SUBCHAR);
      }
    }

    return nameStr;
  }

  /**
   * Replaces the invalid characters in a job and flow name.
   * <p>
   * @param nameStr name to correct
   * @return name with the substitution character for invalid characters
   * @see #INVALIDJOBNAMECHARACTERS
   * @see #INVALIDFLOWNAMECHARACTERS
   */
  public static String makeValidBatchJobName(String nameStr) {
    // process Job name first and then Flow name
    nameStr = makeValidJobName(nameStr);
    return makeValidFlowName(nameStr);
  }// end makeValidBatchJobName

  /**
   * Replaces the characters in the invalid string with the replacement character.
   * <p>
   * @param nameStr the name string to correct
   * @param invalidCharacters the invalid characters list specific for the scheduler type 
   * @param substituteCharacter the value to replace the invalidCharacters with 
   * @return the name string whose invalidCharacters have been replaced with the substituteCharacter 
   * 
   */
  public static String makeValidCalendarName(String nameStr, String invalidCharacters, char substituteCharacter) {
    int slen = invalidCharacters.length();
    // check char 0 isLetter
 
    if (!Character.isLetter(nameStr.charAt(0))) {
      String prefix = "SAS_";
      nameStr = (prefix + nameStr);
    }

    for (int i = 0; i < slen; i++) {
      char c = invalidCharacters.charAt(i);
      if (nameStr.indexOf(c) >= 0) {
        nameStr = nameStr.replace(c, substituteCharacter);
      }
    }

    // scrub string
    StringBuffer buf = new StringBuffer(nameStr);
    slen = buf.length();
    for (int i = 0; i < slen; i++) {
      char current = buf.charAt(i);
      if (current == substituteCharacter) {
        // collapse
        while (i + 1 < slen && buf.charAt(i) == buf.charAt(i + 1)) {
          buf.deleteCharAt(i + 1);
          slen = buf.length();
        }
      }
    }
    if (buf.charAt(buf.length() - 1) == substituteCharacter) {
      buf.deleteCharAt(buf.length() - 1);
    }
    return buf.toString();
  }

  /**
   * Returns the String normalized.
   * <p>
   * See: {@link GeneralUtilities#normalize(java.lang.String) }
   * <p>
   * @return The normalized String.
   * @param text the string to correct
   */
  public static String normalize(String text) {
    return GeneralUtilities.normalize(text);
  }// end normalize

  // --- Invalid Character Replacement Methods ---
  /**
   * Replaces the invalid characters in the String with a special character.
   * <p>
   * See: {@link SchedulerIMPL#replaceInvalidCharacters(java.lang.String) }
   * <p>
   * @param s the string to correct
   * @return the corrected name
   */

  public static String replaceInvalidCharacters(String s) {
    return SchedulerIMPL.replaceInvalidCharacters(s);

  }// end replaceInvalidCharacters

  /**
   * Replaces the invalid characters in the String with a special character.
   * <p>
   * See: {@link SchedulerIMPL#replaceInvalidCharactersInFileName(java.lang.String) }
   * <p>
   * @param s the string to correct
   * @return the corrected name
   */

  public static String replaceInvalidCharactersInFileName(String s) {
    return SchedulerIMPL.replaceInvalidCharactersInFileName(s);

  }// end replaceInvalidCharactersInFileName

  /**
   * Replaces the invalid characters in the String with a special character.
   * <p>
   * See: {@link SchedulerIMPL#replaceInvalidCharactersInFlowName(java.lang.String) }
   * <p>
   * @param s the string to correct
   * @return the corrected name
   */

  public static String replaceInvalidCharactersInFlowName(String s) {
    return SchedulerIMPL.replaceInvalidCharactersInFlowName(s);

  }// end replaceInvalidCharactersInFlowName

  /**
   * Replaces the invalid characters in the String with a special character.
   * <p>
   * See: {@link SchedulerIMPL#replaceInvalidCharactersInJobName(java.lang.String) }
   * <p>
   * @param s the string to correct
   * @return the corrected name
   */

  public static String replaceInvalidCharactersInJobName(String s) {
    return SchedulerIMPL.replaceInvalidCharactersInJobName(s);

  }// end replaceInvalidCharactersInJobName

  /**
   * Replaces all the instances of searchString with replaceString.
   * <p>
   * See: {@link GeneralUtilities#replaceString(java.lang.String, java.lang.String, java.lang.String) }
   * <p>
   * @param s String to modify
   * @param searchString The string to search for
   * @param replaceString The string to substitute with
   * @return The corrected string.
   */
  public static String replaceString(String s, String searchString, String replaceString) {
    return GeneralUtilities.replaceString(s, searchString, replaceString);
  }// end replaceString

  /**
   * Replaces only the first instances in the string s of searchString with replaceString.
   * <p>
   * See: {@link GeneralUtilities#replaceFirstString(java.lang.String, java.lang.String, java.lang.String) }
   * <p>
   * @param s String to modify
   * @param searchString The string to search for
   * @param replaceString The string to substitute with
   * @return The corrected string.
   */
  public static String replaceFirstString(String s, String searchString, String replaceString) {
    return GeneralUtilities.replaceFirstString(s, searchString, replaceString);
  }// end replaceFirstString

  // --- Get Object Attribute Methods --------------------------------------
  /**
   * Converts the batch ServerComponent into a BatchServerInfo object, including the
   * operating system of the machine the batch server resides on.
   * <p>
   * @param server the batch server component
   * @return the BatchServerInfo for the server, or null if the server is null or not a batch server
   * @throws RemoteException a server connection exception
   * @throws MdException a metadata exception
   */
  public static BatchServerInfo getBatchServer(ServerComponent server) throws RemoteException, MdException {
    if (server == null) {
      return null;
    }

    BatchServerInfo binfo = null;

    // get operating system info
    int operatingSystem = CommandUtilities.getTargetOSForBatchServer(server);

    // check for specific batch servers
    if (server.getClassIdentifier().equalsIgnoreCase(BATCHSERVER_DataStepServerID)) {
      binfo = new BatchServerInfo(server.getName(), 1, 0, operatingSystem);
    }
    else if (server.getClassIdentifier().equalsIgnoreCase(BATCHSERVER_JavaServerID)) {
      AssociationList properties = server.getProperties();
      int propsize = properties.size();
      for (int j = 0; j < propsize; j++) {
        Property property = (Property) properties.get(j);
        if (property.getPropertyName().equalsIgnoreCase(PropSubType)) {
          if (property.getDefaultValue().equalsIgnoreCase("MarketingAutomation")) {
            binfo = new BatchServerInfo(server.getName(), 2, 10,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("BusinessReportManager")) {
            binfo = new BatchServerInfo(server.getName(), 2, 11,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("MarketingOptimization")) {
            binfo = new BatchServerInfo(server.getName(), 2,
                12, operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("OpRisk")) {
            binfo = new BatchServerInfo(server.getName(), 2, 21, operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("JobExecutionService")) {
            binfo = new BatchServerInfo(server.getName(), 2, 18, operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("WorkflowService")) {
            binfo = new BatchServerInfo(server.getName(), 2, 19,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("BILineage")) {
            binfo = new BatchServerInfo(server.getName(), 2, 16,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("BILineageScraper")) {
            binfo = new BatchServerInfo(server.getName(), 2, 20,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("EnergyDistribution")) {
            binfo = new BatchServerInfo(server.getName(), 2, 22,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("MetadataInvestigator")) {
            binfo = new BatchServerInfo(server.getName(), 2, 17,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("BusinessPlanning")) {
            binfo = new BatchServerInfo(server.getName(), 2, 14,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("WarrantyAnalysis")) {
            binfo = new BatchServerInfo(server.getName(), 2, 23,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("DigitalMarketing")) {
            binfo = new BatchServerInfo(server.getName(), 2, 25, operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("RelationshipLoader")) {
            binfo = new BatchServerInfo(server.getName(), 2, 24,
                operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("VADesigner")) {
            binfo = new BatchServerInfo(server.getName(), 2, 26, operatingSystem);
            break;
          }
          else if (property.getDefaultValue().equalsIgnoreCase("StoredProcess")) {
            binfo = new BatchServerInfo(server.getName(), 2, 15, operatingSystem);
            break;
          }
        }
      }
      if (binfo == null) {
        binfo = new BatchServerInfo(server.getName(), 2, 0, operatingSystem);
      }
    }
    else if (server.getClassIdentifier().equalsIgnoreCase("d6644527-7a09-4fe2-8bac-1caca2f6a46c")) {
      binfo = new BatchServerInfo(server.getName(), 3, 0, operatingSystem);
    }
    else if (server.getClassIdentifier().equalsIgnoreCase(BATCHSERVER_GenericServerID)) {
      binfo = new BatchServerInfo(server.getName(), 0, 0, operatingSystem);
    }
    else {
      // not a batch server so return null.
      return null;
    }

    // get general information from the server
    binfo.setId(server.getFQID());

    Machine machine = server.getAssociatedMachine();
    String host = null;
    if (machine != null) {
      host = machine.getName();
      binfo.setHost(host);
    }
    else {
      if(isDebug()){
    	  System.err.println("MISSING Machine from ServerComponent (" + server.getName() + ")");
      }
    }
    binfo.setJCLDirectory(getProperty(server, PropJCLDir));

    return binfo;
  }

	

	/**
	 * Sets the properties of the specified {@link BatchServerInfo} object from
	 * the ServerComponent object specified.
	 * 
	 * @param batchserver
	 *            The BatchServerInfo object to set with the ServerComponent
	 *            props
	 * @param sc
	 *            The batch ServerComponent object to read the properties from
	 * @return The BatchServerInfo object passed in.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static BatchServerInfo setBatchServerProperties(
			BatchServerInfo batchserver, ServerComponent sc)
			throws RemoteException, MdException {

		batchserver.setId(sc.getId());
		batchserver.setSubType(getBatchServerSubType(sc));
		batchserver.setDescription(sc.getDesc());

		Machine machine = sc.getAssociatedMachine();
		if (machine != null) {
			String host = machine.getName();
			batchserver.setHost(host);
		} else if (isDebug()) {
			System.err.println("MISSING Machine from ServerComponent ("
					+ sc.getName() + ")");
		}

		// get this server's associated workspacecomponent - if possible
		ServerComponent ws = CommandUtilities
				.getWorkspaceServerComponentFromBatchServer(sc);
		if (ws != null) {
			batchserver.setWorkspaceNameDataBinding(ws.getName());
		}

		batchserver.setJCLDirectory(getProperty(sc, "JCLDir"));

		// copy each directory of the batch server, with its FQID
		Iterator<?> dirIterator = getDirectoriesFromBatchServer(sc).iterator();
		while (dirIterator.hasNext()) {
			Directory dir = (Directory) dirIterator.next();
			DirectoryInfo dinfo = new DirectoryInfo(dir.getName(),
					dir.getDirectoryName());
			dinfo.setId(dir.getFQID());
			batchserver.addDirectory(dinfo);
		}

		return batchserver;
	}

	/**
	 * Determines the type (SAS Foundation, Workspace Session, etc.) of the
	 * ServerComponent object specified.
	 * 
	 * @param server
	 *            The ServerComponent object to determine the type of.
	 * @return The algorithmically determined type of the ServerComponent
	 *         object, or -2 if the type is unknown.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static int getBatchServerType(ServerComponent server)
			throws RemoteException, MdException {

		if (server.getClassIdentifier().equalsIgnoreCase("e20e54b3-e5f4-47ed-b21d-03109bf9a4b8"))
			return 1;
		else if (server.getClassIdentifier().equalsIgnoreCase("0069e914-b58c-4094-a686-a87df433ec4b")) {
			// it's a dedicated server component
			// check the sub-type
			AssociationList properties = server.getProperties();
		
			// Retrieve all Property Objects
			int propsize = properties.size();
			for (int j = 0; j < propsize; j++) {
				// traverse all properties of the server component
				final Property property = (Property) properties.get(j);

				if (property.getPropertyName().equalsIgnoreCase("SubType")) {

					// retrieve the property value
					if (property.getDefaultValue().equalsIgnoreCase(
							"MarketingAutomation"))
						return 10;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BusinessReportManager"))
						return 11;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"MarketingOptimization"))
						return 12;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"OpRisk"))
						return 21;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BILineage"))
						return 16;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BILineageScraper"))
						return 20;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"MetadataInvestigator"))
						return 17;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"JobExecutionService"))
						return 18;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"WorkflowService"))
						return 19;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"EnergyDistribution"))
						return 22;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"BusinessPlanning"))
						return 14;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"WarrantyAnalysis"))
						return 23;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"DigitalMarketing"))
						return 25;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"RelationshipLoader"))
						return 24;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"VADesigner"))
						return 26;
					else if (property.getDefaultValue().equalsIgnoreCase(
							"StoredProcess"))
						return 15;
				}

			}
			return 2;
		} else if (server.getClassIdentifier().equalsIgnoreCase(
				"d6644527-7a09-4fe2-8bac-1caca2f6a46c"))
			return 3;
		else if (server.getClassIdentifier().equalsIgnoreCase(
				"a1ff485f-9e44-4c82-90b5-062916cfa9b9"))
			return 0;

		return -2;
	}

	/**
	 * Gets the specified ServerComponent metadata object based on the identifier
	 * contained within the specified BatchServerInfo.
	 * 
	 * @param info
	 *            The BatchServerInfo with the identifier of the server
	 *            component to retrieve
	 * @param store
	 *            The store to execute against.
	 * @param repos
	 *            The repository to query against.
	 * @return The server component metadata object, or <code>null</code> if not
	 *         found.
	 * @throws RemoteException
	 *             the remote exception
	 * @throws MdException
	 *             the md exception
	 */
	public static ServerComponent getBatchServerComponent(BatchServerInfo info,
			MdStore store, String repos) throws RemoteException, MdException {

		String fqid = info.getId();
		return MetaUtilities.getBatchServerComponent(fqid, store, repos);

	}
	
	/**
	 * Returns the server component corresponding to the specified id.
	 * 
	 * @param fqid
	 *            The identifier of the batch server to retrieve.
	 * @param store
	 *            The store to query against
	 * @param repos
	 *            The repository to query against.
	 * @return A server component object corresponding to the batch server
	 *         requested, or <code>null</code> if not found.
	 * @throws RemoteException 
	 * @throws MdException
	 */
	public static ServerComponent getBatchServerComponent(String fqid,
			MdStore store, String repos) throws RemoteException, MdException {
		if (fqid != null) {

			String strSelect = "<XMLSELECT search=\"*[@Id='" + fqid + "']\" />";

			MdFactory factory = store.getFactory();
			List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
					repos, "ServerComponent", 8584,
					strSelect);

			if (list.size() == 1) {
				return (ServerComponent) list.get(0);
			}
		}
		return null;
	}
	
	/**
	 * 
	 * Returns a List containing the ServerComponent objects of the
	 * specified BatchServerInfo type whose first logical server is itself
	 * used by another component.
	 * 
	 * @param type
	 *            The type of batch servers to retrieve.
	 * @param store
	 *            The store to query against.
	 * @param repos
	 *            The repository to query against.
	 * @return A list of ServerComponent objects of that type, or
	 *         <code>null</code> if the type is unknown.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static List<ServerComponent> getBatchServers(int type, MdStore store,
			String repos) throws MdException, RemoteException {

		List<ServerComponent> returnList = new ArrayList<ServerComponent>();

		MdFactory factory = store.getFactory();
		String strSelect;

		switch (type) {
			case -1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8' OR @ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b' OR @ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c' OR @ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 0:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8']\" />";
				break;
			case 2:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b']\" />";
				break;
			case 3:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c']\" />";
				break;
			default:
				return null;
		}
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
				repos, "ServerComponent", 8588,
				strSelect);

		Iterator<?> i = list.iterator();
		ServerComponent batchserver;
		while (i.hasNext()) {
			batchserver = (ServerComponent) i.next();

			boolean addit = true;

			try {

				LogicalServer lc = null;

				// the server is kept only if it is used by a logical server
				// which in turn is used by another component
				lc = (LogicalServer) batchserver.getUsedByComponents().get(0);
				lc.getUsedByComponents().get(0);

			} catch (ArrayIndexOutOfBoundsException aioobe) {
				// expected
				addit = false;
			}

			if (addit) {
				returnList.add(batchserver);
			}
		}

		return returnList;
	}
	
	/**
	 * 
	 * Returns a List containing all the ServerComponent objects of the
	 * specified BatchServerInfo type and subtype.
	 * 
	 * @param type
	 *            The type of batch servers to retrieve.
	 * @param subtype
	 *            The subtype to match against the SubType property; -1 or 0
	 *            match any subtype
	 * @param store
	 *            The store to query against.
	 * @param repos
	 *            The repository to query against.
	 * @return A list of ServerComponent objects of that type.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static List<ServerComponent> getBatchServers(int type, int subtype,
			MdStore store, String repos) throws MdException, RemoteException {

		List<ServerComponent> returnList = new ArrayList<ServerComponent>(0);

		MdFactory factory = store.getFactory();
		String strSelect;

		switch (type) {
			case -1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8' OR @ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b' OR @ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c' OR @ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 0:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1ff485f-9e44-4c82-90b5-062916cfa9b9']\" />";
				break;
			case 1:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8']\" />";
				break;
			case 2:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='0069e914-b58c-4094-a686-a87df433ec4b']\" />";
				break;
			case 3:
				strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='d6644527-7a09-4fe2-8bac-1caca2f6a46c']\" />";
				break;
			default:
				throw new InvalidParameterException(m_bundle
						.getString("MetaUtilities.PropertyName.Type.Invalid.txt"));
		}

		strSelect += "<Templates><ServerComponent><Properties/></ServerComponent></Templates>";

		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos,
				"ServerComponent", 8588,
				strSelect);

		Iterator<?> i = list.iterator();
		ServerComponent sc;
		while (i.hasNext()) {
			sc = (ServerComponent) i.next();

			AssociationList properties = sc.getProperties();
			final int propsize = properties.size();
			for (int j = 0; j < propsize; j++) {
				final Property property = (Property) properties.get(j);

				if (property.getPropertyName().equalsIgnoreCase("SubType")) {
					switch (subtype) {
						case -1:
						case 0: {
							returnList.add(sc);
							break;
						}
						case 10:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"MarketingAutomation")) {
								returnList.add(sc);
							}
							break;
						case 11:
							if (property.getDefaultValue().equalsIgnoreCase(
									"BusinessReportManager")) {
								returnList.add(sc);
							}
							break;
						case 12:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"MarketingOptimization")) {
								returnList.add(sc);
							}
							break;
						case 14:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"BusinessPlanning")) {
								returnList.add(sc);
							}
							break;
						case 15:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"StoredProcess")) {
								returnList.add(sc);
							}
							break;
						case 16:
							if (property.getDefaultValue().equalsIgnoreCase(
									"BILineage")) {
								returnList.add(sc);
							}
							break;
						case 17:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"MetadataInvestigator")) {
								returnList.add(sc);
							}
							break;
						case 18:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"JobExecutionService")) {
								returnList.add(sc);
							}
							break;
						case 19:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"WorkflowService")) {
								returnList.add(sc);
							}
							break;
						case 20:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"BILineageScraper")) {
								returnList.add(sc);
							}
							break;
						case 21:
							if (property.getDefaultValue().equalsIgnoreCase(
									"OpRisk")) {
								returnList.add(sc);
							}
							break;
						case 22:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"EnergyDistribution")) {
								returnList.add(sc);
							}
							break;
						case 23:
							if (property
									.getDefaultValue()
									.equalsIgnoreCase(
											"WarrantyAnalysis")) {
								returnList.add(sc);
							}
							break;
						case 24:
							if (property.getDefaultValue().equalsIgnoreCase(
									"RelationshipLoader")) {
								returnList.add(sc);
							}
							break;
						case 25: 
							if (property.getDefaultValue().equalsIgnoreCase(
									"DigitalMarketing")) {
								returnList.add(sc);
							}
							break;
						case 26: 
							if (property.getDefaultValue().equalsIgnoreCase(
									"VADesigner")) {
								returnList.add(sc);
							}  
						    break;
						default:
							throw new InvalidParameterException(
									m_bundle.getString("MetaUtilities.PropertyName.SubType.Invalid.txt"));
					}
				}

			}
		}

		return returnList;

	}

	/**
	 * By examining the properties of the ServerComponent object, the specific
	 * subtype of a dedicated service session is determined.
	 * 
	 * @param sc
	 *            The ServerComponent object
	 * @return An integer representing the subtype. If the SubType property is
	 *         not found or its value is not recognized, 0 is returned.
	 * @throws RemoteException 
	 * @throws MdException
	 */
	public static int getBatchServerSubType(ServerComponent sc)
			throws RemoteException, MdException {
		if (sc != null) {

			AssociationList properties = sc.getProperties();

			final int propsize = properties.size();
			for (int j = 0; j < propsize; j++) {
				final Property property = (Property) properties.get(j);

				if (property.getPropertyName().equalsIgnoreCase("SubType")) {
					// retrieve the property value
					String value = property.getDefaultValue();
					if (value
							.equalsIgnoreCase("MarketingAutomation")) {
						return 10;
					} else if (value
							.equalsIgnoreCase("BusinessReportManager")) {
						return 11;
					} else if (value
							.equalsIgnoreCase("MarketingOptimization")) {
						return 12;
					} else if (value
							.equalsIgnoreCase("OpRisk")) {
						return 21;
					} else if (value
							.equalsIgnoreCase("BILineage")) {
						return 16;
					} else if (value
							.equalsIgnoreCase("BILineageScraper")) {
						return 20;
					} else if (value
							.equalsIgnoreCase("MetadataInvestigator")) {
						return 17;
					} else if (value
							.equalsIgnoreCase("JobExecutionService")) {
						return 18;
					} else if (value
							.equalsIgnoreCase("WorkflowService")) {
						return 19;
					} else if (value
							.equalsIgnoreCase("EnergyDistribution")) {
						return 22;
					} else if (value
							.equalsIgnoreCase("BusinessPlanning")) {
						return 14;
					} else if (value
							.equalsIgnoreCase("WarrantyAnalysis")) {
						return 23;
					} else if (value
							.equalsIgnoreCase("DigitalMarketing")) {
						return 25;
					} else if (value
							.equalsIgnoreCase("RelationshipLoader")) {
						return 24;
					} else if (value
							.equalsIgnoreCase("VADesigner")) {
						return 26;
					} else if (value
							.equalsIgnoreCase("StoredProcess")) {
						return 15;
					} 
					return 0;
				}
			}
			return 0;
		}
		return 0;
	}
    public static List getSchedulerServers(int type, MdStore store, String repos) throws MdException, RemoteException {
    	MdFactory factory = store.getFactory();
	    String strSelect = null;
	    switch (type) {
	      case 100:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1661499-5d7d-4fcc-8fc3-c6509853e116' OR @ClassIdentifier='b379c9c1-89e0-4e72-ba43-6a416899b5dd' OR @ClassIdentifier='c8b4baf0-5f9f-488e-ba76-1201e1e81aef' OR @ClassIdentifier='8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae' OR @ClassIdentifier='ff3aab60-8926-4e88-8af3-4287787d7d7' OR @ClassIdentifier='c8b4baf0-5f9f-471e-ba76-1201e1e81aef']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 101:
	      case 102:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='a1661499-5d7d-4fcc-8fc3-c6509853e116']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 104:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='b379c9c1-89e0-4e72-ba43-6a416899b5dd']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 105:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='c8b4baf0-5f9f-471e-ba76-1201e1e81aef']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 106:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='c8b4baf0-5f9f-488e-ba76-1201e1e81aef']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 107:
		        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='ff3aab60-8926-4e88-8af3-4287787d7d7']\" />";
		        
		        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	      case 108:
	        strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae']\" />";
	        
	        return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
	    }
	    return null;
	  }
    
    /**
     * Gets a list of scheduler server components from the specified repository
     * matching the provided server component type specification.
     * 
     * @param classid
     *            The component type
     * @param store
     *            The store to retrieve the scheduler server components from
     * @param repos
     *            The repository for the specified store to retrieve components
     * @return A List of server component objects matching the classtype
     *         specification
     * @throws RemoteException 
     * @throws MdException 
     */
    public static List<ServerComponent> getSchedulerServers(String classid,
        MdStore store, String repos) throws MdException, RemoteException {

      String strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='" + classid
          + "']\" />";

      MdFactory factory = store.getFactory();

      List<ServerComponent> list = factory.getOMIUtil().getMetadataObjectsSubset(
          store, repos, "ServerComponent",
          8584,
         strSelect);

      return list;
    }
    
    public static ServerComponent getSchedulerServer(SchedulerServerInfo info) throws MdException, RemoteException {
    	return getSchedulerServer(info, getDefaultStore(), "A0000001." +info.getId().substring(0,8));
    }
    public static ServerComponent getSchedulerServer(SchedulerServerInfo info, MdObjectStore store) throws MdException, RemoteException {
    	return getSchedulerServer(info, store, "A0000001." +info.getId().substring(0,8));
      }

    public static ServerComponent getSchedulerServer(SchedulerServerInfo info, MdStore store, String repos) throws MdException, RemoteException {
    	String strSelect = null;

    	String id = info.getId();
    	if (id != null) {
    		strSelect = "<XMLSELECT search=\"*[@Id='" + id + "']\" />";

    	} else {
    		strSelect = "<XMLSELECT search=\"*[@Name='" + info.getName() + "']\" />";
    	}

    	MdFactory factory = store.getFactory();
    	List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent",
    			8584, strSelect);

    	if (list.size() == 1) {
    		return (ServerComponent) list.get(0);
    	}

    	return null;
    	}

    public static ServerComponent getSchedulerServer(String id, MdStore store, String repos) throws MdException, RemoteException {
    	String strSelect = "<XMLSELECT search=\"*[@Id='" + id + "']\" />";

    	MdFactory factory = store.getFactory();
    	List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent",
    			8584, strSelect);

    	if (list.size() == 1) {
    		return (ServerComponent) list.get(0);
    	}
    	return null;
    	}
    public static Scheduler getSchedulingServer(ServerComponent schedulerServer) throws RemoteException {
    	return getSchedulingServer(schedulerServer, m_LSFAppServerResource);
    	}
   
    /**
    *Returns the Scheduler for the given scheduler server definition, taken from
    *m_schedulerCache when present there.
    *@param setAppServer passed on when a new Scheduler has to be created
    *@throws RemoteException
    */
    public static Scheduler getSchedulingServer(ServerComponent schedulerServer, boolean setAppServer)
    throws RemoteException {
	
	//If null was passed in (i.e. in the case in which there is no scheduler server configured),
	//then return an LSFScheduler without a server component.
	if (schedulerServer == null) {
		return new LSFScheduler(null);
	}
	
	//First check if the Scheduler server is already in the cache.
	//If it is not in the cache, keep going so the entry can be created.
	final String key= getSchedulerServerHash(schedulerServer.getId(), schedulerServer.getObjectStore());
	Scheduler sch = m_schedulerCache.get(key);
    if (sch != null) {
  		return sch;
	} 
    
  	//At this point, the server instance is not in the cache.
  	final String classid = schedulerServer.getClassIdentifier();
  	
  	final SchedulerServerInfo ssi = new SchedulerServerInfo(schedulerServer.getName(), classid);
  	ssi.setId(schedulerServer.getId());
  	return getSchedulingServer(schedulerServer, ssi, setAppServer, true);
	}

    
    public static Scheduler getSchedulingServer(SchedulerServerInfo ssi) 
		throws SchedulerException {
    	
    	return getSchedulingServer(ssi, getDefaultStore());

    }

    /**
     * Get the Scheduler object for the Scheduling Server defined in the SchedulerServerInfo structure. A cached scheduler
     * is returned when present. If the SchedulerServerInfo does not have a server id, null is returned; if it is null,
     * the default scheduler is returned.
     * 
     * @param ssi
     *            - SchedulerServerInfo structure for the SchedulingServer
     * @param store
     *            - object store used to look up the scheduling server
     * @return the Scheduler for the scheduling server, or null
     * @throws SchedulerException
     */
    public static Scheduler getSchedulingServer(SchedulerServerInfo ssi, MdObjectStore store) throws SchedulerException {
        try {
            ServerComponent sc = null;
            if (ssi != null) {
                String key = getSchedulerServerHash(ssi.getId(), store);
                Scheduler sch = m_schedulerCache.get(key);
                if (sch != null) return sch;

                if (ssi.getId() == null || ssi.getId().compareTo("null") == 0) {
                    return null;
                }

                // For scheduling services we will find them by id
                sc = getSchedulerServer(ssi, store);

                return getSchedulingServer(sc, ssi, m_LSFAppServerResource, true);
            }
            else {
                return getSchedulingServer(sc);
            }
        }
        catch (RemoteException ex) {
            final SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        catch (MdException ex) {
            final SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    /**
     * Determine the Scheduler applicable to schedulerServer. Firstly, look for a presence in the scheduler cache, and
     * secondly, try to detect its class identifier and create a new object.
     * 
     * @param schedulerServer
     *            - ServerComponent of interest.
     * @param ssi
     *            - SchedulerServerInfo structure to fill in.
     * @return a default LSF scheduler when schedulerServer is null, otherwise the Scheduler or null on an unknown type.
     * @throws RemoteException
     */
    public static Scheduler getSchedulingServer(ServerComponent schedulerServer, SchedulerServerInfo ssi)
            throws RemoteException {
        // If there is no scheduler server then create a default LSF scheduler
        if (schedulerServer == null) {
            return new LSFScheduler(null);
        }

        // We have a scheduling server
        String key = getSchedulerServerHash(schedulerServer.getId(), schedulerServer.getObjectStore());
        Scheduler sch = m_schedulerCache.get(key);
        if (sch != null) return sch;

        return getSchedulingServer(schedulerServer, ssi, m_LSFAppServerResource, true);
    }

    /**
     * Get the scheduler associated with the name of a scheduling server.
     * 
     * @param name
     *            - Name of a metadata object that is a scheduling server
     * @param store
     *            - defines the metadata server to search
     * @param repos
     *            - defines the metadata repository to search
     * @return the Scheduler, or null if none is found or the lookup fails
     */
    public static Scheduler getSchedulerFromName(String name, MdStore store, String repos) {
        try {
            String strSelect = "<XMLSELECT search=\"ServerComponent[@Name='" + name + "']\" />";
            MdFactory factory = store.getFactory();
            List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerComponent", 8584, strSelect);
            if (list.size() <= 0) {
                return null;
            }

            ServerComponent sc = (ServerComponent) list.get(0);
            SchedulerServerInfo ssi = new SchedulerServerInfo();
            return getSchedulingServer(sc, ssi, false, false);
        }
        catch (MdException e) {
            if (isDebug())
                e.printStackTrace();
        }
        catch (RemoteException e) {
            if (isDebug())
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the scheduling server for the server component of interest.
     * 
     * @param schedulerServer
     *            - ServerComponent that represents a scheduling server.
     * @param ssi
     *            - SchedulerServerInfo structure that is filled in from the metadata.
     * @param setAppServer
     *            - value for the scheduler's application server resource flag
     * @param allowConnection
     *            - whether the scheduler may be contacted to fetch its queues
     * @return the Scheduler, or null on an unknown class identifier
     * @throws RemoteException
     */
    private static Scheduler getSchedulingServer(ServerComponent schedulerServer, SchedulerServerInfo ssi, boolean setAppServer,
            boolean allowConnection) throws RemoteException {
        Scheduler scheduler = null;
        ssi.setName(schedulerServer.getName());
        String classid = schedulerServer.getClassIdentifier();
        ssi.setClassidDataBinding(classid);
        ssi.setId(schedulerServer.getId());
        ssi.setDescription(schedulerServer.getDesc());

        // Add more SS classid/scheduler types here.
        if (classid.compareTo("a1661499-5d7d-4fcc-8fc3-c6509853e116") == 0) {
            // Platform PM
            ssi.setTimezoneSupported(LSFScheduler.isTimezoneSupported(schedulerServer.getMajor(), schedulerServer.getMinor()));

            scheduler = new LSFScheduler(ssi);
            try {
                String host = "";
                String port = "";
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                }
                else {
                    LOGGER.debug("ERROR: Platform PM scheduler requires a connection."); //$NON-NLS-1$
                }

                ssi.setHost(host);
                ssi.setPort(port);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: Platform PM scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: Platform PM scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae") == 0) {
            // SAS Job Flow
            try {
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                String host = "";
                String port = ""; //$NON-NLS-1$
                String protocol = "http";

                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                    protocol = connection.getCommunicationProtocol();
                }
                else {
                    LOGGER.debug("ERROR: SAS Job Flow scheduler requires a connection."); //$NON-NLS-1$
                }

                ssi.setHost(host);
                ssi.setPort(port);
                ssi.setProtocol(protocol);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }

            try {
                ssi.setJobExecutionProvider("operatingSystem");

                // Extract properties
                AssociationList properties = schedulerServer.getProperties();
                int propsize = properties.size();
                for (int i = 0; i < propsize; i++) {
                    Property property;

                    property = (Property) properties.elementAt(i);

                    if (property.getPropertyName().equalsIgnoreCase("ExecutionType")) {
                        ssi.setJobExecutionProvider(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("ExecutionRESTAPI")) {
                        ssi.setRestApiPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("FlowOrchHost")) {
                        ssi.setFlowOrchestratorHost(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("FlowOrchPort")) {
                        ssi.setFlowOrchestratorPort(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("FlowOrchCommand")) {
                        String command = property.getDefaultValue();
                        if (CommandUtilities.needsQuoting(command)) {
                            if (command.contains("-config")) {
                                if (command.contains("-stdout") || command.contains("-stderr") || command.contains("-bufSize")) {
                                    // Quote the part before the first option and keep the options as they are
                                    String[] tokens = command.split(" -");
                                    command = CommandUtilities.quoteCommand(tokens[0]);
                                    for (int j = 1; j < tokens.length; j++) {
                                        command += " -" + tokens[j];
                                    }
                                }
                                else {
                                    String[] tokens = command.split("-config");
                                    if (tokens.length == 2) {
                                        String path = tokens[1];
                                        if (path.trim().indexOf(" ") > -1) {
                                            // The path contains a blank
                                            path = CommandUtilities.quoteCommand(path.trim());
                                        }
                                        command = "\"" + tokens[0].trim() + "\" -config " + path;
                                    }
                                    else {
                                        // Quote the leading part and append the "-config" pieces again
                                        command = CommandUtilities.quoteCommand(tokens[0]);
                                        for (int j = 1; j < tokens.length; j++) {
                                            command += " -config" + tokens[j];
                                        }
                                    }
                                }
                            }
                            else {
                                if (command.contains("-stdout") || command.contains("-stderr") || command.contains("-bufSize")) {
                                    // Quote the part before the first option and keep the options as they are
                                    String[] tokens = command.split(" -");
                                    command = CommandUtilities.quoteCommand(tokens[0]);
                                    for (int j = 1; j < tokens.length; j++) {
                                        command += " -" + tokens[j];
                                    }
                                }
                                else {
                                    // Add quotes around the whole command
                                    command = CommandUtilities.quoteCommand(command);
                                }
                            }
                        }

                        ssi.setFlowOrchestrationCommand(command);
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("OSTriggerCommand")) {
                        ssi.setTriggerCommand(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("OSCommandPath")) {
                        ssi.setOSCommandPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("AuthInfo")) {
                        String value = property.getDefaultValue();
                        if (value.endsWith(".authinfo")) {
                            ssi.setAuthInfo(value);
                        }
                        else {
                            ssi.setAuthInfo(CommandUtilities.createFullPath(value, ".authinfo", -1));
                        }
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("BufferSize")) {
                        ssi.setBufferSizeDataBinding(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("UseHA")) {
                        if (property.getDefaultValue().equalsIgnoreCase("1") || property.getDefaultValue().equalsIgnoreCase("true")) {
                            ssi.setUseHADataBinding(true);
                        }
                        else {
                            ssi.setUseHADataBinding(false);
                        }
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("java.naming.provider.url")) {
                        String value = property.getDefaultValue().trim();
                        ssi.setJavaNamingProviderUrlDataBinding(value);
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("java.naming.factory.initial")) {
                        ssi.setJavaNamingFactoryDataBinding(property.getDefaultValue());
                    }
                }

                // Look through the UsingComponents looking for the jes launcher, to get the Launcher connection
                try {
                    AssociationList components = schedulerServer.getUsingComponents();
                    for (Object component : components) {
                        ServerComponent sc = (ServerComponent) component;
                        if (!sc.getClassIdentifier().equals("3c2ac3d5-7094-4eac-911b-be34fc237044")) {
                            continue;
                        }
                        TCPIPConnection connection = (TCPIPConnection) sc.getSourceConnections().get(0);
                        String host = "";
                        String port = ""; //$NON-NLS-1$
                        String protocol = "http";

                        if (connection != null) {
                            host = connection.getHostName();
                            port = Integer.toString(connection.getPort());
                            protocol = connection.getApplicationProtocol();
                        }
                        else {
                            LOGGER.debug("ERROR: SAS Job Flow scheduler requires a connection to Launcher."); //$NON-NLS-1$
                        }
                        ssi.setFlowOrchestratorHost(host);
                        ssi.setFlowOrchestratorPort(port);
                        ssi.setProtocol(protocol);
                        break;
                    }
                }
                catch (MdException e) {
                    LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                    if (isDebug()) e.printStackTrace();
                }
                catch (java.lang.RuntimeException e) {
                    LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is malformed."); //$NON-NLS-1$
                    if (isDebug()) e.printStackTrace();
                }

                // Last safety net: To set JobExecutionProvider to "operatingSystem", if the REST property is missing
                if (ssi.getJobExecutionProvider().equals("REST")) {
                    // I check if RestAPIPath is null or empty just in case it was not set by the property values
                    if (ssi.getRestAPIPath() == null || ssi.getRestAPIPath().isEmpty()) {
                        String uri = getSASGridManagerRestURI(schedulerServer);
                        if (uri != null) {
                            ssi.setRestApiPath(uri);
                        }
                    }
                    // If I still cannot find a REST API URI, I set the execution provider to operatingSystem
                    if (ssi.getRestAPIPath() == null || ssi.getRestAPIPath().isEmpty()) {
                        ssi.setJobExecutionProvider("operatingSystem");
                    }
                }
                else if (ssi.getJobExecutionProvider().equals("Launcher")) {
                    if (ssi.getFlowOrchestratorHost() == null || ssi.getFlowOrchestratorPort() == null) {
                        ssi.setJobExecutionProvider("operatingSystem");
                    }
                }
                // Last safety net: To set the javaNamingFactory to the ActiveMQ factory, if it is not set externally
                if (ssi.getJavaNamingFactoryDataBinding() == null || ssi.getJavaNamingFactoryDataBinding().isEmpty()) {
                    ssi.setJavaNamingFactoryDataBinding("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
                }

                boolean useService = Boolean.parseBoolean(System.getProperty("SASJFS_RunningInsideScheduleManager", "false"));
                if (useService) {
                    scheduler = new SASJFSServiceProxy(ssi);
                }
                else {
                    scheduler = new SASJFScheduler(ssi);
                }
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: SAS Job Flow scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("b379c9c1-89e0-4e72-ba43-6a416899b5dd") == 0) {
            // Operating System
            scheduler = new OSScheduler(ssi);

            try {
                // Process the connection
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                String host = "";
                String port = ""; //$NON-NLS-1$

                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                }
                else {
                    LOGGER.debug("ERROR: Operating System Services scheduler requires a connection."); //$NON-NLS-1$
                }

                ssi.setHost(host);
                ssi.setPort(port);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: Operating System Services scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: Operating System Services scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }

            try {
                // Extract properties
                AssociationList properties = schedulerServer.getProperties();
                int propsize = properties.size();
                for (int i = 0; i < propsize; i++) {
                    Property property;

                    property = (Property) properties.elementAt(i);

                    if (property.getPropertyName().equalsIgnoreCase("OutDir")) {
                        ssi.setOutDir(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("SubType")) {
                        ((SchedulerIMPL) scheduler).setSubtype(property.getDefaultValue());
                    }
                }
            }
            catch (Exception e) {
                LOGGER.debug("ERROR: Operating System Services scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("c8b4baf0-5f9f-488e-ba76-1201e1e81aef") == 0) {
            // Distributed In-Process services
            boolean useService = Boolean.parseBoolean(System.getProperty("DIP_RunningInsideScheduleManager", "false"));
            if (useService) {
                scheduler = new DIPServiceProxy(ssi);
            }
            else {
                Properties props = new Properties();
                try {
                    AssociationList properties = schedulerServer.getProperties();
                    for (int i = 0; i < properties.size(); i++) {
                        Property property = (Property) properties.elementAt(i);
                        props.setProperty(property.getPropertyName(), property.getDefaultValue());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                scheduler = new PIPScheduler(ssi, PIPScheduler.getLogger(), props);
                try {
                    // Process the connection
                    TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                    if (connection != null) {
                        String host = connection.getHostName();
                        String port = Integer.toString(connection.getPort());
                        ssi.setHost(host);
                        ssi.setPort(port);
                    }
                    else {
                        LOGGER.debug("ERROR: Distributed In-Process Services scheduler missing a connection."); //$NON-NLS-1$
                    }
                }
                catch (final MdException e) {
                    LOGGER.debug("ERROR: Distributed In-Process Services scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                    if (isDebug()) e.printStackTrace();
                }
                catch (java.lang.RuntimeException e) {
                    if (isDebug()) e.printStackTrace();
                }
            }
        }
        else if (classid.compareTo("ff3aab60-8926-4e88-8af3-4287787d7d7") == 0) {
            // Oozie
            scheduler = new OozieScheduler(ssi);
            try {
                TCPIPConnection connection = (TCPIPConnection) schedulerServer.getSourceConnections().get(0);
                String host = "";
                String port = ""; //$NON-NLS-1$
                String protocol = "http";
                if (connection != null) {
                    host = connection.getHostName();
                    port = Integer.toString(connection.getPort());
                    protocol = connection.getApplicationProtocol();
                }
                else {
                    LOGGER.debug("ERROR: Oozie scheduler requires a connection."); //$NON-NLS-1$
                }
                ssi.setHost(host);
                ssi.setPort(port);
                ssi.setRestApiPath(protocol + "://" + host + ":" + port);
            }
            catch (MdException e) {
                LOGGER.debug("ERROR: Oozie scheduler metadata is not properly retrieved."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                LOGGER.debug("ERROR: Oozie scheduler metadata is malformed."); //$NON-NLS-1$
                if (isDebug()) e.printStackTrace();
            }

            try {
                // Extract properties
                AssociationList properties = schedulerServer.getProperties();
                int propsize = properties.size();
                String jobtracker = null;
                String webnamenode = null;
                String namenode = null;
                for (int i = 0; i < propsize; i++) {
                    Property property;

                    property = (Property) properties.elementAt(i);

                    if (property.getPropertyName().equalsIgnoreCase("Coordinator")) {
                        ssi.setCoordinatorPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("Workflow")) {
                        ssi.setWorkflowPath(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("HadoopConfig")) {
                        OozieScheduler.parseConfig(ssi, property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("CommonProperties")) {
                        ssi.setConfigPropertiesDataBinding(property.getDefaultValue());
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("JobTracker")) {
                        jobtracker = property.getDefaultValue();
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("WebNameNode")) {
                        webnamenode = property.getDefaultValue();
                    }
                    else if (property.getPropertyName().equalsIgnoreCase("NameNode")) {
                        namenode = property.getDefaultValue();
                    }
                }
                if (jobtracker != null && !jobtracker.isEmpty()) {
                    ssi.setJobTracker(jobtracker);
                }
                if (webnamenode != null && !webnamenode.isEmpty()) {
                    ssi.setWebNameNode(webnamenode);
                }
                if (namenode != null && !namenode.isEmpty()) {
                    ssi.setNameNode(namenode);
                }
            }
            catch (MdException e) {
                if (isDebug()) e.printStackTrace();
            }
            catch (java.lang.RuntimeException e) {
                if (isDebug()) e.printStackTrace();
            }
        }
        else if (classid.compareTo("c8b4baf0-5f9f-471e-ba76-1201e1e81aef") == 0) {
            // In-Process service
            scheduler = new IPScheduler(ssi);
        }
        else {
            // Unknown scheduler type
            return null;
        }

        if (scheduler != null) {
            // Copy the server component's product details onto the scheduler
            ((SchedulerIMPL)scheduler).setAppServerResource(setAppServer);
            ((SchedulerIMPL)scheduler).setProductName(schedulerServer.getProductName());
            ((SchedulerIMPL)scheduler).setSoftwareVersion(schedulerServer.getSoftwareVersion());
            ((SchedulerIMPL)scheduler).setMajorVersion(schedulerServer.getMajor());
            ((SchedulerIMPL)scheduler).setMinorVersion(schedulerServer.getMinor());

            // Only contact the scheduler for its queues when a connection is allowed
            if (allowConnection) 
            {
            	try 
            	{
            		LOGGER.debug("Attempting to get the queues for the scheduler.");
            		List<String> queues = ((SchedulerIMPL)scheduler).getQueues();
            		LOGGER.debug("Setting the queues for the scheduler.");
            		ssi.setQueueListDataBinding(queues);
            	}
				catch(Exception e)
				{
					LOGGER.debug(e.getMessage());
				}
            }

            // Add it to the scheduler cache
            String key = getSchedulerServerHash(scheduler.getServerComponent().getId(), schedulerServer.getObjectStore());
            m_schedulerCache.put(key, scheduler);
        }
        return scheduler;
    }

	public static Scheduler getSchedulerServerOnMachine(String type, Machine machine)
		throws MdException, RemoteException
	{
		SchedulerServerInfo ssi = new SchedulerServerInfo(type);
		
		String strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='"+type+"']\" />";

		MdStore store = machine.getObjectStore();
		String repos = "A0000001." + machine.getRepositoryID();
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "ServerComponent", 8584, strSelect);

		ServerComponent sc = null;
		if (list.size() == 0)
		{
			return null;
		}
		else if (list.size() == 1)
		{
			sc = (ServerComponent) list.get(0);
			return MetaUtilities.getSchedulingServer(sc, ssi);
		}
		else if (machine != null)
		{ // verify its on the right machine
			Iterator i = list.iterator();
			while(i.hasNext())
			{
				sc = (ServerComponent)i.next();
				if (sc.getAssociatedMachine().getId().compareTo(machine.getId()) == 0)
				{ // we found one that matches the machine! (Weird that there is more than one on the same machine, but sort of ok)
					 return MetaUtilities.getSchedulingServer(sc, ssi);
				}
			}
		}
		
		//ok, I'm going to return the FIRST one
		if (list.size() > 0)
		{
			sc = (ServerComponent) list.get(0);
			return MetaUtilities.getSchedulingServer(sc, ssi);
		}

		return null;
	}

    public static void updateSASJFScheduler(String fqid, String name, String domain, String host, String port, String version,
            MdObjectStore store, String repos) throws RemoteException, MdException
    {
    	boolean update = false;
    	ServerComponent server = getSchedulerServer(fqid, store, repos);
    	if (server == null) throw new RuntimeException("MetaUtilities.updateSASJFScheduler()");
    	
    	if (name != null && name.trim().length()>0)
    	{ // we have a name
    		server.setName(name);
    		update = true;
    	}

    	// now poke the TCPIP connection
    	List connections = server.getSourceConnections();
    	if (connections != null && connections.size() > 0)
    	{
    		TCPIPConnection connection = (TCPIPConnection)connections.get(0);
    		if (connection != null)
    		{
    			String old_host = connection.getHostName();
    			if (old_host.compareTo(host) != 0)
    			{
    				System.out.println("Info: fixing the host for TCPIP connection");
    				connection.setHostName(host);
    				update = true;
    				
    				// since we change the host, should we change the connection name, and the server name?
    				String cname = connection.getName();
    				if (cname.contains(old_host))
    				{
    					System.out.println("Info: fixing the name for TCPIP connection");
    					String newName = MetaUtilities.replaceString(cname, old_host, host);
    					connection.setName(newName);
    				}
    				
    				name = server.getName();
    				String short_old_host = old_host;
    				if (old_host.indexOf('.') > 0)
    				{
    					short_old_host = old_host.substring(0, old_host.indexOf('.'));
    				}

    				String short_host = host;
    				if (host.indexOf('.') > 0)
    				{
    					short_host = host.substring(0, host.indexOf('.'));
    				}
    				
    				if (name.contains(old_host))
    				{
    					System.out.println("Info: fixing the name for ServerComponent");
    					String newName = MetaUtilities.replaceString(name, old_host, short_host);
    					server.setName(newName);
    				}
    				else if (name.contains(short_old_host))
    				{
    					System.out.println("Info: fixing the name for ServerComponent");
    					String newName = MetaUtilities.replaceString(name, short_old_host, short_host);
    					server.setName(newName);
    				}
    				
    			}
    			
    			int old_port = connection.getPort();
    			int neoport = Integer.valueOf(port);
    			if ( old_port != neoport)
    			{
    				System.out.println("Info: fixing the port for TCPIP connection");
    				connection.setPort(neoport);
    				update = true;
    			}
    		}
    	}

    	if (version != null && version.trim().length()>0)
    	{ // we have a version
    		server.setSoftwareVersion(version);

    		// poke the major/minor
    		try
    		{
    			int index = version.indexOf('.');
    			int major = Integer.valueOf(version.substring(0, index));
    			int minor = Integer.valueOf(version.substring(index + 1));
    			server.setMajor(major);
    			server.setMinor(minor);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

    		update = true;
    	}

    	if (update)
    	{ // there is more work to be done
    		server.updateMetadataAll();
    	}
    }

    public static void updateDIPScheduler(
    		String fqid, 
    		String name, String version,
    		String clustername,
    		String jmsproviderurl,
    		String jmsfactory,
    		String maxrunflows,
    		String maxrunjobs,
    		String maxhistory,
    		String persistname,
    		String filetrigger,
    		String outputlimit,
    		String jobpollfreq,
    		String maxjobs,
    		String jobcountwait,
    		String maxwait,
    		String basewait,
    		
            MdObjectStore store, String repos) throws RemoteException, MdException
    {
    	boolean update = false;
    	ServerComponent server = getSchedulerServer(fqid, store, repos);
    	if (server == null) throw new RuntimeException("MetaUtilities.updateDIPScheduler()");
    	
    	if (name != null && name.trim().length()>0)
    	{ // we have a name
    		server.setName(name);
    		update = true;
    	}

    	if (version != null && version.trim().length()>0)
    	{ // we have a version
    		server.setSoftwareVersion(version);

    		// poke the major/minor
    		try
    		{
    			int index = version.indexOf('.');
    			int major = Integer.valueOf(version.substring(0, index));
    			int minor = Integer.valueOf(version.substring(index + 1));
    			server.setMajor(major);
    			server.setMinor(minor);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

    		update = true;
    	}
    	
		// update the scheduler properties
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsClusterName", clustername, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.provider.url", jmsproviderurl, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.factory.initial", jmsfactory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxFlowsRunningInSystem", maxrunflows, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxJobsRunningInSystem", maxrunjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxHistoriesPerFlow", maxhistory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.PersistenceName", persistname, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.FileTriggerCheckFrequencyMS", filetrigger, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.OutputLimit", outputlimit, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JobPollFrequency", jobpollfreq, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxJobs", maxjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "JobCountBeforeWait", jobcountwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxWaitTimeMS", maxwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "BaseWaitTimeMS", basewait, 12);

    	if (update)
    	{ // there is more work to be done
    		server.updateMetadataAll();
    	}
    }

    public static void updateDIPScheduler(
    		String fqid, 
    		String name, String version,
    		
    		String address,
    		String ipttl,
    		String mainport,
    		String hashport,
    		
    		String clustername,
    		String jmsproviderurl,
    		String jmsfactory,
    		String maxrunflows,
    		String maxrunjobs,
    		String maxhistory,
    		String persistname,
    		String filetrigger,
    		String outputlimit,
    		String jobpollfreq,
    		String maxjobs,
    		String jobcountwait,
    		String maxwait,
    		String basewait,
    		
            MdObjectStore store, String repos) throws RemoteException, MdException
    {
    	boolean update = false;
    	ServerComponent server = getSchedulerServer(fqid, store, repos);
    	if (server == null) throw new RuntimeException("MetaUtilities.updateDIPScheduler()");
    	
    	if (name != null && name.trim().length()>0)
    	{ // we have a name
    		server.setName(name);
    		update = true;
    	}

    	if (version != null && version.trim().length()>0)
    	{ // we have a version
    		server.setSoftwareVersion(version);

    		// poke the major/minor
    		try
    		{
    			int index = version.indexOf('.');
    			int major = Integer.valueOf(version.substring(0, index));
    			int minor = Integer.valueOf(version.substring(index + 1));
    			server.setMajor(major);
    			server.setMinor(minor);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

    		update = true;
    	}
    	
		// update our jgroups properties
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsMulticastAddress", address, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsMulticastTTL", ipttl, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsPort_MainChannelPort", mainport, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsPort_HashChannelPort", hashport, 12);
		
		update |= updateServerComponentProperty(server, store, repos, "PIP.JGroupsClusterName", clustername, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.provider.url", jmsproviderurl, 12);
		update |= updateServerComponentProperty(server, store, repos, "java.naming.factory.initial", jmsfactory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxFlowsRunningInSystem", maxrunflows, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxJobsRunningInSystem", maxrunjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.MaxHistoriesPerFlow", maxhistory, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.PersistenceName", persistname, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.FileTriggerCheckFrequencyMS", filetrigger, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.OutputLimit", outputlimit, 12);
		update |= updateServerComponentProperty(server, store, repos, "PIP.JobPollFrequency", jobpollfreq, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxJobs", maxjobs, 12);
		update |= updateServerComponentProperty(server, store, repos, "JobCountBeforeWait", jobcountwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "MaxWaitTimeMS", maxwait, 12);
		update |= updateServerComponentProperty(server, store, repos, "BaseWaitTimeMS", basewait, 12);

    	if (update)
    	{ // there is more work to be done
    		server.updateMetadataAll();
    	}
    }

	private static boolean updateServerComponentProperty(ServerComponent server,
			MdObjectStore store, String repos, String propName, String propValue, int propType) 
			throws RemoteException, MdException
	{
		boolean notFound;
		boolean update = false;
		
		if (propValue != null && propValue.trim().length()>0)
		{
			notFound = true;
			AssociationList properties = server.getProperties();
			int propsize = properties.size();

			for(int j =0; j < propsize; j++)
			{
				final Property property = (Property)properties.get(j);
				if (property.getPropertyName().equalsIgnoreCase(propName))
				{ // yup we found it!
					notFound = false;
					property.setDefaultValue(propValue);
					update = true;
					break;
				}
			}
			
			if (notFound)
			{ // create the default property
				MdFactory factory = store.getFactory();
				String reposId = (repos.length()>8) ? repos.substring(9) : repos;   
				Property property = (Property)factory.createComplexMetadataObject(store, null, propName, "Property", reposId, null);
				property.setPropertyName("SubType");		
				property.setDefaultValue(propValue);
				property.setSQLType(propType);

				// we have token, add it
				server.getProperties().add(property);
				update = true;
			}
		}
		return update;
	}


	/**
     * Utility method to fetch the sasgridmanager ipport address from the metadata (if possible)
     * 
     * we return something like protocol://host:port
     */
    public static String getSASGridManagerRestURI(ServerComponent schedulerServer) throws MdException, RemoteException
    {
    	final String classid = "sgmg"; //  sasgrid manager REST API service

    	String strSelect = "<XMLSELECT search=\"*[@ClassIdentifier='"+classid+"']\" />";

		MdStore store = schedulerServer.getObjectStore();
		String repos = "A0000001." + schedulerServer.getId().substring(0,8); // this is the repo for the scheduling server
		MdFactory factory = store.getFactory();
		List<SoftwareComponent> list = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "SoftwareComponent", 8584, strSelect);

		if (list.size() > 0)
		{
			SoftwareComponent sc = list.get(0);

			List<DeployedComponent> dlist = sc.getDeployedComponents();
			if (dlist.size() > 0)
			{
				DeployedComponent dc = dlist.get(0);
				
				// use the first connection on the deployed component
				TCPIPConnection connection = (TCPIPConnection)dc.getSourceConnections().get(0);
				if (connection != null)
				{
					String host = connection.getHostName();
					String port = Integer.toString(connection.getPort());
					String protocol = connection.getCommunicationProtocol();
					return protocol + "://" + host + ":" + port;
				}
			}
		}
    	
    	return null;
    }

    public static CMetadata getRepository(MdFactory factory, String id) throws RemoteException, MdException
    {
		Iterator<?> inter = factory.getOMIUtil().getRepositories().iterator();

		while (inter.hasNext()) 
		{
			CMetadata repository = (Root)inter.next();
			String reposId = (id.length() == 8) ? repository.getId().substring(9) : repository.getId();
					
		    if (reposId.compareTo(id) == 0) 
		    {
		    	return repository;
		    }
        }

    	return null;
    }

	public static String getRepositoryID(String name) throws RemoteException, MdException
	{
		IOMI connection = MetaUtilities.getMdFactory(false).getConnection().getCMRHandle();
		if (connection == null)
		{ // error connecting!
			return null;
		}

		return MetaUtilities.getRepositoryID(connection, name);		
	}

	public static String getRepositoryID(String name, MdStore store) throws RemoteException
	{
		MdFactory factory = store.getFactory();			
		String id = getRepositoryID(factory.getConnection().getCMRHandle(), name);

		return id;
	}

	public static String getRepositoryID(IOMI connectionHandle, String name)
	{
		try
		{
			return MetaUtilities.getRepositoryID(connectionHandle, name, MetaUtilities.getMdFactory(false));
		}
		catch (RemoteException e) 
		{
			if (MetaUtilities.isDebug())
			{
				e.printStackTrace();
			}
		} 
		catch (MdException e) 
		{
			if (MetaUtilities.isDebug())
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String getRepositoryID(IOMI connectionHandle, String name, MdFactory factory)
	{
		try
		{
			MdRepositoryUtil reposUtil = new MdRepositoryUtilImpl(factory);
			return reposUtil.getRepositoryIDFromName(name);
		} 
		catch (MdException e) 
		{
		} 
		catch (RemoteException e) 
		{
		}
		catch (RuntimeException e) 
		{
		}

		return null;
	}

	public static String getRepositoryName(String repositoryID) throws MdException, RemoteException
	{
		try
		{
			return getRepositoryName(getMdFactory(false).getConnection().getCMRHandle(), repositoryID);
		}
		catch (Exception e) { return null; }
    }
    
    public static String getRepositoryName(IOMI connectionHandle, String repositoryID) 
		throws MdException, RemoteException
    {
		// build GetMetadata XML -- this is way easier than doing getMetadataObjects OMI_METAONLY :)
		final StringBuffer inXML = new StringBuffer();
		inXML.append("<GetMetadata><Metadata>");

		final StringBuffer getXML = new StringBuffer();
		getXML.append("<RepositoryBase Id=\"");
		getXML.append(repositoryID);
		getXML.append("\" Name=\"\"/>");
		inXML.append(getXML);

		inXML.append("</Metadata><Ns>REPOS</Ns><Flags>");
		inXML.append(1);
		inXML.append("</Flags><Options/></GetMetadata>");

		// invoke GetMetadata
		final StringHolder outXML = new org.omg.CORBA.StringHolder();
		try {
			connectionHandle.GetMetadata(getXML.toString(), outXML, "REPOS", 0, "");
		} catch (GenericError e) {
		    throw new MdException(e);
		} catch (RuntimeException e) {
		    throw new MdException(e);
		}

		final String outXMLString = outXML.value;
		final String repositoryName;
		Document doc;
		try {
		    doc = GeneralUtilities.parseXML(outXMLString);
		} catch (SchedulerException e) {
		    throw new MdException(e);
		}
		if(doc != null) {
		    final Node firstNode = doc.getFirstChild();
		    final NamedNodeMap nodeMap = firstNode.getAttributes();
		    repositoryName = MetaUtilities.getMdFactory(false).getOMIUtil().getAttribute("Name", nodeMap);
		} else {
		    repositoryName = null;
		}
		doc = null;

		return repositoryName;        
    }

	public static List<?> getSASAppServersWithDeployedDirectories(MdStore store, String repos)
    	throws MdException, RemoteException
	{
		String getTemplate = "<Template><ServerContext><DataPackages/></ServerContext></Template>";
        int flags = 8460;
        
		MdFactory factory = store.getFactory();
		List<?> lServerContexts = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "ServerContext", flags, getTemplate);
    	
		return lServerContexts;
	}

	@SuppressWarnings("unchecked")
	public static List<SASAppServer> getSASAppServers(MdStore store, String repos)
    	throws RemoteException, MdException
	{
		ArrayList<SASAppServer> servers = new ArrayList<SASAppServer>();
		String getTemplate = "<Template><ServerContext><DataPackages/></ServerContext></Template>";
        int flags = 8460;
        
		MdFactory factory = store.getFactory();
		List<?> lServerContexts = factory.getOMIUtil().getMetadataObjectsSubset(
				store, repos, "ServerContext", flags, getTemplate);
    	
		Iterator<?> it = lServerContexts.iterator();
		while(it.hasNext())
		{
			ServerContext context = (ServerContext)it.next();
			List<Object> temp = getDirectoriesFromServer(context);
        	
			// Now convert old Directory objects into DirectoryInfo objects!
			List<DirectoryInfo> dirs = new ArrayList<DirectoryInfo>();
			Iterator<Object> it2 = temp.iterator();
			while(it2.hasNext())
			{
				Directory dir = (Directory)it2.next();

				// Cons up a directory info object based on this metadata
				DirectoryInfo dinfo = new DirectoryInfo(
						dir.getName(), // this is from metadata
						dir.getDirectoryName() // this is from metadata
				); 
				dinfo.setId(dir.getId());

				dirs.add(dinfo);
			}
        	
			// finally! add this server to our list of servers
			SASAppServer comboItem = new SASAppServer(
					context.getName(), // this is from metadata
					context.getId(), // this is from metadata
					dirs);

			servers.add(comboItem);
		}
    	
		return servers;
	}

	public static ServerContext getSASAppServerContext(SASAppServer server, MdObjectStore store, String repos)
		throws RemoteException, MdException
	{
		ServerContext context = null;
		String strSelect = null;

		// build our search for the server context, by id if we have one, else by name
		if (server.getId() != null)
			strSelect = "<XMLSELECT search=\"ServerContext[@Id='" + server.getId() + "']\" />";
		else
			strSelect = "<XMLSELECT search=\"ServerContext[@Name='" + server.getName() + "']\" />";

		// fetch it!
		MdFactory factory = store.getFactory();
		List<?> lServerContexts = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "ServerContext", 8584, strSelect);

		if (lServerContexts.size() == 1) {
			context = (ServerContext)lServerContexts.get(0);
		}

		return context;
	}

    public static boolean updateSASAppServerDirectories(SASAppServer server, MdObjectStore store, String repos) 
    		throws RemoteException, MdException
	{
		ServerContext context = getSASAppServerContext(server, store, repos);
		boolean update = false;
		List<Directory> deleteList = new ArrayList<Directory>();
        
		if (context != null)
		{ // Get the directory metadata objects
			// store the new directories in this list
			List<DirectoryInfo> dirs = server.getDirectories();
			List<DirectoryInfo> foundList = new ArrayList<DirectoryInfo>();

			// fetch the existing directories from the context metadata!
			AssociationList temp = context.getDataPackages(true);
			Iterator i = temp.iterator();
			while(i.hasNext())
			{
				Object obj = i.next();
				if (obj instanceof Directory)
				{ // see, we found a directory!
					boolean found = false;
					Directory dir = (Directory) obj;
    
					// does this directory exist in the new list ?
    				String dirId = dir.getId();
    				for(int x=0; x< dirs.size(); x++)
					{
						DirectoryInfo info = dirs.get(x);
    					String infoId = info.getId();
    					if (infoId == null || infoId.length() == 0) infoId = "NONSENSE";
        					
    					if (infoId.compareTo(dirId) == 0)
    					{ // hey! we found a match
    						if (dir.getName().compareTo(info.getName()) != 0)
    						{ // poke metadata
    							dir.setName( info.getName());
    							update = true;
    						}
    						if (dir.getDirectoryName().compareTo(info.getPath()) != 0)
    						{ // poke metadata again
    							dir.setDirectoryName( info.getPath());
    							update = true;
    						}
    						found = true;
    						
    						// remember which new entries already exist in metadata
    						foundList.add(info);
    						break;
    					}
					}
    
					// if we haven't found it in the new list, then we need to delete it from metadata
					// we will dispose them later :)
					if (!found)
					{
						deleteList.add(dir);
					}
				}
			}
    
			// now walk the new list, looking for anything NOT found in the metadata, which we need to create
			for(int x=0; x< dirs.size(); x++)
			{
				DirectoryInfo info = dirs.get(x);
				
				if (!foundList.contains(info))
				{
					update = true;
					Directory dir = MetaUtilities.createDirectoryObject(info.getName(), store, repos);
					dir.setDirectoryName( info.getPath());
					dir.setDesc( info.getDescription());
					temp.add(dir);
				}
			}
			
			// lastly, destroy old directories flagged for delete
			if (deleteList.size() > 0)
			{
				update = true;
				Iterator<Directory> it = deleteList.iterator();
				while(it.hasNext())
				{
					Directory dir = (Directory) it.next();
					dir.delete();
				}
			}
    
			// final section -- if we need to persist, then sync the metadata
			if (update)
			{
				context.updateMetadataAll();
			}
			
			return true;
		}
		
		// not found 
		return false;
	}

   /**
    * This utility gets a list of JobInfo objects representing the deployed flows and jobs in the 
    * metadata repository through the given MdStore.
    * @param store - the metadata store
    * @param repos - the name or ID of the metadata repository
    * @return a List<JobInfo> representing the deployed job metadata objects
    * @throws MdException
    * @throws RemoteException
    */
   public static List<JobInfo> getJFJobList (MdStore store, String repos) throws MdException, RemoteException {
      
      List<JobInfo> list	= new ArrayList<JobInfo>();
      
      String selectXML		= "<XMLSELECT search=\"*\"/>";
      
      String lightWeight		= System.getProperty("schedulemgr.flowlist.light");
      if (lightWeight != null) {
         // Light weight mode is on
         selectXML 			+= "<Templates>" +
      								"<JFJob><JobActivities/><Steps/></JFJob>" +
                      			"<TransformationActivity><Steps/></TransformationActivity>" +
                      			"<TransformationStep><Transformations/></TransformationStep>" +
                      			"</Templates>";
      }
      else {
         selectXML 			+= "<Templates>" +
      							"<JFJob><JobActivities/><TargetSpecifications/><Trees/><Steps/></JFJob>" +
      							"<TransformationActivity><Steps/></TransformationActivity>" +
      							"<TransformationStep><Transformations/></TransformationStep>" +
      							"</Templates>";
      }

      int flags        		= 532876;
      MdFactory factory 	= store.getFactory();
      List<?> jfjobList 		= factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
     
      int listsize 			= jfjobList.size();
      for (int i=0; i < listsize; i++) {
         JFJob jfjob			= (JFJob)jfjobList.get(i);
         String role			= jfjob.getTransformRole();
         if (role.compareTo("") == 0) {
         	if (jfjob.getJobActivities().size() > 0)
         		role = "SCHEDULER_FLOW";
         	else
         		role = "SCHEDULER_JOB";
         	jfjob.setTransformRole(role);
         }
         Tree folder			= null;
         List<?> trees				= jfjob.getTrees();
      	if (trees.size() > 0)
       	   folder				= (Tree)trees.get(0);
         if ("SCHEDULER_FLOW".equals(role)) {
            try {
               JobInfo info 					= new JobInfo(jfjob.getName(), null, null);
  
               info.setDescription(jfjob.getDesc());
               info.setId(jfjob.getFQID());
     
               List<String> jobids			= new ArrayList<String>();
               TransformationActivity ta 	= (TransformationActivity)jfjob.getJobActivities().get(0);
               if (ta != null) {
                  if (lightWeight == null) {
                     Date d				= DeployedFlow.getDateCreated(jfjob);
                     if (d != null) {
                        GregorianCalendar ccal		= new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                     }
                     d					= DeployedFlow.getDateModified(jfjob, ta);
                     if (d != null) {
                        GregorianCalendar mcal		= new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
               	   }
                  }
	              Iterator<?> it					= ta.getSteps().iterator();
	              while (it.hasNext()) {
	                 TransformationStep step 	= (TransformationStep)it.next();
                     if (step instanceof SyncStep)
                        continue;
	                 
                     try {
		                 JFJob jfjob2 = (JFJob)step.getTransformations().get(0);
		                 if (jfjob2 != null) {
		                    jobids.add(jfjob2.getId());
		                 }
                     }
                     catch (ArrayIndexOutOfBoundsException ex) {
                     	// a step without a transformation is skipped
                     }
	              }
               }
       		   info.setAsSubflow();
               info.setSubflowJobIDs(jobids);
               if (folder != null) {
                	info.setLocation(getFolderLocation(folder));
                 	info.setLocationId(folder.getId());
               }

       		   info.setDisplayOnly(true);
               
               if (lightWeight != null) {
                  info.setResponsiblePartyDataBinding(DeployedFlow.getResponsiblePartyForDeployment(jfjob));
               }
               
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
         else if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
            try {
               ServerComponent batchserver	= CommandUtilities.getServerComponentForJob(jfjob);
               BatchServerInfo bsinfo			= null;
               if (batchserver != null)
               	bsinfo 						= getBatchServer(batchserver);
               else
                  bsinfo                       = new BatchServerInfo(null, -2, 0);
               
               JobInfo info 						= new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
               if (lightWeight == null) {
                  Date d				= DeployedJob.getDateCreated(jfjob);
                  if (d != null) {
                     GregorianCalendar ccal		= new GregorianCalendar();
                     ccal.setTime(d);
                     info.setCreationDateDataBinding(ccal);
                  }
                  d					= DeployedJob.getDateModified(jfjob);
                  if (d != null) {
                     GregorianCalendar mcal		= new GregorianCalendar();
                     mcal.setTime(d);
                     info.setModifiedDateDataBinding(mcal);
                  }
               }
               
               info.setDescription(jfjob.getDesc());
               
               if (folder != null) {
            	   info.setLocation(getFolderLocation(folder));
            	   info.setLocationId(folder.getId());
               }
               
               if (lightWeight != null) {
                  info.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
               }
               
               info.setDisplayOnly(true);
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
      }
      
      if (lightWeight != null) {
         System.gc();
      }
      
      return list;
   }
   
   /**
    * This method returns a list of JobInfo objects
    * @param role - the TransformRole ("SCHEDULER_JOB" or "SCHEDULER_FLOW") 
    * @param factory - The MdFactory used to connect to the metadata repository
    * @param repos - The id or name of the repository to search
    * @return a List<JobInfo>
    * @throws RemoteException
    * @throws MdException
    */
   public static List<JobInfo> getJFJobList(String role, MdFactory factory, String repos) throws RemoteException, MdException {
      
      List<JobInfo> returnList		= new ArrayList<JobInfo>();

      String lightWeight		= System.getProperty("schedulemgr.flowlist.light");
      boolean lean				= lightWeight != null;
      
      MdObjectStore tempStore	= null;
      try {
         int OMIFLAG_MULTI_TEMPLATE     =    8580;
      
         tempStore					= factory.createObjectStore(null, "getJFJobList");
         
	     if ("SCHEDULER_FLOW".equals(role)) {
            String selectXML   		= "<XMLSELECT search=\"*[@TransformRole='" + role + "']\"/>";
            if (lean) {
               selectXML			+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><TargetSpecifications/></JFJob></Templates>";
            }
            else {
               selectXML			+= "<Templates>" +
            							"<JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><JobActivities/><TargetSpecifications/><Properties/><ComputeLocations/><Steps/><Trees/></JFJob>" +
                                "<TransformationActivity><Steps/></TransformationActivity>" +
                                "<TransformationStep><Transformations/></TransformationStep>" +
                                "</Templates>";
            }
            int flags      		= 532876;
            List<JFJob> list  		= factory.getOMIUtil().getMetadataObjectsSubset(tempStore, repos, "JFJob", flags, selectXML);
            int listsize     		= list.size();
            for (int i=0; i < listsize; i++) {
               JFJob jfjob			= list.get(i);
               Tree folder			= null;
               List<Tree> trees 	= jfjob.getTrees();
               if (trees.size() > 0)
                  folder    	   	= trees.get(0);
               try {
		            JobInfo info 		= new JobInfo(jfjob.getName(), null, null);
		            info.setDescription(jfjob.getDesc());
		            info.setId(jfjob.getFQID());
		            
		            List<String> jobids	= new ArrayList<String>();
		            TransformationActivity ta	= null;
		            List tas = jfjob.getJobActivities(lean);
		            if (tas != null && tas.size() != 0) {
		            ta = (TransformationActivity)tas.get(0);
		               if (!lean){

                     Date d			= DeployedFlow.getDateCreated(jfjob);
	                  if (d != null) {
	                     GregorianCalendar ccal		= new GregorianCalendar();
	                     ccal.setTime(d);
	                     info.setCreationDateDataBinding(ccal);
	                     }
	                  d				= DeployedFlow.getDateModified(jfjob, ta);
	                  if (d != null) {
	                     GregorianCalendar mcal		= new GregorianCalendar();
	                     mcal.setTime(d);
	                     info.setModifiedDateDataBinding(mcal);
		               }
		            }
            	   Iterator<TransformationStep> it	= ta.getSteps(lean).iterator();
	               while (it.hasNext()) {
	                  TransformationStep step 	= it.next();
                     if (step instanceof SyncStep)
                        continue;
	                 
                     try {
		                 JFJob jfjob2 = (JFJob)step.getTransformations(lean).get(0);
		                 if (jfjob2 != null) {
		                    jobids.add(jfjob2.getId());
		                 }
                     }
                     catch (ArrayIndexOutOfBoundsException ex) {
                     	// a step without a transformation is skipped
                     }
	              }
       		   info.setAsSubflow();
               info.setSubflowJobIDs(jobids);
	            if (folder != null) {
	                info.setLocation(getFolderLocation(folder));
	                info.setLocationId(folder.getId());
	            }
	            else {
	               if (isDebug()) {
	                  System.out.println("DEPLOYEDFLOW MISSING FOLDER: " + jfjob.getName());
	               }
	            }
	
	            info.setDisplayOnly(true);
	            returnList.add(info);
		            }
		            else {
		               if (isDebug()) {
		                  System.out.println("DEPLOYEDFLOW MISSING TA: " + jfjob.getName());
		               }
		            }
               }
               catch (Exception ex) {
                  if (isDebug()) {
                     ex.printStackTrace();
                  }
               }
         }
      }
      
      else if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
            String selectXML   		= "<XMLSELECT search=\"*[@TransformRole='" + role + "']\"/>";
            if (lean) {
               selectXML			+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><TargetSpecifications/></JFJob></Templates>";
            }
            else {
               selectXML			+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><TargetSpecifications/><ComputeLocations/><AssociatedJob/><SourceCode/><Trees/></JFJob></Templates>";
            }
            int flags      		= 532876;
            List<JFJob> list  		= factory.getOMIUtil().getMetadataObjectsSubset(tempStore, repos, "JFJob", flags, selectXML);
            int listsize     		= list.size();
            for (int i=0; i < listsize; i++) {
               JFJob jfjob			= list.get(i);
               Tree folder			= null;
               List<Tree> trees 	= jfjob.getTrees();
               if (trees.size() > 0)
                  folder    	   	= trees.get(0);
               try {
		            ServerComponent batchserver	= CommandUtilities.getServerComponentForJob(jfjob);
		            BatchServerInfo bsinfo			= null;
		            if (batchserver != null)
		            bsinfo 						= getBatchServer(batchserver);
		            else
		               bsinfo                      = new BatchServerInfo(null, -2, 0);
		            JobInfo info 						= new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
		            info.setDisplayOnly(true);
	               info.setDescription(jfjob.getDesc());
	               if (!lean) {
		               Date d				= DeployedJob.getDateCreated(jfjob);
		               if (d != null) {
		                  GregorianCalendar ccal		= new GregorianCalendar();
		                  ccal.setTime(d);
		                  info.setCreationDateDataBinding(ccal);
		               }
		               d					= DeployedJob.getDateModified(jfjob);
		               if (d != null) {
		                  GregorianCalendar mcal		= new GregorianCalendar();
		                  mcal.setTime(d);
		                  info.setModifiedDateDataBinding(mcal);
		               }
	               }
	               if (folder != null) {
	                  info.setLocation(getFolderLocation(folder));
	                  info.setLocationId(folder.getId());
	               }
	               else {
	                  if (isDebug()) {
	                     System.out.println("DEPLOYEDJOB MISSING FOLDER: " + jfjob.getName());
	                  }
	               }
	               returnList.add(info);
               }
               catch (Exception ex) {
            	  if (isDebug()) {
                     ex.printStackTrace();
            	  }
               }
            }
         }
      }
       finally {
          if (tempStore != null) {
             tempStore.dispose();
          }
          if (lean) {
        	  System.gc();
          }
      }

      return returnList;
   }
   
   public static List<JobInfo> getAvailJobListByFolder(String location, List<String> exclude, MdStore store, String repos) throws MdException, RemoteException {
      
      List<JobInfo> list	= new ArrayList<JobInfo>();
      
      String treeName		= location;
      int t					= location.lastIndexOf('/');
      if (t >= 0) treeName   = location.substring(t + 1);
      
      String selectXML			= "<XMLSELECT search=\"JFJob[Trees/Tree[@Name='" + treeName + "']]\" />";
      
      String lightWeight		= System.getProperty("schedulemgr.flowlist.light");
      if (lightWeight != null) {
         // Light weight mode is on
         selectXML 			+= "<Templates>" +
      								"<JFJob><JobActivities/><Steps/></JFJob>" +
                      			"<TransformationActivity><Steps/></TransformationActivity>" +
                      			"<TransformationStep><Transformations/></TransformationStep>" +
                      			"</Templates>";
      }
      else {
         selectXML 			+= "<Templates>" +
      							"<JFJob><JobActivities/><TargetSpecifications/><Trees/><Steps/></JFJob>" +
      							"<TransformationActivity><Steps/></TransformationActivity>" +
      							"<TransformationStep><Transformations/></TransformationStep>" +
      							"</Templates>";
      }

      int flags        		= 532876;
      MdFactory factory 	= store.getFactory();
      List<?> jfjobList 		= factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
     
      int listsize 			= jfjobList.size();
      for (int i=0; i < listsize; i++) {
         JFJob jfjob			= (JFJob)jfjobList.get(i);
         String role			= jfjob.getTransformRole();
         String name			= jfjob.getName();
         if (exclude.contains(name)) continue;
         
         Tree folder			= null;
         List<?> trees				= jfjob.getTrees();
      	if (trees.size() > 0)
       	   folder				= (Tree)trees.get(0);
         if ("SCHEDULER_FLOW".equals(role)) {
            try {
               JobInfo info 					= new JobInfo(jfjob.getName(), null, null);
  
               info.setDescription(jfjob.getDesc());
               info.setId(jfjob.getFQID());
              
               List<String> jobids			= new ArrayList<String>();
               TransformationActivity ta 	= (TransformationActivity)jfjob.getJobActivities().get(0);
               if (ta != null) {
                  if (lightWeight == null) {
                     Date d				= DeployedFlow.getDateCreated(jfjob);
                     if (d != null) {
                        GregorianCalendar ccal		= new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                     }
                     d					= DeployedFlow.getDateModified(jfjob, ta);
                     if (d != null) {
                        GregorianCalendar mcal		= new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
               	   }
                  }
	              Iterator<?> it					= ta.getSteps().iterator();
	              while (it.hasNext()) {
	                 TransformationStep step 	= (TransformationStep)it.next();
                     if (step instanceof SyncStep)
                        continue;
	                 
                     try {
		                 JFJob jfjob2 = (JFJob)step.getTransformations().get(0);
		                 if (jfjob2 != null) {
		                    jobids.add(jfjob2.getId());
		                 }
                     }
                     catch (ArrayIndexOutOfBoundsException ex) {
                     	// a step without a transformation is skipped
                     }
	              }
               }
       			info.setAsSubflow();
               info.setSubflowJobIDs(jobids);
               if (folder != null) {
	        	   	String folderLocation = getFolderLocation(folder);
	        	   	if (location.equals(folderLocation)) {
	        	   		info.setLocation(folderLocation);
	        	   		info.setLocationId(folder.getId());
	        	   	}
               }
       		   info.setDisplayOnly(true);
               
               if (lightWeight != null) {
                  info.setResponsiblePartyDataBinding(DeployedFlow.getResponsiblePartyForDeployment(jfjob));
               }
               
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
         else if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
            try {
               ServerComponent batchserver	= CommandUtilities.getServerComponentForJob(jfjob);
               BatchServerInfo bsinfo			= null;
               if (batchserver != null)
               	bsinfo 						= getBatchServer(batchserver);
               else
                  bsinfo                       = new BatchServerInfo(null, -2, 0);
               
               JobInfo info 						= new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
               if (lightWeight == null) {
                  Date d				= DeployedJob.getDateCreated(jfjob);
                  if (d != null) {
                     GregorianCalendar ccal		= new GregorianCalendar();
                     ccal.setTime(d);
                     info.setCreationDateDataBinding(ccal);
                  }
                  d					= DeployedJob.getDateModified(jfjob);
                  if (d != null) {
                     GregorianCalendar mcal		= new GregorianCalendar();
                     mcal.setTime(d);
                     info.setModifiedDateDataBinding(mcal);
                  }
               }
               
               info.setDescription(jfjob.getDesc());
               if (folder != null) {
        	   	String folderLocation = getFolderLocation(folder);
        	   	if (location.equals(folderLocation)) {
        	   		info.setLocation(folderLocation);
        	   		info.setLocationId(folder.getId());
        	   	}
               }
               
               if (lightWeight == null) {
                  info.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
               }
               
               info.setDisplayOnly(true);
               list.add(info);
            }
            catch (Exception ex) {
               if (MetaUtilities.isDebug()) {
                  System.err.println("ERROR with " + jfjob.getName());
                  ex.printStackTrace();
               }
            }
         }
      }
      
      if (lightWeight != null) {
         System.gc();
      }
      
      return list;
   }
   
   /**
    * This method returns a list of JFJob objects
    * @param role - the TransformRole ("SCHEDULER_JOB" or "SCHEDULER_FLOW") 
    * @param store - The MdObjectStore used to connect to the metadata repository
    * @param repos - The id or name of the repository to search
    * @return a List<JFJob>
    * @throws RemoteException
    * @throws MdException
    */
   public static List<JFJob> getJFJobList(String role, MdObjectStore store, String repos) throws RemoteException, MdException {
      List<JFJob> returnList	= new ArrayList<JFJob>();
      
      int OMIFLAG_MULTI_TEMPLATE     =    8580;
      
      String selectXML   		= "<XMLSELECT search=\"*[@TransformRole='" + role + "']\"/>";
      selectXML						+= "<Templates><JFJob Name=\"\" TransformRole=\"\" Desc=\"\"><JobActivities/><TargetSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity><TransformationStep><Transformations/></TransformationStep></Templates>";

      MdFactory factory 	= store.getFactory();
      List<JFJob> list 			= factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", OMIFLAG_MULTI_TEMPLATE, selectXML);
      int listsize = list.size();
   	for (int i=0; i < listsize; i++) {
   		JFJob jfjob = list.get(i);
   		if ("SCHEDULER_FLOW".equals(jfjob.getTransformRole())) {
   			returnList.add(jfjob);
   		}
   		else if ("SCHEDULER_JOB".equalsIgnoreCase(jfjob.getTransformRole())) {
   			returnList.add(jfjob);
   		}
      }

      return returnList;
    }

   /**
    * This method returns a list of FlowInfo objects from the repository.
    * 
    * @param store - the metadata object store
    * @param repos - the id or name of the repository to search
    * @param displayOnly - return display only information as opposed to full parent/child information
    * @return a List<FlowInfo>
    * @throws MdException
    * @throws RemoteException
    */
	public static List<FlowInfo> getFlowsFromRepository(MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
	   String template					= "<Templates>" +
												"<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
												"<TransformationActivity><Steps/></TransformationActivity>" +
												"<SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep>" +
												"<Event><Properties/></Event>" +
												"<TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep>" +
												"</Templates>";
	
	   String lightWeight				= java.lang.System.getProperty("schedulemgr.flowlist.light");
	   if (lightWeight != null) {
	   	template						= "<Templates>" +
	   										"<JFJob><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
	   										"</Templates>";
	   }
	   else {
	      if (displayOnly) {
	         template                   = "<Templates>" +
                                          "<JFJob><JobActivities/><ComputeLocations/><Properties Search=\"@Name NE 'PFDModel'\"/><Trees/><Steps/></JFJob>" +
                                          "<TransformationActivity><Steps/></TransformationActivity>" +
                                          "</Templates>";
	      }
	   }
	
	   String selectXML                 = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW']\"/>" + template;
	   
	   return getFlowsFromRepository(selectXML, store, repos, displayOnly);
	}

    public static FlowInfo getFlowFromRepository(String id, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
        JFJob flow = null;
        try {
            if (displayOnly)
                flow = MetaUtilities.getJFJob(id,store,repos);
            else
                flow = MetaUtilities.getJFJob(id,
                                              store,
                                              repos,
                                              "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>");
        } catch (SchedulerException se) {
            return null;
        }

        String role = flow.getTransformRole();
        if (role.equals("SCHEDULER_FLOW_DELETE") || role.equals("SCHEDULER_JOB")
                || role.equals("SCHEDULER_JOB_DELETE")) {
            return null;
        }
        return (DeployedFlow.getInfo(flow, store, displayOnly));
    }

    public static List<FlowInfo> getFlowsFromRepository(String selectXML, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
        List<FlowInfo> flowlist = new ArrayList<FlowInfo>();
        int flags = 532876;
        MdFactory factory = store.getFactory();
        List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
        int listsize = jfjobList.size();
        for (int i = 0; i < listsize; i++) {
            JFJob flow = (JFJob) jfjobList.get(i);
            String role = flow.getTransformRole();
            if ("SCHEDULER_FLOW".equals(role)) {
                try {
                    FlowInfo info = DeployedFlow.getInfo(flow, store, displayOnly);
                    if (info != null)
                        flowlist.add(info);
                } catch (RuntimeException ex) {
                    if (MetaUtilities.isDebug())
                        ex.printStackTrace();
                }
            }
        }
        String lightWeight = System.getProperty("schedulemgr.flowlist.light");
        if (lightWeight != null)
                System.gc();
        return flowlist;
    }

    public static List<FlowInfo> getDeployedFlowsForServerComponent(SchedulerServerInfo ssi) throws SchedulerException {
        MdObjectStore store = getDefaultStore();
        if (store != null)
            return getDeployedFlowsForServerComponent(ssi, store);

        if (m_sessionContextInterface != null) {
            try {
                UserContextInterface user = m_sessionContextInterface.getUserContext();
                if (user != null) {
                    OMIServer server = (OMIServer) user.getAuthServer();
                    MdFactory factory = server.getMdFactory();
                    if (factory.getInstance() != null) {
                        store = m_defaultMdFactory.createObjectStore(null, "getDeployedFlowsForServerComponent");
                        return getDeployedFlowsForServerComponent(ssi, store);
                    } else {
                        if (MetaUtilities.isDebug()) {
                            RuntimeException ex = new RuntimeException(
                                    m_bundle.getString("MetaUtilities.MdFactory.Disposed.txt"));
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                if (MetaUtilities.isDebug())
                    e.printStackTrace();
            }
        } else {
            if (m_defaultMdFactory != null) {
                try {
                    store = m_defaultMdFactory.createObjectStore(null, "getDeployedFlowsForServerComponent");
                    return getDeployedFlowsForServerComponent(ssi, store);
                } catch (Exception e) {
                    if (MetaUtilities.isDebug())
                        e.printStackTrace();
                }
            }
        }
        return new ArrayList<FlowInfo>();
    }

    public static List<FlowInfo> getDeployedFlowsForServerComponent(SchedulerServerInfo ssi, MdObjectStore store) throws SchedulerException {
        List<FlowInfo> results = new ArrayList<FlowInfo>();
        String strSelect = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[@Id='" +
                           ssi.getId() +
                           "']]\" />" + "<Templates><JFJob><JobActivities/><ComputeLocations/>" +
                           "<Properties/><Trees/><Steps/></JFJob><TransformationActivity>" +
                           "<Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>";
        try {
            MdFactory factory = store.getFactory();
            List<?> allSchedules =
                factory.getOMIUtil().getMetadataObjectsSubset(store, "A0000001." + ssi.getId().substring(0, 8), "JFJob",
                                                              8588, strSelect);
            for (Iterator<?> iter = allSchedules.iterator(); iter.hasNext(); ) {
                Object loc = iter.next();
                if (loc instanceof JFJob) {
                    JFJob flow = (JFJob) loc;
                    String role = flow.getTransformRole();
                    if (role.compareTo("") == 0) {
                        if (flow.getJobActivities().size() > 0) {
                            role = "SCHEDULER_FLOW";
                        } else {
                            role = "SCHEDULER_JOB";
                        }
                        flow.setTransformRole(role);
                    }
                    if ("SCHEDULER_FLOW".equals(role)) {
                        FlowInfo info = DeployedFlow.getInfo(flow, store, false);
                        results.add(info);
                    }
                }
            }
        } catch (MdException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }

        return results;
    }

    public static List<DeployedFlow> getDeployedFlowsForServerComponent(ServerComponent sc, MdObjectStore store) throws RemoteException,
                                                                                                                        MdException {
        List<DeployedFlow> results = new ArrayList<DeployedFlow>();
        String strSelect = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[@Id='" +
                           sc.getId() +
                           "']]\" />" + "<Templates><JFJob><JobActivities/><ComputeLocations/>" +
                           "<Properties/><Trees/><Steps/></JFJob><TransformationActivity>" +
                           "<Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>";
        MdFactory factory = store.getFactory();
        List<?> allSchedules =
            factory.getOMIUtil().getMetadataObjectsSubset(store, "A0000001." + sc.getRepositoryID(), "JFJob",
                                                          8588, strSelect);
        for (Iterator<?> iter = allSchedules.iterator(); iter.hasNext(); ) {
            Object loc = iter.next();
            if (loc instanceof JFJob) {
                JFJob flow = (JFJob) loc;
                String role = flow.getTransformRole();
                if (role.compareTo("") == 0) {
                    if (flow.getJobActivities().size() > 0) {
                        role = "SCHEDULER_FLOW";
                    } else {
                        role = "SCHEDULER_JOB";
                    }
                    flow.setTransformRole(role);
                }
                if ("SCHEDULER_FLOW".equals(role)) {
                    DeployedFlow dFlow = new DeployedFlow(flow, store);
                    results.add(dFlow);
                }
            }
        }
        return results;
    }

    public static List<JobInfo> getSubflowsFromRepository(MdStore store, String repos) throws MdException, RemoteException {
        String template = "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity></Templates>";
        String lightWeight = System.getProperty("schedulemgr.flowlist.light");
        if (lightWeight != null)
            template = "<Templates><JFJob><ComputeLocations/><Properties/><Trees/><Steps/></JFJob></Templates>";
        String selectXML = "<XMLSELECT search=\"*[@TransformRole='" + "SCHEDULER_FLOW" + "']\"/>" +
                           template;

        return (getSubflowsFromRepository(selectXML, store, repos));
    }

    public static List<JobInfo> getSubflowsFromRepository(String selectXML, MdStore store, String repos) throws MdException, RemoteException {
        List<JobInfo> flowlist = new ArrayList<JobInfo>();
        int flags = 532876;
        MdFactory factory = store.getFactory();
        List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
        int listsize = jfjobList.size();
        for (int i = 0; i < listsize; i++) {
            JFJob flow = (JFJob) jfjobList.get(i);
            String role = flow.getTransformRole();
            if ("SCHEDULER_FLOW".equals(role)) {
                try {
                    JobInfo info = new JobInfo(flow.getName(), null, null);
                    info.setDisplayOnly(true);
                    info.setDescription(flow.getDesc());
                    info.setId(flow.getFQID());
                    info.setAsSubflow();
                    Date d = DeployedFlow.getDateCreated(flow);
                    if (d != null) {
                        GregorianCalendar ccal = new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                    }
                    d = DeployedFlow.getDateModified(flow, (TransformationActivity) flow.getJobActivities().get(0));
                    if (d != null) {
                        GregorianCalendar mcal = new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
                    }
                    Tree folder = DeployedFlow.getFolder(flow);
                    if (folder != null) {
                        info.setLocation(MetaUtilities.getFolderLocation(folder));
                        info.setLocationId(folder.getId());
                    }
                    flowlist.add(info);
                } catch (RuntimeException e) {}
            }
        }
        String lightWeight = System.getProperty("schedulemgr.flowlist.light");
        if (lightWeight != null)
                System.gc();
        return flowlist;
    }
    
    public static SortedSet<FlowInfo> getFlowsFromRepository(FilterSelector filter, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException
    {
        // create our list
        TreeSet<FlowInfo> flowlist = new TreeSet(new CompareDisplayInfoObjects());
        MdFactory factory = store.getFactory();
        List<?> flows;
        int flags = 532876;   // metadata fetch flags
        
        String selectXML = null;
        flows = null;
        
        // Now, try to use the filter to get the flows 
        FilterRule rule = filter.getRule(0);
        // What particular column are we filtering on?
        String column = rule.getColumnName();   // pulls string as displayed in UI; need to parse the value
        int columnID = FlowColumnSelectorModel.getColumnKeyFromName(column);
        
        // create the XML Select call here...
        switch(columnID)
        {
            case 0: // flow name
                // create the select call as appropropriate
                selectXML = "<XMLSELECT search=\"JFJob[" + 
                        getSelectXMLSub("@Name", rule.getCondition(), rule.getValue()) + 
                        "]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 1: // job count
                // Job count is a non-standard XML select call....
                selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity" + 
                        "]\"/>" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0  ; x--)
                {
                    JFJob flow = (JFJob)flows.get(x);
                    String role = flow.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (flow.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        flow.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                    {
                        flows.remove(x);
                    }
                    else 
                    {
                        // we need additional filtering for job count....
                        if (!matchJobCountCriteria(flow, rule))
                            flows.remove(x);
                        
                    }
                }
                
                break;
            case 2: // date created
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[" + 
                        getSelectXMLSub("@MetadataCreated", rule.getCondition(), rule.getValue()) + 
                        "]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 3: // date modified
                // Date modified is a non-standard XML select call....
                selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity" + 
                        "]\"/>" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0  ; x--)
                {
                    JFJob flow = (JFJob)flows.get(x);
                    String role = flow.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (flow.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        flow.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                    {
                        flows.remove(x);
                    }
                    else 
                    {
                        // we need additional filtering for date modified....
                        TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
                        Date server = DeployedFlow.getDateModified(flow, activity);
                        
                        if (!matchTimeCriteria(server, rule))
                            flows.remove(x);
                        
                    }
                }
                
                break;
            case 4: // last execution
                // Last execution is a non-standard XML select call....
                selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity" + 
                        "]\"/>" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0  ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                    {
                        flows.remove(x);
                    }
                    else 
                    {
                        // we need additional filtering for last execution....
                        JFJob flow = (JFJob)flows.get(x);
                        
                        if (!matchLastExecutionCriteria(flow, store, rule))
                            flows.remove(x);
                        
                    }
                }
                
                break;
            case 5: // metadata id
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[" + 
                        getSelectXMLSub("@Id", rule.getCondition(), rule.getValue()) + 
                        "]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 6: // scheduling server component
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[" + 
                        getSelectXMLSub("@Name", rule.getCondition(), rule.getValue()) + 
                        "]]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            case 8: // scheduled by user
                // create the select call as appropropropriate
                selectXML = "<XMLSELECT search=\"JFJob[Properties/Property[@PropertyName='SCHEDULEID' and " + 
                        getSelectXMLSub("@DefaultValue", rule.getCondition(), rule.getValue()) + 
                        "]]\" />" + "<Templates>" + 
                        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" +
                        "<TransformationActivity><Steps/></TransformationActivity>" + 
                        "</Templates>";
                    
                flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

                //  remove our non-scheduler-can-deploy flows from the list
                for(int x = flows.size() - 1; x >= 0 ; x--)
                {
                    JFJob obj = (JFJob)flows.get(x);
                    String role = obj.getTransformRole();
                    
                    if(role.compareTo("") == 0)
                    {
                        // untagged: derive the role from the job activities and tag it on the fly
                        if (obj.getJobActivities().size() > 0)
                        {
                            role = "SCHEDULER_FLOW";
                        }
                        else
                        {
                            role = "SCHEDULER_JOB";
                        }
                        
                        obj.setTransformRole(role);
                    }
                    
                    if(!"SCHEDULER_FLOW".equalsIgnoreCase(role))
                        flows.remove(x);
                }
                
                break;
            default:
                break;
        }
        
        if (flows != null)
        {
            // now, filter with additional criteria rules....
            int numRules = filter.getRuleCount();
            for (int i = 1; i < numRules; i++)
            {
                rule = filter.getRule(i);
                
                column = rule.getColumnName();   // pulls string as displayed in UI; need to parse the value
                columnID = FlowColumnSelectorModel.getColumnKeyFromName(column);
        
                switch(columnID)
                {
                    case 0: // flow name
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob obj = (JFJob)flows.get(x);
                            switch(rule.getCondition())
                            {
                                case 0: // is
                                    if(obj.getName().compareTo(rule.getValue()) != 0)
                                        flows.remove(x);
                                    break;
                                case 1: // begins with
                                    if(!obj.getName().startsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 2: // ends with
                                    if(!obj.getName().endsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 3: // contains
                                    if(obj.getName().indexOf(rule.getValue()) < 0)
                                        flows.remove(x);
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    case 1: // job count
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0  ; x--)
                        {
                            JFJob flow1 = (JFJob)flows.get(x);
                            if (!matchJobCountCriteria(flow1, rule))
                                flows.remove(x);
                        }

                        break;
                    case 2: // date created
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                            
                            // need additional filtering for date
                            Date server = DeployedFlow.getDateCreated(flow);
                            
                            if (!matchTimeCriteria(server, rule))
                                flows.remove(x);
                        }
                        
                        break;
                    case 3: // date modified
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                            
                            // need additional filtering for date
                            TransformationActivity activity1 = (TransformationActivity)flow.getJobActivities().get(0);
                            Date server = DeployedFlow.getDateModified(flow, activity1);
                            
                            if (!matchTimeCriteria(server, rule))
                                flows.remove(x);
                        }
                        
                        break;
                    case 4: // last execution
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0  ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                        
                            if (!matchLastExecutionCriteria(flow, store, rule))
                                flows.remove(x);
                        }
                        
                        break;
                    case 5: // metadata id
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob obj = (JFJob)flows.get(x);
                            switch(rule.getCondition())
                            {
                                case 0: // is
                                    if(obj.getId().compareTo(rule.getValue()) != 0)
                                        flows.remove(x);
                                    break;
                                case 1: // begins with
                                    if(!obj.getId().startsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 2: // ends with
                                    if(!obj.getId().endsWith(rule.getValue()))
                                        flows.remove(x);
                                    break;
                                case 3: // contains
                                    if(obj.getId().indexOf(rule.getValue()) < 0)
                                        flows.remove(x);
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    case 6: // scheduling server component
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob flow = (JFJob)flows.get(x);
                            try
                            {
                                // throws null pointer exception if the reference is not specified
                                String schName = DeployedFlow.getSchedulerComponent(flow).getName();
                                switch(rule.getCondition())
                                {
                                    case 0: // is
                                        if(schName.compareTo(rule.getValue()) != 0)
                                            flows.remove(x);
                                        break;
                                    case 1: // begins with
                                        if(!schName.startsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 2: // ends with
                                        if(!schName.endsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 3: // contains
                                        if(schName.indexOf(rule.getValue()) < 0)
                                            flows.remove(x);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                flows.remove(x);
                            }
                        }

                        break;
                    case 8: // scheduled by user
                        //  remove the flows that don't match this rule
                        for(int x = flows.size() - 1; x >= 0 ; x--)
                        {
                            JFJob obj = (JFJob)flows.get(x);
                            try
                            {
                                // throws null pointer exception if the reference is not specified
                                String username = DeployedFlow.getScheduledUser(obj);
                                switch(rule.getCondition())
                                {
                                    case 0: // is
                                        if(username.compareTo(rule.getValue()) != 0)
                                            flows.remove(x);
                                        break;
                                    case 1: // begins with
                                        if(!username.startsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 2: // ends with
                                        if(!username.endsWith(rule.getValue()))
                                            flows.remove(x);
                                        break;
                                    case 3: // contains
                                        if(username.indexOf(rule.getValue()) < 0)
                                            flows.remove(x);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                flows.remove(x);
                            }
                        }

                        break;
                    default:
                        break;
                }
                
            }
        }
        
        if(flows != null)
        {
            for(int x = 0; x < flows.size(); x++)
            {
                JFJob flow = (JFJob)flows.get(x);
                
                FlowInfo info = DeployedFlow.getInfo(flow, store, displayOnly);    
                flowlist.add(info);
            }
        }
        return flowlist;
        
    }
    
    private static boolean matchJobCountCriteria(JFJob flow, FilterRule rule) throws MdException, RemoteException
    {
        TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
        if(activity == null)
            return false;
        
        Iterator i = activity.getSteps().iterator();
        
        int count = 0;
        while(i.hasNext())
        {
            TransformationStep step = (TransformationStep)i.next();
                
            if(step instanceof SyncStep) 
            {
                continue;
            }
                
            JFJob jfjob = null;

            try
            {
                jfjob = (JFJob)step.getTransformations().get(0);
                if(jfjob == null)   
                    continue;
                String role = jfjob.getTransformRole();

                if(role.compareTo("SCHEDULER_FLOW_DELETE") == 0 || 
                    role.compareTo("SCHEDULER_JOB_DELETE") == 0)
                    continue;
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                // the step has no transformation reference
                
                // check to see if this is an associated job...
                MdFactory factory = step.getObjectStore().getFactory();
                int c = factory.getSecurityUtil().getAssociationCountForObject(jfjob, "AssociatedJob");
                // if count == 0, then this is not an associated job and is not counted
                if(c == 0)
                {
                    continue;
                }
            }
            
            // if we make it here, then we have a valid step - increment counter
            count++;
        }
        
        // now that we have our count, make the appropriate compare
        try
        {
            int value = Integer.parseInt(rule.getValue());
            switch(rule.getCondition())
            {
                case 4: // greater than
                    if(count <= value)
                        return false;
                    break;
                case 5: // less than
                    if(count >= value)
                        return false;
                    break;
                case 6: // equal to
                    if(count != value)
                        return false;
                    break;
                case 7: // not equal to
                    if(count == value)
                        return false;
                    break;
                default:
                    return false;
            }
        }
        catch (NumberFormatException ex)
        {
            // bad filter, no matches....
        
            return false;  // don't need to check anything else, this filter will be false (number format exception)
        }
        
        // looks like we made it all of the way through, so return true....
        return true;
    }
    
    private static boolean matchLastExecutionCriteria(JFJob flow, MdObjectStore store, FilterRule rule) throws MdException, RemoteException
    {
        // need to check to see if there is even anything scheduled so we can go get this information...
        DeployedFlow dflow = new DeployedFlow(flow, store);
        SubmitFlow submitter = new SubmitFlow(dflow);
        boolean scheduled = dflow.isFlowSubmitted();
                
        if(scheduled)
        {
            // obtain the user authentication; return error if user / password does not exist
            String user = null;
            SealedString pass = null;
            PasswordAuthentication l = getLoginInformation(dflow.getSchedulerComponent());
                    
            if(l == null)
            {
                return false;   
            }
                    
            // get the user name
            user = l.getUserName();
                    
            // get the password
            pass = l.getPassword() != null ? new SealedString(l.getPassword()) : null;

            Date timestamp;
            try
            {
                timestamp = submitter.getFinishTime(user, pass);
            }
            catch (SchedulerException ex)
            {
                // don't match this filter
                return false;
            }
            catch (NotOwnerException ex)
            {
                // don't match this filter
                return false;
            }
                    
            if(matchTimeCriteria(timestamp, rule))
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }
    
    private static boolean matchTimeCriteria(Date sdate, FilterRule rule)
    {
        DateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                
        // need to apply the filter appropriately
        try
        {
            Date udate = dateFormat.parse(rule.getValue());
                    
            switch(rule.getCondition())
            {
                case 4: // greater than
                    if(udate.after(sdate))
                        return false;
                    return true;
                case 5: // less than
                    if(udate.before(sdate))
                        return false;
                    return true;
                default:
                    return true;
            }
        }
        catch (ParseException ex)
        {
            // bad filter, no matches....
        
            return false;  // don't need to check anything else, this filter will be false (parse exception)
        }
    }
    
    private static String getSelectXMLSub(String name, int condition, String value)
    {
        String str = "";
        value = quoteSearchValue(value);
        switch(condition)
        {
            case 0: // is
                str = name + "='" + value + "'";
                break;
            case 1: // begins with
                // an empty prefix would match everything, so compare as not equal to a value that matches nothing
                if( value.compareTo("") == 0)
                {
                    str = name + " NE '_RSW123_SOME_STRING_THAT_DOES_NOT_MATCH_ANYTHING'";
                }
                else
                {
                    str = name + "=:'" + value + "'";
                }
                break;
            case 2: // ends with
                str = name + "='*" + value + "'";
                break;
            case 3: // contains
                str = name + "?'" + value + "'";
                break;
            case 4: // greater than
                str = name + " GT '" + value + "'";
                break;
            case 5: // less than
                str = name + " LT '" + value + "'";
                break;
            case 6: // equal to
                str = name + " EQ '" + value + "'";
                break;
            case 7: // not equal to
                str = name + " NE '" + value + "'";
                break;
            default:
                break;
        }
        return str;
    }
    
    private static String quoteSearchValue(String value)
    {
        if (value == null)
            return "";
        String quoted = value.replace("'", "''");
        StringBuilder sb = new StringBuilder(quoted.length());
        for (int i = 0; i < quoted.length(); i++)
        {
            char c = quoted.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
    
    /**
     *  Fetch the deployed flows of a category from the repository
     * 
     *     @param category - category of objects being gathered
     *     @param store - the metadata object store
     *     @param repos - the metadata repository
     */
    public static SortedSet<FlowInfo> getFlowsFromRepository(int category, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException
    {
        // create our list
        TreeSet<FlowInfo> flowlist = new TreeSet(new CompareDisplayInfoObjects());

        switch(category)
        {
            case 0: // all schedules
                List list = getFlowsFromRepository(store, repos, displayOnly);
                flowlist.addAll(list);
                break;
            default:
                break;
        }
        
          return flowlist;
    }

    /**
     * Retrieves the jobs and flows of a flow matching the criteria in the filter
     * 
     * @param filter filter representing the selection criteria
     * @param flowId id of the flow whose jobs are searched
     * @return Sorted list of DisplayInfo objects in repository
     */
    public static SortedSet<DisplayInfo> getJobsFromRepository(FilterSelector filter, String flowId, MdStore store, String repos, boolean displayOnly) 
                                                                             throws MdException, RemoteException {
    	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
    	ArrayList<JFJob> jobs = new ArrayList<JFJob>();
    	
    	try {
        	JFJob flow = null;
        	String strSelect = "<XMLSELECT search=\"*[@Id=" + searchLiteral(flowId) + "]\" />" +
        	                   "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/>" +
        	                   "<Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob>" +
        	                   "</Templates>";
           	MdFactory factory = store.getFactory();
        	List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 8588, strSelect);
        	if (list.size() > 0) {
        	    flow = (JFJob)list.get(0);
        	//Get Jobs for this flow.
        	TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
        	Iterator<?> i = activity.getSteps().iterator();
        	while(i.hasNext()){
        		TransformationStep step = (TransformationStep)i.next();
        		if(step instanceof SyncStep){
        			continue;
        		}
        		try{
        			JFJob jfjob = (JFJob)step.getTransformations().get(0);
        			String role = jfjob.getTransformRole();
        			if(role.compareTo("SCHEDULER_FLOW_DELETE") == 0 ||
        			   role.compareTo("SCHEDULER_JOB_DELETE") == 0)  {
        			    continue;
        			}
        			step.setName(JobEvent.getName(jfjob));
    	            //Add job to list
        			jobs.add(jfjob);
        		}catch(ArrayIndexOutOfBoundsException ex){
        		    continue;
        		}
       		}	
        	
        	int numRules = filter.getRuleCount();
        	for(int n = 0; n < numRules; n++){
        		FilterRule rule = filter.getRule(n);
        		String column = rule.getColumnName();
        		int columnID = JobColumnSelectorModel.getColumnKeyFromName(column);
        		switch(columnID){
        		case 0:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        	    		JFJob job = jobs.get(x);
        				switch(rule.getCondition()) {
        				    case 0:
        				        if (job.getName().compareTo(rule.getValue()) != 0){
        							jobs.remove(x);
        						}
        						break;
        					case 1:
        	    				if (!job.getName().startsWith(rule.getValue())) {
        							jobs.remove(x);
        						}
        						break;
        					case 2:
        	    				if (!(job.getName().endsWith(rule.getValue()))){
        							jobs.remove(x);
        						}
        						break;
        					case 3:
        	    				if ((job.getName().indexOf(rule.getValue())) < 0) {
        							jobs.remove(x);
        						}
        						break;
        					default:
        	    				break;
            			} 
        	    	}	    
        		    break;
        		case 1:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				switch(rule.getCondition()) {
        				    case 0:
        				        if (job.getId().compareTo(rule.getValue()) != 0){
        							jobs.remove(x);
        						}
        						break;
        					case 1:
        	    				if (!job.getId().startsWith(rule.getValue())) {
        							jobs.remove(x);
        						}
        						break;
        					case 2:
        	    				if (!(job.getId().endsWith(rule.getValue()))){
        							jobs.remove(x);
        						}
        						break;
        					case 3:
        	    				if ((job.getId().indexOf(rule.getValue())) < 0) {
        							jobs.remove(x);
        						}
        						break;
        					default:
        	    				break;
        			} 
        	    }
        		break;
        		case 2:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				java.util.Date server = DeployedJob.getDateCreated(job);
        				if (!matchTimeCriteria(server, rule)){
        				    jobs.remove(x);
        				}
        	    	}
            		break;
        		case 3:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				java.util.Date server = DeployedJob.getDateModified(job);
        				if (!matchTimeCriteria(server, rule)){
        					jobs.remove(x);
        				}
        	    	}
            		break;
        		case 4:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				try{
        					String bserverName = DeployedJob.getBatchServer(job).getName();
        					switch(rule.getCondition()) {
        					    case 0:
        					        if (bserverName.compareTo(rule.getValue()) != 0){
        					        	jobs.remove(x);
        					        }
        					    	break;
        					    case 1:
        					    	if (!bserverName.startsWith(rule.getValue())) {
        					    		jobs.remove(x);
        					        }
        					    	break;
        					    case 2:
        					    	if (!(bserverName.endsWith(rule.getValue()))){
        					    		jobs.remove(x);
        					    	}
        					    	break;
        					    case 3:
        					    	if ((bserverName.indexOf(rule.getValue())) < 0) {
        					    		jobs.remove(x);
        					    	}
        					    	break;
        					    default:
        					    	break;
        					}
        				}catch(RuntimeException ex){
        					//No batch server
        					jobs.remove(x);
        				}
        	    	}
            		break;
        		case 6:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				try{
        			    	String username = DeployedJob.getRunAs(job);
        				    
        					switch(rule.getCondition()) {
        				    	case 0:
        					    	if (username.compareTo(rule.getValue()) != 0){
        				    			jobs.remove(x);
        				    		}
        				    		break;
        				    	case 1:
        	   				    	if (!username.startsWith(rule.getValue())) {
        					    		jobs.remove(x);
        				    		}
        				    		break;
        					    case 2:
        	    				    if (!(username.endsWith(rule.getValue()))){
        					    		jobs.remove(x);
        					    	}
        				    		break;
        					    case 3:
        	    			    	if ((username.indexOf(rule.getValue())) < 0) {
        			    				jobs.remove(x);
        					    	}
        					    	break;
        					    default:
        					    	break;
        				    }
        				}catch(RuntimeException ex){
        					//No username
        					jobs.remove(x);
        				}
        	    	}
            		break;
        		case 7:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				//Schedule filtering is not applied
        	    	}
            		break;
        		case 8:
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				switch(rule.getCondition()) {
        				   	case 0:
        				   	   	if (job.getId().compareTo(rule.getValue()) != 0){
        				   	   		jobs.remove(x);
        				   		}
        				   		break;
        				   	case 1:
        	   				    if (!job.getId().startsWith(rule.getValue())) {
        					    	jobs.remove(x);
        						}
        						break;
        					case 2:
        	    				if (!(job.getId().endsWith(rule.getValue()))){
        					    	jobs.remove(x);
        					   	}
        						break;
        					case 3:
        	    				if ((job.getId().indexOf(rule.getValue())) < 0) {
        							jobs.remove(x);
        					    }
        					    break;
        					default:
        						break;
        				}
        			}
            		break;
        		case 9: {
            		for (int x = jobs.size() - 1; x >= 0; x--) {
        				JFJob job = jobs.get(x);
        				try{
        					String username = DeployedJob.getResponsiblePartyForDeployment(job);
        					switch(rule.getCondition()) {
        				    	case 0:
        					    	if (username.compareTo(rule.getValue()) != 0){
        				    			jobs.remove(x);
        				    		}
        				    		break;
        				    	case 1:
        	   				    	if (!username.startsWith(rule.getValue())) {
        					    		jobs.remove(x);
        				    		}
        				    		break;
        					    case 2:
        	    				    if (!(username.endsWith(rule.getValue()))){
        					    		jobs.remove(x);
        					    	}
        				    		break;
        					    case 3:
        	    			    	if ((username.indexOf(rule.getValue())) < 0) {
        			    				jobs.remove(x);
        					    	}
        					    	break;
        					    default:
        					    	break;
        				    }
        				}catch(RuntimeException ex){
        					//No username
        					jobs.remove(x);
        				}

        	    	}
            		break;
        		}
        		default:
        			break;
                }
        	}
        	}
        } catch(MdException mde) {
            jobs = new ArrayList<JFJob>();
        }
        
       	for (int x = 0; x < jobs.size(); x++){
     		 JFJob job = jobs.get(x);
     		 if (job.getTransformRole().equalsIgnoreCase("SCHEDULER_FLOW")){
     			 DeployedFlow sflow = new DeployedFlow(job, (MdObjectStore)store);
     			 FlowInfo info = null;
     	         try {
             	    info = sflow.getInfo();
                 } catch(SchedulerException ex) {
                     info = new FlowInfo(job.getName(), null, null);
                     info.setDescription(job.getDesc());
                     info.setId(job.getFQID());
                     Tree folder = DeployedJob.getFolder(job);
                     if(folder != null) {
                         info.setLocation(getFolderLocation(folder));
                         info.setLocationId(folder.getId());
                     }
                 }
     			
     			 joblist.add(info); 
     		 } else if (job.getTransformRole().equalsIgnoreCase("SCHEDULER_JOB")){
     			JobInfo info = null;
     			try {
     			    DeployedJob djob = new DeployedJob(job);
     			    djob.checkJCLGeneration();
     			    info = djob.getInfo();
     		    } catch (Exception ex) {
     		        ServerComponent batchserver = CommandUtilities.getServerComponentForJob(job);
     		        BatchServerInfo bsinfo = getBatchServer(batchserver);
     		        info = new JobInfo(job.getName(), job.getId(), bsinfo);
     		        info.setDisplayOnly(true);
     		        info.setDescription(job.getDesc());
     		        info.setId(job.getFQID());
     		        Tree folder = DeployedJob.getFolder(job);
     		        if(folder != null) {
     		            info.setLocation(getFolderLocation(folder));
     	                info.setLocationId(folder.getId());
     		        }
     		    }
     	        joblist.add(info);
     		 }
     	}
     	return joblist;
    }

    /**
     * Retrieves the jobs in the repository that are not associated with a JFJob
     * 
     * @return Sorted list of DisplayInfo objects in repository
     */
    public static SortedSet<DisplayInfo> getNonAssociatedJobsFromRepository(MdStore store, String repos) throws MdException, RemoteException {
    	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
    	
        int flags = 532876;
        
        MdFactory factory = store.getFactory();
        
        String selectXML = "<XMLSELECT search=\"*\"/><Templates><Job><JFJobs/><Trees/></Job></Templates>";
        
    	List<?> jobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Job", flags, selectXML);
    	
    	Iterator<?> i = jobList.iterator();
    	while(i.hasNext()){
    		Job job = (Job)i.next();
    		
    		//If the job has an association with a JFJob skip it
    		List<?> jfJobs = job.getJFJobs();
    		if(jfJobs.size() == 0)
    		{
    			DisplayInfo info = new DisplayInfo(job.getName(), job.getDesc(),null);
    			info.setId(job.getId());
    			joblist.add(info);
    		}
    	}
    	
    	return joblist;
    }
	/**
     * Retrieves a list of jobs in the repository
     * This is for the "Other Jobs" node in JobList
     * 
     * @return Sorted list of DisplayInfo objects in repository
     */
     public static SortedSet<DisplayInfo> getJobObjectsFromRepository(MdStore store, String repos) throws MdException, RemoteException {
       	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
       	
           int flags = 532876;
           
           MdFactory factory = store.getFactory();
           
           String selectXML = "<XMLSELECT search=\"*\"/><Templates><Job><JFJobs/><Trees/></Job></Templates>";
           
       	List<?> jobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Job", flags, selectXML);
       	
       	Iterator<?> i = jobList.iterator();
       	while(i.hasNext()){
       		Job job = (Job)i.next();
       		
       			DisplayInfo info = new DisplayInfo(job.getName(), job.getDesc(),null);
       			info.setId(job.getId());
       			joblist.add(info);
       	}
       	
       	return joblist;
       }
    
    /**
     * Retrieves the jobs of a flow for the given category
     * 
     * @param category category of objects to retrieve
     * @param flowId id of the flow whose jobs are retrieved
     * @return Sorted list of DisplayInfo objects in repository
     */
    public static SortedSet<DisplayInfo> getJobsFromRepository(int category, String flowId, MdStore store, String repos, boolean displayOnly) throws MdException, RemoteException{
       	TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());

    	switch(category){
      	case 0:
      		joblist.addAll(getJobsFromRepository(flowId, store, repos, displayOnly));
      		break;
      	default:
      		break;
    	}
    	return joblist;
    }
    
    /**
     * Retrieves the jobs of a flow from the repository
     * 
     * @param flowId id of the flow whose jobs are retrieved
     * @return List of DisplayInfo objects, or null if the flow is not found
     */
    public static List<DisplayInfo> getJobsFromRepository(String flowId, MdStore store, String repos, boolean displayOnly) 
     throws MdException, RemoteException {
 		
 		ArrayList<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
 		ArrayList<TransformationStep> deletelist = new ArrayList<TransformationStep>();
 		
     	JFJob flow = null;
     	String strSelect = "<XMLSELECT search=\"*[@Id=" + searchLiteral(flowId) + "]\" />" +
     	                   "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/>" +
     	                   "<Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob>" +
     	                   "</Templates>";
     	MdFactory factory = store.getFactory();
        List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 8588, strSelect);
     	if (list.size() > 0) {
     	    flow = (JFJob)list.get(0);
     	}
     	if (flow == null) {
     	    return null;
     	}
     	
     	//Get Jobs for this flow.
 		TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);	
 		Iterator<?> i = null;
 		if (activity != null) {
            i = activity.getSteps().iterator();
 		}
 		while(i != null && i.hasNext()){
 			TransformationStep step = (TransformationStep)i.next();
 			if(step instanceof SyncStep){
 				//Remove SyncSteps with no successors and no predecessors
 				if(step.getSuccessorDependencies().size() == 0 && step.getPredecessorDependencies().size() == 0){
 					try{
 						Event event = (Event)step.getTriggeringEvents().get(0);
 						int numProperties = event.getProperties().size();
 						if(numProperties == 0){
 							deletelist.add(step);
 						}
 					}catch(RuntimeException e){
 						deletelist.add(step);
 					}
 				}
 				continue;
 			}
 			JFJob jfjob = null;
 			try{
 				jfjob = (JFJob)step.getTransformations().get(0);
                String role = jfjob.getTransformRole();
                if(role.compareTo("SCHEDULER_FLOW_DELETE") == 0 ||
                   role.compareTo("SCHEDULER_JOB_DELETE") == 0) {
                    deletelist.add(step);
                    continue;
                }          	
 				step.setName(JobEvent.getName(jfjob));
 				if (step.getTransformRole().equalsIgnoreCase("JOB")) {
    	            JobInfo info = null;
    	            try {
    	                DeployedJob djob = new DeployedJob(jfjob);
    	                djob.checkJCLGeneration();
    	                info = djob.getInfo();
    	            } catch (Exception ex) {
    	                ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);
                        BatchServerInfo bsinfo = getBatchServer(batchserver);
                        bsinfo.setId(batchserver.getId());
                        info = new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
                        info.setDisplayOnly(true);
                        info.setDescription(jfjob.getDesc());
                        info.setId(jfjob.getFQID());
                        Date d = DeployedJob.getDateCreated(jfjob);
                        if (d != null) {
                            GregorianCalendar ccal = new GregorianCalendar();
                            ccal.setTime(d);
                            info.setCreationDateDataBinding(ccal);
                        }
                        d = DeployedJob.getDateModified(jfjob);
                        if (d != null) {
                            GregorianCalendar mcal = new GregorianCalendar();
                            mcal.setTime(d);
                            info.setModifiedDateDataBinding(mcal);
                        }
                        Tree folder = DeployedJob.getFolder(jfjob);
                        if(folder != null) {
                            info.setLocation(getFolderLocation(folder));
                            info.setLocationId(folder.getId());
                        }
    	            }
    	            jobs.add(info);
    	        } else if (step.getTransformRole().equalsIgnoreCase("FLOW")) {
    	        	DeployedFlow sflow = new DeployedFlow(jfjob, (MdObjectStore)store);
    	            FlowInfo info = null;
    	            try {
    	            	info = sflow.getInfo();
    	            } catch(SchedulerException ex) {
    	                info = new FlowInfo(jfjob.getName(), null, null);
    	                info.setDescription(jfjob.getDesc());
    	                info.setId(jfjob.getFQID());
    	                Tree folder = DeployedJob.getFolder(jfjob);
    	                if(folder != null) {
    	                    info.setLocation(getFolderLocation(folder));
    	                    info.setLocationId(folder.getId());
    	                }
    	            }
    	            jobs.add(info);
    	        } else {
    	            JobInfo info = null;
                    try {
                        DeployedJob djob = new DeployedJob(jfjob);
                        djob.checkJCLGeneration();
                        info = djob.getInfo();
                    } catch (Exception ex) {
                        ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);
                        BatchServerInfo bsinfo = getBatchServer(batchserver);
                        bsinfo.setId(batchserver.getId());
                        info = new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
                        info.setDescription(jfjob.getDesc());
                        info.setId(jfjob.getFQID());
                        info.setDisplayOnly(true);
                        Date d = DeployedJob.getDateCreated(jfjob);
                        if (d != null) {
                            GregorianCalendar ccal = new GregorianCalendar();
                            ccal.setTime(d);
                            info.setCreationDateDataBinding(ccal);
                        }
                        d = DeployedJob.getDateModified(jfjob);
                        if (d != null) {
                            GregorianCalendar mcal = new GregorianCalendar();
                            mcal.setTime(d);
                            info.setModifiedDateDataBinding(mcal);
                        }
                        Tree folder = DeployedJob.getFolder(jfjob);
                        if(folder != null) {
                            info.setLocation(getFolderLocation(folder));
                            info.setLocationId(folder.getId());
                        }    	            }
                    jobs.add(info);
    	        }	
 			}catch(InvalidParameterException ex){
 			    continue;
 			}catch(ArrayIndexOutOfBoundsException ex){
 			    continue;
 			}
 		}
 		//Delete filtered out elements.
 		if(deletelist.size() > 0){
 			store.getFactory().deleteMetadataObjects(deletelist);
 		}
 		
 		return jobs;
     }

    /**
     * Retrieves a list of deployed flows from the repository
     * 
     * @return list of deployed flows in the repository
     */
    public static List<DeployedFlow> getFlowsInRepository(MdObjectStore store, String repos) throws MdException, RemoteException {
        List<DeployedFlow> flowlist = new ArrayList<DeployedFlow>();
        
        String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW']\"/><Templates>" +
        "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity>" +
        "</Templates>";
        
        int flags = 532876;
        
        MdFactory factory = store.getFactory();
        List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
        
        int listsize = jfjobList.size();
        for (int i = 0; i < listsize; i++) {
            JFJob flow = (JFJob)jfjobList.get(i);
            try {
                flowlist.add(new DeployedFlow(flow, store));
            } catch(RuntimeException ex) {
                // continue to next flow if invalid flow
            }
        }
        return flowlist;
    }
    
    /**
     * Retrieves a sorted set of deployed flows from the repository for the given category
     * 
     * @return sorted set of deployed flows in the repository
     */
    public static SortedSet<DeployedFlow> getFlowsInRepository(int category, MdObjectStore store, String repos) throws MdException, RemoteException {
       	TreeSet<DeployedFlow> flowlist = new TreeSet<DeployedFlow>(new CompareDeployedFlowObjects());

       	switch(category){
      	case 0:
    		flowlist.addAll(getFlowsInRepository(store, repos));
    		break;
      	default:
      		break;
    	}
    	return flowlist;
    }
    
    /**
     * Gets/returns the event for a specified trigger id
     * 
     * @param id   the id of the trigger
     * @return Event object corresponding to the id or null if dne
     */
    public static Event getEvent(String id, MdStore store, String repos) throws MdException, RemoteException {

        Event event = null;
        
        String strSelect = "<XMLSELECT search=\"*[@Id=" + searchLiteral(id) + "]\" />";
        
        MdFactory factory = store.getFactory();
        List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Event", 8584, strSelect);
        if (list.size() > 0) {
            event = (Event)list.get(0);
        }
        
        return event;
    }
    

    public static Event getTriggerEvent(TriggerEventInfo info, MdObjectStore store, String repos) throws MdException, RemoteException,SchedulerException {
    	Scheduler scheduler = getSchedulingServer(info.getScheduler(), store);
    	return getTriggerEvent(info, scheduler, store, repos);
    }

  /**
   * Gets the trigger step based on the TriggerObject passed in.
   * @param info a TriggerEventInfo holding information describing a TriggerObject
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return SyncStep representing the trigger
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   */

  public static SyncStep getTrigger(TriggerEventInfo info, Scheduler scheduler,
                 MdObjectStore store, String repos)
                 throws MdException, RemoteException, SchedulerException
  {
    SyncStep step = null;

    if(info.getEvent() instanceof GroupingEventInfo)
    {
      GroupingEventInfo gei = (GroupingEventInfo)info.getEvent();

      /**
       * Find the trigger based on ID.  If the query finds nothing,
       * fall back to the object store.
       */
      MdFactory factory = store.getFactory();

      if(info.getId() != null)
      {
        String strSelect = "<XMLSELECT search=\"*[@Id=" +
                           searchLiteral(info.getId()) +"]\" />";

        List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                                store, repos, "SyncStep",
                                8584, strSelect);

        if(list.size() > 0)
        {
          step = (SyncStep)list.get(0);
        }
        else
        {
          step = (SyncStep)store.getObject(info.getId());
        }
      }

    }
    else
    {
      Event event = getTriggerEvent(info, scheduler, store, repos);

      /**
       * Get the sync step (aka trigger) out of the event transforms
       * if the event does not have one, then do not get one.
       */
      List steps = event.getTriggeringTransforms();
      if(steps.size() > 0)
      {
        step = (SyncStep)(event.getTriggeringTransforms().get(0));
      }
    }

    return step;

  }

  /**
   * Creates a new trigger step based on the 
   * Object passed in.
   * @param condition an int representing the condition variable
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return SyncStep representing the trigger
   * @exception RemoteException if there is a networking problem creating metadata
   */

  public static SyncStep createTriggerStep(int condition, MdObjectStore store,
                             String repos) throws RemoteException
  {
    /**
     * No Trigger exists, create one.
     */
    MdFactory factory = store.getFactory();
    SyncStep step = (SyncStep)(factory.createComplexMetadataObject(
                                    store, null,
                                    m_bundle.getString("MetaUtilities.TriggerSyncStepName.txt"),
                                    "SyncStep", repos, null));
    /**
     * Setup the AND/OR based on the condition.
     */
    switch(condition)
    {
    case 31:
      step.setTransformRole("AND");
      break;
    default:
      step.setTransformRole("OR");
      break;
    }

    return step;
  }

  /**
   * Gets the event based on the TriggerEventInfo passed in, creating
   * the event if it does not exist yet.
   * @param info a TriggerEventInfo holding information describing a TriggerEvent or TriggerObject
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return Event representing the trigger event
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   */

  public static Event getTriggerEvent(TriggerEventInfo info, Scheduler scheduler,
                 MdObjectStore store, String repos)
                 throws MdException, RemoteException, SchedulerException
  {
    Event event = null;

    /**
     * Find the event based on ID.  If not found,
     * create it from info.
     */
    MdFactory factory = store.getFactory();

    /**
     * If an ID has been passed in, try to retrieve the Event
     * associated with that ID.
     */
    if(info.getId() != null)
    {
      String strSelect = "<XMLSELECT search=\"*[@Id=" +
                         searchLiteral(info.getId()) +"]\" />";

      List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "Event", 8584, strSelect);

      if(list.size() > 0)
      {
        event = (Event)list.get(0);
      }
    }

    if(event == null) // Need to create a new Event
    {
      String reposId;

      if(repos.length() > 8) // chop off stuff before the 'A0000001.' part
      {
        reposId = repos.substring(9);
      }
      else
      {
        reposId = repos;
      }

      event = createTriggerEventObject(info.getEvent(), scheduler,
                                      store, reposId);

      info.setId(event.getId()); // Save the new Event ID in the TriggerObject.
    }

    return event;

  }

  /**
   * Gets the event based on the DisplayInfo passed in.  This is similar
   * to the method above except it takes in a DisplayInfo instead of a
   * TriggerEventInfo (which derives from DisplayInfo).  If no event
   * exists for the ID in the DisplayInfo, a new one is created from it.
   * @param info a DisplayInfo holding information describing a TriggerEvent
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return Event representing the trigger event
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   */

  public static Event getTriggerEvent(DisplayInfo info, Scheduler scheduler,
                 MdObjectStore store, String repos)
                 throws MdException, RemoteException, SchedulerException
  {
    Event event = null;

    /**
     * Find the event based on ID.  If not found,
     * create it from info.
     */
    MdFactory factory = store.getFactory();

    /**
     * If an ID has been passed in, try to retrieve the Event
     * associated with that ID.
     */
    if(info.getId() != null)
    {
      String strSelect = "<XMLSELECT search=\"*[@Id=" +
                         searchLiteral(info.getId()) +"]\" />";

      List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "Event", 8584, strSelect);

      if(list.size() > 0)
      {
        event = (Event)list.get(0);
      }
    }

    if(event == null) // Need to create a new Event
    {
      String reposId;

      if(repos.length() > 8) // chop off stuff before the 'A0000001.' part
      {
        reposId = repos.substring(9);
      }
      else
      {
        reposId = repos;
      }

      event = createTriggerEventObject(info, scheduler,
                                      store, reposId);

      info.setId(event.getId()); // Save the new Event ID in the DisplayInfo.
    }

    return event;

  }

  /**
   * Creates a trigger event based on the
   * DisplayInfo passed in.
   * @param info A DisplayInfo holding information describing an event
   * @param scheduler a Scheduler object
   * @param store a MdObjectStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return an Event created from the information in the DisplayInfo object,
   * or null for a grouping event
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   */

  public static Event createTriggerEventObject(DisplayInfo info, Scheduler scheduler,
                           MdObjectStore store, String repos) 
                           throws RemoteException, MdException, SchedulerException
  {
    /**
     * Grouping events are not represented by an Event object,
     * so return null for them.
     */
    if(info instanceof GroupingEventInfo)
    {
      return null;
    }

    /**
     * Get an MD Factory
     * Get Condition
     * Get Condition Info
     * Create Event.
     */
    MdFactory factory = store.getFactory();

    String strRole = "TriggerEvent";
    String strCondition = "";
    String strDefinition = "";
    String strDescription = "";
    String strCalDef = null;

    Event event = (Event)(factory.createComplexMetadataObject(
                                    store, null,
                                    strRole, "Event",
                                    repos, null));

    if(info instanceof TimeEventInfo)
    {
      strRole = "TimeEvent";

      TimeEventInfo tei = (TimeEventInfo)info;

      strCondition = scheduler.createConditionString(
             scheduler.getCalendar(tei.getRecurrence()).getName(), // look up calendar based on recurrence def
             tei.getUser(),
             tei.getHours(),
             tei.getMinutes(),
             String.valueOf(tei.getDuration()));

      TimeEvent te = new TimeEvent(tei, scheduler); 

      strDefinition = te.generateDefinition();
      strDescription = te.getDescription();
      setStringProperty(event, "Definition", factory, store, strDefinition);

      IRecurrenceInfo ir = tei.getRecurrence();
      if(ir instanceof OpaqueRecurrence) // only opaque recurrences carry calendar data
      {
        String expression = null;
        strCalDef = ((OpaqueRecurrence)ir).getData();
        if(strCalDef != null && strCalDef.length() > 0)
        {
          setStringProperty(event, "CalendarDefinition", factory, store, strCalDef);
          strDefinition = strCalDef;
        }

        expression = ((OpaqueRecurrence)ir).getExpression();
        if(expression != null && expression.length() > 0)
        {
          setStringProperty(event, "CalendarExpression", factory, store, expression);

          Property prop = getPropertyObject(event, "CalendarExpression");
          prop.setDesc(strCalDef);
        }
      }


    }
    else if(info instanceof FileEventInfo)
    {
      strRole = "FileEvent";

      FileEventInfo fei = (FileEventInfo)info;

      strCondition = scheduler.createFileConditionString(fei.getFileName(),
                                                         fei.getEventType(),
                                                         fei.getOperator(),
                                                         fei.getValue());

      FileEvent fe = new FileEvent(fei); 

      strDefinition = fe.generateDefinition();
      strDescription = fei.getDescription();
      setStringProperty(event, "Definition", factory, store, strDefinition);

    }

    event.setName(strRole);
    event.setEventRole(strRole);
    event.setCondition(strCondition);
    event.setDesc(strDescription);

    return event;
  }

  /**
   * Gets a JFJob read in from the metadata by name, with the given role and,
   * if a location is passed in, in the folder of that name.
   * @param name a String holding the name of the JFJob
   * @param location a String holding the folder name, or null to match any folder
   * @param role a String holding the transform role the JFJob must have
   * @param template a String holding the template, or null for none
   * @param store a MdStore object holding the metadata objects
   * @param repos a String holding the ID of the repository to use
   * @return the matching JFJob, or null if none matches
   * @exception MdException if there is a problem reading metadata
   * @exception RemoteException if there is a networking problem reading metadata
   */

  public static JFJob getJFJobByNameLocationRole(String name, String location, String role, String template,
                                                    MdStore store, String repos) throws MdException, RemoteException
  {
    /**
     * Read in the JFJob object using the name passed into method
     */

    MdFactory factory = store.getFactory();

    int iType = 8588;
    String temp = template;
    if(template == null) 
    {
      iType = 8584;
      temp = "";
    }

    String selectXML = "<XMLSELECT search=\"*[@Name=" + searchLiteral(name) + "]\"/>" +
                       temp;

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                            store, repos, "JFJob",
                            iType, selectXML);

    Iterator<?> i = list.iterator();

    while(i.hasNext())
    {
      JFJob job = (JFJob)i.next();
      String jrole = job.getTransformRole();

      /**
       * Compare the passed in role with the role of the job
       * to determine if the job should be returned.
       */
      if(jrole.compareTo(role) == 0)
      {
        if(location == null) // looking for the base
        {
          return job;
        }
        else // looking for the job in a particular folder
        {
          String jloc = DeployedJob.getFolder(job).getName();
          if(jloc != null)
          {
            if(jloc.compareTo(location) == 0)
            {
              return job;
            }
          }
        }
        
      }
    }

    return null;
  }

  /**
   * Gets a Step read in from the metadata based on the search parameters.
   * Does not support templates. If the template needs to be applied, then the
   * Step needs to be read in as well.
   * 
   * @param stepid a String containing the step id
   * @param store a MdStore object representing the metadata store
   * @return Step object, or null if it cannot be found
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the Step
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static TransformationStep getStep(String stepid, MdStore store)
                       throws RemoteException, MdException, SchedulerException
  {
    /**
     * Read in the TransformationStep object using the ID passed into method
     */
    TransformationStep step = null;

    String repos = "A0000001." + stepid.substring(0,8);

    int flags = 8600;
    String strSelect = "<XMLSELECT search=\"*[@Id=" +
                         searchLiteral(stepid) +"]\" />";

    MdFactory factory = store.getFactory();
    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "TransformationStep",
                              flags, strSelect);

    if(list.size() > 0)
    {
      step = (TransformationStep)list.get(0);
    }
    else
    {
      return null;
    }

    return step;
  }

  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * JFJobs tagged for deletion that are found along the way are deleted.
   * @param id a String containing the job id
   * @param template a String containing the template to apply when reading the job, or null
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if no JFJob with the ID can be found
   * @see MdStore
   */

  public static JFJob getJFJob(String id, String template, MdStore store, String repos)
                      throws MdException, RemoteException, SchedulerException
  {
    JFJob job = null;

    int flags = 8588;
    String temp = template;
    if(template == null) 
    {
      flags = 8584;
      temp = "";
    }

    String strSelect = "<XMLSELECT search=\"*[@Id=" + searchLiteral(id) + "]\" />"
                       + temp;

    MdFactory factory = store.getFactory();
    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              flags, strSelect);

    Iterator<?> i = list.iterator();
    while (i.hasNext())
    {
        JFJob jfjob = (JFJob)i.next();

        String role = jfjob.getTransformRole();
        if( role.compareTo("SCHEDULER_FLOW_DELETE") == 0) // role of flow template has been tagged for deletion
        {
          DeployedFlow.delete(jfjob, factory);
        }
        else if(role.compareTo("SCHEDULER_JOB_DELETE") == 0)
        {
          DeployedJob.delete(jfjob, factory);
        }
        else
        {
          job = jfjob;
          break;
        }
    }

    if(job != null) // found the JFJob
    {
        return job;
    }

    SchedulerException se;
    se = new SchedulerException(messageString(
                               m_bundle.getString("MetaUtilities.InvalidJFJobID.fmt"), id));
    throw se;

  }

  /**
   * Gets a JobInfo object read in from the metadata based on the JFJob passed in.
   * @param jfjob a JFJob to turn into a JobInfo
   * @return JobInfo object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JobInfo getJobInfo(JFJob jfjob)
                      throws MdException, RemoteException, SchedulerException
  {
    Job job = jfjob.getAssociatedJob();
    String flowname = null;

    ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);

    File source = DeployedJob.getSourceCode(jfjob);

    File jcl = DeployedJob.getJCL(jfjob);

    return DeployedJob.getInfo(jfjob, job, flowname, batchserver, source, jcl);

  }

  /**
   * Gets a JobInfo object read in from the metadata based on the ID passed in.
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return JobInfo object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JobInfo getJobInfo(String id, MdStore store, String repos)
                             throws MdException, RemoteException, SchedulerException
  {
    JFJob jfjob = getJFJob(id, store, repos);

    return getJobInfo(jfjob);
  }

  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * The default store is used.
   * @param id a String containing the job id
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JFJob getJFJob(String id)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, null, getDefaultStore(), "A0000001."+id.substring(0,8));
  }

  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * @param id a String containing the job id
   * @param store a MdObjectStore object representing the metadata store
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JFJob getJFJob(String id, MdObjectStore store)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, null, store, "A0000001."+id.substring(0,8));
  }
  
  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */

  public static JFJob getJFJob(String id, MdStore store, String repos)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, null, store, repos);
  }
  
  /**
   * This JFJob retrieval method expects the variables to have
   * already been substituted.  Getting a JFJob that is a template
   * may return the template defaults rather than the real values.
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @param template a String containing variables to use when reading in the JFJob
   * @return JFJob object
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @exception SchedulerException if there is a problem reading metadata or
   * accessing the scheduler API
   * @see MdStore
   */
  public static JFJob getJFJob(String id, MdStore store, String repos, String template)
                      throws MdException, RemoteException, SchedulerException
  {
    return getJFJob(id, template, store, repos);
  }
  
  /**
   * This Job retrieval method retrieves the deployed SAS job.
   * 
   * @param id a String containing the job id
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return Job object, or null if none is found
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the Job
   * @see MdStore
   */

  public static Job getSASJob(String id, MdStore store, String repos)
                      throws MdException, RemoteException
  {
    Job job = null;

    String strSelect = "<XMLSELECT search=\"*[@Id=" + searchLiteral(id) + "]\" />";

    MdFactory factory = store.getFactory();
    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "Job",
                              8584, strSelect);

    Iterator<?> i = list.iterator();
    while( i.hasNext() )
    {
      Job sasjob = (Job)i.next();

      String role = sasjob.getTransformRole();
      if(role.compareTo("SCHEDULER_JOB_DELETE")!=0)
      {
        job = sasjob;
        break;
      }
    }

    return job;
  }
  /**
   * This method finds the requested JFJob object by ID
   * and returns whether it should be a Flow (it has a TransformationActivity) if it
   * is actually found.
   * @param id a String containing the flow id
   * @param store a MdStore object containing the metadata store information
   * @return boolean false if the object cannot be found or it has no TransformationActivity
   * true if it is a Flow (has TransformationActivity)
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesFlowExist(String id, MdStore store)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Id="+searchLiteral(id)+"][JobActivities/*TransformationActivity]\"/>";

    String repos = id.substring(0,8);

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */

      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0)
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by name
   * and returns whether the flow exists yet or not.
   * @param name a String containing the flow name
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository identifier
   * @return boolean false if the object cannot be found or it has no TransformationActivity
   * true if it is a Flow (has TransformationActivity)
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesFlowExist(String name, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"][JobActivities/*TransformationActivity]\"/>";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */
      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0)
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by name
   * and returns whether the flow exists yet or not.
   * @param name a String containing the flow name
   * @param folder the folder containing the flow
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository identifier
   * @return boolean false if no flow of that name is found in the folder,
   * true if it is found there
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesFlowExist(String name, Tree folder, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"]\" />";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    String path = getFolderLocation(folder);
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */
      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0 )
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
      {
        Iterator<?> i2 = obj.getTrees().iterator();

        while(i2.hasNext())
        {
          Object o = i2.next();
          if(o instanceof Tree)
          {
            Tree tree = (Tree)o;
            String temp = getFolderLocation(tree);
            if(temp.compareTo(path) == 0)
            {
              returnList.add(obj);
            }
          }
        }
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by ID
   * and returns whether the job exists yet or not.
   * @param id a String containing the job ID
   * @param store a MdStore object containing the metadata store information
   * @return boolean false if the object cannot be found or its role is not a job role,
   * true if it is a Job
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesJobExist(String id, MdStore store)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Id="+searchLiteral(id)+"]\" />";

    /**
     * Derive the repository from the id itself.
     */
    String repos = id.substring(0,8);

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */

      String role = obj.getTransformRole();
      if( "SCHEDULER_JOB".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by job name
   * and returns whether the job exists yet or not.
   * @param name a String containing the job name
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository in which to search for the job
   * @return boolean false if the object cannot be found or its role is not a job role,
   * true if it is a Job
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesJobExist(String name, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"]\" />";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */

      String role = obj.getTransformRole();
      if( "SCHEDULER_JOB".equalsIgnoreCase(role) )
      {
        returnList.add(obj);
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob object by name
   * and returns whether the Job exists yet or not.
   * @param name a String containing the job name
   * @param folder the folder containing the job
   * @param store a MdStore object containing the metadata store information
   * @param repos a String containing the repository identifier
   * @return boolean false if no job of that name is found in the folder,
   * true if it is found there
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static boolean doesJobExist(String name, Tree folder, MdStore store, String repos)
                   throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = "<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"]\" />";

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8584, selectXML);

    Iterator<?> i = list.iterator();
    String path = getFolderLocation(folder);
    while(i.hasNext())
    {
      JFJob obj = null;

      obj = (JFJob)i.next();

      /**
       * Only add the object if it is of the correct type.
       */
      String role = obj.getTransformRole();

      if(role.compareTo("") == 0)
      {
        if(obj.getJobActivities().size() > 0)
        {
          role = "SCHEDULER_FLOW";
        }
        else
        {
          role = "SCHEDULER_JOB";
        }
        obj.setTransformRole(role);
      }

      if( "SCHEDULER_JOB".equalsIgnoreCase(role) )
      {
        Iterator<?> i2 = obj.getTrees().iterator();

        while(i2.hasNext())
        {
          Object o = i2.next();
          if(o instanceof Tree)
          {
            Tree tree = (Tree)o;
            String temp = getFolderLocation(tree);
            if(temp.compareTo(path) == 0)
            {
              returnList.add(obj);
            }
          }
        }
      }
    }

    return returnList.size() > 0;
  }

  /**
   * This method finds the requested JFJob objects by name
   * and returns the JFJobs with the specified name.
   * @param name a String containing the name of a flow or job
   * @param flow a boolean describing whether we want only
   * flows (true) or jobs (false)
   * @param store a MdStore object representing the metadata store
   * @param repos a String containing the repository identifier
   * @return List of JFJob objects
   * @exception RemoteException if there is a networking problem reading metadata
   * @exception MdException if there is a problem reading metadata for the JFJob
   * @see MdStore
   */

  public static List<JFJob> getJFJobList(String name, boolean flow, MdStore store,
          String repos) throws MdException, RemoteException
  {
    List<JFJob> returnList = new ArrayList<JFJob>();

    MdFactory factory = store.getFactory();

    String selectXML = null;
    if(flow)
    {
      selectXML = "<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"][JobActivities/*TransformationActivity]\"/>" +
                      "<Templates>"+
                      "<JFJob>"+
                      "<JobActivities/>"+
                      "<Trees/>"+
                      "</JFJob>"+
                      "</Templates>";
    }
    else
    {
      selectXML = "<XMLSELECT search=\"*[@Name=" + searchLiteral(name) + "]\" />" +
                  "<Templates>"+
                  "<JFJob>"+
                  "<JobActivities/>"+
                  "<Trees/>"+
                  "</JFJob>"+
                  "</Templates>";
    }

    List<?> list  = factory.getOMIUtil().getMetadataObjectsSubset(
                              store, repos, "JFJob",
                              8588, selectXML);

    Iterator<?> i = list.iterator();
    if(flow)
    {
        while(i.hasNext())
        {
          JFJob obj = null;

          obj = (JFJob)i.next();

          /**
           * Only add the object if it is of the correct type.
           */

          String role = obj.getTransformRole();

          if(role.compareTo("") == 0)
          {
            if(obj.getJobActivities().size() > 0)
            {
              role = "SCHEDULER_FLOW";
            }
            else
            {
              role = "SCHEDULER_JOB";
            }
            obj.setTransformRole(role);
          }

          if( "SCHEDULER_FLOW".equalsIgnoreCase(role) )
          {
            returnList.add(obj);
          }
        }
    }
    else
    {
        while(i.hasNext())
        {
          JFJob obj = null;

          obj = (JFJob)i.next();

          /**
           * Only add the object if it is of the correct type.
           */

          String role = obj.getTransformRole();

          if( "SCHEDULER_JOB".equalsIgnoreCase(role) ||
              (obj.getJobActivities().size() == 0 && 
              "SCHEDULER_JOB_DELETE".equalsIgnoreCase(role)))
          {
            returnList.add(obj);
          }
        }
    }

    return returnList;
  }

	/**
	 * Deletes the flows and jobs whose transform role marks them for deletion.
	 * Failures are collected and thrown as one chained SchedulerException at the end.
	 * @throws RemoteException
	 * @throws MdException
	 * @throws SchedulerException
	 */
	public static void DestroyJFJobsMarkedForDeletion(MdObjectStore store, String repos) 
	throws SchedulerException, MdException, RemoteException {
		SchedulerException se = null;
		MdFactory factory = store.getFactory();

		String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW_DELETE']\" />";
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8584, selectXML);
		Object[] alist = list.toArray();
		for (int i=0; i < alist.length; i++){
			JFJob obj = (JFJob) alist[i];
			try { 
				DeployedFlow.delete(obj, factory); 
			}
			catch (MdException mde)	{
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException(obj.getName());
					neo.initCause(se);
					se = neo;
				}
			}
		}

		selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_JOB_DELETE']\" />";
		list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8584, selectXML);
		
		alist = list.toArray();
		for (int i=0; i < alist.length; i++){
			JFJob obj = (JFJob) alist[i];
			try { DeployedJob.delete(obj, factory); }
			catch (MdException mde)	{
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException(obj.getName());
					neo.initCause(se);
					se = neo;
				}
			}
		}
		if (se != null) {
			throw se;
		}
	}

	/**
	 * Resolves the scheduling server of the given component and deletes the flows and
	 * jobs marked for deletion.
	 * @param scomponent
	 * @param username
	 * @param password
	 * @param store
	 * @param repos
	 * @throws MdException
	 * @throws RemoteException
	 * @throws SchedulerException
	 */
	public static void DestroyJFJobsMarkedForDeletion(ServerComponent scomponent, 
			String username, String password, MdObjectStore store, String repos) 
	throws MdException, RemoteException, SchedulerException {
		if (scomponent != null) {
			Scheduler scheduler = getSchedulingServer(scomponent);
			SchedulerServerInfo info = scheduler.getServerComponent();
			DestroyJFJobsMarkedForDeletion(info, username, password, store, repos);
		} else {
			DestroyJFJobsMarkedForDeletion((SchedulerServerInfo) null, username, password, store, repos);
		}
	}
	
	public static void DestroyJFJobsMarkedForDeletion(SchedulerServerInfo info, 
			String username, String password, MdObjectStore store, String repos) 
	throws MdException, RemoteException, SchedulerException {
		SchedulerException se = null;
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW_DELETE']\" />" +
		"<Templates><JFJob><ComputeLocations/></JFJob></Templates>";
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8588, selectXML);
		
		Iterator<?> i = list.iterator();
		
		while(i.hasNext()){
			JFJob obj = (JFJob) i.next();
			try { 
				//selectively delete flows here based on computenodes.
				if (DeployedFlow.isFlowSubmitted(obj)) {
					try {
						ServerComponent sc = (ServerComponent)obj.getComputeLocations().get(0);
						if (info == null || sc.getId().compareTo(info.getId()) == 0) {
							Scheduler scheduler = getSchedulingServer(info, store);
							scheduler.makeConnection(username, 
									((password == null)? 
									null : 
									new SealedString(password)));
							DeployedFlow.delete(obj, factory, scheduler);
							scheduler.closeConnection();
						}
 					}
					catch (ArrayIndexOutOfBoundsException aioobe)
					{
						// no compute location: delete the metadata only
						DeployedFlow.delete(obj, factory);
					}
				} else {
					DeployedFlow.delete(obj, factory);
				}
			} catch (NullPointerException ex) {
				try {
					DeployedFlow.delete(obj, factory);
				} catch (MdException mde) {
					if (se == null) {
						se = new SchedulerException(obj.getName());
						se.initCause(mde);
					} else {
						SchedulerException neo = new SchedulerException(obj.getName());
						neo.initCause(se);
						se = neo;
					}
				}
			} catch(MdException mde) {
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException();
					neo.initCause(se);
					se = neo;
				}
			}
		}

		selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_JOB_DELETE']\" />";
		list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 
						8584, selectXML);
		
		i = list.iterator();
		
		while(i.hasNext())	{
			JFJob obj = (JFJob) i.next();
			try { DeployedJob.delete(obj, factory); }
			catch (MdException mde)	{
				if (se == null) {
					se = new SchedulerException(obj.getName());
					se.initCause(mde);
				} else {
					SchedulerException neo = new SchedulerException(obj.getName());
					neo.initCause(se);
					se = neo;
				}
			}
		}
		if (se != null) {
			throw se;
		}
	}

	/**
	 * Method will return the JFJob specified by jobId together with its
	 * associated steps, activities and jobs.
	 * @param jobId
	 * @param store
	 * @param repos
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<?> getJobNAssociates(String jobId, MdStore store, String repos) 
													throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@Id=" + searchLiteral(jobId) + "]\" />" 
				+ "<Templates>"
						+ "<JFJob><Steps/></JFJob>"
						+ "<TransformationStep><PredecessorDependencies/><Activities/></TransformationStep>"
						+ "<SyncStep><PredecessorDependencies/><SuccessorDependencies/><TriggeringEvents/><Transformations/></SyncStep>"
						+ "<TransformationActivity><Jobs/></TransformationActivity>"
						+ "<StepPrecedence><Properties/><Successors/></StepPrecedence>"
				+ "</Templates>";
		int flags = 532876;
		return factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
	}

	/**
	 * Returns the job with the given id.
	 * @param jobId string containing the job object id
	 * @param store
	 * @param repos string containing the running path
	 * @return the job referenced by the id, or null if there is none.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Job getAssociatedJob(String jobId, MdStore store, String repos) 
		throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@Id=" + searchLiteral(jobId) + "]\" />";
		int flags = 268444032;
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Job", flags, selectXML);
		
		if (list.size() > 0)
			return (Job)list.get(0);
		else
			return null;
	}
	
	/**
	 * Fetches the transformation with the given id.
	 * @param id
	 * @param store
	 * @param repos
	 * @return the transformation, or null if there is none.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Transformation getTransformation(String id, MdStore store, String repos) 
		throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = "<XMLSELECT search=\"*[@Id=" + searchLiteral(id) + "]\" />";
		int flags = 268444032;
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Transformation", flags, selectXML);
		
		if (list.size() > 0)
			return (Transformation)list.get(0);
		else
			return null;
	}

	public static List<FlowInfo> getSubmittedFlowInfos(MdObjectStore store, String repos) throws MdException, RemoteException, SchedulerException {
		return getSubmittedFlowInfos(null, store, repos);
	}

	public static List<FlowInfo> getSubmittedFlowInfos(List<FlowInfo> notscheduled, MdObjectStore store, String repos) throws MdException, RemoteException, SchedulerException {
		List<FlowInfo> flows = new ArrayList<FlowInfo>();
		List<DeployedFlow> dflows = new ArrayList<DeployedFlow>();

		String selectXML = "<XMLSELECT search=\"*[@TransformRole='SCHEDULER_FLOW']\"/>" +		"<Templates>" +
				"<JFJob>" +
					"<JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/>" +
					"<Steps/>" +		
					"<AssociatedJob/>" +
					"<SourceCode/>" +
					"<SourceSpecifications/>" +
				"</JFJob>" +
				"<TransformationActivity><Steps/></TransformationActivity>" +
				"<SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep>" +
				"<Event><Properties/></Event>" +
				"<TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep>" +
				"</Templates>";
		
		int flags = 532876;
		MdFactory factory = store.getFactory();
		List<?> jfjobList = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);
		
		int listsize = jfjobList.size();
		for (int i=0; i < listsize; i++){
			JFJob flow = (JFJob)jfjobList.get(i);
			try {
				dflows.add(new DeployedFlow(flow, store));
			} catch (RuntimeException e) {
				//This is to protect the retrieval of a good flow if another flow is bad.
			}
		}

		Iterator<DeployedFlow> i = dflows.iterator();
		
		while(i.hasNext()) {
			DeployedFlow flow = i.next();
			if(flow.isFlowSubmitted()) {
				flows.add(flow.getInfo());
			} else {
				if (notscheduled != null) {
					notscheduled.add(flow.getInfo());
				}
			}
		}
		
		return flows;
	}

	public static List<DeployedFlow> getSubmittedFlows(MdObjectStore store, String repos) throws MdException, RemoteException {
		List<DeployedFlow> flows = new ArrayList<DeployedFlow>();
		
		List<DeployedFlow> jfjobs = getFlowsInRepository(store, repos);
		Iterator<DeployedFlow> i = jfjobs.iterator();
		
		while(i.hasNext()) {
			DeployedFlow flow = i.next();
			if(flow.isFlowSubmitted()) {
				flows.add(flow);
			}
		}
		return flows;
	}

	public static List<DeployedFlow> getSubmittedFlows(List<DeployedFlow> notscheduled, MdObjectStore store, String repos) throws MdException, RemoteException {
		List<DeployedFlow> flows = new ArrayList<DeployedFlow>();
		
		List<DeployedFlow> jfjobs = getFlowsInRepository(store, repos);
		Iterator<DeployedFlow> i = jfjobs.iterator();
		
		while(i.hasNext()) {
			DeployedFlow flow = i.next();
			if(flow.isFlowSubmitted()) {
				flows.add(flow);
			} else {
				if (notscheduled != null) {
					notscheduled.add(flow);
				}
			}
		}
		
		return flows;
	}
	

	/**
	 * JFJob objects deployed by scheduler are based on the JFO metaobject
	 * located.
	 * The return from this function will be OMA objects!
	 * 
	 * @param store
	 *            MdObjectStore containing the required JFJobs.
	 * @param repos
	 *            containing the running path.
	 * @return JFJobs List of OMA objects of class JFJob
	 * @throws MdException,
	 *             RemoteException
	 */
	public static List<Object> getDeployedJobObjects(MdObjectStore store, String repos) 
			throws MdException, RemoteException {
		return __getDeployedJobs(0, store, repos, false);
	}
	
	public static List<Object> getDeployedJobs(MdObjectStore store, String repos, boolean displayOnly) 
			throws MdException, RemoteException {
		return __getDeployedJobs(2, store, repos, displayOnly);
	}

	/**
	 * Filters a list of JobInfo's down to the jobs that are not subflows.
	 * 
	 * @param listofJobInfoObjects
	 *            List of JobInfo objects originating from the OMA
	 * @return JobInfo objects that were JFJob's but were not listed as subflows.
	 * @throws MdException,
	 *             RemoteException
	 */
	public static List<JobInfo> getDeployedJobs(List listofJobInfoObjects) 
			throws MdException, RemoteException {
		List<JobInfo> returnList = new ArrayList<JobInfo>();
		int listsize = listofJobInfoObjects.size();
		for (int i=0; i < listsize; i++) {
			JobInfo job = (JobInfo) listofJobInfoObjects.get(i);
			if (!job.isSubflow()) {
				returnList.add(job);
			}
		}
		return returnList;
	}

	/**
	 * JFJob objects deployed by scheduler are based on the JFO metaobject
	 * located.
	 * 
	 * The return from this function will be deployedjob's !
	 * 
	 * @param store
	 *            MdObjectStore containing the required JFJobs.
	 * @param repos
	 *            containing the running path.
	 * @return JFJobs List of JFJob's
	 * @throws MdException,
	 *             RemoteException
	 */
	public static List<Object> getDeployedJobs(MdObjectStore store, String repos) 
			throws MdException,
		RemoteException {
		return __getDeployedJobs(1, store, repos, false);
	}

	/**
	 * Internal method for returning a list of JFJobs
	 * 
	 * @param returnType
	 *            0=> JFJob OMA object, 1=> deployedjob, 2=> JobInfo
	 * @param store
	 *            MdObjectStore containing the required JFJobs.
	 * @param repos
	 *            containing the running path.
	 * @return JFJobs List of JFJob's
	 * @throws MdException,
	 *             RemoteException
	 */
	private static List<Object> __getDeployedJobs(int returnType, MdObjectStore store, String repos, boolean displayOnly) 
			throws MdException,
		RemoteException {
		MdFactory factory = store.getFactory();
		String selectXML = 
			(displayOnly ? "<Templates>" +
							"<JFJob>" +
								"<TargetSpecifications/>" +
								"<Properties/>" + 
								"<Trees/>" +
							"</JFJob>"
						 :
							"<Templates>" +
							"<JFJob>" +
								"<ComputeLocations/>" +
								"<TargetSpecifications/>" +
								"<Properties/>" + 
								"<Trees/>" +
								"<AssociatedJob/>" +
								"<SourceCode/>" +
								"<SourceSpecifications/>" +
							"</JFJob>"
						) +
				"</Templates>";
		List<?> list = null;
		try {
			list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, 
						"JFJob", 
						8588, 
						selectXML);
		} catch (OutOfMemoryError error) {
			selectXML = "";
			list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, 
							"JFJob", 
							8584, 
							selectXML);
		}
		return __getDeployedJobs(returnType, list, displayOnly);
	}
	
	private static List<Object> __getDeployedJobs(int returnType, List<?> list, boolean displayOnly) 
			throws MdException,
		RemoteException {
		List<Object> returnList = new ArrayList<Object>();
		int listsize = list.size();
		for (int i=0; i < listsize; i++) {
			JFJob jfjob = (JFJob) list.get(i);
			// Keep only JFJob objects deployed as scheduler jobs
			String role = jfjob.getTransformRole();
			if ("SCHEDULER_JOB".equalsIgnoreCase(role)) {
				switch (returnType) {
				case 0:
					returnList.add(jfjob);
					break;
				case 1:
					try {
						returnList.add(new DeployedJob(jfjob));
					} catch (InvalidParameterException ex) {
						// The associated transformation may no longer exist;
						// such a job is skipped.
					}
					break;
				case 2:
					try {
						ServerComponent batchserver = CommandUtilities.getServerComponentForJob(jfjob);
						BatchServerInfo bsinfo = null;
						if (batchserver != null){
							bsinfo = getBatchServer(batchserver);						
						}
						else{
							bsinfo = new BatchServerInfo(null, -2, 0);
						}
						JobInfo info = new JobInfo(jfjob.getName(), jfjob.getId(), bsinfo);
						info.setDisplayOnly(true);
						Date d = DeployedJob.getDateCreated(jfjob);
						if (d != null) {
							GregorianCalendar ccal = new GregorianCalendar();
							ccal.setTime(d);
							info.setCreationDateDataBinding(ccal);
						}
						d = DeployedJob.getDateModified(jfjob);
						if (d != null) {
							GregorianCalendar mcal = new GregorianCalendar();
							mcal.setTime(d);
							info.setModifiedDateDataBinding(mcal);
						}
						Tree folder = DeployedJob.getFolder(jfjob);
						if (folder != null) {
							info.setLocation(getFolderLocation(folder));
							info.setLocationId(folder.getId());
						}
						info.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
						returnList.add(info);
					} catch (InvalidParameterException ex) {
						// The associated transformation may no longer exist;
						// such a job is skipped.
					}
					break;
				}
			}
		}
		return returnList;
	}
	
    private static String getSchedulerServerHash(String serverID, MdStore store) {
		return serverID + store.hashCode();
	}	

	/**
	 * Builds a quoted string literal for a search expression that is placed
	 * inside a double-quoted XML attribute.
	 */
	private static String searchLiteral(String value) {
		String v = String.valueOf(value);
		char quote = (v.indexOf('\'') < 0) ? '\'' : '"';
		if (v.indexOf(quote) >= 0) {
			throw new IllegalArgumentException("Value contains both quote characters: " + v);
		}
		String q = (quote == '"') ? "&quot;" : "'";
		StringBuilder sb = new StringBuilder(v.length() + 8).append(q);
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.append(q).toString();
	}

	/**
	 * Method used to fix old OMA jobs. Older server
	 * components are listed as JFJob objects but the TranformRole is not
	 * properly set to Scheduler. Therefore this method should be called every
	 * time a component loads a job from the repository.
	 * 
	 * @param job
	 * @return true if the job was changed
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static boolean fixOldJobObject(Job job) 
			throws RemoteException,
		MdException {
		boolean update = false;
		if (job != null) {
			if (job.getTransformRole().compareTo("SCHEDULER_JOB") == 0
					|| ((job.getTransformRole().compareTo("") == 0) && 
							(job.getJobActivities().size() == 0))) {
				if (job.getTransformRole().compareTo("") == 0) {
					job.setTransformRole("SCHEDULER_JOB");
					update = true;
				}
				if (job.getIsUserDefined() != 1 && job.getJobActivities().size() == 0) {
					job.setIsUserDefined(1);
					update = true;
				}
				if (job.getUsageVersion() < 1.) {
					job.setUsageVersion("1000000.0");
					update = true;
				}
			}
		}
		return update;
	}

	/**
	 * Returns the associated directories of the app server of a batch server.
	 * 
	 * @param batchserver
	 *            to be tested for a directory list
	 * @return list of directories if any exist for the specified ServerComponent,
	 *         otherwise it returns an empty list
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectoriesFromBatchServer(ServerComponent batchserver) 
		throws MdException, RemoteException {
		try {
			LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents().get(0);
			if (ls == null) {
				return new ArrayList<Object>();
			}
			ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
			if (sc == null) {
				return new ArrayList<Object>();
			}
			return getDirectories(sc);
		} catch (ArrayIndexOutOfBoundsException e) {
			return new ArrayList<Object>();
		}
	}
	
	/**
	 * Returns the associated directories of an app server.
	 * 
	 * @param appserver
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectories(ServerContext appserver) 
		throws MdException, RemoteException {
		List<Object> list = new ArrayList<Object>();
		
		AssociationList temp = appserver.getDataPackages();
		int listsize = temp.size();
		
		for (int i=0; i < listsize; i++) {
			if (temp.get(i) instanceof Directory) {
				list.add(temp.get(i));
			}
		}
		return list;
	}

	/**
	 * Returns associated directories (location) of the app server of a batch server,
	 * read from the server.
	 * 
	 * @param batchserver
	 * @return list of directories associated with the app server if any exist
	 *         for the specified ServerComponent, otherwise it returns an empty
	 *         list.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectoriesFromServer(ServerComponent batchserver)
			throws MdException, 
		RemoteException {
		try {
			LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents().get(0);
			if (ls == null) {
				return new ArrayList<Object>();
			}
			ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
			if (sc == null) {
				return new ArrayList<Object>();
			}
			return getDirectoriesFromServer(sc);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return new ArrayList<Object>();
		}
	}

	/**
	 * Returns associated directories of an app server, read from the server.
	 * 
	 * @param appserver
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getDirectoriesFromServer(ServerContext appserver)
			throws MdException, RemoteException {
		List<Object> list = new ArrayList<Object>();

		AssociationList temp = appserver.getDataPackages(true);
		int listsize = temp.size();
		
		for (int i=0; i < listsize; i++) {
			if (temp.get(i) instanceof Directory) {
				list.add(temp.get(i));
			}
		}
		return list;
	}

	/**
	 * This function returns a list of directories based on the name property of a directory.
	 * @param name
	 * @param store
	 * @param repos
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<?> getDirectoryList(String name, MdStore store, String repos) 
													throws MdException, RemoteException {
		MdFactory factory = store.getFactory();
		
		String selectXML = "<XMLSELECT search=\"*[@Name=" + searchLiteral(name) + "]\" />";
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, selectXML);
		
		return list;
	}	
	
	/**
	 * Returns list of the directory paths for a given app server.
	 * 
	 * @param batchserver
	 * @return List of DirectoryInfo objects containing the directory path for
	 *         the app server
	 * @throws MdException
	 * @throws RemoteException
	 */	
	public static List<DirectoryInfo> getDirectoryPaths(ServerComponent batchserver) 
			throws MdException,
		RemoteException	{
		List<DirectoryInfo> list = new ArrayList<DirectoryInfo>();
		
		List<Object> temp = getDirectoriesFromBatchServer(batchserver);
		int listsize = temp.size();
		for (int i=0; i < listsize; i++) {
			Directory dir = (Directory) temp.get(i);
			DirectoryInfo info = new DirectoryInfo(dir.getName(), dir.getDirectoryName());
			list.add(info);
		}
		return list;
	}	
	
	/**
	 * Returns list of the directory paths for a given app server, from the server.
	 * 
	 * @param batchserver
	 * @return List of DirectoryInfo objects containing the directory path for the
	 *         app server
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<DirectoryInfo> getDirectoryPathsFromServer(ServerComponent batchserver) 
			throws MdException,
		RemoteException	{
		List<DirectoryInfo> list = new ArrayList<DirectoryInfo>();
		
		List<Object> temp = getDirectoriesFromServer(batchserver);
		int listsize = temp.size();
		for (int i=0; i < listsize; i++) {
			Directory dir = (Directory) temp.get(i);
			DirectoryInfo info = new DirectoryInfo(dir.getName(), dir
					.getDirectoryName());
			list.add(info);
		}
		return list;
	}
	
	/**
	 * Returns directory for given path.
	 * 
	 * @param dirpath
	 *            directory path of directory to retrieve
	 * @param store
	 *            containing the directory
	 * @param repos
	 *            containing the running path.
	 * @return Directory if a match was found, otherwise null.
	 * @throws MdException,
	 *             RemoteException
	 */
	public static Directory getDirectoryFromPath(String dirpath, 
			MdStore store, String repos)
			throws MdException,
		RemoteException {
		//first check normalized form
		String normDirpath = CommandUtilities.normalizePath(dirpath, -1);
		String strSelect = "<XMLSELECT search=\"Directory[@DirectoryName="	+ searchLiteral(normDirpath) + "]\" />";
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);
		
		if (list.size() > 0)
			return (Directory) list.get(0);
		
		//now check path as given
		strSelect = "<XMLSELECT search=\"Directory[@DirectoryName="	+ searchLiteral(dirpath) + "]\" />";
		list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);

		if (list.size() > 0)
			return (Directory) list.get(0);
		
		return null;
	}
	
	/**
	 * Returns directory for given name.
	 * 
	 * @param dirname directory name of directory to retrieve
	 * @param store containing the directory
	 * @param repos containing the running path.
	 * @return Directory if a match was found, otherwise null.
	 * @throws MdException,
	 *             RemoteException
	 */
	public static Directory getDirectoryFromName(String dirname, MdStore store,
			String repos)
			throws MdException,
		RemoteException	{
		String strSelect = "<XMLSELECT search=\"Directory[@Name=" + searchLiteral(dirname) + "]\" />";
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);
		
		if (list.size() > 0)
			return (Directory) list.get(0);
		else
			return null;
	}	
	
	/**
	 * Returns directory for given directory path, compared in normalized form. 
	 * 
	 * @param dirname
	 * @param store
	 * @param repos
	 * @return Directory if a match was found, otherwise null.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Directory getDirectory(String dirname, MdStore store,	String repos)
			throws MdException,	RemoteException	{
		String normDirpath = CommandUtilities.normalizePath(dirname, -1);
		String strSelect = "<XMLSELECT search=\"*[@DirectoryName=" + searchLiteral(normDirpath) + "]\" />";
		MdFactory factory = store.getFactory();
		List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "Directory", 
			8584, strSelect);
		
		if (list.size() > 0)
			return (Directory) list.get(0);
		else
			return null;
	}	

  public static Directory getDirectory(DirectoryInfo dinfo, MdStore store, String repos)
      throws MdException, RemoteException
  {
    String strSelect = "<XMLSELECT search=\"Directory[@Name='"
        + dinfo.getName() + "']\" />";
    MdFactory factory = store.getFactory();
    Iterator<?> i = factory.getOMIUtil().getMetadataObjectsSubset(
        store, repos, "Directory", 8584, strSelect).iterator();
    while (i.hasNext())
    {
      Directory dir = (Directory) i.next();
      String path = CommandUtilities.normalizePath(dir.getDirectoryName(), -1);
      String temp = CommandUtilities.normalizePath(dinfo.getPath(), -1);
      if (path.compareTo(temp) == 0) return dir;
    }
    return null;
  } // getDirectory(DirectoryInfo dinfo, MdStore store, String repos)

  /**
   * Get the Directory object, given a path and batch server.
   * 
   * @param bsinfo
   *          the batch server
   * @param dirpath
   *          the directory path
   * @param store
   * @param repos
   * @return Directory
   */
  public static Directory getDirectory(BatchServerInfo bsinfo, String dirpath,
      MdStore store, String repos) throws MdException, RemoteException
  {
    ServerComponent batchserver = null;
    String strSelect = "<XMLSELECT search=\"*[@Id='"
        + bsinfo.getId()
        + "']\" /><Templates><ServerComponent><UsedByComponents/></ServerComponent><LogicalServer><UsedByComponents/></LogicalServer><ServerContext><DataPackages/></ServerContext></Templates>";
    MdFactory factory = store.getFactory();
    List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
        repos, "ServerComponent", 8588, strSelect);
    if (list.size() > 0)
    {
      batchserver = (ServerComponent) list.get(0);
      if (batchserver == null) return null;
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);
      if (ls == null) return null;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
      if (sc == null) return null;
      AssociationList temp = sc.getDataPackages();
      String normDirpath = CommandUtilities.normalizePath(dirpath, bsinfo
          .getOperatingSystem());
      int listsize = temp.size();
      for (int i = 0; i < listsize; i++)
      {
        if ((temp.get(i)) instanceof Directory)
        {
          Directory dir = (Directory) temp.get(i);
          String dirname = CommandUtilities.normalizePath(dir
              .getDirectoryName(), bsinfo.getOperatingSystem());
          if (dirname.compareTo(normDirpath) == 0) return dir;
        }
      } // for listsize
    } // size > 0
    return null;
  }

  /**
   * Get the Directory object, given the BatchServerInfo and the DirectoryInfo.
   * Falls back to looking the directory up by its id.
   * 
   * @param bsinfo
   * @param dinfo
   * @param store
   * @param repos
   * @return Directory
   */
  public static Directory getDirectory(BatchServerInfo bsinfo,
      DirectoryInfo dinfo, MdStore store, String repos) throws MdException,
      RemoteException
  {
    ServerComponent batchserver = null;
    String strSelect = "<XMLSELECT search=\"*[@Id='"
        + bsinfo.getId()
        + "']\" /><Templates><ServerComponent><UsedByComponents/></ServerComponent><LogicalServer><UsedByComponents/></LogicalServer><ServerContext><DataPackages/></ServerContext></Templates>";
    MdFactory factory = store.getFactory();
    List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
        repos, "ServerComponent", 8588, strSelect);
    if (list.size() > 0)
    {
      batchserver = (ServerComponent) list.get(0);
      if (batchserver == null) return null;
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);
      if (ls == null) return null;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);
      if (sc == null) return null;
      AssociationList temp = sc.getDataPackages();
      String normDirpath = CommandUtilities.normalizePath(dinfo.getPath(),
          bsinfo.getOperatingSystem());
      int listsize = temp.size();
      for (int i = 0; i < listsize; i++)
      {
        if (!(temp.get(i) instanceof Directory)) continue;
        Directory dir = (Directory) temp.get(i);
        if (dir.getName().compareTo(dinfo.getName()) == 0)
        {
          String dirpath = CommandUtilities.normalizePath(dir
              .getDirectoryName(), bsinfo.getOperatingSystem());
          if (dirpath != null && dirpath.compareTo(normDirpath) == 0)
            {
            return dir;
            }
        }
      } // for listsize
    }
    Directory dir = (Directory) store.getObject(dinfo.getId());
    return dir;
  }

  /**
   * Adds a Directory object to the ServerContext of the given batch server.
   * 
   * @param directory
   * @param batchserver
   * @return boolean Whether the Directory was added to the ServerContext.
   */
  public static boolean addDirectory(Directory directory,
      ServerComponent batchserver) throws MdException, RemoteException
  {
    try
    {
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);

      if (ls == null) return false;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);

      if (sc == null) return false;

      boolean rc = directory.getDeployedComponents().add(sc);
      directory.updateMetadataAll();

      return rc;
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return false;
    }
  }

  public static boolean okayToDelete(Directory directory)
  {
    String strTemplate = "<TEMPLATES><Directory><UsedByPackages/><Files/></Directory></TEMPLATES>";
    int flags = 8589;
    MdUtil util;
    boolean debugOn = false;
    try
    {
      MdFactory factory = MetaUtilities.getMdFactory(false);
      if (factory == null)
      {
        factory = directory.getObjectStore().getFactory();
      }
      util = factory.getUtil();
      debugOn = factory.getDebug();

      directory = (Directory) factory.getOMIUtil().getMetadataAllDepths(
          directory, new Vector(), new Vector(), strTemplate, flags);
      if ((directory.getUsedByPackages(true).size() <= 0)
          && (directory.getFiles(true).size() <= 0))
      {
        return true;
      }
      else
      {
        if (util != null)
        {
          util.printOutputln("okayToDelete()");
          util
              .printOutputln("  directory.getUsedByPackages:"
                  + directory.getUsedByPackages(true).toString());
          util.printOutputln("  directory.getFiles:"
              + directory.getFiles(true).toString());
        }
        else
        {
          if (debugOn)
          {
            System.err.println("okayToDelete()");
            System.err.println("  directory.getUsedByPackages:"
                + directory.getUsedByPackages(true).toString());
            System.err.println("  directory.getFiles:"
                + directory.getFiles(true).toString());
          }
        }
        return false;
      }

    }

    catch (NullPointerException ex)
    {
      if (debugOn) System.err.println("okayToDelete():" + ex.getMessage());
      return false;
    }

    catch (MdException ex)
    {
      if (debugOn) System.err.println("okayToDelete():" + ex.getMessage());
      return false;
    }
    catch (RemoteException ex)
    {
      if (debugOn) System.err.println("okayToDelete():" + ex.toString());
      return false;
    }

  }

  public static List getAssociatedObjects(Directory directory)
  {
    String strTemplate = "<TEMPLATES><Directory><UsedByPackages/><Files/></Directory></TEMPLATES>";
    int flags = 8589;
    boolean debugOn = false;
    try
    {
      MdFactory factory = MetaUtilities.getMdFactory(false);
      if (factory == null)
      {
        factory = directory.getObjectStore().getFactory();
      }
      debugOn = factory.getDebug();

      directory = (Directory) factory.getOMIUtil().getMetadataAllDepths(
          directory, new Vector(), new Vector(), strTemplate, flags);
      List list = new ArrayList();
      list.addAll(directory.getUsedByPackages(true));
      list.addAll(directory.getFiles(true));
      return list;
    }

    catch (NullPointerException ex)
    {
      if (debugOn) System.err
          .println("getAssociatedObjects():" + ex.getMessage());
      return null;
    }

    catch (MdException ex)
    {
      if (debugOn) System.err
          .println("getAssociatedObjects():" + ex.getMessage());
      return null;
    }
    catch (RemoteException ex)
    {
      if (debugOn) System.err
          .println("getAssociatedObjects():" + ex.getMessage());
      return null;
    }

  }

  /**
   * Given a ServerComponent object, return an ID that represents a
   * ServerContext
   * 
   * @param batchserver
   * @return String
   */
  public static String getServerContextID(ServerComponent batchserver)
      throws MdException, RemoteException
  {
    try
    {
      LogicalServer ls = (LogicalServer) batchserver.getUsedByComponents()
          .get(0);

      if (ls == null) return null;
      ServerContext sc = (ServerContext) ls.getUsedByComponents().get(0);

      if (sc == null) return null;
      return sc.getId();
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  }

  public static boolean setMdFactory(MdFactory factory)
  {
    // Keeps a single static factory that the other statics fall back to.

    m_defaultMdFactory = factory;

    return true;
  }

  public static MdFactory getMdFactory()
  {
    // First check if there is a context, and pull the factory from there.
    // Otherwise return the static object
    MetaUtilitiesContext context = MetaUtilitiesContextHolder
        .getMetaUtilitiesContext();
    if (context != null)
    {
      MdFactory factory = context.getDefaultMdFactory();

      if (factory != null) { return factory; }
    }

    return m_defaultMdFactory;
  }

  /**
   * Returns the Metadata Factory object used by all other objects. A factory
   * from the current context is preferred; otherwise the static factory is
   * used, created from the session or the workspace if not yet set.
   * 
   * @see MdFactory
   */
  public static MdFactory getMdFactory(boolean debug)
      throws RemoteException, MdException
  {
    MetaUtilitiesContext context = MetaUtilitiesContextHolder
        .getMetaUtilitiesContext();
    if (context != null)
    {
      MdFactory factory = context.getDefaultMdFactory();

      if (factory != null) { return factory; }
    }

    if (m_defaultMdFactory == null)
    {
      if (m_sessionContextInterface != null)
      {
        try
        {
          UserContextInterface user = m_sessionContextInterface
              .getUserContext();
          if (user != null)
          {
            OMIServer server = (OMIServer) user.getAuthServer();
            m_defaultMdFactory = server.getMdFactory();
            if (m_defaultMdFactory.getInstance() == null)
            {
              if (debug)
              {
                RuntimeException ex = new RuntimeException(m_bundle
                    .getString("MetaUtilities.MdFactory.Disposed.txt"));
                ex.printStackTrace();
              }
              m_defaultMdFactory = null;
            }
          }
        }
        catch (Exception e)
        {
          if (debug) e.printStackTrace();
          m_defaultMdFactory = null;
        }
      }
      else
      {
        IOMI iomi = MetadataWorkspace.getWorkspace().getCMRHandle();
        if (iomi != null)
        {
          m_defaultMdFactory = new MdFactoryImpl();
          m_defaultMdFactory.getConnection().setCMRHandle(iomi);
          if (debug)
          {
            m_defaultMdFactory.setDebug(true);
            m_defaultMdFactory.setLoggingEnabled(true);
            m_defaultMdFactory.getUtil().setOutputStream(System.out);
            m_defaultMdFactory.getUtil().setLogStream(System.out);
          }
          else
          {
            m_defaultMdFactory.setDebug(false);
            m_defaultMdFactory.setLoggingEnabled(false);
          }

        }
      }
    }
    else
    {
      if (m_defaultMdFactory.getInstance() == null)
      {
        if (debug)
        {
          RuntimeException ex = new RuntimeException(m_bundle
              .getString("MetaUtilities.MdFactory.Disposed.txt"));
          ex.printStackTrace();
        }
        m_defaultMdFactory = null;
      }
    }

    return m_defaultMdFactory;
  }

  /**
   * Get the MdFactory from the session context
   * 
   * @param session
   * @return the factory, or null if none is available or it has been disposed
   * @throws RemoteException
   * @throws MdException
   */
  public static MdFactory getMdFactory(SessionContextInterface session)
      throws RemoteException, MdException
  {

    if (session != null)
    {
      try
      {
        UserContextInterface user = session.getUserContext();
        if (user == null) return null;

        OMIServer server = (OMIServer) user.getAuthServer();
        if (server == null) return null;

        MdFactory factory = server.getMdFactory();

        if (factory.getInstance() != null)
        // if the connection is good, return it - otherwise fail out of here!
        {
          return factory;
        }
        else
        {
          if (MetaUtilities.isDebug())
          {
            RuntimeException ex = new RuntimeException(m_bundle
                .getString("MetaUtilities.MdFactory.Disposed.txt"));
            ex.printStackTrace();
          }
          return null;
        }
      }
      catch (Exception e)
      {
        if (MetaUtilities.isDebug())
        {
          e.printStackTrace();
        }
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the factory given by getMdFactory(boolean).
   * 
   * @return MdFactory
   * @throws MdException
   */
  public static MdFactory createNewFactory(boolean debug)
      throws RemoteException, MdException
  {
    return MetaUtilities.getMdFactory(debug);
  }

  /**
   * Return the default MdObjectStore.
   * 
   * @return the store, or null if no factory is available
   * @see MdObjectStore
   */
  public static MdObjectStore getDefaultStore()
  {
    MetaUtilitiesContext context = MetaUtilitiesContextHolder
        .getMetaUtilitiesContext();
    if (context != null)
    {
      MdObjectStore store = context.getDefaultMdObjectStore();

      if (store != null) { return store; }
    }

    try
    {

      if (m_defaultMdStore == null)
      {
        MdFactory factory = getMdFactory(isDebug());
        if (factory != null)
        {
          m_defaultMdStore = factory.createObjectStore(null,
              "METAUTILITIES");
        }
        else
        {
          // If factory is null
          if (LOGGER.isDebugEnabled() || isDebug())
          {
            String s = "METAUTILITIES: UNINITIALIZED WORKSPACE WARNING";
            if (LOGGER.isDebugEnabled())
            {
              LOGGER.debug(s);
            }
            else
            {
              System.out.println(s);
            }
          }
          m_defaultMdStore = null;
        }
      }
      return m_defaultMdStore;
    }
    catch (MdException ex)
    {
      return null;
    }
    catch (RemoteException ex)
    {
      return null;
    }

  }

  /**
   * Creates a new editable Root object that is derived from the Root object
   * passed into the method. It creates a new MetadataObjectStore, then calls
   * the second version of this method.
   * 
   * @param root
   *          the base root object from which the cloned object is derived.
   * @return the new editable Root object
   * @throws MdException
   */
  public static Root createNewEditableObject(Root root) throws MdException,
      RemoteException
  {
    MdFactory factory = root.getObjectStore().getFactory();
    MdObjectStore store = factory.createObjectStore(null,
        "createNewEditableObject");
    return MetaUtilities.createNewEditableObject(root, store);
  }

  /**
   * Creates a new editable Root object that is derived from the Root object
   * passed into the method and the given MetadataObjectStore object.
   * 
   * @param root
   *          the base root object from which the cloned object is derived
   * @param store
   *          the store in which the cloned object resides
   * @return the new editable Root object
   * @throws MdException
   */
  public static Root createNewEditableObject(Root root, MdObjectStore store)
      throws MdException, RemoteException
  {
    MdFactory factory = store.getFactory();
    Root editableObject = (Root) factory.createComplexMetadataObject(store,
        null, root.getName(), root.getCMetadataType(), root.getId(), null);

    Vector<String> attribs = new Vector<String>();
    Map metaAttrs = editableObject.getAttrs();
    Set attrSet = metaAttrs.keySet();

    Iterator iter = attrSet.iterator();
    while (iter.hasNext())
    {
      String strNext = (String) iter.next();

      if (!strNext.equalsIgnoreCase("ID"))
      {
        attribs.add(strNext);
      }
    }
    editableObject = (Root) factory.getOMIUtil().getMetadataAllDepths(
        editableObject, attribs, null, "",
        8);
    return editableObject;
  }

  /**
   * Creates a copy of the given metadata object in the given store
   * 
   * @param root
   *          the base root object from which the cloned object is derived
   * @param factory
   *          the factory that is used to create the object
   * @param store
   *          the store in which the cloned object resides
   * @return the new Root object
   * @throws MdException
   */
  public static Root createDupRemoteObject(Root root, MdFactory factory,
      MdObjectStore store) throws MdException, RemoteException
  {
    Root dupObject = (Root) factory.createComplexMetadataObject(store, null,
        root.getName(), root.getCMetadataType(), root.getId(), null);

    Vector<String> attribs = new Vector<String>();
    Map metaAttrs = dupObject.getAttrs();
    Set attrSet = metaAttrs.keySet();

    Iterator iter = attrSet.iterator();
    while (iter.hasNext())
    {
      String strNext = (String) iter.next();

      if (!strNext.equalsIgnoreCase("ID"))
      {
        attribs.add(strNext);
      }
    }

    dupObject = (Root) factory.getOMIUtil().getMetadataAllDepths(dupObject,
        attribs, null, "", 8);
    return dupObject;
  }

  /**
   * Function that creates a SAS Job object given various input parameters. The
   * input parameters are:
   * <UL>
   * <LI><b>String name</b> The name of the job to create.</LI>
   * <LI><b>String commonoptions</b> String of command line parameters acceptable
   * to the SAS Launch command to identify any common command line options.</LI>
   * <LI><b>String jobargs</b> SAS Arguments for the job.</LI>
   * <LI><b>MdObjectStore store</b> The store where you want the object
   * created.</LI>
   * <LI><b>String reposID</b> SAS Meta Repository ID for the job.</LI>
   * </UL>
   * The function will return a pointer to a new Job object if successful. If
   * failure, then an exception might be thrown or a null will be returned
   * when the job name is not valid.
   * 
   * @param name
   *          String of the member name of the job object.
   * @param commonoptions
   *          String of command line options applicable to the SAS Launch
   *          command
   * @param jobargs
   *          SAS Arguments for the job
   * @param store
   *          Metadata Object Store in which to store the new object.
   * @param reposID
   *          String of the repository ID to place this new object.
   * @return A pointer to the new Job object.
   */
  public static Job createJobObject(String name, String commonoptions,
      String jobargs, MdObjectStore store, String reposID)
      throws MdException, RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");
    // Check if Properties already contains "CommonArgs" and "CmdArgs".
    boolean commonArgsNotFound = true;
    boolean jobArgsNotFound = true;
    AssociationList properties = job.getProperties();
    int numprops = properties.size();
    for (int i = 0; i < numprops; i++)
    {
      Property property = (Property) properties.get(i);
      if (property.getPropertyName().equalsIgnoreCase("CommonArgs"))
      {
        property.setDefaultValue(commonoptions);
        commonArgsNotFound = false;
      }
      else if (property.getPropertyName().equalsIgnoreCase("CmdArgs"))
      {
        property.setDefaultValue(jobargs);
        jobArgsNotFound = false;
      }
    }
    // If "CommonArgs" is not found, add a new one
    if (commonArgsNotFound)
    {
      Property property = (Property) factory.createComplexMetadataObject(store,
          null, "CommonArgs", "Property", repos, null);
      property.setPropertyName("CommonArgs");
      property.setDefaultValue(commonoptions);
      property.setSQLType(12); // should be varchar
      properties.add(property);
    }
    // If "CmdArgs" is not found, add a new one
    if (jobArgsNotFound)
    {
      Property property = (Property) factory.createComplexMetadataObject(store,
          null, "CmdArgs", "Property", repos, null);
      property.setPropertyName("CmdArgs");
      property.setDefaultValue(jobargs);
      property.setSQLType(12); // should be varchar
      properties.add(property);
    }
    return job;
  } // createJobObject(String name, String commonoptions, String jobargs, MdObjectStore store, String reposID)

  public static Job createJobObject(String name, String commonoptions,
      MdObjectStore store, String reposID) throws MdException, RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");
    // Check if Properties already contains "CommonArgs".
    // If "CommonArgs" is not found, add a new one
    AssociationList properties = job.getProperties();
    int numprops = properties.size();
    for (int i = 0; i < numprops; i++)
    {
      Property property = (Property) properties.get(i);
      if (property.getPropertyName().equalsIgnoreCase("CommonArgs"))
      {
        property.setDefaultValue(commonoptions);
        return job;
      }
    }
    Property property = (Property) factory.createComplexMetadataObject(store,
        null, "CmdArgs", "Property", repos, null);
    property.setPropertyName("CommonArgs");
    property.setDefaultValue(commonoptions);
    property.setSQLType(12); // should be varchar
    properties.add(property);
    return job;
  } // createJobObject(String name, String commonoptions, MdObjectStore store, String reposID)

  public static Job createJobObject(String name, MdObjectStore store,
      String reposID, String description) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");

    job.setDesc(description);

    return job;
  } // createJobObject(String name, MdObjectStore store, String reposID, String description)

  public static Job createJobObject(String name, MdObjectStore store,
      String reposID) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_MISC_JOB");

    return job;
  } // createJobObject(String name, MdObjectStore store, String reposID)

  public static Job createUserWrittenJobObject(String name,
      File sourcefile, MdObjectStore store, String reposID)
      throws RemoteException
  {
    return createUserWrittenJobObject(name, sourcefile, null, store, reposID);
  }

  public static Job createUserWrittenJobObject(String name,
      File sourcefile, ServerComponent server, MdObjectStore store,
      String reposID) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Mark as user defined and set transform role
    job.setIsUserDefined(1);
    job.setTransformRole("SCHEDULER_MISC_JOB");
    if (sourcefile != null) job.setSourceCode(sourcefile);
    job.setPublicType("Job");
    job.setUsageVersion("1000000.0");

    return job;
  }

  public static Job createTerminalJobObject(String name,
      MdObjectStore store, String reposID) throws RemoteException
  {
    // Perform error check on job name
    if (!DeployedJob.isValidName(name))
    {
      return null;
    }
    MdFactory factory = store.getFactory();
    String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
    Job job = (Job) factory.createComplexMetadataObject(store, null, name,
        "Job", repos, null);
    // Set transform role
    job.setTransformRole("SCHEDULER_TERMINAL_JOB");
    return job;
  } // createTerminalJobObject(String name, MdObjectStore store, String reposID)

  /**
   * This returns a boolean result on whether the job is user written, or a SAS
   * Metadata supplied utility Job <br>
   * This is currently implemented by interrogating the custom attribute,
   * Job:IsUserDefined
   * 
   * @param job
   *          the object to check
   * @return boolean true if the object is a user defined object
   */
  public static boolean isUserWritten(Job job) throws RemoteException
  {
    if (job == null) { return false; }

    int value = job.getIsUserDefined();

    return (value == 1);

  } // isUserWritten(Job)


	/**
	 * Determines if a Job can be redeployed.
	 * 
	 * @param job A SCHEDULER_JOB job that should have been deployed through the API.
	 * @param codegen true if the job code is generated; such jobs are always redeployable.
	 * @return true if the Job can be redeployed else false.  
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static boolean isRedeployable(Job job, boolean codegen ) throws RemoteException, MdException{
		if (job == null) return false;
		
		if (codegen) return true;
		
		String role = job.getTransformRole();
		if (role.compareTo("SCHEDULER_JOB")==0 && job.getIsUserDefined() != 0) {
			if (job.getSourceCodes().size() > 0 ) { 
				return true;
			} else {
				return false;
			}
		} else  if(role.compareTo("SCHEDULER_TERMINAL_JOB") == 0){
			return true;
		} else if(role.compareTo("SCHEDULER_MISC_JOB") == 0){
			return false;
		} else if(role.compareTo("SCHEDULER_JOB_DELETE") == 0){
			return false;
		} 
		return false;
	}
	
	public static String NotRedeployableReason(Job job, boolean codegen) throws RemoteException, MdException {
		if (job == null) return m_bundle.getString("MetaUtilities.Error.Redeploy.MissingAssociatedJob.txt");
		String role = job.getTransformRole();
		if (role.compareTo("SCHEDULER_JOB")==0) {
			if (job.getSourceCodes().size() == 0) {
				if (job.getJobActivities().size() == 0) 
					return m_bundle.getString("MetaUtilities.Error.Redeploy.Not92Compatible.txt"); 
				return m_bundle.getString("MetaUtilities.Error.Redeploy.NotUserWrittenJob.txt");
			}
		} else if(role.compareTo("SCHEDULER_TERMINAL_JOB") == 0){
			return null;
		} else {
			if (!codegen) return m_bundle.getString("MetaUtilities.Error.Redeploy.UnknownType.txt"); 
		}
		return null;
	}
	
	/** 
	 * Set the source code for a user written job. This method 
	 * adds or replaces the source file for a job.
	 * 
	 * @param job
	 * @param sourcefile file containing the source code.
	 * @param role
	 * @param store
	 * @param repos
	 * @return
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static Job setSourceForUserWrittenJob(Job job, File sourcefile, String role, MdObjectStore store, String repos) throws RemoteException, MdException {
		return setSourceForUserWrittenJob(job, sourcefile, null, role);
	}
	/** 
	 * Set the source code for a user written job. This method 
	 * adds or replaces the source file for a job.
	 * 
	 * @param job
	 * @param sourcefile file containing the source code.
	 * @param server
	 * @param role
	 * @return  
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static Job setSourceForUserWrittenJob(Job job, File sourcefile, ServerComponent server, String role) throws RemoteException, MdException {

		job.setIsUserDefined(1);
		job.setTransformRole(role);
		if (sourcefile != null) {
			job.setSourceCode(sourcefile);
		} 

		return job;
	}
	/** 
	 * Set the source code for a user written job. This method 
	 * adds or replaces the source file for a job.
	 * 
	 * @param job
	 * @param sourcefile file containing the source code.
	 * @param server
	 * @param role
	 * @param store
	 * @param repos
	 * @return  
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static Job setSourceForUserWrittenJob(Job job, File sourcefile, ServerComponent server, String role, MdObjectStore store, String repos) throws RemoteException, MdException {
		
		job.setIsUserDefined(1);
		job.setTransformRole(role);
		if (sourcefile != null) {
			job.setSourceCode(sourcefile);
		} 

		return job;
	}
	/**
	 * Helper method to set the properties of a file object.
	 * 
	 * @param fileObj file object to set the properties on  
	 * @param filename fully qualified name of the file including the extionsion
	 * @param filepath directory path for the file 
	 * @param store store object for managing this metadata object. 
	 * @param reposId metadata repository URI
	 * @return this method awlays returns true; else throws an exception.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static boolean setFileSource(File fileObj, String filename, String filepath, MdObjectStore store, String reposId) throws RemoteException, MdException {
		if(filename != null) {
			Directory dir = null;
			if(filepath != null) {
				dir = getDirectoryFromPath(filepath, store, reposId);
				if(dir == null) {
					String dirname = filepath.substring(filepath.lastIndexOf("/")+1);
					String repos = reposId.length() > 8 ? reposId.substring(9) : reposId;
					dir = createDirectoryObject(dirname, store, repos);
					dir.setDirectoryName(filepath);
				}
			}
			if(filename.indexOf(".") >= 0) {
				fileObj.setFileName(filename.substring(0,filename.lastIndexOf('.')));
				fileObj.setFileExtension(filename.substring(filename.lastIndexOf('.')+1));
			} else {
				fileObj.setFileName(filename);
			}
			fileObj.getDirectories().clear();
			fileObj.getDirectories().add(dir);
		}
		return true;
	}
	
	/**
	 * Helper method to create a directory object
	 * @param dirname
	 * @param store
	 * @param reposID
	 * @return
	 * @throws RemoteException
	 */
	public static Directory createDirectoryObject(String dirname, MdObjectStore store,
			String reposID)throws RemoteException{
		MdFactory factory = store.getFactory();
		String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
		Directory dir = 
			(Directory)factory.createComplexMetadataObject(store, null, dirname, "Directory", repos, null);
		return dir;
	}
	
	// helper method to create a file object
	public static File createFileObject(String strFilename, Directory directory, MdObjectStore store,
			String reposID)
		throws RemoteException, MdException 
	{
		MdFactory factory = store.getFactory();
		String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
		File sourceFile = 
			(File)factory.createComplexMetadataObject
			(store, null, strFilename, "File", repos, null);
		sourceFile.setFileName(strFilename);
		if(directory != null) {
			sourceFile.getDirectories().add(directory);
		}
				
		return sourceFile;
	}
	
	// helper to create a source code file
	public static File createSourceCodeObject(String strFilename, Directory directory, MdObjectStore store,
			String reposID)
		throws RemoteException, MdException 
	{
		MdFactory factory = store.getFactory();
		String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;
		File source = 
			(File)factory.createComplexMetadataObject
			(store, null, strFilename, "File", repos, null);
		source.setFileName(strFilename);
		source.setIsARelativeName(1);
		source.setTextRole("SourceCode");
		source.getDirectories().add(directory);

		return source;
	}
	/**
	 * Helper to create a source code file.
	 * Note - this method takes a fully qualified filename.
	 * If the directory for this filename exists in metadata, the 
	 * new file is associated with it.
	 * @param strFilename fully qualified path name of a file.
	 * @param store object store used to construct this file.
	 * @param reposID repository ID for the new file object.
	 * @return a newly created file or null if the directory lookup fails.
	 * @throws RemoteException
	 */
	public static File createSourceCodeObject(String strFilename, MdObjectStore store,
			String reposID)
		throws RemoteException
	{
		MdFactory factory = store.getFactory();
		File source = null;
		String repos = reposID.length() > 8 ? reposID.substring(9) : reposID;

		// check to see if the filename is fully qualified
		// if so then check for the directory object associated with the filename.
		String dirpath = CommandUtilities.getDirnameForBatchServer(strFilename, null);
		if(dirpath != null) {
			Directory dir;
			try {
				dir = getDirectory(dirpath, store, reposID);
				if(dir != null) {
					String basename = CommandUtilities.getBasenameForBatchServer(strFilename, null);
					source = 
						(File)factory.createComplexMetadataObject
						(store, null, basename, "File", repos, null);	
					source.getDirectories().add(dir);						
				} else {
					if(isDebug()) {
						RuntimeException re = new RuntimeException("No Deployment Directory found for file: " + strFilename);
						re.printStackTrace();
					}
					source = 
						(File)factory.createComplexMetadataObject
						(store, null, strFilename, "File", repos, null);	
					
				}				
			} catch (MdException e) {
				if(isDebug()) {
					e.printStackTrace();
				}
			}
		} else {
			source = 
				(File)factory.createComplexMetadataObject
				(store, null, strFilename, "File", repos, null);	
		}
		
		if(source != null) {
			source.setFileName(strFilename);
			source.setIsARelativeName(1);
			source.setTextRole("SourceCode");
		}

		return source;
	}
	/**
	 * Get a formated string of the metadata created. 
	 * 
	 * @param metaObj
	 * @param localformat
	 * @return
	 * @throws RemoteException
	 */
	public static String getDateCreated(CMetadata metaObj, boolean localformat) throws RemoteException
	{
		String datemodified;
		if (localformat) {
			datemodified = getDateCreated(metaObj, Locale.getDefault());
		} else {
			datemodified = metaObj.getMetadataCreated();
		}
		return datemodified;
	}
	/**
	 * Get the date created as a Java date.
	 * @param metaObj the metadata object used to lookup the date.
	 * @return a java date
	 * @throws RemoteException
	 * @throws ParseException
	 */
	public static Date getDateCreated(CMetadata metaObj) throws RemoteException, ParseException {
		String gmt = metaObj.getMetadataCreated();
		DateFormat metaDate = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
		metaDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date jdate;
		jdate = metaDate.parse(gmt);
		return jdate;
	}
	/**
	 * Get a formated string of the metadata created. 
	 * 
	 * @param metaObj
	 * @param locale
	 * @return
	 * @throws RemoteException
	 */
	public static String getDateCreated(CMetadata metaObj, Locale locale) throws RemoteException
	{
		Date jdate;
		try {
			jdate = getDateCreated(metaObj);
			DateFormat dateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
			String localetime = dateTime.format(jdate);

			// java will format the offset on its own so no need to convert to it.
			SimpleDateFormat javadate = new SimpleDateFormat();
			javadate.applyPattern("Z");
			return messageString(m_bundle.getString("MetaUtilities.LocalTimeFormatWithGMTOffset.fmt"), 
					localetime,   javadate.format(jdate));
		} catch (ParseException ex) {
			//ignore exceptions - just send GM time.
		} catch (RuntimeException ex) {
			//ignore exceptions - just send GM time.
		}
		return metaObj.getMetadataCreated();
	}
	/**
	 * Get a formated string of the metadata modified. 
	 * This date is the date of the last top level update and does 
	 * not reflect changes to metadata of child objects.
	 * 
	 * @param metaObj
	 * @param localformat
	 * @return
	 * @throws RemoteException
	 */
	public static String getDateModified(CMetadata metaObj, boolean localformat) throws RemoteException
	{
		String datemodified;
		if (localformat) {
			datemodified = getDateModified(metaObj, Locale.getDefault());
		} else {
			datemodified = metaObj.getMetadataUpdated();
		}
		return datemodified;
	}
	/**
	 * Get the date modified as a java date. 
	 * This date is the date of the last top level update and does 
	 * not reflect changes to metadata of child objects.
	 * 
	 * @param metaObj
	 * @return
	 * @throws RemoteException
	 */
	public static Date getDateModified(CMetadata metaObj) throws RemoteException, ParseException {
		String gmt = metaObj.getMetadataUpdated();
		DateFormat metaDate = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
		metaDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date jdate;
		jdate = metaDate.parse(gmt);
		return jdate;
	}
	/**
	 * Get a formated string of the metadata modified. 
	 * This date is the date of the last top level update and does 
	 * not reflect changes to metadata of child objects.
	 * 
	 * @param metaObj
	 * @param locale
	 * @return
	 * @throws RemoteException
	 */
	public static String getDateModified(CMetadata metaObj, Locale locale) throws RemoteException
	{
		Date jdate;
		try {
			jdate = getDateModified(metaObj);
			DateFormat dateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
			String localetime = dateTime.format(jdate);

			// java will format the offset on its own so no need to convert to it.
			SimpleDateFormat javadate = new SimpleDateFormat();
			javadate.applyPattern("Z");
			return messageString(m_bundle.getString("MetaUtilities.LocalTimeFormatWithGMTOffset.fmt"), 
					localetime,   javadate.format(jdate));
		} catch (ParseException ex) {
			//ignore exceptions - just send GM time.
		} catch (RuntimeException ex) {
			//ignore exceptions - just send GM time.
		}
		return metaObj.getMetadataUpdated();
	}
	/**
	 * Get a formated string of the last date Modified from a list of metadata. 
	 * 
	 * @param metaObjs list of metadata objects to verify dates
	 * @param localformat
	 * @return date most recent date of all the elements in the list.
	 * @throws RemoteException
	 */
	public static String getDateModified(List metaObjs, boolean localformat) throws RemoteException
	{
		String datemodified;
		if (localformat) {
			datemodified = getDateModified(metaObjs, Locale.getDefault());
		} else {
			datemodified = getDateModified(metaObjs, null);
		}
		return datemodified;
	}
	/**
	 * Get the most recent metadata modified date of a list as a java date. 
	 * 
	 * @param metaObjs list of metadata objects to verify dates
	 * @return date most recent date of all the elements in the list.
	 * @throws RemoteException
	 */
	public static Date getDateModified(List metaObjs) throws RemoteException{
		DateFormat metaDate = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);

		Date jdate = null;
		for(int x=metaObjs.size()-1; x >=0; x--) { 
			CMetadata metaObj = (CMetadata)metaObjs.get(x);
			if(metaObj == null) continue;
			String gmt = metaObj.getMetadataUpdated();
			metaDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				Date tdate = metaDate.parse(gmt);
				if (jdate == null || tdate.after(jdate) ) {
					jdate = tdate;
				}
			} catch (ParseException e) {
				//ignore exceptions
			}

		}
		return jdate;
	}

	/**
	 * Get a formated string of the last date Modified from a list of metadata. 
	 * 
	 * @param metaObjs list of metadata objects to verify dates
	 * @param locale locale to format the date with, or null for the metadata format
	 * @return date most recent date of all the elements in the list.
	 * @throws RemoteException
	 */
	public static String getDateModified(List metaObjs, Locale locale) throws RemoteException
	{
		DateFormat metaDate = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
		
		Date jdate = getDateModified(metaObjs);
		if (locale != null) {
			try {
				DateFormat dateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
				String localetime = dateTime.format(jdate);

				// java will format the offset on its own so no need to convert to it.
				SimpleDateFormat javadate = new SimpleDateFormat();
				javadate.applyPattern("Z");
				return messageString(m_bundle.getString("MetaUtilities.LocalTimeFormatWithGMTOffset.fmt"), 
						localetime,   javadate.format(jdate));
			} catch (RuntimeException ex) {
				//ignore exceptions - just send GM time.
				return metaDate.format(jdate);
			} 
		}
		return metaDate.format(jdate);
	}
	/**
	 * Get the PropertyBundle resource bundle of the package of a class.
	 *
	 * @return ResourceBundle to use.
	 */
	public static ResourceBundle getMyResourceBundle(Class source)
	{
		Locale locale = Locale.getDefault();
		return getMyResourceBundle(source, locale);
	}
	/**
	 * Get the PropertyBundle resource bundle of the package of a class.
	 *
	 * @return ResourceBundle to use, or null if it cannot be loaded.
	 */
	public static ResourceBundle getMyResourceBundle(Class source, Locale locale)
	{  
		String strClassName = source.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		strClassName = strPackageName + ".PropertyBundle";
		ResourceBundle bundle;

		try {
			bundle = ResourceBundle.getBundle(strClassName, locale);
		} catch (Throwable e) {
			// fall back to PropertyResourceBundle
			try {
				bundle = PropertyResourceBundle.getBundle(strClassName, locale);
			} catch (Throwable any) {
				bundle = null;
			}
		}

		return bundle;
	}
	/**
	 * Routine to get an Image by its resource key
	 *
	 * @param bundle      ResourceBundle of the class to get the image for.
	 * @param skey         Key in the ResourceBundle
	 * @return ImageIcon of the skey, or null
	 */
	public static ImageIcon getImageIcon(ResourceBundle bundle, String skey)
	{
		String            sImagePath;
		ImageIcon     image = null;
		String          sDefaultPath;

		sImagePath = bundle.getString("ImageLocation.notrans") + bundle.getString(skey);
		/**
		 * First check if the image has alrerady been cashed
		 */
		image = m_ImageCache.get(sImagePath);
		if (image != null)
		{
				return image;
		}

		/**
		 * Then try to load the image from the class path.
		 */
		URL url;
		try
		{
		url = ClassLoader.getSystemClassLoader().getResource(sImagePath);
		image = new ImageIcon(url);
		} catch (java.lang.Exception e) {}


		/**
		 * Second try to get the default image.
		 */
		if (image==null)
		{
		sDefaultPath = "com/ralnoro/workspace/res/DefaultImage.gif";
		try {
			URL urlDefault;
			urlDefault = ClassLoader.getSystemClassLoader().getResource(sDefaultPath);
			image = new ImageIcon(urlDefault);
		} catch (java.lang.Exception e) { }
		}

		/**
		 * Save the Image for next time someone wants it.
		 */
		if (image!=null)
		m_ImageCache.put(sImagePath, image);

		return image;
	}
	/**
	 * Call the messageString method from MessageUtil
	 *
	 * @param pattern      Pattern of the message.
	 * @param parm1         First parameter.
	 * @return String of the message with all of the substitutions completed.
	 */
	public static String messageString(String pattern, Object parm1)
	{
		return MessageUtil.messageString(pattern, parm1);
	}
	/**
	 * Call the messageString method from MessageUtil
	 *
	 * @param pattern      Pattern of the message.
	 * @param parm1         First parameter.
	 * @param parm2         Second parameter.
	 * @return String of the message with all of the substitutions completed.
	 */
	public static String messageString(String pattern, Object parm1, Object parm2)
	{
		return MessageUtil.messageString(pattern, parm1, parm2);
	}
	/**
	 * Call the messageString method from MessageUtil
	 *
	 * @param pattern      Pattern of the message.
	 * @param parm1         First parameter.
	 * @param parm2         Second parameter.
	 * @param parm3         Third parameter.
	 * @return String of the message with all of the substitutions completed.
	 */
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3)
	{
		return MessageUtil.messageString(pattern, parm1, parm2, parm3);
	}
	/**
	 * Call the messageString method from MessageUtil
	 *
	 * @param pattern      Pattern of the message.
	 * @param parm1         First parameter.
	 * @param parm2         Second parameter.
	 * @param parm3         Third parameter.
	 * @param parm4         Fourth parameter.
	 * @return String of the message with all of the substitutions completed.
	 */
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3, Object parm4)
	{
		return MessageUtil.messageString(pattern, parm1, parm2, parm3, parm4);
	}
	/**
	 * Call the messageString method from MessageUtil
	 *
	 * @param pattern      Pattern of the message.
	 * @param parm1         First parameter.
	 * @param parm2         Second parameter.
	 * @param parm3         Third parameter.
	 * @param parm4         Fourth parameter.
	 * @param parm5         Fifth parameter.
	 * @return String of the message with all of the substitutions completed.
	 */
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5)
	{
		return MessageUtil.messageString(pattern, parm1, parm2, parm3, parm4, parm5);
	}
	/**
	 * Call the messageString method from MessageUtil
	 *
	 * @param pattern      Pattern of the message.
	 * @param parm1         First parameter.
	 * @param parm2         Second parameter.
	 * @param parm3         Third parameter.
	 * @param parm4         Fourth parameter.
	 * @param parm5         Fifth parameter.
	 * @param parm6         Sixth parameter.
	 * @return String of the message with all of the substitutions completed.
	 */
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5, Object parm6)
	{
		return MessageUtil.messageString(pattern, parm1, parm2, parm3, parm4, parm5, parm6);
	}
	/**
	 * 
	 * Check if a new predecessor for a job will cause ciruclar dependencies
	 * 
	 * @param flow The job that needs to have a new predecessor added
	 * @param id The new predecessor id
	 * @throws SchedulerException
	 * @throws InvalidParameterException Thrown if the new predecessor will cause circular logic.
	 */
	static public void checkCircularDependencies(FlowInfo flow, String id) throws InvalidParameterException, SchedulerException
	{
		try {
			checkCircularDependencies(flow, id, getMdFactory(false));
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		}
			
	}
	/**
	 * 
	 * Check if a new predecessor for a job will cause ciruclar dependencies
	 * 
	 * @param flow The job that needs to have a new predecessor added
	 * @param id The new predecessor id
	 * @param factory Factory to use to check the circular dependencies 
	 * @throws SchedulerException
	 * @throws InvalidParameterException Thrown if the new predecessor will cause circular logic.
	 */
	static public void checkCircularDependencies(FlowInfo flow, String id, MdFactory factory) throws InvalidParameterException, SchedulerException
	{
		MdObjectStore tempstore;
		try {
			tempstore = factory.createObjectStore(null, "checkCircularLogic");
			String repos = "A0000001." + flow.getId().substring(0,8);
			String path = DeployedFlow.hasCircularLogic(flow.getId(), id, tempstore, repos);
			tempstore.dispose();
			if (path != null) {
				throw new InvalidParameterException(path);
			}
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		}
		
	}
	public static EventListItem processWaitEvent(SyncStep step) throws MdException, RemoteException
	{
		AssociationList events = step.getTriggeringEvents();
		if (events.size() < 1)
			return null;
			
		Event event = (Event) events.get(0);
		if (event == null) {
			return null;
		}
		
		EventListItem entry = new EventListItem(event.getCondition());
		entry.addMetadataObject(step);
		entry.addMetadataObject(event);
		List list = step.getSuccessorDependencies();

		if (list.size() > 0) {
			entry.addMetadataObject((StepPrecedence) step.getSuccessorDependencies().get(0));
		}
		entry.putProperty("Type", "EventDependency");
		return entry;

	}
	
	public static EventListItem processJobEvent(StepPrecedence steppred, TransformationStep step)
		throws MdException, RemoteException
	{
		AssociationList dependentTransformations = step.getTransformations();
		DeployedJob dependentJob;
		
		try {
			dependentJob = new DeployedJob((JFJob) dependentTransformations.get(0));
		} catch (ArrayIndexOutOfBoundsException ex) {
			return null;	
		}
		
		JobEvent jobEvent = new JobEvent(dependentJob,steppred);
		String sDisplayDefinition = jobEvent.getDisplayDefinition();
		jobEvent.setDescription(steppred.getDesc());

		EventListItem entry = new EventListItem(sDisplayDefinition);
		
		entry.putProperty("JobEvent", jobEvent);
		entry.putProperty("Type", "JobDependency");
		
		entry.addMetadataObject(steppred);
		entry.addMetadataObject(step);

		return entry;

	}
	public static Property setStringProperty(Root metadata, String propName, MdFactory factory, MdObjectStore store, String value)
			throws MdException, RemoteException {
		Property prop = setProperty(metadata, propName, factory, store, value);
		if (prop != null) {
			prop.setSQLType(java.sql.Types.VARCHAR);
		}
		return prop;
	}
	public static Property setProperty(Root metadata, String propName, MdFactory factory, MdObjectStore store, String value)
			throws MdException, RemoteException {
		AssociationList properties = metadata.getProperties();
		Property property;
		int propsize = properties.size();
		for(int i=0; i<propsize; i++) {
			property = (Property)properties.elementAt(i);
			if(property.getPropertyName().equalsIgnoreCase(propName)) {
				property.setDefaultValue(value);
				return property;
			}
		}
		String repos = metadata.getRepositoryID();
		if(repos.length() > 8) {
			repos = repos.substring(9);
		}
		property = (Property)factory.createComplexMetadataObject(store, null, propName, "Property", repos, null);
		property.setPropertyName(propName);
		property.setDefaultValue(value);
		properties.add(property);
		return property;
	}
	
	/** 
	 * getProperty
	 * 
	 * This method will retrieve the value of a property of the given metadata object.
	 * 
	 * @param metadata the metadata object to find the property on
	 * @param propName the property name to use
	 * @return the String value of the requested property
	 * @throws MdException
	 * @throws RemoteException
	 */ 
	public static String getProperty(Root metadata, String propName)
			throws MdException, RemoteException {
		if (metadata == null) return null;
		AssociationList properties = metadata.getProperties();
		Property property;
		int propsize = properties.size();
		for(int i=0; i<propsize; i++) {
			property = (Property)properties.elementAt(i);
			if(property.getPropertyName().equalsIgnoreCase(propName)) {
				return property.getDefaultValue();
			}
		}
		return null;
	}
	public static Property getPropertyObject(Root metadata, String propName)
		throws RemoteException, MdException
	{
		AssociationList properties = metadata.getProperties();
		Property property;
		int propsize = properties.size();
		for(int i=0; i<propsize; i++) {
			property = (Property)properties.elementAt(i);
			if(property.getPropertyName().equalsIgnoreCase(propName)) {
				return property;
			}
		}
		return null;
	}
	/** 
	 * Return the Domain Name. 
	 * 
	 * It is possible this method could return null if 
	 * the default domain is used.
	 * 
	 * @param server SchedulerServerInfo object
	 * 
	 * @return Return the Authentication Domain name.
	 * 
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static String getDomain(SchedulerServerInfo server) throws MdException, RemoteException {
		ServerComponent sc;

		sc = getSchedulerServer(server);
		return getDomain(sc);
	}
	/** 
	 * Return the Domain Name. 
	 * 
	 * It is possible this method could return null if 
	 * the default domain is used.
	 * 
	 * @param server ServerComponent object
	 * 
	 * @return Return the Authentication Domain name.
	 * 
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static String getDomain(ServerComponent server) throws MdException, RemoteException {
		AssociationList connections;
		TCPIPConnection connection;
		AuthenticationDomain domain;
		
		connections = server.getSourceConnections();
		if(connections.size() < 1)  return null;	
		connection = (TCPIPConnection)connections.get(0);
		domain = connection.getDomain();
		if(domain != null) {
			return domain.getName();
		}
		return null;
	}
	/**
	 *  Get the Login Identity PasswordAuthentication object. 
	 *
	 * @param server ServerInfo object representing the server to login to.
	 * @return PasswordAuthentication object or null if it could not be found. 
	 * @throws SchedulerException if authentication fails then it is possible
	 * a SchedulerException will be thrown.
	 */
	public static PasswordAuthentication getLoginIdentity(SchedulerServerInfo server)
		throws SchedulerException {
		ServerComponent sc;
		try {
			MdFactory factory = getMdFactory();
			if (factory == null) {
				return null;
			}
			MdStore store = factory.createObjectStore(null,"getLoginIdentity");
			String repos = factory.getOMIUtil().getFoundationReposID();
			sc = getSchedulerServer(server, store, repos);
			return getLoginIdentity(sc);
		} catch (MdException ex) {
			return null;
		} catch (RemoteException ex) {
			return null;
		}
	}

	/**
	 * Returns the credentials to login to the server with.
	 * 
	 * @param server the server to login to
	 * @return the credentials, or null if none were found
	 * @throws SchedulerException
	 */
	public static PasswordAuthentication getLoginIdentity(ServerComponent server) throws SchedulerException {
		if(server == null) {
			return null;
		}
		final String MISSING_DOMAIN = "###MISSING_METADATA###";
		
		try {
			    // First see if there is a server specific credentials for this domain
			String domain = null;
			AssociationList connections = server.getSourceConnections();
			
			if(connections.size() < 1) {
				domain = MISSING_DOMAIN;
			} else {
				TCPIPConnection connection = (TCPIPConnection)connections.get(0);

				AuthenticationDomain authdomain = connection.getDomain();
				if ( authdomain != null )
				{
					domain = authdomain.getName();
				}
				else
				{
					domain = MISSING_DOMAIN;
				}
			}
			
			SessionContextInterface sessionContext = MetaUtilities.getSessionContext();
			if ( sessionContext != null )
			{
				UserContextInterface userContext = sessionContext.getUserContext();
				if ( userContext != null )
				{
					if ( domain.compareTo(MISSING_DOMAIN) == 0)
					{
						// look for primary id
						List identities = userContext.getIdentities();
						Iterator i = identities.iterator();
						while(i.hasNext()) {
							UserIdentityInterface uI = (UserIdentityInterface) i.next();
							if(uI.isPrimary())
							{
								return new PasswordAuthentication(uI.getPrincipal().toString(), uI.getCredential().toString().toCharArray());
							}
						}
					}
					else
					{
						UserIdentityInterface uI = userContext.getIdentityByDomain(domain==null?"":domain);
						if ( uI != null )
						{
							return new PasswordAuthentication(uI.getPrincipal().toString(), uI.getCredential().toString().toCharArray());
						}
					}
				}				
			}
			else if ( domain != null )
			{
				MdFactory cfactory = server.getObjectStore().getFactory();
				PasswordAuthentication pa = MdModelUtil.getCredential(cfactory, domain, MdModelUtil.getReposID(server.getId()));
				if ( pa != null )
				{
					return pa;
				}
			}
			
			// If not - use the credentials of the cached scheduler
			String key = getSchedulerServerHash(server.getId(), server.getObjectStore());
			Scheduler sch = m_schedulerCache.get(key);
			
			if(sch != null ) {
				SchedulerServerInfo sinfo = sch.getServerComponent();		
				if(sinfo.getUsername() != null && sinfo.getPassword() !=null) {
					return new PasswordAuthentication(sinfo.getUsername(), sinfo.getPassword().toCharArray());
				}
			}
			
				// If not - use whatever the OMA thinks the credential map is
			MdFactory cfactory = server.getObjectStore().getFactory();
			MdOMRConnection connection = cfactory.getConnection();
			Map credMap = connection.getCredentialMap();
			if ( credMap == null )
			{
				return null;
			}
			String userid = (String)credMap.get("Username");
			SealedString password = credMap.get("Password")==null?null:new SealedString((String)credMap.get("Password"));
			
			return new PasswordAuthentication(userid,password!=null?password.getCharacters():null);
		} catch(MdException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch(RemoteException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	public static PasswordAuthentication getLoginIdentityForGrid(SchedulerServerInfo ssi, 
			String username,
			MdStore store,
			String repos) throws SchedulerException {
		
		try {
			    // First see if there is a server specific credentials for this domain
			ServerComponent server = MetaUtilities.getSchedulerServer(ssi, store, repos);
			AssociationList connections = server.getSourceConnections();
			if(connections.size() < 1) {
				return null;
			}
			TCPIPConnection connection = (TCPIPConnection)connections.get(0);

			AuthenticationDomain domain = connection.getDomain();
			Login l = null;
			if ( domain != null )
			{
				List logins = domain.getLogins();
				Iterator i = logins.iterator();
				while(i.hasNext()) {
					l = (Login)i.next();
					if(l.getUserID().compareTo(username) == 0) {
						break;
					}
					l = null;
				}
				if ( l == null )
				{
					return null;
				}			
	
				if ( l.getPassword().equals("********") )
				{
					return null;
				}
				return new PasswordAuthentication(username, l.getPassword().toCharArray());
			}
			
			// No authentication domain to look in
			return null;			
		} catch(MdException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch(RemoteException ex){
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	/**
	 * Returns the credentials of the given user to login to the server with.
	 * 
	 * @param server the server to login to
	 * @param username the user to login as
	 * @return the credentials, or null if none were found
	 */
	public static PasswordAuthentication getLoginIdentity(ServerComponent server, String username) throws MdException, RemoteException{
		
		// First see if there is a server specific credentials for this domain

		SessionContextInterface sessionContext = MetaUtilities.getSessionContext();
		if ( sessionContext != null )
		{
			String domain = MetaUtilities.getDomain(server);

			UserContextInterface userContext = sessionContext.getUserContext();
			if ( userContext != null )
			{
				// look for user specified to match the owner id
				List identities = userContext.getIdentities();
				Iterator i = identities.iterator();
				while(i.hasNext()) {
					UserIdentityInterface uI = (UserIdentityInterface) i.next();
					if(uI.getDomain().equals(domain) && (uI.getPrincipal().equals(username) || uI.getResolvedUserName().equals(username)))
					{
						return new PasswordAuthentication(username, uI.getCredential().toString().toCharArray());
					}
				}
			}								
		}
		else
		{
			AssociationList connections = server.getSourceConnections();
			if(connections.size() < 1) {
				return null;
			}
					
					TCPIPConnection connection = (TCPIPConnection)connections.get(0);

					AuthenticationDomain domain = connection.getDomain();
					Login l = null;
					if ( domain != null )
					{
						List logins = domain.getLogins();
						Iterator i = logins.iterator();
						while(i.hasNext()) {
							l = (Login)i.next();
							if(l.getUserID().compareTo(username) == 0) {
								if ( l.getPassword().equals("********") )
								{
									return null;
								}
								return new PasswordAuthentication(username, l.getPassword().toCharArray());
							}
						}
					}
		}
		
					// No matching credentials found
					return null;			
				}
	
	public static PasswordAuthentication getLoginInformation(ServerComponent server) throws MdException, RemoteException {
			
			MdFactory cfactory = server.getObjectStore().getFactory();

			String sDomain = MetaUtilities.getDomain(server);
			
			if ( sDomain != null )
			{
				PasswordAuthentication pw = MdModelUtil.getCredential(cfactory, sDomain, MdModelUtil.getReposID(server.getId()));
				return pw;
			}
			
			return null;
		}

	/**
	 * Returns the login of the given user in the authentication domain of the server.
	 * 
	 * @param server the server to login to
	 * @param username the user to look for
	 * @return the login, or null if it isn't found or has a hidden password
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Login getLoginInfo(ServerComponent server, String username) throws MdException, RemoteException{
					
					AssociationList connections = server.getSourceConnections();
					if(connections.size() < 1) {
						return null;
					}
					
					TCPIPConnection connection = (TCPIPConnection)connections.get(0);

					AuthenticationDomain domain = connection.getDomain();
					Login l = null;
					boolean notFound = true;
					if ( domain != null )
					{
						List logins = domain.getLogins();
						Iterator i = logins.iterator();
						while(notFound && i.hasNext()) {
							l = (Login)i.next();
							if(l.getUserID().compareTo(username) == 0) {
								notFound = false;
							}
							if ( l.getPassword().equals("********") )
							{
								l = null;
							}
						}
					}
					if ( notFound )
					{
						l = null;
					}
		
				return l;
		}	
		
	/**
	 * Returns the single login in the authentication domain of the server,
	 * narrowed to the logins of the current person if the domain holds several.
	 * 
	 * @param server the server to login to
	 * @return the login, or null if there isn't exactly one or it has a hidden password
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static Login getLoginInfo(ServerComponent server) throws MdException, RemoteException{
				
				MdFactory cfactory = new MdFactoryImpl();

				IOMI iOMI = cfactory.getConnection().getCMRHandle();
				
				AssociationList connections = server.getSourceConnections();
				if(connections.size() < 1) {
					return null;
				}
				
				TCPIPConnection connection = (TCPIPConnection)connections.get(0);

				AuthenticationDomain domain = connection.getDomain();
				Login l = null;
				if ( domain != null )
				{

					List<Login> logins =new ArrayList<>();
					
					List lLoginsFromDomain = domain.getLogins();
					
					if ( lLoginsFromDomain.size() <= 1 )
					{
						logins.addAll(lLoginsFromDomain);
					}

					if ( logins.size() == 0 )
					{
						ISecurity iSec= null;
						
						if ( iOMI != null )
						{
							try {
								org.omg.CORBA.Object obj = iOMI._duplicate();
								ISecurity iSecurity = ISecurityHelper.narrow(obj);
								if(iSecurity == null) {
									throw new MdException(
											MetaUtilities.messageString(m_bundle.getString("MetaUtilities.UnableToConnectToServer.msg.fmt"), connection.getHostName()));
								}
								iSec= iSecurity;
								
							} catch(RuntimeException e) {
								throw new MdException(e);
							}						
						}						
						
						StringHolder returnStrHolder = new StringHolder();

						if ( iSec != null )
						{
							try {
								iSec.GetIdentity("", returnStrHolder);
							} catch ( InvalidCredHandle e ) {
								throw new MdException(e);
							} catch (GenericError e) {
								throw new MdException(e);
							} catch(RuntimeException e) {
								throw new MdException(e);
							}
						}

						Person iPerson = null;
						
						// if returnStrHolder.value wasnt UNKNOWN, assume it is a valid metadata object ID and try to find it
						String retValue = returnStrHolder.value;
						if( retValue != null && 
								!retValue.startsWith("UNKNOWN:") && 
								retValue.startsWith("OMSOBJ:")) {
							// strip off the ID portion
							String objid = returnStrHolder.value.substring(returnStrHolder.value.lastIndexOf('/') + 1);
							MdObjectStore store = (MdObjectStore)server.getObjectStore();
							MdFactory factory = store.getFactory();
							String name = "TEMPPERSON";

							iPerson = (Person)factory.createComplexMetadataObject( store
									, null, name, "Person", objid, null);
						}
						
						if ( iPerson != null )
						{
							List lLoginsFromPerson = iPerson.getLogins();
							for ( int i=0;i<lLoginsFromDomain.size();++i )
							{
								Login iLD = (Login)lLoginsFromDomain.get(i);
								for ( int j=0;j<lLoginsFromPerson.size();++j )
								{
									Login iLP = (Login)lLoginsFromPerson.get(j);
									if ( iLD.getId().equals(iLP.getId()) )
									{
										logins.add(iLP);
									}
								}
							}
						}
						else
						{
							logins.addAll(lLoginsFromDomain);
						}
					}
					
					if ( logins.size() == 1 )
					{
						l = logins.get(0);
						if ( l.getPassword().equals("********") )
						{
							l = null;
						}
					}
				}
	
			return l;
	}
	
	public static void setSessionContext(SessionContextInterface sessionContext) {
		m_sessionContextInterface = sessionContext;
		
		// Set the factory from the auth server of the user context
		try {
			UserContextInterface userContext = sessionContext.getUserContext();
			if ( userContext != null )
			{
				OMIServer server = (OMIServer)userContext.getAuthServer();
				MetaUtilities.setMdFactory(server.getMdFactory());
			}
			else
			{
				MetaUtilities.setMdFactory(null);
			}
		}
		catch (IllegalStateException e) {
			MetaUtilities.setMdFactory(null);
		} catch (RemoteException e) {
			MetaUtilities.setMdFactory(null);
		} catch (ServiceException e) {
			MetaUtilities.setMdFactory(null);
		}		
	}

	public static SessionContextInterface getSessionContext()
	{
		MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
		if ( context != null )
		{
			SessionContextInterface sessionContext = context.getDefaultSessionContext();
			if ( sessionContext != null ) 
			{
				return sessionContext;
			}
		}
		
		return m_sessionContextInterface;
	}
	
    public static UserContextInterface getUserContext()
    {
    	try {
			MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
			if ( context != null )
			{
				SessionContextInterface sessionContext = context.getDefaultSessionContext();
				if ( sessionContext != null ) 
				{
					return sessionContext.getUserContext();
				}
			}
    		if ( m_sessionContextInterface == null )
    		{
    			return null;
    		}
			return m_sessionContextInterface.getUserContext();
    	} catch (IllegalStateException e) {
			return null;
		} catch (RemoteException e) {
			return null;
		}    	
    }

    public static String getUserNameFromUCI(UserContextInterface uci) throws RemoteException, MdException
    {
    	if ( uci == null ) return null;
    	IdentityInterface identity = uci.getPerson();
    	if ( identity == null ) return null;
    	
        Object obj = identity.getRepositoryEntity();
        Identity person = null;
        
        if ( obj instanceof Identity )
        {
        	person = (Identity)obj;
        }
        else
        {
        	return null;     	
        }
        
        List l = person.getLogins();
        if( l.size() > 0 ){
            Login login = (Login)l.get(0);
            String userID = login.getUserID();
        	return userID;
        }
    	return null;
    }

	public static ResponsibleParty getResposibleParty(Person person, String role) throws RemoteException, MdException{

		// Uses first found responsible party
		
		AssociationList parties = person.getResponsibilities();
		Iterator iter = parties.iterator();
		while(iter.hasNext()) {
			Object element = iter.next();
			
			if(element instanceof ResponsibleParty) {
				ResponsibleParty party = (ResponsibleParty)element;
				
				if(party.getRole().equals(role)) {
					// must also check that the person is in the persons list
					if(party.getPersons().contains(person)) {
						return party;
					}
				}
			}
		}
		
		
		String rpName = person.getName();
		if(rpName.length() == 0){
			List logins = person.getLogins();
			if(logins.size() > 0){
				Login login = (Login)logins.get(0);
				
				rpName = login.getUserID();
			}
		}
		
		MdObjectStore store = (MdObjectStore)person.getObjectStore();
		MdFactory factory = store.getFactory();
		ResponsibleParty schedulerParty = (ResponsibleParty) factory.createComplexMetadataObject
						( 	store
							, null
							, rpName
							, "ResponsibleParty"
							, person.getRepositoryID());
		schedulerParty.setRole(role);
		
		AssociationList persons = schedulerParty.getPersons();
		persons.add(person);
		schedulerParty.setPersons(persons);
		
		return schedulerParty;
	}

	public static Person createPerson(String name, MdObjectStore store, String repos) throws RemoteException
	{
		Person person=null;
		MdFactory factory = store.getFactory();
		int flags = 8584;
		String selectXML ="<XMLSELECT search=\"*[@Name="+searchLiteral(name)+"]\"/>";
		try {
			List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store,
					repos, "Person", flags, selectXML);
			if (list.size() == 0) {
				person = (Person) factory.createComplexMetadataObject(
						store, null, name,
						"Person", repos, null);
			} else if (list.size() > 0) {
				person = (Person) list.get(0);
			}
		} catch (MdException e) {
			person = null;
		}
		return person;
	}
	
	/** Get the public identity group.
	 * 
	 * @param store look in this metadata store for it
	 * @param strReposId in this repository
	 * @return null if not found, or the IdentityGroup object
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static IdentityGroup getPublicGroup(MdStore store, String strReposId) 
		throws MdException, RemoteException {	
		
		return getIdentityGroup("PUBLIC", store, strReposId);
	}
	
	/** Simple utility to return an identity group when given the 
	 * name of that identity group.
	 * 
	 * @param name name of identity group to find
	 * @param store look in this metadata store for it
	 * @param strReposId in this repository
	 * @return null if not found, or the IdentityGroup object
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static IdentityGroup getIdentityGroup(String name, MdStore store, String strReposId) 
		throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		String publicIdentityOptions =
        "<XMLSELECT search=\"@Name = " + 
        	searchLiteral(name) + "\"/>";
		int flags = 268444032;
        List identityGroups = 
        	factory.getOMIUtil().getMetadataObjectsSubset(store, 
        			strReposId,
        			"IdentityGroup", 
        			flags, 
        			publicIdentityOptions, 
        			false);
        if (identityGroups.size() > 0) {
        	return (IdentityGroup) identityGroups.get(0);
        }
        
        return null;
	}
	
	/** Simple utility to return a permission when given the name of that permission
	 * and the type.
	 * 
	 * @param store the MdStore to search
	 * @param strReposId the reposids to search
	 * @param name the permission's name 
	 * @param type the permission's type
	 * @return the found permission object
     * @throws MdException
     * @throws RemoteException
	 */
	public static Permission getPermission(MdStore store, String strReposId, 
			String name, String type) 	throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		String permissionOptions =
        "<XMLSELECT search=\"@Name = " + 
        	searchLiteral(name) + " AND @Type =" + searchLiteral(type) + "\"/>";
		int flags = 268444032;
        List permissions = 
        	factory.getOMIUtil().getMetadataObjectsSubset(store, 
        			strReposId,
        			"Permission", 
        			flags, 
        			permissionOptions, 
        			false);
        if (permissions.size() > 0) {
        	return (Permission) permissions.get(0);
        }
        return null;
		
	}
	
	/** Returns the identity with the logical ID sent
	 * 
	 * @param store metadata store to search
	 * @param strReposId the ids to search
	 * @param identity the logical id of the identity
	 * @return the found identity
     * @throws MdException
     * @throws RemoteException
	 */
	public static Identity getIdentity(MdStore store, String strReposId, 
			String identity)  throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		String permissionOptions =
        "<XMLSELECT search=\"@Id = " +  searchLiteral(identity) + "\"/>";
		int flags = 268444048;
        List persons = 
        	factory.getOMIUtil().getMetadataObjectsSubset(store, 
        			strReposId,
        			"Identity", 
        			flags, 
        			permissionOptions, 
        			false);
        if (persons.size() > 0) {
        	return (Identity) persons.get(0);
        }        
        return null;
	}
    
	private static final List<String> SOFTWARETREES_LIST = new ArrayList<String>(1);
	static{		
		SOFTWARETREES_LIST.add("SoftwareTrees");
	}
	
	private static final List<String> SUBTREES_LIST = new ArrayList<String>(1);
	static{
		SUBTREES_LIST.add("SubTrees");
	}

	/** Search a node looking for a specific folder
	 * 
	 * @param node the node to search
	 * @param folder the folder to look for
	 * @return the found node or null if it isn't found
	 */
	public static FolderNode findNode(DefaultMutableTreeNode node, Tree folder){
		if(node instanceof FolderNode){
			FolderNode fnode = (FolderNode)node;
			Tree tfolder = (Tree)fnode.getUserObject();
			
			try {
				if(folder.getId().compareTo(tfolder.getId()) == 0){
					return fnode;
				}
				
				for(int x=0;x<fnode.getChildCount();x++){
					DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)fnode.getChildAt(x);
					
					FolderNode tnode = findNode(cnode, folder);
					if(tnode != null){
						return tnode;
					}					
				}
			} catch (RemoteException re) {
				return null;
			}
			
			return null;
		} else if(node instanceof RepositoryNode) {
			RepositoryNode rnode = (RepositoryNode)node;
			
			for(int x=0;x<rnode.getChildCount();x++){
				DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)rnode.getChildAt(x);
				
				FolderNode tnode = findNode(cnode, folder);
				if(tnode != null){
					return tnode;
				}					
			}
			return null;
		}
		
		for(int x=0;x<node.getChildCount();x++){
			DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)node.getChildAt(x);
			
			FolderNode tnode = findNode(cnode, folder);
			if(tnode != null){
				return tnode;
			}					
		}
		
		return null;
	}
	
	/** Gets the list of Trees that are contained directly by the 
	 * software component.
	 * 
	 * @param store the metadata store to search
	 * @param sc the software component
	 * @return the sorted list of trees
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List<Object> getRootFolders(MdObjectStore store, SoftwareComponent sc)
	throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		
		SoftwareComponent comp = (SoftwareComponent)
				factory.getOMIUtil().getMetadataAllDepths(store, 
				"SoftwareComponent", sc.getId(), null,
				SOFTWARETREES_LIST, "", 
				264, false);

		
		TreeSet treeset = new TreeSet<Object>(new CompareJOMAObjects());
		treeset.addAll(comp.getSoftwareTrees());	
        
       
        Object[] alist = treeset.toArray();        
        Vector<Object> list = new Vector<Object>();
        for(int i = 0; i < alist.length; i ++) {
        	list.add(alist[i]);
        }
        
        return list;		
	}
	
	public static List<Object> getSubFolders(MdObjectStore store, Tree tree)
	throws MdException, RemoteException {
		
		MdFactory factory = store.getFactory();
		
		Tree t = (Tree)factory.getOMIUtil().getMetadataAllDepths(
				store, "Tree", tree.getId(), null,
				SUBTREES_LIST, "", 
				264, false);		

		TreeSet treeset = new TreeSet<Object>(new CompareJOMAObjects());
		treeset.addAll(t.getSubTrees());	
        
       
        Object[] alist = treeset.toArray();        
        Vector<Object> list = new Vector<Object>();
        for(int i = 0; i < alist.length; i ++) {
        	list.add(alist[i]);
        }
        
        return list;		
	}
	
	/** Set the default folder for the OMR.
	 * 
	 * @param folder the default folder to use
	 */
	public static void setOMRDefaultFolder(String folder) {
		m_OMRDefaultFolder = folder;
	}
	
	public static String getOMRDefaultFolder() {
		return m_OMRDefaultFolder;
	}
	
	public static boolean isDebug()
	{
		String debug = System.getProperty("Debug");
	    return debug!=null;
	}

   /**
    * Checks the security policy regarding client-sent passwords in
    * metadata.  Returns 'true' if client-sent passwords are allowed in
    * metadata and 'false' if client-sent passwords are not allowed.
    */
   public static boolean isAllowPasswordCache() {
       try {
         int flags = 392;

         MdObjectStore objectStore = getDefaultStore();
         MdFactory factory = objectStore.getFactory();

         // Get references to the 'foundation' repository
         MdRepositoryUtil reposUtil = new MdRepositoryUtilImpl(factory);
         String repositoryFQID = reposUtil.getRepositoryIDFromName("foundation");

         // Get selected SoftwareComponent objects from repository
         String name = "SAS Application Infrastructure";
         String xmlSelect = "<XMLSELECT search=\"@Name = '" + name + "'\"/>";
         List softwareComponents = factory.getOMIUtil().getMetadataObjectsSubset
               (objectStore, repositoryFQID, "SoftwareComponent", flags, xmlSelect, false);

         int count = softwareComponents.size();
         if (count == 1) {
             SoftwareComponent sc = (SoftwareComponent)softwareComponents.get(0);

             // Check all propertySets for the 'Application Configuration' one.
             AssociationList list = sc.getPropertySets();
             Iterator it = list.iterator();
             while (it.hasNext()) {
                 Object obj = it.next();
                 if(obj instanceof PropertySet) {
                     PropertySet ps = (PropertySet)obj;
                     if (ps.getName().equals("Application Configuration")) {
                         // Check all properties for 'Policy.AllowClientPasswordStorage'
                         AssociationList plist = ps.getSetProperties();
                         Iterator it2 = plist.iterator();
                         while (it2.hasNext()) {
                             Object o = it2.next();
                             if (o instanceof Property) {
                                 Property p = (Property)o;
                                 if (p.getName().equals("Policy.AllowClientPasswordStorage")) {
                                     // Compare the default value ignoring case
                                     String v = p.getDefaultValue().toUpperCase();
                                     if(v.equals("TRUE")) {
                                        return true;
                                     } else {
                                        return false;
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
             // If no 'AllowClientPasswordStorage' property found, then return
             // "TRUE" by default.
             return true;
         } else {
             // If the wrong number of SoftwareComponents were found, just
             // assume client-sent passwords are allowed.
             return true;
         }
       } catch (RemoteException ex) {
           // Default to true if there was an error or exception
           return true;
       } catch (MdException e) {
           // Default to true if there was an error or exception
            return true;
       }
   }

   public static void setAppServerResource(boolean flag) {
       if (flag) {
     	  final String GRIDSERVER = "D7E796B4-654C-4ab3-B690-657EE79309FB";
     	   
     	  try {
     		  String repos = m_defaultMdFactory.getOMIUtil().getFoundationReposID();
     		  String strSelect ="<XMLSELECT search=\"*[@ClassIdentifier='" + GRIDSERVER + "']\" />";
     		  List<?> list = m_defaultMdFactory.getOMIUtil().getMetadataObjectsSubset(m_defaultMdStore, repos,
     				  "ServerComponent",
     				  8584, strSelect);
     		   if (list.size() > 0) {
     				m_LSFAppServerResource = true;
     			} else {
    				m_LSFAppServerResource = false;
     			}
     	  } catch (MdException ex) {
     		  m_LSFAppServerResource = false; 
     	  } catch (RemoteException ex) {
     		  m_LSFAppServerResource = false;
     	  }
       } else {
    	   m_LSFAppServerResource = false;
       }
   }

   public static boolean isAppServerResource() {
	   return m_LSFAppServerResource;
   }

   public static boolean isAppServerResource(MdStore store, String repos) {
    	final String GRIDSERVER = "D7E796B4-654C-4ab3-B690-657EE79309FB";
    	   
    	try {
    		 MdFactory factory = store.getFactory();
    		 
    		 String strSelect ="<XMLSELECT search=\"*[@ClassIdentifier='" + GRIDSERVER + "']\" />";
    		 List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos,
    				  "ServerComponent",
    				  8584, strSelect);
    		    if (list.size() > 0) {
    		            return m_LSFAppServerResource;
    		    } 	else 
    		            return false;
    	  } catch (MdException ex) {
  			return m_LSFAppServerResource;     		  
    	  } catch (RemoteException ex) {
 			return m_LSFAppServerResource;    	  
    	  } 
    }

   public static void setPortableTimeEvent(boolean flag) {
	   m_portableTimeEvent = flag;
   }

   public static boolean usePortableTimeEvent() {
       return m_portableTimeEvent;
   }
    
    /**
     * Returns the default folder.
     */
    public static Tree getDefaultFolder(MdObjectStore store, 
                                        String repos) 
        throws MdException, RemoteException, 
               NotFound, NoContext {
        
        return getFolder(m_OMRDefaultFolder,store, repos);
    }


    /** Returns a Tree object representing a Folder given the folder
     *  location within an OMR.
     */
    public static Tree getFolder(String name, MdObjectStore store, 
                                 String repos) 
        throws MdException, RemoteException, 
        NotFound, NoContext {

        if (name == null) {
            return null;
        }
        
        String folder = name;
        String path = "/";
        
        int lastslash = name.lastIndexOf("/");
        if (lastslash > -1) {
            folder = name.substring(lastslash + 1);
            path = name.substring(0, lastslash);
        }
        
        SASFolder sasfolder = new SASFolder(folder, path);
        return getFolder(sasfolder, store, repos);
    }

    public static Tree getFolder(SASFolder sasfolder, 
                          MdObjectStore store, String repos) 
        throws MdException, RemoteException, 
        NotFound, NoContext {
                
        int flags = 392;
        
        MdFactory factory = store.getFactory();
        Tree tree = null;
            
        if ((sasfolder.getLocation().compareTo
           (m_bundle.getString("MetaUtilities.MyFolder.Name.txt")) == 0) ||
           (sasfolder.getLocation().compareTo("/My Folder") == 0)) {
        
            String template = null;
            String user = null;
            
            MdOMRConnection connection = factory.getConnection();
            Identity identity = 
                connection.getIdentityOfUserConnected(store, repos);
            if (identity != null) {
                user = identity.getName();
            }
            
            tree = factory.getOMIUtil().getUserHomeFolder
                (store,user,"My Folder",template,flags);
            sasfolder.setLocation(getFolderLocation(tree));
        } else {            
            String name;        
            name = sasfolder.getName();
            name = name.substring(name.lastIndexOf("/") + 1);
        
            // Get selected Tree objects from repository
            String xmlSelect = "<XMLSELECT search=\"@Name = '" + name + "'\"/>";
        
            List<Tree> trees = new ArrayList<Tree>();
        
            Iterator iter = factory.getOMIUtil().getRepositories().iterator();
            while (iter.hasNext()) {
                String repository = ((CMetadata)iter.next()).getId();
                trees.addAll(factory.getOMIUtil().getMetadataObjectsSubset
                             (store, repository, "Tree", flags, xmlSelect, false));
            }
            
            int count = trees.size();
            for (int i = 0; i < count; i++) { 
                Tree nexttree = trees.get(i);
            
                String folderLocation = 
                    getFolderLocation (nexttree);
                if (folderLocation != null && 
                    folderLocation.compareTo(sasfolder.getLocation()) == 0) {
                    tree = nexttree;
                    break;
                }
            }
        
            if (tree == null) {
                //check if there are multiple folders that matched the criteria.
            
                if (count > 1) 
                {
                    String repname = getRepositoryName(repos);
                    if (repname == null || repname.length() == 0) {
                        repname = repos;
                    }
                    Object[] parms = {repname, sasfolder.toString()};
                    String msg = MessageFormat.format 
                        (m_bundle.
                         getString("MetaUtilities.Error.MultipleFolders.fmt"), 
                         parms);
                    
                    throw new NoContext(msg);                   
                } else {
                    NameComponent[] nameComponent = { 
                        new NameComponent(sasfolder.toString(),"Tree")};
                    
                    NotFound ex = new NotFound
                        (NotFoundReason.missing_node,                   
                         nameComponent);     
            
                    String repname = getRepositoryName(repos);
                    if (repname == null || repname.length() == 0) {
                        repname = repos;
                    }
                
                    Object[] parms = {repname, sasfolder.toString()};
                    String msg = MessageFormat.format 
                        (m_bundle.
                         getString("MetaUtilities.Error.MissingFolder.fmt"), parms);

                    NoContext nce = new NoContext(msg);
                    nce.initCause(ex);                       
                    throw nce;
                }
            }
        }
        return tree;
    }

    /** Creates a Folder tree associated with the supplied SoftwareComponent
     *  within its repository
     */
    public static Tree createFolder(SoftwareComponent sc,
                             String folder,
                             MdObjectStore objectStore) 
        throws RemoteException, MdException {
        
        final String BIP_FOLDER = "BIP Folder";
        MdFactory factory = objectStore.getFactory();
        
        // Create folder with specified name
        Tree tree = (Tree)factory.createComplexMetadataObject
            (objectStore, null, folder, "Tree", sc.getRepositoryID());
        
        // Define as BIP folder
        tree.setTreeType(BIP_FOLDER);
                    
        // Associate folder with SoftwareComponent
        tree.getSoftwareComponents().add(sc); 
        
        return tree;
    }
    
    public static boolean createDefaultFolder() 
        throws RemoteException, MdException {
            
        int index = "/Shared Data".lastIndexOf("/");
        if ( index > 0) {
            // not at top level of tree.   
            // Cannot create folder if there is folder
            // hierarchy involved.
            return false;
        }
        
        String folder = 
            "/Shared Data".substring
                ("/Shared Data".lastIndexOf("/") + 1);
        
        boolean created = false;
        boolean debug = isDebug();
        
        if (m_sessionContextInterface != null) {
            try {
                UserContextInterface user = 
                     m_sessionContextInterface.getUserContext();
                if (user != null) {
                    OMIServer server = (OMIServer)user.getAuthServer();
                    FolderInterface newfolder = 
                        server.getRootFolder().makeSubfolder( folder );
                    if (newfolder != null) {
                        newfolder.update();                
                        created = true;
                    } else {
                        if (debug) {
                            RuntimeException e = 
                                new RuntimeException("NO FOLDER");
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (debug) {
                        RuntimeException e = 
                            new RuntimeException("NO USERCONTEXT");
                        e.printStackTrace();
                    }
                } 
            } catch (Exception e) {
                if(debug) {
                    e.printStackTrace();
                }
                created = false;
            }
        }
        return created;
    }

    /** Returns a SoftwareComponent object with the Name value "BIP Service"
     *  within the specified Repository.
     */
    public static SoftwareComponent locateSoftwareComponent(String repositoryFQID, 
                                                            MdObjectStore objectStore)
        throws MdException, RemoteException {
        
        int flags = 392;
        
        MdFactory factory = objectStore.getFactory();
        
        final String OMR_NAME_BIP_SERVICE = "BIP Service"; 
        final String BIP_SERVICE_CLASSID = "E5F27790-2149-11D6-8828-AA0004006D06";
        
        // Get selected SoftwareComponent objects from repository
        String xmlSelect = "<XMLSELECT search=\"@ClassIdentifier = '" + 
                            BIP_SERVICE_CLASSID + "' and @Name = '" +           
                            OMR_NAME_BIP_SERVICE + "'\"/>";
        
        List softwareComponents = factory.getOMIUtil().getMetadataObjectsSubset
            (objectStore, repositoryFQID, "SoftwareComponent", flags, xmlSelect, false);
        
        int count = softwareComponents.size();
        if (count == 1) {
            return (SoftwareComponent)softwareComponents.get(0);
        } else {
            
            String name = getRepositoryName(repositoryFQID);
            if (name == null || name.length() == 0) {
                name = repositoryFQID;
            }    
            
            Object[] parms = {name};
            if (count == 0) {               
                String msg = MessageFormat.format
                    (m_bundle.
                     getString("MetaUtilities.Error.MissingBIP.fmt"), parms);
                throw new MdException(msg);
            } else {  
                String msg = MessageFormat.format
                    (m_bundle.
                     getString("MetaUtilities.Error.MultipleBIP.fmt"), parms);
                throw new MdException(msg);
            }
        }
    }

    public static String getFolderLocation(SASFolder finfo,
                                           MdObjectStore store, String repos)
        throws RemoteException, MdException {   
        
        try {
            Tree folder = getFolder(finfo.getName(), store, repos);
            return getFolderLocation(folder);
        } catch (NotFound e) {
            e.printStackTrace();
        } catch (NoContext e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFolderLocation(Tree folder)
        throws RemoteException, MdException {   
        
        ArrayList<String> folders = new ArrayList<String>();
        folders.add(0,folder.getName());
        Tree node = folder.getParentTree();
        while (node != null) {    
            folders.add(0,node.getName());
            node = node.getParentTree();
        }
        
        StringBuffer path = new StringBuffer();
        int numPaths = folders.size();
        for (int x = 0; x < numPaths; x++) {
            path.append("/");
            path.append(folders.get(x));
        }
        return path.toString();
    }
}
