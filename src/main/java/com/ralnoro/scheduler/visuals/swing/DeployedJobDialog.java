package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DeployedJobInterface;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobDeployerInterface;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

public class DeployedJobDialog 
	extends StandardDialog
	implements DeployedJobInterface
{
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle m_bundle;
	public static final String Default_Title;
	
	private static final String FILEPLACEHOLDER = "$INPUT$";
	private static final String RUNASPLACEHOLDER = "$USER$";
	
	protected String 					m_name;
	protected String 					m_title;
	protected JobDeployerInterface 		m_callback;
	protected PromptCallbackInterface 	m_prompt = null;
	protected List<BatchServerInfo> 	m_batchservers;
	protected boolean 					m_preserve = false;
	protected boolean 					m_hideSourceFile = false;
	protected SASFolder 				m_folder; // jobs are stored in the folder specified.
	protected String 					m_fileContent;
	protected DeployJobPanel 			m_jobpanel;
	protected String 					m_initpath = null;
	protected SASFolder 				m_initfolder = null;
	protected String 					m_srcpath = null;
	protected String 					m_srcname = null;
	protected String 					m_targetname = null;
	protected String 					m_basename = null;
	protected String 					m_fullname = null;
	protected DirectoryInfo 			m_dir;
	protected List<DisplayInfo> 		m_jobObjects = new  Vector<DisplayInfo>();	// multiselect supported
	protected boolean 					m_multiselect = true;
	protected SchedulerResultSet		m_results;
	
	// Batch servers whose workspace connections are closed when the dialog is dismissed.
	private Map<String, BatchServerInfo> _workspaceCache =  
		Collections.synchronizedMap(new HashMap<String, BatchServerInfo>());

	static {
		String className = DeployedJobDialog.class.getName();
		String packageName = className.substring(0,className.lastIndexOf('.'));
		String bundlePath = packageName + ".PropertyBundle";
		// The bundle named PropertyBundle in this class's package is loaded for the default
		// locale. A missing key fails class initialization.
		m_bundle = ResourceBundle.getBundle(bundlePath, Locale.getDefault());
		Default_Title = m_bundle.getString("DeployedJobDialog.Title.txt");
	}
	
	/**
	 * Create a single deployment dialog that supports deploying a single job at a time.
	 * @param owner The owner frame.
	 * @param name The suggested name to use.  This usually identifies a Data Step program file name.
	 * @param title The dialog's tile.
	 * @param batchservers A list of batch server information.
	 * @param callback The callback to be used to perform the deployment operation.
	 * @param showSourceFile passed on as the flag that hides the source file information.
	 * @param folder If not null specifies the folder for the metadata object.
	 * @param fileContent if not null contains the file content as a string.
	 * @throws SchedulerException 
	 */
	public DeployedJobDialog(
			Frame owner, 
			String name, 
			String title, 
			List<BatchServerInfo> batchservers, 
			JobDeployerInterface callback, 
			PromptCallbackInterface prompt,
			boolean showSourceFile,
			SASFolder folder,
			String fileContent
	) throws SchedulerException
	{
		// Single deployments never preserve previous values. The source file is hidden when
		// showSourceFile is false.
		this(owner, name, title, batchservers, callback, prompt, false, !showSourceFile, folder, fileContent);
	}
	
	/**
	 * Create a multiple deployment based on a set of selected deployable objects.
	 * @param owner The owner frame.
	 * @param jobs The objects to deploy.  The list contains objects of type DisplayInfo.
	 * @param batchservers A list of batch server information.
	 * @param callback The callback to be used to perform the deployment operation.
	 * @param title The dialog's tile.
	 * @param showSourceFile passed on as the flag that hides the source file information.
	 * @param folder If not null specifies the folder for the metadata object.
	 * @param fileContent if not null contains the file content as a string.
	 * @throws SchedulerException 
	 */
	public DeployedJobDialog(
			Frame owner, 
			List<?> jobs,
			List<BatchServerInfo> batchservers, 
			JobDeployerInterface callback,
			PromptCallbackInterface prompt,
			String title, 
			boolean showSourceFile,
			SASFolder folder,
			String fileContent
	) throws SchedulerException
	{	
		// The job list becomes a ";"-joined name before any field is set, because the delegated
		// constructor builds the panel from it. The job objects are only stored after that.
		this(
				owner, 
				convertJobListToFilename(jobs), 
				title, 
				batchservers, 
				callback, 
				prompt, 
				false, /* no preservation */ 
				!showSourceFile, 
				folder,
				fileContent
		);
		
		// Keep the list of jobs
		int numJobs = jobs.size();
		DisplayInfo job;
		// Job order is kept, so job i matches name i in the composite file name.
		if (numJobs > 0) {
			job = (DisplayInfo)jobs.get(0);
			m_jobObjects.add(0, job);
			for (int i=1; i<numJobs; i++) {
				job = (DisplayInfo)jobs.get(i);
				m_jobObjects.add(i, job);
			}
		}
	}

	/*
	 * Given a list of DisplayInfo objects, build a composite suggested file name to show:
	 * file1;file2;....fileN
	 */
	private static String convertJobListToFilename(List<?> jobs) {
		StringBuffer name = new StringBuffer();
		int numJobs = jobs.size();
		// An empty list gives a null suggested name rather than an empty string.
		if (numJobs <= 0)
			return null;
		
		// First Filename
		name.append(((DisplayInfo)jobs.get(0)).getName());
		
		// --- Add Remaining Filenames
		for (int i=1; i<numJobs; i++) {
			name.append(";");
			name.append(((DisplayInfo)jobs.get(i)).getName());
		}

		return name.toString();
	}

	/**
	 * Creates the deployment dialog.
	 * @param owner shared frame
	 * @param name suggested name of the file object
	 * @param title of the dialog
	 * @param batchservers list of available batch servers
	 * @param hideSourceFile whether to hide the "source file" information
	 * @param folder the folder to deploy the object in, or null
	 * @throws SchedulerException when no batch servers are given
	 */
	protected DeployedJobDialog(
			Frame owner, 
			String name, 
			String title, 
			List<BatchServerInfo> batchservers, 
			JobDeployerInterface callback, 
			PromptCallbackInterface prompt,
			boolean preservation, 
			boolean hideSourceFile,
			SASFolder folder,
			String fileContent
	) throws SchedulerException
	{
		// The dialog is modal.
		super(owner,title, true);
		
		// Keep the properties
		m_title = title;
		m_name = name;
		m_batchservers = batchservers;
		m_callback = callback;
		m_prompt = prompt;
		m_preserve = preservation;
		m_hideSourceFile = hideSourceFile;
		m_folder = folder;
		m_fileContent = fileContent;
		
		setHelpProduct("scheduler");
		setHelpTopic("window_deploy_ds_program");
		initialize();
	}
	
	// ---------------------------------------------
	
	private void initialize() throws SchedulerException {
		// At least one batch server is required; the panel is never built without one.
		if ( (m_batchservers == null) || (m_batchservers.size() == 0) ) {
			String msg = m_bundle.getString("DeployedJobDialog.Error.NoBatchServers.txt"); //$NON-NLS-1$
			throw new SchedulerException(msg);
		}
	
		m_jobpanel = new DeployJobPanel(m_batchservers, m_title, m_hideSourceFile, m_preserve);

		// --- Create and add listener for changing directory and/or batch server
		ActionListener deploydirListener = new ActionListener() {
			// The same listener handles both server and directory changes. The selected directory
			// becomes the JCL directory before the JCL is rebuilt from it.
			public void actionPerformed(ActionEvent e) {
				BatchServerInfo bsinfo = m_jobpanel.getSelectedServer();
				DirectoryInfo dirInfo = m_jobpanel.getSelectedDirectory();
				if (dirInfo != null)
					m_jobpanel.setSelectedJCLDirectory(dirInfo);

				// Build JCL Asynchronously so panel contents change
				if (bsinfo.getOperatingSystem() == 2) {
					updateJCLInBackground(bsinfo);
				}
			}
		};
		m_jobpanel.addBatchServerListener(deploydirListener);
		m_jobpanel.addDirListener(deploydirListener);
		
		// --- Initially Build JCL
		BatchServerInfo bsinfo = m_jobpanel.getSelectedServer();
		// No server may be selected yet, so this call is guarded here while the listener is not.
		if (bsinfo != null) {
			if (bsinfo.getOperatingSystem() == 2) {
				updateJCLInBackground(bsinfo);
			}
		}

		// --- Create and add listener for adding a new dircectory to a SAS appserver/JES subsystem
		ActionListener newdirListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (btnNewDirOnclicked() == false) {
						MessageUtil.displayMessage(m_frame, m_bundle.getString("DeployedJobDialog.Warning.NewDir.txt"), m_title, 
												   2, -1);
					}
				} catch(RuntimeException ex) {
					// An exception without a message falls back to the generic warning text.
					String message = ex.getLocalizedMessage();
					if (message == null || message.length() == 0) {
						message = m_bundle.getString("DeployedJobDialog.Warning.NewDir.txt");
					}

					MessageUtil.displayMessage(m_frame, message, m_title, 0, -1);
				}
			}
		};
		m_jobpanel.addNewDirListener(newdirListener);
		
		// --- Create and add listener for Browse...
		ActionListener browseListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BatchServerInfo bsinfo = m_jobpanel.getSelectedServer();

				// store the connected workbench server in the cache
				if (m_callback.getWorkspaceServerFromCache(bsinfo) == null) {
					_workspaceCache.put(bsinfo.getId(), bsinfo);
				}

				// ";" is the separator for multiple selections, matching the split done by the
				// filename listener.
				String filename = m_prompt.browseFileSystem(
						bsinfo, 
						m_title, 
						m_initpath, 
						";", 
						m_multiselect
				);
				if (filename != null)
					m_jobpanel.setFilename(filename);
			}
		};
		m_jobpanel.addBrowseListener(browseListener);
		
		// --- Create and add listener for filename change
		PropertyChangeListener filenameListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String filename = m_jobpanel.getFilename();
				// Each ";"-separated entry yields one job name: the part after the last "\" (or
				// after the last "/" if there is no backslash), without its extension. A dot at
				// position 0 is kept. Empty entries are skipped. Each name is made unique against
				// the names already built, so "C:\p\a.sas;/u/b.sas" gives "a;b".
				String[] files = filename.split(";");
				String names = null;
				for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
					filename = files[fileIndex];
					if (filename.length() > 0) {
						try {
							String name = null;
							int index = filename.lastIndexOf("\\");
							if (index == -1)
								index = filename.lastIndexOf("/");
							if (index >= 0) {
								name = filename.substring(index + 1);
							} else {
								name = filename;
							}

							index = name.lastIndexOf('.');
							if (index > 0) {
								name = name.substring(0, index);
							}

							if (names != null) {
								String[] currentList = names.split(";");
								name = m_callback.uniqueName(name, currentList);
							} else {
								name = m_callback.uniqueName(name, null);
							}
							if (names == null) {
								names = name;
							} else {
								names += ";" + name;
							}
						} catch (RuntimeException ex) {
							ex.printStackTrace();
							m_jobpanel.setJobName("");
						}
						// The job name field is refreshed after every non-empty entry, so it
						// always shows the names built so far.
						m_jobpanel.setJobName(names);
					}
				}
			}
		};
		m_jobpanel.addFilenameListener(filenameListener);

		// --- Create and add listener to handle selecting a folder
		ActionListener selectFolderListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancelling the folder browser returns null and keeps the previous folder.
				SASFolder folder = selectFolders();
				if (folder != null) {
					m_folder = folder;
					String name = folder.getLocation();
					m_jobpanel.setFolder(name);
				}
			}
		};
		m_jobpanel.addSelectFolderListener(selectFolderListener);
		// ------------------------------------------------------------		

		// ---------------------------------------------
		// --- Specify values for initial dialog layout
		// ---------------------------------------------
		
		m_jobpanel.setFilename(m_name);
		// The folder given to the constructor takes precedence over the initial folder.
		if ((m_folder == null) && (m_initfolder != null)) {
			m_folder = m_initfolder;
		}
		// When preserving, the folder field keeps whatever the panel shows instead of the given
		// folder.
		if (!m_preserve) {
			if (m_folder != null) {
				String name = m_folder.getLocation();
				m_jobpanel.setFolder(name);
			}
		}
		
		// Create the top panel with the DeployPanel as
		// its only view on the display
		StandardPanel mainpanel = new StandardPanel();
		mainpanel.setLayout(new GridBagLayout());
		
		// Add the deployment job panel
		GridBagConstraints jobpanel_gbc = new GridBagConstraints(
			0, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, 
			GridBagConstraints.HORIZONTAL, 
			new Insets(5, 0, 0, 0), 28, 0
		);
		mainpanel.add(m_jobpanel, jobpanel_gbc);
		
		setMainPanel(mainpanel);
		
	}
	
	// ---------------------------------------------
	// --- Accessors
	// ---------------------------------------------
	
	/**
	 * Gets the name of the deploy directory.
	 * @return the directory name
	 */
	public String getDirectoryName()
	{
		if (m_dir != null) {
			return m_dir.getName();
		}
		
		return null;
	}
	
	/**
	 * Specifies the default name of the directory to deploy. This value, if found,
	 * will be used to initialize the data display for the dialog.
	 * @param dirname the default JCL's deployment directory. 
	 * @return true if successful
	 */
	public boolean setDefaultDirectory(String dirname)
	{
		return m_jobpanel.setSelectedDirectory(dirname);
	}
	
	/**
	 * Gets the name of the batch server.
	 * @return the batch server info 
	 */
	public BatchServerInfo getBatchServer() { return m_jobpanel.getSelectedServer(); }
	
	/**
	 * Specifies the default name of the batchserver on which the
	 * DS program should be run. This value, if found,
	 * will be used to initialize the data display for the dialog.
	 * @param batchserver the default batch server
	 * @return true, if a matching batchserver is found.
	 */
	public boolean setDefaultBatchServer(String batchserver)
	{
		return m_jobpanel.setSelectedServer(batchserver);
	}

	/**
	 * Gets the name of the data step program file location.
	 * @return the file location
	 */
	public String getSourcePath() { return m_srcpath; }
	
	/**
	 * Specifies the default source path for the data step
	 * programs. This value, if found, will be used to
	 * initialize the data display for the dialog.
	 * @param initpath the default source path
	 * @return true if successful
	 */
	public boolean setDefaultSourcePath(String initpath)
	{
		m_initpath = initpath;
		return true;
	}

	/**
	 * Gets the file content given to this dialog.
	 * @return the file content, or null if none was given
	 */
	public String getFileContent() { return m_fileContent; }
	
	/**
	 * Gets the folder in which to store the deployed object
	 * @return the location of the folder object
	 */
	public String getFolder() { return m_jobpanel.getFolder(); }
	
	
	/**
	 * Gets the folder in which to store the deployed object
	 * @return the location of the folder object
	 */
	public SASFolder getSASFolder() {
		// With no folder object, and the panel showing the "preserve previous" marker, a new
		// folder carrying that marker is returned in place of null.
		if ( (m_folder == null) 
				&& (m_jobpanel.getFolder().compareTo(DeployJobPanel.FOLDER_PRESERVE_PREVIOUS_VALUE) == 0)) {
			SASFolder folder = new SASFolder(DeployJobPanel.FOLDER_PRESERVE_PREVIOUS_VALUE);
			return folder;
		}
		return m_folder;
	}
	
	/**
	 * Specifies the default folder in which to store the deployed object. This
	 * value, if found, will be used to initialize the data display for the
	 * dialog.
	 * @param initfolder the default folder
	 * @return true if successful
	 */
	public boolean setDefaultFolder(String initfolder)
	{
		// Overrides any folder given to the constructor as well as the current selection.
		m_initfolder = m_callback.getFolder(initfolder);
		m_jobpanel.setFolder(initfolder);
		m_folder = m_initfolder;
		return true;
	}

	/**
	 * Gets the name of the job to deploy.
	 * @return the deployed job name
	 */
	public String[] getDeployedJobNames() {
		String sjobNames = m_jobpanel.getJobName();
		// String.split drops trailing empty entries, and an empty field still yields one empty
		// name.
		return sjobNames.split(";");
	}
	
	/**
	 * Gets the list of jobs associated with the deployment.
	 * @return the associated jobs
	 */
	public List<DisplayInfo> getAssociatedJobs() { 
		return m_jobObjects; 
	}

	/**
	 * Gets the list of deployed jobs.
	 * @return deployed jobs.
	 */
	public List<JobInfo> getDeployedJobs() { 
		// Always returns null.
		return null;
	}

	/**
	 * Gets the source file names.
	 * @return the source file names
	 */
	public String[] getSourceFileNames() { 
		String sfileNames = m_jobpanel.getFilename();
		return sfileNames.split(";");
	}

	/**
	 * Get the selected directory.
	 * @return a DirectoryInfo object.
	 */
	public DirectoryInfo getSelectedDirectory() { return m_jobpanel.getSelectedDirectory(); }

	/**
	 * Get the number of deployment directories (on Windows and UNIX).
	 * @return the number of deployment directories.
	 */
	public int getNumberOfDirectories() { return m_jobpanel.getNumDirectories(); }

	/**
	 * Get the JCL.
	 * @return a String containing the JCL for the deployed job.
	 */
	public String getJCL() { return m_jobpanel.getJCL(); }

	/**
	 * Get the path of the directory selected for the JCL.
	 * @return the JCL directory path.
	 */
	public String getJCLPath() { return m_jobpanel.getSelectedJCLDirectory().getPath(); }
	
	/**
	 * Returns the results of the deployment process
	 * @return Server ReturnCode, ReturnText and the ReturnCode from the deployment.
	 */
	public SchedulerResultSet getResults() {
		return m_results;
	}
	
	// ---------------------------------------------
	// --- Worker methods
	// ---------------------------------------------

	/** 
	 * Handler for the OK button. When the button is pressed, this method requests the callback to
	 * perform the actual Deployment. If any error occurs an error is reported and the dialog
	 * remains open, so the user can choose to cancel it or retry.
	 * 
	 * @return true if the job was deployed successfully
	 */
	protected boolean onOK()  throws SchedulerException
	{
		// The return value is set before deploying and only becomes 1 once the deploy succeeds.
		m_eReturnValue = 64;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (m_jobpanel.validateData()) {

			try  {
				m_results = m_callback.deploy(this);
				setCursor(Cursor.getDefaultCursor());

				// A deploy return value of 0 keeps the dialog open and skips the workspace
				// cleanup, so the user can retry or cancel.
				if (m_results.getReturnValue() == 0) {
					return false;
				}

				// --- Set return value for dialog 
				m_eReturnValue = 1;

				// map cleanup.
				try {
					// Workspace connections opened while browsing are closed only after a
					// successful deploy. A failure while closing them does not fail the deploy; it
					// is printed only when the "Debug" system property is set.
					Set<String> keys = _workspaceCache.keySet();  
					Iterator<String> i = keys.iterator();  
					while (i.hasNext()) {  
						BatchServerInfo binfo = _workspaceCache.get(i.next());
						m_callback.disconnectFromWorkspaceServer(binfo);
					}				
				}
				catch (Exception e) {
					boolean debug = System.getProperty("Debug") != null;
					if (debug) e.printStackTrace();
				}

				return true;				
			}
			catch (RuntimeException e) {
				// An unchecked failure during deploy is turned into a result set with return value
				// 0 and shown to the user instead of being thrown.
				m_results = new SchedulerResultSet(0, e.toString(), 0, m_jobObjects);
				m_prompt.showResults(m_title, m_results);
				setCursor(Cursor.getDefaultCursor());
				return false;
			}

		} else {
			setCursor(Cursor.getDefaultCursor());

			// Panel validation failures are reported through the same result display as deploy
			// failures.
			m_results = new SchedulerResultSet(0, m_jobpanel.getErrorMessage(), 0, m_jobObjects);
			m_prompt.showResults(m_title, m_results);
			return false;
		}
	}
	
	protected boolean onCancel()  throws SchedulerException
	{		
		// map cleanup.
		try {
			Set<String> keys = _workspaceCache.keySet();  
			Iterator<String> i = keys.iterator();  
			while (i.hasNext()) {  
				BatchServerInfo binfo = _workspaceCache.get(i.next());
				m_callback.disconnectFromWorkspaceServer(binfo);
			}				
		}
		catch (Exception e) {
			boolean debug = System.getProperty("Debug") != null;
			if (debug) e.printStackTrace();
		}
				
		return super.onCancel();
	}

	
	/**
	 * Handles the browsing for the folder selection dialog
	 * @return the selected folder is successful
	 */
	protected SASFolder selectFolders() {
		String initfolder = "";
		// Once an initial folder is known, the text in the panel is no longer consulted. The first
		// lookup is kept, so later browses start there. The "preserve previous" marker is not a
		// real folder, so browsing starts with no folder.
		if (m_initfolder == null) { 
			initfolder = m_jobpanel.getFolder();
			if (initfolder.compareTo(DeployJobPanel.FOLDER_PRESERVE_PREVIOUS_VALUE) == 0) {
				initfolder = "";
			} else {
				m_initfolder = m_callback.getFolder(initfolder);
			}
		} else {
			initfolder = m_initfolder.getLocation();
		}
		
		return m_prompt.browseSASFolders(initfolder);
	}

	/**
	 *  Given a batch server, update the JCL.
	 *  The update runs through a progress indicator.
	 */
	private void updateJCLInBackground(BatchServerInfo bsinfo) {
		String msg = m_bundle.getString("DeployedJobDialog.BuildJCLProgressIndicator.Message.txt");
		ProgressIndicator request = new ProgressIndicator(m_frame, msg, m_title);
		request.setDelayBeforeProgressCancelDialog(5);
		
		// The connection is checked first; without it, only a warning is shown and the current JCL
		// is left unchanged.
		boolean connected = m_callback.checkConnectionToWorkspaceServer(bsinfo);
		if (connected) {
			cRunnable_UpdateJCL jclinit = new cRunnable_UpdateJCL(bsinfo);
			request.execute(jclinit);
		} else {
			MessageUtil.displayMessage(
					m_frame, 
					m_bundle.getString("DeployedJobDialog.Warning.UnableToConnectToAppServer.NoJCL.txt"),
					m_title, 
					2, 
					-1
			);
		}
	}
	
	
	/** Class that initializes the JCL using runnable. */
	private class cRunnable_UpdateJCL implements Runnable {	
		private BatchServerInfo mc_bsinfo;	// batchserver information
		
		// Class constructor
		public cRunnable_UpdateJCL(BatchServerInfo bsinfo) {
			mc_bsinfo = bsinfo;
		}

		// Initialize the JCL
		public void run() {
			updateJCL(mc_bsinfo);
		}		
	}
	
	
	/**
	 *  Given a batch server, update the JCL.
	 */
	protected void updateJCL(BatchServerInfo bsinfo) {
		if (bsinfo.getOperatingSystem() == 2) {
			try {
				// With no selected directory, "./" is used. It contains "/", so the PATH form of
				// the template is chosen.
				String dirString = "./";
				DirectoryInfo dinfo = m_jobpanel.getSelectedDirectory();
				if (dinfo != null)
					dirString = dinfo.getPath();
				
				String jcl = GenerateJCLFromTemplate(dirString, m_callback.getJCLTemplate(bsinfo));
				m_jobpanel.setJCL(jcl);
			} 
			catch (RuntimeException ex) {
				String message = ex.getLocalizedMessage();
				if (message == null || message.length() == 0) {
					message = ex.toString();
				}

				MessageUtil.displayMessage(m_frame, message, m_title, 0, -1);
			}
		}	
	}
	
	
	/**
	 * Handler for adding a new platform directory
	 * @return whether the new directory is added successfully
	 */
	protected boolean btnNewDirOnclicked() {
		// Launch Dialog
		StandardDialog dlg = new StandardDialog(
				this,  
				m_bundle.getString(
				"DeployedJobDialog.NewDirectory.txt"), 
				true
				);
		
		DirectoryPanel panel = new DirectoryPanel(m_callback.getExistingDeploymentDirectories(m_jobpanel.getSelectedServer()), m_frame);
		panel.addBrowseListener(new cBrowseAction(panel));
		dlg.setMainPanel(panel);
		dlg.setHelpProduct("scheduler");
		dlg.setHelpTopic("window_newdeploymentdir");
		dlg.makeVisible();

		boolean rc = true;

		// Process Dialog
		DirectoryInfo dir = panel.getDirectory();
		// Only a confirmed dialog (return value 1) changes anything. Cancelling counts as success,
		// so the caller shows no warning.
		if (1 == dlg.getReturnValue()) {
			rc = m_jobpanel.addDirectory(dir);
			if (rc) {
				try {
					// The server's directory list is only updated after the panel has accepted the
					// new directory.
					rc = m_callback.updateSASAppServerDirectories(m_jobpanel.getSelectedServer(), m_jobpanel.getDirectories());
				} 
				catch (SchedulerException ex) {
					// A false result here also makes the caller show its generic warning after
					// this message.
					rc = false;
					String message = ex.getLocalizedMessage();
					if (message == null || message.length() == 0) {
						message = ex.toString();
					}

					MessageUtil.displayMessage(m_frame, message, m_title, 0, -1);
				}
			}
		}

		return rc;
	}
	
	// ---------------------------------------------
	// --- Class designed to support browse requests
	// --- from the directory panel to pass the call
	// --- up to the parent for coordination as the
	// --- parent knows what other pieces should be 
	// --- updated.
	// ---------------------------------------------
	
	protected class cBrowseAction implements ActionListener {
		DirectoryPanel mc_panel;
		
		// Initialize
		public cBrowseAction(DirectoryPanel panel) {
			mc_panel = panel;
		}
		
		// Event handler
		public void actionPerformed(ActionEvent e) {
			String text = m_prompt.launchDirChooser(
				m_jobpanel.getSelectedServer(), 
				m_title);
				
			if (text != null)
				mc_panel.setDirectoryText(text);
		}
	}

	
	public String GenerateJCLFromTemplate(String filepath, String template) {
		// Without a template there is no JCL, and null is passed on to the panel.
		if(template == null){
			return null;
		} else {
			String jcl = template;
			
			if(filepath.indexOf("/") < 0){
				// *** no '/' in the path: read SYSIN from a data set (DSN)
				jcl = replaceString(jcl, "//*SYSIN   DD DISP=SHR", "//SYSIN    DD DISP=SHR");
				jcl = replaceString(jcl, "//*           DSN=", "//            DSN=");
				jcl = replaceString(jcl, "//SYSIN    DD PATHOPTS", "//*SYSIN   DD PATHOPTS");
				jcl = replaceString(jcl, "//            PATH=", "//*           PATH=");
			} else {
				// *** path with '/': read SYSIN from a file path (PATH)
				jcl = replaceString(jcl, "//SYSIN    DD DISP=SHR", "//*SYSIN   DD DISP=SHR");
				jcl = replaceString(jcl, "//            DSN=", "//*           DSN=");
				jcl = replaceString(jcl, "//*SYSIN   DD PATHOPTS", "//SYSIN    DD PATHOPTS");
				jcl = replaceString(jcl, "//*           PATH=", "//            PATH=");
			}
			
			return jcl;
		}
		

	}

	public String GenerateJCLFromTemplate(String filename, String runas, String template) {    
		String jcl = template;
		
		// An empty filename leaves $INPUT$ in the JCL untouched.
		if (filename.length() > 0) {
			StringBuffer neoFilename = new StringBuffer();
			int pathLength = filename.length(), index = 0, start = 20;
			// A name without "/" replaces every $INPUT$ as it stands. A path with "/" only fills
			// the placeholder that directly follows "PATH='", and may span several lines.
			if(filename.indexOf("/") < 0){
				jcl = replaceString(jcl, FILEPLACEHOLDER, filename);
			} else {
				// Long paths are split over continuation lines of 56 characters
				if (pathLength > 71 - start) {
					neoFilename.append(filename.substring(0, 71 - start) + "+\n");
					index = 71 - start;
					for (; index + 56 < pathLength; index += 56) {
						neoFilename.append("//             " +  filename.substring(index, index + 56) + "+\n");
					}
					neoFilename.append("//             " +  filename.substring(index));
				} else {
					neoFilename.append(filename);
				}
				
				String uss = "PATH='" + FILEPLACEHOLDER;
				
				jcl = replaceString(jcl, 
						uss, 
						"PATH='" + neoFilename.toString());
			}
		}
		
		// $USER$ is replaced only when runas is non-empty; otherwise the placeholder stays in the
		// text.
		if(runas != null && runas.length() > 0){
			jcl = replaceString(jcl, RUNASPLACEHOLDER, runas);
		}
		
		return jcl;
	}


	private static String replaceString(String text, 
			String searchString, 
			String replaceString) {

		// Each pass rescans from the start of the text, so text produced by a replacement is
		// searched again. Every occurrence is replaced, not just the first.
		while (text.indexOf(searchString) != -1) {
			if (text.startsWith(searchString)) {
				text = replaceString + text.substring(
						text.indexOf(searchString) + searchString.length());
			} else {
				text = text.substring(0, text.indexOf(searchString)) 
						+ replaceString + text.substring(
								text.indexOf(searchString) +
								searchString.length());
			}
		}

		return text;
	}

}
