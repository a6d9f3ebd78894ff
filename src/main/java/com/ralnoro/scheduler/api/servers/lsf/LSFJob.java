/*
 * Holds fixed LSF job attribute keys and job-name helpers as static members only; the private
 * constructor blocks instances, and the default-queue label is read from the class's resource
 * bundle on first load.
 */
package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.ui.JFUtility;
import com.ralnoro.scheduler.api.oma.MetaUtilities;

import java.util.ResourceBundle;

public class LSFJob {

	/**
	 * Must stay declared above UseDefaultQueue, because static fields initialize in text order and
	 * that label is read from this bundle; ResourceBundle.getString throws
	 * MissingResourceException on an absent key, failing class initialization.
	 */
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(LSFJob.class);

	// attributes
	public static final String AttributeDescription = "Description";
	public static final String AttributeCommandLine = "JobCmdLine";
	public static final String AttributeUserName    = "UserName";
	public static final String AttributeResource    = "ResReqStr";
	public static final String AttributeStandardOut = "Stdout";
	public static final String AttributeStandardErr = "Stderr";
	public static final String AttributeQueue       = "QueueSelect";
	public static final String AttributeHost  		= "HostSelect";
	public static final String AttributeEmailStarts = "MailWhenStart";
	public static final String AttributeEmailEnds	= "MailWhenFinish";
	public static final String AttributeEmailAddress= "MailDestination";

	public static final String AttributePriority	= "JobPriority";
	public static final String AttributeEnvVars		= "JobEnvVars";
	
	// the value used to indicate no value specified for queue name
	public static final String UseDefaultQueue = m_bundle.getString("LSFJob.DefaultQueue.txt");
	public static final String NLSDefaultQueue = "unicodecmd";

	// don't allow construction of this class    	
	private LSFJob() {
	}
	
	// check a jobflow name for validity
	public static boolean isValidName(String name) {
		// Validity is decided entirely by JFUtility; nothing is checked here first.
		return JFUtility.isValidJobFlowIdentity(name);
	}

    public static String getInValidChars() {
    	return "_-.#{} ";
    }

	// up to caller to specify resource requirements correctly
	public static String genResourceSyntax(String resource) {
		// Returned unchanged, null included, so callers must already pass valid LSF resource
		// syntax.
		return resource;
	}
}
