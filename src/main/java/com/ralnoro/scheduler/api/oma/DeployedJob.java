/*
 * Wraps a deployed scheduler job (a JFJob metadata object) together with the Job it points at, its
 * batch server component, and its source and JCL file objects, and keeps them in step with a
 * JobInfo model. Constructors either build a new JFJob from a Job or a JobInfo, or load an
 * existing one by id or by name, location and role; each one finishes by running validateData.
 * validateData sets bits in m_errorFlag and chooses a validation level that says whether a source
 * file, a JCL file or both are required. Settings such as run-as user, priority, resources and
 * command line are stored as named Property objects on the JFJob or on a flow's
 * TransformationStep, and shared private helpers read and write them. Changes stay in the metadata
 * store until commitChanges or updateChanges writes them out. delete removes the metadata and,
 * through a workspace server connection, the files on disk, and checkJCLGeneration builds JCL for
 * target OS 2 from a template on the server.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.sasprocs.submitSAS;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.CallbackCancelledException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.CurrentPackage.NoContext;

public class DeployedJob
{
	/**
	 * Localized message formats for the missing-object and invalid-object texts; static so the
	 * static property readers can also print messages.
	 */
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedJob.class);
	private static final Logger LOGGER = LogManager.getLogger(DeployedJob.class);

	/**
	 * The Job this deployment runs. It is null for flows, for the step constructor, or when the
	 * association cannot be read; errorConditions and setName fall back on it.
	 */
	private Job m_job;
	/**
	 * The deployed JFJob that holds every scheduler property. Most instance methods use it without
	 * a null check, so it must be set before they run; delete() sets it back to null.
	 */
	private JFJob m_jfjob;
	/**
	 * Set only by the step constructor or setLogicalJob; when it is non-null, getName, setName,
	 * getRole and getLogicalJob act on the step instead of the JFJob.
	 */
	private TransformationStep m_step = null;
	/**
	 * Factory and store come from the wrapped object's own store in _initialize, or are created
	 * fresh when that object has none; the instance property setters create new Property objects
	 * through them.
	 */
	private MdFactory m_factory;
	private MdObjectStore m_store;
	/**
	 * The eight-character repository part of an id, without the fixed prefix; methods that look up
	 * repository objects put "A0000001." back in front of it.
	 */
	private String m_reposID = null;
	/**
	 * Loaded lazily by getBatchServer when null; its class identifier and target OS decide
	 * m_val_level in validateData, setBatchServer and _setJobAndBatch.
	 */
	private ServerComponent m_batchserver;
	/**
	 * Used to add responsible parties and to connect to the workspace server; when it is null,
	 * delete and getFileService fall back to the session's user context.
	 */
	private UserContextInterface m_userContext = null;
	/**
	 * Cached file objects; they can lag behind the JFJob's associations until validateData,
	 * checkErrors, reevaluateErrors or refresh read them again.
	 */
	private File m_source = null;
	private File m_jcl = null;
	/**
	 * Directory path where checkJCLGeneration writes generated JCL; only the five-argument Job
	 * constructor and setDeploymentDirectory set it.
	 */
	private String m_deployDir = null;
	/**
	 * Filled by getLogFile with the names of matching log files; it is null until that method runs
	 * for the first time.
	 */
	private List<String> m_matchLogList = null;

	/**
	 * Generated JCL files use .jcl; when the command is too long, a file with the same base name
	 * and .in holds the command text, and delete removes both files.
	 */
	public final static String JCL_EXTENSION = ".jcl";
	public final static String CMD_EXTENSION = ".in";

	/**
	 * Validation levels: 0 checks neither file, 1 the source file, 2 the source and JCL files, 3
	 * only the JCL file. validateData, checkErrors and reevaluateErrors switch on these values.
	 */
	private final static int Validation_Normal = 0;
	private final static int Validation_RequiresSourceFile = 1;
	private final static int Validation_RequiresSource_N_JCL = 2;
	private final static int Validation_RequiresJCL = 3;

	/**
	 * Recomputed each time a batch server is set or loaded, so it follows the server and not the
	 * constructor that first set it.
	 */
	private int m_val_level = Validation_Normal;
	/**
	 * Bitwise OR of the error flags below; hasErrors, errorConditions and the getInfo methods read
	 * it.
	 */
	private int m_errorFlag = 0;

	/**
	 * Each flag is the low bit of its own hex digit. Its clear mask has a 1 in the low bit of
	 * every other digit and a 0 in its own, so ANDing the mask removes only that flag: 0x10011 &
	 * 0x11111101 gives 0x10001. A new flag placed anywhere except the low bit of an unused hex
	 * digit would be wiped by these masks.
	 */
	public final static int MISSING_TRANSFORMATION = 0x01;
	private final static int CLEAR_MISSING_TRANSFORMATION_ERROR = 0x11111110;

	public final static int MISSING_BATCH_SERVER = 0x10;
	private final static int CLEAR_MISSING_BATCH_SERVER_ERROR = 0x11111101;

	public final static int INVALID_SOURCE_FILE = 0x100;
	private final static int CLEAR_INVALID_SOURCE_FILE_ERROR = 0x11111011;

	public final static int INVALID_JCL_FILE = 0x1000;
	private final static int CLEAR_INVALID_JCL_FILE_ERROR = 0x11110111;

	public final static int INVALID_BATCH_SERVER = 0x10000;
	private final static int CLEAR_INVALID_BATCH_SERVER_ERROR = 0x11101111;

	/**
	 * The role that getResponsibleUser looks for first; the "Modified By" role below is only a
	 * fallback when no owner party is found.
	 */
	public static final String ResponsiblePartyRole = "Reporting_Scheduler_Job_Owner";
	public static final String ResponsiblePartyModifiedRole = "Modified By";

	/**
	 * Wraps an existing JFJob. The order matters: _initialize needs m_jfjob to find the store and
	 * repository, _setJobAndBatch needs m_factory for its association counts, and validateData has
	 * to run last so the flags describe the loaded state.
	 */
	public DeployedJob(JFJob djob) throws MdException, RemoteException
	{
		m_jfjob = djob;
		_initialize();
		_setJobAndBatch(false);
		validateData();
	}

	/**
	 * Passes a null flow name, so priority, run-as, resources and command line are applied to the
	 * JFJob itself and not to a flow step.
	 */
	public DeployedJob(JobInfo jobinfo, MdObjectStore store, String repos) throws MdException, RemoteException
	{
		this(jobinfo, null, store, repos);
	}

	/**
	 * Replaces every "%%JFJobID%%" token with the JFJob's FQID, so "-id %%JFJobID%%" becomes "-id
	 * " followed by that id. A null input returns null.
	 */
	public String replaceCommandLineArgs(String args) throws RemoteException {
		if (args == null) return null;

		// A new, unsaved JFJob has no permanent id yet, so the token is left in place.
		if (! m_jfjob.isNewObject()) {
			args = args.replace("%%JFJobID%%", m_jfjob.getFQID());
		}

		return args;
	}

	/**
	 * Builds a deployment from an edited JobInfo. A blank id creates a new Job and JFJob; any
	 * other id finds the existing JFJob and applies only the fields that changed. For a
	 * non-subflow job it then applies batch server, arguments, command line, source, JCL and
	 * owner. The JobInfo's id and batch server are written back to it.
	 */
	public DeployedJob(JobInfo jobinfo, String flowname, MdObjectStore store, String repos)
			throws MdException, RemoteException
	{
		// Adds the fixed repository prefix to the repository part of repos: "A0000001.B1234567"
		// (17 characters) becomes "B1234567" after substring(9) and then "A0000001.B1234567"
		// again, while an eight-character "B1234567" is used as it is.
		String reposID = "A0000001." + (repos.length() > 8 ? repos.substring(9) : repos);
		String fqid = jobinfo.getId();

		// A null or blank id means the job has never been deployed.
		if ((fqid == null) || (fqid.trim().length() == 0))
		{

			/* This means it is a NEW DEPLOYMENT */

			if (jobinfo.getSourceFile() != null)
			{
				/* Create source code file */
				Directory dir = MetaUtilities.getDirectory(jobinfo.getBatchServer(), jobinfo.getSourceDir().getPath(), store, reposID);
				// Looked up here only to find the target OS and the workspace server component
				// used when a user-written job is created from the original source file.
				ServerComponent batchserver = MetaUtilities.getBatchServerComponent(jobinfo.getBatchServer(), store, reposID);

				FileInfo originalSrcFile=jobinfo.getOriginalSourceFileDataBinding();
				if (originalSrcFile!=null)
				{
					int targetOS = CommandUtilities.getTargetOSForBatchServer(batchserver);
					String originalFile = CommandUtilities.createFullPath(originalSrcFile.getPath(), originalSrcFile.getName(), targetOS);

					File origSource = MetaUtilities.createFileObject(originalFile, dir, store, repos);

					ServerComponent sc = CommandUtilities.getWorkspaceServerComponentFromBatchServer(batchserver);

					// With an original source binding, a user-written Job is created that points
					// at that original file on the workspace server of this batch server.
					m_job = MetaUtilities.createUserWrittenJobObject(jobinfo.getName(), origSource, sc, store, repos);
				}
				else
				{
					// Without an original source binding, a plain Job object is created.
					m_job = MetaUtilities.createJobObject(jobinfo.getName(), store, repos);
				}

				/* Stored File Name with Extension */
				m_source = MetaUtilities.createFileObject(jobinfo.getSourceFile(), dir, store, repos);
			}
			else
			{
				/* Create job object */
				m_job = MetaUtilities.createJobObject(jobinfo.getName(), store, repos);
			}
			// Takes the first server that matches the requested type, and also the subtype when it
			// is above 0. No match leaves m_batchserver null, and validateData then reports
			// MISSING_BATCH_SERVER.
			List<?> batchservers = null;
			int batch_subtype = jobinfo.getBatchServerSubtype();
			if (batch_subtype > 0)
			{
				batchservers = MetaUtilities.getBatchServers(jobinfo.getBatchServerType(), batch_subtype, store, reposID);
			}
			else
			{
				batchservers = MetaUtilities.getBatchServers(jobinfo.getBatchServerType(), store, reposID);
			}

			if (batchservers.size() > 0)
			{
				m_batchserver = (ServerComponent) batchservers.get(0);
			}
			else
			{
				m_batchserver = null;
			}
			// m_jfjob is still null at this point, so _initialize takes the store and repository
			// id from the new m_job.
			_initialize();

			// Taking the session's user here makes createJFJobObject add the responsible parties
			// for that user.
			SessionContextInterface session = MetaUtilities.getSessionContext();
			if (session != null)
			{
				m_userContext = session.getUserContext();
			}
			createJFJobObject();
			// Writes the new JFJob's id back so the caller's JobInfo now names the created object.
			jobinfo.setId(m_jfjob.getId());

			try
			{
				// A folder that cannot be found is only printed; the JFJob then stays without a
				// folder.
				Tree folder = MetaUtilities.getFolder(jobinfo.getLocation(), store, reposID);
				setFolder(folder);
			}
			catch (NotFound nf)
			{
				m_factory.getUtil().printOutputln(nf.getLocalizedMessage());
			}
			catch (NoContext e)
			{
				m_factory.getUtil().printOutputln(e.getLocalizedMessage());
			}
		}
		else
		{
			// A blanked id still carries the id of its flow. The job is looked up by name inside
			// that flow first, then by name, location and role.
			if (ExportJobDefinition.isIdBlanked(fqid))
			{
				try
				{
					String tmp = ExportJobDefinition.getFlowIdFromBlankedJobId(fqid);

					// The flow is loaded together with its steps, activities and events, so that
					// getJobNamesList can map each job name to its id.
					JFJob flow = MetaUtilities.getJFJob(tmp,
						"<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><Steps/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>",
						store, reposID);

					if (flow != null)
					{
						HashMap<?,?> jobs =
							DeployedFlow
								.getJobNamesList(flow);

						if (jobs.containsKey(jobinfo.getName()))
						{
							// A name match inside the flow gives the real id; the JFJob is
							// reloaded by that id and the id is written back to the JobInfo.
							fqid = (String) jobs.get(jobinfo.getName());
							m_jfjob =
								MetaUtilities.getJFJob(fqid,
									"<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
									store, reposID);
							jobinfo.setId(fqid);
						}
						else
						{
							/* Search by name / location / role */
							m_jfjob =
								MetaUtilities.getJFJobByNameLocationRole(jobinfo.getName(), jobinfo.getLocation(),
									"SCHEDULER_JOB",
									"<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
									store, reposID);
							if (m_jfjob != null)
							{
								jobinfo.setId(m_jfjob.getId());
							}
						}
					}
					else
					{
						/* Search by name / location / role */
						m_jfjob =
							MetaUtilities.getJFJobByNameLocationRole(jobinfo.getName(), jobinfo.getLocation(),
								"SCHEDULER_JOB",
								"<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
								store, reposID);
						if (m_jfjob != null)
						{
							jobinfo.setId(m_jfjob.getId());
						}
					}
				}
				catch (SchedulerException ex)
				{
					/* Search by name / location / role */
					m_jfjob =
						MetaUtilities.getJFJobByNameLocationRole(jobinfo.getName(), jobinfo.getLocation(),
							"SCHEDULER_JOB",
							"<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
							store, reposID);
					if (m_jfjob != null)
					{
						jobinfo.setId(m_jfjob.getId());
					}
					else
					{
						// The failure is only printed, not thrown; m_jfjob stays null, and the
						// code below treats a null m_jfjob as having no job.
						RuntimeException e = new RuntimeException("Internal Error: " + fqid);
						e.printStackTrace();
					}
				}
			}
			else if (fqid.indexOf("$") > 0)
			{
				Exception ex = new Exception();
				store.getFactory().getUtil().printOutputln("Second initialization of " + jobinfo + ex.getStackTrace()[0].toString() + "\n" + ex.getStackTrace()[1].toString() + "\n" + ex.getStackTrace()[2].toString());
			}
			else if (!isInvalid(fqid))
			{
				/* Search by name / location / role */
				m_jfjob =
					MetaUtilities.getJFJobByNameLocationRole(jobinfo.getName(), jobinfo.getLocation(), "SCHEDULER_JOB",
						"<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
						store, reposID);
				if (m_jfjob != null)
				{
					jobinfo.setId(m_jfjob.getId());
				}
				else
				{
					RuntimeException e = new RuntimeException("Internal Error: " + fqid);
					// The stack frames are printed through the store's utility; no exception is
					// thrown, and m_jfjob stays null.
					store.getFactory().getUtil().printOutputln(e.getStackTrace()[0].toString() + "\n" + e.getStackTrace()[1].toString() + "\n" + e.getStackTrace()[2].toString());
				}
			}
			else
			{
				try {
					// Ids that isInvalid accepts (8 characters, or 17 with a dot at index 8) are
					// loaded directly by id.
					m_jfjob = MetaUtilities.getJFJob(fqid,
						"<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
						store, reposID);
				}
				catch (SchedulerException e) {
					RuntimeException ex = new RuntimeException("Internal Error: " + fqid);
					ex.initCause(e);
					ex.printStackTrace();
					m_jfjob = null;
				}
			}
			// If every lookup above failed, m_jfjob, m_job and m_step are all null, and
			// _initialize creates a fresh factory and store.
			_initialize();

			try
			{
				// The first associated Job. No association raises ArrayIndexOutOfBoundsException,
				// and the Job named in the JobInfo is then looked up and attached; a null m_jfjob
				// raises NullPointerException and leaves m_job null.
				m_job = (Job) m_jfjob.getAssociatedJobs().get(0);
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				DisplayInfo j = jobinfo.getJob();
				if (j != null) {
					m_job = MetaUtilities.getAssociatedJob(j.getId(), store, reposID);
					if (m_job != null) {
						m_jfjob.setAssociatedJob(m_job);
					}
					else {
						m_job = null;
					}
				}
				else {
					m_job = null;
				}
			}
			catch (NullPointerException ex)
			{
				m_job = null;
			}

			if (m_jfjob != null)
			{
				/* Set Name */
				if ( (jobinfo.getName() != null) && (jobinfo.getName().length() > 0))
				{
					if (!jobinfo.getName().equals(m_jfjob.getName()))
					{
						m_jfjob.setName(jobinfo.getName());
					}
				}
				/* Set Description */
				if ( (jobinfo.getDescription() != null) && (jobinfo.getDescription().length() > 0))
				{
					if (!jobinfo.getDescription().equals(m_jfjob.getDesc()))
					{
						m_jfjob.setDesc(jobinfo.getDescription());
					}
				}
			}
			else
			{
				if (MetaUtilities.isDebug())
				{
					RuntimeException e = new RuntimeException("Internal Error: " + jobinfo.toString());
					// This path uses m_factory, which _initialize has set to either the found
					// store or a new one.
					m_factory.getUtil().printOutputln(e.getStackTrace()[0].toString() + "\n" + e.getStackTrace()[1].toString() + "\n" + e.getStackTrace()[2].toString());
				}
			}

			// Subflows skip everything below: batch server, arguments, command line, files and
			// owner.
			if (!jobinfo.isSubflow())
			{
				/* Set Batchserver if changed */
				ServerComponent batchserver = CommandUtilities.getServerComponentForJob(m_jfjob);
				BatchServerInfo bsinfo = null;
				if (batchserver != null)
				{
					bsinfo = MetaUtilities.getBatchServer(batchserver);
				}
				else
				{
					bsinfo = new BatchServerInfo(null, -2, 0);
				}

				// Type -1 means the caller did not pick a server, so the stored server is kept and
				// reported back through the JobInfo.
				if (jobinfo.getBatchServerType() == -1)
				{
					m_batchserver = batchserver;
					jobinfo.setBatchServer(bsinfo);
				}
				else if (jobinfo.getBatchServer() != null && jobinfo.getBatchServer().getId() != null)
				{
					// A type or subtype change selects the first server of the new kind. The same
					// kind with a different id switches to that exact server. Otherwise the stored
					// server is kept.
					if ( (jobinfo.getBatchServer().getType() != bsinfo.getType())
						|| (jobinfo.getBatchServerSubtype() != bsinfo.getSubType()))
					{
						/* User changed batch server type or subtype */

						List<?> batchservers = null;
						int batch_subtype = jobinfo.getBatchServerSubtype();
						if (batch_subtype > 0)
						{
							batchservers = MetaUtilities.getBatchServers(jobinfo.getBatchServerType(), batch_subtype, store, reposID);
						}
						else
						{
							batchservers = MetaUtilities.getBatchServers(jobinfo.getBatchServerType(), store, reposID);
						}

						if (batchservers.size() > 0)
						{
							setBatchServer((ServerComponent) batchservers.get(0));
						}
						else
						{
							m_batchserver = null;
						}

					}
					else
					{
						if (jobinfo.getBatchServer().getId().compareTo(bsinfo.getId()) != 0)
						{
							batchserver = MetaUtilities.getBatchServerComponent(jobinfo.getBatchServer(), store, reposID);
							setBatchServer(batchserver);
						}
						else
						{
							/* Make sure its in memory */
							m_batchserver = batchserver;
						}
					}
				}
				/* Command line args */
                String jobArgs = getJobArgs();
                // A null stored value becomes "" so that equals can compare it below.
                if(jobArgs ==null) {
                    jobArgs ="";
                }
                String newJobArgs = jobinfo.getJobArgs();


			// No arguments in the JobInfo means keep the stored ones in a display-only view, and
			// clear them in an editable one. For example, stored "-a" with a null value while
			// editing gives "" and differs, so setJobArgs(null) stores a null default value.
			if (newJobArgs==null)
			{
					if (jobinfo.isDisplayOnly()) {
						newJobArgs = jobArgs;
					} else {
						newJobArgs = "";
					}

			}

                if (!jobArgs.equals(newJobArgs)) {
                    setJobArgs(jobinfo.getJobArgs());
                }

				
                // Encoded arguments follow the same keep-or-clear rule; the getter decrypts the
                // newest timestamped property, and the setter turns null into "" before
                // encrypting.
                String encodedArgs = getEncodedJobArgsProperty();
                if (encodedArgs == null) {
                    encodedArgs ="";
                }
                String newEncodedArgs = jobinfo.getEncodedArgs();
                if (newEncodedArgs == null) {
                    if (jobinfo.isDisplayOnly()) {
                        newEncodedArgs = encodedArgs;
                    } else {
                        newEncodedArgs = "";
                    }

				}
              
                if (!encodedArgs.equals(newEncodedArgs)) {
                    setEncodedJobArgsProperty(jobinfo.getEncodedArgs());
                }
				/* *** START *** Command execution details *** START *** */
				String jobcmd = jobinfo.getCommandLine();
				// Tokens are replaced before the comparison with the derived command line, so a
				// line that only differs by the id token is not stored as an override.
				jobcmd = replaceCommandLineArgs(jobcmd);
				
				// The command line the scheduler would derive by itself; an override property is
				// written only when the user's line differs from it.
				String cmdline = CommandUtilities.getCommandLine(m_jfjob, flowname);

				// With a flow name, priority, run-as, details, resources and command line go onto
				// this job's step inside that flow, not onto the JFJob.
				if ( (flowname != null) && (flowname.length() > 0))
				{
					/* Find the job in question */
					TransformationStep jobStep = null;

					// Looks for the step whose first activity's first job is a JFJob named
					// flowname. An exception on any step only skips that step, so a malformed step
					// never stops the search.
					List<AbstractTransformation> steps = m_jfjob.getSteps();
					int num = steps.size();
					for (int j = 0; j < num; j++)
					{

						TransformationStep step = (TransformationStep) steps.get(j);

						TransformationActivity ta = null;

						try {
							ta = (TransformationActivity) step.getActivities().get(0);
							AssociationList list = ta.getJobs();
							if (list.size() > 0) {
								JFJob flow = (JFJob) list.get(0);
								if ((flow != null) && (flowname != null) && (flow.getName().compareTo(flowname) == 0)) {
									jobStep = step;
									break;
								}
							}
						} catch (Exception e) {

						}
					}
					if (jobStep != null)
					{
						// -1 means no priority was chosen. An editable view then clears the stored
						// value, while a display-only view leaves it. Run-as, details and
						// resources below follow the same rule with null as "not chosen".
						int priority = jobinfo.getJobPriority();
						if (priority != -1)
						{
							/* User set a priority */
							setPriority(jobStep, priority);
						}
						else if (! jobinfo.isDisplayOnly())
						{
							/* clear the priority */
							clearPriority(jobStep);
						}
						String runas = jobinfo.getUserId();
						if (runas != null)
						{
							setRunAs(jobStep, runas);
						}
						else if (! jobinfo.isDisplayOnly())
						{
							clearRunAs(jobStep);
						}
						String details = jobinfo.getSchedulerProperties();
						if (details != null)
						{
							setSchedulingDetails(jobStep, details);
						}
						else if (! jobinfo.isDisplayOnly())
						{
							clearSchedulingDetails(jobStep);
						}
						String resource = jobinfo.getSchedulerResources();
						if (resource != null)
						{
							setResources(jobStep, resource);
						}
						else if (! jobinfo.isDisplayOnly())
						{
							clearResources(jobStep);
						}
						// An override is stored only when the line is non-empty and differs from
						// the derived one; an empty line leaves any existing property in place.
						if ( (jobcmd != null) && (jobcmd.length() != 0))
						{
							if (jobcmd.compareTo(cmdline) != 0)
							{
								setCmdLineProperty(jobStep, jobcmd);
							}
						}
					}
				}
				else
				{
					// Without a flow, the same settings go on the JFJob itself; scheduling details
					// are only kept on flow steps, so they are not written here.
					int priority = jobinfo.getJobPriority();
					if (priority != -1)
					{
						/* User set a priority */
						setPriority(m_jfjob, priority);
					}
					else if (! jobinfo.isDisplayOnly())
					{
						/* clear the priority */
						clearPriority(m_jfjob);
					}
					String runas = jobinfo.getUserId();
					if (runas != null)
					{
						setRunAs(m_jfjob, runas);
					}
					else if (! jobinfo.isDisplayOnly())
					{
						clearRunAs(m_jfjob);
					}
					String resource = jobinfo.getSchedulerResources();
					if (resource != null)
					{
						setResources(m_jfjob, resource);
					}
					else if (! jobinfo.isDisplayOnly())
					{
						clearResources(m_jfjob);
					}

					if ( (jobcmd != null) && (jobcmd.length() != 0))
					{
						if (jobcmd.compareTo(cmdline) != 0)
						{
							// A second derived line without a flow name; the override is written
							// only when the user's line differs from both lines. Whether a CmdLine
							// property already exists only changes the debug output, because both
							// branches write it.
							String cmdline2 = CommandUtilities.getCommandLine(m_jfjob,null);
							if ((jobcmd != null) && (jobcmd.compareTo(cmdline2) != 0))
							{
								if (getCmdLineProperty(m_jfjob) != null)
								{
									setCmdLineProperty(m_jfjob, jobcmd);
								}
								else
								{
									if (MetaUtilities.isDebug())
									{
										System.err
											.println("No flow context, command-line does not match derived command-line, and job was not deployed with a property.");
										System.err
											.println("Redeploy will be necessary to change the command-line in the future.");
									}
									/*
									 * Setting property, but scheduler will not use it.
									 * 
									 * User will need to redeploy the flow at some point in time.
									 */
									setCmdLineProperty(m_jfjob, jobcmd);
								}
							}
						}
					}
				}

				/* *** END *** Command execution details *** END *** */

				/* Check source code */
				m_source = getSourceCode();

				// A null source file clears only the cached m_source; the JFJob's source
				// association is not changed here.
				if (jobinfo.getSourceFile() == null)
				{
					/* User wants to delete the source file */
					m_source = null;
				}
				else
				{
					// Rebuilds the stored name with its extension for the comparison: file name
					// "run" with extension "txt" gives "run.txt", and an empty extension leaves
					// "run".
					String srcName = (m_source != null) ? m_source.getFileName() : null;
					String srcExt = (m_source != null) ? m_source.getFileExtension() : null;
					if ( (srcName != null) && (srcExt != null) && (srcExt.length() > 0))
					{
						srcName += "." + srcExt;
					}
					if ( (m_source != null) && (jobinfo.getSourceFile().compareTo(srcName) == 0))
					{
						/* check the directory */
						DirectoryInfo dinfo = jobinfo.getSourceDir();
						Directory dir1 =
							MetaUtilities.getDirectory(jobinfo.getBatchServer(), ( (dinfo != null) ? dinfo.getPath() : ""),
								store, reposID);
						// The directory from the JobInfo cannot be resolved, so both this object
						// and the JobInfo are marked with a source file error.
						if (dir1 == null)
						{
							if (MetaUtilities.isDebug())
							{
								RuntimeException rte =
									new RuntimeException(
										MetaUtilities.messageString(m_bundle.getString("DeployedJob.InvalidRequiredObject.SourceDir.fmt"),
											m_jfjob.getName()));
								System.out.println(rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n" + rte.getStackTrace()[1].toString() + "\n" + rte.getStackTrace()[2].toString());
							}
							m_errorFlag |= INVALID_SOURCE_FILE;
							jobinfo.setError();
						}
						else
						{
							try
							{
								// The directory list is replaced only when its first entry has a
								// different id. An empty list raises
								// ArrayIndexOutOfBoundsException, and the list is then set to the
								// resolved directory.
								Directory dir2 = (Directory) m_source.getDirectories().get(0);
								if (dir1.getId().compareTo(dir2.getId()) != 0)
								{
									List<Directory> list = m_source.getDirectories();
									list.clear();
									list.add(dir1);
								}
							}
							catch (ArrayIndexOutOfBoundsException ex)
							{
								List<Directory> list = m_source.getDirectories();
								list.clear();
								if (dir1 != null)
								{
									list.add(dir1);
								}
							}
						}
					}
					else
					{
						/* Source File is not one we know about */
						Directory dir =
							MetaUtilities
								.getDirectory(jobinfo.getBatchServer(), jobinfo.getSourceDir().getPath(), store, reposID);
						// A file name not seen before gets a new File object; setSourceCode
						// replaces the JFJob's source codes and resets the validation level.
						setSourceCode(MetaUtilities.createFileObject(jobinfo.getSourceFile(), dir, store, repos));
					}

					// An original source binding also updates the user-written source recorded on
					// the Job itself.
					if (jobinfo.getOriginalSourceFileDataBinding()!=null)
					{
						/* We are creating a UserWrittenSourceCode for the related job in Info */
						FileInfo original= getSourceCodes(jobinfo.getJob(),store,reposID);
						FileInfo newfile = jobinfo.getOriginalSourceFileDataBinding(); 
						Boolean nameChanged=false;
						Boolean pathChanged=false;
						// A null original, or a null path or name on either side, raises
						// NullPointerException and is treated as unchanged; a null original still
						// leads to creation below.
						try {
							pathChanged= !(newfile.getPath().compareTo(original.getPath()) == 0);
							nameChanged= !(newfile.getName().compareTo(original.getName()) == 0);
						}
						catch(NullPointerException npe)
						{
							pathChanged=false;
							nameChanged=false;
							if (MetaUtilities.isDebug())
									m_jfjob.getObjectStore().getFactory().getUtil().printOutputln("DeployedJob: SOURCEFILE NOT SET");
						}
						// A new File object is created only when the Job has no source yet or the
						// path or name changed; setSourceCodes then replaces the Job's File
						// entries.
						if ((original==null) ||pathChanged || nameChanged) 
						{
							Directory dir =
								MetaUtilities
									.getDirectory(jobinfo.getBatchServer(), newfile.getPath(), store, reposID);
							File neoOrig =	MetaUtilities.createFileObject(newfile.getName(), dir, store, repos);
							setSourceCodes( jobinfo.getJob(), neoOrig,store,reposID);	
						}
						
					}
				}

				/* Check JCL */
				m_jcl = getJCL();

				// A null JCL clears only the cached m_jcl; the JFJob's JCL association is not
				// changed here.
				if (jobinfo.getJCL() == null)
				{
					/* User wants to delete the JCL */
					m_jcl = null;
				}
				else if ( (m_jcl != null) && (jobinfo.getJCL().compareTo(m_jcl.getFileName()) == 0))
				{
					/* check the directory */
					BatchServerInfo batch = jobinfo.getBatchServer();
					// Normalized for the server's OS, then cut at the last "/": "/jobs/run.jcl"
					// gives "/jobs". A value with no "/" (or one only at index 0) is used whole as
					// the directory path.
					String path =
						CommandUtilities.normalizePath(jobinfo.getJCL(), batch.getOperatingSystem());
					int index = path.lastIndexOf("/");
					if (index > 0)
					{
						path = path.substring(0,index);
					}
					Directory dir1 = MetaUtilities.getDirectory(batch, path, store, reposID);
					try
					{
						// As with the source file, the directory list is replaced only when its
						// first entry differs; an empty list raises ArrayIndexOutOfBoundsException
						// and is then filled with the resolved directory.
						Directory dir2 = (Directory) m_jcl.getDirectories().get(0);
						if (dir1.getId().compareTo(dir2.getId()) != 0)
						{
							List<Directory> list = m_jcl.getDirectories();
							list.clear();
							list.add(dir1);
						}
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
						List<Directory> list = m_jcl.getDirectories();
						list.clear();
						list.add(dir1);
					}
				}
				else
				{
					/* JCL file is not one we know about */
					BatchServerInfo batch = jobinfo.getBatchServer();
					// Splits the normalized value at the last "/": "/deploy/job1.jcl" gives
					// directory "/deploy" and file "job1.jcl", while "job1.jcl" or "/job1.jcl"
					// keeps an empty directory and the whole text as the file name.
					String path = "";
					String file = CommandUtilities.normalizePath(jobinfo.getJCL(), batch.getOperatingSystem());
					int index = file.lastIndexOf("/");
					if (index > 0)
					{
						path = file.substring(0,index);
						file = file.substring(index+1);
					}
					Directory dir = MetaUtilities.getDirectory(batch, path, store, reposID);
					// The new file object is cached only in m_jcl here; it is not attached to the
					// JFJob's source specifications by this constructor.
					m_jcl = MetaUtilities.createFileObject(file, dir, store, repos);
				}

				/* Set Responsible Party if changed */
				String party = jobinfo.getResponsiblePartyDataBinding();
				if (party != null)
				{
					// The owner is changed only when the JobInfo names a different owner from the
					// stored one.
					String curparty = getResponsiblePartyForDeployment();
					if ( (curparty == null) || (curparty.compareTo(party) != 0))
					{
						AssociationList list = getResponsibleParties();
						// Walks backwards so that removing an owner-role entry does not shift the
						// entries still to be visited.
						for (int x = list.size() - 1; x >= 0; x--)
						{
							ResponsibleParty rp = (ResponsibleParty) list.get(x);
							if (rp.getRole().compareTo(ResponsiblePartyRole) == 0)
							{
								list.remove(x);
							}
						}

						Person person = MetaUtilities.createPerson(party, store, repos);
						// When createPerson returns null, the old owner entries are already
						// removed from the list, but setResponsibleParties is not called.
						if (person != null)
						{
							ResponsibleParty rparty =
								MetaUtilities.getResposibleParty(person, ResponsiblePartyRole);
							list.add(rparty);
							setResponsibleParties(list);
						}
					}
				}
			}
		}

		// Runs last so the flags describe the final state; its boolean result is not used here,
		// and the JobInfo only sees flags that the code above set on it.
		validateData();
	}

	public DeployedJob(Job job, ServerComponent batchserver) throws MdException, RemoteException
	{
		// Passes a null user context, so createJFJobObject adds no responsible parties.
		this(job, batchserver, (UserContextInterface) null);
	}

	public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user) throws MdException,
																												RemoteException
	{
		m_job = job;
		m_batchserver = batchserver;
		m_userContext = user;
		// m_jfjob is null here, so _initialize takes the store and repository id from the Job, and
		// createJFJobObject then builds a new JFJob in that repository.
		_initialize();
		createJFJobObject();
		validateData();
	}

	public DeployedJob(Job job, ServerComponent batchserver, String jobargs) throws MdException, RemoteException
	{
		this(job, batchserver, null, jobargs);
	}

	public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user, String jobargs)
			throws MdException, RemoteException
	{
		this(job, batchserver, user, jobargs, null);
	}

	public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user, String jobargs,
			String deploymentDir) throws MdException, RemoteException
	{
		m_job = job;
		m_batchserver = batchserver;
		m_userContext = user;
		// Stored for checkJCLGeneration; nothing in this constructor uses it.
		m_deployDir = deploymentDir;
		_initialize();
		createJFJobObject();
		// Runs after createJFJobObject copies the Job's CmdArgs property, so it overwrites the
		// copied value or creates the property when the Job had none.
		setJobArgs(jobargs);
		validateData();
	}

	public DeployedJob(Job job, ServerComponent batchserver, File source) throws MdException, RemoteException
	{
		this(job, batchserver, null, source);
	}

	public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user, File source)
			throws MdException, RemoteException
	{
		m_job = job;
		m_batchserver = batchserver;
		m_userContext = user;
		m_source = source;

		// Target OS 2 needs both a source file and JCL, and other targets need the source file;
		// validateData recomputes this from the server's class once a server is set.
		if (CommandUtilities.getTargetOSForBatchServer(batchserver) == 2)
		{
			m_val_level = Validation_RequiresSource_N_JCL;
		}
		else
		{
			m_val_level = Validation_RequiresSourceFile;
		}

		_initialize();
		createJFJobObject();
		validateData();
	}

	public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user, File source,
			String repos) throws MdException, RemoteException
	{
		m_job = job;
		m_batchserver = batchserver;
		m_userContext = user;
		m_source = source;

		if (CommandUtilities.getTargetOSForBatchServer(batchserver) == 2)
		{
			m_val_level = Validation_RequiresSource_N_JCL;
		}
		else
		{
			m_val_level = Validation_RequiresSourceFile;
		}

		// Same prefix stripping as in the JobInfo constructor; this constructor does not call
		// _initialize, so it takes the store from the Job and the repository id from repos.
		m_reposID = (repos.length() > 8) ? repos.substring(9) : repos;
		if (m_job.getObjectStore() != null)
		{
			m_store = (MdObjectStore) m_job.getObjectStore();
			m_factory = m_store.getFactory();
		}
		else
		{
			m_factory = new MdFactoryImpl();
			m_store = (MdObjectStore) m_factory.createObjectStore(null, "DeployedJob");
		}

		createJFJobObject();
		validateData();
	}

	/**
	 * Wraps one step of a flow; m_jfjob holds the flow, so _initialize takes its store. With no
	 * batch server set, validateData always sets MISSING_BATCH_SERVER.
	 */
	public DeployedJob(TransformationStep step, JFJob flow) throws MdException, RemoteException
	{
		m_job = null;
		m_step = step;
		m_batchserver = null;
		m_jfjob = flow;
		_initialize();
		validateData();
	}

	/**
	 * Returns true for an id of exactly 8 characters ("B1234567") or of 17 characters with a dot
	 * at index 8 ("A0000001.B1234567"); any other length, and null, returns false.
	 */
	private boolean isInvalid(String fqid)
	{
		if (fqid == null)
		{
			return false;
		}
		if (fqid.length() == 8 || (fqid.length() == 17 && fqid.charAt(8) == '.'))
		{
			return true;
		}
		return false;
	}

	/**
	 * Creates a store if none exists, then reloads the JFJob and each of its steps (or the lone
	 * step) from the server, and reloads job, server and file state with readFromServer set.
	 */
	public void refresh() throws MdException, RemoteException
	{
		if (m_store == null)
		{
			m_store = (MdObjectStore) m_factory.createObjectStore(null, "DeployedJob");
		}
		if (m_jfjob != null)
		{
			m_store.refreshObjectFromServer(m_jfjob, false, true);
			for (Iterator<?> i = m_jfjob.getSteps(true).iterator(); i.hasNext();)
			{
				TransformationStep step = (TransformationStep) i.next();
				m_store.refreshObjectFromServer(step, false, true);
			}
		}
		else if (m_step != null)
		{
			m_store.refreshObjectFromServer(m_step, false, true);
		}
		_setJobAndBatch(true);
	}

	public JobInfo getInfo() throws RemoteException, MdException
	{
		return getInfo(null);
	}

	/**
	 * Flows are described without job, server or files; for a job, getBatchServer first loads the
	 * server lazily so the static getInfo receives it.
	 */
	public JobInfo getInfo(String flowname) throws RemoteException, MdException
	{
		JobInfo info = null;

		if (m_jfjob.getTransformRole().compareTo("SCHEDULER_FLOW") == 0)
		{
			info = getInfo(m_jfjob, null, flowname, null, null, null);
		}
		else
		{
			getBatchServer();
			info = getInfo(m_jfjob, m_job, flowname, m_batchserver, m_source, m_jcl);

			// These lines only add flags, never clear them; a JobInfo that reports type -1 despite
			// a loaded server also counts as missing a server.
			if (m_batchserver == null)
			{
				m_errorFlag |= MISSING_BATCH_SERVER;
			}
			else if (info.hasErrors())
			{
				if (info.getBatchServerType() == -1)
				{
					m_errorFlag |= MISSING_BATCH_SERVER;
				}
			}
		}
		// Any flag already set, even from earlier validation, marks the returned JobInfo as having
		// an error.
		if (m_errorFlag != 0)
		{
			info.setError();
		}
		return info;
	}

	/**
	 * Builds a JobInfo from metadata alone. Batch server info, source and JCL paths come from the
	 * arguments. Run-as, priority, resources and command line come from the step for flowname when
	 * one exists, otherwise from the JFJob. Description, arguments, dates and folder location are
	 * read last.
	 */
	public static JobInfo getInfo(JFJob jfjob, Job job, String flowname, ServerComponent batchserver, File source,
			File jcl) throws RemoteException, MdException
	{
		JobInfo info = null;
		// With no server, type -2 and display-only are set; the JobInfo constructor treats
		// display-only input as "keep stored values", so unset fields do not clear anything when
		// the JobInfo comes back.
		if (batchserver == null)
		{
			info = new JobInfo(getName(jfjob), jfjob.getId(), -2);
			info.setDisplayOnly(true);
		}
		else
		{
			BatchServerInfo bsinfo = MetaUtilities.getBatchServer(batchserver);
			MetaUtilities.setBatchServerProperties(bsinfo, batchserver);

			info = new JobInfo(getName(jfjob), jfjob.getId(), bsinfo);
			info.setDisplayOnly(false);
		}

		if (jfjob.getTransformRole().compareTo("SCHEDULER_FLOW") == 0)
		{
			info.setAsSubflow();
		}
		Job jobObj = jfjob.getAssociatedJob();
		if (jobObj != null)
		{
			DisplayInfo ji = new DisplayInfo(jobObj.getName(), null, null);
			ji.setId(jobObj.getId());
			info.setJob(ji);

			MdObjectStore store = (MdObjectStore) jobObj.getObjectStore();
			// The repository is built from the first eight characters of the Job's id with the
			// fixed prefix, so the original source is read from the Job's own repository.
			String repos = "A0000001." + jobObj.getId().substring(0, 8);
			info.setOriginalSourceFileDataBinding(getSourceCodes(ji, store, repos));
		}

		// source file and its location
		if (source != null)
		{
			// The file name and its extension are joined with a dot, the same form the JobInfo
			// constructor compares against.
			String filename = source.getFileName();
			String fileext = source.getFileExtension();
			if ( (fileext != null) && (fileext.length() > 0))
			{
				filename += "." + fileext;
			}
			info.setSourceFile(filename);

			// A source file with no directory is reported as an error on the JobInfo and shown in
			// debug mode.
			AssociationList dirs = source.getDirectories();
			if (dirs.size() != 0)
			{
				Directory dir = (Directory) dirs.get(0);
				info.setSourceDir(new DirectoryInfo(dir.getName(), dir.getDirectoryName()));
			}
			else
			{
				info.setError();
				if (MetaUtilities.isDebug())
				{
					RuntimeException rte = new RuntimeException("Source file is not properly formatted in metadata");
					System.out.println(rte.toString() + "\n"
						+ rte.getStackTrace()[0].toString() + "\n" + rte.getStackTrace()[1].toString() + "\n" + rte.getStackTrace()[2].toString());
				}
			}
		}

		// JCL and its location
		if (jcl != null)
		{
			// The raw command line is only filled in when the job has JCL.
			info.setRawCommandLine(CommandUtilities.getActualCommandLine(jfjob, flowname));

			String jclname = jcl.getFileName();
			String jclext = jcl.getFileExtension();
			if ( (jclext != null) && (jclext.length() > 0))
			{
				jclname += "." + jclext;
			}
			String filepath = "";
			AssociationList dirs = jcl.getDirectories();
			if (dirs.size() != 0)
			{
				Directory dir = (Directory) dirs.get(0);
				filepath = dir.getDirectoryName();
			}
			// The full JCL path is built from the first directory's name and the file name, using
			// the server's target OS; with no directory the path part is "".
			info.setJCL(CommandUtilities.createFullPath(filepath, jclname, CommandUtilities.getTargetOSForBatchServer(
				batchserver)));
		}

		info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment(jfjob));

		/* Find the job in question */
		TransformationStep jobStep = null;
		// Same step search as the constructor: the step whose first activity's first job is a
		// JFJob named flowname.
		List<AbstractTransformation> steps = jfjob.getSteps();
		int num = steps.size();
		for (int j = 0; j < num; j++)
		{

			TransformationStep step = (TransformationStep) steps.get(j);

			TransformationActivity ta = null;

			try {
				ta = (TransformationActivity) step.getActivities().get(0);
				AssociationList list = ta.getJobs();
				if (list.size() > 0) {
					JFJob flow = (JFJob) list.get(0);
					if ((flow != null) && (flowname != null) && (flow.getName().compareTo(flowname) == 0)) {
						jobStep = step;
						break;
					}
				}
			} catch (Exception e) {

			}
		}
		if (jobStep != null)
		{
			// The step is read first; getRunAs(step) already falls back to the step's own JFJob,
			// and the outer JFJob is tried last.
			String runas = getRunAs(jobStep);
			if (runas != null)
			{
				info.setUserId(runas);
			}
			else
			{
				runas = getRunAs(jfjob);
				if (runas != null)
				{
					info.setUserId(runas);
				}
			}

			// Scheduler details
			String details = getSchedulingDetails(jobStep);
			if (details != null)
			{
				info.setSchedulerProperties(details);
			}

			// -1 means no priority, which sends the lookup on to the JFJob.
			int priority = getPriority(jobStep);
			if (priority != -1)
			{
				info.setJobPriority(priority);
			}
			else
			{
				priority = getPriority(jfjob);
				if (priority != -1)
				{
					info.setJobPriority(priority);
				}
			}

			String resource = getResources(jobStep);
			if (resource != null)
			{
				info.setSchedulerResources(resource);
			}
			else
			{
				resource = getResources(jfjob);
				if (resource != null)
				{
					info.setSchedulerResources(resource);
				}
			}

			// Command execution details
			String cmdOverride = getCmdLineProperty(jobStep);
			// The flag passed with the command line is false for a stored override and true for a
			// line derived by CommandUtilities.
			if (cmdOverride != null)
			{
				info.setCommandLine(cmdOverride, false);
			}
			else
			{
				cmdOverride = getCmdLineProperty(jfjob);
				if (cmdOverride != null)
				{
					info.setCommandLine(cmdOverride, false);
				}
				else
				{
					info.setCommandLine(CommandUtilities.getCommandLine(jfjob, flowname), true);
				}
			}
		}
		else
		{
			String runas = getRunAs(jfjob);
			if (runas != null)
			{
				info.setUserId(runas);
			}

			int priority = getPriority(jfjob);
			if (priority != -1)
			{
				info.setJobPriority(priority);
			}

			String resource = getResources(jfjob);
			if (resource != null)
			{
				info.setSchedulerResources(resource);
			}
			String cmdOverride = getCmdLineProperty(jfjob);
			// Outside a flow step, an empty override counts as missing and the derived line is
			// shown instead.
			if ( (cmdOverride != null) && (cmdOverride.length() > 0))
			{
				info.setCommandLine(cmdOverride, false);
			}
			else
			{
				info.setCommandLine(CommandUtilities.getCommandLine(jfjob, flowname), true);
			}
		}

		info.setDescription(getDescription(jfjob));
		// The encoded arguments are handed to the JobInfo after decryption by
		// getEncodedJobArgsProperty.
		info.setJobArgs(getJobArgs(jfjob));
        info.setEncodedArgs(getEncodedJobArgsProperty(jfjob));
        
		// Dates that cannot be read come back as null and are left off the JobInfo.
		Date d = getDateCreated(jfjob);
		if (d != null)
		{
			GregorianCalendar ccal = new GregorianCalendar();
			ccal.setTime(d);
			info.setCreationDateDataBinding(ccal);
		}
		d = getDateModified(jfjob);
		if (d != null)
		{
			GregorianCalendar mcal = new GregorianCalendar();
			mcal.setTime(d);
			info.setModifiedDateDataBinding(mcal);
		}
		Tree folder = getFolder(jfjob);
		if (folder != null)
		{
			// Both the folder's path and its id are copied, so callers can show the path and still
			// find the folder by id.
			info.setLocation(MetaUtilities.getFolderLocation(folder));
			info.setLocationId(folder.getId());
		}

		return info;
	}

	public String getId() throws RemoteException
	{
		return (m_jfjob != null) ? m_jfjob.getId() : null;
	}

	public int compareTo(DeployedJob other) throws RemoteException
	{
		// Orders deployments by JFJob id string, using String.compareTo.
		return getDeployedJobObject().getId().compareTo(other.getDeployedJobObject().getId());
	}

	/**
	 * Describes the Job's source: the first File gives name with extension, extension and
	 * directory, and the first TextStore gives an empty FileInfo whose description is the stored
	 * text. A Job with neither gives an empty FileInfo; a null job or a metadata error gives null.
	 */
	public static FileInfo getSourceCodes(DisplayInfo job, MdObjectStore store, String repos)
	{
		boolean notFound = true;
		if (job != null)
		{
			try
			{
				Job jobObject = MetaUtilities.getAssociatedJob(job.getId(), store, repos);
				if (jobObject != null)
				{
					Object obj;
					// The loop stops at the first File or TextStore, because both branches return.
					for (Iterator<?> srcs = jobObject.getSourceCodes().iterator(); notFound && srcs.hasNext();)
					{
						obj = srcs.next();
						if (obj instanceof File)
						{
							notFound = false;
							File srcfile = (File) obj;
							String name = srcfile.getFileName();

							String ext = srcfile.getFileExtension();
							if ( (ext != null) && (ext.length() > 0))
							{
								name += "." + ext;
							}
							String path = null;
							// Directories are read with true, the same flag refresh and
							// _setJobAndBatch pass when they read from the server.
							List<?> dirs = srcfile.getDirectories(true);

							if (dirs.size() > 0)
							{
								Directory dir = (Directory) dirs.get(0);
								path = (dir != null) ? dir.getDirectoryName() : null;
							}
							FileInfo info = new FileInfo(name, ext, path);

							return info;
						}
						else if (obj instanceof TextStore)
						{
							FileInfo info = new FileInfo(null, null, null);
							info.setDescription(((TextStore) obj).getStoredText());

							return info;
						}
					}
				}
				return new FileInfo(null, null, null);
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
		return null;

	}

	/**
	 * Replaces the File entries among the Job's source codes with src and leaves TextStore entries
	 * in place. It returns false for a null job or a metadata error.
	 */
	public static boolean setSourceCodes(DisplayInfo job, File src, MdObjectStore store, String repos)
	{
		boolean notFound = true;
		if (job != null)
		{
			try
			{
				Job jobObject = MetaUtilities.getAssociatedJob(job.getId(), store, repos);
				Object obj;
				List srcs =jobObject.getSourceCodes();
				// Walks backwards so removing an entry does not shift the ones still to be
				// checked.
				for (int i=srcs.size()-1; i > -1; i--)
				{
					obj=srcs.get(i);
					if (obj instanceof File)
					{
						srcs.remove(i);
					}
				}
				srcs.add(src);
				return true;
			}
			catch (MdException ex)
			{
				return false;
			}
			catch (RemoteException ex)
			{
				return false;
			}
		}
		return false;

	}

	public String getJobArgs() throws MdException, RemoteException
	{
		// Reads the first property named CmdArgs, matched without regard to case.
		return _getProperty(m_jfjob, "CmdArgs");
	}

	public static String getJobArgs(JFJob jfjob) throws MdException, RemoteException
	{
		return _getProperty(jfjob, "CmdArgs");
	}

	public boolean setJobArgs(String cmdargs) throws MdException, RemoteException
	{
		// _setProperty updates the first CmdArgs property or creates a new one in the JFJob's
		// repository.
		Property property = _setProperty(m_jfjob, "CmdArgs", m_factory, m_store, cmdargs);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reads the most recent encoded job arguments of this job and decrypts them.
	 */
    public String getEncodedJobArgsProperty() throws MdException, RemoteException {
    	// Only the property with the newest numeric timestamp in its description is read, then
    	// decrypted with the factory's utility.
    	return m_factory.getUtil().decrypt(_getLastProperty(m_jfjob, "EncodedCmdArgs"));
    }
    
    /**
     * Reads the most recent encoded job arguments of the given JFJob and decrypts them.
     */
    public static String getEncodedJobArgsProperty(JFJob jfjob) throws MdException, RemoteException {
    	// Uses the factory of the JFJob's own store, because this static form has no m_factory.
    	MdFactory factory = jfjob.getObjectStore().getFactory();
    	 return factory.getUtil().decrypt(_getLastProperty(jfjob, "EncodedCmdArgs"));
    }

    public boolean setEncodedJobArgsProperty(String value) throws MdException, RemoteException {
    	 // Null is stored as an encrypted "" so the property always holds a value to decrypt.
    	 if (value == null) {
    	      value = "";
    	    }
         Property property = _setProperty(this.m_jfjob, "EncodedCmdArgs", this.m_factory, this.m_store,
                 this.m_factory.getUtil().encrypt(value));
         if (property != null) {
        	 // The current time in milliseconds goes into the description, so _getLastProperty
        	 // picks this property over older ones.
        	 property.setDesc(Long.toString(System.currentTimeMillis()));
             return true;
         } else {
             return false;
         }

     }

    /**
     * Stores the encrypted arguments like the one-argument form, then sets access controls. The
     * given group and the current user are granted read and write metadata, and the public group
     * is denied both.
     */
    public boolean setEncodedJobArgsProperty(String value, IdentityGroup group) throws MdException, RemoteException {

         if (value == null) {
             value = "";
         }
         Property property = _setProperty(this.m_jfjob, "EncodedCmdArgs", this.m_factory, this.m_store,
                 this.m_factory.getUtil().encrypt(value));
         if (property != null) {
        	 property.setDesc(Long.toString(System.currentTimeMillis()));  
        	 MdOMRConnection mdomr = this.m_factory.getConnection();

             ISecurity isec = mdomr.MakeISecurityConnection(mdomr.getCMRHandle());
             StringHolder identity = new StringHolder();
             try {
                 // GetIdentity fills the holder with the caller's identity; on a credential or
                 // generic error the method returns false after the value and timestamp were
                 // already written.
                 isec.GetIdentity("", identity);

             } catch (InvalidCredHandle ic) {
                 return false;
             } catch (GenericError ge) {
                 return false;
             }

             String repos = "A0000001." + m_reposID;
             // Only the text after the last '/' is used as the identity name, so "realm/account"
             // looks up "account".
             Identity currentuser = MetaUtilities.getIdentity(this.m_store, repos,
                     identity.value.substring(identity.value.lastIndexOf('/') + 1));
             IdentityGroup publicgroup = MetaUtilities.getPublicGroup(this.m_store, repos);
             Permission grantread = MetaUtilities.getPermission(this.m_store, repos, "ReadMetadata",
                     "GRANT");
             Permission grantwrite = MetaUtilities.getPermission(this.m_store, repos, "WriteMetadata",
                     "GRANT");
             Permission denyread = MetaUtilities.getPermission(this.m_store, repos, "ReadMetadata",
                     "DENY");
             Permission denywrite = MetaUtilities.getPermission(this.m_store, repos, "WriteMetadata",
                     "DENY");

             // If the public group or any of the four permissions cannot be found, false is
             // returned; the encrypted value and timestamp stay set on the property.
             if ((publicgroup == null) || (grantread == null) || (grantwrite == null) || (denyread == null)
                     || (denywrite == null))
             {
                 return false;
             }
            // Existing access controls are deleted first; a RuntimeException there is ignored, so
            // the new entries are still added.
            List<AccessControlEntry> templist;
         	try
         	{
         		templist = property.getAccessControls();
         		this.m_factory.deleteMetadataObjects(templist);
         	}
         	catch (RuntimeException ex)
         	{
         		// Ignore
         	}
             

             // One entry grants read and write metadata to the given group and to the current
             // user.
             AccessControlEntry grantace = (AccessControlEntry) this.m_factory.createComplexMetadataObject(this.m_store,
                     null, "EncodedCmdArgs", "AccessControlEntry", this.m_reposID, null);
             grantace.getPermissions().add(grantread);
             grantace.getPermissions().add(grantwrite);
             grantace.getIdentities().add(group);
             grantace.getIdentities().add(currentuser);

             property.getAccessControls().add(grantace);

             // A second entry denies read and write metadata to the public group.
             AccessControlEntry denyace = (AccessControlEntry) this.m_factory.createComplexMetadataObject(this.m_store,
                     null, "EncodedCmdArgs", "AccessControlEntry", this.m_reposID, null);
             denyace.getPermissions().add(denyread);
             denyace.getPermissions().add(denywrite);
             denyace.getIdentities().add(publicgroup);

             property.getAccessControls().add(denyace);

             property.setSQLType(Types.VARCHAR);
             return true;
         }
         return false;
     }

	public String getCmdLineProperty() throws MdException, RemoteException
	{
		return _getProperty(m_jfjob, "CmdLine");
	}

	/**
	 * Works on any Root, so the same CmdLine property can be read from a JFJob or a flow step.
	 */
	public static String getCmdLineProperty(Root metadata) throws MdException, RemoteException
	{
		return _getProperty(metadata, "CmdLine");
	}

	public boolean setCmdLineProperty(String cmdLine) throws MdException, RemoteException
	{
		Property property = _setProperty(m_jfjob, "CmdLine", m_factory, m_store, cmdLine);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean setCmdLineProperty(Root metadata, String cmdLine) throws MdException, RemoteException
	{
		// The static setters use the factory and store of the object's own store, because they
		// have no instance fields.
		MdObjectStore store = (MdObjectStore) metadata.getObjectStore();
		MdFactory factory = store.getFactory();
		Property property = _setProperty(metadata, "CmdLine", factory, store, cmdLine);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean removeCmdLineProperty() throws MdException, RemoteException
	{
		// Removing a property that does not exist still returns true.
		return _removeProperty(m_jfjob, "CmdLine");
	}

	public static boolean removeCmdLineProperty(Root metadata) throws MdException, RemoteException
	{
		return _removeProperty(metadata, "CmdLine");
	}

	public String getRunAs() throws MdException, RemoteException
	{
		return _getProperty(m_jfjob, "RunAs");
	}

	/**
	 * Reads RunAs from the object. For a step with no value, it falls back to the step's first
	 * transformation, cast to JFJob; a step with no transformations prints a message and returns
	 * null.
	 */
	public static String getRunAs(Root metadata) throws MdException, RemoteException
	{
		String runas = _getProperty(metadata, "RunAs");
		if (runas == null)
		{
			if ( (metadata instanceof TransformationStep))
			{
				try
				{
					JFJob jfjob = (JFJob) ( (TransformationStep) metadata).getTransformations().get(0);
					runas = _getProperty(jfjob, "RunAs");
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					String message = MetaUtilities.messageString(
						m_bundle.getString("DeployedJob.MissingRequiredObject.JFJob.fmt"), metadata.getName());
					metadata.getObjectStore().getFactory().getUtil().printOutputln(message);
				}
			}
		}
		return runas;
	}

	public boolean setRunAs(String userid) throws MdException, RemoteException
	{
		Property property = _setProperty(m_jfjob, "RunAs", m_factory, m_store, userid);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean setRunAs(Root metadata, String userid) throws MdException, RemoteException
	{
		MdObjectStore store = (MdObjectStore) metadata.getObjectStore();
		MdFactory factory = store.getFactory();
		Property property = _setProperty(metadata, "RunAs", factory, store, userid);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean clearRunAs() throws MdException, RemoteException
	{
		return _removeProperty(m_jfjob, "RunAs");
	}

	public static boolean clearRunAs(Root metadata) throws MdException, RemoteException
	{
		return _removeProperty(metadata, "RunAs");
	}

	public Tree getFolder() throws RemoteException, MdException
	{
		return getFolder(m_jfjob);
	}

	/**
	 * Returns the first tree the JFJob is filed in, or null when it has none.
	 */
	public static Tree getFolder(JFJob jfjob) throws RemoteException, MdException
	{

		List<Tree> trees = jfjob.getTrees();
		if ( (trees.size()) > 0)
		{
			return (Tree) trees.get(0);
		}
		return null;
	}

	/**
	 * Replaces every tree association with the one folder, so a job is filed in one folder at a
	 * time.
	 */
	public boolean setFolder(Tree folder) throws RemoteException, MdException
	{
		List<Tree> trees = m_jfjob.getTrees();
		trees.clear();

		return trees.add(folder);
	}

	public String getResources() throws MdException, RemoteException
	{
		return _getProperty(m_jfjob, "Resources");
	}

	/**
	 * Same lookup and JFJob fallback as getRunAs, for the Resources property.
	 */
	public static String getResources(Root metadata) throws MdException, RemoteException
	{
		String resources = _getProperty(metadata, "Resources");
		if (resources == null)
		{
			if ( (metadata instanceof TransformationStep))
			{
				try
				{
					JFJob jfjob = (JFJob) ( (TransformationStep) metadata).getTransformations().get(0);
					resources = _getProperty(jfjob, "Resources");
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					String message = MetaUtilities.messageString(
						m_bundle.getString("DeployedJob.MissingRequiredObject.JFJob.fmt"), metadata.getName());
					metadata.getObjectStore().getFactory().getUtil().printOutputln(message);
				}
			}
		}
		return resources;
	}

	public boolean setResources(String expression) throws MdException, RemoteException
	{
		Property property = _setProperty(m_jfjob, "Resources", m_factory, m_store, expression);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean setResources(Root metadata, String expression) throws MdException, RemoteException
	{
		MdObjectStore store = (MdObjectStore) metadata.getObjectStore();
		MdFactory factory = store.getFactory();
		Property property = _setProperty(metadata, "Resources", factory, store, expression);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean clearResources() throws MdException, RemoteException
	{
		return _removeProperty(m_jfjob, "Resources");
	}

	public static boolean clearResources(Root metadata) throws MdException, RemoteException
	{
		return _removeProperty(metadata, "Resources");
	}

	/**
	 * Scheduling details only exist on flow steps; there is no JFJob fallback.
	 */
	public static String getSchedulingDetails(TransformationStep metadata) throws MdException, RemoteException
	{
		return _getProperty(metadata, "SCHEDULINGDETAILS");
	}

	public static boolean setSchedulingDetails(TransformationStep metadata, String details) throws MdException, RemoteException
	{
		MdObjectStore store = (MdObjectStore) metadata.getObjectStore();
		MdFactory factory = store.getFactory();
		Property property = _setProperty(metadata, "SCHEDULINGDETAILS", factory, store, details);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean clearSchedulingDetails(TransformationStep metadata) throws MdException, RemoteException
	{
		return _removeProperty(metadata, "SCHEDULINGDETAILS");
	}

	public int getPriority() throws MdException, RemoteException
	{
		return getPriority(m_jfjob);
	}

	/**
	 * Same step-to-JFJob fallback as getRunAs. "5" gives 5, a missing or empty value gives -1, and
	 * a non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getPriority(Root metadata) throws MdException, RemoteException
	{
		String priority = _getProperty(metadata, "Priority");
		if (priority == null)
		{
			if ( (metadata instanceof TransformationStep))
			{
				try
				{
					JFJob jfjob = (JFJob) ( (TransformationStep) metadata).getTransformations().get(0);
					priority = _getProperty(jfjob, "Priority");
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					String message = MetaUtilities.messageString(
						m_bundle.getString("DeployedJob.MissingRequiredObject.JFJob.fmt"), metadata.getName());
					metadata.getObjectStore().getFactory().getUtil().printOutputln(message);
				}
			}
		}
		return ( (priority == null) || (priority.length() == 0)) ? -1 : Integer.valueOf(priority);
	}

	public boolean setPriority(int value) throws MdException, RemoteException
	{
		// Stored as a decimal string so getPriority can parse it back.
		Property property = _setProperty(m_jfjob, "Priority", m_factory, m_store, String.valueOf(value));
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean setPriority(Root metadata, int value) throws MdException, RemoteException
	{
		MdObjectStore store = (MdObjectStore) metadata.getObjectStore();
		MdFactory factory = store.getFactory();
		Property property = _setProperty(metadata, "Priority", factory, store, String.valueOf(value));
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean clearPriority() throws MdException, RemoteException
	{
		return _removeProperty(m_jfjob, "Priority");
	}

	public static boolean clearPriority(Root metadata) throws MdException, RemoteException
	{
		return _removeProperty(metadata, "Priority");
	}

	public boolean setLogging(boolean flag) throws MdException, RemoteException
	{
		String value = "false";
		if (flag)
		{
			value = "true";
		}

		// Stored as the text "true" or "false" in the LogFlag property that createJFJobObject
		// creates.
		Property property = _setProperty(m_jfjob, "LogFlag", m_factory, m_store, value);
		if (property != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isLogging() throws MdException, RemoteException
	{
		String value = _getProperty(m_jfjob, "LogFlag");

		// Compared with "true" without regard to case; any other stored text means off.
		if (value.equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A null file returns false and changes nothing. Otherwise the JFJob's source codes are
	 * replaced with this one file, and the level becomes source plus JCL for target OS 2 and
	 * source only for other targets.
	 */
	public boolean setSourceCode(File source) throws RemoteException, MdException
	{
		if (source != null)
		{
			m_source = source;
			m_jfjob.getSourceCodes().clear();
			m_jfjob.setSourceCode(m_source);

			if (CommandUtilities.getTargetOSForBatchServer(m_batchserver) == 2)
			{
				m_val_level = Validation_RequiresSource_N_JCL;
			}
			else
			{
				m_val_level = Validation_RequiresSourceFile;
			}
			return true;
		}
		return false;
	}

	public File getSourceCode() throws MdException, RemoteException
	{
		return getSourceCode(m_jfjob);
	}

	public static File getSourceCode(JFJob jfjob) throws MdException, RemoteException
	{
		if (jfjob == null)
		{
			return null;
		}
		// Casts the JFJob's single source code to File.
		return (File) jfjob.getSourceCode();
	}

	/**
	 * Same as {@link #setJCL(File)}.
	 */
	public boolean setSourceSpecifications(File source) throws RemoteException, MdException
	{
		// The JCL is kept in the JFJob's source specifications, so both names reach the same
		// association.
		return setJCL(source);
	}

	/**
	 * Replaces the JFJob's source specifications with this one file. m_batchserver must be set,
	 * because its class decides whether a source file is also required.
	 */
	public boolean setJCL(File source) throws RemoteException, MdException
	{
		if (source != null)
		{
			m_jcl = source;

			AssociationList list = m_jfjob.getSourceSpecifications();
			list.clear();
			list.add(m_jcl);

			if (BatchServerInfo.requiresSourceFile(m_batchserver.getClassIdentifier()))
			{
				m_val_level = Validation_RequiresSource_N_JCL;
			}
			else
			{
				m_val_level = Validation_RequiresJCL;
			}

			return true;
		}

		return false;
	}

	/**
	 * Same as {@link #getJCL()}.
	 */
	public File getSourceSpecifications() throws MdException, RemoteException
	{
		return getJCL();
	}

	public File getJCL() throws MdException, RemoteException
	{
		return getJCL(m_jfjob);
	}

	public static File getJCL(JFJob jfjob) throws MdException, RemoteException
	{
		try
		{
			// The first source specification is the JCL; an empty list gives null.
			return (File) jfjob.getSourceSpecifications().get(0);

		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			return null;
		}
	}

	/**
	 * @return the deployment directories of the compute server, or null if the job has no compute location
	 */
	public List<Directory> getDeploymentDirectories() throws MdException, RemoteException
	{

		// Reads the first compute location as a ServerContext and returns the Directory objects
		// among its data packages, possibly an empty list.
		ArrayList<Directory> listOfDirectories = new ArrayList<Directory>();
		AssociationList dataPackages = null;

		AssociationList cl = m_jfjob.getComputeLocations();
		ServerComponent sc = null;
		if (cl.size() > 0)
		{
			sc = (ServerContext) cl.get(0);
		}
		if (sc != null)
		{
			dataPackages = sc.getDataPackages();
			int datapackagesize = dataPackages.size();
			for (int i = 0; i < datapackagesize; i++)
			{
				if (dataPackages.get(i) instanceof Directory)
				{
					Directory directory = (Directory) dataPackages.get(i);

					listOfDirectories.add(directory);
				}
			}

			return listOfDirectories;
		}

		return null;
	}

	public void updateChanges() throws MdException, RemoteException
	{
		// Writes all changes without validation or error handling, unlike commitChanges.
		m_jfjob.updateMetadataAll();
	}

	public boolean commitChanges() throws MdException, RemoteException
	{
		// Writes only when validateData returns true; the flags it sets remain readable through
		// hasErrors and errorConditions.
		if (validateData())
		{
			return commitChangesWithNoValidation();
		}
		return false;
	}

	public boolean commitChangesWithNoValidation()
	{
		try
		{
			// A deleted or never-found JFJob cannot be written and counts as not committed.
			if (m_jfjob == null)
				return false;

			m_jfjob.updateMetadataAll();

			return true;
		}
		catch (MdException ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}
			return false;
		}
		catch (RemoteException ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}
			return false;
		}
		catch (Exception ex)
		{
			/* An exception raised from MdFactoryImpl.fireMdObject still counts as committed */
			StackTraceElement[] st = ex.getStackTrace();
			// Matches the class name and method name of every frame, so a failure raised at any
			// depth inside that method is treated as a success.
			for (int i = 0; i < st.length; i++)
			{
				if ((st[i].getClassName() + "." + st[i].getMethodName()).contains("MdFactoryImpl.fireMdObject"))
				{
					ex.printStackTrace();
					return true;
				}
			}
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}
			return false;
		}
	}

	public JFJob getDeployedJobObject()
	{
		// Same object as getMetadataObject.
		return m_jfjob;
	}

	public String getDateCreated(boolean localformat)
	{
		return getDateCreated(m_jfjob, localformat);
	}
	/**
	 * A null JFJob or a remote error gives "" rather than null, so callers can print the result
	 * directly.
	 */
	public static String getDateCreated(JFJob jfjob, boolean localformat)
	{
		if (jfjob != null)
		{
			try
			{
				return MetaUtilities.getDateCreated(jfjob, localformat);
			}
			catch (RemoteException ex)
			{
				return "";
			}
		}
		return "";

	}

	public Date getDateCreated() {
		return getDateCreated(m_jfjob);
	}

	/**
	 * A null JFJob, a remote error or an unparsable date gives null.
	 */
	public static Date getDateCreated(JFJob jfjob) {
		if (jfjob != null) {
			try {
				return MetaUtilities.getDateCreated(jfjob);
			}
			catch (RemoteException ex) {
				return null;
			}
			catch (ParseException ex) {
				return null;
			}
		}
		return null;
	}

	public String getDateModified(boolean localformat)
	{
		return getDateModified(m_jfjob, localformat);
	}

	/**
	 * Returns the latest modification date of the JFJob, its associated job, its compute locations and its
	 * source code. Falls back to the JFJob's own date if the associations cannot be read.
	 */
	public static String getDateModified(JFJob jfjob, boolean localformat)
	{
		// The newest date among the JFJob, its Job, its compute locations and its source codes; an
		// MdException while collecting falls back to the JFJob's date alone, while
		// NullPointerException and remote errors give "".
		ArrayList<AbstractTransformation> list = new ArrayList<AbstractTransformation>();
		try
		{
			list.add(jfjob);
			list.add(jfjob.getAssociatedJob());
			list.addAll(jfjob.getComputeLocations());
			list.addAll(jfjob.getSourceCodes());
			return MetaUtilities.getDateModified(list,localformat);
		}
		catch (MdException ex)
		{
			try
			{
				return MetaUtilities.getDateModified(jfjob, localformat);
			}
			catch (RemoteException re)
			{
				return "";
			}
		}
		catch (NullPointerException ex)
		{
			return "";
		}
		catch (RemoteException ex)
		{
			return "";
		}
	}

	/**
	 * Returns the latest modification date of the JFJob and its related objects.
	 */
	public Date getDateModified()
	{
		return getDateModified(m_jfjob);
	}

	/**
	 * Returns the latest modification date of the JFJob, its associated job, its compute locations and its
	 * source code. Falls back to the JFJob's own date if the associations cannot be read.
	 */
	public static Date getDateModified(JFJob jfjob)
	{
		// Same collection as the string form; here parse errors, null values and remote errors all
		// give null.
		ArrayList<AbstractTransformation> list = new ArrayList<AbstractTransformation>();
		try
		{
			list.add(jfjob);
			list.add(jfjob.getAssociatedJob());
			list.addAll(jfjob.getComputeLocations());
			list.addAll(jfjob.getSourceCodes());
			return MetaUtilities.getDateModified(list);
		}
		catch (MdException ex)
		{
			try
			{
				return MetaUtilities.getDateModified(jfjob);
			}
			catch (ParseException re)
			{
				return null;
			}
			catch (RemoteException re)
			{
				return null;
			}
		}
		catch (NullPointerException ex)
		{
			return null;
		}
		catch (RemoteException ex)
		{
			return null;
		}
	}
	public JFJob getMetadataObject()
	{
		return m_jfjob;
	}

	public Job getJobObject()
	{
		return m_job;
	}

	/**
	 * The first associated Job; an empty list, a null JFJob or any metadata or remote error gives
	 * null.
	 */
	public static Job getJobObject(JFJob jfjob)
	{
		try
		{
			return (Job) jfjob.getAssociatedJobs().get(0);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			return null;
		}
		catch (NullPointerException ex)
		{
			return null;
		}
		catch (RemoteException e)
		{
			return null;
		}
		catch (MdException e)
		{
			return null;
		}
	}

	/**
	 * Records the server on the field and on the JFJob, then recomputes the level. When the server
	 * needs neither file, the level is left as it was. Any failure nulls the field and returns
	 * false, even if the JFJob association was already written.
	 */
	public boolean setBatchServer(ServerComponent batchserver)
	{
		try
		{
			m_batchserver = batchserver;
			CommandUtilities.setServerComponentForJob(m_jfjob, m_batchserver);

			boolean requiresJCL =
				BatchServerInfo.requiresJCLFile(m_batchserver.getClassIdentifier(), CommandUtilities
					.getTargetOSForBatchServer(m_batchserver));

			if (BatchServerInfo.requiresSourceFile(m_batchserver.getClassIdentifier()))
			{
				if (requiresJCL)
				{
					m_val_level = Validation_RequiresSource_N_JCL;
				}
				else
				{
					m_val_level = Validation_RequiresSourceFile;
				}
			}
			else
			{
				if (requiresJCL)
				{
					m_val_level = Validation_RequiresJCL;
				}
			}
			return true;
		}
		catch (MdException ex)
		{
			m_batchserver = null;
			return false;
		}
		catch (RemoteException ex)
		{
			m_batchserver = null;
			return false;
		}
		catch (InvalidParameterException ex)
		{
			m_batchserver = null;
			return false;
		}
		catch (RuntimeException ex)
		{
			m_batchserver = null;
			return false;
		}
	}

	/**
	 * Loads the server from the JFJob only when the field is null, and sets the validation level
	 * from it. An MdException while classifying forces the source-file level; remote and parameter
	 * errors reset it to normal.
	 */
	public ServerComponent getBatchServer()
	{
		if (m_batchserver == null)
		{
			m_batchserver = getBatchServer(m_jfjob);

			try
			{
				if (m_batchserver == null)
				{
					m_val_level = Validation_Normal;
				}
				else if (BatchServerInfo.requiresSourceFile(m_batchserver.getClassIdentifier()))
				{
					if (BatchServerInfo.requiresJCLFile(m_batchserver.getClassIdentifier(), CommandUtilities
						.getTargetOSForBatchServer(m_batchserver)))
					{
						m_val_level = Validation_RequiresSource_N_JCL;
					}
					else
					{
						m_val_level = Validation_RequiresSourceFile;
					}
				}
				else
				{
					if (BatchServerInfo.requiresJCLFile(m_batchserver.getClassIdentifier(), CommandUtilities
						.getTargetOSForBatchServer(m_batchserver)))
					{
						m_val_level = Validation_RequiresJCL;
					}
				}
			}
			catch (MdException re)
			{
				m_val_level = Validation_RequiresSourceFile;
			}
			catch (RemoteException re)
			{
				m_val_level = Validation_Normal;
			}
			catch (InvalidParameterException re)
			{
				m_val_level = Validation_Normal;
			}
		}
		return m_batchserver;
	}

	public static ServerComponent getBatchServer(JFJob jfjob)
	{
		try
		{
			// Metadata and remote errors become null, which callers treat as a missing server.
			return CommandUtilities.getServerComponentForJob(jfjob);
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

	public String getName() throws RemoteException
	{
		// A wrapped step takes priority over the JFJob when naming this object.
		if (m_step != null)
		{
			return m_step.getName();
		}
		else if (m_jfjob != null)
		{
			return m_jfjob.getName();
		}
		return null;
	}

	public static String getName(JFJob jfjob) throws RemoteException
	{
		if (jfjob == null)
		{
			return null;
		}
		return jfjob.getName();
	}

	public void setName(String name) throws RemoteException, MdException
	{
		if (m_job != null)
		{
			// The Job is renamed only when this is its only JFJob, so a Job shared by several
			// deployments keeps its name.
			if (m_job.getJFJobs().size() == 1)
			{
				m_job.setName(name);
			}
		}
		else if (m_step != null)
		{
			m_step.setName(name);
		}
		// The JFJob is renamed in every case; in the step-only case this is the flow.
		m_jfjob.setName(name);
	}

	public void setName(String name, DeployedFlow flow) throws RemoteException, MdException
	{
		setName(name);
		// Also renames this job's step in the flow; getLogicalJob throws InvalidParameterException
		// when the flow has no such step.
		TransformationStep step = getLogicalJob(flow.getTA());
		step.setName(JobEvent.getName(m_jfjob));
	}

	/**
	 * Renames the step's JFJob, names the step after it, and renames the Job when only one JFJob
	 * uses it; a step with no transformation is simply renamed.
	 */
	public static void setName(TransformationStep step, String name) throws RemoteException, MdException
	{
		try
		{
			JFJob jfjob = (JFJob) step.getTransformations().get(0);
			jfjob.setName(name);
			step.setName(JobEvent.getName(jfjob));
			Job job = jfjob.getAssociatedJob();
			if (job.getJFJobs().size() == 1)
			{
				job.setName(name);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			step.setName(name);
		}
	}

	/**
	 * Prefers the Job's description and falls back to the JFJob's when it is null or empty. No
	 * associated Job gives "", and any other error gives the JFJob's description.
	 */
	public static String getDescription(JFJob jfjob)
	{
		try
		{
			Job job = (Job) jfjob.getAssociatedJobs().get(0);
			String desc = job.getDesc();
			if (desc == null || desc.length() == 0)
			{
				desc = jfjob.getDesc();
			}
			return desc;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			return "";
		}
		catch (Exception ex)
		{
			try
			{
				return jfjob.getDesc();
			}
			catch (RemoteException e)
			{
				return "";
			}
			catch (RuntimeException e)
			{
				return "";
			}
		}
	}

	public String getDescription() throws RemoteException
	{
		// With a Job, its description is returned even when empty. Without a Job, an empty JFJob
		// description is replaced by the error text when flags are set.
		if (m_job != null)
		{
			return m_job.getDesc();
		}
		else
		{
			if (m_jfjob.getDesc() != null && m_jfjob.getDesc().length() > 0)
			{
				return m_jfjob.getDesc();
			}
			else if (hasErrors())
			{
				return errorConditions();
			}
		}
		return "";
	}

	public void setDescription(String text) throws RemoteException
	{
		// The description is written to the Job when there is one, and to the JFJob otherwise,
		// matching where getDescription reads it.
		if (m_job != null)
		{
			m_job.setDesc(text);
		}
		else
		{
			m_jfjob.setDesc(text);
		}
	}

	/**
	 * Reads the step's role, or else the Job's: "AND" (any case) gives 31, any other text gives
	 * 32, and no step or Job gives -1.
	 */
	public int getRole() throws RemoteException
	{
		String text = null;
		if (m_step != null)
		{
			text = m_step.getTransformRole();
		}
		else if (m_job != null)
		{
			text = m_job.getTransformRole();
		}

		if (text == null)
		{
			return -1;
		}
		if (text.equalsIgnoreCase("AND"))
		{
			return 31;
		}
		return 32;
	}

	/**
	 * Only affects a wrapped step; 31 writes "AND" and any other value writes "OR".
	 */
	public void setRole(int role) throws RemoteException
	{
		if (m_step == null)
		{
			return;
		}
		switch (role)
		{
		  case 31:
			  m_step.setTransformRole("AND");
			  break;
		  default:
			  m_step.setTransformRole("OR");
			  break;
		}
	}

	/**
	 * Finds this job's step in the flow's activity by comparing the JFJob id with each step's
	 * first transformation. Steps without a transformation are deleted when the JFJob has no
	 * AssociatedJob association. With no match, InvalidParameterException is thrown after that
	 * cleanup.
	 */
	public TransformationStep getLogicalJob(TransformationActivity flowTA) throws MdException, RemoteException, InvalidParameterException
	{
		if (m_step != null)
		{
			return m_step;
		}
		String jobID = m_jfjob.getId();
		ArrayList<AbstractTransformation> deleteList = new ArrayList<AbstractTransformation>();
		List<?> flist = flowTA.getSteps();
		for (Iterator<?> i = flist.iterator(); i.hasNext();)
		{
			TransformationStep ts = (TransformationStep) i.next();
			// Sync steps join dependencies and carry no job, so they are skipped.
			if (ts instanceof SyncStep)
			{
				continue;
			}
			try
			{
				String jobID2 = ( (JFJob) ts.getTransformations().get(0)).getFQID();
				if (jobID.equalsIgnoreCase(jobID2))
				{
					return ts;
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				/* The step has no transformation; check whether the association is really missing */
				int count = m_factory.getSecurityUtil().getAssociationCountForObject(m_jfjob, "AssociatedJob");

				/* If count == 0, then this is a bogus TransformationStep */
				if (count == 0)
				{

					String message = MetaUtilities.messageString(
						m_bundle.getString("DeployedJob.MissingRequiredObject.JFJob2.fmt"), ts.getName());
					m_factory.getUtil().printOutputln(message);
					// Steps to delete are collected and deleted after the loop, so the step list
					// does not change while it is being iterated.
					deleteList.add(ts);
				}
			}
			catch (NullPointerException e)
			{
				// A NullPointerException is printed and the search continues with the next step.
				System.out.println("TransformationStep missing while searching TransformationActivity(" +
					flowTA.getName() + ")");
				if (MetaUtilities.isDebug())
				{
					e.printStackTrace();
				}
				continue;
			}
		}
		if (deleteList.size() > 0)
		{
			m_factory.deleteMetadataObjects(deleteList);
		}
		InvalidParameterException ex = new InvalidParameterException(
			MetaUtilities.messageString(m_bundle.getString("DeployedJob.MissingRequiredObject.TA.fmt"),
				m_jfjob.getName()));
		throw ex;
	}

	public void setLogicalJob(TransformationStep step)
	{
		m_step = step;
	}

	public MdStore getStore()
	{
		return m_store;
	}

	/**
	 * Lists the flow of each step of this JFJob. Steps without an activity, and activities without
	 * a job, are deleted along the way, so reading the list can change metadata.
	 */
	public static List<JFJob> getListofFlows(JFJob jfjob) throws MdException,
																				RemoteException
	{
		List<JFJob> flownames = new ArrayList<JFJob>();
		List<AbstractTransformation> deletelist = new ArrayList<AbstractTransformation>();
		List<AbstractTransformation> steps = jfjob
			.getSteps();
		int num = steps.size();
		for (int j = 0; j < num; j++)
		{

			TransformationStep step = (TransformationStep) steps.get(j);
			TransformationActivity ta = null;
			try {
				ta = (TransformationActivity) step.getActivities().get(0);
			} catch (ArrayIndexOutOfBoundsException ab) {
				deletelist.add(step);
				continue;
			}
			AssociationList list = ta.getJobs();
			if (list.size() > 0)
			{
				JFJob flow = (JFJob) list.get(0);
				flownames.add(flow);
			}
			else
			{
				deletelist.add(ta);
			}
		}
		if (deletelist.size() > 0)
		{
			MdFactory factory = jfjob.getObjectStore().getFactory();
			factory.deleteMetadataObjects(deletelist);
		}
		return flownames;

	}

	public List<JFJob> getListofFlows() throws MdException, RemoteException
	{
		return getListofFlows(m_jfjob);
	}

	public boolean delete() throws MdException, RemoteException
	{
		boolean rc = true;
		if (m_jfjob != null)
		{
			IWorkspaceServer server = null;
			try
			{
				// A workspace connection is only attempted when there are files to delete.
				if ( (m_jfjob.getSourceCodes().size() > 0) || (m_jfjob.getSourceSpecifications().size() > 0))
				{
					UserContextInterface user = m_userContext;
					if (user == null)
					{
						SessionContextInterface session = MetaUtilities.getSessionContext();
						if (session != null)
						{
							try {
								user = session.getUserContext();
							} catch (IllegalStateException | RemoteException e) {
								// User is now disconnected, this connection is
								// going away
							}
						}
					}
					ServerComponent sc = CommandUtilities.getServerComponentForJob(m_jfjob);
					// The TCP/IP connection of the workspace server for the job's server
					// component, found through a fixed class identifier that getFileService also
					// uses.
					TCPIPConnection tcpip = IWorkspaceServer.getTCPIPConnection(sc, "440196D4-90F0-11D0-9F41-00A024BB830C");

					if (tcpip != null)
					{
						String host = tcpip.getHostName();
						int port = tcpip.getPort();
						ServerContext appServer = null;
						try
						{
							// The server context is reached through the first logical server that
							// uses the component; a missing link raises
							// ArrayIndexOutOfBoundsException and skips file deletion.
							LogicalServer lc = (LogicalServer) sc.getUsedByComponents().get(0);
							appServer = (ServerContext) lc.getUsedByComponents().get(0);
							server = new IWorkspaceServer(appServer, "440196D4-90F0-11D0-9F41-00A024BB830C", host, port);

							// A failed connection leaves server null; the metadata is still
							// deleted below, but the files are not.
							if (!server.makeConnection(user))
							{
								server = null;
							}
						}
						catch (ArrayIndexOutOfBoundsException ex)
						{
							/* Logical Server or Application Server missing; no point in trying to delete */
							server = null;
						}
						catch (InvalidCredentialsException e)
						{
							/* No point in trying to delete */
							server = null;
						}
						catch (FatalConnectionFactoryException e)
						{
							/* No point in trying to delete */
							server = null;
						}
						catch (ServiceException e)
						{
							/* No point in trying to delete */
							server = null;
						}
					}
				}
				if (MetaUtilities.isDebug())
				{
					System.out.println("workspace server is: " + server);
				}
				// Both fields are cleared after the delete, so later instance calls that need
				// m_jfjob will fail.
				rc = delete(m_jfjob, m_factory, server);
				m_jfjob = null;
				m_job = null;
			}
			finally
			{
				// The connection is closed in finally, even when the delete throws; errors while
				// closing are ignored.
				if (server != null)
				{
					try
					{
						server.closeConnection();
					}
					catch (Exception e)
					{
						/* Ignore */
					}
				}
			}
		}
		else if (m_step != null)
		{
			// A step-only deployment deletes just its step.
			m_factory.deleteMetadataObject(m_step);
			m_step = null;
		}

		return rc;
	}

	public static boolean delete(JFJob jfjob, MdFactory factory) throws MdException, RemoteException
	{
		return delete(jfjob, factory, null);
	}

	/**
	 * Removes a JFJob and what it owns, in order: access controls and properties, steps and their
	 * events, a bridge or terminal Job no other deployment uses, the files on disk, the file
	 * metadata, and finally the JFJob. A false result means only that deleting the JCL file
	 * failed.
	 */
	private static boolean delete(JFJob jfjob, MdFactory factory, IWorkspaceServer server) throws MdException,
																										RemoteException
	{
		boolean rc = true;
		AssociationList list = null;
		if (jfjob != null)
		{
			// mark for deletion
			jfjob.setTransformRole("SCHEDULER_JOB_DELETE");
			jfjob.setPublicType("");
			jfjob.getTrees().clear();
			// The delete role, an empty public type and the cleared folders are written before
			// anything is deleted, so a failure partway leaves the object marked and out of every
			// folder.
			jfjob.updateMetadataAll();

			// delete access controls
			list = jfjob.getProperties();
			// The access controls of each property are deleted before the properties themselves.
			for (Iterator<?> i = list.iterator(); i.hasNext();)
			{
				Property property = (Property) i.next();
				List<AbstractTransformation> acelist = property.getAccessControls();
				if ( (acelist).size() > 0)
					{
					factory.deleteMetadataObjects(acelist);
					}
				}

			// delete properties
			factory.deleteMetadataObjects(list);

			/* Delete associated Steps */
			list = jfjob.getSteps();
			if (list.size() > 0)
			{
				// Events and dependencies around each step are deleted before the steps.
				deleteEvents(list);
				factory.deleteMetadataObjects(list);
			}

			Job job = jfjob.getAssociatedJob();
			if (job != null)
			{
				// Bridge and terminal Jobs are deleted only when this JFJob is their only user;
				// job is then set to null, so the file step below treats the job as absent.
				if ((job.getTransformRole().compareTo("SCHEDULER_BRIDGE_JOB") == 0) ||
						(job.getTransformRole().compareTo("SCHEDULER_TERMINAL_JOB") == 0)) {
					
					if (job.getJFJobs().size() == 1) {
						job.setPublicType("");
						job.updateMetadataAll();
						factory.deleteMetadataObject(job);
						job = null;
					}
				}
			}

			/* Physical Files */
			File file = getSourceCode(jfjob);
			File jclfile = getJCL(jfjob);

			try
			{
				// Files are only deleted when a workspace server connection exists.
				if (server != null)
				{
					int targetOS = CommandUtilities.getTargetOSForBatchServer(server.getServerComponent());

					String strSourceFile = null;
					// strSourceFile holds the user-written source path of the Job. A Job that is
					// not user-defined gives "", so the deployed source is always deleted. A null
					// job, or a user-defined one without a file, leaves null, so the deployed
					// source is kept.
					if (job != null)
					{
						if (job.getIsUserDefined() == 1)
						{
							File jobfile = (File) job.getSourceCode();
							if (jobfile != null)
							{
								String fileName = jobfile.getFileName();
								String fileExt = jobfile.getFileExtension();
								String strFileName = null;
								if (fileExt.length() > 0)
								{
									// A stored extension with a leading dot is normalized on the
									// metadata: extension ".txt" and name "run" give "run.txt",
									// and the extension becomes "txt".
									if (fileExt.startsWith("."))
									{
										jobfile.setFileExtension(fileExt.substring(1));
										strFileName = fileName + fileExt;
									}
									else
									{
										strFileName = fileName + "." + fileExt;
									}
								}
								else
								{
									strFileName = fileName;
								}
								String strDirectory = "";
								if (jobfile.getDirectories().size() != 0)
								{
									strDirectory = ( (Directory) jobfile.getDirectories().get(0)).getDirectoryName();
								}
								strSourceFile = CommandUtilities.createFullPath(strDirectory, strFileName, targetOS);
							}
						}
						else
						{
							strSourceFile = "";
						}
					}

					if ( (file != null) && (strSourceFile != null))
					{
						String fileName = file.getFileName();
						String fileExt = file.getFileExtension();
						String strFileName = null;
						if (fileExt.length() > 0)
						{
							if (fileExt.startsWith("."))
							{
								file.setFileExtension(fileExt.substring(1));
								strFileName = fileName + fileExt;
							}
							else
							{
								strFileName = fileName + "." + fileExt;
							}
						}
						else
						{
							strFileName = fileName;
						}
						String strDirectory = "";
						if (file.getDirectories().size() != 0)
						{
							strDirectory = ( (Directory) file.getDirectories().get(0)).getDirectoryName();
						}
						// The deployed source is kept when its full path equals the user-written
						// source path; in that case it is the same file.
						String filename = CommandUtilities.createFullPath(strDirectory, strFileName, targetOS);
						/* Keep the file if it is the user-written source of the job */
						if (filename.compareTo(strSourceFile) != 0)
						{
							try
							{
								deletePhysicalFile(server.getWorkspace(), filename);
							}
							catch (SchedulerException e)
							{
								if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug())
								{
									String s = e.getStackTrace().toString();
									if (LOGGER.isDebugEnabled())
									{
										LOGGER.debug(s);
									}
									else
									{
										System.err.println(s);
									}
								}
							}
						}
					}
					if (jclfile != null)
					{
						String fileName = jclfile.getFileName();
						String fileExt = jclfile.getFileExtension();
						String strFileName = null;
						if (fileExt.length() > 0)
						{
							if (fileExt.startsWith("."))
							{
								jclfile.setFileExtension(fileExt.substring(1));
								strFileName = fileName + fileExt;
							}
							else
							{
								strFileName = fileName + "." + fileExt;
							}
						}
						else
						{
							strFileName = fileName;
						}
						String strDirectory = "";
						if (jclfile.getDirectories().size() != 0)
						{
							strDirectory = ( (Directory) jclfile.getDirectories().get(0)).getDirectoryName();
						}
						String filename = CommandUtilities.createFullPath(strDirectory, strFileName, targetOS);
						try
						{
							deletePhysicalFile(server.getWorkspace(), filename);
							try
							{
								// The .in companion file is built by swapping .jcl for .in; a name
								// without ".jcl" makes substring throw, which the inner catch
								// logs.
								String cmdFile = filename.substring(0, filename.lastIndexOf(DeployedJob.JCL_EXTENSION)) + DeployedJob.CMD_EXTENSION;
								deletePhysicalFile(server.getWorkspace(), cmdFile);
							}
							catch (Exception ex)
							{
								if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug())
								{
									String s = ex.getStackTrace().toString();
									if (LOGGER.isDebugEnabled())
									{
										LOGGER.trace(s);
									}
									else
									{
										System.out.println(s);
									}
								}

							}
						} catch (SchedulerException e)
						{
							if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug())
							{
								String s = e.getStackTrace().toString();
								if (LOGGER.isDebugEnabled())
								{
									LOGGER.debug(s);
								}
								else
								{
									System.err.println(s);
								}
							}
							// Only a failure to delete the JCL file makes the result false; a
							// failure on the source file is logged and ignored.
							rc = false;
						}
					}
				}
			}
			catch (Exception ex)
			{
				if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug())
				{
					String s = ex.getStackTrace().toString();
					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug(s);
					}
					else
					{
						System.err.println(s);
					}
				}
			}

			// The file metadata is deleted only when its text role is "SourceCode", so other file
			// objects stay.
			if ( (file != null) && ("SourceCode".compareTo(file.getTextRole()) == 0))
			{
				factory.deleteMetadataObject(file);
			}
			if ( (jclfile != null) && ("SourceCode".compareTo(jclfile.getTextRole()) == 0))
			{
				factory.deleteMetadataObject(jclfile);
			}

			/* Delete JFJob Object */
			try
			{
				// When the JFJob cannot be deleted, its associations are emptied instead and
				// written, so it no longer points at any job, server, files or steps.
				factory.deleteMetadataObject(jfjob);
			}
			catch (MdException ex)
			{
				/* Deletion failed; detach the associations instead */
				AssociationList templist = jfjob.getAssociatedJobs();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				templist = jfjob.getTargetSpecifications();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				templist = jfjob.getComputeLocations();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				templist = jfjob.getResponsibleParties();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				templist = jfjob.getSourceCodes();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				templist = jfjob.getSourceSpecifications();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				templist = jfjob.getSteps();
				if (templist != null)
				{
					templist.removeAllElements();
				}
				jfjob.updateMetadataAll();
			}

			jfjob = null;
		}
		return rc;
	}

	/**
	 * Deletes one file through the workspace; a null workspace does nothing. The generated program
	 * assigns a file reference to the path, deletes the file only if the assignment worked and the
	 * file exists, and then releases the reference.
	 */
	public static void deletePhysicalFile(IWorkspace server, String filename) throws SchedulerException
	{
		if (server == null)
		{
			return;
		}
		submitSAS submitter = new submitSAS(server);

		StringBuffer code = new StringBuffer();
		code.append("data _null_;\n");
		code.append("  length fref $8;\n");
		code.append("  fref = \"\";\n");
		// Single quotes keep SAS from resolving macro triggers in the path; embedded quotes are doubled
		code.append("  rc = filename(fref,'");
		code.append(filename == null ? null : filename.replace("'", "''"));
		code.append("');\n");
		// A missing file is not an error: fexist fails and nothing is deleted.
		code.append("  if (rc=0) and (fexist(fref)) then\n");
		code.append("    rc = fdelete(fref);\n");
		code.append("  rc = filename(fref, '');\n");
		code.append("run;\n");
		submitter.submitStatements(code);
	}

	/**
	 * Iterates a snapshot array, so deleting events cannot change the loop's list.
	 */
	private static void deleteEvents(AssociationList list)
	{
		Object[] mylist = list.toArray();
		int numObjs = list.size();
		for (int i = 0; i < numObjs; i++)
		{
			TransformationStep step = (TransformationStep) mylist[i];
			deleteEvents(step);
		}
	}

	/**
	 * Deletes what hangs off one step's predecessor dependencies: AND and OR sync steps, other
	 * sync steps with the step's triggering events and their properties, and the step's own
	 * properties when a successor is not a sync step. Returns false on a metadata or remote error.
	 */
	public static boolean deleteEvents(TransformationStep step)
	{
		try
		{
			ArrayList<StepPrecedence> deletesp = new ArrayList<StepPrecedence>();
			ArrayList<TransformationStep> deletets = new ArrayList<TransformationStep>();
			ArrayList<Event>deleteev = new ArrayList<Event>();
			ArrayList deletepr = new ArrayList();

			List<?> sps = step.getPredecessorDependencies();
			for (Iterator<?> i = sps.iterator(); i.hasNext();)
			{
				StepPrecedence sp = (StepPrecedence) i.next();

				List<?> tss = sp.getSuccessors();
				for (Iterator<?> tsIter = tss.iterator(); tsIter.hasNext(); )
				{
					TransformationStep ts = (TransformationStep) tsIter.next();
					if (ts instanceof SyncStep) {
						if (ts.getTransformRole().equalsIgnoreCase("AND")) {
							deletets.add(ts);
							continue;
						}
						else if (ts.getTransformRole().equalsIgnoreCase("OR")) {
							deletets.add(ts);
							continue;
						}
						else {
							// For a sync step with another role, every triggering event of the
							// step and every property of those events are collected.
							for (Iterator<?> events=step.getTriggeringEvents().iterator(); events.hasNext(); )
							{
								Event event=(Event)events.next();
								for (Iterator properties=event.getProperties().iterator(); properties.hasNext(); )
								{
									deletepr.add(properties.next());
								}
								deleteev.add(event);
							}
							// sync steps in which step is successor
							// are deleted along with events
							// and properties

							deletets.add(ts);
						}
					}
					else {
						// A successor that is not a sync step causes the step's own properties to
						// be collected.
						Iterator properties = step.getProperties().iterator();
						while (properties.hasNext()) {
							deletepr.add(properties.next());
						}
					}
				}
				// Every precedence is deleted, whatever its successors were.
				deletesp.add(sp);

			}
			// delete steps
			if (deletets.size() > 0)
			{
				// Deletion order is steps, then precedences, then events, then properties, each
				// list walked backwards.
				for (int x = deletets.size() - 1; x >= 0; x--)
				{
					TransformationStep ts = (TransformationStep) deletets.get(x);
					ts.delete();
				}
			}
			//delete step precedence
			if (deletesp.size() > 0)
			{
				for (int x = deletesp.size() - 1; x >= 0; x--)
				{
					StepPrecedence sp = (StepPrecedence) deletesp.get(x);
					sp.delete();
				}
			}
			// delete events
			if (deleteev.size() > 0)
			{
				for (int x = deleteev.size() - 1; x >= 0; x--)
				{
					Event ev = (Event) deleteev.get(x);
					ev.delete();
				}
			}
			// delete properties
			if (deletepr.size() > 0)
			{
				for (int x = deletepr.size() - 1; x >= 0; x--)
				{
					Property pr = (Property) deletepr.get(x);
					pr.delete();
				}
			}
			return true;
		}
		catch (MdException ex)
		{
			return false;
		}
		catch (RemoteException ex)
		{
			return false;
		}
	}

	/**
	 * Removes this job from one flow. It deletes the matching step's events and the step, writes
	 * it, tells the flow to drop the job, and refreshes the flow. Returns true whether or not a
	 * matching step was found.
	 */
	public boolean remove(DeployedFlow dflow) throws MdException, RemoteException
	{
		JFJob flow = dflow.getMetadataObject();
		if (flow != null)
		{
			AssociationList steps = m_jfjob.getSteps();
			int numsteps = steps.size();
			for (int i = 0; i < numsteps; i++)
			{
				if (steps.get(i) instanceof TransformationStep)
				{
					TransformationStep step = (TransformationStep) steps.get(i);
					if (step.getActivities() != null && step.getActivities().size() > 0)
					{
						TransformationActivity activity = (TransformationActivity) step.getActivities().get(0);
						JFJob currentFlow = null;
						AssociationList transformations = activity != null ? activity.getJobs() : null;
						if (transformations != null && transformations.size() > 0)
						{
							currentFlow = (JFJob) transformations.get(0);
						}
						if (currentFlow != null)
						{
							// Flows are matched by FQID, without regard to case.
							if (flow.getFQID().equalsIgnoreCase(currentFlow.getFQID()))
							{
								deleteEvents(step);
								step.delete();
								step.updateMetadataAll();
								dflow.removeJob(this);
								dflow.refresh();
								return true;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Walks a snapshot of the steps backwards. Events are deleted step by step, and the steps are
	 * deleted together afterwards.
	 */
	public void removeAll() throws MdException, RemoteException
	{
		ArrayList<AbstractTransformation> deleteList = new ArrayList<AbstractTransformation>();
		Object[] steps = m_jfjob.getSteps().toArray();
		for (int j = steps.length - 1; j >= 0; j--)
		{
			if (steps[j] instanceof TransformationStep)
			{
				TransformationStep step = (TransformationStep) steps[j];
				deleteEvents(step);
				deleteList.add(step);
			}
		}

		if (deleteList.size() > 0)
		{
			m_factory.deleteMetadataObjects(deleteList);
		}
	}

	public static String getInvalidChars()
	{
		return MetaUtilities.INVALIDJOBNAMECHARACTERS;
	}

	/**
	 * An empty name is invalid, and so is a name containing any character from the shared
	 * invalid-character list; a null name throws NullPointerException.
	 */
	public static boolean isValidName(String name)
	{
		int namelen = name.length();
		if (namelen == 0) return false;

		/* Look for any restricted characters */
		for (int i = 0; i < namelen; i++)
		{
			// Checks each character as a one-character substring against the list.
			if ((MetaUtilities.INVALIDJOBNAMECHARACTERS.indexOf(name.substring(i, i + 1))) != -1) return false;
		}
		return true;
	}

	public UserContextInterface getUserContext()
	{
		return m_userContext;
	}

	public boolean setUserContext(UserContextInterface user)
	{
		m_userContext = user;
		return true;
	}

	public AssociationList getResponsibleParties() throws RemoteException, MdException
	{
		if (m_jfjob != null)
		{
			return m_jfjob.getResponsibleParties();
		}
		return null;
	}

	public String getResponsiblePartyForDeployment() throws RemoteException, MdException
	{
		return getResponsibleUser(m_jfjob);
	}

	public static String getResponsiblePartyForDeployment(JFJob job) throws RemoteException, MdException
	{
		return getResponsibleUser(job);
	}

	/**
	 * Throws InvalidParameterException for a null user. Otherwise it adds each owner and "Modified
	 * By" party found or created for that user to the JFJob's responsible parties.
	 */
	public boolean addResponsibleParty(UserContextInterface userContext) throws RemoteException, MdException
	{
		if (userContext == null)
		{
			InvalidParameterException ex = new InvalidParameterException(
				MetaUtilities.messageString(m_bundle.getString("DeployedJob.MissingRequiredObject.UserContext.fmt"),
					m_jfjob.getName()));
			throw ex;
		}

		List parties = getResponsibleParties(userContext, m_factory, m_store);
		int num = (parties != null) ? parties.size() : 0;
		for (int j = 0; j < num; j++)
		{
			ResponsibleParty party = (ResponsibleParty) parties.get(j);
			for (Iterator<?> i = getResponsibleParties().iterator(); i.hasNext();)
			{
				ResponsibleParty x = (ResponsibleParty) i.next();
				if (x.getId().compareTo(party.getId()) == 0)
				{

				}
			}
			addResponsibleParty(party);
		}
		return true;
	}

	/**
	 * Returns the first person of the first owner-role party at once. Failing that, it returns the
	 * person of the last "Modified By" party seen, or null.
	 */
	private static String getResponsibleUser(JFJob job) throws RemoteException, MdException
	{
		String person = null;
		List<AbstractTransformation> list = job.getResponsibleParties();
		for (Iterator<AbstractTransformation> i = list.iterator(); i.hasNext();)
		{
			Object element = i.next();
			if (element instanceof ResponsibleParty)
			{
				ResponsibleParty party = (ResponsibleParty) element;
				if (party.getRole().equals(ResponsiblePartyRole))
				{
					List<?> persons = ((ResponsibleParty) element).getPersons();
					if (persons.size() > 0)
					{
						return ( (Identity) persons.get(0)).getName();
					}
				}
				else if (party.getRole().equals(ResponsiblePartyModifiedRole))
				{
					List<?> persons = ( (ResponsibleParty) element).getPersons();
					if (persons.size() > 0)
					{
						person = ( (Identity) persons.get(0)).getName();
					}
				}
			}
		}
		return person;
	}

	/**
	 * Reuses the person's existing owner-role party, or creates one in the person's repository. A
	 * user without an identity, or whose repository entity is not an Identity, gives null.
	 */
	public static ResponsibleParty getResponsibleParty(UserContextInterface user, MdFactory factory,
																										 MdObjectStore store)
		throws RemoteException, MdException
	{
		IdentityInterface identity = user.getPerson();
		if (identity == null)
		{
			return null;
		}
		Object obj = identity.getRepositoryEntity();
		Identity person = null;
		if (obj instanceof Identity)
		{
			person = (Identity) obj;
			AssociationList parties = person.getResponsibilities();
			for (Iterator<?> iter = parties.iterator(); iter.hasNext();)
			{
				Object element = iter.next();
				if (element instanceof ResponsibleParty)
				{
					ResponsibleParty party = (ResponsibleParty) element;
					if (party.getRole().equals(ResponsiblePartyRole))
					{
						return party;
					}
				}
			}

			// create the searchable party
			String rpName = person.getName();
			// A person with an empty name is named after the user id of their first login; with no
			// logins the name stays empty.
			if (rpName.length() == 0)
			{
				List<?> logins = person.getLogins();
				if (logins.size() > 0)
				{
					Login login = (Login) logins.get(0);
					rpName = login.getUserID();
				}
			}

			ResponsibleParty schedulerParty = null;
			schedulerParty =
				(ResponsibleParty) factory.createComplexMetadataObject(store, null, rpName,
					"ResponsibleParty", person.getRepositoryID());
			schedulerParty.setRole(ResponsiblePartyRole);

			AssociationList persons = schedulerParty.getPersons();
			persons.add(person);

			schedulerParty.setPersons(persons);

			return schedulerParty;
		}
		return null;
	}

	/**
	 * Collects every owner and every "Modified By" party of the user's identity, and creates one
	 * of each kind that is missing. Returns null when the user has no Identity.
	 */
	public static List<ResponsibleParty> getResponsibleParties(UserContextInterface user, MdFactory factory,
																										MdObjectStore store)
		throws RemoteException, MdException
	{
		List<ResponsibleParty> list = new ArrayList<ResponsibleParty>();

		boolean addScheduleParty = true; // job owner role
		boolean addModifyParty = true; // Modified By role

		IdentityInterface identity = user.getPerson();
		if (identity == null)
		{
			return null;
		}
		Object obj = identity.getRepositoryEntity();
		Identity person = null;
		if (obj instanceof Identity)
		{
			person = (Identity) obj;
			{// Search for job owner party role of user

				AssociationList parties = person.getResponsibilities();
				for (Iterator<?> iter = parties.iterator(); iter.hasNext();)
				{
					Object element = iter.next();
					if (element instanceof ResponsibleParty)
					{
						ResponsibleParty party = (ResponsibleParty) element;
						if (party.getRole().equals(ResponsiblePartyRole))
						{
							list.add(party);
							addScheduleParty = false;
						}
					}
				}
			}

			{
				// Search for ModifiedBy party role of user
				AssociationList parties = person.getResponsibilities();
				for (Iterator<?> iter = parties.iterator(); iter.hasNext();)
				{
					Object element = iter.next();
					if (element instanceof ResponsibleParty)
					{
						ResponsibleParty party = (ResponsibleParty) element;
						if (party.getRole().equals(ResponsiblePartyModifiedRole))
						{
							list.add(party);
							addModifyParty = false;
						}
					}
				}
			}

			// When both roles were found, nothing new is created.
			if ( (! addScheduleParty) && (! addModifyParty))
			{
				return list;
			}

			// create the searchable parties (if necessary)
			String rpName = person.getName();
			if (rpName.length() == 0)
			{
				List<?> logins = person.getLogins();
				if (logins.size() > 0)
				{
					Login login = (Login) logins.get(0);
					rpName = login.getUserID();
				}
			}

			if (addScheduleParty)
			{
				ResponsibleParty schedulerParty = (ResponsibleParty) factory.createComplexMetadataObject(
					store, null, rpName, "ResponsibleParty", person.getRepositoryID());
				schedulerParty.setRole(ResponsiblePartyRole);

				AssociationList persons = schedulerParty.getPersons();
				persons.add(person);

				schedulerParty.setPersons(persons);
				list.add(schedulerParty);
			}
			if (addModifyParty)
			{
				ResponsibleParty modifyParty = (ResponsibleParty) factory.createComplexMetadataObject(
					store, null, rpName, "ResponsibleParty", person.getRepositoryID());
				modifyParty.setRole(ResponsiblePartyModifiedRole);

				AssociationList people = modifyParty.getPersons();
				people.add(person);

				modifyParty.setPersons(people);
				list.add(modifyParty);
			}

			return list;
		}
		return null;
	}

	public boolean addResponsibleParty(ResponsibleParty party) throws RemoteException, MdException
	{
		if ( (party != null) && (m_jfjob != null))
		{
			// Appends without checking for duplicates; null party or null JFJob returns false.
			return m_jfjob.getResponsibleParties().add(party);
		}
		return false;
	}

	public boolean setResponsibleParties(AssociationList parties) throws RemoteException
	{
		if ( (parties != null) && (m_jfjob != null))
		{
			// Replaces the JFJob's association with the given list; it does nothing when either is
			// null.
			m_jfjob.setResponsibleParties(parties);
			return true;
		}
		return false;
	}

	public boolean setResponsibleParty(ResponsibleParty party) throws RemoteException, MdException
	{
		if (m_jfjob != null)
		{
			// Replaces all responsible parties with one; a null party is added as given.
			m_jfjob.getResponsibleParties().clear();
			m_jfjob.getResponsibleParties().add(party);
			return true;
		}

		return false;
	}

	public boolean setResponsibleParties(UserContextInterface userContext, MdFactory factory, MdObjectStore store)
		throws RemoteException, MdException
	{
		// Replaces the parties only when at least one was found or created, and always returns
		// true.
		List<ResponsibleParty> parties = getResponsibleParties(userContext, factory, store);
		if ( (parties != null) && (parties.size() > 0))
		{
			m_jfjob.getResponsibleParties().clear();
			m_jfjob.getResponsibleParties().addAll(parties);
		}
		return true;
	}

	/**
	 * Equal when the same instance, or when both JFJob ids match without regard to case; a
	 * deployment without a JFJob equals only itself.
	 */
	public boolean equals(Object obj)
	{
		if ( (obj == null) || !(obj instanceof DeployedJob))
		{
			return false;
		}
		try
		{
			if (super.equals(obj))
			{
				return true;
			}
			if (m_jfjob == null)
			{
				return false;
			}
			return (m_jfjob.getId().equalsIgnoreCase( ( (DeployedJob) obj).m_jfjob.getId()));
		}
		catch (RemoteException ex)
		{
			return false;
		}
	}

	/**
	 * Folds each character of the JFJob id as value*10 + char: "AB" gives 65, then 650 + 66 = 716.
	 * Long ids overflow and wrap, which still gives a stable value.
	 */
	public int hashCode()
	{
		if (m_jfjob != null)
		{
			try
			{
				int value = 0;
				String id = m_jfjob.getId();
				int len = id.length();
				for (int x = 0; x < len; x++)
				{
					char c = id.charAt(x);
					value *= 10;
					value += c;
				}
				return value;
			}
			catch (RemoteException ex)
			{
				return super.hashCode();
			}
		}
		return super.hashCode();
	}

	public String toString()
	{
		String str;
		try
		{
			// Falls back to "" when the name cannot be read remotely.
			str = getName();
		}
		catch (RemoteException ex)
		{
			str = "";
		}
		return str;
	}

	public boolean hasErrors()
	{
		return ( (m_errorFlag != 0) ? true : false);
	}

	public int getErrorFlag()
	{
		return m_errorFlag;
	}

	/**
	 * Builds one localized line per set flag, each ending with a newline; with no flags set it
	 * returns "".
	 */
	public String errorConditions() throws RemoteException
	{
		String errmessage = "";
		String jobname = "";

		try
		{
			// A null JFJob raises NullPointerException; the Job's name, with invalid characters
			// replaced, is used instead.
			jobname = m_jfjob.getName();
		}
		catch (NullPointerException npe)
		{
			jobname = MetaUtilities.replaceInvalidCharactersInJobName(m_job.getName());
		}

		if ( (m_errorFlag & MISSING_TRANSFORMATION) != 0)
		{
			errmessage +=
				MetaUtilities.messageString(
					m_bundle.getString("DeployedJob.MissingRequiredObject.Job.fmt"), jobname) +
					"\n";
		}

		if ( (m_errorFlag & MISSING_BATCH_SERVER) != 0)
		{
			errmessage +=
				MetaUtilities.messageString(m_bundle.getString("DeployedJob.MissingRequiredObject.BatchServer.fmt"), jobname) +
					"\n";
		}

		if ( (m_errorFlag & INVALID_SOURCE_FILE) != 0)
		{
			errmessage +=
				MetaUtilities.messageString(m_bundle.getString("DeployedJob.InvalidRequiredObject.SourceFile.fmt"), jobname) +
					"\n";
		}

		if ( (m_errorFlag & INVALID_JCL_FILE) != 0)
		{
			errmessage += MetaUtilities.messageString(m_bundle.getString("DeployedJob.InvalidRequiredObject.JCL.fmt"), jobname) +
				"\n";
		}

		if ( (m_errorFlag & INVALID_BATCH_SERVER) != 0)
		{
			errmessage +=
				MetaUtilities.messageString(m_bundle.getString("DeployedJob.InvalidRequiredObject.BatchServer.fmt"), jobname) +
					"\n";
		}
		return errmessage;
	}

	/**
	 * Tries to clear each set flag in turn. It returns at the first one that cannot be cleared, so
	 * later flags are not checked again in that call.
	 */
	public void reevaluateErrors()
	{
		if ( (m_errorFlag & MISSING_TRANSFORMATION) != 0)
		{
			try
			{
				m_job = (Job) m_jfjob.getAssociatedJobs().get(0);
			}
			catch (MdException ex)
			{
				m_job = null;
				return;
			}
			catch (RemoteException ex)
			{
				m_job = null;
				return;
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				m_job = null;

				/* Part of meta-data is not accessible */
				try
				{
					int count =
						m_factory.getSecurityUtil().getAssociationCountForObject(m_jfjob, "AssociatedJob");

					if (count <= 0)
					{
						return; // No point in continuing
					}
					// The Job is not readable but an association exists, so the flag is cleared
					// and the method returns without checking the other flags.
					m_errorFlag &= CLEAR_MISSING_TRANSFORMATION_ERROR;
					return;
				}
				catch (MdException e)
				{
					return;
				}
				catch (RemoteException e)
				{
					return;
				}
			}
			catch (RuntimeException ex)
			{
				m_job = null;
				return;
			}
			m_errorFlag &= CLEAR_MISSING_TRANSFORMATION_ERROR;
		}

		if ( (m_errorFlag & MISSING_BATCH_SERVER) != 0)
		{
			try
			{
				getBatchServer();
				if (m_batchserver == null)
				{
					return;
				}
			}
			catch (RuntimeException ex)
			{
				m_batchserver = null;
				return;
			}
			m_errorFlag &= CLEAR_MISSING_BATCH_SERVER_ERROR;
		}

		if ( (m_errorFlag & INVALID_BATCH_SERVER) != 0)
		{
			try
			{
				getBatchServer();
				if (m_batchserver != null)
				{
					BatchServerInfo bsinfo = MetaUtilities.getBatchServer(m_batchserver);
					// Type 2 servers stay invalid unless their subtype is 10 through 26; servers
					// of other types clear the flag.
					if (bsinfo.getType() == 2)
					{
						int subtype = bsinfo.getSubType();
						if (subtype < 10 || subtype > 26)
						{
							return;
						}
					}
				}
				else
				{
					return;
				}
			}
			catch (Exception ex)
			{
				return;
			}
			m_errorFlag &= CLEAR_INVALID_BATCH_SERVER_ERROR;
		}

		// The source file is re-checked only at the levels that require it.
		if ( (m_val_level == Validation_RequiresSourceFile) || (m_val_level == Validation_RequiresSource_N_JCL))
		{
			if ( (m_errorFlag & INVALID_SOURCE_FILE) != 0)
			{
				try
				{
					if (getSourceCode() == null)
					{
						return;
					}
				}
				catch (MdException ex)
				{
					return;
				}
				catch (RemoteException ex)
				{
					return;
				}
				catch (RuntimeException ex)
				{
					return;
				}
				m_errorFlag &= CLEAR_INVALID_SOURCE_FILE_ERROR;
			}
		}

		if ( (m_val_level == Validation_RequiresSource_N_JCL) || (m_val_level == Validation_RequiresJCL))
		{
			if ( (m_errorFlag & INVALID_JCL_FILE) != 0)
			{
				try
				{
					// A JCL file that is found again is also cached in m_jcl.
					if ( (m_jcl = getJCL()) == null)
					{
						return;
					}
				}
				catch (MdException ex)
				{
					return;
				}
				catch (RemoteException ex)
				{
					return;
				}
				catch (RuntimeException ex)
				{
					return;
				}
				m_errorFlag &= CLEAR_INVALID_JCL_FILE_ERROR;
			}
		}
		return;
	}

	/**
	 * Recomputes every flag from the current metadata, setting or clearing each one, unlike
	 * validateData which only sets flags.
	 */
	public void checkErrors()
	{
		/* Check for missing job, missing or invalid batch server, missing source file and missing JCL */
		try
		{
			m_job = (Job) m_jfjob.getAssociatedJobs().get(0);
			m_errorFlag &= CLEAR_MISSING_TRANSFORMATION_ERROR;
		}
		catch (MdException ex)
		{
			m_errorFlag |= MISSING_TRANSFORMATION;
		}
		catch (RemoteException ex)
		{
			m_errorFlag |= MISSING_TRANSFORMATION;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			/* Part of meta-data is not accessible */
			try
			{
				int count =
					m_factory.getSecurityUtil().getAssociationCountForObject(m_jfjob, "AssociatedJob");

				// The Job itself cannot be read, but an existing association still counts as
				// having a Job.
				if (count > 0)
				{
					m_errorFlag &= CLEAR_MISSING_TRANSFORMATION_ERROR;
				}
				else
				{
					m_errorFlag |= MISSING_TRANSFORMATION;
				}
			}
			catch (MdException e)
			{
				m_errorFlag |= MISSING_TRANSFORMATION;
			}
			catch (RemoteException e)
			{
				m_errorFlag |= MISSING_TRANSFORMATION;
			}
		}
		catch (RuntimeException ex)
		{
			m_errorFlag |= MISSING_TRANSFORMATION;
		}

		try
		{
			getBatchServer();

			if (m_batchserver != null)
			{
				try
				{
					/* Batch servers of type 2 are only valid for subtypes 10 through 26 */
					BatchServerInfo bsinfo = MetaUtilities.getBatchServer(m_batchserver);
					if (bsinfo.getType() == 2)
					{
						int subtype = bsinfo.getSubType();
						if (subtype >= 10 && subtype <= 26)
						{
							m_errorFlag &= CLEAR_INVALID_BATCH_SERVER_ERROR;
						}
						else
						{
							m_errorFlag |= INVALID_BATCH_SERVER;
						}
					}
				}
				catch (Exception ex)
				{
					/* Ignore */
				}
				// A loaded server clears the missing-server flag, even if the type check above
				// threw.
				m_errorFlag &= CLEAR_MISSING_BATCH_SERVER_ERROR;
			}
			else
			{
				m_errorFlag |= MISSING_BATCH_SERVER;
			}
		}
		catch (RuntimeException ex)
		{
			m_errorFlag |= MISSING_BATCH_SERVER;
		}

		// The source file is only checked at level 1; level 2 jobs are checked only for JCL below.
		if (m_val_level == Validation_RequiresSourceFile)
		{
			try
			{
				File src = getSourceCode();

				if (src != null)
				{
					if (src.getDirectories().size() > 0)
					{
						m_errorFlag &= CLEAR_INVALID_SOURCE_FILE_ERROR;
					}
					else
					{
						String name = src.getName();
						if ( (name.indexOf('/') > -1) || (name.indexOf('\\') > -1))
						{
							/* A source file without a directory is accepted if its name contains a path */
							m_errorFlag &= CLEAR_INVALID_SOURCE_FILE_ERROR;
						}
						else
						{
							m_errorFlag |= INVALID_SOURCE_FILE;
						}
					}
				}
				else
				{
					m_errorFlag |= INVALID_SOURCE_FILE;
				}
			}
			catch (MdException ex)
			{
				m_errorFlag |= INVALID_SOURCE_FILE;
			}
			catch (RemoteException ex)
			{
				m_errorFlag |= INVALID_SOURCE_FILE;
			}
			catch (RuntimeException ex)
			{
				m_errorFlag |= INVALID_SOURCE_FILE;
			}
		}

		// JCL is only checked at level 2; level 3 jobs are not checked here.
		if (m_val_level == Validation_RequiresSource_N_JCL)
		{
			try
			{
				if ( (m_jcl = getJCL()) != null)
				{
					m_errorFlag &= CLEAR_INVALID_JCL_FILE_ERROR;
				}
				else
				{
					m_errorFlag |= INVALID_JCL_FILE;
				}
			}
			catch (MdException ex)
			{
				m_errorFlag |= INVALID_JCL_FILE;
			}
			catch (RemoteException ex)
			{
				m_errorFlag |= INVALID_JCL_FILE;
			}
			catch (RuntimeException ex)
			{
				m_errorFlag |= INVALID_JCL_FILE;
			}
		}
		return;
	}

	/*
	 * retrieve name of runtime log file, if present
	 */
	public String getLogFile(TransformationStep step, IWorkspace workspace) throws MdException,
																										RemoteException
	{

		// The match list starts empty on each call.
		m_matchLogList = new ArrayList<String>();
		String fileName = null;
		String logoptions =
			CommandUtilities.normalizePath(CommandUtilities.getLogParm(step), -1);
		// The log directory is the text before the last path separator; a value with no separator,
		// or one only at index 0, is used whole.
		int pos = logoptions.lastIndexOf(CommandUtilities.getPathSeparator(-1));

		String dir = null;
		if (pos > 0)
		{
			dir = logoptions.substring(0, pos);
		}
		else
		{
			dir = logoptions;
		}
		fileName = CommandUtilities.getBaseLogName(step);
		String logFile = null;
		if ( (fileName != null) && (fileName.length() > 0))
		{
			try
			{
				List<?> filelist = IWorkspaceServer.listFiles(dir, workspace);
				int total = filelist.size();
				for (int i = 0; i < total; i++)
				{
					// Keeps every listed file whose name starts with the base log name; with
					// "job1_a.log" and "job1_b.log" listed, the result is the directory plus
					// "/job1_b.log", the last match in listing order.
					if (filelist.get(i).toString().startsWith(fileName))
					{
						m_matchLogList.add(filelist.get(i).toString());
					}
				}
				if (m_matchLogList.size() > 0)
				{
					// logfile set to the last matching log
					logFile = dir + "/" + m_matchLogList.get(m_matchLogList.size() - 1).toString();
				}

				// With no match, the base name without the flow prefix is tried; since the first
				// pass found nothing, the list then holds only these matches.
				if (logFile == null)
				{
					fileName = CommandUtilities.getBaseLogNameNoFlowPrefix(step);
					total = filelist.size();
					for (int i = 0; i < total; i++)
					{
						if (filelist.get(i).toString().startsWith(fileName))
						{
							m_matchLogList.add(filelist.get(i).toString());
						}
					}
					if (m_matchLogList.size() > 0)
					{
						logFile = dir + "/" + m_matchLogList.get(m_matchLogList.size() - 1).toString();
					}
				}

			}
			catch (GenericError ex)
			{
				if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug())
				{
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(ex.getStackTrace().toString());
					} else {
						ex.printStackTrace();
					}
				}

			}
		}

		return logFile;
	}

	public List<String> getLogFileList()
	{
		return m_matchLogList;
	}

	/**
	 * Loads the Job, server and file objects of a job JFJob and flags what is missing; flows get
	 * neither Job nor server. readFromServer reloads associations from the server rather than
	 * using the local copy.
	 */
	private void _setJobAndBatch(boolean readFromServer) throws RemoteException, MdException
	{
		if (m_jfjob.getTransformRole().compareTo("SCHEDULER_FLOW") == 0)
		{
			m_job = null;
			m_batchserver = null;
		}
		else
		{
			try
			{
				// No associated Job is a missing transformation only if the association count is
				// also zero, since a Job the user cannot read still has an association.
				m_job = (Job) m_jfjob.getAssociatedJobs(readFromServer).get(0);
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				int count = m_factory.getSecurityUtil().getAssociationCountForObject(m_jfjob, "AssociatedJob");
				if (count <= 0)
				{
					m_errorFlag |= MISSING_TRANSFORMATION;
				}
			}

			/* Security issue might prevent this from picking up */
			if ( (m_job != null) && (m_job.getTransformRole().compareTo("SCHEDULER_BRIDGE_JOB") == 0))
			{
				// A bridge Job without transformation sources is flagged; with the local copy, a
				// nonzero association count still clears the doubt.
				if (m_job.getTransformationSources(readFromServer).size() == 0)
				{
					if (readFromServer)
					{
						/* Not visible on the server */
						m_errorFlag |= MISSING_TRANSFORMATION;
					}
					else
					{
						/* Not visible locally; check the association count */
						int count =
							m_factory.getSecurityUtil().getAssociationCountForObject(m_job, "TransformationSources");
						if (count <= 0)
						{
							m_errorFlag |= MISSING_TRANSFORMATION;
						}
					}
				}
			}

			if (readFromServer)
			{
				// With readFromServer set, properties and target specifications are reloaded
				// before the server is read from them.
				m_jfjob.getProperties(true);
				m_jfjob.getTargetSpecifications(true);
			}

			m_batchserver = CommandUtilities.getServerComponentForJob(m_jfjob);

			if (m_batchserver == null)
			{
				m_errorFlag |= MISSING_BATCH_SERVER;
			}
			else
			{
				try
				{
					boolean requiresJCL =
						BatchServerInfo.requiresJCLFile(m_batchserver.getClassIdentifier(), CommandUtilities
							.getTargetOSForBatchServer(m_batchserver));

					// A server that needs a source file checks and caches it, and refreshes it and
					// its directories from the server when asked.
					if (BatchServerInfo.requiresSourceFile(m_batchserver.getClassIdentifier()))
					{
						m_val_level = Validation_RequiresSourceFile;
						m_source = getSourceCode();
						if (m_source == null)
						{
							m_errorFlag |= INVALID_SOURCE_FILE;
						}
						else if (readFromServer)
						{
							m_store.refreshObjectFromServer(m_source, false, true);
							m_source.getDirectories(true);
						}
						if (requiresJCL)
						{
							m_jcl = getJCL();
							if (m_jcl == null)
							{
								m_errorFlag |= INVALID_JCL_FILE;
							}
							else if (readFromServer)
							{
								m_store.refreshObjectFromServer(m_jcl, false, true);
								m_jcl.getDirectories(true);
							}
							m_val_level = Validation_RequiresSource_N_JCL;
						}
					}
					else
					{
						// When only JCL is required, a missing JCL is not flagged here;
						// validateData does that.
						if (requiresJCL)
						{
							m_jcl = getJCL();
							if (readFromServer)
							{
								m_store.refreshObjectFromServer(m_jcl, false, true);
								m_jcl.getDirectories(true);
							}
							m_val_level = Validation_RequiresJCL;
						}
					}
				}
				catch (InvalidParameterException ex)
				{
					// A server whose class cannot be classified is treated as missing.
					m_errorFlag |= MISSING_BATCH_SERVER;
				}
			}
		}
	}

	/**
	 * Performs the following: 1.Initializes m_reposID 2.Initializes m_store 3.Initializes m_factory
	 */
	private void _initialize() throws MdException, RemoteException
	{
		// The first non-null of JFJob, Job and step supplies the repository id (the first eight
		// characters of its id) and the store. With none of them set, a new factory and store are
		// created.
		if (m_jfjob != null)
		{
			m_reposID = m_jfjob.getId().substring(0, 8);
			if (m_jfjob.getObjectStore() != null)
			{
				m_store = (MdObjectStore) m_jfjob.getObjectStore();
				m_factory = m_store.getFactory();
			}
			else
			{
				m_factory = new MdFactoryImpl();
				m_store = (MdObjectStore) m_factory.createObjectStore(null, "DeployedJob");

			}
		}
		else if (m_job != null)
		{
			m_reposID = m_job.getId().substring(0, 8);
			if (m_job.getObjectStore() != null)
			{
				m_store = (MdObjectStore) m_job.getObjectStore();
				m_factory = m_store.getFactory();
			}
			else
			{
				m_factory = new MdFactoryImpl();
				m_store = (MdObjectStore) m_factory.createObjectStore(null, "DeployedJob");
			}
		}
		else if (m_step != null)
		{
			m_reposID = m_step.getId().substring(0, 8);
			if (m_step.getObjectStore() != null)
			{
				m_store = (MdObjectStore) m_step.getObjectStore();
				m_factory = m_store.getFactory();
			}
			else
			{
				m_factory = new MdFactoryImpl();
				m_store = (MdObjectStore) m_factory.createObjectStore(null, "DeployedJob");
			}
		}
		else
		{
			m_factory = new MdFactoryImpl();
			m_store = (MdObjectStore) m_factory.createObjectStore(null, "DeployedJob");
		}
	}

	/**
	 * Creates JFJob object and populates it with data from the Job object passed in at construction. Prior to
	 * construction, _initialize() must be called.
	 */
	private void createJFJobObject() throws MdException, RemoteException
	{
		// m_job must be set, since its name, properties and description are copied; m_factory,
		// m_store and m_reposID must come from _initialize first.
		String strJobName = MetaUtilities.replaceInvalidCharactersInJobName(m_job.getName());

		// A JFJob already set is reused, and only the copying below runs on it.
		if (m_jfjob == null)
		{
			m_jfjob =
				(JFJob) m_factory.createComplexMetadataObject(m_store, null, strJobName, "JFJob", m_reposID,
					null);
			m_jfjob.setTransformRole("SCHEDULER_JOB");
			m_jfjob.setUsageVersion("2000000.0");
			m_jfjob.setPublicType("DeployedJob");

			if (m_batchserver != null)
			{
				CommandUtilities.setServerComponentForJob(m_jfjob, m_batchserver);
			}

			// Every new JFJob gets a LogFlag property; its default is "true" only for the two
			// class identifiers checked below.
			Property property = (Property) m_factory.createComplexMetadataObject(m_store, null, "LogFlag", "Property", m_reposID,
				null);
			property.setPropertyName("LogFlag");
			// Logging is always on for these two scheduler components.
			if( (m_batchserver != null) && (m_batchserver.getClassIdentifier().equalsIgnoreCase("e20e54b3-e5f4-47ed-b21d-03109bf9a4b8")
					|| m_batchserver.getClassIdentifier().equalsIgnoreCase("d6644527-7a09-4fe2-8bac-1caca2f6a46c")) ) {
	
				property.setDefaultValue("true");

			} else {

				property.setDefaultValue("false");
			}
			property.setSQLType(Types.VARCHAR);
			m_jfjob.getProperties().add(property);
		}

		/* If we have an User Context, set the ResponsibleParty */
		if (m_userContext != null)
		{
			// The user's owner and "Modified By" parties are added before the Job properties are
			// copied.
			addResponsibleParty(m_userContext);
		}

		/* Copy Job properties */
		AssociationList properties = m_job.getProperties();
		// Only CommonArgs and CmdArgs are copied, each as a new Property in the JFJob's
		// repository; other Job properties are not copied.
		int numprops = properties.size();
		for (int i = 0; i < numprops; i++)
		{
			Property sprop = (Property) properties.get(i);
			if (sprop.getPropertyName().equalsIgnoreCase("CommonArgs"))
			{
				Property property = (Property) m_factory.createComplexMetadataObject(m_store, null, "CommonArgs",
					"Property", m_reposID, null);
				property.setPropertyName("CommonArgs");
				property.setDefaultValue(sprop.getDefaultValue());
				property.setSQLType(Types.VARCHAR);
				m_jfjob.getProperties().add(property);
			}
			else if (sprop.getPropertyName().equalsIgnoreCase("CmdArgs"))
			{
				Property property = (Property) m_factory.createComplexMetadataObject(m_store, null, "CmdArgs",
					"Property", m_reposID, null);
				property.setPropertyName("CmdArgs");
				property.setDefaultValue(sprop.getDefaultValue());
				property.setSQLType(Types.VARCHAR);
				m_jfjob.getProperties().add(property);
			}
		}

		m_jfjob.setDesc(m_job.getDesc());

		// The Job association and, when set, the source file are attached last.
		m_jfjob.setAssociatedJob(m_job);
		if (m_source != null)
		{
			m_jfjob.setSourceCode(m_source);
		}
	}

	public String getDeploymentDirectory()
	{
		return m_deployDir;
	}

	public void setDeploymentDirectory(String dir)
	{
		m_deployDir = dir;
	}

	/**
	 * For target OS 2 with no JCL attached, creates JCL metadata under the deployment directory,
	 * generates the JCL from the server's template and saves it there. Throws SchedulerException
	 * whenever INVALID_JCL_FILE is set at the end, including a flag left from earlier validation
	 * that this call did not clear.
	 */
	public void checkJCLGeneration() throws SchedulerException
	{
		try
		{
			if (CommandUtilities.getTargetOSForBatchServer(m_batchserver) == 2)
			{
				// An attached JCL file is left as it is, and nothing is generated.
				if (getJCL(m_jfjob) == null)
				{
					String basename = m_jfjob.getName();
					String jclext = DeployedJob.JCL_EXTENSION.substring(1);
					String repos = "A0000001." + m_reposID;
					// The directory is found by the deployment path; otherwise one named after the
					// batch server is created and given that path.
					Directory dir =
						MetaUtilities.getDirectoryFromPath(m_deployDir, m_store, repos);
					if (dir == null)
					{
						String dirname = m_batchserver.getName();
						dir = MetaUtilities.createDirectoryObject(dirname, m_store, repos);
						if (dir != null)
						{
							dir.setDirectoryName(m_deployDir);
						}
					}
					File jclObj = MetaUtilities.createSourceCodeObject(basename, dir, m_store, m_reposID);
					jclObj.setFileName(basename);
					jclObj.setFileExtension(jclext);
					setJCL(jclObj);

					// generate the JCL file on the server
					try
					{
						String jclName = basename + DeployedJob.JCL_EXTENSION;
						String strFullName =
							CommandUtilities.createFullPath(m_deployDir, jclName, 2);
						// The run-as user replaces the $USER$ placeholder in the template.
						String runas = getRunAs();
						IFileService rio = getFileService(m_batchserver);
						if (rio != null)
						{
							String cmd = CommandUtilities.getCommandLineFromBatchServer(m_batchserver);
							// Common arguments come from the JFJob and fall back to the batch
							// server when blank.
							String commonArgs = MetaUtilities.getProperty(m_jfjob, "CommonArgs");

							if ( (commonArgs == null) || (commonArgs.trim().length() <= 0))
							{
								commonArgs = MetaUtilities.getProperty(m_batchserver, "CommonArgs");
							}

							String jobcmdargs = MetaUtilities.getProperty(m_jfjob, "CmdArgs");
							if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
								String s1 = "command is: "+cmd;
								String s2 = "common arguments are: "+commonArgs;
								String s3 = "job arguments are: "+jobcmdargs;
								if (LOGGER.isDebugEnabled()) {
									LOGGER.debug(s1);
									LOGGER.debug(s2);
									LOGGER.debug(s3);
								} else {
									System.out.println(s1);
									System.out.println(s2);
									System.out.println(s3);
								}
							}
							String jcl = generateJCLFromTemplate(rio, cmd, commonArgs, jobcmdargs, runas, strFullName);
							if (jcl != null)
							{
								// Saving the generated JCL clears the flag; a failed save, a null
								// result or a missing file service sets it.
								if (CommandUtilities.saveToRemoteFile(rio, strFullName, 2,
									jcl))
								{
									m_errorFlag &= CLEAR_INVALID_JCL_FILE_ERROR;
								}
								else
								{
                                    if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
                                        String s = "Unable to save the JCL file to server.";
                                        if (LOGGER.isDebugEnabled()) {
                                            LOGGER.debug(s);
                                        } else {
                                            System.out.println(s);
                                        }
                                    }
                                    m_errorFlag |= INVALID_JCL_FILE;
                                }
                            }
                            else {
                                if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
                                    String s = "Failed to generate the JCL file from the template.";
                                    if (LOGGER.isDebugEnabled()) {
                                        LOGGER.debug(s);
                                    } else {
                                        System.out.println(s);
                                    }
                                }
								m_errorFlag |= INVALID_JCL_FILE;
							}
						}
						else
						{
                            if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
                                String s = "Unable to obtain the FileService.";
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug(s);
                                } else {
                                    System.out.println(s);
                                }
                            }
							m_errorFlag |= INVALID_JCL_FILE;
						}
					}
					catch (GenericError ge)
					{
						if (MetaUtilities.isDebug())
						{
							ge.printStackTrace();
						}
						m_errorFlag |= INVALID_JCL_FILE;
					}
				}
			}
		} catch (Exception ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}
			m_errorFlag |= INVALID_JCL_FILE;
		}
		if ((m_errorFlag & INVALID_JCL_FILE) != 0)
		{
			String jobname = "";
			try
			{
				jobname = m_jfjob.getName();
			} catch (Exception e)
			{

			}
			throw new SchedulerException(MetaUtilities.messageString(
				m_bundle.getString("DeployedJob.InvalidRequiredObject.JCL.fmt"), jobname));
		}
	}

	/*
	 * Builds the JCL from the template named after the given command with the .jcl extension.
	 */
	public static String generateJCLFromTemplate(IFileService rio, String command, String commonArgs,
			String jobcmdargs, String runas, String jclFile) throws GenericError
	{
		/*
		 * For lines over 80 characters place the command in the .in file and generate a valid .jcl against it.
		 * Determining line length for the command, common args, and job args.
		 */
		String cmdFile;
		// A command over 80 characters, or any argument token over 80, moves the full command into
		// a separate .in file that the JCL points at.
		boolean overEighty = false;
		StringBuffer cmd = new StringBuffer(command);
		if (cmd.length() > 80) {
			overEighty = true;
		}
		String template = cmd.toString();
		/* Extracting JCL template name from the given command */
		if ( (template.startsWith("\"")) || (template.startsWith("'")))
		{
			String stripName = template.substring(1, template.length() - 1);
			if (!stripName.endsWith(JCL_EXTENSION))
			{
				int index = stripName.lastIndexOf(".");
				if (index > 0)
				{
					template = stripName.substring(0, index) + JCL_EXTENSION;
				}
				else
				{
					template = stripName + JCL_EXTENSION;
				}
			}
			else {
				int index = template.lastIndexOf(".");
				if (index > 0)
				{
					template = template.substring(0, index) + JCL_EXTENSION;
				}
				else
				{
					template = template + JCL_EXTENSION;
				}
			}
		}
		else
		{
			// For an unquoted command, the last dot anywhere in the text is used, so
			// "/bin/runjob.sh" gives "/bin/runjob.jcl" and "/bin/runjob" gives "/bin/runjob.jcl".
			if (!template.endsWith(JCL_EXTENSION))
			{
				int index = template.lastIndexOf(".");
				template = ((index > 0) ? template.substring(0, index) : template) + JCL_EXTENSION;
			}
		}

		if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
			String s = "JCL Template file is: "+template;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(s);
			} else {
				System.out.println(s);
			}
		}

		/* Contents of the JCL template file */
		StringBuffer contents = CommandUtilities.readFromRemoteFile(rio, template, "", "open_ed-1047", 2);

		// The template must contain $CMDLINE$; $USER$ is optional.
		String jcl = contents.toString();
		String CMDPLACEHOLDER = "$CMDLINE$";

		// each space-separated argument goes on its own line
		String[] args = (commonArgs != null) ? commonArgs.split(" ") : null;
		// Each space-separated argument goes on its own line after the command; two spaces in a
		// row produce an empty line.
		int numTokens = (args != null) ? args.length : 0;
		for (int i = 0; i < numTokens; i++)
		{
			cmd.append("\n");
			String token = args[i];
			if (token.length() > 80) {
				overEighty = true;
			}
			cmd.append(token);
		}
		args = (jobcmdargs != null) ? jobcmdargs.split(" ") : null;
		numTokens = (args != null) ? args.length : 0;
		for (int i = 0; i < numTokens; i++)
		{
			cmd.append("\n");
			String token = args[i];
			if (token.length() > 80) {
				overEighty = true;
			}
			cmd.append(token);
		}

		if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
			String s = "Command inside JCL is: "+cmd.toString();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(s);
			} else {
				System.out.println(s);
			}
		}

		if (overEighty) {
			// In the .in file the command and its arguments are joined back with spaces on one
			// line.
			String cmd2=MetaUtilities.replaceString(cmd.toString(),"\n", " ");
			if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
				String s = "Command contains a token over 80 characters";
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(s);
				} else {
					System.out.println(s);
				}
			}
			try {
				// The .in file name swaps the trailing .jcl of the JCL path for .in; a failed save
				// makes the whole generation return null.
				cmdFile = jclFile.substring(0,jclFile.lastIndexOf(".jcl"))+".in";
				if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
					String s1 = "CommandFile is: "+cmdFile;
					String s2 = "Contents of CommandFile is: "+cmd2.toString();
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(s1);
						LOGGER.debug(s2);
					} else {
						System.out.println(s1);
						System.out.println(s2);
					}
				}
				if (CommandUtilities.saveToRemoteFile(rio, cmdFile, 2, cmd2)) {
					//no error flag set
				}
				else {
					if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
						String s = "Unable to save the CMDSTEP for JCL file to server.";
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(s);
						} else {
							System.out.println(s);
						}
					}
					return null;
				}


				// The in-stream parameter DD becomes a path-based STDIN DD; its trailing comma
				// leaves the statement open for the PATH operand put in place of "SH $CMDLINE$".
				String DDstr = "//STDPARM DD *";
				jcl = MetaUtilities.replaceString(jcl, DDstr, "//STDIN DD PATHOPTS=(ORDONLY),");

				String SHstr = "SH $CMDLINE$";

				// The PATH operand is "// PATH='" plus the .in file name plus a closing quote. Up
				// to 72 characters it replaces the line as is; longer text is split with "+"
				// continuation lines.
				String PATH = "// PATH='"+cmdFile+"'";
				int pathLength = PATH.length();
				if (pathLength > 72) {
					StringBuffer neoPath = new StringBuffer(PATH.substring(0, 71)+"+\n");
					int index = 71;
					// For a 150-character PATH, the first line holds characters 0 to 70, the next
					// holds 71 to 126, and the last holds the remaining 127 to 149, each
					// continuation line prefixed with "//" and padding.
					while (index+56 <= pathLength) {
						neoPath.append("//             "+PATH.substring(index,index+56)+"+\n");
						index+=56;
					}
					neoPath.append("//             "+PATH.substring(index));
					jcl = MetaUtilities.replaceString(jcl, SHstr, neoPath.toString());
					if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
						String s = "Patching the JCL from: '"+SHstr+"' to '"+neoPath.toString()+"'";
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(s);
						} else {
							System.out.println(s);
						}
					}
				}
				else {
					jcl = MetaUtilities.replaceString(jcl, SHstr, PATH);
					if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
						String s = "Patching the JCL from: '"+SHstr+"' to '"+PATH+"'";
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(s);
						} else {
							System.out.println(s);
						}
					}
				}
			} catch (GenericError ge) {
				if (MetaUtilities.isDebug())
				{
					ge.printStackTrace();
				}
				return null;
			}
			// Any remaining $CMDLINE$ placeholders get the command with one argument per line.
			jcl = MetaUtilities.replaceString(jcl, CMDPLACEHOLDER, cmd.toString());
		}
		else
		{jcl = MetaUtilities.replaceString(jcl, CMDPLACEHOLDER, cmd.toString());}


        String RUNASPLACEHOLDER = "$USER$";
        // $USER$ is replaced only when a run-as user is set; otherwise it stays in the JCL.
        if ((runas != null) && (runas.length() > 0))
        {
            jcl = MetaUtilities.replaceString(jcl, RUNASPLACEHOLDER, runas);
        }

        return jcl;
    }

	private IFileService getFileService(ServerComponent mdSC) throws RemoteException, MdException,
																InvalidParameterException,
																CallbackCancelledException, SchedulerException
	{
		// Uses the deployment's user, or the session's user when none is set; a failed connection
		// returns null.
		UserContextInterface user = m_userContext;
		if (user == null)
		{
			SessionContextInterface session = MetaUtilities.getSessionContext();
			if (session != null)
			{
				user = session.getUserContext();
			}
		}
		IWorkspace ws =
			IWorkspaceServer.checkConnectionToServer(user, mdSC, "440196D4-90F0-11D0-9F41-00A024BB830C");

		if (ws != null)
		{
			return ws.FileService();
		}
		return null;
	}

	/**
	 * Returns the default value of the first property whose name matches without regard to case. A
	 * missing property returns null; a NullPointerException while searching also returns null.
	 */
	private static String _getProperty(Root metadata, String propName) throws MdException, RemoteException
	{
		try
		{
			AssociationList properties = metadata.getProperties();
			int propsize = properties.size();
			Property property;
			for (int i = 0; i < propsize; i++)
			{
				property = (Property) properties.elementAt(i);
				if (property.getPropertyName().equalsIgnoreCase(propName))
				{
					return property.getDefaultValue();
				}
			}
		}
		catch (NullPointerException npe)
		{
			return null;
		}
		return null;
	}

	/**
	 * Among matching properties, returns the value of the one whose description holds the largest
	 * number: descriptions "100", "abc" and "250" select the "250" property. Non-numeric, zero or
	 * negative descriptions never win, and no winner gives null.
	 */
	private static String _getLastProperty(Root metadata, String propName)
			throws MdException, RemoteException
	{
		Property property;
		Property returnProperty = null;
		long returnPropertyTimestamp = 0;
		AssociationList properties = metadata.getProperties();
		int propsize = properties.size();

		/* The description of each matching property holds its timestamp; the newest wins */
		for (int i = 0; i < propsize; i++)
		{
			property = (Property) properties.elementAt(i);
			if (property.getPropertyName().equalsIgnoreCase(propName))
			{
				String lastMod = property.getDesc();
				try
				{
					long lastModNum = Long.parseLong(lastMod);
					if (lastModNum > returnPropertyTimestamp)
					{
						returnPropertyTimestamp = lastModNum;
						returnProperty = property;
					}
				}
				catch (NumberFormatException e)
				{
				}
			}
		}

		if (returnProperty == null)
		{
			return null;
		}
		else
		{
			return returnProperty.getDefaultValue();
		}
	}

	/**
	 * Updates the first property whose name matches without regard to case and returns it.
	 * Otherwise it creates a VARCHAR property with that name in the object's own repository and
	 * adds it.
	 */
	private static Property _setProperty(Root metadata, String propName, MdFactory factory, MdObjectStore store,
																			 String value)
		throws MdException, RemoteException
	{
		AssociationList properties = metadata.getProperties();
		int propsize = properties.size();
		Property property;
		for (int i = 0; i < propsize; i++)
		{
			property = (Property) properties.elementAt(i);
			if ( (property != null) && (property.getPropertyName().equalsIgnoreCase(propName)))
			{
				property.setDefaultValue(value);
				return property;
			}
		}
		String repos = metadata.getRepositoryID();
		property = (Property) factory.createComplexMetadataObject(store, null, propName, "Property", repos, null);
		property.setPropertyName(propName);
		property.setDefaultValue(value);
		property.setSQLType(Types.VARCHAR);

		properties.add(property);

		return property;
	}

	private static boolean _removeProperty(Root metadata, String propName) throws MdException,
																											RemoteException
	{
		AssociationList properties = metadata.getProperties();
		int propsize = properties.size();
		Property property;
		for (int i = 0; i < propsize; i++)
		{
			property = (Property) properties.elementAt(i);
			if (property.getPropertyName().equalsIgnoreCase(propName))
			{
				// Removes only the first match, and returns what the list's remove reports.
				return properties.remove(property);
			}
		}
		return true; // if it does not exist, it has been removed
	}

	/**
	 * Flags what the current state lacks and sets the validation level from the server's class; it
	 * only sets flags, never clears them. A missing Job sets a flag but does not make the result
	 * false, while a missing server or a missing or invalid file does.
	 */
	private boolean validateData() throws MdException, RemoteException
	{
		boolean rc = true;
		int count;

		if ((m_job == null) &&	/* Flows can exist without an association to a JOB object */
				(m_jfjob.getTransformRole().compareTo("SCHEDULER_FLOW") != 0))
		{
			// A job without a readable Job is flagged only when the association count is zero as
			// well.
			count = m_factory.getSecurityUtil().getAssociationCountForObject(m_jfjob, "AssociatedJob");

			if (count <= 0)
			{
				m_errorFlag |= MISSING_TRANSFORMATION;
			}
		}

		try
		{
			if (m_batchserver == null)
			{
				m_errorFlag |= MISSING_BATCH_SERVER;
				rc = false;
			}
			else if (BatchServerInfo.requiresSourceFile(m_batchserver.getClassIdentifier()))
			{
				if (BatchServerInfo.requiresJCLFile(m_batchserver.getClassIdentifier(), CommandUtilities
					.getTargetOSForBatchServer(m_batchserver)))
				{
					m_val_level = Validation_RequiresSource_N_JCL;
				}
				else
				{
					m_val_level = Validation_RequiresSourceFile;
				}
			}
			else
			{
				if (BatchServerInfo.requiresJCLFile(m_batchserver.getClassIdentifier(), CommandUtilities
					.getTargetOSForBatchServer(m_batchserver)))
				{
					m_val_level = Validation_RequiresJCL;
				}
			}
		}
		catch (InvalidParameterException ex)
		{
			m_errorFlag |= MISSING_BATCH_SERVER;
			rc = false;
		}

		// At levels 1 and 2 the source file is loaded if not cached, and must have a non-empty,
		// valid file name (without its extension).
		switch (m_val_level)
		{
		  case Validation_RequiresSourceFile:
		  case Validation_RequiresSource_N_JCL:
			  if (m_source == null)
			  {
				  try
				  {
					  m_source = getSourceCode();
				  }
				  catch (NullPointerException npe)
				  {
					  m_source = null;
				  }
				  catch (MdException md)
				  {
					  m_source = null;
				  }
				  if (m_source == null)
				  {
					  m_errorFlag |= INVALID_SOURCE_FILE;
					  rc = false;
				  }
			  }
			  if (m_source != null)
			  {
				  String fname = m_source.getFileName();
				  if ( (fname.length() > 0) && (MetaUtilities.isValidFilename(fname)))
				  {

				  }
				  else
				  {
					  m_errorFlag |= INVALID_SOURCE_FILE;
					  rc = false;
				  }
			  }
			  break;
		}
		// At levels 2 and 3 the JCL file is checked the same way.
		switch (m_val_level)
		{
		  case Validation_RequiresJCL:
		  case Validation_RequiresSource_N_JCL:
			  if (m_jcl == null)
			  {
				  try
				  {
					  m_jcl = getJCL();
				  }
				  catch (NullPointerException npe)
				  {
					  m_jcl = null;
				  }
				  catch (MdException md)
				  {
					  m_jcl = null;
				  }
				  if (m_jcl == null)
				  {
					  m_errorFlag |= INVALID_JCL_FILE;
					  rc = false;
				  }
			  }
			  if (m_jcl != null)
			  {
				  String jname = m_jcl.getFileName();
				  if ( (jname.length() > 0) && (MetaUtilities.isValidFilename(jname)))
				  {

				  }
				  else
				  {
					  m_errorFlag |= INVALID_JCL_FILE;
					  rc = false;
				  }
			  }
			  break;

		}
		return rc;
	}
}
