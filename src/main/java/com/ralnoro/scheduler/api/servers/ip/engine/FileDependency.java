package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class denotes dependency of running a job or a flow with a specific file.
 * The execution of this dependency happens periodically, and will yield to execution only if:
 * <li>the file exists</li>
 * <li>the file meets certain criteria, such as its content length, age that meet several criterias</li>
 * <p/>
 * This <code>FileDependency</code> provides a common method to conclude whether certain 
 * file has been created, is old enough, or is large enough.
 */
public abstract class FileDependency
		extends RunCondition
		implements FileStatusListener {
	private String mFilePath;
	private boolean mTriggerValidOnlyWhenStateChanges;
	/**
	 * Result of the last updateStatus. It is read by canExecute, cleared by triggerHasBeenUsed and
	 * guarded by this object's monitor.
	 */
	private transient boolean mCachedStatus;
	
	/**
	 * Value used to indicate there's no such file.
	 */
	public static final int File_NoFile = -1;
	
	/**
	 * Value used to indicate that filesystem has not yet been consulted
	 */
	public static final int File_NotChecked = -2;
	
	/**
	 * XML tag name of the file path element
	 */
	@SuppressWarnings("hiding")
	protected static final String XML_FilePath_Tag = "FilePath";
	
	/**
	 * XML attribute name of the trigger restriction flag.
	 */
	public static final String XML_TriggerRestriction_Tag = "RestrictTrigger";
	
	/**
	 * Constructor with member initialization
	 * 
	 * @param filePath
	 *            the file to check for, in the filesystem.
	 * @param logger
	 *            The logger used for recording errors
	 */
	public FileDependency(
			String filePath,
			ClientLogger logger) {
		super(logger);
		this.mFilePath = filePath;
		this.mTriggerValidOnlyWhenStateChanges = false;
		this.mCachedStatus = false;
	}
	
	/**
	 * Constructor with no initialization parameters.
	 * Used at times when we want to populate this object via DOM.
	 */
	public FileDependency(
			ClientLogger logger) {
		super(logger);
		// Empty path until the DOM FilePath element is read.
		this.mFilePath = "";
		this.mTriggerValidOnlyWhenStateChanges = false;
		this.mCachedStatus = false;
	}
	
	/**
	 * Returns the file path this dependency object depends on.
	 */
	public String getFilePath() {
		return this.mFilePath;
	}
	
	/**
	 * Sets the file path this condition is dependent on.
	 * 
	 * @param filePath
	 *            Path this condition depends on.
	 */
	public void setFilePath(
			String filePath) {
		// Null is ignored and the previous path is kept.
		if (filePath != null) {
			this.mFilePath = filePath;
		}
	}
	/**
	 * Helper method that returns whether a given file exists.
	 * 
	 * @param f
	 *            The file to check.
	 * @return true if the file exists; false otherwise.
	 */
	protected boolean fileExists(
			File f) {
		if(f.exists()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE; 
		}
	}
	
	/**
	 * Helper method that returns the length of the given file.
	 * 
	 * @param f
	 *            The file to check.
	 * @return The length of the file in bytes, as returned by {@link File#length()}.
	 */
	protected long fileLength(
			File f) {
		long size = f.length();
		return size;
	}
	
	/**
	 * Helper method that returns the last modified time of the given file.
	 * 
	 * @param f
	 *            The file to check.
	 * @return The last modified time of the file in milliseconds, as returned by {@link File#lastModified()}.
	 */
	protected long fileLastModified(
			File f) {
		long lastModified = f.lastModified();
		
		return lastModified;
	}
	
	/**
	 * This method anticipates the validation of that file dependency object, as if some event has already occurred.
	 * Normal subclasses will ignore this.
	 * 
	 * @param isTrigger
	 *            true if the condition is used as a trigger
	 */
	public void manuallyMakeConditionValid(boolean isTrigger) {
		
	}
	
	/**
	 * Set the trigger restriction flag.
	 * 
	 * @param validOnlyWhenConditionBecomesSatisfied
	 *            If true, the trigger is valid only when the condition becomes
	 *            satisfied; otherwise it is valid whenever the condition is
	 *            satisfied.
	 */
	public void setTriggerRestriction(
			boolean validOnlyWhenConditionBecomesSatisfied) {
		this.mTriggerValidOnlyWhenStateChanges = validOnlyWhenConditionBecomesSatisfied;
	}
	
	/**
	 * Returns the trigger restriction flag.
	 * 
	 * @see #setTriggerRestriction(boolean)
	 * @return True if the trigger is valid only when the condition becomes satisfied,
	 *         or false if it is valid whenever the condition is satisfied.
	 */
	public boolean getTriggerRestriction() {
		return this.mTriggerValidOnlyWhenStateChanges;
	}
	
	/**
	 * 
	 * @param outputDataChanged
	 *            A normally length-1 array (used by reference) that is set to different values by the implementation 
	 *            of this method.
	 * @return True if the condition is satisfied, or false otherwise.
	 */
	protected abstract boolean isConditionSatisfied(boolean[] outputDataChanged);
	
	/**
	 * Evaluates this dependency using the status cached by the last call to updateStatus().
	 * 
	 * @param fm
	 *            A reference to the FlowManager.
	 * @param currentTime
	 *            The time to evaluate the condition for.
	 * @param usePrevTimeRegistration
	 *            The times at which conditions were previously used, keyed by condition ID. May be null.
	 * @param outputNextTimeRegistration
	 *            Receives the current time for this condition if it is satisfied. May be null.
	 * @param outputNextTime
	 *            If not null, set to the next time the condition should be checked (six hours ahead).
	 * @param isLeafElement
	 *            Not used by this implementation.
	 * 
	 * @return int indicating whether the current time can satisfy the dependency.
	 */
	@Override
	public int canExecute(
			FlowManager fm,
			Calendar currentTime,
			Map<String, Long> usePrevTimeRegistration,
			Map<String, Long> outputNextTimeRegistration, 
			Calendar outputNextTime, 
			boolean isLeafElement) {
		if (outputNextTime != null) {
			// six hours ahead
			outputNextTime.setTimeInMillis(currentTime.getTimeInMillis() + 21600000L);
			outputNextTime.set(Calendar.SECOND, 0);
			outputNextTime.set(Calendar.MILLISECOND, 0);
			outputNextTime.setTimeInMillis(outputNextTime.getTimeInMillis());
		}
		
		Long lastTimeObject = null;
		if (usePrevTimeRegistration != null) {
			// Registrations are keyed by getID(), so entries from other conditions do not affect
			// this one.
			lastTimeObject = usePrevTimeRegistration.get(this.getID());
			
			if (lastTimeObject != null) {
				long lastTime = lastTimeObject.longValue();
				// there was a recently-registered time for this element; its time hasn't expired yet.
				if (lastTime >= currentTime.getTimeInMillis()) {
					// A registered time that has not yet passed returns 57 even when the cached
					// status is true. This blocks a repeat until the current time moves past the
					// registration.
					return 57;
				}
			}
		}
		synchronized (this) {
			// The current time is registered only when satisfied, and the check above reads that
			// registration on later calls.
			if (this.mCachedStatus && outputNextTimeRegistration != null) {
				outputNextTimeRegistration.put(this.getID(), Long.valueOf(currentTime.getTimeInMillis()));
			}
			// No file system access happens here; the result is only as fresh as the last
			// updateStatus.
			return this.mCachedStatus ? 56 : 57;
		}
	}
	
	/**
	 * Called by the FileTriggerManager to check and update the state of this condition. After the state is updated,
	 * the trigger manager will check to see if triggers related to this condition should fire.
	 * 
	 * @return true if the condition is satisfied.
	 */
	@Override
	public boolean updateStatus() {
		boolean[] outputDataChanged = new boolean[1];
		// Checked outside the lock, so file system calls never hold the monitor that canExecute
		// and triggerHasBeenUsed wait on.
		boolean currentState = isConditionSatisfied(outputDataChanged);
		
		synchronized (this) {
			if (this.mTriggerValidOnlyWhenStateChanges) {
				if (currentState) {
					// With the restriction, a condition that stays satisfied with unchanged data
					// keeps its cached status. After triggerHasBeenUsed it therefore stays false
					// until the file data changes again.
					if (outputDataChanged[0]) {
						this.mLogger.logMessage(Level.FINEST, "File event state changed to true: " + this.toString());
						this.mCachedStatus = true;
					}
				}
				// if currentState == false, then false is good enough since mCachedStatus should either be false
				// already or been sneakily changed;
				// in the case where it was sneakily changed (and now false) and currentState was also false, we should
				// still report that
				// the current value is false.
				else {
					this.mCachedStatus = false;
					this.mLogger.logMessage(Level.FINEST, "File event state changed to false: " + this.toString());
				}
			} else {
				// Without the restriction, the cached status follows every check.
				this.mCachedStatus = currentState;
			}
			return this.mCachedStatus;
		}
	}
	
	/**
	 * Goes through the runInfoRoot recursively, and stores all file dependency
	 * run conditions it sees in the filesList.
	 * 
	 * @param filesList
	 *            the arraylist of filedependencies
	 * @param runInfoRoot
	 *            the current RunCondition we are examining.
	 */
	public static void findAllFileDependencies(
			RunCondition runInfoRoot,
			List<FileDependency> filesList) {
		// Recursion goes only through RunConditions, and other condition types add nothing. The
		// list is appended to, not cleared.
		if (runInfoRoot instanceof FileDependency) {
			filesList.add((FileDependency) runInfoRoot);
		} else if (runInfoRoot instanceof RunConditions) {
			Iterator<RunCondition> iter = ((RunConditions) runInfoRoot).getSubConditions().iterator();
			while (iter.hasNext()) {
				RunCondition subCondition = iter.next();
				FileDependency.findAllFileDependencies(subCondition, filesList);
			}
		}
	}
	
	/**
	 * Adds this condition to the results list.
	 * 
	 * @see com.ralnoro.scheduler.api.servers.ip.engine.RunCondition#findRequiredFileTimers(boolean, java.util.List)
	 * @param timeIsDominant
	 * @param results
	 */
	@Override
	void findRequiredFileTimers(
			boolean timeIsDominant,
			List<FileStatusListener> results) {
		results.add(this);
	}
	
	/**
	 * Resets the cached status: the trigger has been consumed, and fires again only when a later check finds the
	 * condition satisfied (or, with the trigger restriction, finds it becoming satisfied).
	 */
	@Override
	public void triggerHasBeenUsed() {
		synchronized (this) {
			this.mCachedStatus = false;
		}
	}
	/**
	 * Helper method to serialize subclass data to DOM model
	 * 
	 * @param doc
	 *            Document of which the injected data will belong to
	 * @param tag
	 *            Element that receives the data
	 */
	@Override
	protected void injectXML(
			Document doc,
			Element tag) {
		super.injectXML(doc, tag);
		
		// Read back under the same name by processAgeCondition and processExistsCondition.
		tag.setAttribute(FileDependency.XML_TriggerRestriction_Tag,
				Boolean.toString(this.getTriggerRestriction()));
		
		Element filePathTag = doc.createElement(FileDependency.XML_FilePath_Tag);
		tag.appendChild(filePathTag);
		
		// The path is stored as CDATA, so characters such as < and & need no escaping. It is read
		// back through ExecutionItem.getCData.
		CDATASection filePathSection = doc.createCDATASection(this.getFilePath());
		filePathTag.appendChild(filePathSection);
	}


	@SuppressWarnings("javadoc")
	@Override
	public boolean equals(
			Object obj) {
		if (!(obj instanceof FileDependency)) {
			return false;
		}
		FileDependency other = (FileDependency) obj;
		if (other.mTriggerValidOnlyWhenStateChanges != this.mTriggerValidOnlyWhenStateChanges) {
			return false;
		}
		if (!other.mFilePath.equals(this.mFilePath)) {
			return false;
		}
		return super.equals(obj);
	}
}
