package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.FlowPFD;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.CurrentPackage.NoContext;

public class DeployedFlow implements Comparable<Object> {

	private JFJob m_flow;
	private FlowInfo m_info = null;
	private TransformationActivity m_activity;
	private String m_repos;

	private MdFactory m_factory = null;
	private MdObjectStore m_store = null;

	private Scheduler m_scheduler;

	private List<Object> m_jobs = new ArrayList<Object>();

	private int m_errorFlag = 0;
	
	private void initializeFromInfo(FlowInfo flowinfo, Scheduler scheduler)
			throws MdException, IllegalArgumentException, RemoteException,
			SchedulerException {

		try {

			// Repository-qualified id prefix used for metadata lookups.
			String reposID = "A0000001." + m_repos;

			// Holds job name info in case it is needed.
			HashMap<String, String> jobsMap = null;

			// Is this flow an update to an existing FlowInfo?
			String fqid = flowinfo.getId();
			if (fqid != null && fqid.trim().length() > 0) {
				// Update an Existing Flow.
				if (MetaUtilities.isDebug()) {
					System.out.println("DEPLOYEDFLOW: Updating the flow.");
				}

				// Fetch the FlowJFJob
				m_flow = MetaUtilities
						.getJFJob(
								fqid,
								"<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/>"
										+ "<Properties/><Trees/><Steps/><AssociatedJob/><SourceCode/>"
										+ "<SourceSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity>"
										+ "<SyncStep><SuccessorDependencies/><PredecessorDependencies/>"
										+ "<TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event>"
										+ "<TransformationStep><Properties/><SuccessorDependencies/>"
										+ "<PredecessorDependencies/><Transformations/></TransformationStep></Templates>",
								m_store, reposID);

				// Get the m_activity for later use.
				m_activity = (TransformationActivity) m_flow.getJobActivities()
						.get(0);

				// Get the names and ids of existing jobs in the tree. For now
				// assume that names will be unique.
				jobsMap = getJobNamesList();

				// Drop the event mapping and all the jobs, we'll add them back
				// in during the update.

				// Remove all flow events associated with this flow.
				deleteFlowEvents(m_flow, m_activity, false);

				// Clean out the activity steps, they will be recreated when
				// added back into the updated flow.
				m_activity.getSteps().clear();

				// Clear the old job list.
				m_jobs.clear();

				// Remove any triggering currently associated with this flow.
				clearTriggerEvent();

				// Get the server component, we'll need this when adding the
				// jobs back. If the component fails to be found, we leave
				// it blank, process what we can, and flag the missing server.
				if (scheduler == null) {

					// No server was set, try to recover from the metadata.
					try {
						// get the server from the existing flow
						ServerComponent scomponent = (ServerComponent) m_flow
								.getComputeLocations().get(0);
						setScheduleServer(MetaUtilities
								.getSchedulingServer(scomponent));
					} catch (ArrayIndexOutOfBoundsException ex) {
						// Couldn't find the server. Set the scheduler to null
						// and flag the missing server.
						m_scheduler = null;
						m_errorFlag |= 1;
					}
				} else {
					setScheduleServer(scheduler);
				}

				// Update the schedule id.
				setScheduleID(flowinfo.getScheduleID());

				// Update the schedule definition.
				setScheduleDefinition(flowinfo.getScheduleDefinitionId());

			} else {

				// This is a new flow.

				// Scheduler
				m_scheduler = scheduler;

				// Flow Name
				String name = flowinfo.getName();
				try {
					validateFlowname(name, m_scheduler);

				} catch (IllegalArgumentException ex) {
					throw ex;
				}

			}

			// Add the Folder Reference
			try {
				Tree folder = MetaUtilities.getFolder(flowinfo.getLocation(),
						m_store, m_repos);
				setFolder(folder);
			} catch (NotFound nf) {
				m_factory.getUtil().printOutputln(nf.getLocalizedMessage());
			} catch (NoContext e) {
				m_factory.getUtil().printOutputln(e.getLocalizedMessage());
			}

			// Get the trigger events.
			// First see if there are any saved events.
			Iterator<?> it = flowinfo.getFlowTriggerEvents("Event").iterator();
			List<TriggerEvent> triggers = new Vector<TriggerEvent>();
			while (it.hasNext()) {
				try {
					TriggerEventInfo tei = (TriggerEventInfo) it.next();
					TriggerEvent te = new TriggerEvent(tei, m_scheduler,
							m_store, reposID);
					Event eventobj = te.getEvent();
					if (eventobj != null
							&& eventobj.getEventRole().compareToIgnoreCase(
									"TimeEvent") == 0) {
						TimeEvent temp = te.getTimeEvent();
						if (temp != null) {
							// After building the time event then set the
							// definition and calendar definition string
							// properties
							MetaUtilities.setStringProperty(eventobj,
									"Definition",
									m_factory, m_store, temp.generateDefinition());
							Property prop = MetaUtilities.setStringProperty(
									eventobj,
									"CalendarDefinition",
									m_factory, m_store,
									temp.generateCalendarDefinition());
							// add the calendar name to the desc.
							prop.setDesc(temp.getCalendarName());
						}
					}
					triggers.add(te);
				} catch (SchedulerException se) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + se.toString() + "\n"
									+ se.getStackTrace()[0].toString() + "\n"
									+ se.getStackTrace()[1].toString() + "\n");
				} catch (RuntimeException rte) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n"
									+ rte.getStackTrace()[1].toString() + "\n");
				}
			}

			// Get the Triggered Event property.
			TriggerEventInfo trei = flowinfo.getTriggerEvent();
			TriggerEvent te = null;
			if (triggers.size() > 0) {
				setTriggerEventList(triggers);
			} else if (trei != null) {
				try {
					// Event condition
					DisplayInfo d = trei.getEvent();

					if (d instanceof GroupingEventInfo) {
						GroupingEventInfo gei = (GroupingEventInfo) d;
						Iterator<AbstractEventInfo> iter = gei
								.getDependencies2().iterator();
						while (iter.hasNext()) {
							DisplayInfo di = iter.next();
							// we need to set the trigger event for each
							// of the dependencies.
							if (di instanceof TimeEventInfo) {
								TriggerEventInfo trigger = new TriggerEventInfo(
										(TimeEventInfo) di, m_scheduler
												.getServerComponent());
								TriggerEvent tre = new TriggerEvent(trigger,
										m_scheduler, m_store, reposID);
								triggers.add(tre);
							} else if (di instanceof FileEventInfo) {
								TriggerEventInfo trigger = new TriggerEventInfo(
										(FileEventInfo) di, m_scheduler
												.getServerComponent());
								TriggerEvent tre = new TriggerEvent(trigger,
										m_scheduler, m_store, reposID);
								triggers.add(tre);
							}
						}
					} else {
						// A single event, build its trigger directly.
						te = new TriggerEvent(trei, m_scheduler, m_store,
								reposID);
						triggers.add(te);
					}

				} catch (SchedulerException se) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + se.toString() + "\n"
									+ se.getStackTrace()[0].toString() + "\n"
									+ se.getStackTrace()[1].toString() + "\n");
				} catch (RuntimeException rte) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n"
									+ rte.getStackTrace()[1].toString() + "\n");
				}
			}
			if (trei != null) {
				// If there is a triggered event
				try {
					if (trei.getEvent() instanceof GroupingEventInfo) {
						// make sure a sync step is setup for GroupingEventInfo
						// and record its id on the current TriggerEvent as well
						SyncStep step = setupTriggering(true);
						trei.setId(step.getId());
					}
					if (te == null) {
						te = new TriggerEvent(trei, m_scheduler, m_store,
								reposID);
					}

					Event eventobj = te.getEvent();
					if (eventobj != null
							&& eventobj.getEventRole().compareToIgnoreCase(
									"TimeEvent") == 0) {
						TimeEvent temp = te.getTimeEvent();
						if (temp != null) {

							// After building the time event then set the definition
							// and calendar definition string properties
							MetaUtilities.setStringProperty(eventobj,
									"Definition",
									m_factory, m_store, temp.generateDefinition());
							Property prop = MetaUtilities.setStringProperty(
									eventobj,
									"CalendarDefinition",
									m_factory, m_store,
									temp.generateCalendarDefinition());
							// add the calendar name to the desc.
							prop.setDesc(temp.getCalendarName());
						}
					}
					// now set the triggering event
					setTriggerEvent(te);
				} catch (SchedulerException se) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + se.toString() + "\n"
									+ se.getStackTrace()[0].toString() + "\n"
									+ se.getStackTrace()[1].toString() + "\n");
				} catch (RuntimeException rte) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n"
									+ rte.getStackTrace()[1].toString() + "\n");
				}

			}

			// Get an iterator for the jobs that are defined in the flow
			List<DisplayInfo> jobs = flowinfo.getJobs();
			if (jobs != null) {
				List<DisplayInfo> copyJobs = new ArrayList<DisplayInfo>();
				// copyJobs is a copy of the jobs list so we don't lose track of
				// the original jobs in the flow.
				copyJobs.addAll(jobs);
				
				// need to assign ids for DeployedJob identified by Name
				
				Iterator<?> i = copyJobs.iterator();
				ArrayList<Object> djobs = new ArrayList<Object>();

				// This section will process all of the jobs and build steps
				// workflow, both Jobs and Flows will be processed for this
				// step. When all of the steps are in place we revisit the
				// list and process the conditions.
				while (i.hasNext()) {

					// Get the next job from the iteration
					DisplayInfo jinfo = (DisplayInfo) i.next();

					if (jobsMap != null && jobsMap.containsKey(jinfo.getName())) {
						String jobid = jobsMap.get(jinfo.getName());
						jinfo.setId(jobid);
					}
					if (jinfo instanceof JobInfo) {

						// We have a Job here.
						JobInfo jobinfo = (JobInfo) jinfo;

						if (jobinfo.isSubflow()) {
							// this is a SubFlow of this Flow

							// Retrieve the JFJob using the
							// information from the FlowInfo
							JFJob sf_jfjob = MetaUtilities.getJFJob(
									jobinfo.getId(), m_store, reposID);

							// Create a DeployedFlow
							DeployedFlow sflow = new DeployedFlow(sf_jfjob,
									m_store);

							// Now add the Sub-Flow transformation to
							// the current Jobflow
							addSubFlowToFlow(sflow, m_activity, m_jobs,
									m_factory, m_store, m_repos);

							// Add the deployed flow to a list for
							// the next iteration of the process.
							djobs.add(sflow);
							
							flowinfo.convertJobInfoToFlowInfo(jobinfo, sflow.getInfo());

						} else {

							// Build a DeployedJob
							DeployedJob job = new DeployedJob(jobinfo,
									getName(), m_store, m_repos);

							// now add the job
							TransformationStep step = addJobToFlow(job,
									m_activity, m_jobs, m_factory, m_store,
									m_repos);

							// Handle job specific overrides.

							// Command String Overrides.
							String jobcmd = jobinfo.getCommandLine();
							jobcmd = job.replaceCommandLineArgs(jobcmd);
							String cmdline = CommandUtilities.getCommandLine(
									job.getDeployedJobObject(),
									flowinfo.getName());
							if (jobcmd != null && jobcmd.compareTo(cmdline) != 0) {
								// Set the updated command line.
								DeployedJob.setCmdLineProperty(step, jobcmd);
							}

							// Scheduler Specific Overrides
							if (jobinfo.getSchedulerProperties() != null) {
								String details = jobinfo
										.getSchedulerProperties();
								// Update or add the scheduler properties.
								DeployedJob.setSchedulingDetails(step, details);
							} else {
								DeployedJob.clearSchedulingDetails(step);
							}
							if (jobinfo.getSchedulerResources() != null) {
								String expression = jobinfo
										.getSchedulerResources();
								// Update or add the scheduler resources.
								DeployedJob.setResources(step, expression);
							} else {
								DeployedJob.clearResources(step);
							}
							if (jobinfo.getUserId() != null) {
								String runas = jobinfo.getUserId();
								DeployedJob.setRunAs(step, runas);
							} else {
								DeployedJob.clearRunAs(step);
							}
							// Add the job
							djobs.add(job);

						}
					} else if (jinfo instanceof FlowInfo) {
						// A nested flow.

						FlowInfo finfo = (FlowInfo) jinfo;
						DeployedFlow sflow = null;

						if (finfo.getId() != null) {

							// Retrieve the JFJob using the
							// information from the nested FlowInfo
							JFJob jfjob = MetaUtilities.getJFJob(
									finfo.getId(), m_store, reposID);

							// Create a Deployed Flow from the JFJob.
							sflow = new DeployedFlow(jfjob, m_store);

						} else {
							// Create a brand new sub-Flow based on the
							// nested FlowInfo.
							sflow = new DeployedFlow(finfo, m_store, m_repos);
						}

						// Now we add the sub-Flow stuff
						// to the current Jobflow
						addSubFlowToFlow(sflow, m_activity, m_jobs, m_factory,
								m_store, m_repos);
						// Add the Flow to the list of potential predecessors
						// for later dependency checks.
						djobs.add(sflow);
					}

				}

				// Now process the dependencies. Because we already walked the
				// list and built back job references we can just go back and
				// assume the list of jobs will be in the same order.
				i = jobs.iterator();
				int count = 0;
				while (i.hasNext()) {

					// Get the next job from the iteration
					DisplayInfo jobinfo = (DisplayInfo) i.next();
					// Get the next deployed object
					Object object = djobs.get(count++);
					// Set a pointer for the EventInfo;
					DisplayInfo info = null;

					if (jobinfo instanceof JobInfo) {
						info = flowinfo.getEvent((JobInfo) jobinfo);

						processFlowEventInfo(flowinfo, info,
								(DeployedJob) object, djobs);

					} else if (jobinfo instanceof FlowInfo) {
						info = flowinfo.getEvent((FlowInfo) jobinfo);
						processFlowEventInfo(flowinfo, info,
								(DeployedFlow) object, djobs);
					}

				}
			}

			// Set any PFD(s)
			FlowPFD pfd = flowinfo.getPFD();
			if (pfd != null) {
				setPFD(pfd);
			}

			setDescription(flowinfo.getDescription());
			setFlowSubmitted(flowinfo.isFlowSubmitted(),
					flowinfo.getScheduledUser());
			setTriggerProperty(flowinfo.getTriggerType());
			setScheduleDefinition(flowinfo.getScheduleDefinitionId());
			setResponsiblePartyForDeployment(flowinfo
					.getResponsiblePartyDataBinding());

			setEmailNotification(flowinfo.isNotifyEmail(),
					flowinfo.emailNotificationLevel(), flowinfo.emailAddress());
			setCompletion(flowinfo.hasAdvanceCompletion(),
					flowinfo.completionLevel(), flowinfo.completionSelectedJobs());

			// If no end behavior was given, set a default when none is stored
			try{
				setEndBehavior(flowinfo.getEndBehaviorDataBinding().intValue());
			}catch (NullPointerException npe) {
				if (getEndbehavior() == 0)
					setEndBehavior(1);
			}			
			try{
				setExitcodeBehavior(flowinfo.getExitcodeBehaviorDataBinding().intValue());
			}catch (NullPointerException npe) {
				if (getExitcodebehavior() == 0)
					setExitcodeBehavior(2);
			}

			setExclusive(flowinfo.hasExclusive());
			setSaveLayout(flowinfo.saveLayout());
			
			setQueue(jobs, flowinfo.getSchedulerQueue());

			setJobDefaultEmailNotification(jobs,
					flowinfo.isJobDefaultNotifyEmail(),
					flowinfo.jobDefaultEmailNotificationLevel(),
					flowinfo.jobDefaultEmailAddress());

			setJobDefaultPriority(jobs, flowinfo.getJobDefaultPriority());

			setJobDefaultEnvironmentVariables(jobs, flowinfo.getJobDefaultEnvironmentVariables());

			setJobDefaultExceptionHandlers(jobs, flowinfo.getJobDefaultExceptionHandlers());

			// we modified data of jobs and/or sub flows in the flow
			m_info = flowinfo;

		} catch (RuntimeException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
			throw e;
		} catch (Exception e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		}
	}

}
