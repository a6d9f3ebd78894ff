package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DeployedJobInterface;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileInfo;
import com.ralnoro.scheduler.model.JobDeployerInterface;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;

import java.awt.Cursor;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Dialog for redeploying one or more jobs. Its file and job name fields hold one entry per job,
 * joined with ';' in the order the jobs were given.
 */
public class RedeployedJobDialog extends DeployedJobDialog implements DeployedJobInterface
{
        private static final long serialVersionUID = 1L;
        private static final ResourceBundle m_bundle;
        /**
         * Holds every job passed in, in input order. getDeployedJobs returns this same list.
         */
        private List<JobInfo> m_deployedJobObjects = new Vector<JobInfo>();

	/**
	 * The bundle is PropertyBundle in this class's package, found from the class name, e.g.
	 * com.ralnoro.scheduler.visuals.swing.PropertyBundle.
	 */
	static
	{
		String strClassName = RedeployedJobDialog.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	
	/**
	 * Constructor
	 * @param owner - owner of dialog
	 * @param djob - Job being redeployed
	 * @param name - Job name, or null to use the job's name
	 * @param callback - Parent panel/frame
	 * @param prompt - PromptCallbackInterface
	 */
	public RedeployedJobDialog(Frame owner, JobInfo djob, String name, JobDeployerInterface callback, PromptCallbackInterface prompt, List<BatchServerInfo> batchservers) throws SchedulerException
	{
		this(owner, name, djob, callback, prompt, m_bundle.getString("RedeployedJobDialog.Title.txt"), batchservers, true, null, null);
	}
	
	/**
	 * Constructor
	 * @param owner - owner of dialog
	 * @param djobs - List of Jobs being redeployed
	 * @param callback - Parent panel/frame
	 * @param prompt - PromptCallbackInterface
	 */
	public RedeployedJobDialog(Frame owner, List<?> djobs, JobDeployerInterface callback, PromptCallbackInterface prompt, List<BatchServerInfo> batchservers, SASFolder folder) throws SchedulerException
	{
		this(owner, djobs, callback, prompt, m_bundle.getString("RedeployedJobDialog.Title.txt"), batchservers, folder, null);
	}

	/**
	 * Constructor
	 * @param owner - owner of dialog
	 * @param djobs - List of Jobs being redeployed
	 * @param callback - Parent panel/frame
	 * @param prompt - PromptCallbackInterface
	 * @param title - Dialog's title
	 */
	public RedeployedJobDialog(Frame owner, List<?> djobs, JobDeployerInterface callback, PromptCallbackInterface prompt, String title, List<BatchServerInfo> batchservers, SASFolder folder, String fileContent) throws SchedulerException
	{
		this(owner, null, djobs, callback, prompt, title, batchservers, true, folder, fileContent);
	}

	/**
	 * Constructor
	 * @param owner - owner of dialog
	 * @param djobs - List of Jobs being redeployed or a single JobInfo
	 * @param callback - Parent panel/frame
	 * @param prompt - PromptCallbackInterface
	 * @param title - Dialog's title
	 */
	protected RedeployedJobDialog(Frame owner, String name, Object djobs, JobDeployerInterface callback, PromptCallbackInterface prompt, String title, List<BatchServerInfo> batchservers, boolean preservation, SASFolder folder, String fileContent) throws SchedulerException
	{
		// determineJobName is static because it has to run before super(). An explicit name wins
		// over the job names.
		super(owner, determineJobName(name, djobs), title, batchservers, callback, prompt, preservation, true, folder, fileContent);

		m_multiselect = false;
		// A single JobInfo is wrapped in a one-element list so initialize sees one shape. Any
		// other value must be a List of JobInfo.
		if( djobs instanceof JobInfo)
		{
			List<JobInfo> list = new ArrayList<JobInfo>();
			list.add((JobInfo)djobs);
			initialize(list);
		}
		else 
		{
			// An empty list is rejected only here, after super() has already run with a null job
			// name.
			if(((List<?>)djobs).size() <=0)
				throw new InvalidParameterException();
			initialize((List<JobInfo>)djobs);
		}
		setHelpProduct("scheduler");
		setHelpTopic("window_deploy_ds_program");
	}

	/**
	 * Joins job names with ';', e.g. jobs A, B, C give "A;B;C". Returns null for an empty list.
	 */
	private static String determineJobName(String nameStr, Object jobs)
	{
		if (nameStr != null)
			return nameStr;
		
		if (jobs instanceof JobInfo)
			return ((JobInfo)jobs).getName();

		StringBuffer name = new StringBuffer();
		List<?> joblist = (List<?>)jobs;

		int numJobs = joblist.size();
		if (numJobs <= 0)
			return null;
		name.append(((JobInfo)joblist.get(0)).getName());
		for (int i = 1; i < numJobs; i++)
			name.append(";" + ((JobInfo)joblist.get(i)).getName());
		return name.toString();
	}
	
	/**
	 * Method to initialize major UI components
	 */
	private void initialize(List<JobInfo> jinfos) throws SchedulerException
	{
		String names = null;
		String jobs = null;
		BatchServerInfo bsinfo = null;
		String folderName = null;
		
		// Turns the file field into job names: "C:\d\prog.sas;/u/x/other.sas" gives "prog;other".
		// A leading dot is kept, so ".profile" stays. Empty entries are skipped. Every name after
		// the first is made valid and unique against those already collected.
		PropertyChangeListener filenameListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// Default job name to name of sas file if job name is visible
				if(m_jobpanel.isJobNameVisible())
				{
					String filename = m_jobpanel.getFilename();

					String[] files = (filename.split(";"));
					String names = null;

					for (int y = 0; y < files.length; y++)
					{
						filename = files[y];

						if( filename.length() > 0)
						{
							try
							{
								String name = null;

								int index = filename.lastIndexOf("\\");
								// A '/' is looked for only when the path has no '\'.
								if(index == -1)
									index = filename.lastIndexOf("/");
								// Strip the directory part of the path
								if(index >= 0)
									name = filename.substring(index+1);
								else
									name = filename;

								index = name.lastIndexOf('.');
								if( index > 0)
									name = name.substring(0, index);
								if (names != null)
								{
									String[] currentList = names.split(";");
									name = m_callback.uniqueName(m_callback.makeValidFileName(name), currentList);
								}
								if (names == null)
									names = name;
								else
									names = names + ";" + name;
							}
							catch( RuntimeException ex)
							{
								m_jobpanel.setJobName("");
							}
						}

						m_jobpanel.setJobName(names);
					}	
				}
			}};

			m_jobpanel.resetFilenameListener(filenameListener);

			for (int i = 0; i < jinfos.size(); i++)
			{
				JobInfo jinfo = jinfos.get(i);
				m_deployedJobObjects.add(jinfo);

				// The first job alone supplies the folder, batch server and source directory for
				// the whole dialog.
				if( i == 0)
				{
					folderName = jinfo.getLocation();
					bsinfo = jinfo.getBatchServer();
					m_dir = jinfo.getSourceDir();
				}

				String jobname = jinfo.getName();
				DisplayInfo job = jinfo.getJob();
				if( job != null)
				{
					jobname = job.getName();
					FileInfo file = m_callback.getSourceCodes(job);
					if( file != null)
					{
						if(file.getName() != null && file.getPath() != null)
						{ 
							m_fullname = m_callback.createFullPath(file, jinfo.getBatchServer());
						}
						else if (file.getDescription() != null)
						{
							// Source held only as a description becomes the file content when
							// there is a single job. With several jobs, a missing-source message
							// is shown instead.
							if (jinfos.size() == 1)
							{
								m_fullname = null;
								m_fileContent = file.getDescription();							
							}
							else
							{
								m_fullname = MessageUtil.messageString(m_bundle.getString("RedeployedJobDialog.MissingSourceFile.fmt"), jobname);
							}
						}
					}
					else
					{
						m_fullname = MessageUtil.messageString(m_bundle.getString("RedeployedJobDialog.MissingSourceFile.fmt"), jobname);
					}
				}
				else
				{
					m_fullname = MessageUtil.messageString(m_bundle.getString("RedeployedJobDialog.MissingSourceFile.fmt"), jobname);
				}

				// Fill in Source Combo box with ; separated list of file names
				if (names == null)
					names = m_fullname;
				else 
					names = names + ";" + m_fullname;

				// Fill in Job name field with list of job names separated by ;
				if (jobs == null)
					jobs = jinfo.getName();
				else 
					jobs = jobs + ";" + jinfo.getName();
			}

			// When preserving, the server and folder stay as the base dialog set them.
			if (!m_preserve)
				m_jobpanel.setSelectedServer(bsinfo);

			if (m_dir != null)
				m_jobpanel.setSelectedDirectory(m_dir);
			if (names != null)
				m_jobpanel.setFilename(names);
			if (jobs != null)
				m_jobpanel.setJobName(jobs);

			if (!m_preserve)
			{
				// Set selected folder
				m_folder = m_callback.getFolder(folderName);
				// If the folder can't be resolved, the raw location string is shown.
				if (m_folder != null)
					m_jobpanel.setFolder(m_folder.getLocation());
				else
					m_jobpanel.setFolder(folderName);
			}
	}

	/**
	 * Method to retrieve list of redeployed job objects
	 * @return List of JobInfo
	 */
	public List<JobInfo> getDeployedJobs()
	{
		return (m_deployedJobObjects);
	}

	protected boolean onOK() throws SchedulerException
	{
		// Mark as processing; set to done if redeploy is successful
		m_eReturnValue = 64;

		// Redeploy jobs
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			m_results = m_callback.redeploy(this);
			setCursor(Cursor.getDefaultCursor());

			// Only a non-zero result closes with true. A zero result returns false.
			if( m_results.getReturnValue() != 0)
				m_eReturnValue = 1;
			else 
				return false;
			return true;
		}
		catch (RuntimeException e)
		{
			// A runtime failure is reported as a result set with value 0 and the exception text,
			// and the cursor is restored.
			m_results = new SchedulerResultSet(0, e.toString());
			setCursor(Cursor.getDefaultCursor());
			return false;
		}
	}
}
