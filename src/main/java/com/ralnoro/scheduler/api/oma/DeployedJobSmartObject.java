/*
 * Wraps a deployed job's JFJob for the generic Metadata services. Name and dates come from
 * DeployedJob, with the superclass as the fallback for dates. The upgrade clears an old property,
 * repairs the job object, places the job in a folder and only then stamps the new usage version.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.FolderUtil;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.util.UpgradeInterface;
import com.ralnoro.storage.editableproperties.LocalizableProperties;
import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * The DeployedJobSmartObject class provides a way for upgrading the metadata model for the deployed job object.
 * Additionally this class provides an object based way of obtaining information about the deployed job,
 * such as its name, dates and whether it is user written.
 * 
 */
public class DeployedJobSmartObject extends Metadata implements LocalizableProperties, UpgradeInterface {

	private static final ResourceBundle m_bundle = MetaUtilities
			.getMyResourceBundle(DeployedJobSmartObject.class);

	private static final long serialVersionUID = 1L;

	public static final UsageVersion OLDEST_VERSION = new UsageVersion(1, 0);

	public static final UsageVersion CURRENT_VERSION = new UsageVersion(2, 0);

	/**
	 * Only the one-argument constructor sets this; the no-argument constructor leaves it null.
	 */
	private JFJob m_jfjob;

	public DeployedJobSmartObject() throws RemoteException {
		super(DeployedJobSmartObject.class);
	}

	public DeployedJobSmartObject(Object o) throws RemoteException {
		super(o, DeployedJobSmartObject.class);
		// The superclass has already received o before this check, so a non-JFJob argument fails
		// here with a localized IllegalArgumentException naming its class.
		if (!(o instanceof JFJob))
			throw new IllegalArgumentException(MetaUtilities.messageString(m_bundle
					.getString("DeployedJobSmartObject.badctorobject.msg.fmt"), o
					.getClass().getName()));
		setCompatibility(OLDEST_VERSION, CURRENT_VERSION);
		m_jfjob = (JFJob) o;
	}

	public String getType() throws RemoteException {
		return "DeployedJob";
	}

	public Date getCreateDate() throws ServiceException, RemoteException {
		Date d = DeployedJob.getDateCreated(m_jfjob);
		if (d == null)
			d = super.getCreateDate();
		return d;
	}

	public Date getModifyDate() throws ServiceException, RemoteException {
		Date d = DeployedJob.getDateModified(m_jfjob);
		if (d == null)
			d = super.getModifyDate();
		return d;
	}

	public String getName() throws RemoteException {
		return DeployedJob.getName(m_jfjob);
	}

	public PropertyList getLocalizableProperties() {
		return getDefaultLocalizableProperties();
	}

	public void setLocalizableProperties(PropertyMap map) {
		setDefaultLocalizableProperties(map);
	}

	public void upgradeFromPreviousVersion() throws ServiceException,
			RemoteException {
		try {
			// remove the old LSfqid property from the job flow object, if present
			ServerComponent sc = CommandUtilities.getServerComponentForJob(m_jfjob);
			// The LSfqid search runs only when a server component is found for the job; the name
			// match ignores case, and only the first match is deleted.
			if (sc != null) {
				Property property = null;
				AssociationList properties = m_jfjob.getProperties();
				// The size is read once before the loop, and the break after delete stops the loop
				// from reading the list again once an entry is removed.
				int propsize = properties.size();
				for (int j = 0; j < propsize; j++) {
					property = (Property) properties.get(j);
					if (property.getPropertyName().equalsIgnoreCase("LSfqid")) {
						property.delete();
						break;
					}
				}
			}
			
			// convert an old-style job object
			Job job = DeployedJob.getJobObject(m_jfjob);
			// A job with no job object skips the repair step but is still upgraded.
			if( job != null)
				MetaUtilities.fixOldJobObject(job);
			
			FolderInterface targetFolder = getParent();
			// A missing parent, or the ungrouped folder, is replaced with a shared data folder
			// before validation.
			if (targetFolder == null
					|| FolderUtil.isDIStudioUngroupedFolder(targetFolder)) {
				targetFolder = FolderUtil.makeSharedDataFolder(this);
			}
			validateNameAndFolder(targetFolder);
			// Stamped last, so a failure in any earlier step leaves the old version in place.
			m_jfjob.setUsageVersion("2000000.0");
		} catch (MdException e) {
			// An MdException from any step is rethrown as ServiceException, the checked type this
			// method declares.
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Returns false both for a job that is not user written and when the remote lookup fails; the
	 * failure is only printed.
	 */
	public boolean isUserWritten(){
		try {
			Job job = DeployedJob.getJobObject(m_jfjob);
			return MetaUtilities.isUserWritten(job);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
}
