/*
 * Builds batch command lines for scheduled jobs from metadata properties stored on the job and on
 * its batch server component, and reads and writes text files through a remote file service or
 * workspace. Command building starts in a public getCommandLine overload. It resolves the job's
 * server component, reads job properties and then server properties, and joins command, log,
 * output, input-file and argument pieces using the path rules in createFullPath. The target OS
 * code used throughout is 0 Windows, 1 Unix, 2 MVS, 3 VMS and -1 unknown. The two public static
 * flags are shared by every caller and change every later build. The save and read methods assign
 * a fileref, stream text through it and release it afterwards, and paths with an HDFS or MapR
 * prefix are sent down separate Hadoop-specific routes.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IUtilities;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieDeployJob;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieException;
import com.ralnoro.scheduler.api.servers.sasprocs.submitSAS;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.omg.CORBA.StringHolder;

/**
 * A set of utility methods for building batch command lines and
 * reading and writing remote files.
 */
public class CommandUtilities {

	/**
	 * Message bundle loaded against MetaUtilities; the only key read from it is the
	 * missing-Hadoop-configuration message thrown by the HDFS save methods.
	 */
	private static final ResourceBundle m_bundle = MetaUtilities
			.getMyResourceBundle(MetaUtilities.class);

   	public static final String HDFSPrefix = "hdfs://" ;
   	public static final String MAPRPrefix = "maprfs://" ;

	/**
	 * Class identifiers for the kinds of batch server this code recognises. They are compared
	 * case-insensitively against LSfqid values and LogicalServer class identifiers, and
	 * m_datastepserverID is the fallback when a job carries no LSfqid.
	 */
	private static final String m_datastepserverID = "e20e54b3-e5f4-47ed-b21d-03109bf9a4b8" ;
	private static final String m_javaserverID = "0069e914-b58c-4094-a686-a87df433ec4b" ;
	private static final String m_dmpexeserverID = "d6644527-7a09-4fe2-8bac-1caca2f6a46c" ;
    private static final String m_genericserverID = "a1ff485f-9e44-4c82-90b5-062916cfa9b9" ;

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private CommandUtilities() { }

	/**
	 * Process-wide switch: when true, _getCommandLine and getCommandLineFromOldBatchServer put the
	 * flow name in front of log and output file names. getLogParm ignores it and uses its own
	 * flowprefix argument instead.
	 */
	public static boolean m_allowFlowPrefix = true ; 
	/**
	 * Process-wide switch read only by _getCommandLine; while false no output (listing) option is
	 * added, even if the server defines OutputOpt and OutputDir.
	 */
	public static boolean m_outputfile = false ; 

	public static void setAllowFlowPrefixForLogfile(boolean value)
	{
		m_allowFlowPrefix = value ; 
	}

	public static void setOutputfile(boolean value)
	{
		m_outputfile = value ; 
	}

	/**
   * Get the command line associated with a job.
   * The files associated the job are used to create the complete command line.
   *
	 * @param djob The deployed job to examine
	 * @return The command line.
	 */
	public static String getCommandLine(DeployedJob djob) 
        throws MdException, RemoteException
    {
        // No flow name is passed, so the log name is never flow-prefixed and the MVS JCL path form
        // is used.
        return getCommandLine(djob.getDeployedJobObject(), null);
    }

    public static String getCommandLine(JFJob job) 
        throws MdException, RemoteException
    {
    	return getCommandLine(job, null) ; 
    }
	
	public static String getCommandLine(JFJob job, String flowname) 
		throws MdException, RemoteException
	{
		// A single space separates the pieces; callers wanting another separator use the
		// three-argument overload.
		return getCommandLine(job, flowname, " ");
	}
    
    public static String getActualCommandLine(JFJob job) 
        throws MdException, RemoteException
    {
    	return getActualCommandLine(job, null) ; 
    }

    public static String getActualCommandLine(JFJob job, String flowname) 
        throws MdException, RemoteException
    {
		// JCL=false makes an MVS job produce the full command with log, output, argument and file
		// options, instead of being replaced by the path of its JCL member.
		return _getCommandLine(job, flowname, " ", false);
    }

	public static String getCommandLine(JFJob job, String flowname, String spacer) 
		throws MdException, RemoteException
	{
		// JCL=true: on an MVS target the result is only the path of the job's first source
		// specification.
		return _getCommandLine(job, flowname, spacer, true);
	}

	/**
	 * Returns null when the job has neither compute location nor target specification, "" when no
	 * server component or no CmdLine is found, and otherwise the joined line; an MVS JCL build
	 * whose job has no source specification also yields null. Side effects: the server lookup may
	 * replace the job's target specifications, and the JCL branch rewrites a source file's
	 * extension in metadata.
	 */
	private static String _getCommandLine(JFJob job, String flowname, String spacer, boolean JCL) 
		throws MdException, RemoteException
	{
		String subtype = null ; 
		String commandline = null ; 
		String command = null ; 
		String logOption = null ; 
		String outputOption = null ; 
		String commonArgs = "" ; 
		String VMScommonArgs = "" ; 
		String jcommonArgs = null ; 
		String jobArgs = "" ; 
		String fileOption = null ; 
		// Stays -1 (unknown) unless a HostType property or a ".jcl" command sets it; -1 takes the
		// default path rules (forward slash).
		int targetOS = -1 ; 
		AssociationList properties = null;
		// Logging and input-file options are on by default; a LogFlag other than "true", or the
		// MVS JCL branch, turns them off.
		boolean Logging = true ; 
		boolean Infile = true ; 
		String lsFQID = null ; 

		// Without a compute location or a target specification there is nothing to build.
		if ((job.getComputeLocations().size()==0) && (job.getTargetSpecifications().size()==0))
			return null ; 
		
		String logopt = "" ; 
		String logdir = "" ; 
		String logext = "" ; 
		String logparms = null ;
		String outputopt = null ; 
		String outputdir = "" ; 
		String outputext = "" ;
		String fileopt = "" ; 
		String filename = null ;
		
		properties = job.getProperties(); 
		int propsize = properties.size() ; 
		// Job-level properties; names match case-insensitively, and if a name appears twice the
		// later value wins. Null entries are skipped here but not in the server loop below.
		for (int j=0; j < propsize; j++) 
		{ 
			Property property = (Property)properties.get(j); 
			if (property != null) 
			{
				if (property.getPropertyName().equalsIgnoreCase("CmdArgs")) 
				{ 
					jobArgs = property.getDefaultValue() ;  
				} 
				else if (property.getPropertyName().equalsIgnoreCase("CommonArgs"))
				{ 
					jcommonArgs = property.getDefaultValue() ;  
				} 
				else if (property.getPropertyName().equalsIgnoreCase("LogFlag")) 
				{ 
					// Any value other than "true" (ignoring case), including "", disables the log
					// option.
					if (property.getDefaultValue().equalsIgnoreCase("true")) 
						Logging = true ; 
					else 
						Logging = false ; 
				}
				else if (property.getPropertyName().equalsIgnoreCase("LSfqid"))
				{
					lsFQID = property.getDefaultValue() ;
				}
			} 
		} 

		// With no LSfqid the data step class identifier is used, so the lookup searches the
		// compute location's servers of that class.
		if ((lsFQID == null) || (lsFQID.length() == 0)) 
			lsFQID = m_datastepserverID ; 
		// May return a server component already cached in the job's target specifications,
		// regardless of lsFQID.
		ServerComponent serverComponent = getServerComponentForJob(job, lsFQID) ; 
		if (serverComponent == null)
			return "" ; 

		properties = serverComponent.getProperties(); 
		propsize = properties.size() ; 
		// Server-level properties supply the executable and all option templates; the job may
		// later override only CommonArgs and add CmdArgs.
		for (int j=0; j < propsize; j++) 
		{ 
			Property property = (Property)properties.get(j); 
			if (property.getPropertyName().equalsIgnoreCase("CmdLine")) 
			{ 
				command = property.getDefaultValue() ;  
				// A command such as C:\Program Files\run.exe is wrapped in double quotes so the
				// space does not split the executable name.
				if(needsQuoting(command)) 
					command = quoteCommand(command) ; 
			} 
			else if (property.getPropertyName().equalsIgnoreCase("LogOpt")) 
			{ 
				logopt = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("LogDir")) 
			{ 
				// LogDir, OutputDir and LogParams pass through escapePercents, so "/logs/%d"
				// becomes "/logs/%%d" before it is put into the command.
				logdir = escapePercents(property.getDefaultValue()) ;
			} 
			else if (property.getPropertyName().equalsIgnoreCase("LogExt")) 
			{ 
				logext = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("OutputOpt")) 
			{ 
				outputopt = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("OutputDir")) 
			{ 
				outputdir = escapePercents(property.getDefaultValue()) ;
			} 
			else if (property.getPropertyName().equalsIgnoreCase("OutputExt")) 
			{ 
				outputext = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("CommonArgs")) 
			{ 
				commonArgs = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("VMSCommonArgs")) 
			{ 
				VMScommonArgs = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("FileOpt")) 
			{ 
				fileopt = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("LogParams")) 
			{ 
				logparms = escapePercents(property.getDefaultValue()) ;
			} 
			else if (property.getPropertyName().equalsIgnoreCase("SubType"))
			{
				subtype = property.getDefaultValue() ; 
			}
			else if (property.getPropertyName().equalsIgnoreCase("HostType"))
			{
				String value = property.getDefaultValue(); 
				// An unknown HostType value resets targetOS to -1; with several HostType
				// properties the last one decides.
				if (value.compareToIgnoreCase("win") == 0) 
					targetOS=0 ; 
				else if (value.compareToIgnoreCase("unx") == 0) 
					targetOS=1 ; 
				else if (value.compareToIgnoreCase("mvs") == 0) 
					targetOS=2 ; 
				else if (value.compareToIgnoreCase("vms") == 0) 
					targetOS=3 ; 
				else 
					targetOS=-1 ; 
			}
		}
		
		// make sure a command was specified. There is no good way to recover without one.
		if ((null == command) || (command.equalsIgnoreCase("")))
		{
			// An empty string rather than null, so callers can tell "no batch command configured"
			// apart from "job has no location" (null).
			return "" ; 
		}

		// A server with no SubType property uses the older fixed-option format, which ignores
		// targetOS, JCL, output and argument settings.
		if (subtype == null) 
			return getCommandLineFromOldBatchServer(job, command, logdir, logparms, flowname) ; 
		else
		{
			// When HostType did not decide, a command ending in ".jcl" (any case) is treated as
			// MVS; a command whose last character is a closing quote does not match this test.
			if ((targetOS == -1) && (command.toLowerCase().endsWith(".jcl"))) 
				targetOS = 2 ; 
			
			// JCL mode on MVS: the command becomes the JCL member path, and logging and input-file
			// options are dropped because the JCL carries them.
			if (JCL && (targetOS == 2)) 
			{
				AssociationList jcls = job.getSourceSpecifications() ;
				if (jcls.size() > 0) 
				{	
					// Only the first source specification is used.
					File file = (File)jcls.get(0) ;
					String fname = null ; 
					String filepath = null ; 
					filename = file.getFileName(); 
					String fileExt = file.getFileExtension() ; 
					// A leading dot is stripped from the stored extension in metadata. For
					// example, file "JOB1" with extension ".jcl" gives fname "JOB1.jcl" and stores
					// extension "jcl"; in directory "USER.JCL" (no slash) createFullPath gives
					// "USER.JCL(JOB1)".
					if(fileExt.length() > 0) {
						if (fileExt.startsWith(".")) {
							file.setFileExtension(fileExt.substring(1)); 
							fname = (filename + fileExt) ;
						}
						else
							fname = (filename + "." + fileExt) ;
					}
					else
						fname = filename ; 
					if (file.getDirectories().size() != 0) 
						filepath = ((Directory)file.getDirectories().get(0)).getDirectoryName();
					else 
						filepath = "" ; 
	
					// filename stays set as "JOB1", but with Logging false it is not used for a
					// log name.
					command = createFullPath(filepath, fname, targetOS) ; 
					Logging = false ; 
					Infile = false ; 
				}
				else
					command = null ;  
			}
			else if (targetOS == 3) 
			{
				// A VMS command given as a Unix-style path is rewritten into device:[dir] form.
				// For example, "/disk1/bin/run.exe" splits into path "/disk1/bin" and name
				// "run.exe", and becomes disk1:[bin]run.exe with the quotes added by
				// createFullPath removed.
				String commandPath = command ; 
				if (command.startsWith("\"") || command.startsWith("'")) 
					commandPath = command.substring(1, command.length() - 1) ; 

				if (commandPath.startsWith("/")) {
					String commandName = null ; 
					int index = commandPath.lastIndexOf('/') ; 
					// A command whose only slash is the leading one (index 0) is left unchanged.
					if (index > 0) {
						commandName = commandPath.substring(index + 1); 
		
						commandPath = commandPath.substring(0, index); 
						command = createFullPath(commandPath, commandName, targetOS) ; 
						if (command.startsWith("\"") || command.startsWith("'")) 
							command = command.substring(1, command.length() - 1) ; 
					}
				}
			}

			// The arguments specified by the job supersede the arguments specified by the batch server.
			if (jcommonArgs != null) 
			{
				// Even an empty job CommonArgs replaces both server argument strings, so it blanks
				// them.
				commonArgs = jcommonArgs; 
				VMScommonArgs = jcommonArgs; 
			}

			if (Infile == true) 
			{
				// Only the first source code file becomes the input file, and its name is kept in
				// filename for naming the log and output files.
				AssociationList files = job.getSourceCodes() ;
				if (files.size() > 0) {
					File file = (File)files.get(0) ;
					String fname = null ; 
					String filepath = null ; 
					filename = file.getFileName(); 
					if (file.getFileExtension().length() != 0) 
						fname = (filename + "." + file.getFileExtension()) ;
					else 
						fname = filename ; 
					AssociationList dirs = file.getDirectories() ;
					if (dirs.size() != 0) {
						Directory dir = (Directory)dirs.get(0); 
						filepath = dir.getDirectoryName();
					}
					else 
						filepath = "" ; 
	
					// VMS options take the form /opt=value: "-sysin" becomes "/sysin=" followed by
					// the path. Other hosts use "opt path" separated by one space.
					switch(targetOS)
					{
					case 3: 
						fileOption = MetaUtilities.replaceString(fileopt, "-", "/") + "=" + createFullPath(filepath, fname, targetOS) ; 
						break ; 
					default:
						fileOption = fileopt + " " + createFullPath(filepath, fname, targetOS) ; 
						break ; 
					}
				}
				else 
					fileOption = "" ; 
			}

			if (Logging) 
			{ 
				String logname = null ; 
				// The flow prefix needs both the global switch and a non-null flow name; the
				// source file name is preferred to the job name.
				if (m_allowFlowPrefix && (flowname != null)) 
				{
					if (filename != null) 
						logname = flowname + "_" + filename ; 
					else 
						logname = flowname + "_" + job.getName() ; 
				}
				else 
				{
					if (filename != null) 
						logname = filename; 
					else 
						logname = job.getName() ; 
				}
 
				// Cuts at the first ".sas", but not when it is at position 0: "F1_daily.sas" gives
				// "F1_daily", and "daily.sas.bak" gives "daily".
				int endpos = logname.indexOf(".sas") ; 
				if (endpos > 0) 
					logname = logname.substring(0, endpos) ; 

				// VMS log extensions are adapted. If replaceString substitutes every occurrence,
				// "_#Y.#m.#d.log" becomes "_%Y.%m.%d.log", then "_%Y_%m_%d_log", then
				// "_%Y_%m_%d.log". Other hosts append logext unchanged.
				switch(targetOS)
				{
				case 3: 
					logext = MetaUtilities.replaceString(logext, "#", "%") ; 
					logext = MetaUtilities.replaceString(logext, ".", "_") ; 
					logext = MetaUtilities.replaceString(logext, "_log", ".log") ; 
					logOption = MetaUtilities.replaceString(logopt, "-", "/") + "=" + createFullPath(logdir, logname + logext, targetOS) ; 
					break ; 
				default:
					logOption = logopt + " " + createFullPath(logdir, logname + logext, targetOS) ; 
					break ; 
				}
			} 
			else 
				logOption = "" ; 

			// Output needs the global switch, an OutputOpt, and an OutputDir that is not blank;
			// otherwise outputOption is "".
			if (m_outputfile && (outputopt != null) && (outputdir != null) && (outputdir.trim().length() > 0))
			{ 
				String outputname = null ; 
				if (m_allowFlowPrefix && (flowname != null)) 
				{
					if (filename != null) 
						outputname = flowname + "_" + filename ; 
					else 
						outputname = flowname + "_" + job.getName() ; 
				}
				else 
				{
					if (filename != null) 
						outputname = filename; 
					else 
						outputname = job.getName() ; 
				}
 
				int endpos = outputname.indexOf(".sas") ; 
				if (endpos > 0) 
					outputname = outputname.substring(0, endpos) ; 

				switch(targetOS)
				{
				case 3: 
					outputext = MetaUtilities.replaceString(outputext, "#", "%") ; 
					outputext = MetaUtilities.replaceString(outputext, ".", "_") ; 
					outputext = MetaUtilities.replaceString(outputext, "_lst", ".lst") ; 
					outputOption = MetaUtilities.replaceString(outputopt, "-", "/") + "=" + createFullPath(outputdir, outputname + outputext, targetOS) ; 
					break ; 
				default:
					outputOption = outputopt + " " + createFullPath(outputdir, outputname + outputext, targetOS) ; 
					break ; 
				}
			} 
			else 
				outputOption = "" ; 

			// Default join: the spacer goes between all six pieces even when some are empty.
			// Command "run", log "-log /l/a.log", empty output, args and jobArgs, and file "-sysin
			// /s/a.sas" give "run -log /l/a.log    -sysin /s/a.sas".
			switch(targetOS)
			{
			case 2:
				if (JCL) 
				{
					commandline = command ;
				}
				else 
				{
					commandline = command + spacer + logOption + spacer + outputOption + spacer + commonArgs + spacer + jobArgs + spacer + fileOption ;
				}
				break ; 
			case 3:
				// VMS pieces are concatenated with no spacer, relying on each option starting with
				// its own "/" delimiter; any common or job arguments must carry their own.
				commandline = command + logOption + outputOption + VMScommonArgs + jobArgs + fileOption ;
				break ; 
			default:
				commandline = command + spacer + logOption + spacer + outputOption + spacer + commonArgs + spacer + jobArgs + spacer + fileOption ;
				break ; 
			}
		}
		
		return commandline ; 
	}

	/**
	 * Returns the first CmdLine value, quoted when needsQuoting says so, or null if the server has
	 * none.
	 */
	public static String getCommandLineFromBatchServer(ServerComponent batchserver) 
		throws MdException, RemoteException
	{
		String command = null ; 

    	AssociationList properties = batchserver.getProperties(); 
		
		int propsize = properties.size() ; 
        for (int j=0; j < propsize; j++) 
        { 
            Property property = (Property)properties.get(j); 
            if (property.getPropertyName().equalsIgnoreCase("CmdLine")) 
            { 
                command = property.getDefaultValue() ;  
				if(needsQuoting(command)) 
					command = quoteCommand(command) ; 
				return command ; 
            } 
        }

        return command ; 
	}

	public static void updateBatchServer(String fqid, String name, String command, String commandArgs, MdStore store, String repos) 
		throws RemoteException, MdException
	{
		// The store is cast to MdObjectStore; subtype, host type and JCL directory are passed as
		// null, so those properties are left alone.
		updateBatchServer(fqid, name, command, commandArgs, null, null, null, (MdObjectStore)store, repos) ; 
	}

	/**
	 * A null or blank value leaves the matching property untouched rather than clearing it. For
	 * each non-blank value it updates one existing property, deletes any duplicates, or creates
	 * the property when none exists, and it writes to metadata only if something changed.
	 */
	public static void updateBatchServer(String fqid, String name, String command, String commandArgs, String subtype, String hosttype, String jcldir, MdObjectStore store, String repos) 
		throws RemoteException, MdException
	{
		boolean update = false ; 
        // A missing server is reported as a RuntimeException carrying only the method name.
        ServerComponent batchserver = MetaUtilities.getBatchServerComponent(fqid, store, repos); 
		if (batchserver == null) 
			throw new RuntimeException("CommandUtilities.updateBatchServer()") ; 

		if ((name != null) && (name.trim().length() > 0)) 
		{
			batchserver.setName(name) ; 
			update = true ; 
		}
		
		String cmdline = null ; 
		// The quoted form is stored in CmdLine, while the length check on the raw command decides
		// whether CmdLine is touched.
		if ((command != null) && needsQuoting(command)) 
			cmdline = quoteCommand(command) ; 
		else 
			cmdline = command ; 

		// Update properties on the existing server.
		boolean subtypeNotFound = true ; 
		boolean hosttypeNotFound = true ; 
		boolean jcldirNotFound = true ; 
		boolean cmdlineNotFound = true ; 
		boolean cmdargsNotFound = true ; 
	    AssociationList properties = batchserver.getProperties(); 
		int propsize = properties.size() ; 
        // Walks backward, so the last matching property in the list is the one kept and updated
        // and earlier duplicates are deleted. Should delete() drop an entry from this list, the
        // indices still to visit stay valid.
        for (int j=propsize - 1; j >= 0 ; j--) 
        { 
            Property property = (Property)properties.get(j); 
            // subtype, hosttype and jcldir count as absent when blank after trimming; command and
            // commandArgs use length only, so a value of spaces still replaces the existing one.
            if ((subtype != null) && (subtype.trim().length() > 0) && property.getPropertyName().equalsIgnoreCase("SubType")) 
            { 
            	if (subtypeNotFound) 
            	{
                    property.setDefaultValue(subtype);
                    // The Name is set to a fixed key string while PropertyName keeps the value
                    // that lookups match on.
                    property.setName("BatchServer.Java.Property.SubType.xmlKey.txt") ; 
                    subtypeNotFound = false ; 
    				update = true ; 
                }
            	else 
            	{
            		property.delete() ; 
            	}
            }
            if ((hosttype != null) && (hosttype.trim().length() > 0) && property.getPropertyName().equalsIgnoreCase("HostType")) 
            { 
            	if (hosttypeNotFound) 
            	{
                    property.setDefaultValue(hosttype);
                    property.setName("BatchServer.Java.Property.HostType.xmlKey.txt") ; 
    				update = true ;
    				hosttypeNotFound = false ; 
                }
            	else 
            	{
            		property.delete() ; 
            	}
            }
            if ((jcldir != null) && (jcldir.trim().length() > 0) && property.getPropertyName().equalsIgnoreCase("JCLDir")) 
            { 
            	if (jcldirNotFound) 
            	{
                    property.setDefaultValue(jcldir);
                    property.setName("BatchServer.Java.Property.JCLDir.xmlKey.txt") ; 
    				update = true ; 
    				jcldirNotFound = false ; 
                }
            	else 
            	{
            		property.delete() ; 
            	}
            }
            if ((command != null) && (command.length() > 0) && property.getPropertyName().equalsIgnoreCase("CmdLine")) 
            { 
            	if (cmdlineNotFound) 
            	{
					property.setDefaultValue(cmdline);
                    property.setName("BatchServer.Java.Property.CmdLine.xmlKey.txt") ; 
                    cmdlineNotFound = false ; 
    				update = true ; 
                }
            	else 
            	{
            		property.delete() ; 
            	}
            }
            if ((commandArgs != null) && (commandArgs.length() > 0) && property.getPropertyName().equalsIgnoreCase("CommonArgs")) 
            { 
            	if (cmdargsNotFound) 
            	{
					property.setDefaultValue(commandArgs);
                    property.setName("BatchServer.Java.Property.CommonArgs.xmlKey.txt") ; 
                    cmdargsNotFound = false ; 
    				update = true ; 
                }
            	else 
            	{
            		property.delete() ; 
            	}
            }
        }

        // Add new properties if the batch server did not have them defined.
		if ((subtype != null) && (subtype.trim().length() > 0) && subtypeNotFound)
		{
            MdFactory factory = store.getFactory() ; 
            // A repository string longer than eight characters loses its first nine characters,
            // e.g. "A0000001.B1234567" gives "B1234567"; a shorter one is used as given.
            String reposId = (repos.length() > 8) ? repos.substring(9) : repos ;
			Property property = (Property) factory.createComplexMetadataObject(store, null, "SubType", "Property", reposId, null);
            property.setName("BatchServer.Java.Property.SubType.xmlKey.txt") ; 
			property.setPropertyName("SubType") ; 
			property.setDefaultValue(subtype) ; 
			property.setSQLType(java.sql.Types.VARCHAR);    
			// The new property is attached to the server's property list; nothing is saved until
			// updateMetadataAll below.
			batchserver.getProperties().add(property) ; 
            update = true ; 
		}
		if ((hosttype != null) && (hosttype.trim().length() > 0) && hosttypeNotFound)
		{
            MdFactory factory = store.getFactory() ; 
            String reposId = (repos.length() > 8) ? repos.substring(9) : repos ;
			Property property = (Property) factory.createComplexMetadataObject(store, null, "HostType", "Property", reposId, null);
            property.setName("BatchServer.Java.Property.HostType.xmlKey.txt") ; 
			property.setPropertyName("HostType") ; 
			property.setDefaultValue(hosttype) ; 
			property.setSQLType(java.sql.Types.VARCHAR);    
			batchserver.getProperties().add(property) ; 
            update = true ; 
		}
		if ((jcldir != null) && (jcldir.trim().length() > 0) && jcldirNotFound)
		{
            MdFactory factory = store.getFactory() ; 
            String reposId = (repos.length() > 8) ? repos.substring(9) : repos ;
			Property property = (Property) factory.createComplexMetadataObject(store, null, "JCLDir", "Property", reposId, null);
            property.setName("BatchServer.Java.Property.JCLDir.xmlKey.txt") ; 
			property.setPropertyName("JCLDir") ; 
			property.setDefaultValue(jcldir) ; 
			property.setSQLType(java.sql.Types.VARCHAR);    
			batchserver.getProperties().add(property) ; 
            update = true ; 
		}
		if ((command != null) && (command.length() > 0) && cmdlineNotFound)
		{
            MdFactory factory = store.getFactory() ; 
            String reposId = (repos.length() > 8) ? repos.substring(9) : repos ;
			Property property = (Property) factory.createComplexMetadataObject(store, null, "CmdLine", "Property", reposId, null);
            property.setName("BatchServer.Java.Property.CmdLine.xmlKey.txt") ; 
			property.setPropertyName("CmdLine") ; 
			property.setDefaultValue(cmdline) ; 
			property.setSQLType(java.sql.Types.VARCHAR);    
			batchserver.getProperties().add(property) ; 
            update = true ; 
		}
		if ((commandArgs != null) && (commandArgs.length() > 0) && cmdargsNotFound)
		{
            MdFactory factory = store.getFactory() ; 
            String reposId = (repos.length() > 8) ? repos.substring(9) : repos ;
			Property property = (Property) factory.createComplexMetadataObject(store, null, "CommonArgs", "Property", reposId, null);
            property.setName("BatchServer.Java.Property.CommonArgs.xmlKey.txt") ; 
			property.setPropertyName("CommonArgs") ; 
			property.setDefaultValue(commandArgs) ; 
			property.setSQLType(java.sql.Types.VARCHAR);    
			batchserver.getProperties().add(property) ; 
            update = true ; 
		}

		// One call saves the name change and all property edits together, and is skipped when no
		// argument changed anything.
		if (update)
        	batchserver.updateMetadataAll() ; 
	}

	/**
	 * Get the BatchServerInfo matching the specified criteria
	 * 
	 * @param command The command
	 * @param host The host name
	 * @return The matching BatchServerInfo.
	 */
	public static BatchServerInfo findBatchServerFromCommand(String command, String host, MdStore store, String repos)
	{
		try
		{
			// A bare repository id of eight characters or fewer gets the "A0000001." prefix that
			// the batch server lookup expects.
			if (repos.length() <= 8)
				repos = "A0000001." + repos;
			
            List<?> bservers = MetaUtilities.getBatchServers(-1, store, repos);
			Iterator<?> i = bservers.iterator();
			while (i.hasNext())
			{
                ServerComponent bServer = (ServerComponent)i.next();
                String cmdLine = getCommandLineFromBatchServer(bServer);
                // Prefix match against the stored, possibly quoted, CmdLine: "run" also matches
                // "runner -x", and an unquoted command never matches a server whose CmdLine was
                // stored quoted. The first server that passes the host filter wins.
                if ((cmdLine != null) && cmdLine.startsWith(command))
                {
                    Machine machine = bServer.getAssociatedMachine();
                    // With a host given, a server with no machine or a different machine name
                    // (case-sensitive) is skipped; a null host accepts any machine.
                    if ((host != null) && ((machine == null) || (machine.getName().compareTo(host) != 0))) 
        	    		continue ; 
                    
                    // Create a BatchServerInfo object for this batch server.
                    BatchServerInfo binfo = new BatchServerInfo(bServer.getName(), bServer.getClassIdentifier());
                    MetaUtilities.setBatchServerProperties(binfo, bServer);
                    
                    return binfo;
                }
			}
		}
		catch (RemoteException re) {return null;}
		catch (MdException re)     {return null;}
		return null;
	}

	/**
	 * Get the source file matching the specified criteria
	 * 
	 * @param command The command
	 * @param binfo The BatchServerInfo object to examine.
	 * @param host The host name
	 * @return The matching SourceFile or null if it wasn't found
	 */
	public static String findSourceFileFromCommand(String command, BatchServerInfo binfo, String host, MdStore store, String repos)
	{
		// Only a BatchServerInfo of type 1 is examined; any other type, and any metadata or remote
		// failure, gives null.
		if (binfo.getType() == 1)
		{
			if (repos.length() <= 8)
				repos = "A0000001." + repos;
			
			try
			{
				ServerComponent serverComponent = MetaUtilities.getBatchServerComponent(binfo, store, repos) ; 
				List<?> properties = serverComponent.getProperties() ; 

				String fileopt = null ;
				int targetOS = -1 ; 
				int propsize = properties.size() ; 
				// FileOpt tells which option precedes the input path in the command, and HostType
				// decides how that path is delimited.
				for (int j=0; j < propsize; j++) 
				{ 
					Property property = (Property)properties.get(j) ; 
					if (property.getPropertyName().equalsIgnoreCase("FileOpt")) 
					{ 
						fileopt = property.getDefaultValue() ;  
					} 
					else if (property.getPropertyName().equalsIgnoreCase("HostType"))
					{
						String value = property.getDefaultValue(); 
						if (value.compareToIgnoreCase("win") == 0) 
							targetOS=0 ; 
						else if (value.compareToIgnoreCase("unx") == 0) 
							targetOS=1 ; 
						else if (value.compareToIgnoreCase("mvs") == 0) 
							targetOS=2 ; 
						else if (value.compareToIgnoreCase("vms") == 0) 
							targetOS=3 ; 
						else 
							targetOS=-1 ; 
					}
				}
				
				String fname = null ; 
				int start = 0 ; 
				int end = 0 ;
				switch(targetOS)
				{
					case 3:
						// VMS commands look like /sysin=path/next: the value runs from after "="
						// to the next "/", so a Unix-style path with slashes would be cut at its
						// first slash.
						fileopt = MetaUtilities.replaceString(fileopt, "-", "/");
						start = command.indexOf(fileopt) ; 
						if (start > 0) {
							String tname = command.substring(start) ; 
							start = tname.indexOf("=") ; 
							if (start > 0) 
								tname = tname.substring(start + 1) ; 
							end = tname.indexOf("/") ; 
							if (end > 0) 
								tname = tname.substring(0, end) ;
							fname = getFilenameForBatchServer(tname, serverComponent).trim() ; 
						}
						break ; 
					default:
						// Found only past position 0. With "run -log /l/a.log -sysin /s/job.sas
						// -nosplash" and FileOpt "-sysin", the token after the first space is
						// "/s/job.sas", giving "job.sas". When the option is absent the result
						// stays null.
						start = command.indexOf(fileopt) ; 
						if (start > 0) {
							String tname = command.substring(start) ; 
							start = tname.indexOf(" ") ; 
							if (start > 0) 
								tname = tname.substring(start + 1) ; 
							end = tname.indexOf(" ") ; 
							if (end > 0) 
								tname = tname.substring(0, end) ;
							fname = getFilenameForBatchServer(tname, serverComponent).trim() ; 
						}
						break ;
				}

				return fname ; 
			}
			catch (RemoteException re) {return null;}
			catch (MdException mde) {return null;}
		}

		return null ; 
	}

	/**
	 * Get the source directory matching the specified criteria
	 * 
	 * @param command The command
	 * @param binfo The BatchServerInfo object to examine.
	 * @param host The host name
	 * @return The matching DirectoryInfo or null if it wasn't found
	 */
	public static DirectoryInfo findSourceDirectoryFromCommand(String command, BatchServerInfo binfo, String host, MdStore store, String repos)
	{
		// Same type-1 restriction and property scan as findSourceFileFromCommand, but returns the
		// directory as DirectoryInfo.
		if (binfo.getType() == 1)
		{
			if (repos.length() <= 8)
				repos = "A0000001." + repos;
			
			try
			{
				ServerComponent serverComponent = MetaUtilities.getBatchServerComponent(binfo, store, repos) ; 
				List<?> properties = serverComponent.getProperties() ; 

				String fileopt = null ;
				int targetOS = -1 ; 
				int propsize = properties.size() ; 
				for (int j=0; j < propsize; j++) 
				{ 
					Property property = (Property)properties.get(j) ; 
					if (property.getPropertyName().equalsIgnoreCase("FileOpt")) 
					{ 
						fileopt = property.getDefaultValue() ;  
					} 
					else if (property.getPropertyName().equalsIgnoreCase("HostType"))
					{
						String value = property.getDefaultValue(); 
						if (value.compareToIgnoreCase("win") == 0) 
							targetOS=0 ; 
						else if (value.compareToIgnoreCase("unx") == 0) 
							targetOS=1 ; 
						else if (value.compareToIgnoreCase("mvs") == 0) 
							targetOS=2 ; 
						else if (value.compareToIgnoreCase("vms") == 0) 
							targetOS=3 ; 
						else 
							targetOS=-1 ; 
					}
				}
				
				String dname = null ; 
				int start = 0 ; 
				int end = 0 ;
				switch(targetOS)
				{
					case 3:
						fileopt = MetaUtilities.replaceString(fileopt, "-", "/");
						start = command.indexOf(fileopt) ; 
						if (start > 0) {
							String tname = command.substring(start) ; 
							start = tname.indexOf("=") ; 
							if (start > 0) 
								tname = tname.substring(start + 1) ; 
							end = tname.indexOf("/") ; 
							if (end > 0) 
								tname = tname.substring(0, end) ;
							dname = getDirnameForBatchServer(tname, serverComponent).trim() ; 
						}
						break ; 
					default:
						start = command.indexOf(fileopt) ; 
						if (start > 0) {
							String tname = command.substring(start) ; 
							start = tname.indexOf(" ") ; 
							if (start > 0) 
								tname = tname.substring(start + 1) ; 
							// Cuts at the last space rather than the next one, so "/s/job.sas
							// -nosplash" gives "/s/job.sas"; getDirnameForBatchServer then reduces
							// it to "/s".
							end = tname.lastIndexOf(" ") ; 
							if (end > 0) 
								tname = tname.substring(0, end) ;
							dname = getDirnameForBatchServer(tname, serverComponent).trim() ; 
						}
						break ;
				}

				// The directory name is resolved to a Directory object through MetaUtilities, and
				// its name and path form the result.
				Directory dir = MetaUtilities.getDirectory(binfo, dname, store, repos) ; 
				return new DirectoryInfo(dir.getName(), dir.getDirectoryName()) ; 
			}
			catch (RemoteException re) {return null;}
			catch (MdException mde) {return null;}
		}

		return null ; 
	}

	/**
	 * Returns the file name without its last extension, using the separator rule for the server's
	 * OS, and null on metadata or remote errors.
	 */
	public static String getBasenameForBatchServer(String name, ServerComponent batchserver) 
	{
		String basename = null ; 
		String filename = null ;
		int index = 0 ; 
		try 
		{
			switch (getTargetOSForBatchServer(batchserver)) 
			{
				case 1:
				case 2:
					// Unix and MVS: text after the last "/"; "/jobs/daily.run.sas" gives
					// "daily.run".
					filename = name.substring(name.lastIndexOf("/") + 1) ;
					index = filename.lastIndexOf(".") ; 
					if (index > 0) 
						basename = filename.substring(0, index) ; 
					else 
						basename = filename ; 
					break;
				case 3:
					// VMS: text after the closing "]" of the directory part; "disk1:[jobs]a.com"
					// gives "a".
					filename = name.substring(name.lastIndexOf("]") + 1) ;
					index = filename.lastIndexOf(".") ; 
					if (index > 0) 
						basename = filename.substring(0, index) ; 
					else 
						basename = filename ; 
					break;
				default:
					// Unknown or Windows: the last "/" is used, falling back to the last
					// backslash, so "C:\jobs\daily.sas" gives "daily"; a leading-dot name such as
					// ".profile" keeps its dot because index 0 is not cut.
					index = name.lastIndexOf("/") ;
					if (index < 0) 
						index  = name.lastIndexOf("\\") ;
					filename = name.substring(index + 1) ;
					index = filename.lastIndexOf(".") ; 
					if (index > 0) 
						basename = filename.substring(0, index) ; 
					else 
						basename = filename ; 
					break ;		
			}
			return basename ; 
		} catch (MdException ex) {
			return null;
		} catch (RemoteException ex) {
			return null;
		}
	}

	/** 
	 * Returns the basename of the log output for a particular job, without the flow prefix.
	 * @param jobTS The transformation step of the job
	 * @return The log base name
	 */
	public static String getBaseLogNameNoFlowPrefix(TransformationStep jobTS) 
	throws MdException, RemoteException
	{
    	// Base name only, with no flow prefix.
    	return getLogParm(jobTS, true, false) ; 
	}

	/** 
	 * Returns the basename of the log output for a particular job 
	 * @param jobTS The transformation step of the job
	 * @return The log base name
	 */
	public static String getBaseLogName(TransformationStep jobTS) 
	throws MdException, RemoteException
	{
    	// Base name only, with the flow name prefixed when the step belongs to an activity.
    	return getLogParm(jobTS, true, true) ; 
	}

	public static String getLogParm(TransformationStep jobTS) 
    throws MdException, RemoteException
	{
    	// The full log path (or the logged value from a stored command line), with the flow
    	// prefix.
    	return getLogParm(jobTS, false, true) ; 
	}
	
	/**
	 * Reproduces the log file reference for a job step: it first looks for the value after the log
	 * option in a stored command line on the step and then on the job. Failing both, it rebuilds
	 * the name from metadata using the same rules as the command builders. Returns null when the
	 * step has no transformation or the job has no compute location, and "" when logging is off or
	 * no server is found.
	 */
	private static String getLogParm(TransformationStep jobTS, boolean justBaseName, boolean flowprefix) 
    	throws MdException, RemoteException
	{
		String subtype = null ;
    	int targetOS = -1 ; 
    	AssociationList	properties = null; 
    	String lsFQID = null ; 

    	JFJob job = null ; 
    	try
    	{
    		job = (JFJob)jobTS.getTransformations().get(0) ; 
    	}
		catch (ArrayIndexOutOfBoundsException ex) 
		{
	    	return null ; 
		}

    	// Without a compute location there is no log to describe.
    	if (job.getComputeLocations().size() == 0)
            return null ; 

    	// logopt stays null when the server has no LogOpt, and then a stored command line yields
    	// "".
    	String logopt = null ; 
    	String logdir = "" ; 
    	String logext = "" ; 
    	String logparms = null ; 
    	String filename = null ; 

		properties = job.getProperties() ; 
        int propsize = properties.size() ; 
        for (int j=0; j < propsize; j++) 
        { 
            Property property = (Property)properties.get(j); 
            if (property.getPropertyName().equalsIgnoreCase("LogFlag")) 
            { 
            	// A "true" LogFlag ends the scan, so an LSfqid property listed after it is not
            	// read. Unlike _getCommandLine, a missing LSfqid is not defaulted here, so only a
            	// component already in the target specifications can be found.
            	if (property.getDefaultValue().equalsIgnoreCase("true")) 
            		break ; 
            	else	    
            		return "" ; // logging is turned off for this job
            }
            else if (property.getPropertyName().equalsIgnoreCase("LSfqid"))
            {
            	lsFQID = property.getDefaultValue() ;
            }
        }

        ServerComponent serverComponent = getServerComponentForJob(job, lsFQID) ; 
        if (serverComponent == null)
        	return "" ; 

        properties = serverComponent.getProperties() ; 
        propsize = properties.size();  
        for (int j=0; j < propsize; j++) 
        { 
            Property property = (Property)properties.get(j); 
            if (property.getPropertyName().equalsIgnoreCase("LogOpt")) 
			{ 
				logopt = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("LogDir")) 
			{ 
				logdir = escapePercents(property.getDefaultValue()) ;
			} 
            else if (property.getPropertyName().equalsIgnoreCase("LogExt")) 
			{ 
				logext = property.getDefaultValue() ;  
			} 
			else if (property.getPropertyName().equalsIgnoreCase("LogParams")) 
			{
				logparms = escapePercents(property.getDefaultValue()) ;
			} 
			else if (property.getPropertyName().equalsIgnoreCase("SubType"))
			{
				subtype = property.getDefaultValue() ; 
			}
			else if (property.getPropertyName().equalsIgnoreCase("HostType"))
			{
				String value = property.getDefaultValue(); 
				if (value.compareToIgnoreCase("win") == 0) 
					targetOS=0 ; 
				else if (value.compareToIgnoreCase("unx") == 0) 
					targetOS=1 ; 
				else if (value.compareToIgnoreCase("mvs") == 0) 
					targetOS=2 ; 
				else if (value.compareToIgnoreCase("vms") == 0) 
					targetOS=3 ; 
				else 
					targetOS=-1 ; 
			}
         } 

		// A command line stored on the step takes precedence over one stored on the job; either
		// one short-circuits the rebuild below.
		String cmdline = DeployedJob.getCmdLineProperty(jobTS);
		if (cmdline != null) {
			String logparm = "" ; 
			if (logopt != null) {
				// Tokens are split on single spaces and the token after an exact match of logopt
				// is the value. For "run -log /l/F1_daily.log -sysin x" this gives
				// "/l/F1_daily.log", and with justBaseName "F1_daily.log".
				String[] tokens = cmdline.split(" ") ; 
				for (int i = 0; i < tokens.length; i++) {
					String token = tokens[i] ; 
					if (token.compareTo(logopt) == 0) {
						logparm = tokens[i + 1] ; 
						break ; 
					}
				}
			}
			else
				logparm = "" ; 
			
			if (justBaseName) { 
                int index = logparm.lastIndexOf('/');
                if (index >= 0) 
                	logparm = logparm.substring(index + 1) ; 
			}
			return logparm ; 
		}
		else {
			cmdline = DeployedJob.getCmdLineProperty(job);
			if (cmdline != null) {
				String logparm = "" ; 
				if (logopt != null) {
					String[] tokens = cmdline.split(" ") ; 
					for (int i = 0; i < tokens.length; i++) {
						String token = tokens[i] ; 
						if (token.compareTo(logopt) == 0) {
							logparm = tokens[i + 1] ; 
							break ; 
						}
					}
				}
				else
					logparm = "" ; 
				
				if (justBaseName) { 
	                int index = logparm.lastIndexOf('/');
	                if (index >= 0) 
	                	logparm = logparm.substring(index + 1) ; 
				}
				return logparm ; 
			}
		}
			 
        // With no source code, filename stays null and the new-style branch falls back to the job
        // name.
        AssociationList files = job.getSourceCodes() ; 
        if (files.size() > 0) 
        {
           	File file = (File)files.get(0); 
       		filename = file.getFileName(); 
			int endpos = filename.indexOf(".sas") ; 
			if (endpos > 0) 
			    filename = filename.substring(0, endpos) ; 
        }
         
		String flowname = null ; 
		if (flowprefix)
		{
			// The flow name is the first job of the step's first activity; any failure along that
			// chain means no prefix rather than an error.
			try {
				TransformationActivity activity = (TransformationActivity)jobTS.getActivities().get(0) ; 
				flowname = (activity != null) ? ((JFJob)activity.getJobs().get(0)).getName() : null ; 
			} catch (RemoteException e) {flowname = null ; 
			} catch (MdException e) {flowname = null ; 
			} catch (RuntimeException rte) {flowname = null ;}
		}

        if (subtype == null)
        {	        
			// If we're just returning the name and not the full path then return here - we have what we want.
			if (justBaseName)
			{
				// Old-style servers with justBaseName return flow_filename, without the rolling
				// suffix or ".log".
				if (flowname != null)
					return flowname + "_" + filename ; 
				else 
					return filename ; 
			}
			
	        String strLoggingOptions = "" ; 
			// The default suffix of date-time tokens can be replaced by a non-empty LogParams
			// value.
			String rollinglog = "_#Y.#m.#d_#H.#M.#s" ; 
			if ((logparms != null) && !logparms.equalsIgnoreCase("")) 
			    rollinglog = logparms ; 
	        if (!logdir.equalsIgnoreCase(""))
	        {
           		// With logdir "/logs", filename "daily", flow "F1" and the default suffix, the
           		// result is "/logs/F1_daily_#Y.#m.#d_#H.#M.#s.log" (Unix or unknown OS); with no
           		// LogDir the result is "".
           		String logname = filename + rollinglog + ".log" ; 
        		if (flowname != null) 
        		    logname = flowname + "_" + logname ; 
			    strLoggingOptions = createFullPath(logdir, logname, targetOS) ; 
	        }
			return strLoggingOptions ; 
        }
		else
		{
        	String logname = null ; 
           	if (filename != null) 
    			logname = filename; 
    		else 
    			logname = job.getName() ; 
  			// Here the flow prefix depends only on the flowprefix argument, not on
  			// m_allowFlowPrefix.
  			if (flowname != null) 
 			    logname = flowname + "_" + logname ; 

  			if (justBaseName)
				return logname ; 
				
			String logOption = null ; 
			// Only VMS extensions are rewritten, by the same three substitutions as in
			// _getCommandLine; the result is the bare path, without the log option.
			switch (targetOS) 
			{
				case 3:
					logext = MetaUtilities.replaceString(logext, "#", "%") ; 
					logext = MetaUtilities.replaceString(logext, ".", "_") ; 
					logext = MetaUtilities.replaceString(logext, "_log", ".log") ; 
					break ; 
				default:
					break ;
			}
			 
			logOption = createFullPath(logdir, logname + logext, targetOS) ; 
			return logOption ; 
		}
	}  

	/**
	 * Returns everything after the last directory separator for the server's OS, or null on
	 * errors.
	 */
	public static String getFilenameForBatchServer(String fullname, ServerComponent batchserver) 
	{
		String filename = null ; 		
		try 
		{
			switch (getTargetOSForBatchServer(batchserver)) 
			{
				case 1:
				case 2:
					// "/s/job.sas" gives "job.sas"; a name with no "/" is returned whole because
					// lastIndexOf gives -1 and the cut starts at 0.
					filename = fullname.substring(fullname.lastIndexOf("/") + 1) ;
					break;
				case 3:
					filename = fullname.substring(fullname.lastIndexOf("]") + 1) ;
					break;
				default:
					// Windows or unknown: the last "/" is used, else the last backslash, so
					// "C:\a\b.sas" gives "b.sas".
					int index = fullname.lastIndexOf("/") ;
					if (index < 0) 
						index  = fullname.lastIndexOf("\\") ;
					filename = fullname.substring(index + 1) ;
					break ;		
			}
		} catch (MdException e) {filename = null ; 
		} catch (RemoteException e) {filename = null ; 
		}
		return filename ;
	}

	/**
	 * Returns the text before the last separator, "/" for a root-level file, or null when the name
	 * has no separator or a lookup fails.
	 */
	public static String getDirnameForBatchServer(String fullname, ServerComponent batchserver) 
	{
		String dirname = null ; 
		int index = -1 ; 
		try 
		{
			switch (getTargetOSForBatchServer(batchserver)) 
			{
				case 1:
				case 2:
					index = fullname.lastIndexOf('/') ; 
					break;
				case 3:
					index = fullname.lastIndexOf(']') ; 
					break;
				default:
					index = fullname.lastIndexOf('/') ; 
					if (index < 0) 
						index = fullname.lastIndexOf('\\') ; 
					break ;		
			}

			// "/s/job.sas" gives "/s", "/job.sas" gives "/", and "job.sas" leaves dirname null.
			if (index > 0) 
				dirname = fullname.substring(0, index) ; 
			else if (index == 0) 
				dirname = fullname.substring(0, 1) ; 
		} catch (MdException e) {dirname = null ; 
		} catch (RemoteException e) {dirname = null ; 
		}
		return dirname ; 
	}

	/**
	 * Get the target OS for the specified batch server.
	 * @param batchserver The batch server whose OS is to be returned.
	 * @return 0 if Windows, 1 if Unix, 2 if MVS, 3 if VMS. -1 if unknown.
	 */
	public static int getTargetOSForBatchServer(ServerComponent batchserver)
		throws MdException, RemoteException
	{
		// A null server gives -1 without touching metadata.
		int targetOS = -1 ; 
		
		if (batchserver == null)
			return targetOS; 
		
	    AssociationList	properties = batchserver.getProperties(); 
        int propsize = properties.size();  
        for (int j=0; j < propsize; j++) 
        { 
            Property property = (Property)properties.get(j); 
            if (property.getPropertyName().equalsIgnoreCase("HostType"))
            {
            	String value = property.getDefaultValue(); 
            	if (value.compareToIgnoreCase("win") == 0) 
            		targetOS=0 ; 
                else if (value.compareToIgnoreCase("unx") == 0) 
                	targetOS=1 ; 
                else if (value.compareToIgnoreCase("mvs") == 0) 
                	targetOS=2 ; 
                else if (value.compareToIgnoreCase("vms") == 0) 
                	targetOS=3 ; 
                else 
                	targetOS=-1 ; 
            	// Only the first HostType property is read here.
            	break; 
            }
        }
        
        // With no usable HostType, a CmdLine ending in ".JCL", or in ".JCL" followed by a closing
        // quote, marks the server as MVS.
        if (targetOS == -1) 
        {
    		String command = getCommandLineFromBatchServer(batchserver) ; 
    		if ((null != command) && (!command.equalsIgnoreCase("")) && (command.toUpperCase(Locale.getDefault()).endsWith(".JCL") || command.toUpperCase(Locale.getDefault()).endsWith(".JCL\"")))
    		{
	        	targetOS = 2 ; 
    		}
        }

        return targetOS ;
	}

	/**
	 * Links the job to this server: it sets the target specification first, then the compute
	 * location to the context reached through the server's first logical server.
	 */
	public static void setServerComponentForJob(JFJob job, ServerComponent batchserver) 
		throws RemoteException, MdException
	{
		try 
		{ 
			job.getTargetSpecifications().clear(); 
			job.getTargetSpecifications().add(batchserver); 

			// If the server has no logical server or the logical server has no context, the
			// exception is swallowed; the target specification is already replaced and the compute
			// locations stay as they were.
			LogicalServer lc = (LogicalServer)batchserver.getUsedByComponents().get(0); 
			ServerContext sc = (ServerContext) lc.getUsedByComponents().get(0);
			job.getComputeLocations().removeAllElements();
			job.getComputeLocations().add(sc); 
		} 
		catch (ArrayIndexOutOfBoundsException ex) {} 
	}

	/**
	 * Obtain the name of the application server associated with a given
	 * JobInfo.
	 * 
	 * @param info The object specifying the Job for which the AppServer name
	 *            is to be retrieved.
	 * @return The name if a server context is associated with this job, or
	 *         null.
	 */
	public static String getAppServerName(JobInfo info)
		throws SchedulerException
	{
		try
		{
			// Metadata and remote failures are rethrown as SchedulerException with the original as
			// cause.
			JFJob job = MetaUtilities.getJFJob(info.getId()) ; 
			return getAppServerName(job) ; 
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
	 * Obtain the name of the application server associated with a given
	 * JFJob.
	 * 
	 * @param job JFJob for which the AppServer name is to be retrieved.
	 * @throws RemoteException
	 * @throws MdException 
	 * @return The name if a server context is associated with this JFJob, or
	 *         null.
	 */
	public static String getAppServerName(JFJob job) 
        throws RemoteException, MdException
	{
		// Only the first compute location is considered, and it must be a ServerContext for a name
		// to be returned.
		AssociationList cl = job.getComputeLocations();
		if (cl.size() == 0)
			return null ; 
		ServerComponent sc = (ServerComponent)cl.get(0);
		if (sc instanceof ServerContext)
			return sc.getName() ; 
		else
			return null ;
	}

	/**
	 * Finds a batch server of a given class under the job's first compute location. A compute
	 * location that is not a ServerContext is returned as is, without checking classid.
	 */
	public static ServerComponent findServerComponentForJob(JFJob job, String classid, int subtype) 
        throws RemoteException, MdException
	{
        if (classid == null) 
        	return null ; 
        
		AssociationList cl = job.getComputeLocations();
		if (cl.size() == 0)
			return null ; 
        
		ServerComponent scontext = (ServerComponent)cl.get(0);
        if (scontext instanceof ServerContext) 
        {
            // if there is a server component that is using this server context, return it.
            AssociationList usingComponents = scontext.getUsingComponents();
            // Logical servers are matched on exact, case-sensitive class identifier equality.
            Iterator<?> i = usingComponents.iterator();
            while (i.hasNext()) 
            {
                LogicalServer logicalServer = (LogicalServer)i.next();
	            String classID = logicalServer.getClassIdentifier() ; 
	            if (classid.compareTo(classID) == 0)
	            {
            		AssociationList components = logicalServer.getUsingComponents() ; 
            		Iterator<ServerComponent> it = components.iterator() ; 
            		while (it.hasNext()) 
            		{
            			ServerComponent sc = it.next() ; 
	        		    // For the data step, dmpexe and generic classes the first component of the
	        		    // matching logical server is returned; other class identifiers give no
	        		    // match.
	        		    if (classID.equalsIgnoreCase(m_datastepserverID) || classID.equalsIgnoreCase(m_dmpexeserverID) || classID.equalsIgnoreCase(m_genericserverID)) 
	        		    	return sc ; 
	        		    else if (classID.equalsIgnoreCase(m_javaserverID)) 
	        		    {
	        		    	// For the Java class, subtype 0 accepts the first component; any other
	        		    	// subtype must equal getBatchServerSubType, and a miss moves on to the
	        		    	// next logical server.
	        		    	if (subtype != 0) 
	        		    	{
	        		    		if ((sc != null) && (MetaUtilities.getBatchServerSubType(sc) == subtype)) 
	        		    			return sc ; 
	        		    	} 
	        		    	else 
	        		    		return sc ; 
	        		    }
            		}
	            } 
	        }
	        // Also reached when the context has no logical servers at all.
	        return null ; 
        }
        else
        { 
			return (ServerComponent)scontext ; 
        }
	}

	/**
	 * The first property named LSfqid (any case), or null.
	 */
	public static Property getServerComponentPropertyForJob(JFJob job) 
    throws RemoteException, MdException
	{
		AssociationList	properties = job.getProperties(); 
		int propsize = properties.size();  
		for (int j=0; j < propsize; j++) 
		{ 
		    Property property = (Property)properties.get(j); 
		    if (property.getPropertyName().equalsIgnoreCase("LSfqid")) 
	            return property ; 
		}
		return null ; 
	}

	/**
	 * Updates the first LSfqid property in place, or creates one in the job's own repository and
	 * store. This method does not call updateMetadataAll.
	 */
	public static void setServerComponentPropertyForJob(JFJob job, String value) 
	throws RemoteException, MdException
	{
		AssociationList properties = job.getProperties() ; 
        int propsize = properties.size() ; 
		for (int j=0; j < propsize; j++) 
		{ 
		    Property p = (Property)properties.get(j); 
		    if (p.getPropertyName().equalsIgnoreCase("LSfqid")) 
		    {
		    	p.setDefaultValue(value) ; 
	            return ; 
		    }
		}
		String repos = job.getRepositoryID() ; 
        MdObjectStore store = (MdObjectStore)job.getObjectStore() ; 
        MdFactory factory = store.getFactory() ; 
        Property property = (Property) factory.createComplexMetadataObject(store, null, "LSfqid", "Property", repos, null);
        property.setPropertyName("LSfqid") ; 
        property.setDefaultValue(value) ; 
        property.setSQLType(java.sql.Types.VARCHAR) ; 
        properties.add(property) ; 
	}
	
	/**
	 * A server component already in the target specifications wins; otherwise the LSfqid property
	 * value, or the data step class identifier, drives the private lookup.
	 */
	public static ServerComponent getServerComponentForJob(JFJob job) 
    throws RemoteException, MdException
	{
		if (job == null)
			return null ; 
		
		String lsFQID = null ; 

        Iterator<?> i = job.getTargetSpecifications().iterator();
        while (i.hasNext()) 
        {
            Object obj = i.next();
            if (obj instanceof ServerComponent)
            {
            	ServerComponent sc = (ServerComponent)obj ; 
                return sc;
            }
        }
        
        Property property = getServerComponentPropertyForJob(job) ; 
        if (property != null) 
        	lsFQID = property.getDefaultValue() ;  
        else 
        	lsFQID = m_datastepserverID ; 
        
		return getServerComponentForJob(job, lsFQID) ; 
	}

	/**
	 * Uses the job's first compute location as a ServerContext and asks IWorkspaceServer for the
	 * workspace component under a fixed identifier; with no compute location the result is null.
	 */
	public static ServerComponent getWorkspaceServerComponentForJob(JFJob jfjob) 
        throws RemoteException, MdException
    {
		AssociationList cl = jfjob.getComputeLocations();
		ServerContext sc = null ; 
		if (cl.size() > 0)
			sc = (ServerContext)cl.get(0);
        if (sc != null)
            return IWorkspaceServer.getWorkspace(sc, "440196D4-90F0-11D0-9F41-00A024BB830C");
        else 
        	return null ;
    }

	/**
	 * Obtain the workspace server component associated with a given
	 * Batch Server.
	 * 
	 * @param batchserver ServerComponent for which the workspace server
	 * is to be retrieved.
	 * @throws RemoteException
	 * @throws MdException 
	 * @return The workspace server component, or null.
	 */
	public static ServerComponent getWorkspaceServerComponentFromBatchServer(ServerComponent batchserver) 
        throws RemoteException, MdException
	{
		try 
		{ 
		    // Walks server, then first logical server, then first context; a missing link in that
		    // chain gives null.
		    LogicalServer lc = (LogicalServer)batchserver.getUsedByComponents().get(0); 
		    ServerContext sc = (ServerContext) lc.getUsedByComponents().get(0);
		    if (sc == null)
		    	return null ; 
		    else
		    	return (IWorkspaceServer.getWorkspace(sc, "440196D4-90F0-11D0-9F41-00A024BB830C")); 
		} catch (ArrayIndexOutOfBoundsException ex) {
			return null; 
		}
	}

	/**
	 * Save a string to a remote file
	 * 
	 * @param rio The fileservice to use for the save operation.
	 * @param strFullName The path to the remote file
	 * @param strTextToStore The string to be saved
	 * @return True is successful, false otherwise
	 * @throws GenericError
	 */
	public static boolean saveToRemoteFile(IFileService rio, String strFullName, Machine machine, int operatingSystem, String strTextToStore) 
		throws GenericError 
	{
		String temp = strFullName.toLowerCase() ; 
		if (temp.startsWith(HDFSPrefix)) 
		{
			String stripped = strFullName.substring(HDFSPrefix.length() - 1) ;
			return saveToHDFSFile(rio, stripped, machine, strTextToStore) ; 
		}
		else if (temp.startsWith(MAPRPrefix)) 
		{
			String stripped = strFullName.substring(MAPRPrefix.length() - 1) ;
			return saveToHDFSFile(rio, stripped, machine, strTextToStore) ; 
		}
		else
		{
			return saveToRemoteFile(rio, strFullName, operatingSystem, strTextToStore) ; 
		}
	}
	public static boolean saveToRemoteFile(IWorkspace iworkspace, String strFullName, Machine machine, int operatingSystem, String strTextToStore) 
		throws GenericError, SchedulerException 
	{
		String temp = strFullName.toLowerCase() ; 
		if (temp.startsWith(HDFSPrefix)) 
		{
			String stripped = strFullName.substring(HDFSPrefix.length() - 1) ;
			// The workspace variant sends HDFS and MapR paths to saveToHDFSFile3, which deploys
			// through the scheduler server rather than writing through a fileref.
			return saveToHDFSFile3(iworkspace, stripped, machine, strTextToStore) ; 
		}
		else if (temp.startsWith(MAPRPrefix)) 
		{
			String stripped = strFullName.substring(MAPRPrefix.length() - 1) ;
			return saveToHDFSFile3(iworkspace, stripped, machine, strTextToStore) ; 
		}
		else
		{
			return saveToRemoteFile(iworkspace, strFullName, operatingSystem, strTextToStore) ; 
		}
	}

	public static boolean saveToRemoteFile(IFileService rio, String strFullName, String strTextToStore) 
		throws GenericError 
	{
		// Defaults: no host options and a block size of 32767.
		return saveToRemoteFile(rio, strFullName, "", strTextToStore, 32767);
	}

	public static boolean saveToRemoteFile(IFileService rio, String strFullName, int host, String strTextToStore) 
		throws GenericError
	{
		String hostopts = "";
		int blocksize = 32767 ; 
		// Host code 2 with no "/" in the name selects block size 0; a slash path on the same host
		// keeps 32767.
		if ((host == 2) && (strFullName.indexOf("/") < 0))
		{
			// sequential on mvs
			blocksize = 0 ; 
		}
		return saveToRemoteFile(rio, strFullName, hostopts, strTextToStore, blocksize);
	}
	
	public static boolean saveToRemoteFile(IWorkspace iworkspace, String strFullName, int host, String strTextToStore) 
		throws GenericError, SchedulerException
	{
		String hostopts = "";
		int blocksize = 32767 ; 
		if ((host == 2) && (strFullName.indexOf("/") < 0))
		{
			// sequential on mvs
			blocksize = 0 ; 
		}
		return saveToRemoteFile(iworkspace, strFullName, hostopts, strTextToStore, blocksize);
	}

	/**
	 * Save a string to a remote file
	 * 
	 * @param rio The fileservice to use for the save operation.
	 * @param strFullName The path to the remote file
	 * @param hostopts Any host options to include when saving the file.
	 * @param strTextToStore The string to be saved
	 * @return True is successful, false otherwise
	 * @throws GenericError
	 */
	public static boolean saveToRemoteFile(IFileService rio, String strFullName, String hostopts, String strTextToStore, int blocksize) 
		throws GenericError
	{
		// The fileref is assigned under the fixed name TempSave and released by that name in
		// finally, even when opening or writing fails. The GenericError still reaches the caller,
		// so true is returned only after a completed write.
		String tempFileName = "TempSave";
		IFileref fileRef = null;
		ITextStream textStream = null;
		try {
			fileRef = rio.AssignFileref(tempFileName, "DISK", strFullName, hostopts, new StringHolder("test"));
			textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, blocksize);
			textStream.Write(strTextToStore);
			return true;
		} finally {
			if (textStream != null)
				textStream.Close();
			if (fileRef != null)
				rio.DeassignFileref(tempFileName);
		}
	}

	/**
	 * Save a string to a remote HDFS file
	 * 
	 * @param rio The fileservice to use for the save operation.
	 * @param strFullName The path to the remote file
	 * @param machine The machine whose Hadoop scheduler supplies the cluster configuration
	 * @param strTextToStore The string to be saved
	 * @return True is successful, false otherwise
	 * @throws GenericError
	 */
	public static boolean saveToHDFSFile(IFileService rio, String strFullName, Machine machine, String strTextToStore) 
		throws GenericError
	{
		// The options give variable-length records, and lrecl and bufferlen both equal the block
		// size: "recfm=v lrecl=32767 bufferlen=32767", plus " DEBUG" in debug mode.
		int blocksize = 32767 ; 
		String hadoopopts = "recfm=v "+"lrecl="+blocksize+" "+"bufferlen="+blocksize;
		String tempFileName = "TempSave";
		IFileref fileRef = null;
		ITextStream textStream = null;
		
		if(MetaUtilities.isDebug()==true){
			hadoopopts = hadoopopts+" DEBUG";
		}
		
		String cfg = buildHadoopConfig(rio, machine) ; 
		
		// Without a written configuration fileref nothing is assigned and the save reports false.
		if (cfg == null)
			return false ; 
		
		hadoopopts =  hadoopopts +" cfg="+cfg; 
	
		try {
			StringHolder nameHolder = new StringHolder(); 
			// An empty fileref name lets the file service choose one; it is read back through
			// FilerefName() for the release in finally.
			fileRef = rio.AssignFileref("", "HADOOP", strFullName, hadoopopts, nameHolder); 
			textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, blocksize);
			textStream.Write(strTextToStore);
			return true;
		} catch (GenericError e) {
			// A GenericError becomes a RuntimeException only when SAS_HADOOP_JAR_PATH is unset in
			// this JVM's environment; otherwise, and for any other exception, the method returns
			// false.
			String hadoopJars = System.getenv("SAS_HADOOP_JAR_PATH"); 
			if (hadoopJars == null) {
				RuntimeException re = new RuntimeException(m_bundle.getString("CommandUtilities.ErrorMsg.MissingHadoopConfiguration.txt"));
				re.initCause(e) ; 
				throw re ; 
			}
			else {
	        	if (MetaUtilities.isDebug())
	        		e.printStackTrace() ; 
				return false ;
			}
		} catch (Exception e) {
        	if (MetaUtilities.isDebug())
        		e.printStackTrace() ; 
			return false ;
		} finally {
			if (textStream != null)
				textStream.Close();
			if (fileRef != null)
				rio.DeassignFileref(fileRef.FilerefName());
			// The configuration fileref made by buildHadoopConfig is released here, so each save
			// builds and drops its own.
			rio.DeassignFileref(cfg);
		}
	}
	
	public static boolean saveToHDFSFile2(IWorkspace iworkspace, String strFullName, Machine machine, String strTextToStore) 
		throws GenericError
	{
		IFileService rio = iworkspace.FileService(); 
		int blocksize = 32767 ;
		String hadoopopts = "recfm=v "+"lrecl="+blocksize+" "+"bufferlen="+blocksize; 
		String tempFileName = "TempSave";
		IFileref fileRef = null;
		ITextStream textStream = null;
		submitSAS sas = null ; 
		
		if(MetaUtilities.isDebug()) {
			hadoopopts = hadoopopts+" DEBUG";
		}

		String cfg = buildHadoopConfig(rio, machine) ; 
		if (cfg == null)
			return false ; 
		
		// Besides the configuration fileref, this variant adds a fixed user= option and submits an
		// options statement setting SAS_HADOOP_RESTFUL before the filename statement.
		hadoopopts =  hadoopopts +" cfg="+cfg +" user="+"exampleuser"; 

		try {
			StringBuffer optionsstmt = new StringBuffer(); 
			optionsstmt.append("options set=SAS_HADOOP_RESTFUL='1';\n");
			
			StringBuffer filenamestmt = new StringBuffer(); 
			filenamestmt.append("filename ") ; 
			filenamestmt.append(tempFileName) ;
			// The path goes inside single quotes, so escapeQuotes doubles any embedded quote:
			// "/d/it's" becomes "/d/it''s".
			filenamestmt.append(" HADOOP '"+escapeQuotes(strFullName)+"' ") ; 
			filenamestmt.append(hadoopopts) ;
			filenamestmt.append(";");
			sas = new submitSAS(iworkspace); 
			sas.submitStatements(optionsstmt.append(filenamestmt));
			if (MetaUtilities.isDebug())  
			{
				StringBuffer log = sas.getLog() ; 
				System.out.println(log.toString());
			}
			// The fileref assigned by the submitted statement is picked up by name; if the
			// statement failed, this call is where the error appears.
			fileRef = rio.UseFileref(tempFileName);
			textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, blocksize);
			textStream.Write(strTextToStore);
			return true;
		} catch (GenericError e) {
			String hadoopJars = System.getenv("SAS_HADOOP_JAR_PATH"); 
			if (hadoopJars == null) {
				RuntimeException re = new RuntimeException(m_bundle.getString("CommandUtilities.ErrorMsg.MissingHadoopConfiguration.txt"));
				re.initCause(e) ; 
				throw re ; 
			}
			else {
	        	// In debug mode the submission log is printed before the stack trace to show why
	        	// the assignment failed.
	        	if (MetaUtilities.isDebug())
	        	{
	        		if (sas != null) 
	        		{
		        		StringBuffer log = sas.getLog() ; 
						System.out.println(log.toString());
	        		}
	        		
	        		e.printStackTrace() ; 
	        	}
	        	
				return false ;
			}
		} catch (Exception e) {
        	if (MetaUtilities.isDebug()) 
        	{
        		if (sas != null) 
        		{
	        		StringBuffer log = sas.getLog() ; 
					System.out.println(log.toString());
        		}
        		
        		e.printStackTrace() ; 
        	}
        	
			return false ;
		} finally {
			if (textStream != null)
				textStream.Close();
			if (fileRef != null)
				rio.DeassignFileref(tempFileName);
			rio.DeassignFileref(cfg);
		}
	}

	/**
	 * Writes nothing through the workspace; it finds the scheduler server on the machine under a
	 * fixed identifier and deploys the text to the path through OozieDeployJob. Returns true only
	 * when a scheduler was found and deploy did not throw.
	 */
	public static boolean saveToHDFSFile3(IWorkspace iworkspace, String strFullName, Machine machine, String strTextToStore) 
			throws GenericError
		{
			
			try {
				Scheduler sch = MetaUtilities.getSchedulerServerOnMachine("ff3aab60-8926-4e88-8af3-4287787d7d7", machine);
				if (sch != null) {
		            SchedulerServerInfo ssi = sch.getServerComponent();
					OozieDeployJob job = new OozieDeployJob(null,ssi);
					job.deploy(strFullName, strTextToStore);
				}
				return (sch != null);
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			} catch (MdException e) {
				e.printStackTrace();
				return false;
			} catch (OozieException e) {
				e.printStackTrace();
				return false;
			}
		}
	
	public static boolean saveToHDFSFile(IWorkspace iworkspace, String strFullName, Machine machine, String strTextToStore) 
		throws GenericError
	{
		IFileService rio = iworkspace.FileService(); 
		int blocksize = 32767 ;
		String hadoopopts = "recfm=v "+"lrecl="+blocksize+" "+"bufferlen="+blocksize; 
		String tempFileName = "TempSave";
		IFileref fileRef = null;
		ITextStream textStream = null;
		submitSAS sas = null ; 
		
		if(MetaUtilities.isDebug()) {
			hadoopopts = hadoopopts+" DEBUG";
		}

		String cfg = buildHadoopConfig(rio, machine) ; 
		if (cfg == null)
			return false ; 
		
		hadoopopts =  hadoopopts +" cfg="+cfg; 

		try {
			StringBuffer filenamestmt = new StringBuffer(); 
			filenamestmt.append("filename ") ; 
			filenamestmt.append(tempFileName) ;
			// Same quoting as saveToHDFSFile2, without the options statement or the user= option.
			filenamestmt.append(" HADOOP '"+escapeQuotes(strFullName)+"' ") ; 
			filenamestmt.append(hadoopopts) ;
			filenamestmt.append(";");
			sas = new submitSAS(iworkspace); 
			sas.submitStatements(filenamestmt);
			if (MetaUtilities.isDebug())  
			{
				StringBuffer log = sas.getLog() ; 
				System.out.println(log.toString());
			}
			fileRef = rio.UseFileref(tempFileName);
			textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, blocksize);
			textStream.Write(strTextToStore);
			return true;
		} catch (GenericError e) {
			// The jar path is checked first in this JVM and then on the workspace host through
			// IHostSystem.GetEnv. Only when it is missing in both places does the error become a
			// RuntimeException; otherwise the method returns false.
			String hadoopJars = System.getenv("SAS_HADOOP_JAR_PATH"); 
			if (hadoopJars == null) {
				IUtilities iUtil = iworkspace.Utilities();
				IHostSystem iHost = iUtil.HostSystem(); 
				StringHolder valueHolder = new StringHolder();
				boolean valueExists = iHost.GetEnv("SAS_HADOOP_JAR_PATH", valueHolder) ;
				if (!valueExists) {
					RuntimeException re = new RuntimeException(m_bundle.getString("CommandUtilities.ErrorMsg.MissingHadoopConfiguration.txt"));
					re.initCause(e) ; 
					throw re ; 
				}
			}
        	if (MetaUtilities.isDebug())
        	{
        		if (sas != null) 
        		{
	        		StringBuffer log = sas.getLog() ; 
					System.out.println(log.toString());
        		}
        		
        		e.printStackTrace() ; 
        	}
        	
			return false ;
		} catch (Exception e) {
        	if (MetaUtilities.isDebug()) 
        	{
        		if (sas != null) 
        		{
	        		StringBuffer log = sas.getLog() ; 
					System.out.println(log.toString());
        		}
        		
        		e.printStackTrace() ; 
        	}
        	
			return false ;
		} finally {
			if (textStream != null)
				textStream.Close();
			if (fileRef != null)
				rio.DeassignFileref(tempFileName);
			rio.DeassignFileref(cfg);
		}
	}
	
    /**
     * Writes a small Hadoop XML configuration into a temporary fileref and returns that fileref's
     * name for a cfg= option, or null when the scheduler lookup fails or the stream could not be
     * opened. The caller must release the returned fileref.
     */
    private static String buildHadoopConfig(IFileService rio, Machine machine) {
		String nameNode = null ; 
		String jobTracker = null ; 
		String restpath = null ; 
    	
		try {
			Scheduler sch = MetaUtilities.getSchedulerServerOnMachine("ff3aab60-8926-4e88-8af3-4287787d7d7", machine);
			if (sch != null) {
	            SchedulerServerInfo ssi = sch.getServerComponent();
	            nameNode = ssi.getNameNode();
	            jobTracker = ssi.getJobTracker();
	            restpath = ssi.getWebNameNode().substring(7);
			}
		} catch (RemoteException e) {
        	if (MetaUtilities.isDebug())
        		e.printStackTrace() ; 
			return null ;
		} catch (MdException e) {
        	if (MetaUtilities.isDebug())
        		e.printStackTrace() ; 
			return null ;
		}
		
		String filerefName = "SCHCFG";
		String physicalName = "";
		String accessMethodOrDevice = "TEMP";
		String hostOptions = "lrecl=1024";
		StringHolder assignedName = new StringHolder(filerefName);
		IFileref fileref = null;
		ITextStream file = null;
		
		try {
			// Assigned as a TEMP fileref requesting the name SCHCFG with lrecl=1024; the returned
			// name is whatever assignedName holds after the call.
			fileref = rio.AssignFileref(filerefName, accessMethodOrDevice, physicalName, hostOptions, assignedName);
			file = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, 32767);
	        StringBuffer content = new StringBuffer();
	        // The XML sets the default file system, the HTTP address, the job tracker and kerberos
	        // authentication, all on one line.
	        content.append(
			"<configuration>"+
			"<property>"+
	        "  <name>fs.default.name</name>"+
	        "  <value>"+nameNode+"</value>"+
			"</property>"+
			"<property>"+
	        "  <name>dfs.http.address</name>"+
	        "  <value>"+restpath+"</value>"+
			"</property>"+			
			"<property>"+
			"  <name>mapred.job.tracker</name>"+
			"  <value>"+jobTracker+"</value>"+
			"</property>"+
			"<property>"+
			"  <name>hadoop.security.authentication</name>"+
			"  <value>kerberos</value>"+
			"</property>"+			
			"</configuration>"+
	        ""
	        );
	        file.Write(content.toString());
      
		} catch (GenericError ge) {
        	if (MetaUtilities.isDebug())
        		ge.printStackTrace() ; 
        	// On a write or open failure the fileref is released here, because the caller receives
        	// no name to release.
        	if (fileref != null) {
				try {
					rio.DeassignFileref(filerefName);
				} catch (GenericError e) {
				}
			}
		}
	    // A non-null stream decides the result: it is closed, close errors are ignored, and the
	    // fileref name is returned.
	    if (file != null) {
	        try {
				file.Close();
			} catch (GenericError e) {
			}
	        file = null;
	        return assignedName.value ; 
		}
	    else 
	    	return null ; 
    }
    
	/**
	 * Save a string to a remote file
	 * 
	 * @param iworkspace The workspace to use for the save operation.
	 * @param strFullName The path to the remote file
	 * @param hostopts Any host options to include when saving the file.
	 * @param strTextToStore The string to be saved
	 * @return True is successful, false otherwise
	 * @throws GenericError
	 */
	public static boolean saveToRemoteFile(IWorkspace iworkspace, String strFullName, String hostopts, String strTextToStore, int blocksize) 
		throws GenericError, SchedulerException
	{
		// Assigns the target by submitting a filename statement, with host options appended as
		// given, then writes through the fileref of that name. The fileref is released in finally
		// even if the statement failed.
		IFileService rio = iworkspace.FileService(); 
		String tempFileName = "TempSave";
		ITextStream textStream = null;
		try {
	      	StringBuffer filenamestmt = new StringBuffer(); 
			filenamestmt.append("filename ") ; 
			filenamestmt.append(tempFileName) ;
			filenamestmt.append(" '"+escapeQuotes(strFullName)+"' ") ; 
			filenamestmt.append(hostopts) ;
			filenamestmt.append(";");
			submitSAS sas = new submitSAS(iworkspace); 
			sas.submitStatements(filenamestmt);
			IFileref fileRef = rio.UseFileref(tempFileName);
			textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, blocksize);
			textStream.Write(strTextToStore);
			return true;
		} finally {
			if (textStream != null)
				textStream.Close();
			rio.DeassignFileref(tempFileName);
		}
	}

	/**
	 * Read a remote file
	 * 
	 * @param rio The fileservice to use for the read operation.
	 * @param strFullName The path to the remote file
	 * @return The contents of the remote file
	 */
	public static StringBuffer readFromRemoteFile(IFileService rio, String strFullName) 
		throws GenericError
	{
		// No options, no encoding and host -1, so the default block size of 32767 is used.
		return readFromRemoteFile(rio, strFullName, "", null, -1);
	}

	/**
	 * Read a remote file
	 * 
	 * @param rio The fileservice to use for the read operation.
	 * @param strFullName The path to the remote file
	 * @return The contents of the remote file
	 */
	public static StringBuffer readFromRemoteFile(IFileService rio, String strFullName, String options) 
		throws GenericError
	{
		// Passes a null encoding, which reaches the five-argument form with host -1.
		return readFromRemoteFile(rio, strFullName, options, null);
	}

	/**
	 * Read a remote file
	 * 
	 * @param rio The fileservice to use for the read operation.
	 * @param strFullName The path to the remote file
	 * @return The contents of the remote file
	 */
	public static StringBuffer readFromRemoteFile(IFileService rio, String strFullName, int host) 
		throws GenericError
	{
		return readFromRemoteFile(rio, strFullName, "", null, host);
	}

	/**
	 * Read a remote file
	 * 
	 * @param rio The fileservice to use for the read operation.
	 * @param strFullName The path to the remote file
	 * @return The contents of the remote file
	 */
	public static StringBuffer readFromRemoteFile(IFileService rio, String strFullName, String options, int host) 
		throws GenericError
	{
		return readFromRemoteFile(rio, strFullName, options, null, host);
	}

	/**
	 * Read a remote file
	 * 
	 * @param rio The fileservice to use for the read operation.
	 * @param strFullName The path to the remote file
	 * @return The contents of the remote file
	 */
	public static StringBuffer readFromRemoteFile(IFileService rio, String strFullName, String options, String encoding) 
		throws GenericError
	{
		return readFromRemoteFile(rio, strFullName, options, encoding, -1);
	}
	
	
	/**
	 * Read a remote file
	 * 
	 * @param rio The fileservice to use for the read operation.
	 * @param strFullName The path to the remote file
	 * @return The contents of the remote file
	 */
	public static StringBuffer readFromRemoteFile(IFileService rio, String strFullName, String options, String encoding, int host) 
		throws GenericError
	{
		// Reads the file in batches of lines and appends "\n" after each line, so the result ends
		// with a newline even if the file did not.
		String tempFileName = "TempRead";
		StringBuffer buffer = new StringBuffer();
		ITextStream textStream = null;
		int blocksize = 32767 ; 
		// The same MVS rule as on save: host 2 with no "/" in the name reads with block size 0.
		if ((host == 2) && (strFullName.indexOf("/") < 0))
		{
			// sequential on mvs
			blocksize = 0 ; 
		}
			
        // An encoding goes in front of the options: "utf-8" with "lrecl=512" gives
        // "encoding='utf-8' lrecl=512"; with null options only "encoding='utf-8' " is passed.
        if (encoding != null)
        {
            StringBuffer filerefopt = new StringBuffer();
            filerefopt.append("encoding='"+encoding+"' ");
            if (options != null)
                filerefopt.append(options);
            options = filerefopt.toString();
        }

		try {
			IFileref fileRef = rio.AssignFileref(tempFileName, "DISK", strFullName, options, new StringHolder());
			textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, blocksize);

			LongSeqHolder mark = new LongSeqHolder();
			StringSeqHolder lines = new StringSeqHolder();
			boolean done = false;
			int readLines = 1000 ;
			// A batch shorter than 1000 lines ends the loop, so a file of exactly 1000 lines needs
			// a second call that returns none.
			while (!done) {
				textStream.ReadLines(readLines, mark, lines);
				if (lines.value.length < readLines)
					done = true; // Were done
				for (int i = 0; i < lines.value.length; i++) {
					buffer.append(lines.value[i]);
					buffer.append("\n");
				}
			}
			
			return buffer;
		} finally {
			if (textStream != null)
				textStream.Close();

			rio.DeassignFileref(tempFileName);
		}
	}
	
	/**
	 * Return the file system separator for the specified target OS.
	 * 
	 * @param targetOS The target operating system 
	 * @return The separator
	 */
	public static char getPathSeparator(int targetOS)
	{
		// Every target OS code falls to the default case, so the separator is '/'.
		char separator = 0 ;

		switch(targetOS)
		{
		default:
			separator = '/' ;
		break ;

		}
		
		return(separator) ;
	}
	
	/**
	 * Normalize path elements.
	 * 
	 * @param name The name string to normalize
	 * @param targetOS The targetOS.
	 * @return The normalized string.
	 */
	public static String normalizePath(String name, int targetOS)
	{
		// Windows: backslashes become forward slashes before MetaUtilities.normalize, while a
		// leading UNC "\\" (bare or after a quote) is kept in front of the normalized rest.
		String norm = null ; 
		switch (targetOS)
		{
			case 0:
				if (name.startsWith("\\\\")) // UNC path
					norm = "\\\\" + MetaUtilities.normalize(MetaUtilities.replaceString(name.substring(2), "\\", "/")) ; 
				else if (name.startsWith("\"\\\\")) // UNC path
					norm = "\"\\\\" + MetaUtilities.normalize(MetaUtilities.replaceString(name.substring(3), "\\", "/")) ; 
				else
				// Assume mapped drive
					norm = MetaUtilities.normalize(MetaUtilities.replaceString(name, "\\", "/")) ;
			break ;
			// For a Unix name with a space, the quoted form ends in "/" inside the quotes: "/my
			// dir" becomes "/my dir/" in quotes, a directory form. normalizeFullPath below omits
			// that slash.
			case 1: // unix
				// if there is a space in the filename, enclose it in quotes.
				if (-1 != name.indexOf(" ")) 
					if (!name.startsWith("\""))
				    	norm = "\"" + name + "/\"" ;
					else
				    	norm = name ; 
				else
					norm = name ; 
			break ;
			case 2:
				norm = name ; 
			break ;
			// VMS drops the first and last characters when the name starts with a quote, assuming
			// a matching closing quote.
			case 3:
				if (name.startsWith("\"") || name.startsWith("'")) 
					norm = name.substring(1, name.length() - 1);
				else
					norm = name ; 
			break ; 
			default:
				norm = MetaUtilities.replaceString(name, "\\", "/") ;
			break ;
		}
		
		return(norm) ;
	}

	/**
	 * Normalize path elements and enclose filenames with spaces in quotes.
	 * 
	 * @param name The name string to normalize
	 * @param targetOS The targetOS.
	 * @return The normalized string.
	 */
	public static String normalizeFullPath(String name, int targetOS)
	{
		// Same as normalizePath except for Unix: "/my dir/a.sas" becomes the same text in double
		// quotes with no trailing slash.
		String norm = null ; 
		switch (targetOS)
		{
			case 0:
				if (name.startsWith("\\\\")) // UNC path
					norm = "\\\\" + MetaUtilities.normalize(MetaUtilities.replaceString(name.substring(2), "\\", "/")) ; 
				else if (name.startsWith("\"\\\\")) // UNC path
					norm = "\"\\\\" + MetaUtilities.normalize(MetaUtilities.replaceString(name.substring(3), "\\", "/")) ; 
				else
				// Assume mapped drive
					norm = MetaUtilities.normalize(MetaUtilities.replaceString(name, "\\", "/")) ;
			break ;
			case 1: // unix
				// if there is a space in the filename, enclose it in quotes.
				if (-1 != name.indexOf(" ")) 
					if (!name.startsWith("\""))
				    	norm = "\"" + name + "\"" ;
					else
				    	norm = name ; 
				else
					norm = name ; 
			break ;
			case 2:
				norm = name ; 
			break ;
			case 3:
				if (name.startsWith("\"") || name.startsWith("'")) 
					norm = name.substring(1, name.length() - 1);
				else
					norm = name ; 
			break ; 
			default:
				norm = MetaUtilities.replaceString(name, "\\", "/") ;
			break ;
		}
		
		return(norm) ;
	}

	/**
	 * Create a complete and valid path string based upon the given
	 * directory name, file name and the host type.
	 * 
	 * @param strDirectory The directory portion of the path
	 * @param strFilename The file name portion of the path
	 * @param host The host type: 0 Windows, 1 Unix, 2 MVS, 3 VMS
	 * @return The complete path
	 */
	public static String createFullPath(String strDirectory, String strFilename, int host) {
		
		// A null directory or file name gives "" rather than an exception, so callers such as the
		// log builders produce an empty path.
		String strFullPath = "";

		if ((strDirectory == null) || (strFilename == null))
			return strFullPath;
	
		switch(host)
		{
			// A directory with a space and no opening quote wraps the whole result: "C:\My Jobs"
			// plus "a.sas" gives "C:\My Jobs\a.sas" in double quotes. A directory already ending
			// in a quote has the name moved inside it.
			case 0: // Windows
			{
				// if there is a space in the filename, enclose it in quotes.
				if ((-1 != strDirectory.indexOf(" ")) && !strDirectory.startsWith("\"")) 
			    	strFullPath = "\"" + strDirectory + "\\" + strFilename + "\"" ;
				else if (strDirectory.endsWith("\""))
				{
					// The closing quote is removed, a separator is added only if missing, and the
					// quote is put back after the file name.
					String strippedDir = strDirectory.substring(0, strDirectory.length() - 1);
					String separator = "";
					if (!(strippedDir.endsWith("\\") || strippedDir.endsWith("/")))
						separator = "\\";
					strFullPath = strippedDir + separator + strFilename + "\"";
				}
				else
				{
					String separator = "";
					if (!(strDirectory.endsWith("\\") || strDirectory.endsWith("/")))
						separator = "\\";
					strFullPath = strDirectory + separator + strFilename;
				}
			}
			break ; 
			case 1: // Unix
			{
				// if there is a space in the filename, enclose it in quotes.
				if ((-1 != strDirectory.indexOf(" ")) && !strDirectory.startsWith("\"")) 
					strFullPath = "\"" + strDirectory + "/" + strFilename + "\"" ;
				else if (strDirectory.endsWith("\""))
				{
					// For example, "/my dir/" in quotes plus "a.sas" gives "/my dir/a.sas" in
					// quotes, with no doubled slash.
					String strippedDir = strDirectory.substring(0, strDirectory.length() - 1) ; 
					String separator = "" ; 
					if (!strippedDir.endsWith("/"))
						separator = "/" ;
					strFullPath = strippedDir + separator + strFilename + "\"" ;
				}
				else
				{
					String separator = "" ; 
					// "/s" plus "a.sas" gives "/s/a.sas", and "/s/" gives the same.
					if (!strDirectory.endsWith("/"))
						separator = "/" ;
					strFullPath = strDirectory + separator + strFilename ; 
				}
			}
			break ; 
			case 2: // MVS
			{
				// MVS delegates to createFullPDSPath, which handles both dataset members and slash
				// paths.
				strFullPath = createFullPDSPath(strDirectory, strFilename) ; 
			}
			break ;
			case 3: // VMS
			{
				String dir;
        		if (strDirectory.startsWith("\"") || strDirectory.startsWith("'")) // remove quotes
        			dir = strDirectory.substring(1, strDirectory.length() - 1) ; 
        		else
        			dir = strDirectory ; 
				// Unix-style VMS directories are rewritten: "/disk1/jobs/daily/" plus "a.com"
				// gives device "disk1" and subdirectory "jobs.daily", so the result is
				// "disk1:[jobs.daily]a.com" in double quotes.
				if (dir.startsWith("/")) {
					String device = dir.substring(1, dir.indexOf('/', 1)) ; 
					String sdir = dir.substring(device.length() + 2) ; 
					if (sdir.endsWith("/"))
						sdir = sdir.substring(0, sdir.length() -  1) ; 
					sdir = MetaUtilities.replaceString(sdir, "/", ".") ; 
					strFullPath = "\"" + device + ":[" + sdir + "]" + strFilename + "\"" ; 
				} else
				{
					// A directory already in VMS form is joined directly: "disk1:[jobs]" plus
					// "a.com" gives "disk1:[jobs]a.com" in double quotes.
					strFullPath = "\"" + dir + strFilename + "\"" ; 
				}
			}
			break ; 
			// Unknown OS: like Unix, but a trailing backslash also counts as a separator, and "/"
			// is used when one is missing.
			default:
			{
				// if there is a space in the filename, enclose it in quotes.
				if ((-1 != strDirectory.indexOf(" ")) && !strDirectory.startsWith("\"")) 
			    	strFullPath = "\"" + strDirectory + "/" + strFilename + "\"" ;
				else if (strDirectory.endsWith("\""))
				{
					String strippedDir = strDirectory.substring(0, strDirectory.length() - 1) ; 
					String separator = "" ; 
					if (!(strippedDir.endsWith("\\") || strippedDir.endsWith("/")))
						separator = "/" ;
					strFullPath = strippedDir + separator + strFilename + "\"" ;
				}
				else
				{
					String separator = "" ; 
					if (!(strDirectory.endsWith("\\") || strDirectory.endsWith("/")))
						separator = "/" ;
					strFullPath = strDirectory + separator + strFilename ; 
				}
			}
			break ; 
		}
		
		return strFullPath;
	}

	/**
	 * A directory with a "/" is treated as a Unix-style path, with the same quote and separator
	 * rules as createFullPath. Otherwise the directory is a partitioned dataset and the file
	 * becomes a member.
	 */
	public static String createFullPDSPath(String strDirectory, String strFilename)
	{
		
		String strFullPath = "";
		
		if ((strDirectory == null) || (strFilename == null)) 
			return strFullPath;

		String dir;
		// Surrounding quotes are removed for the member form only; the slash-path branch keeps
		// working on the original strDirectory.
		if (strDirectory.startsWith("\"") || strDirectory.startsWith("'")) // remove quotes
			dir = strDirectory.substring(1, strDirectory.length() - 1) ; 
		else
			dir = strDirectory ; 

		if (dir.indexOf("/") >= 0)
		{
			// if there is a space in the filename, enclose it in quotes.
			if ((-1 != strDirectory.indexOf(" ")) && !strDirectory.startsWith("\""))
				strFullPath = "\"" + strDirectory + "/" + strFilename + "\"" ; 
			else if (strDirectory.endsWith("\"")) {
				String strippedDir = strDirectory.substring(0, strDirectory.length() - 1) ; 
				String separator = "" ; 
				if (!(strippedDir.endsWith("/")))
					separator = "/" ;
				strFullPath = strippedDir + separator + strFilename + "\"" ; 
			}
			else
			{
				String separator = "" ; 
				if (!(strDirectory.endsWith("/")))
					separator = "/" ;
				strFullPath = strDirectory + separator + strFilename ; 
			}
		}
		else
		{
			// The member is the file name up to its first dot, uppercased: "'USER.JCL'" with
			// "job1.jcl" gives USER.JCL(JOB1).
			String membername = strFilename ;
			int index = strFilename.indexOf(".") ; 
			if (index > 0)
				membername = strFilename.substring(0, strFilename.indexOf(".")) ; 
			strFullPath = dir + "(" + membername.toUpperCase() + ")";
		}

		return strFullPath;
	}

    /**
     * Puts ".out" inside a trailing quote: "/a b/x.sas" in quotes gives "/a b/x.sas.out" in
     * quotes, and an unquoted name simply gains ".out".
     */
    public static String getOutfile(ServerComponent sc, String infile) {

            String outfile = null ; 
            if (infile.endsWith("\""))
                    outfile = infile.substring(0, infile.length() - 1) + ".out\"" ; 
            else
                    outfile = infile + ".out" ; 

            return outfile ;
    }
	/**
	 * Obtain the specified Server Component associated with a given
	 * JFJob.  The JFJob's list of compute locations is searched for one
	 * containing Server Component associated with the JFJob.
	 * 
	 * @param job JFJob for which the specified Server Component associated with the job is to 
	 * be retrieved.
	 * @param lsFQID The LSfqid to use to find the batch server.
	 * @throws RemoteException
	 * @throws MdException 
	 * @return The matching ServerComponent, or null.
	 */
	private static ServerComponent getServerComponentForJob(JFJob job, String lsFQID) 
    		throws RemoteException, MdException
	{
        // A server component already present in the target specifications is returned without
        // comparing it to lsFQID, which makes the specifications act as a cache.
        Iterator<?> it = job.getTargetSpecifications().iterator();
        while (it.hasNext()) 
        {
            Object obj = it.next();
            if (obj instanceof ServerComponent)
            {
            	ServerComponent sc = (ServerComponent)obj ; 
                return (ServerComponent) sc;
            }
        }
        
        if (lsFQID == null)
        	return null ; 
        
	    // A class identifier is resolved by findServerComponentForJob with subtype 0, and any hit
	    // is stored as the job's only target specification.
	    if (lsFQID.equalsIgnoreCase(m_datastepserverID) || lsFQID.equalsIgnoreCase(m_javaserverID) || lsFQID.equalsIgnoreCase(m_dmpexeserverID) || lsFQID.equalsIgnoreCase(m_genericserverID)) 
    	{
        	// The id is a server class identifier rather than a specific server;
        	// look for a matching server component on the job's server context.
        	ServerComponent batchComponent = findServerComponentForJob(job, lsFQID, 0) ; 
        	if (batchComponent != null) 
        	{
				job.getTargetSpecifications().clear(); 
				job.getTargetSpecifications().add(batchComponent);
        	}
    		return batchComponent ; 
    	}
    	else
    	{
        	// look for a server component on the job that's using this or any other logical server.
	        AssociationList cl = job.getComputeLocations();
	        // The FQID search works only from the job's first compute location.
	        if (cl.size() == 0)
	            return null;
	
	        ServerComponent batchComponent = null ; 
	        ServerComponent sc = (ServerComponent)cl.get(0);
	        if (sc instanceof ServerContext)
	        	{
	        	
	            // if there is a server component that is using this server context, return it.
	            AssociationList usingComponents = sc.getUsingComponents();
	            // Only logical servers of the four recognised classes are searched.
	            Iterator<?> i = usingComponents.iterator();
	            while (i.hasNext()) 
	            {
	                LogicalServer logicalServer = (LogicalServer)i.next();
		            String classID = logicalServer.getClassIdentifier() ; 
		            if (classID.equalsIgnoreCase(m_datastepserverID) || classID.equalsIgnoreCase(m_javaserverID) || classID.equalsIgnoreCase(m_dmpexeserverID) || classID.equalsIgnoreCase(m_genericserverID))
		            {
	                    // A logical server whose own FQID matches supplies its first component;
	                    // otherwise each of its components is compared by FQID. The inner break
	                    // leaves only the component loop, so later logical servers are still
	                    // scanned.
	                    if ((lsFQID != null) && logicalServer.getFQID().equalsIgnoreCase(lsFQID))
	                    {
	                    	batchComponent = (ServerComponent) logicalServer.getUsingComponents().get(0);
	                    	break ; 
	                    }
	                    else if (lsFQID != null) 
	                    {
	                    	Iterator<?> serverIt = logicalServer.getUsingComponents().iterator() ; 
	                    	while (serverIt.hasNext()) 
	                    	{
	                    		sc = (ServerComponent)serverIt.next();
	                    		if (sc.getFQID().equalsIgnoreCase(lsFQID)) 
	                    		{
	                    			batchComponent = sc ; 
	                    			break; 
	                    		}
	                    	}
	                    }
	            		else 
	            			if (classID.equalsIgnoreCase(m_datastepserverID))
	            			{
	            				batchComponent = (ServerComponent) logicalServer.getUsingComponents().get(0);
	            				break ; 
	            			}
	                }
	        	}
	        }
	        else 
	        { 
	            batchComponent = sc ; 
	        }
	        
	        // A found component becomes the job's only target specification, so later lookups
	        // return it from the first loop whatever lsFQID they pass.
	        if (batchComponent != null)
	        {
	        	job.getTargetSpecifications().clear() ; 
	        	job.getTargetSpecifications().add(batchComponent) ; 
	        }
	        
	        return batchComponent ; 
	    }
	}
	
	/**
	 * Retrieves the command line and returns as the command line associated with a job.
	 *
	 * @param job The JFJob object to examine.
	 * @param sascommand The SAS command to examine
	 * @return The command line
	 */
	private static String getCommandLineFromOldBatchServer(JFJob job, String sascommand, String logdir, String rollingparm, String flowname)
		throws MdException, RemoteException
	{
		// Fixed options for servers without SubType. The input path is built with OS code -1, so
		// forward slashes are used whatever the host; with no source code, -sysin is followed by
		// an empty name.
		String commandLineOptions = " -batch -noterminal -sysin " ;
		String log = " -log " ; 
		String logparms = " -logparm \"rollover=session\" " ;
        String rollinglog = "_#Y.#m.#d_#H.#M.#s" ; 
        String sasfilename = "" ; 
        String sasfullname = "" ; 

      	AssociationList files = job.getSourceCodes() ; 
        if (files.size() != 0) 
        {
           	sasfilename = ((File)files.get(0)).getFileName();
	       	if (((File)files.get(0)).getFileExtension().length() != 0) 
	       		sasfilename = sasfilename + "." + ((File)files.get(0)).getFileExtension() ;
	       	if (((File)files.get(0)).getDirectories().size() != 0) 
	       	{
	       		String dirName = ((Directory)((File)files.get(0)).getDirectories().get(0)).getDirectoryName(); 
	       		sasfullname = CommandUtilities.createFullPath(dirName, sasfilename, -1) ; 
	       	}
	       	else 
	       		sasfullname = sasfilename ; 
        }
       
        // A non-empty rolling parameter from LogParams replaces the default date-time suffix.
        if ((rollingparm != null) && !rollingparm.equalsIgnoreCase(""))
		    rollinglog = rollingparm ; 

		// build the commandline 
        String strLoggingOptions = "" ; 
        // Log options appear only with a LogDir. Command "run", source "/s/daily.sas", LogDir "/l"
        // and flow "F1" give run -batch -noterminal -sysin /s/daily.sas -logparm
        // "rollover=session"  -log /l/F1_daily_#Y.#m.#d_#H.#M.#s.log.
        if (!logdir.equalsIgnoreCase(""))
        {
            String logname = null ; 
			int endpos = sasfilename.indexOf(".sas") ; 
			if (endpos > 0) 
				logname = sasfilename.substring(0, endpos) + rollinglog + ".log" ; 
			else 
				logname = sasfilename + rollinglog + ".log" ; 
			if (m_allowFlowPrefix && (flowname != null)) 
			    logname = flowname + "_" + logname ; 
            logname = CommandUtilities.createFullPath(logdir, logname, -1) ; 
	        strLoggingOptions = logparms + log + logname ; 
        }

        sascommand = sascommand + commandLineOptions + sasfullname + strLoggingOptions ; 
        return sascommand ; 
	}  

	/**
	 * Doubles lone percent signs and leaves existing pairs alone, so "a%b%%c" becomes "a%%b%%c",
	 * and escaping twice gives the same result as escaping once.
	 */
	private static String escapePercents(String input) { 
		int j = input.length() ; 
		StringBuffer output = new StringBuffer(j) ; 
		for (int i = 0; i < j; i++) {
			if (input.charAt(i) == '%') {
				output.append("%%") ; 
				if ((i + 1 < j) && (input.charAt(i + 1) == '%'))
					i++ ; 
			} else
				output.append(input.charAt(i)) ; 
		}
		return output.toString() ; 
	}

	// Doubles single quotes so the value can sit inside a single-quoted SAS string.
	private static String escapeQuotes(String value) {
		// Returns null for null input.
		return (value == null) ? null : value.replace("'", "''") ; 
	}
	
	/**
	 * Examines the command to see if it needs to be surrounded by quotes.
	 * It will if it contains a space before the first dash or slash.
	 * @param command
	 * @return true if enclosing quotes are needed. 
	 */
	public static boolean needsQuoting(String command) {
        // Only a command that has a space and does not start with a quote can need quoting. "run
        // /a" and "/usr/bin/run -a" do not, "run file" does, and a path like "C:\Program
        // Files\x\run.exe -a" does, because "Files" is met before the backslash.
        if ((-1 != command.indexOf(" ")) && !command.startsWith("\"") && !command.startsWith("'"))
        {
            String firstspace = command.substring(command.indexOf(" "));
            boolean foundNonDashOrSlash = false;
            for (int i = 0; i < firstspace.length(); i++)
            {
                char c = firstspace.charAt(i);
                if (c != ' ')
                {
                    // search from the first space in the command until either 
                    // a dash or slash is found.  If a dash is found we can 
                    // treat that as the end of the executable name and 
                    // therefore no quoting is needed.
                    // However, if a slash is found first and is followed by 
                    // any other character, then the command must be enclosed
                    // in quotes.
                    if (c == '-')
                        return false;
                    else if (foundNonDashOrSlash && (c == '\\' || c == '/'))
                        return true;
                    else if (c == '\\' || c == '/')
                        return false;
                    else if (c != ' ')
                        foundNonDashOrSlash = true;
                }
            }
            
            // command has a space in it but no quotes around it.
            return true;
        } else 
            return false;
	}

	public static String quoteCommand(String command) {
		// Wraps without escaping, so any double quote inside the command remains as it is.
		return "\""+command+"\"" ; 
	}
}
