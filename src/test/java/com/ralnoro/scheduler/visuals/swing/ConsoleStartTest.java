package com.ralnoro.scheduler.visuals.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.util.SasPasswordString;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console's screens opened from {@link ConsoleStart} on a real display (Xvfb), filled in through their
 * components and accepted with their OK buttons, on the stand-in metadata store and workspace server.
 */
class ConsoleStartTest {

	private static final String USER = "sasdemo";

	private static final String REPOS = "A5000001";

	private final ExecutorService m_console = Executors.newSingleThreadExecutor();

	@BeforeAll
	static void needsADisplay() {
		assertFalse(GraphicsEnvironment.isHeadless(),
				"The console tests open real windows: run them on a display, e.g. under Xvfb (Xvfb :99 & export DISPLAY=:99).");
	}

	@AfterEach
	void closeWindows() throws Exception {
		m_console.shutdownNow();
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}

	@Test
	void loginReturnsTheTypedUserAndPasswordToTheWorkspaceConnection() throws Exception {
		Future<Object> login = start("login");

		JDialog dlg = dialog("Log On");
		type(dlg, JTextField.class, 0, "sasdemo");
		type(dlg, JPasswordField.class, 0, "secret");
		press(dlg, "OK");

		IWorkspaceServer workspace = (IWorkspaceServer) login.get(20, TimeUnit.SECONDS);
		assertTrue(workspace.isConnected());
		assertEquals("sasdemo", workspace.getUsername());
		assertEquals("secret", SasPasswordString.decode(workspace.getPassword()));
	}

	@Test
	void aWeeklyTimeEventAndAFileEventScheduleAFlowOnBothWithAnd() throws Exception {
		makeFlow("WeeklyLoad");
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setProperty("Debug", "true");
		System.setOut(new PrintStream(shown, true, "UTF-8"));
		try {
			Future<Object> trigger = start("trigger", "WeeklyLoad");
			JDialog schedule = dialog("WeeklyLoad");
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
			dialogGone("New File Event");
			press(options, "OK");
			dialogGone("Trigger Options");
			check(schedule, "Run when all of the selected events occur");
			press(schedule, "OK");

			SchedulerResultSet result = (SchedulerResultSet) trigger.get(30, TimeUnit.SECONDS);
			assertEquals(1, result.getReturnValue(), result.getMessage());
		}
		finally {
			System.setOut(out);
			System.clearProperty("Debug");
		}
		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		DeployedFlow stored = new DeployedFlow(MetaUtilities.getJFJob(flowId("WeeklyLoad"), store), store);
		TriggerEventInfo trigger = stored.getTriggerEventInfo(new ArrayList<TriggerEventInfo>(), stored.getInfo().getScheduler());
		assertTrue(trigger.getEvent() instanceof GroupingEventInfo, "the flow's trigger: " + trigger);
		assertEquals(2, ((GroupingEventInfo) trigger.getEvent()).getDependencies2().size());
		String code = shown.toString("UTF-8");
		assertTrue(code.matches("(?s).*<TriggerEvents CombinationType=\"And\">.*</TriggerEvents>.*"), code);
		assertTrue(code.contains("Schedule 'sasdemo:WeeklyLoad'"), code);
	}

	// ----- the console's side: started on its own thread, its windows found and worked as a user would

	private static Future<Object> m_run;

	private Future<Object> start(String... args) {
		return m_run = m_console.submit((Callable<Object>) () -> new ConsoleStart().open(args));
	}

	/** Waits for the showing dialog whose title starts with the text. */
	static JDialog dialog(String title) throws Exception {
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
		return fail("no dialog " + title + " showing, but " + titles);
	}

	static void dialogGone(String title) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			boolean showing = false;
			for (Window window : Window.getWindows())
				showing |= window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith(title);
			if (!showing)
				return;
		}
		fail(title + " still showing");
	}

	/** Selects the item in the combo box that holds it. */
	static void select(Container root, Object item) throws Exception {
		JComboBox<?> box = find(root, JComboBox.class, b -> ((DefaultComboBoxModel<?>) b.getModel()).getIndexOf(item) >= 0);
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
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
		assertEquals(1, scheduler.makeConnection(USER, new SealedString("secret")));
		BatchServerInfo batchServer = new BatchServerInfo("SASApp - Generic Batch Server", MetaUtilities.BATCHSERVER_GenericServerID);
		JobInfo extract = new JobInfo("Extract", null, batchServer);
		extract.setCommandLine("sh /tmp/extract.sh");
		JobInfo load = new JobInfo("Load", null, batchServer);
		load.setCommandLine("sh /tmp/load.sh");
		FlowInfo flow = new FlowInfo(name, new TriggerEventInfo("Manual", scheduler.getServerComponent(), "Manual"),
				Arrays.asList(extract, load), scheduler.getServerComponent());
		flow.addEvent(load, new JobEventInfo(extract, 0, 0, 0));
		assertTrue(new DeployedFlow(flow, scheduler, MetaUtilities.getDefaultStore(), REPOS).commitChanges());
	}

	static String flowId(String name) throws Exception {
		return MetaUtilities.getJFJobByNameLocationRole(name, null, MetaUtilities.FLOW_ROLE,
				MetaUtilities.TEMPLATE_FullFlowInfo, new MdFactoryImpl().createObjectStore(), "A0000001." + REPOS).getId();
	}

	/** Waits for a message box and returns its message, closing it. */
	static String message() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = window.isShowing() ? all((Container) window, JOptionPane.class, p -> true) : List.of();
				if (!panes.isEmpty()) {
					String text = String.valueOf(panes.get(0).getMessage());
					SwingUtilities.invokeLater(window::dispose);
					return text;
				}
			}
		}
		return fail("no message shown");
	}

	static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type, test));
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, c -> c.isShowing() && test.test(c));
		assertFalse(found.isEmpty(), "no " + type.getSimpleName() + " found");
		return found.get(0);
	}

	static void type(Container root, Class<? extends JTextComponent> type, int index, String text) throws Exception {
		JTextComponent field = all(root, type, Component::isShowing).get(index);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/** Presses the button with the text (later, as it may open a modal dialog). */
	static void press(Container root, String text) {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		assertNotNull(button);
		SwingUtilities.invokeLater(button::doClick);
	}
}
