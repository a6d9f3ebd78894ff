package com.ralnoro.scheduler.api.deployjob;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

/**
 * This class builds and updates the metadata objects for <code>DeployedJob</code>
 * instances that run a program on a batch server, and generates the JCL for such
 * jobs from a template.
 * 
 * @see com.ralnoro.scheduler.api.oma.DeployedJob
 */
public class DataStepProgramDeployer {


	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DataStepProgramDeployer.class);
	
	/**
	 * $INPUT$ is replaced bare for a data set name. For a path it is replaced only where it
	 * follows the literal PATH=' text, so a template must spell it that way.
	 */
	private static final String FILEPLACEHOLDER  = "$INPUT$";
	/**
	 * $USER$ is replaced only when a non-empty run-as ID is given; otherwise it stays in the JCL.
	 */
	private static final String RUNASPLACEHOLDER = "$USER$";

	/**
	 * Build the metadata object for a location.  
	 * 
	 * @param name       The name to give the deployed job (must be a valid scheduler name).
	 * @param filepath   The path in the batch server file system to the file to run.
	 * @param jcl        Do the batch server objects require use of JCL creation?
	 * @param dir        The metadata directory to use for objects being created.
	 * @param server     The metadata for the batch server.
	 * @param userContext The security context to allow the job add to be propagated to the job (or null if no special user rights needed).
	 * @param factory    MdFactory instance to create the objects requested.
	 * @param store      The metadata object store in which new objects are to be created.
	 * @param repos       The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * @return The <code>DeployedJob</code> object that has been deployed
	 * @throws com.ralnoro.scheduler.model.SchedulerException If a name for the job does not conform to published scheduler standards.
	 */
	private static DeployedJob BuildMetaObjects(
			final String		            name,
			final String				filepath,
			final boolean                    jcl,
			final Directory                  dir,
			final ServerComponent         server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos			
	)
	throws
		SchedulerException
	{
		String filename = null;
		String basename = null;
		
		try {
			// The batch server decides the target OS and how filename and basename are taken from
			// the path. If any of these calls throws, the path is normalised with -1 as the OS and
			// used whole as both filename and basename.
			String file = CommandUtilities.normalizePath(filepath, CommandUtilities.getTargetOSForBatchServer(server));
			filename = CommandUtilities.getFilenameForBatchServer(file, server);
			basename = CommandUtilities.getBasenameForBatchServer(file, server);
		} catch (Exception ex) {
			String file = CommandUtilities.normalizePath(filepath, -1);
			filename = file;
			basename = file;
		}

		// A true jcl flag becomes the extension "jcl". False passes null, so no JCL file object is
		// made.
		return BuildMetaObjects(name, filename, basename, (jcl ? "jcl" : null), dir, server, userContext, factory, store, repos);
	}


	/** 
	 * Build the metadata object for a location.  
	 * 
	 * @param name       The name to give the deployed job (must be a valid scheduler name).
	 * @param filename   The path in the batch server file system to the file to run.
	 * @param basename   The basename in the batch server file system of the file to reference in Metadata
	 * @param jclext     The file extension for the JCL file (may be null if only the launch file is to be used).
	 * @param dir        The metadata directory to use for objects being created.
	 * @param server     The metadata for the batch server.
	 * @param userContext The security context to allow the job add to be propagated to the job (or null if no special user rights needed).
	 * @param factory    MdFactory instance to create the objects requested.
	 * @param store      The metadata object store in which new objects are to be created.
	 * @param repos       The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * @return The <code>DeployedJob</code> object that has been deployed
	 * @throws com.ralnoro.scheduler.model.SchedulerException If a name for the job does not conform to published scheduler standards.
	 */
	public static DeployedJob BuildMetaObjects(
			final String		            name,
			final String			    filename,
			final String			    basename,
			final String                  jclext,
			final Directory                  dir,
			final ServerComponent         server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos
	)
	throws
		SchedulerException
	{
		try {
			// The name is checked before any metadata object is created, so a bad name creates
			// nothing in the store.
			if (!DeployedJob.isValidName(name)) {
				throw new SchedulerException(
						MetaUtilities.messageString(
								m_bundle.getString("DataStepProgramDeployer.ErrorMsg.InvalidJobName.fmt"),
								DeployedFlow.getInvalidChars()),
								DataStepProgramDeployer.class,
								"DataStepProgramDeployer.ErrorMsg.InvalidJobName.fmt",
								new Object[] { DeployedFlow.getInvalidChars() });
			}

			/*
			 * Create the job and the pointers to the file to be run.
			 */
			Job job = MetaUtilities.createUserWrittenJobObject(
					name,
					null,
					null,
					store,
					repos
			);
			// The source code object takes basename as its metadata name, while its file name is
			// set to the full filename.
			job.setTransformRole("SCHEDULER_JOB");
			File targetfile = MetaUtilities.createSourceCodeObject(
					basename,
					dir,
					store,
					repos
			);
			targetfile.setFileName(filename);			

			return BuildMetaObjects(job, targetfile, basename, jclext, dir, server, userContext, factory, store, repos);
		} catch (com.ralnoro.metadata.remote.MdException e) {
			// Metadata, remote and runtime failures all become a SchedulerException carrying only
			// message text. That text is the localized message, or toString when the localized
			// message is null or empty.
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.rmi.RemoteException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.lang.RuntimeException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		}
	}


	/** 
	 *Build the metadata object for a location.  
	 * 
	 * @param name       The name to give the deployed job (must be a valid scheduler name).
	 * @param job        The <code>job</code> object to use for the user written job
	 * @param server     The metadata for the batch server.
	 * @param userContext The security context to allow the job add to be propagated to the job (or null if no special user rights needed).
	 * @param factory    MdFactory instance to create the objects requested.
	 * @param store      The metadata object store in which new objects are to be created.
	 * @param repos      The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * @return The <code>DeployedJob</code> object that has been deployed
	 * @throws com.ralnoro.scheduler.model.SchedulerException If a name for the job does not conform to published scheduler standards.
	 */
	public static DeployedJob BuildMetaObjects(
			final String		            name,
			      Job                        job,
			final ServerComponent         server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos
	)
	throws
		SchedulerException
	{
		try {
			// This overload checks the name with DeployedFlow.isValidName, while the filepath
			// overloads use DeployedJob.isValidName. The error text lists the same invalid
			// characters either way.
			if (!DeployedFlow.isValidName(name)) {
				throw new SchedulerException(
						MetaUtilities.messageString(
								m_bundle.getString("DataStepProgramDeployer.ErrorMsg.InvalidJobName.fmt"),
								DeployedFlow.getInvalidChars()),
								DataStepProgramDeployer.class,
								"DataStepProgramDeployer.ErrorMsg.InvalidJobName.fmt",
								new Object[] { DeployedFlow.getInvalidChars() });
			}


            // A null job is replaced by a new terminal job object with the given name; a job
            // passed in is used as is.
            if (job == null) {
                job = MetaUtilities.createTerminalJobObject(name, store, repos);	
            }
			
			// No source file is attached here, so the deployed job holds the job, batch server and
			// user context but no source code.
			DeployedJob djob = new DeployedJob(job, server, userContext, (File) null, repos);

			return djob;
		} catch (com.ralnoro.metadata.remote.MdException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.rmi.RemoteException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.lang.RuntimeException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		}
	}
	
	

	/** 
	 * Create the metadata object necessary to deploy a job.
	 * 
	 * @param job        The job object to test/reuse (may be null).
	 * @param fileObj    The source file for the program to run.
	 * @param basename   The basename in the batch server file system of the file to reference in Metadata
	 * @param jclext     The file extension for the JCL file (may be null if only the launch file is to be used).
	 * @param dir        The metadata directory to use for objects being created.
	 * @param server     The metadata for the batch server.
	 * @param userContext The security context to allow the job add to be propagated to the job (or null if no special user rights needed).
	 * @param factory    MdFactory instance to create the objects requested.
	 * @param store      The metadata object store in which new objects are to be created.
	 * @param repos       The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * 
	 * @return A Deployed Job object
	 * 
	 * @throws com.ralnoro.scheduler.model.SchedulerException If the object could not be created.
	 */
	public static DeployedJob BuildMetaObjects(
			final Job                       job,
			final File                   fileObj,
			final String			    basename,
			final String				 jclext,
			final Directory                 dir,
			final ServerComponent        server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos
	)
	throws
		SchedulerException
	{
		try {
			DeployedJob djob = null;

			// Both branches build the deployed job the same way. A non-null extension also creates
			// a second source code object for the JCL, named by basename with that extension, and
			// links it as the job's JCL.
			if (jclext != null) {
				djob = new DeployedJob(job, server, userContext, fileObj, repos);

				File jclObj = MetaUtilities.createSourceCodeObject(
						basename,
						dir,
						store,
						repos
				);
				jclObj.setFileName(basename);
				jclObj.setFileExtension(jclext);
				djob.setJCL(jclObj);

			} else {
				djob = new DeployedJob(job, server, userContext, fileObj, repos);
			}
			
			return djob;
		} catch (com.ralnoro.metadata.remote.MdException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.rmi.RemoteException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.lang.RuntimeException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		}
	}




	/**
	 * Build the metadata object for a location.
	 * 
	 * @param name       The name to give the deployed job (must be a valid scheduler name).
	 * @param filepath   The path in the batch server file system to the file to run.
	 * @param dir        The metadata directory to use for objects being created.
	 * @param server     The metadata for the batch server.
	 * @param userContext The security context to allow the job add to be propagated to the job  (or null if no special user rights needed).
	 * @param factory    MdFactory instance to create the objects requested.
	 * @param store      The metadata object store in which new objects are to be created.
	 * @param repos       The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * @return The <code>DeployedJob</code> object that has been deployed
	 * @throws com.ralnoro.scheduler.model.SchedulerException If a name for the job does not conform to published scheduler standards.
	 */
	public static DeployedJob BuildMetaObjects(
			final String		            name,
			final String				filepath,
			final Directory                  dir,
			final ServerComponent         server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos
	)
	throws
		SchedulerException
	{
		// Delegates with jcl set to false, so no JCL file object is created.
		return BuildMetaObjects(name, filepath, false, dir, server, userContext, factory, store, repos);
	}
	
	
	/** 
	 * Update the metadata object necessary to deploy a job.
	 * 
	 * @param job       The job object to update.
	 * @param jfjob    The JFJob instance to update.
	 * @param fileObj   The source file for the program to run.
	 * @param jclObj    The JCL source (may be null if no JCL file is defined).
	 * @param dir       The metadata directory to use for objects being created.
	 * @param server    The metadata for the batch server.
	 * @param userContext The security context to allow the job add to be propagated to the job  (or null if no special user rights needed).
	 * @param factory   MdFactory instance to create the objects requested.
	 * @param store     The metadata object store in which new objects are to be created.
	 * @param repos      The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * 
	 * @return An updated Deployed Job object
	 * 
	 * @throws com.ralnoro.scheduler.model.SchedulerException If the object could not be updated
	 */
	public static DeployedJob UpdateMetaObjects(
			final Job                       job,
			final JFJob                   jfjob,
			final File                   fileObj,
			final File			         jclObj,
			final Directory                 dir,      // Currently not used
			final ServerComponent        server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos
	)
	throws
		SchedulerException
	{
		try {
			DeployedJob djob = new DeployedJob(jfjob);

			// Each link is rewritten only when its metadata ID differs, so an unchanged server or
			// source file keeps its existing association. The job's current batch server and
			// source code, and the server and fileObj arguments, must all be non-null here.
			if (djob.getBatchServer().getId().compareTo(server.getId()) != 0) {
				djob.setBatchServer(server);
			}
			if (djob.getSourceCode().getId().compareTo(fileObj.getId()) != 0) {
				djob.setSourceCode(fileObj);
			}
			// A null user context leaves the responsible parties as they were.
			if (userContext != null) {
				djob.setResponsibleParties(userContext, factory, store);
			}

			// A null jclObj keeps whatever JCL the job already has. When one is given, the job
			// must already have a JCL object to compare against.
			if (jclObj != null && djob.getJCL().getId().compareTo(jclObj.getId()) != 0) {
				djob.setJCL(jclObj);				
			}			

			return djob;
		} catch (com.ralnoro.metadata.remote.MdException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.rmi.RemoteException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.lang.RuntimeException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		}
	}

	/** 
	 * Update the metadata object necessary to deploy a job.
	 * 
	 * @param  job       The job object to update.
	 * @param  jfjob     The JFJob object to update
	 * @param  server    The metadata for the batch server.
	 * @param  userContext The security context to allow the job add to be propagated to the job (or null if no special user rights needed).
	 * @param  factory   MdFactory instance to create the objects requested.
	 * @param  store     The metadata object store in which new objects are to be created.
	 * @param  repos      The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * 
	 * @return A DeployedJob object that has been updated
	 * 
	 * @throws com.ralnoro.scheduler.model.SchedulerException If the object could not be updated
	 */
	public static DeployedJob UpdateMetaObjects(
			final Job                       job,
			final JFJob                   jfjob,
			final ServerComponent        server,
			final UserContextInterface userContext,
			final MdFactory               factory,
			final MdObjectStore             store,
			final String			         repos
	)
	throws
		SchedulerException
	{
		try {
			DeployedJob djob = new DeployedJob(jfjob);

			// This uses the same ID comparison as the fuller overload; source code and JCL are not
			// touched here.
			if (djob.getBatchServer().getId().compareTo(server.getId()) != 0) {
				djob.setBatchServer(server);
			}
			if (userContext != null) {
				djob.setResponsibleParties(userContext, factory, store);
			}
			
			return djob;
		} catch (com.ralnoro.metadata.remote.MdException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.rmi.RemoteException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		} catch (java.lang.RuntimeException e) {
			String message = e.getLocalizedMessage();
			if (message == null || message.length() == 0) {
				message = e.toString();
			}
			throw new SchedulerException(
					(message != null ? message : m_bundle.getString("DataStepProgramDeployer.UnknownException.txt")),
					DataStepProgramDeployer.class,
					"DataStepProgramDeployer.UnknownException.txt",
					null
			);
		}
	}
	
	/**
	 * Build the JCL to deploy a job given the template file and a filepath.  This method   
	 * actually contacts the batch server using the Workspace specified and retrieves a
	 * template to do the replacement.
	 * 
	 * @param filepath The replacement path to the file
	 * @param template The template from which the JCL is generated
	 * @param iworkspace A Workspace to use to contact the batch server to get prototype JCL
	 * 
	 * @return The JCL to be used for the batch processing
	 * 
	 * @throws java.rmi.RemoteException If a communication error occurs during the build process
	 * @throws com.ralnoro.iom.SASIOMDefs.GenericError If a communication error occurs during the build process
	 */
	public static String GenerateJCLFromBatchServer(
			final String                  filepath,
			final String                  template,
			      IWorkspace		      iworkspace
	)
	throws
		java.rmi.RemoteException,
		com.ralnoro.iom.SASIOMDefs.GenericError
	{
		IFileService rio = iworkspace.FileService();

		try {
			StringBuffer contents = CommandUtilities.readFromRemoteFile(rio, template, "", "open_ed-1047", 2);

			
			/*
			 * Now call the method to add the inputs.
			 */
			return GenerateJCLFromTemplate(filepath, contents.toString());

		} catch (com.ralnoro.iom.SASIOMDefs.GenericError ge) {
			// Only this overload rewraps a read or substitution failure, as a GenericError with a
			// localized message and the original as cause. The four-argument form lets
			// GenericError through unchanged.
			GenericError neoGe = new GenericError(MetaUtilities.messageString(m_bundle.getString("DataStepProgramDeployer.JCLTemplateException.fmt"), ge.getLocalizedMessage()));
			
			neoGe.initCause(ge);
			throw neoGe;
		}
	}
	
	
	/**
	 * Build the JCL to deploy a job given the template file, filename to use and run-as user
	 * contacts the batch server using the Workspace specified and retrieves a
	 * template to do the replacement.
	 * 
	 * @param filename   The name and path of the file in metadata to run.
	 * @param runas      The ID to run the job or programs
	 * @param template   The filename in the batch server to use for the JCL generation
	 * @param iworkspace A Workspace to use to contact the batch server to get prototype JCL
	 * 
	 * @return The JCL to use for the batch processing
	 * 
	 * @throws java.rmi.RemoteException If a communication error occurs during the build process
	 * @throws com.ralnoro.iom.SASIOMDefs.GenericError If a communication error occurs during the build process
	 */
	public static String GenerateJCLFromBatchServer(
			final String                filename,
			final String                   runas,
			      String                template,
			      IWorkspace		 	iworkspace
	)
	throws
		java.rmi.RemoteException,
		com.ralnoro.iom.SASIOMDefs.GenericError
	{
		IFileService rio = iworkspace.FileService();
		StringBuffer contents = CommandUtilities.readFromRemoteFile(rio, template, "", "open_ed-1047", 2);

		
		/*
		 * Now call the method to add the inputs.
		 */
		template = GenerateJCLFromTemplate(filename, contents.toString());
		
		/*
		 * Replace the new JCL template with the input specifications.
		 */
		return GenerateJCLFromTemplate(filename, runas, template);
	}

	/**
	 * Build the new JCL to deploy a job given the template with input filepath substituted.
	 * 
	 * @param filepath  The filepath to use to back the inputs to the JCL
	 * @param template  The template to use for the JCL creation
	 * 
	 * @return The JCL to be used to run the filename specified
	 */
	public static String GenerateJCLFromTemplate(
			final String     filepath,
			final String     template
	)
	{
		/*
		 * Now replace the target file to run.
		 */
		String jcl = template;
		
		// A filepath with no slash is taken as a data set name: the DSN lines are uncommented and
		// the PATH lines are commented out. With a slash, the reverse is done. Each search string
		// and its replacement have the same length, so the columns after them do not shift. Lines
		// already in the wanted state do not match and are left as they are. A null filepath
		// throws.
		if (filepath.indexOf("/") < 0) {
			jcl = MetaUtilities.replaceString(jcl, "//*SYSIN   DD DISP=SHR", "//SYSIN    DD DISP=SHR");
			jcl = MetaUtilities.replaceString(jcl, "//*           DSN=",        "//            DSN=");
			jcl = MetaUtilities.replaceString(jcl, "//SYSIN    DD PATHOPTS", "//*SYSIN   DD PATHOPTS");
			jcl = MetaUtilities.replaceString(jcl, "//            PATH=",      "//*           PATH=");
		} else {
			jcl = MetaUtilities.replaceString(jcl, "//SYSIN    DD DISP=SHR", "//*SYSIN   DD DISP=SHR");
			jcl = MetaUtilities.replaceString(jcl,         "//            DSN=",      "//*           DSN=");
			jcl = MetaUtilities.replaceString(jcl,     "//*SYSIN   DD PATHOPTS", "//SYSIN    DD PATHOPTS");
			jcl = MetaUtilities.replaceString(jcl,             "//*           PATH=", "//            PATH=");
		}
		
		return jcl;
	}
	
	
	/**
	 * Build the new JCL to deploy a job given the template file and a filepath.
	 * 
	 * @param filename   The basename (including path) to the file to run.
	 * @param runas      The ID to run the job/program
	 * @param template   The template that is being modified
	 * 
	 * @return The JCL to be used to run the filename specified
	 */
	public static String GenerateJCLFromTemplate(
			final String      filename,
			final String         runas,
			final String      template
	)
	{
		String jcl = template;
		
		
		/*
		 * Replace the filename in the field. The exact method depends on where the file lives!
		 */
		if (filename.length() > 0) {
			StringBuffer neoFilename = new StringBuffer();
			int          pathLength  = filename.length();
			int          index       = 0;
			int          start       = 20;
			
			/*
			 * In case of a long UNIX filename, we will break up the filename into pieces and
			 * insert into the PATH= tagged field!
			 */
			if (	filename.indexOf("/") < 0) {
				// $INPUT$ is replaced by the name as is, with no splitting.
				jcl = MetaUtilities.replaceString(jcl, FILEPLACEHOLDER, filename);
			} else {
				// A path longer than 51 characters (71 - start) is split. The first piece holds 51
				// characters, and each further line is the 15-character prefix plus 56 characters,
				// 71 in all. Every piece but the last ends with a plus. A path of exactly 51
				// characters is not split.
				if (pathLength > 71 - start) {
					neoFilename.append(filename.substring(0, 71 - start) + "+\n");
					index       = 71 - start;
					// Example: a 120-character path gives pieces of 51 (0-50), 56 (51-106) and 13
					// (107-119). For 107 characters the loop does not run, and the last piece
					// holds the final 56.
					while (index + (71 - 15) < pathLength) {
						neoFilename.append("//             " + filename.substring(index, index + (71 - 15)) + "+\n");
						// The index steps by 56, the same as 71 - 15, so the pieces neither
						// overlap nor skip characters.
						index += 56;
					}
					neoFilename.append("//             " + filename.substring(index));
				} else {
					neoFilename.append(filename);
				}
				
				String uss = "PATH=\'"+FILEPLACEHOLDER;
				jcl = MetaUtilities.replaceString(jcl, uss, "PATH=\'"+neoFilename.toString());
				
			}			
		}
		
		
		/*
		 * Do we need to replace a user security profile?
		 */
		if (runas != null && runas.length() > 0) {
			jcl = MetaUtilities.replaceString(jcl, RUNASPLACEHOLDER, runas);
		}
		
		return jcl;
	}
}
