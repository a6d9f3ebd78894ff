/*
 * Adapts a deployed flow's JFJob to the generic Metadata services: it reports type, name and dates
 * from the job, upgrades the job's usage version after placing it in a folder, and exposes the
 * flow's file-event paths as editable "FilePath" substitution properties.
 * getSubstitutionProperties lists the paths, and setSubstitutionProperties writes edited paths
 * back event by event, then commits the job once with updateMetadataAll if anything changed. The
 * private checkFileEvents helpers group the flow's file events by file name, so events that share
 * a path can be edited together with one indexed value.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.FolderUtil;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.util.UpgradeInterface;
import com.ralnoro.storage.editableproperties.LocalizableProperties;
import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.storage.editableproperties.SubstitutionProperties;
import com.ralnoro.storage.editableproperties.UnexpectedSubstitutionException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class DeployedFlowSmartObject extends Metadata implements LocalizableProperties, UpgradeInterface, SubstitutionProperties {

	private static final ResourceBundle m_bundle = MetaUtilities
			.getMyResourceBundle(DeployedFlowSmartObject.class);

	private static final long serialVersionUID = 1L;

	public static final UsageVersion OLDEST_VERSION = new UsageVersion(1, 0);

	public static final UsageVersion CURRENT_VERSION = new UsageVersion(2, 0);

	/**
	 * The wrapped deployed flow; only the one-argument constructor sets it, so it stays null when
	 * the no-argument constructor is used.
	 */
	private JFJob m_jfjob;

	public DeployedFlowSmartObject() throws RemoteException {
		super(DeployedFlowSmartObject.class);
	}

	public DeployedFlowSmartObject(Object o) throws RemoteException {
		super(o, DeployedFlowSmartObject.class);
		// The superclass constructor has already run with o before this check, so a non-JFJob
		// argument fails here with a localized IllegalArgumentException naming its class.
		if (!(o instanceof JFJob))
			throw new IllegalArgumentException(MetaUtilities.messageString(m_bundle
					.getString("DeployedFlowSmartObject.badctorobject.msg.fmt"), o
					.getClass().getName()));
		// Registers OLDEST_VERSION and CURRENT_VERSION with the superclass before the job is
		// stored.
		setCompatibility(OLDEST_VERSION, CURRENT_VERSION);
		m_jfjob = (JFJob) o;
	}

	public String getType() throws RemoteException {
		return "DeployedFlow";
	}

	public Date getCreateDate() throws ServiceException, RemoteException {
		// The date kept on the deployed flow wins; the superclass date is used only when that is
		// null.
		Date d = DeployedFlow.getDateCreated(m_jfjob);
		if (d == null)
			d = super.getCreateDate();
		return d;
	}

	public Date getModifyDate() throws ServiceException, RemoteException {
		// Same fallback as getCreateDate; the second argument to getDateModified is passed as
		// null.
		Date d = DeployedFlow.getDateModified(m_jfjob,null);
		if (d == null)
			d = super.getModifyDate();
		return d;
	}

	public String getName() throws RemoteException {
		return DeployedFlow.getName(m_jfjob);
	}

	public PropertyList getLocalizableProperties() {
		return getDefaultLocalizableProperties();
	}

	public void setLocalizableProperties(PropertyMap map) {
		setDefaultLocalizableProperties(map);
	}

	public void upgradeFromPreviousVersion() throws ServiceException,
			RemoteException {
		// A missing parent, or the ungrouped folder, is replaced with a shared data folder built
		// for this object, and the name is then checked against that folder.
		FolderInterface targetFolder = getParent();
		if (targetFolder == null
				|| FolderUtil.isDIStudioUngroupedFolder(targetFolder)) {
			targetFolder = FolderUtil.makeSharedDataFolder(this);
		}
		validateNameAndFolder(targetFolder);
		// The new usage version is written only after validateNameAndFolder returns, so a throw
		// there leaves the job's version unchanged.
		m_jfjob.setUsageVersion("2000000.0");
	}

	public PropertyList getSubstitutionProperties()
			throws UnexpectedSubstitutionException {
		PropertyList list = new PropertyList();
		try {
			List<FileEventInfo> fileevents = DeployedFlow.getFileEvents(m_jfjob,true);
			// A flow with no file events yields an empty list.
			if (fileevents != null && fileevents.size() > 0) {
				for (int i = 0; i < fileevents.size(); i++) {
					FileEventInfo fevent = (FileEventInfo) fileevents.get(i);
					String filename = fevent.getFileName();
					// Exactly one event yields a plain "FilePath" property; two or more yield
					// indexed ones starting at 1, so three events give FilePath 1, 2 and 3 in list
					// order.
					if( i == 0 && fileevents.size() == 1){
						list.addProperty("FilePath", filename);
					}
					else{
						list.addProperty("FilePath", i+1, filename);
					}
				}
			}
			return list;
		} catch (MdException e) {
			// Metadata and remote failures are both wrapped, so callers only see
			// UnexpectedSubstitutionException.
			throw new UnexpectedSubstitutionException(e);
		} catch (RemoteException e) {
			throw new UnexpectedSubstitutionException(e);
		}
	}

	/**
	 * Sets the substitution properties for a deployed flow.  Only 'FilePath' values will be updated.
	 * Also note that if there are multiple file events that all share the same file event value, then
	 * the filepath value should be indexed, such as -> "FilePath", 1, "/path/to/myfile1.txt"
	 * Or else they will all get updated to the last substitution property value.
	 * 
	 * Example: 
	 * PropertyList proplist = flow.getSubstitutionProperties();
	 * PropertyMap outputmap = proplist.output();
	 *  
	 * Or say there are 3 file events that share value /temp/file.txt
	 * outputmap.addProperty("FilePath", 1, "/path/to/console/file.txt");
	 * outputmap.addProperty("FilePath", 2, "/path/to/logger/file.txt");
	 * outputmap.addProperty("FilePath", 3, "/path/to/main/file.txt");
	 * flow.setSubstitutionProperties(outputmap);
	 * 
	 * Otherwise ...
	 * 
	 * Simple case:
	 * Only one FileEventInfo, just set it as the default property.
	 * outputmap.addProperty("FilePath", "/path/to/filea.txt");
	 * 
	 * Case where the file event values are all the same, so it is acceptable for them to update to the same filepath value:
	 * outputmap.addProperty("FilePath", "/path/to/filea.txt");
	 * 
	 * Case where file event values are different:
	 * outputmap.addProperty("FilePath", 1, "/path/to/filea.txt");
	 * outputmap.addProperty("FilePath", 2, "/path/to/fileb.txt");
	 * 
	 */
	public void setSubstitutionProperties(PropertyMap map)
			throws UnexpectedSubstitutionException {
		// Set whenever any event is changed; it decides whether the job is committed at the end.
		boolean update = false;
		try {
			List<FileEventInfo> fileevents = DeployedFlow.getFileEvents(m_jfjob,true);
			if (fileevents != null && fileevents.size() > 0) {
				// An unindexed FilePath takes priority: when present, every file event is pointed
				// at it and any indexed values are ignored.
				String filePath = map.getProperty("FilePath");
				int[] indexes = map.getPropertyIndexes("FilePath");
				if( filePath != null){
					for (int i = 0; i < fileevents.size(); i++) {
						FileEventInfo fevent = (FileEventInfo) fileevents
								.get(i);
						String filename = fevent.getFileName();
						if (filePath != filename) {
							fevent.setFileName(filePath);
							DeployedFlow.updateFileEvent(m_jfjob,fevent);
							update = true;
						}
					}
				}
				else if( indexes != null ){
					// Groups the events by file name in first-seen order; count is the number of
					// events this grouping found, which can differ from the size of the list
					// returned by getFileEvents.
					List<List<FileEventInfo>> check = checkFileEvents(m_jfjob, false);
					int count = getCount(check);
					// When the counts disagree, the events are regrouped from the hash map, and
					// group i takes FilePath index i+1 for all of its members.
					if( count != fileevents.size() ){
						check = checkFileEvents(m_jfjob, true);
						for (int i = 0; i < check.size(); i++) {
							List<FileEventInfo> list = (List<FileEventInfo>)check.get(i);
							filePath = map.getProperty("FilePath", i + 1);
							for( int x=0; x < list.size(); x++){
								FileEventInfo fevent = (FileEventInfo) list.get(x);
								String filename = fevent.getFileName();
								if (filePath != filename) {
									fevent.setFileName(filePath);
									DeployedFlow.updateFileEvent(m_jfjob,fevent);
									update = true;
								}
							}
						}
					}
					else if( check.size() != fileevents.size() ){
						// Distinct indexed values in index order, used only when a group's file
						// name is not found in fileevents.
						List<String> filepaths = checkFileEvents(map, fileevents.size());
						for( int i = 0; i< check.size(); i++){
							List<FileEventInfo> list = (List<FileEventInfo>)check.get(i);
							// Each group takes the value at the index of the first event with its
							// name: for a, a, b the a group uses FilePath 1 and the b group uses
							// FilePath 3, so FilePath 2 is never read.
							int first = firstEventIndex(fileevents, list.get(0).getFileName());
							filePath = first >= 0 ? map.getProperty("FilePath", first + 1) : filepaths.get(i);
							for( int x=0; x < list.size(); x++){
								FileEventInfo fevent = (FileEventInfo) list.get(x);
								String filename = fevent.getFileName();
								if (!filePath.equals(filename)) {
									fevent.setFileName(filePath);
									DeployedFlow.updateFileEvent(m_jfjob,fevent);
									update = true;
								}
							}
						}
					}
					else{
						// Every event has its own file name, so event i takes FilePath index i+1
						// directly.
						for (int i = 0; i < fileevents.size(); i++) {
							filePath = map.getProperty("FilePath", i + 1);
							FileEventInfo fevent = (FileEventInfo) fileevents.get(i);
							String filename = fevent.getFileName();
							if (filePath != filename) {
								fevent.setFileName(filePath);
								DeployedFlow.updateFileEvent(m_jfjob,fevent);
								update = true;
							}
						}
					}
				}
				if( update ){
					// One commit after all the per-event updates; when nothing changed, the job is
					// not written.
					m_jfjob.updateMetadataAll();
				}
			}
		} catch (SchedulerException e) {
			throw new UnexpectedSubstitutionException(e);
		} catch (MdException e) {
			throw new UnexpectedSubstitutionException(e);
		} catch (RemoteException e) {
			throw new UnexpectedSubstitutionException(e);
		}
	}
	
	/**
	 * Returns the position of the first event whose file name equals filename, treating two nulls
	 * as equal, or -1 when none match.
	 */
	private int firstEventIndex( List<FileEventInfo> fileevents, String filename){
		for( int j = 0; j < fileevents.size(); j++){
			String name = fileevents.get(j).getFileName();
			if( filename == null ? name == null : filename.equals(name) ){
				return j;
			}
		}
		return -1;
	}
	
	/**
	 * Sums the group sizes; for example, groups [a, a] and [b] give 3.
	 */
	private int getCount( List<List<FileEventInfo>> check){
		int count = 0;
		for( int i = 0; i < check.size(); i++){
			List<FileEventInfo> list = (List<FileEventInfo>)check.get(i);
			count += list.size(); 
		}
		return count;
	}
	
	/**
	 * Collects file events from two sources and groups them by file name. The first source is the
	 * EVENTWAIT steps of the first job activity, each giving its first triggering event. The
	 * second is every triggering event of the first SyncStep among the flow's steps. With compat
	 * the groups come from the HashMap's values, whose order HashMap does not define; otherwise
	 * they come in the order each file name was first seen.
	 */
	private List<List<FileEventInfo>> checkFileEvents(JFJob flow, boolean compat) throws RemoteException, MdException{
		List<List<FileEventInfo>> orderedList = new ArrayList<List<FileEventInfo>>();
		HashMap<String,List<FileEventInfo>> hash = new HashMap<String, List<FileEventInfo>>();
		int numSteps;
		
		TransformationActivity ta = (TransformationActivity) flow
				.getJobActivities().get(0);
		Iterator it = ta.getSteps().iterator();
		while (it.hasNext()) {
			TransformationStep step = (TransformationStep) it.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT")) {
				Event event = (Event) step.getTriggeringEvents().get(0);
				if (event != null
						&& event.getEventRole().equalsIgnoreCase("FileEvent")) {
					FileEventInfo fei = new FileEventInfo();
					// The stored Definition property is tried first; only when it is missing, or
					// initFromDefinition returns false, is the event's condition parsed through
					// the scheduling server of the flow's first compute location.
					String strDefinition = MetaUtilities.getProperty(event,
							"Definition");
					if (strDefinition == null
							|| (fei.initFromDefinition(strDefinition) == false)) {
						FileEvent fileEvent = new FileEvent();
						ServerComponent schedulerServer = (ServerComponent) flow
								.getComputeLocations().get(0);
						Scheduler scheduler = MetaUtilities
								.getSchedulingServer(schedulerServer);
						// If the condition cannot be parsed either, the event is skipped and
						// appears in no group.
						if (fileEvent.initFromCondition(scheduler, event
								.getCondition())) {
							fei = fileEvent.getInfo();
							fei.setId(event.getId());
							// A new group is added to orderedList only the first time a file name
							// is seen, which keeps first-seen order; later events with the same
							// name join that group.
							List<FileEventInfo> temp = hash.get(fei.getFileName());
							if( temp == null ){
								temp = new ArrayList<FileEventInfo>();
								orderedList.add(temp);
							}
							temp.add(fei);
							hash.put(fei.getFileName(), temp);
						}
					} else {
						fei.setId(event.getId());
						List<FileEventInfo> temp = hash.get(fei.getFileName());
						if( temp == null ){
							temp = new ArrayList<FileEventInfo>();
							orderedList.add(temp);
						}
						temp.add(fei);
						hash.put(fei.getFileName(), temp);
					}
				}
			}
		}	
		
		List steps = flow.getSteps();
		boolean triggerFound = false;
	    numSteps = steps.size();
		for( int i=0; i < numSteps; ++i )
		{
			TransformationStep ts = (TransformationStep)steps.get(i);
			if( ts instanceof com.ralnoro.metadata.remote.SyncStep )
			{
				triggerFound = true;
				SyncStep step = (SyncStep)ts;
				List lstTriggeringEvents = step.getTriggeringEvents();
				if (null != lstTriggeringEvents &&
				    0 != lstTriggeringEvents.size()){		    
					it = lstTriggeringEvents.iterator();
					while (it.hasNext()) {
						Event event = (Event) it.next();
						if (event != null
								&& event.getEventRole().equalsIgnoreCase("FileEvent")) {
							FileEventInfo fei = new FileEventInfo();
							String strDefinition = MetaUtilities.getProperty(event,
									"Definition");
							if (strDefinition == null
									|| (fei.initFromDefinition(strDefinition) == false)) {
								FileEvent fileEvent = new FileEvent();
								ServerComponent schedulerServer = (ServerComponent) flow
										.getComputeLocations().get(0);
								Scheduler scheduler = MetaUtilities
										.getSchedulingServer(schedulerServer);
								if (fileEvent.initFromCondition(scheduler, event
										.getCondition())) {
									fei = fileEvent.getInfo();
									fei.setId(event.getId());
									List<FileEventInfo> temp = hash.get(fei.getFileName());
									if( temp == null ){
										temp = new ArrayList<FileEventInfo>();
										orderedList.add(temp);
									}
									temp.add(fei);
									hash.put(fei.getFileName(), temp);
								}
							} else {
								fei.setId(event.getId());
								List<FileEventInfo> temp = hash.get(fei.getFileName());
								if( temp == null ){
									temp = new ArrayList<FileEventInfo>();
									orderedList.add(temp);
								}
								temp.add(fei);
								hash.put(fei.getFileName(), temp);
							}
						}
					}
				}
				// triggerFound is set inside the SyncStep branch, so the loop stops after the
				// first SyncStep whether or not that step had file events.
				if( triggerFound ){
					break;
				}
			}
		}
		
		if( compat ){
			List<List<FileEventInfo>> ret = new ArrayList<List<FileEventInfo>>(hash.values());
			return ret;
		}
		else{
			return orderedList;	
		}
	}
	
	/**
	 * Reads FilePath 1 through size and returns each distinct value once, in first-seen order; for
	 * example, x, x, y gives [x, y].
	 */
	private List<String> checkFileEvents(PropertyMap map, int size) throws RemoteException, MdException{
		List<String> orderedList = new ArrayList<String>();
		HashMap<String,String> hash = new HashMap<String, String>();
		for( int i = 1; i <= size; i++ ){
			String filePath = map.getProperty("FilePath", i);
			String temp = hash.get(filePath);
			if( temp == null ){
				orderedList.add(filePath);
			}
			hash.put(filePath, String.valueOf(i));
		}
		return orderedList;
	}
}
