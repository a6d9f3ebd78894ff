/*
 * Drives the Swing console from end to end. Each test starts ConsoleStart.open on a single-thread
 * executor, then, from the test thread, waits for dialogs by title, fills fields, picks list and
 * combo items, presses buttons and reads message boxes. Results are checked from what open
 * returns, from text printed to standard output with Debug set, or from the metadata store read
 * anew. The current run is kept in the static m_run, so waits fail early once the console has
 * ended. later reloads this class in a fresh class loader to run or read as a separate start
 * would, and closeAll ends each test.
 */
package com.ralnoro.scheduler.visuals.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.util.SasPasswordString;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console's screens opened from {@link ConsoleStart} on a real display (Xvfb), filled in through their
 * components and accepted with their OK buttons, on the stand-in metadata store and workspace server.
 */
class ConsoleStartTest {

	/**
	 * The user that makeFlow connects with and that the later trigger run logs on as.
	 */
	private static final String USER = "sasdemo";

	/**
	 * Lookups pass this after the fixed prefix "A0000001." as the repository reference, while
	 * DeployedFlow takes it alone.
	 */
	private static final String REPOS = "A5000001";

	/**
	 * One thread runs the console, so open can block in modal dialogs while the test thread works
	 * them.
	 */
	private final ExecutorService m_console = Executors.newSingleThreadExecutor();

	@BeforeAll
	static void needsADisplay() {
		// Fails at once, instead of letting every dialog wait run out its time, when no display is
		// present.
		assertFalse(GraphicsEnvironment.isHeadless(),
				"The console tests open real windows: run them on a display, e.g. under Xvfb (Xvfb :99 & export DISPLAY=:99).");
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Windows are disposed first, so a console blocked in a modal dialog can return before the
		// executor is stopped and interrupted.
		closeAll();
		m_console.shutdownNow();
	}

	/** Closes every window, so that the console's start ends. */
	static void closeAll() throws Exception {
		// invokeAndWait runs the disposal on the event thread and returns only after every window
		// is disposed.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
		// Polls every 50 ms for up to 20 seconds until the current run is done. With no run
		// started the loop ends at once.
		for (long end = System.currentTimeMillis() + 20000; m_run != null && !m_run.isDone(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, "the console's start did not end");
	}

	@Test
	void loginReturnsTheTypedUserAndPasswordToTheWorkspaceConnection() throws Exception {
		// The login action makes open return the connected workspace server.
		Future<Object> login = start("login");

		JDialog dlg = dialog("Log On");
		type(dlg, JTextField.class, 0, "sasdemo");
		type(dlg, JPasswordField.class, 0, "secret");
		press(dlg, "OK");

		// get waits at most 20 seconds, so a console that never returns fails the test instead of
		// hanging it.
		IWorkspaceServer workspace = (IWorkspaceServer) login.get(20, TimeUnit.SECONDS);
		assertTrue(workspace.isConnected());
		assertEquals("sasdemo", workspace.getUsername());
		// The workspace holds the password encoded, so it is decoded before comparing it with the
		// typed text.
		assertEquals("secret", SasPasswordString.decode(workspace.getPassword()));
	}

	@Test
	void aWeeklyTimeEventAndAFileEventScheduleAFlowOnBothWithAnd() throws Exception {
		makeFlow("WeeklyLoad");
		// With Debug set, the printed output carries the trigger XML and the schedule statement
		// checked below. System.out and the property are restored in finally even when an
		// assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setProperty("Debug", "true");
		System.setOut(new PrintStream(shown, true, "UTF-8"));
		try {
			Future<Object> trigger = start("trigger", "WeeklyLoad");
			JDialog schedule = dialog("WeeklyLoad");
			// press only posts the click, so the next dialog call is what waits for the modal
			// dialog to appear.
			press(schedule, "Trigger Options...");
			JDialog options = dialog("Trigger Options");
			press(options, "New Time Event...");
			JDialog time = dialog("New Time Event");
			select(time, "Weekly");
			check(time, "Monday");
			press(time, "OK");
			press(options, "New File Event...");
			JDialog file = dialog("New File Event");
			type(file, JTextField.class, 0, "/tmp/SASApp/Data/ready.flag");
			select(file, "File exists");
			press(file, "OK");
			// Waiting until the file dialog has closed makes sure its OK was handled before the
			// options dialog is used again.
			gone(file);
			press(options, "OK");
			gone(options);
			// With both events selected, this choice makes the trigger an And group, as the
			// CombinationType checked below shows.
			check(schedule, "Run when all of the selected events occur");
			press(schedule, "OK");

			SchedulerResultSet result = (SchedulerResultSet) trigger.get(30, TimeUnit.SECONDS);
			// The result's message becomes the assertion text, so a refusal explains itself.
			assertEquals(1, result.getReturnValue(), result.getMessage());
		}
		finally {
			System.setOut(out);
			System.clearProperty("Debug");
		}
		String code = shown.toString("UTF-8");
		assertTrue(code.matches("(?s).*<TriggerEvents CombinationType=\"And\">.*</TriggerEvents>.*"), code);
		// A file-exists event is written as type 0, operator -1 and value 0.
		assertTrue(code.contains("Name=\"/tmp/SASApp/Data/ready.flag\" Type=\"0\" Operator=\"-1\" Value=\"0\""), code);
		assertTrue(code.contains("Schedule 'sasdemo:WeeklyLoad'"), code);
		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		// The flow is read back through a new object store, so the check sees what was kept rather
		// than what the console holds.
		TriggerEventInfo trigger = new DeployedFlow(MetaUtilities.getJFJob(flowId("WeeklyLoad"), store), store).getInfo().getTriggerEvent();
		assertTrue(trigger.getEvent() instanceof GroupingEventInfo, "the flow's trigger: " + trigger);
		assertEquals(2, ((GroupingEventInfo) trigger.getEvent()).getDependencies2().size());
	}

	@Test
	void aFileEventIsListedEditedAndDeletedAndAnEditedTimeEventListsItsNewTime() throws Exception {
		makeFlow("Watched");
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setProperty("Debug", "true");
		System.setOut(new PrintStream(shown, true, "UTF-8"));
		try {
			Future<Object> trigger = start("trigger", "Watched");
			JDialog schedule = dialog("Watched");
			press(schedule, "Trigger Options...");
			JDialog options = dialog("Trigger Options");
			// The first flag is added and renamed to b.flag through Edit..., while the second is
			// added and then removed with Delete, so only b.flag may remain.
			for (String flag : new String[] { "a.flag", "c.flag" }) {
				press(options, "New File Event...");
				JDialog file = dialog("New File Event");
				type(file, JTextField.class, 0, "/tmp/SASApp/Data/" + flag);
				select(file, "File exists");
				press(file, "OK");
				gone(file);
				press(options, flag.equals("a.flag") ? "Edit..." : "Delete");
				if (flag.equals("a.flag")) {
					JDialog edit = dialog("Edit File Event");
					type(edit, JTextField.class, 0, "/tmp/SASApp/Data/b.flag");
					press(edit, "OK");
					gone(edit);
				}
			}
			press(options, "New Time Event...");
			JDialog time = dialog("New Time Event");
			select(time, "Daily"); // a one-time event at 6:30 today is refused once that time is past
			select(time, "06");
			select(time, "30");
			press(time, "OK");
			gone(time);
			press(options, "Edit...");
			JDialog again = dialog("Edit Time Event");
			select(again, "07");
			select(again, "45");
			press(again, "OK");
			gone(again);
			// The list shows the file event first and the edited time event second, whose row ends
			// with the new time 7:45, without a leading zero.
			List<String> rows = rows(options);
			assertEquals("File /tmp/SASApp/Data/b.flag exists", rows.get(0));
			assertTrue(rows.size() == 2 && rows.get(1).endsWith(" at 7:45"), "the rows: " + rows);
			press(options, "OK");
			gone(options);
			check(schedule, "Run when all of the selected events occur");
			press(schedule, "OK");
			SchedulerResultSet result = (SchedulerResultSet) trigger.get(30, TimeUnit.SECONDS);
			assertEquals(1, result.getReturnValue(), result.getMessage());
		}
		finally {
			System.setOut(out);
			System.clearProperty("Debug");
		}
		String code = shown.toString("UTF-8");
		// The written trigger must carry b.flag and the 7:45 time and nothing of the deleted
		// c.flag.
		assertTrue(code.contains("Name=\"/tmp/SASApp/Data/b.flag\"") && code.contains("<time>7:45") && !code.contains("c.flag"), code);
		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		TriggerEventInfo trigger = new DeployedFlow(MetaUtilities.getJFJob(flowId("Watched"), store), store).getInfo().getTriggerEvent();
		assertTrue(trigger.generateXML().contains("/tmp/SASApp/Data/b.flag") && !trigger.generateXML().contains("c.flag"), trigger.generateXML());
	}

	@Test
	void twoProgramsDeployIntoANewDirectoryAndALaterRunRedeploysOneToAnother() throws Exception {
		// A new temporary directory holds both programs, and the metadata.store property points at
		// a path inside it.
		File dir = Files.createTempDirectory("programs").toFile();
		System.setProperty("metadata.store", new File(dir, "kept").getPath());
		File[] programs = { new File(dir, "extract_sales.sas"), new File(dir, "load_sales.sas") };
		for (File program : programs)
			Files.writeString(program.toPath(), "data _null_; put 'running'; run;\n");
		MdObjectStore store = MetaUtilities.getDefaultStore();
		// SASApp's own deployment directories are saved before the test adds one, so finally can
		// put them back.
		ServerComponent sasApp = MetaUtilities.getBatchServers(MetaUtilities.DATA_STEP_BATCH_SERVER, store, "A0000001." + REPOS).get(0);
		List<DirectoryInfo> ownDirectories = MetaUtilities.getDirectoryPaths(sasApp);
		try {
			Future<Object> deploy = start("deploy");
			JDialog dlg = dialog("Deploy Jobs");
			press(dlg, "New...");
			JDialog newDir = dialog("New Deployment Directory");
			type(newDir, JTextField.class, 0, "Sales Programs");
			type(newDir, JTextField.class, 1, dir.getPath());
			press(newDir, "OK");
			gone(newDir);
			press(dlg, "Browse...");
			// The chooser selects both program files at once and approves them through its own
			// methods on the event thread.
			JFileChooser chooser = find(dialog("Open"), JFileChooser.class, c -> true);
			SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFiles(programs); chooser.approveSelection(); });
			press(dlg, "OK");
			SchedulerResultSet deployed = (SchedulerResultSet) deploy.get(30, TimeUnit.SECONDS);
			assertEquals(1, deployed.getReturnValue(), deployed.getMessage());
			assertEquals(2, deployed.getSuccessCount());
			assertEquals("Sales Programs", job("extract_sales").getSourceDir().getName());
			assertEquals(dir.getPath(), job("load_sales").getSourceDir().getPath());

			// Assigned to m_run, so the dialog and message waits fail early when this later run
			// ends.
			Future<Object> redeploy = m_run = m_console.submit(() -> later("run", "redeploy", "load_sales"));
			JDialog again = dialog("Redeploy Jobs");
			select(again, "SASApp - SAS DATA Step Batch Server");
			select(again, "Deployed Programs");
			press(again, "OK");
			redeploy.get(30, TimeUnit.SECONDS);
			String redeployed = (String) later("source", "load_sales");
			// The redeployed job's source moves to the Deployed Programs directory, and its
			// command ends with -sysin on that path. extract_sales keeps the new directory.
			assertTrue(redeployed.matches("load_sales.sas /tmp/SASApp/Programs .* -sysin /tmp/SASApp/Programs/load_sales.sas"), redeployed);
			assertTrue(((String) later("source", "extract_sales")).startsWith("extract_sales.sas " + dir.getPath() + " "));
		}
		finally { // the metadata server is shared by the test run: SASApp gets back its own deployment directories
			System.clearProperty("metadata.store");
			MetaUtilities.updateSASAppServerDirectories(new SASAppServer(null, MetaUtilities.getServerContextID(sasApp), ownDirectories),
					store, "A0000001." + REPOS);
		}
	}

	@Test
	void aFlowOfTwoJobsWithADependencyCompletionAndEmailIsStored() throws Exception {
		makeFlow("Jobs");
		Future<Object> newflow = start("newflow");
		JDialog dlg = dialog("New Flow");
		type(dlg, JTextField.class, 0, "SalesFlow");
		pick(dlg, "Extract");
		pick(dlg, "Load");
		press(dlg, "OK");
		JDialog predecessor = dialog("Add Dependency");
		// Extract is named as the predecessor in the first Add Dependency dialog, and the second
		// dialog is accepted as it stands.
		select(predecessor, "Extract");
		press(predecessor, "OK");
		gone(predecessor);
		press(dialog("Add Dependency"), "OK");
		JDialog completion = dialog("Flow Completion");
		check(completion, "All of the selected jobs have finished");
		pick(completion, "Load");
		check(completion, "Sum of the exit codes of the jobs");
		press(completion, "OK");
		JDialog email = dialog("E-mail Notification");
		check(email, "Send e-mail notification");
		check(email, "When the flow ends");
		check(email, "Only on errors");
		type(email, JTextField.class, 0, "ops@localhost");
		press(email, "OK");
		// open returns a non-null result once the last dialog is accepted.
		assertNotNull(newflow.get(30, TimeUnit.SECONDS));

		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		FlowInfo flow = new DeployedFlow(MetaUtilities.getJFJob(flowId("SalesFlow"), store), store).getInfo();
		assertEquals(2, flow.getJobs().size());
		DisplayInfo load = flow.getJobs().stream().filter(j -> "Load".equals(j.getName())).findFirst().get();
		JobEventInfo dependency = (JobEventInfo) flow.getEvents(load).get(0);
		assertEquals("Extract", dependency.getJobInfo().getName());
		// The completion and e-mail choices made above come back as completion level 2 and
		// notification level 3.
		assertEquals(2, flow.completionLevel());
		assertEquals(List.of("Load"), flow.completionSelectedJobs());
		assertTrue(flow.isNotifyEmail());
		assertEquals(3, flow.emailNotificationLevel());
		assertEquals("ops@localhost", flow.emailAddress());
	}

	@Test
	void aLaterRunMakesAFlowInAChosenFolderAndAFollowingRunSchedulesIt() throws Exception {
		// The metadata.store property points at a new temporary path that makeFlow and the later
		// runs use; finally clears it.
		System.setProperty("metadata.store", Files.createTempDirectory("metadata").resolve("kept").toString());
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		try {
			makeFlow("Ledger");
			// The new flow is made in a separate class-loader run, and another such run reads it
			// back through stored.
			m_run = m_console.submit(() -> later("run", "newflow"));
			JDialog dlg = dialog("New Flow");
			type(dlg, JTextField.class, 0, "LedgerFlow");
			JList<?> available = find(dlg, JList.class, l -> item(l.getModel(), "Extract") != null);
			// Extract is only selected, not moved, so Properties... opens for it.
			SwingUtilities.invokeAndWait(() -> available.setSelectedValue(item(available.getModel(), "Extract"), false));
			press(dlg, "Properties...");
			JDialog properties = dialog("Properties of Extract");
			assertEquals("Extract", all(properties, JTextField.class, Component::isShowing).get(0).getText());
			// rows takes the first showing list, here the properties dialog's list of environment
			// variables.
			assertEquals(List.of(), rows(properties)); // its environment variables: none
			press(properties, "OK");
			gone(properties);
			pick(dlg, "Extract");
			pick(dlg, "Load");
			press(dlg, "Browse...");
			JDialog folders = dialog("Select a Folder");
			JTree tree = find(folders, JTree.class, t -> true);
			SwingUtilities.invokeAndWait(() -> {
				// Walks the whole tree depth first and selects each node shown as Flows. If there
				// are several, the last one found stays selected.
				for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					if (node.toString().equals("Flows")) // the folder as the tree shows it
						tree.setSelectionPath(new TreePath(node.getPath()));
				}
			});
			assertEquals("[FOLDERROOT, Foundation, Shared Data, Flows]", tree.getSelectionPath().toString()); // its root is hidden
			press(folders, "OK");
			gone(folders);
			press(dlg, "OK");
			JDialog predecessor = dialog("Add Dependency");
			press(predecessor, "OK");
			gone(predecessor);
			JDialog dependency = dialog("Add Dependency");
			type(dependency, JTextArea.class, 0, "after the extract");
			press(dependency, "OK");
			press(dialog("Flow Completion"), "Cancel");
			m_run.get(30, TimeUnit.SECONDS);
			// The location drops the tree's first two levels, so the path FOLDERROOT, Foundation,
			// Shared Data, Flows is stored as /Shared Data/Flows.
			assertEquals("/Shared Data/Flows after the extract", later("stored", "LedgerFlow"));

			System.setProperty("Debug", "true");
			System.setOut(new PrintStream(shown, true, "UTF-8"));
			// This run asks for a log-on before it shows the flow's schedule dialog.
			m_run = m_console.submit(() -> later("run", "trigger", "LedgerFlow"));
			JDialog login = dialog("Log On");
			type(login, JTextField.class, 0, USER);
			type(login, JPasswordField.class, 0, "secret");
			press(login, "OK");
			JDialog schedule = dialog("LedgerFlow");
			check(schedule, "Run now");
			press(schedule, "OK");
			m_run.get(30, TimeUnit.SECONDS);
		}
		finally {
			System.setOut(out);
			System.clearProperty("Debug");
			System.clearProperty("metadata.store");
		}
		// Run now schedules the flow under the user's name with a RunNow_ prefix, marked NOW.
		assertTrue(shown.toString("UTF-8").contains("Schedule 'sasdemo:RunNow_LedgerFlow' / NOW"), shown.toString("UTF-8"));
	}

	@Test
	void anEmptyFlowNameAnEmptyDirectoryNameAndAnEndBeforeTheStartAreRefused() throws Exception {
		// Each part starts a fresh console run, which replaces m_run, and closeAll ends it before
		// the next part starts.
		start("newflow");
		press(dialog("New Flow"), "OK");
		// Accepting with an empty name shows the invalid-name message that lists the refused
		// characters.
		assertEquals("The name is not valid. A name cannot contain these characters: " + MetaUtilities.INVALIDFLOWNAMECHARACTERS, message());
		closeAll();

		start("deploy");
		press(dialog("Deploy Jobs"), "New...");
		JDialog newDir = dialog("New Deployment Directory");
		type(newDir, JTextField.class, 1, "/tmp/SASApp/Sales");
		press(newDir, "OK");
		assertEquals("Enter a name for the deployment directory.", message());
		closeAll();

		makeFlow("Dated");
		start("trigger", "Dated");
		press(dialog("Dated"), "Trigger Options...");
		press(dialog("Trigger Options"), "New Time Event...");
		JDialog time = dialog("New Time Event");
		select(time, "Weekly");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The first showing box holding the year gets two years ahead and the second one year
		// ahead, which the dialog reads as an end before the start.
		select(time, String.valueOf(year + 2), 0);
		select(time, String.valueOf(year + 1), 1);
		press(time, "OK");
		assertEquals("The end date is before the start date.", message());
	}

	@Test
	void aStartDateMovedToFebruaryKeepsItsDayWithinTheMonth() throws Exception {
		makeFlow("Shifted");
		start("trigger", "Shifted");
		press(dialog("Shifted"), "Trigger Options...");
		press(dialog("Trigger Options"), "New Time Event...");
		JDialog time = dialog("New Time Event");
		select(time, "Weekly");
		select(time, "February", 0);
		// The day box is looked up among the month box's siblings. Its items must number
		// February's days in the current year, and its selection must be today's day capped at
		// that count: on the 30th in a common year, 28 items with 28 selected.
		JComboBox<?> month = all(time, JComboBox.class, b -> b.isShowing() && item(b.getModel(), "February") != null).get(0);
		JComboBox<?> day = all(month.getParent(), JComboBox.class, b -> item(b.getModel(), "1") != null).get(0);
		Calendar today = Calendar.getInstance();
		int days = new GregorianCalendar().isLeapYear(today.get(Calendar.YEAR)) ? 29 : 28;
		assertEquals(days, day.getItemCount());
		assertEquals(String.valueOf(Math.min(today.get(Calendar.DAY_OF_MONTH), days)), day.getSelectedItem());
	}

	@Test
	void aDependencyOnAnExitCodeThatIsNoNumberIsRefusedWithAMessage() throws Exception {
		makeFlow("Coded");
		start("newflow");
		JDialog dlg = dialog("New Flow");
		type(dlg, JTextField.class, 0, "CodedFlow");
		pick(dlg, "Extract");
		pick(dlg, "Load");
		press(dlg, "OK");
		JDialog predecessor = dialog("Add Dependency");
		press(predecessor, "OK");
		gone(predecessor);
		JDialog dependency = dialog("Add Dependency");
		// Choosing Exit code makes the dependency need a number, so the text "one" is refused.
		select(dependency, "Exit code");
		type(dependency, JTextField.class, 0, "one");
		press(dependency, "OK");
		assertEquals("Enter the return code.", message());
	}

	@Test
	void anUnknownFlowOrJobNameIsRefusedWithAMessageAndTheStartEnds() throws Exception {
		// Each refusal is shown in a message box and also ends open with an exception whose cause
		// carries the same text.
		for (String[] args : new String[][] { { "trigger", "NoSuchFlow" }, { "redeploy", "no_such_job" } }) {
			Future<Object> run = start(args);
			String refusal = "There is no " + (args[0].equals("trigger") ? "flow" : "job") + " named " + args[1] + ".";
			assertEquals(refusal, message());
			assertEquals(refusal, assertThrows(ExecutionException.class, () -> run.get(20, TimeUnit.SECONDS)).getCause().getMessage());
		}
	}

	// ----- the console's side: started on its own thread, its windows found and worked as a user would

	private static Future<Object> m_run;

	private Future<Object> start(String... args) {
		// Every start replaces m_run, which dialog, message and closeAll watch.
		return m_run = m_console.submit((Callable<Object>) () -> new ConsoleStart().open(args));
	}

	/** Waits for the showing dialog whose title starts with the text. */
	static JDialog dialog(String title) throws Exception {
		// Polls every 50 ms for up to 20 seconds. If the run ends first, the test fails with what
		// it returned, and on timeout the failure names the showing windows and their titles.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith(title))
					return (JDialog) window;
			if (m_run.isDone())
				fail("the console ended with " + m_run.get() + " before showing " + title);
		}
		List<String> titles = new ArrayList<String>();
		for (Window window : Window.getWindows())
			if (window.isShowing()) titles.add(window.getClass().getSimpleName() + ":" + (window instanceof JDialog ? ((JDialog) window).getTitle() : ""));
		// fail always throws, and its generic return type lets it stand as the return value.
		return fail("no dialog " + title + " showing, but " + titles);
	}

	static void gone(Window dialog) throws Exception {
		// Polls every 50 ms and fails after 20 seconds if the window still shows.
		for (long end = System.currentTimeMillis() + 20000; dialog.isShowing(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, "still showing: " + dialog);
	}

	/** Selects the item shown as the text in the (index-th) combo box that holds it. */
	static void select(Container root, String text, int... index) throws Exception {
		// Only showing boxes that hold the text are counted, so the index counts among those and
		// not among all boxes in the dialog.
		List<JComboBox> boxes = all(root, JComboBox.class, b -> b.isShowing() && item(b.getModel(), text) != null);
		JComboBox<?> box = boxes.get(index.length > 0 ? index[0] : 0);
		// The model's own item is set, not the text, since the box may hold objects whose string
		// form matches.
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item(box.getModel(), text)));
	}

	static Object item(ListModel<?> model, String text) {
		// Items match by String.valueOf, so any model object whose text equals the argument is
		// found; the method returns null when none is.
		for (int i = 0; i < model.getSize(); i++)
			if (text.equals(String.valueOf(model.getElementAt(i))))
				return model.getElementAt(i);
		return null;
	}

	/** Moves the job from the available jobs list to the selected ones. */
	static void pick(Container root, String job) throws Exception {
		JList<?> list = find(root, JList.class, l -> item(l.getModel(), job) != null);
		AbstractButton right = find(root, AbstractButton.class, b -> ">".equals(b.getText()));
		// Selection and the click on the > button run as one task on the event thread, so no other
		// event comes between them.
		SwingUtilities.invokeAndWait(() -> { list.setSelectedValue(item(list.getModel(), job), false); right.doClick(); });
	}

	/** A job of the metadata store, read afresh. */
	static JobInfo job(String name) throws Exception {
		// A new object store is created for each lookup.
		return MetaUtilities.getJobInfo(MetaUtilities.getJFJobByNameLocationRole(name, null, MetaUtilities.JOB_ROLE,
				MetaUtilities.TEMPLATE_FullFlowJobInfo, new MdFactoryImpl().createObjectStore(), "A0000001." + REPOS));
	}

	/** A later run: this class's static method called with its classes loaded afresh, so that the metadata stand-in reads what earlier runs kept. */
	static Object later(String method, String... args) throws Exception {
		// The class path entries become URLs for a loader whose parent is the platform loader.
		// This class, the console and their static state are therefore loaded anew instead of
		// shared with the current run.
		List<URL> path = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			path.add(new File(entry).toURI().toURL());
		Class<?> test = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()).loadClass(ConsoleStartTest.class.getName());
		Method call = test.getDeclaredMethod(method, String[].class);
		call.setAccessible(true);
		// args is cast to Object, so invoke passes it as the one String[] parameter rather than
		// spreading it into separate arguments.
		return call.invoke(null, (Object) args);
	}

	static Object run(String... args) throws Exception {
		// Called through later("run", ...) to start the console inside the fresh class loader.
		return new ConsoleStart().open(args);
	}

	/** A job's source file, its directory and its command. */
	static String source(String... name) throws Exception {
		JobInfo job = job(name[0]);
		return job.getSourceFile() + " " + job.getSourceDir().getPath() + " " + job.getCommandLine();
	}

	/** A flow's folder and the description of its dependency, as read from the store. */
	static String stored(String... name) throws Exception {
		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		FlowInfo flow = new DeployedFlow(MetaUtilities.getJFJob(flowId(name[0]), store), store).getInfo();
		// Expects a job named Load whose first event is a job event.
		DisplayInfo load = flow.getJobs().stream().filter(j -> "Load".equals(j.getName())).findFirst().get();
		return flow.getLocation() + " " + ((JobEventInfo) flow.getEvents(load).get(0)).getDescription();
	}

	/** Selects the check box or radio button with the text. */
	static void check(Container root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		SwingUtilities.invokeAndWait(() -> { if (!button.isSelected()) button.doClick(); });
	}

	/** A flow of two jobs in the metadata store, scheduled on the OS scheduling server, started manually. */
	static void makeFlow(String name) throws Exception {
		SchedulerServerInfo info = new SchedulerServerInfo("Operating System Services - localhost", SchedulerServerInfo.ClassID_OS);
		info.setId("A5000001.SS000001");
		Scheduler scheduler = MetaUtilities.getSchedulingServer(info, MetaUtilities.getDefaultStore());
		// The connection must succeed with return value 1 before the flow can be committed.
		assertEquals(1, scheduler.makeConnection(USER, new SealedString("secret")));
		BatchServerInfo batchServer = new BatchServerInfo("SASApp - Generic Batch Server", MetaUtilities.BATCHSERVER_GenericServerID);
		JobInfo extract = new JobInfo("Extract", null, batchServer);
		extract.setCommandLine("sh /tmp/extract.sh");
		JobInfo load = new JobInfo("Load", null, batchServer);
		load.setCommandLine("sh /tmp/load.sh");
		// A manual trigger, with Load depending on Extract through a job event, which the
		// dependency dialogs then offer.
		FlowInfo flow = new FlowInfo(name, new TriggerEventInfo("Manual", scheduler.getServerComponent(), "Manual"),
				Arrays.asList(extract, load), scheduler.getServerComponent());
		flow.addEvent(load, new JobEventInfo(extract, 0, 0, 0));
		// commitChanges must return true for the flow to be kept in the default store.
		assertTrue(new DeployedFlow(flow, scheduler, MetaUtilities.getDefaultStore(), REPOS).commitChanges());
	}

	/** The rows of the showing list, as they read. */
	static List<String> rows(Container root) {
		// Takes the first showing list in depth-first order.
		ListModel<?> model = find(root, JList.class, l -> true).getModel();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++)
			rows.add(String.valueOf(model.getElementAt(i)));
		return rows;
	}

	static String flowId(String name) throws Exception {
		// Looked up by name and flow role in a new object store, so a flow committed by another
		// run is found.
		return MetaUtilities.getJFJobByNameLocationRole(name, null, MetaUtilities.FLOW_ROLE,
				MetaUtilities.TEMPLATE_FullFlowInfo, new MdFactoryImpl().createObjectStore(), "A0000001." + REPOS).getId();
	}

	/** Waits for a message box (an option pane or MessageUtil's) and returns its message, closing it. */
	static String message() throws Exception {
		// Polls every 50 ms for up to 20 seconds. In each showing window it looks for an option
		// pane or, in a window class nested in MessageUtil, a text area.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = window.isShowing() ? all((Container) window, JOptionPane.class, p -> true) : List.of();
				List<JTextArea> texts = window.isShowing() && window.getClass().getEnclosingClass() == MessageUtil.class
						? all((Container) window, JTextArea.class, t -> true) : List.of();
				if (!panes.isEmpty() || !texts.isEmpty()) {
					// The option pane's message is used when both are found. The window is
					// disposed on the event thread before returning, so the next step sees it
					// closed.
					String text = panes.isEmpty() ? texts.get(0).getText() : String.valueOf(panes.get(0).getMessage());
					SwingUtilities.invokeAndWait(window::dispose);
					return text;
				}
			}
		}
		return fail("no message shown");
	}

	static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		// Searches depth first through all children, hidden ones included; filtering on isShowing
		// is left to the predicate.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type, test));
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Only showing components count, and the first in depth-first order is returned.
		List<T> found = all(root, type, c -> c.isShowing() && test.test(c));
		assertFalse(found.isEmpty(), "no " + type.getSimpleName() + " found");
		return found.get(0);
	}

	static void type(Container root, Class<? extends JTextComponent> type, int index, String text) throws Exception {
		// The index counts among the showing fields of that type, in depth-first order.
		JTextComponent field = all(root, type, Component::isShowing).get(index);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/** Presses the button with the text (later, as it may open a modal dialog). */
	static void press(Container root, String text) {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		assertNotNull(button);
		// invokeLater returns at once, so nothing here waits for the click; the next step must
		// wait with dialog, gone or message.
		SwingUtilities.invokeLater(button::doClick);
	}
}
