/*
 * Opens one Swing screen of the scheduler, chosen by the first command-line argument, on flows,
 * jobs and servers found through the default metadata store, and implements the deployer and
 * prompt callbacks that those screens call back into. open dispatches to the login, trigger,
 * deploy, redeploy or new-flow path. The deploy and redeploy dialogs receive this object as both
 * callbacks, so their OK leads back into deploy, which writes jobs to the store. Every lookup uses
 * the one shared store and the repository id built from REPOS, and every dialog and message is
 * parented on the one frame. main prints whatever open returns and ends the process.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.FolderTree;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.oma.SubmitFlow;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DeployedJobInterface;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobDeployerInterface;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The start of the scheduling screens: it stands where the console plug-in would, opening the screen named by its
 * arguments on objects of the metadata store and handing the screens the callbacks the plug-in hands them.
 * <ul>
 * <li><code>login</code>: the login dialog, whose user and password connect to the workspace server;</li>
 * <li><code>trigger &lt;flow&gt;</code>: schedules the flow on the trigger chosen in the schedule flow dialog;</li>
 * <li><code>deploy</code>: deploys programs as jobs; <code>redeploy &lt;job&gt;</code> redeploys a job;</li>
 * <li><code>newflow</code>: a new flow of jobs, with a job dependency, its completion and its e-mail notification.</li>
 * </ul>
 */
public class ConsoleStart implements JobDeployerInterface, PromptCallbackInterface
{
	private static final String REPOS = "A5000001";
	/**
	 * The repository id is REPOS behind a fixed prefix. Lookups pass REPOS_ID, while creating a
	 * new flow passes REPOS alone.
	 */
	private static final String REPOS_ID = "A0000001." + REPOS;

	/**
	 * This frame is made visible by open, and every dialog, chooser and message of this class uses
	 * it as its owner.
	 */
	private final JFrame m_frame = new JFrame("Schedule Manager");
	private final MdObjectStore m_store = MetaUtilities.getDefaultStore();

	/**
	 * Both outcomes end with System.exit because the visible frame keeps the Swing event thread,
	 * and with it the JVM, running after open returns. An exception's message goes to standard
	 * error with status 1.
	 */
	public static void main(String[] args) throws Exception
	{
		try
		{
			System.out.println(new ConsoleStart().open(args));
		}
		catch (Exception e)
		{
			System.err.println(e.getLocalizedMessage());
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Opens the screen named by the first argument.
	 * @return what the screen did: the workspace connection, the scheduling or deployment result, or the new flow
	 */
	public Object open(String... args) throws Exception
	{
		m_frame.setVisible(true);
		switch (args[0])
		{
		case "login":
			// The login dialog's return value comes back as text in the first slot, and only "1"
			// leads to a connection, using the user from the second slot and the sealed password
			// from the third. The workspace server on localhost port 8591 is returned either way,
			// connected or not.
			String[] cred = promptLogin("Log On", System.getProperty("user.name"), null);
			IWorkspaceServer workspace = new IWorkspaceServer(null, IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);
			if ("1".equals(cred[0]))
				workspace.makeConnection(cred[1], new SealedString(cred[2]));
			return workspace;
		case "trigger":
			return trigger(args[1]);
		case "deploy":
			// The deploy dialog gets this object twice, as deployer and as prompt callback,
			// together with the batch servers and their directories. Its default folder is set
			// before it is shown.
			DeployedJobDialog deploy = new DeployedJobDialog(m_frame, "", DeployedJobDialog.Default_Title,
					batchServers(), this, this, true, null, null);
			deploy.setDefaultFolder(MetaUtilities.OMR_FOLDER_DEFAULT);
			deploy.makeVisible();
			return deploy.getResults();
		case "redeploy":
			// The job is looked up by name in the job role. known stops with a message when there
			// is none, so getJobInfo is never given null.
			JobInfo job = MetaUtilities.getJobInfo(known("job", args[1], MetaUtilities.getJFJobByNameLocationRole(args[1], null,
					MetaUtilities.JOB_ROLE, MetaUtilities.TEMPLATE_FullFlowJobInfo, m_store, REPOS_ID)));
			RedeployedJobDialog redeploy = new RedeployedJobDialog(m_frame, job, null, this, this, batchServers());
			redeploy.makeVisible();
			return redeploy.getResults();
		case "newflow":
			return newFlow();
		default:
			throw new IllegalArgumentException("login | trigger <flow> | deploy | redeploy <job> | newflow");
		}
	}

	/** The schedule flow dialog on the flow; once accepted the flow keeps its trigger and goes to its scheduler. */
	private SchedulerResultSet trigger(String name) throws Exception
	{
		// The flow is built twice. The first build, without a scheduler, only reads which
		// scheduler its info names; after connecting to that scheduler, the flow is built again
		// with it. If makeConnection does not return 1, or the dialog is not left with OK, null is
		// returned and nothing is changed.
		JFJob jfjob = known("flow", name, MetaUtilities.getJFJobByNameLocationRole(name, null, MetaUtilities.FLOW_ROLE,
				MetaUtilities.TEMPLATE_FullFlowInfo, m_store, REPOS_ID));
		DeployedFlow flow = new DeployedFlow(jfjob, m_store);
		Scheduler scheduler = MetaUtilities.getSchedulingServer(flow.getInfo().getScheduler(), m_store);
		if (scheduler.makeConnection(this) != 1)
			return null;
		flow = new DeployedFlow(jfjob, m_store, scheduler);
		FlowInfo info = flow.getInfo();
		TriggerEventDialog dlg = new TriggerEventDialog(m_frame, info, name, this);
		dlg.makeVisible();
		if (dlg.getReturnValue() != StandardDialog.OK)
			return null;
		// Changes are committed only when the flow accepts the info with its chosen triggers. The
		// flow is scheduled in either case, and its info is updated from the scheduled state
		// afterwards.
		if (flow.checkInfoAfterSelectingTriggers(info))
			flow.commitChanges();
		SchedulerResultSet result = SubmitFlow.ScheduleFlow(info, scheduler, true);
		flow.updateInfoAfterScheduled(info);
		return result;
	}

	/** A new flow: its name, server and jobs, a dependency of its last job, its completion and e-mail notification. */
	private DeployedFlow newFlow() throws Exception
	{
		// Each scheduling server component is resolved again through getSchedulingServer, and the
		// panel is given the server components of the results.
		List<SchedulerServerInfo> servers = new ArrayList<SchedulerServerInfo>();
		for (Object server : MetaUtilities.getSchedulerServers(MetaUtilities.OS_SCHEDULE_SERVER, m_store, REPOS_ID))
			servers.add(MetaUtilities.getSchedulingServer((ServerComponent) server).getServerComponent());
		final NewFlowPanel panel = new NewFlowPanel(m_frame, MetaUtilities.getJFJobList(m_store, REPOS_ID), servers);
		// A one-element array lets the folder listener below record the chosen location, because a
		// lambda may only capture effectively final locals. It stays null if no folder is picked.
		final String[] location = { null };
		panel.addJobPropertyButtonListener(e -> {
			try
			{
				// Properties open only when a job is selected. A lookup failure is shown as a
				// message instead of escaping the listener.
				if (panel.getSelectedJob() != null)
					show(new StandardDialog(m_frame, "Properties of " + panel.getSelectedJob(), true), new JobPropertiesPanel(m_frame,
							MetaUtilities.getJobInfo(MetaUtilities.getJFJob(panel.getSelectedJob().getId(), m_store)), true));
			}
			catch (Exception ex)
			{
				MessageUtil.displayMessage(m_frame, ex.getLocalizedMessage(), "Properties", 0, -1);
			}
		});
		panel.addSelectFolderButtonListener(e -> {
			try
			{
				FolderSelectionPanel folders = new FolderSelectionPanel(new FolderTree(null, m_store, null));
				if (show(new StandardDialog(m_frame, "Select a Folder", true), folders) && folders.getSelectedNode() != null)
					panel.setFolder(location[0] = MetaUtilities.getFolderLocation((Tree) folders.getSelectedNode().getUserObject()));
			}
			catch (Exception ex)
			{
				MessageUtil.displayMessage(m_frame, ex.getLocalizedMessage(), "Select a Folder", 0, -1);
			}
		});
		// When the flow name fails isValidFlowName, OK is refused with a SchedulerException that
		// names the invalid characters, before the dialog's own validation runs.
		StandardDialog dlg = new StandardDialog(m_frame, "New Flow", true) {
			private static final long serialVersionUID = 1L;

			protected boolean validateData() throws SchedulerException
			{
				if (!MetaUtilities.isValidFlowName(panel.getFlowName()))
					throw new SchedulerException(MetaUtilities.messageString(MetaUtilities.getMyResourceBundle(MetaUtilities.class)
							.getString("MetaUtilities.invalidName.msg.fmt"), MetaUtilities.INVALIDFLOWNAMECHARACTERS));
				return super.validateData();
			}
		};
		if (!show(dlg, panel))
			return null;
		List<DisplayInfo> jobs = new ArrayList<DisplayInfo>(panel.getJobs());
		FlowInfo info = new FlowInfo(panel.getFlowName(), null, jobs, panel.getServer());
		info.setLocation(location[0]);
		// A dependency is asked for only when there are two or more jobs: the last job gets an
		// event on a predecessor chosen from all the others, with the first job preselected. With
		// jobs A, B and C, C depends on A or B. Cancelling either dialog drops the new flow before
		// anything is saved.
		if (jobs.size() > 1)
		{
			JobInfo last = (JobInfo) jobs.get(jobs.size() - 1);
			AssociatedJobPanel predecessor = new AssociatedJobPanel(m_frame, jobs.subList(0, jobs.size() - 1), jobs.get(0));
			if (!show(new StandardDialog(m_frame, "Add Dependency", true), predecessor))
				return null;
			JobEventPanel event = new JobEventPanel(m_frame, (JobInfo) predecessor.getSelectedJob(), info, info.getEvents(last));
			if (!show(new StandardDialog(m_frame, "Add Dependency", true), event))
				return null;
			info.addEvent(last, event.getJobEvent());
		}
		// The flow is committed before completion and notification are asked for, so cancelling
		// either still returns the committed flow, only without resetFromInfo. Because &&
		// short-circuits, the notification dialog appears only after an OK on completion.
		Scheduler scheduler = MetaUtilities.getSchedulingServer(info.getScheduler(), m_store);
		DeployedFlow flow = new DeployedFlow(info, scheduler, m_store, REPOS);
		if (!flow.commitChanges())
			return null;
		info = flow.getInfo();
		if (show(new StandardDialog(m_frame, "Flow Completion", true), new FlowCompletionPanel(m_frame, info))
				&& show(new StandardDialog(m_frame, "E-mail Notification", true), new FlowEmailNotificationPanel(m_frame, info)))
			flow.resetFromInfo(info, this, scheduler);
		return flow;
	}

	/** Refuses an unknown flow or job name: the message is shown, and the start ends with it. */
	private JFJob known(String kind, String name, JFJob jfjob)
	{
		// An unknown name is first shown as a message and then raised as an
		// IllegalArgumentException, which main turns into exit status 1.
		if (jfjob != null)
			return jfjob;
		String message = "There is no " + kind + " named " + name + ".";
		MessageUtil.displayMessage(m_frame, message, m_frame.getTitle(), 0, -1);
		throw new IllegalArgumentException(message);
	}

	/**
	 * Installs the panel, shows the modal dialog and returns true only when it was left with OK.
	 */
	private static boolean show(StandardDialog dlg, StandardPanel panel)
	{
		dlg.setMainPanel(panel);
		dlg.makeVisible();
		return dlg.getReturnValue() == StandardDialog.OK;
	}

	/** The DATA step batch servers with their deployment directories. */
	private List<BatchServerInfo> batchServers() throws Exception
	{
		// Each DATA step batch server in the repository becomes a BatchServerInfo that carries
		// every directory path of that server.
		List<BatchServerInfo> servers = new ArrayList<BatchServerInfo>();
		for (ServerComponent server : MetaUtilities.getBatchServers(MetaUtilities.DATA_STEP_BATCH_SERVER, m_store, REPOS_ID))
		{
			BatchServerInfo info = MetaUtilities.getBatchServer(server);
			for (DirectoryInfo dir : MetaUtilities.getDirectoryPaths(server))
				info.addDirectory(dir);
			servers.add(info);
		}
		return servers;
	}

	// --- JobDeployerInterface: deploys through DataStepProgramDeployer into the metadata store

	/** Deploys the dialog's programs as new jobs, or for the redeployment dialog updates its jobs' source files. */
	public SchedulerResultSet deploy(DeployedJobInterface dialog)
	{
		// The dialog is cast to DeployedJobDialog, and names[i] pairs with files[i] by index. When
		// the dialog has no deployed jobs, each file builds new job metadata placed in the chosen
		// folder. Otherwise job i of the dialog gets a new source file object in the selected
		// directory, and its metadata is updated.
		DeployedJobDialog dlg = (DeployedJobDialog) dialog;
		String[] names = dlg.getDeployedJobNames(), files = dlg.getSourceFileNames();
		List<DisplayInfo> done = new ArrayList<DisplayInfo>();
		try
		{
			ServerComponent server = MetaUtilities.getBatchServerComponent(dlg.getBatchServer(), m_store, REPOS_ID);
			Directory dir = MetaUtilities.getDirectory(dlg.getBatchServer(), dlg.getSelectedDirectory(), m_store, REPOS_ID);
			for (int i = 0; i < files.length; i++)
			{
				DeployedJob job;
				if (dlg.getDeployedJobs() == null)
				{
					job = DataStepProgramDeployer.BuildMetaObjects(names[i], files[i], dir, server, null, m_store.getFactory(), m_store, REPOS_ID);
					job.setFolder(MetaUtilities.getFolder(dlg.getFolder(), m_store, REPOS_ID));
				}
				else
				{
					JFJob jfjob = MetaUtilities.getJFJob(dlg.getDeployedJobs().get(i).getId(), m_store);
					String file = new java.io.File(files[i]).getName();
					// The source object is named by the file name without its last extension:
					// "report.sas" gives "report", "a.b.sas" gives "a.b", and a name with no dot
					// stays as it is.
					File source = MetaUtilities.createSourceCodeObject(file.replaceFirst("\\.[^.]*$", ""), dir, m_store, REPOS_ID);
					source.setFileName(file);
					job = DataStepProgramDeployer.UpdateMetaObjects(new DeployedJob(jfjob).getJobObject(), jfjob, source, null,
							null, server, null, m_store.getFactory(), m_store, REPOS_ID);
				}
				// The first job that fails to commit stops the loop and returns value 0 with its
				// error conditions and count i, the number of jobs already done. Three files
				// failing at the second give count 1 and one entry in done. Any exception gives 0
				// with its message and the count so far.
				if (!job.commitChanges())
					return new SchedulerResultSet(0, job.errorConditions(), i, done);
				done.add(job.getInfo());
			}
			return new SchedulerResultSet(1, null, done.size(), done);
		}
		catch (Exception e)
		{
			return new SchedulerResultSet(0, e.getLocalizedMessage(), done.size(), done);
		}
	}

	/** The redeployment dialog hands the jobs it redeploys. */
	public SchedulerResultSet redeploy(DeployedJobInterface dialog)
	{
		// Redeployment takes the same path, where the branch for a dialog with deployed jobs does
		// the work.
		return deploy(dialog);
	}

	public SASFolder getFolder(String location)
	{
		// A null location gives no folder; browseSASFolders relies on this when its input dialog
		// is cancelled.
		return location != null ? new SASFolder(location) : null;
	}

	public String uniqueName(String name, String[] namesInUse)
	{
		// Numbers from 2 upward are appended to the original name, not to the previous try: "Job"
		// with "Job" and "Job2" in use gives "Job3". A null list returns the name unchanged.
		String unique = name;
		for (int i = 2; namesInUse != null && Arrays.asList(namesInUse).contains(unique); i++)
			unique = name + i;
		return unique;
	}

	public String makeValidFileName(String name)
	{
		return MetaUtilities.makeValidFilename(name);
	}

	/** The source file of a deployed program: the deployer puts it on the job's JFJob. */
	public FileInfo getSourceCodes(DisplayInfo job)
	{
		try
		{
			// The source file is read from the first JFJob of the associated job. Any failure
			// there, including an empty list, falls back to DeployedJob.getSourceCodes.
			JobInfo info = MetaUtilities.getJobInfo((JFJob) MetaUtilities.getAssociatedJob(job.getId(), m_store, REPOS_ID).getJFJobs().get(0));
			return new FileInfo(info.getSourceFile(), null, info.getSourceDir().getPath());
		}
		catch (Exception e)
		{
			return DeployedJob.getSourceCodes(job, m_store, REPOS_ID);
		}
	}

	public String createFullPath(FileInfo file, BatchServerInfo server)
	{
		// The server is not consulted. java.io.File joins the parts with this machine's separator,
		// so "/data" and "a.sas" give "/data/a.sas" on a Unix-like system.
		return new java.io.File(file.getPath(), file.getName()).getPath();
	}

	public Object getWorkspaceServerFromCache(BatchServerInfo server)
	{
		return null;
	}

	public boolean checkConnectionToWorkspaceServer(BatchServerInfo server)
	{
		return true;
	}

	public void disconnectFromWorkspaceServer(BatchServerInfo server)
	{
	}

	public List<DirectoryInfo> getExistingDeploymentDirectories(BatchServerInfo server)
	{
		// These are the directories that batchServers attached to each server.
		return server.getDirectories();
	}

	public String getJCLTemplate(BatchServerInfo server)
	{
		return null;
	}

	public boolean updateSASAppServerDirectories(BatchServerInfo server, List<DirectoryInfo> directories)
			throws SchedulerException
	{
		try
		{
			// The batch server's context id and the new directories form the SASAppServer that is
			// written. Any failure reaches the caller as a SchedulerException carrying the
			// original message.
			ServerComponent batchServer = MetaUtilities.getBatchServerComponent(server, m_store, REPOS_ID);
			return MetaUtilities.updateSASAppServerDirectories(
					new SASAppServer(null, MetaUtilities.getServerContextID(batchServer), directories), m_store, REPOS_ID);
		}
		catch (Exception e)
		{
			throw new SchedulerException(e.getLocalizedMessage());
		}
	}

	// --- PromptCallbackInterface: messages, the login dialog, and file choosers on this machine

	public int promptMessage(String message, String title, Object[] options)
	{
		// Returns the index of the chosen option, or JOptionPane.CLOSED_OPTION (-1) when the
		// dialog is closed without a choice.
		return JOptionPane.showOptionDialog(m_frame, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, null);
	}

	public String[] promptLogin(String title, String user, String password)
	{
		LoginDialog dlg = new LoginDialog(m_frame, title);
		dlg.setUserName(user);
		dlg.makeVisible();
		// The order of the array is what the login case of open reads: return value, user,
		// password. The password argument is not used.
		return new String[] { String.valueOf(dlg.getReturnValue()), dlg.getUserName(), dlg.getPassword() };
	}

	public void showResults(String title, SchedulerResultSet results)
	{
		MessageUtil.displayMessage(m_frame, results.getMessage(), title, results.getReturnValue() == 0 ? 0 : 1, -1);
	}

	public String browseFileSystem(DisplayInfo server, String title, String initialPath, String separator,
			boolean multiSelect)
	{
		JFileChooser chooser = new JFileChooser(initialPath);
		chooser.setMultiSelectionEnabled(multiSelect);
		if (chooser.showOpenDialog(m_frame) != JFileChooser.APPROVE_OPTION)
			return null;
		// With multi-selection, all chosen paths are joined by separator; two files with ";" give
		// "/a;/b". Without it, only the one path is returned, and a cancelled chooser gives null.
		return Arrays.stream(multiSelect ? chooser.getSelectedFiles() : new java.io.File[] { chooser.getSelectedFile() })
				.map(java.io.File::getPath).collect(Collectors.joining(separator));
	}

	public boolean isFileSystemAccessible(SchedulerServerInfo server)
	{
		return true;
	}

	public String launchDirChooser(BatchServerInfo server, String title)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Only directories can be chosen, and cancelling gives null.
		return chooser.showDialog(m_frame, title) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
	}

	public SASFolder browseSASFolders(String initialFolder)
	{
		// A cancelled input dialog yields null, which getFolder turns into no folder.
		return getFolder(JOptionPane.showInputDialog(m_frame, "Folder:", initialFolder));
	}
}
