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

/**
 * Metadata helper methods: constants, caches and helpers for validating, cleaning
 * and building names and batch server information.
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

}
