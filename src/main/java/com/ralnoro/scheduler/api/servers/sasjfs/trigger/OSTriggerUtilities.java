/*
 * Builds command lines for a flow orchestrator and for an OS trigger tool, picks the task
 * scheduler class for the running platform, fetches a password through JMSClientSupport, and
 * extracts time events from trigger lists. The COMMAND_ codes select which flags the two builders
 * append to a base command string. getTimeEventTriggers produces a List<TimeEventInfo>, which is
 * the type initScheduler takes. It drops file events and, for grouping events, keeps only the time
 * dependencies sorted out by parseTriggerTypes. Every method is static and keeps no state.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.ITaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.LinuxTaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.SunTaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.UnixTaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.WindowsTaskScheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.io.File;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Logger;

public class OSTriggerUtilities {
	/**
	 * Has spaces on both sides so it separates cleanly from the tokens around it.
	 * AbstractUNIXTaskScheduler.getFlowIdFromCtLine searches crontab lines for the same text in a
	 * local copy to recover a flow id, so the two must stay identical.
	 */
	public static final String EXECUTESTR = " -execute ";

	/**
	 * Codes 0 to 5 are the flow operations the two builders switch on. Codes 10 to 14 reach the
	 * default branch of both builders, which return the base command unchanged.
	 */
	public static final int COMMAND_UPDATE_PASSWORD = 0;
	public static final int COMMAND_SCHEDULE = 1;
	public static final int COMMAND_RESCHEDULE = 2;
	public static final int COMMAND_UNSCHEDULE = 3;
	public static final int COMMAND_EXECUTE = 4;
	public static final int COMMAND_SYNC_PASSWORD = 5;

	public static final int COMMAND_START = 10;
	public static final int COMMAND_STOP = 11;
	public static final int COMMAND_STATUS = 12;

	public static final int COMMAND_CLEAR_JMS_QUEUE = 13;
	public static final int COMMAND_RESTART = 14;

	/**
	 * Private routing codes used only by initScheduler's switch.
	 */
	private static final int TargetOS_Windows = 0;
	private static final int TargetOS_Linux = 1;
	private static final int TargetOS_Sun = 2;
	private static final int TargetOS_HP = 3;
	private static final int TargetOS_AIX = 4;

	/**
	 * Starts from flowOrchCmd and appends flags. For example, COMMAND_EXECUTE with "orch", flowId
	 * "F1", jmsUrl "u" and jmsClass null gives "orch -runNow -execute F1 -jmsUrl u".
	 * COMMAND_UPDATE_PASSWORD, COMMAND_UNSCHEDULE and any other code return flowOrchCmd alone.
	 */
	public static String buildFlowOrchestratorCommand(int cmdType,
			String flowOrchCmd, String flowId, String jmsUrl, String jmsClass) {
		StringBuffer buf = new StringBuffer();
		buf.append(flowOrchCmd);

		switch (cmdType) {
			case OSTriggerUtilities.COMMAND_UPDATE_PASSWORD:
				break;
			case OSTriggerUtilities.COMMAND_EXECUTE:
				buf.append(" -runNow");
				/* NO BREAK - Drop through to COMMAND_SCHEDULE */
			case OSTriggerUtilities.COMMAND_SCHEDULE:
			case OSTriggerUtilities.COMMAND_RESCHEDULE:
				buf.append(EXECUTESTR + flowId);
				// Both JMS options are optional here, and each is left out when its value is null.
				if (jmsUrl != null)
					buf.append(" -jmsUrl " + jmsUrl);
				if (jmsClass != null) {
					buf.append(" -jmsContextFactory " + jmsClass);
				}
				break;
			default:
				break;
		}
		return buf.toString();
	}

	/**
	 * Starts from osTriggerCmd. For example, COMMAND_EXECUTE with flowid "F1", command "c", jmsUrl
	 * "u", oscommand null and jmsClass null gives "trig -runNow -schedule F1 -command 'c' -jmsUrl
	 * u". COMMAND_SYNC_PASSWORD and unknown codes return the base command alone.
	 */
	public static String buildOSTriggerCommand(int cmdType, String flowid,
			String osTriggerCmd, String jmsUrl, String jmsClass,
			String command, String oscommand) {
		StringBuffer buf = new StringBuffer();
		buf.append(osTriggerCmd);

		switch (cmdType) {
			case OSTriggerUtilities.COMMAND_SYNC_PASSWORD:
				break;
			case OSTriggerUtilities.COMMAND_EXECUTE:
				buf.append(" -runNow");
				/* No break falls through to COMMAND_SCHEDULE */
			case OSTriggerUtilities.COMMAND_SCHEDULE:
				buf.append(" -schedule " + flowid);
				// The command is wrapped in single quotes so that it travels as one argument even
				// if it contains spaces.
				buf.append(" -command '" + command + "'");
				buf.append(" -jmsUrl " + jmsUrl);
				// The option is skipped when oscommand is null, empty, or the literal text "null".
				if (oscommand != null && !oscommand.isEmpty()
						&& !oscommand.equals("null")) {
					buf.append(" -osCommand " + oscommand);
				}
				if (jmsClass != null) {
					buf.append(" -jmsContextFactory " + jmsClass);
				}
				break;
			case OSTriggerUtilities.COMMAND_RESCHEDULE:
				buf.append(" -reschedule " + flowid);
				buf.append(" -command '" + command + "'");
				buf.append(" -jmsUrl " + jmsUrl);
				if (oscommand != null && !oscommand.isEmpty()
						&& !oscommand.equals("null")) {
					buf.append(" -osCommand " + oscommand);
				}
				if (jmsClass != null) {
					buf.append(" -jmsContextFactory " + jmsClass);
				}
				break;
			case OSTriggerUtilities.COMMAND_UNSCHEDULE:
				buf.append(" -unschedule " + flowid);
				buf.append(" -jmsUrl " + jmsUrl);
				if (oscommand != null && !oscommand.isEmpty()
						&& !oscommand.equals("null")) {
					buf.append(" -osCommand " + oscommand);
				}
				if (jmsClass != null) {
					buf.append(" -jmsContextFactory " + jmsClass);
				}
				break;
			default:
				break;
		}
		return buf.toString();
	}

	/**
	 * Tests the OS in a fixed order: Windows, Linux, SunOS, HP-UX, then AIX. If none matches, it
	 * falls back on the path separator, so osType always ends up as one of the five codes. Only
	 * the Windows scheduler receives the user and key. The Unix-family schedulers receive the
	 * logger instead, plus osCommandPath when it is non-null.
	 */
	public static ITaskScheduler initScheduler(List<TimeEventInfo> triggers,
			String command, String osCommandPath, String flowId, String user,
			SealedString key, Logger logger) {

		ITaskScheduler sch = null;

		int osType = -1;
		if (SystemUtils.IS_OS_WINDOWS) {
			osType = TargetOS_Windows;
		} else if (SystemUtils.IS_OS_LINUX) {
			osType = TargetOS_Linux;
		} else if (SystemUtils.IS_OS_SUN_OS) {
			osType = TargetOS_Sun;
		} else if (SystemUtils.IS_OS_HP_UX) {
			osType = TargetOS_HP;
		} else if (SystemUtils.IS_OS_AIX) {
			osType = TargetOS_AIX;
		} else {
			// Linux is the default...Most are and even MacOS uses "/" for path
			// separator.
			if (File.separatorChar == '/') {
				osType = TargetOS_Linux;
			} else {
				osType = TargetOS_Windows;
			}
		}

		switch (osType) {
			case TargetOS_Windows:
				sch = new WindowsTaskScheduler(triggers, command, flowId,
						user, key);
				break;
			case TargetOS_Linux:
				sch = new LinuxTaskScheduler(triggers, command, flowId,
						logger);
				if (osCommandPath != null) {
					sch = new LinuxTaskScheduler(osCommandPath, triggers,
							command, flowId, logger);
				} else {
					sch = new LinuxTaskScheduler(triggers, command, flowId,
							logger);
				}
				break;
			case TargetOS_Sun:
				if (osCommandPath != null) {
					sch = new SunTaskScheduler(osCommandPath, triggers,
							command, flowId, logger);
				} else {
					sch = new SunTaskScheduler(triggers, command, flowId,
							logger);
				}
				break;
			// HP and AIX use the generic UNIX scheduler
			case TargetOS_AIX:
			default:
				if (osCommandPath != null) {
					sch = new UnixTaskScheduler(osCommandPath, triggers,
							command, flowId, logger);
				} else {
					sch = new UnixTaskScheduler(triggers, command, flowId,
							logger);
				}
				break;
		}

		return sch;
	}

	/**
	 * Wraps the host in a SchedulerServerInfo, attached to a FlowInfo, because that is the form
	 * getAuthorizationToken takes. It falls back to the JVM's user.name when tuser is null or
	 * empty. It returns the password of the first credential, or null when the list is empty.
	 */
	public static char[] retrievePassword(String host, String tuser,
			OSTriggerClient client) {

		SchedulerServerInfo ssi = new SchedulerServerInfo();
		ssi.setJobExecutionProvider("Launcher");
		ssi.setRestApiPath("https://" + host + "/pathIsNotUsedHere");

		FlowInfo flowInfo = new FlowInfo();
		flowInfo.setScheduler(ssi);

		String user = tuser;
		if (user == null || user.isEmpty()) {
			user = System.getProperty("user.name");
		}
		List<PasswordAuthentication> creds = JMSClientSupport
				.getAuthorizationToken(flowInfo, user, client);
		if (creds.size() > 0) {
			PasswordAuthentication pa = creds.get(0);
			return pa.getPassword();
		}

		return null;
	}

	/**
	 * Flattens the time events of every trigger, in order. A null list gives an empty result, and
	 * triggers that yield null (file events) add nothing.
	 */
	public static List<TimeEventInfo> getTimeEventTriggers(List<TriggerEventInfo> triggers) {
		List<TimeEventInfo> list = new ArrayList<TimeEventInfo>();

		if (triggers != null) {

			for (TriggerEventInfo trigger : triggers) {

				List<TimeEventInfo> l = getTimeEventTriggers(trigger);

				if (l != null) {
					list.addAll(l);
				}
			}
		}

		return list;
	}

	/**
	 * A file event returns null rather than an empty list, which the list overload treats as
	 * nothing to add. A time event returns a one-element list. A grouping event returns its time
	 * dependencies only when its event type is 1; otherwise it prints a message and returns an
	 * empty list. Any other event kind also gives an empty list.
	 */
	public static List<TimeEventInfo> getTimeEventTriggers(TriggerEventInfo trigger) {
		List<TimeEventInfo> list = new ArrayList<TimeEventInfo>();

		AbstractEventInfo event = trigger.getEvent();

		if (event instanceof FileEventInfo) {
			// File events are not handled by the OS scheduler
			return null;
		} else if (event instanceof TimeEventInfo) {
			list.add((TimeEventInfo) event);
			return list;
		} else if (event instanceof GroupingEventInfo) {
			GroupingEventInfo gate = (GroupingEventInfo) event;
			List<AbstractEventInfo>[] lists = parseTriggerTypes(gate);

			// Event type 1: at least one trigger must be true
			if (gate.getEventType() == 1) {
				// Index 1 is the time list built by parseTriggerTypes, so every element can be
				// cast to TimeEventInfo.
				List<AbstractEventInfo> time = lists[1];
				Iterator<AbstractEventInfo> it = time.iterator();
				while (it.hasNext()) {
					TimeEventInfo info = (TimeEventInfo) it.next();
					list.add(info);
				}
			} else {
				System.err.println("All time events true is not supported.");
			}
			return list;
		}
		return list;
	}

	/**
	 * Splits the grouping's dependencies by kind, keeping their order: index 0 holds file events
	 * and index 1 holds time events. Dependencies of any other kind appear in neither list.
	 */
	@SuppressWarnings("unchecked")
	public static List<AbstractEventInfo>[] parseTriggerTypes(
			GroupingEventInfo gate) {
		List<AbstractEventInfo>[] list = new ArrayList[2];
		List<AbstractEventInfo> file = new ArrayList<AbstractEventInfo>();
		List<AbstractEventInfo> time = new ArrayList<AbstractEventInfo>();
		list[0] = file;
		list[1] = time;

		List<AbstractEventInfo> triggers = gate.getDependencies2();
		int numTriggers = triggers.size();
		for (int x = 0; x < numTriggers; x++) {
			AbstractEventInfo t = triggers.get(x);
			if (t instanceof TimeEventInfo) {
				time.add(t);
			} else if (t instanceof FileEventInfo) {
				file.add(t);
			}
		}

		return list;
	}
}
