package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.FlowPFD;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class DeployedFlow implements Comparable<Object> {
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(DeployedFlow.class);

	private FlowInfo m_info = null;
	private String m_repos;
	private MdFactory m_factory = null;
	private MdObjectStore m_store = null;
	private Scheduler m_scheduler;

	public static FlowInfo getInfo(JFJob flow, MdObjectStore store,
			boolean displayOnly) throws RemoteException, MdException {
		try {
			// Construct the FlowInfo object for this flow and populate its data.
			SchedulerServerInfo scheduler = null;
			Scheduler schedulerServer = null;
			try {
				ServerComponent sc = (ServerComponent) flow
						.getComputeLocations().get(0);
				schedulerServer = MetaUtilities.getSchedulingServer(sc);
				scheduler = schedulerServer.getServerComponent();
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				scheduler = null;
			}

			if (displayOnly) {
				FlowInfo info = new FlowInfo(flow.getName(), null, scheduler);

				String pfddata = getPFD(flow);
				if ( pfddata != null ) {
					FlowPFD pfd = new FlowPFD(pfddata);
					info.setPFD(pfd);
				}
				info.setDescription(flow.getDesc());
				info.setId(flow.getFQID());
				Date d = getDateCreated(flow);
				if (d != null) {
					GregorianCalendar ccal = new GregorianCalendar();
					ccal.setTime(d);
					info.setCreationDateDataBinding(ccal);
				}
				d = getDateModified(flow,(TransformationActivity)flow.getJobActivities().get(0));
				if (d != null) {
					GregorianCalendar mcal = new GregorianCalendar();
					mcal.setTime(d);
					info.setModifiedDateDataBinding(mcal);
				}
				info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment(flow));
				info.setFlowSubmitted(isFlowSubmitted(flow),getScheduledUser(flow));

				Tree folder = getFolder(flow);
				if (folder != null) {
					info.setLocation(MetaUtilities.getFolderLocation(folder));
					info.setLocationId(folder.getId());
				}
				info.setDisplayOnly(displayOnly);
				return info;
			}

			TriggerEventInfo trigger = null;
			List<TriggerEventInfo> availableTriggers = new ArrayList<TriggerEventInfo>();
			List<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
			HashMap<DisplayInfo, DisplayInfo> events = new HashMap<DisplayInfo, DisplayInfo>();
			@SuppressWarnings("rawtypes")
			ArrayList deletelist = new ArrayList();

			trigger = getTriggerEvent(flow, availableTriggers, schedulerServer,
					store.getFactory());
			TransformationActivity activity = (TransformationActivity) flow
					.getJobActivities().get(0);
			Iterator<?> it = null;
			if (activity != null) {
				it = activity.getSteps().iterator();
			}
			JFJob jfjob = null;
			while (it != null && it.hasNext()) {
				TransformationStep step = (TransformationStep) it.next();
				if (step instanceof SyncStep) {
					if (step.getSuccessorDependencies().size() == 0
							&& step.getPredecessorDependencies().size() == 0) {
						try {
							Event event = (Event) step.getTriggeringEvents()
									.get(0);
							int numProperties = event.getProperties().size();

							if (numProperties == 0) {
								deletelist.add((Root) step);
							}
						} catch (RuntimeException e) {
							deletelist.add((Root) step);
						}
					}
				} else {
					jfjob = null;
					try {
						jfjob = (JFJob) step.getTransformations().get(0);

						if (step.getTransformRole().equalsIgnoreCase("JOB")) {
							BatchServerInfo batchserver = null;
							ServerComponent bs = CommandUtilities
									.getServerComponentForJob(jfjob);
							if (bs != null) {
								int operatingsystem = CommandUtilities
										.getTargetOSForBatchServer(bs);
								batchserver = new BatchServerInfo(bs.getName(),
										bs.getClassIdentifier(),
										operatingsystem);

								MetaUtilities.setBatchServerProperties(
										batchserver, bs);
							}

							// Construct the JobInfo object for this job

							JobInfo job = new JobInfo(jfjob.getName(),
									jfjob.getFQID(), batchserver);

							GregorianCalendar ccal = new GregorianCalendar();
							Date d = DeployedJob.getDateCreated(jfjob);
							if (d != null) {
								ccal.setTime(d);
								job.setCreationDateDataBinding(ccal);
							}
							GregorianCalendar mcal = new GregorianCalendar();
							d = DeployedJob.getDateModified(jfjob);
							if (d != null) {
								mcal.setTime(d);
								job.setModifiedDateDataBinding(mcal);
							}

							Tree folder = DeployedJob.getFolder(jfjob);
							if (folder != null) {
								job.setLocation(MetaUtilities
										.getFolderLocation(folder));
								job.setLocationId(folder.getId());
							}

							Job jobObj = jfjob.getAssociatedJob();
							DisplayInfo j = null;
							if (jobObj != null) {
								j = new DisplayInfo(jobObj.getName(), null,
										null);
								j.setId(jobObj.getId());
								job.setJob(j);
							}

							File source = DeployedJob.getSourceCode(jfjob);
							if (source != null) {
								String filename = source.getFileName();
								String fileext = source.getFileExtension();
								if (fileext != null && fileext.length() > 0) {
									filename += "." + fileext;
								}
								job.setSourceFile(filename);
								AssociationList dirs = source.getDirectories();
								if (dirs.size() != 0) {
									Directory dir = (Directory) dirs.get(0);
									job.setSourceDir(new DirectoryInfo(dir
											.getName(), dir.getDirectoryName()));
								}

								if (j != null) {
									String repos = "A0000001."
											+ jobObj.getId().substring(0, 8);
									job.setOriginalSourceFileDataBinding(DeployedJob
											.getSourceCodes(j, store, repos));
								}
							}

							File jcl = DeployedJob.getJCL(jfjob);
							if (jcl != null) {
								job.setRawCommandLine(CommandUtilities
										.getActualCommandLine(jfjob, flow
												.getName()));
								String jclname = jcl.getFileName();
								String jclext = jcl.getFileExtension();
								if (jclext != null && jclext.length() > 0) {
									jclname += "." + jclext;
								}
								String filepath = "";
								AssociationList dirs = jcl.getDirectories();
								if (dirs.size() != 0) {
									Directory dir = (Directory) dirs.get(0);
									filepath = dir.getDirectoryName();
								}
								job.setJCL(CommandUtilities
										.createFullPath(
												filepath,
												jclname,
												CommandUtilities
														.getTargetOSForBatchServer(bs)));
							}

							step.setName(JobEvent.getName(jfjob));
							
							String cmdOverride = DeployedJob.getCmdLineProperty(jfjob);
							if ( cmdOverride != null ) {
								job.setCommandLine(cmdOverride,false);
							} else {
								job.setCommandLine(CommandUtilities
										.getCommandLine(jfjob, flow.getName()),true);
							}

							job.setResponsiblePartyDataBinding(DeployedJob
									.getResponsiblePartyForDeployment(jfjob));
							job.setJobArgs(DeployedJob.getJobArgs(jfjob));
							job.setEncodedArgs(DeployedJob
									.getEncodedJobArgsProperty(jfjob));

							String schedulingDetails = DeployedJob
									.getSchedulingDetails(step);
							if (schedulingDetails != null
									&& schedulingDetails.length() > 0) {
								job.setSchedulerProperties(schedulingDetails);
							}
							String resources = DeployedJob
									.getResources(step);
							if (resources != null
									&& resources.length() > 0) {
								job.setSchedulerResources(resources);
							}
							String runas = DeployedJob
									.getRunAs(step);
							if (runas != null
									&& runas.length() > 0) {
								job.setUserId(runas);
							}
							
							job.setDisplayOnly(false);
							jobs.add(job);

							DisplayInfo elist = getComplexEvents(step, job
									.getName(), job.getId(), flow.getName(),
									schedulerServer, false);
							events.put(job, elist);

						} else if (step.getTransformRole().equalsIgnoreCase(
								"FLOW")) {
							SchedulerServerInfo scheduler2 = null;
							try {
								ServerComponent sc2 = (ServerComponent) flow
										.getComputeLocations().get(0);
								Scheduler s2 = MetaUtilities
										.getSchedulingServer(sc2);
								scheduler2 = s2.getServerComponent();
							} catch (ArrayIndexOutOfBoundsException aioobe) {
								scheduler2 = null;
							}
							JFJob subflow = (JFJob) step.getTransformations()
									.get(0);
							List availableTriggers2 = new ArrayList<TriggerEventInfo>();
							TriggerEventInfo trigger2 = getTriggerEvent(
									subflow, availableTriggers2,
									schedulerServer, store.getFactory());
							FlowInfo sflow = new FlowInfo(jfjob.getName(),
									trigger2, scheduler2);
							sflow.setId(jfjob.getId());
							jobs.add(sflow);

							/* Get the 'subflow' for more information. */
							sflow.setSchedulerQueue(getQueue(subflow));
							try {
								sflow.setJobDefaultEmailNotification(
										isJobDefaultNotifyEmail(subflow),
										getJobDefaultEmailNotificationLevel(subflow),
										getJobDefaultEmailAddress(subflow));
							} catch (SchedulerException se) {
								sflow.setJobDefaultEmailNotification(false, -1,
										"");
							}
							sflow
									.setJobDefaultPriority(getJobDefaultPriority(subflow));
							sflow
									.setJobDefaultEnvironmentVariables(getJobDefaultEnvironmentVariables(subflow));
							sflow.setJobDefaultExceptionHandlers(getJobDefaultExceptionHandlers(subflow));

							DisplayInfo elist = getComplexEvents(step, sflow
									.getName(), sflow.getId(), flow.getName(),
									schedulerServer, false);

							events.put(sflow, elist);
						} else {
							String role = jfjob.getTransformRole();
							if (role.compareTo("SCHEDULER_FLOW_DELETE") == 0
									|| role
											.compareTo("SCHEDULER_JOB_DELETE") == 0) {
								deletelist.add((Root) step);
							}
						}
					} catch (InvalidParameterException ex) {
						// Do nothing
					} catch (ArrayIndexOutOfBoundsException ex) {
						// Do nothing
					} catch (RuntimeException ex) {
						if (MetaUtilities.isDebug()) {
							ex.printStackTrace();
						}
					}
				}
			}
			if (deletelist.size() > 0) {
				try {
					store.getFactory().deleteMetadataObjects(
							(ArrayList<Root>) deletelist);
				} catch (Exception ex) {
					if (MetaUtilities.isDebug()) {
						ex.printStackTrace();
					}
				}
			}

			FlowInfo info = new FlowInfo(flow.getName(), trigger, jobs,
					scheduler);
			info.setDisplayOnly(displayOnly);
			info.setTriggerEventList(availableTriggers);
			Iterator<?> i = jobs.iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				if (obj instanceof JobInfo) {
					JobInfo job = (JobInfo) obj;
					AbstractEventInfo elist = (AbstractEventInfo) events
							.get(obj);
					info.addEvent(job, elist);

				} else if (obj instanceof FlowInfo) {
					FlowInfo sflow = (FlowInfo) obj;

					JobInfo jobinfo = new JobInfo(sflow.getName(), sflow
							.getId(), null);
					jobinfo.setDisplayOnly(true);
					AbstractEventInfo elist = (AbstractEventInfo) events
							.get(obj);
					info.addEvent(jobinfo, elist);

				}
			}
			String pfddata = getPFD(flow);
			if ( pfddata != null ) {
				FlowPFD pfd = new FlowPFD(pfddata);
				info.setPFD(pfd);
			}
			info.setDescription(flow.getDesc());
			info.setId(flow.getFQID());

			Date d = getDateCreated(flow);
			if (d != null) {
				GregorianCalendar ccal = new GregorianCalendar();
				ccal.setTime(d);
				info.setCreationDateDataBinding(ccal);
			}
			d = getDateModified(flow,(TransformationActivity)flow.getJobActivities().get(0));
			if (d != null) {
				GregorianCalendar mcal = new GregorianCalendar();
				mcal.setTime(d);
				info.setModifiedDateDataBinding(mcal);
			}
			info.setFlowSubmitted(isFlowSubmitted(flow),getScheduledUser(flow));
			info.setTriggerType(getTriggerType(flow));
			info.setScheduleDefinitionId(getScheduleDefinition(flow));
			info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment(flow));

			info.setSchedulerQueue(getQueue(flow));
			try {
				info.setEmailNotification(isNotifyEmail(flow),
						getEmailNotificationLevel(flow),
						getEmailAddress(flow));
			} catch (SchedulerException se) {
				info.setEmailNotification(false, -1, "");
			}
			try {
				info.setCompletion(hasAdvanceCompletion(flow),
						getCompletionLevel(flow),
						getCompletionSelectedJobs(flow));
				info.setEndBehaviorDataBinding(getEndbehavior(flow));
				info.setExitcodeBehaviorDataBinding(getExitcodebehavior(flow));

			} catch (SchedulerException se) {
				info.setCompletion(false, 0, null);
				info.setEndBehaviorDataBinding(0);
				info.setExitcodeBehaviorDataBinding(0);

			}
			info.setExclusive(hasExclusive(flow));
			info.setSaveLayout(saveLayout(flow));
			try {
				info.setJobDefaultEmailNotification(
						isJobDefaultNotifyEmail(flow),
						getJobDefaultEmailNotificationLevel(flow),
						getJobDefaultEmailAddress(flow));
			} catch (SchedulerException se) {
				info.setJobDefaultEmailNotification(false, -1, "");
			}
			info.setJobDefaultPriority(getJobDefaultPriority(flow));
			info
					.setJobDefaultEnvironmentVariables(getJobDefaultEnvironmentVariables(flow));
			info.setJobDefaultExceptionHandlers(getJobDefaultExceptionHandlers(flow));
			
			Tree folder = getFolder(flow);
			if (folder != null) {
				info.setLocation(MetaUtilities.getFolderLocation(folder));
				info.setLocationId(folder.getId());
			}

			return info;
		} catch (RuntimeException ex) {
			if (MetaUtilities.isDebug()) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	public boolean checkInfoAfterSelectingTriggers(FlowInfo flowinfo) throws SchedulerException {
		boolean changed = false;
		boolean updateInfo = m_info != null ? ! ((Object) m_info).equals(flowinfo) : false;
		try {
			SchedulerServerInfo schinfo = null;
			if (m_scheduler != null) {
				schinfo = m_scheduler.getServerComponent();
			}
			List<TriggerEventInfo> triggers = new ArrayList<TriggerEventInfo>();
			TriggerEventInfo trigger = getTriggerEventInfo(triggers, schinfo, false);
			/* First, check the trigger Event */
			List<TriggerEventInfo> list = flowinfo.getFlowTriggerEvents("Event");
			TriggerEventInfo trigger2 = flowinfo.getTriggerEvent();
			String id = (trigger != null && trigger.getId() != null) ? trigger.getId() : "unset";
			String id2 = (trigger2 != null && trigger2.getId() != null) ? trigger2.getId() : "missing";
			if ( id.compareTo(id2) != 0 ) {
				String type = flowinfo.getTriggerType();
				if ( type.compareTo("RunNow") != 0 ) {
					if ( type.compareTo("Manual") == 0 ) {
						/** No trigger required */
						if ( ! this.getTriggerType().equals("Manual") ) {
							/* Only set if different */
							TriggerEvent tevent = new TriggerEvent(m_scheduler, m_bundle.getString("DeployedFlow.Manual.txt"), "Manual");
							this.setTriggerEvent(tevent);
							trigger2 = tevent.getInfo();
							changed = true;
						}
					} else {
						if ( trigger2.getEvent() instanceof GroupingEventInfo ) {
							SyncStep step = setupTriggering(true);
							trigger2.setId(step.getId());
						}
						String reposID = "A0000001." + m_repos;
						TriggerEvent tevent = new TriggerEvent(trigger2, m_scheduler, m_store, reposID);
						this.setTriggerEvent(tevent);
						changed = true;
					}
				}
				/* replace the trigger object with the one created by the scheduler */
				if ( updateInfo ) {
					m_info.setTriggerEvent(trigger2);
				}
			}
			boolean listChanged = list.size() != triggers.size();
			if ( ! listChanged ) {
				for (int i=0;i<list.size();i++) {
					TriggerEventInfo t = list.get(i);
					String text = t.toString();
					boolean found = false;
					Iterator<TriggerEventInfo> it = triggers.iterator();
					while ( ! found && it.hasNext() ) {
						TriggerEventInfo te = it.next();
						if (te.toString().compareTo(text) == 0 ) {
							found = true;
						}
					}
					if ( ! found ) {
						listChanged = true;
						break;
					}
				}
			}
			if ( listChanged ) {
				/* Simplest to just regenerate everything */
				List<TriggerEvent> neoList = new ArrayList<TriggerEvent>();
				for (int i=0;i<list.size();i++) {
					TriggerEventInfo t = list.get(i);
					TriggerEvent tevent = new TriggerEvent(t, m_scheduler, m_store, m_repos);
					neoList.add(tevent);
					Event eventobj = tevent.getEvent();
					if (eventobj != null
							&& eventobj.getEventRole().compareToIgnoreCase(
									"TimeEvent") == 0) {
						TimeEvent temp = tevent.getTimeEvent();
						if (temp != null) {
							MetaUtilities.setStringProperty(eventobj, "Definition", m_factory, m_store,
							temp.generateDefinition());
							Property prop = MetaUtilities.setStringProperty(eventobj, "CalendarDefinition", m_factory,m_store, temp
							.generateCalendarDefinition());
							prop.setDesc(temp.getCalendarName());
						}
					}
				}
				this.setTriggerEventList(neoList);
				/* replace the list of trigger events object with the one created by the scheduler */
				if ( updateInfo ) {
					m_info.setTriggerEventList(flowinfo.getFlowTriggerEvents());
				}
				changed = true;
			} 
			return changed;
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
	
	public boolean updateInfoAfterScheduled(FlowInfo flowinfo) throws SchedulerException {
		boolean changed = false;
		boolean updateInfo = m_info != null ? ! ((Object) m_info).equals(flowinfo) : false;
		try {
			boolean scheduled = isFlowSubmitted();
			String username = this.getScheduledUser() != null ? this.getScheduledUser() : "";
			String username2 = flowinfo.getScheduledUser() != null ? flowinfo.getScheduledUser() : "";
			if ( scheduled != flowinfo.isFlowSubmitted() || username.compareTo(username2) != 0 ) {
				setFlowSubmitted(flowinfo.isFlowSubmitted(), username2);
				if ( updateInfo ) {
					m_info.setFlowSubmitted(flowinfo.isFlowSubmitted(), username2);
				}
				changed = true;
			}
			long id = this.getScheduleID();
			if ( id != flowinfo.getScheduleID() ) {
				this.setScheduleID(flowinfo.getScheduleID());
				if ( updateInfo ) {
					m_info.setScheduleID(flowinfo.getScheduleID());
				}
				changed = true;
			}
			String def = this.getScheduleDefinition();
			String newDef = (flowinfo.getScheduleDefinitionId() != null) ? flowinfo.getScheduleDefinitionId() : "NULLVALUE";
			if ( def.compareTo(newDef) != 0 ) {
				this.setScheduleDefinition(flowinfo.getScheduleDefinitionId());
				if ( updateInfo ) {
					m_info.setScheduleDefinitionId(flowinfo.getScheduleDefinitionId());
				}
				changed = true;
			}
			if ( ! changed ) {
				return true;
			}
			return commitChanges();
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
}
