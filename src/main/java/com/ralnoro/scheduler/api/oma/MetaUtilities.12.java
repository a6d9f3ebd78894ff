package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ImageIcon;

public class MetaUtilities {
	private static final ResourceBundle m_bundle = getMyResourceBundle(MetaUtilities.class);
	private static Hashtable<String, ImageIcon> m_ImageCache = new Hashtable<>();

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
}
