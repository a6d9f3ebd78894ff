package com.ralnoro.scheduler.api.build;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

/**
 * 
 * This class is used to convert an XML file to a FlowInfo object.
 * <p>
 * If more than one flow is found in the XML specification, only the <i>last</i>
 * FlowInfo object built will be recorded in this object.
 *
 */
public class ImportFlowFromXML implements ImportFlowInterface
{
	
	private                         String			m_infile;     // XML file in metadata to import
	private							IWorkspace		m_workspace;  // Workspace to use to read the data
	private							FlowInfo		m_flow;       // FlowInfo object to translate
	private							MdObjectStore	m_store;
	private							String			m_repos;
	/**
	 * Starts as an empty vector so getListofFlowInfo returns an empty list, not null, before parse
	 * runs; parse replaces it with the list built from the file.
	 */
	private							Vector<?>        m_flows = new Vector<>();      // List of flows found in the file
	private							String			m_schUser;    // The name of the scheduling service (qualified).
	private							SealedString    m_schPass;    // The password for the PrrogramLogin object.
	
	/**
	 * Create an object to convert an XML specification for a Flow to the FlowInfo model object.
	 * 
	 * @param infile Path of the file in metadata which contains the definition.
	 * @param workspace Workspace pointer to use to read the file
	 * @param store Pointer to and open object store to hold objects that are created
	 * @param repos    The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * @param schUser  The user ID for the schedule to be transferred (or null if none).
	 * @param schPass  The password for the schedule that is being transferred (or null if none).
	 * 
	 * @deprecated Use SealedString class when dealing with passwords!
	 * 
	 * @see   #ImportFlowFromXML(String, IWorkspace, MdObjectStore, String, String, SealedString)
	 */
	@Deprecated
	public ImportFlowFromXML(
			final String		 infile,
			final IWorkspace	  workspace,
			final MdObjectStore	     store,
			final String			 repos,
			final String		   schUser,
			final String		   schPass
	)
	{
		this.m_infile    = infile;
		this.m_workspace = workspace;
		this.m_store     = store;
		this.m_repos     = repos;
		this.m_schUser   = schUser;
		// The plain password is sealed at once and only the SealedString is stored; a null
		// password stays null, so the import sees no password.
		this.m_schPass   = schPass != null ? new SealedString(schPass) : null;
	}
	
	/**
	 * Create an object to convert an XML specification for a Flow to the FlowInfo model object.
	 * 
	 * @param infile Path of the file in metadata which contains the definition.
	 * @param workspace Workspace pointer to use to read the file
	 * @param store Pointer to and open object store to hold objects that are created
	 * @param repos    The metadata ID, without leading AMS (case sensitive), for the Foundation Services repository
	 * @param schUser  The user ID for the schedule to be transferred (or null if none).
	 * @param schPass  The password for the schedule that is being transferred (or null if none).
	 */
	public ImportFlowFromXML(
			final String		 infile,
			final IWorkspace	  workspace,
			final MdObjectStore	     store,
			final String			 repos,
			final String		   schUser,
			final SealedString     schPass
	)
	{
		this.m_infile    = infile;
		this.m_workspace = workspace;
		this.m_store     = store;
		this.m_repos     = repos;
		this.m_schUser   = schUser;
		this.m_schPass   = schPass;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.build.ImportFlowInterface#getFlowInfo()
	 */
	public FlowInfo getFlowInfo()
	{
		return this.m_flow;
	}

	/**
	 * Gets the flows built from the import XML file
	 * 
	 * @return This method returns a List of FlowInfo objects
	 *         built in the import XML file
	 */
	public List<?> getListofFlowInfo() {
		return this.m_flows;
	}
	
	/**
	 * Gets the path of the XML file to import.
	 * 
	 * @return The path of the file in metadata
	 */
	public String getData()
	{
		return this.m_infile;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.build.ImportFlowInterface#setName(java.lang.String)
	 */
	public boolean setName(
			final String name
	)
	{
		// Renaming works only once parse has set a flow; before that, or when the file held no
		// flows, nothing changes and false is returned.
		if (this.m_flow != null) {
			this.m_flow.setName(name);
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.build.ImportFlowInterface#getName()
	 */
	public String getName()
	{
		return this.m_flow != null ? this.m_flow.getName() : null;
	}

	/**
	 * Method is used to extra data from the object given the data file and build
	 * a FlowInfo model object for use in other Foundation Services Scheduling calls.
	 * This object holds only the metadata associated with the Flow that has been
	 * defined.
	 * 
	 * @param	maxPredecessors   The maximum number of predecessors for the objects
	 * 
	 * @see com.ralnoro.scheduler.api.build.ImportFlowInterface#parse(int)
	 */
	public boolean parse(final int maxPredecessors)
	throws
		InvalidParameterException,
		SchedulerException
	{

		// Without a workspace the file cannot be read, so parse returns false and leaves the flow
		// fields untouched.
		if (this.m_workspace != null) {
			IFileService    rio     = this.m_workspace.FileService();
			// The fileref name is fixed, and the same name is released after the read.
			String          fileref = "tempXML";
			String          access  = "DISK";
	        String          options = "";
	        StringHolder    outref  = new StringHolder(fileref);
	        IBinaryStream   iStream = null;
	        
	        try {
		        IFileref fileRef = rio.AssignFileref(fileref, access, this.m_infile, options, outref);

		        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		        byte[] b = new byte[1024];
		        // Read replaces the holder's array, so each pass uses data.value.length, which may
		        // be under 1024.
		        OctetSeqHolder data = new OctetSeqHolder(b);


		        iStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
		        boolean done = false;
		        // A zero-length read marks the end, and writing that empty array adds nothing. The
		        // whole file is gathered in memory before decoding.
		        while (!done) {
		        	iStream.Read(1024, data);
		        	bytes.write(data.value, 0, data.value.length);
		        	if( data.value.length == 0 ){ 
		        		done = true;
		            } 
		        }

		
				// The bytes are decoded as UTF-8; the catch below wraps an encoding failure in a
				// SchedulerException.
				this.m_flows = DeployedFlow.generateFlowsFromXML(new String(bytes.toByteArray(), "UTF8"), this.m_store, this.m_repos, this.m_schUser, this.m_schPass);
				
				// With an empty list the current flow is kept as it was, which is null on a first
				// parse; otherwise the last flow in the list wins.
				if (this.m_flows.size() > 0){
					this.m_flow = (FlowInfo) this.m_flows.get(this.m_flows.size()-1);
				}

		        iStream.Close();
		        rio.DeassignFileref(fileref);
		        
		        return true;
			} catch (UnsupportedEncodingException uee) {
		        SchedulerException se = new SchedulerException();
		        se.initCause(uee);
		        throw se;
			} catch (com.ralnoro.iom.SASIOMDefs.GenericError ge) {
				// Closing the stream is best effort; a second GenericError from Close is dropped,
				// so the read error stays the cause.
				if (iStream != null) {
					try {
						iStream.Close();
					} catch (GenericError e) {
					}
					iStream = null;
				}
		        SchedulerException se = new SchedulerException();
		        se.initCause(ge);
		        throw se;
			}
		}

		return false;
	}

}
