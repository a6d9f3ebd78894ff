package com.ralnoro.scheduler.api.report;

import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IDataServicePackage.InvalidEngine;
import com.ralnoro.iom.SAS.IDataServicePackage.LibraryInUse;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.IDataServicePackage.NoWorkDeassign;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.InvalidLName;
import com.ralnoro.iom.SAS.InvalidPName;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SAS.NoAccessMethod;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasprocs.submitSAS;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

/**
 * Loads a flow's data rows into a SAS data set. The rows go to a temporary fileref, then a
 * submitted DATA step parses them into the library assigned on the output directory.
 */
public class ReportFlowToSAS extends submitSAS implements ReportFlowInterface {

	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(ReportFlowToSAS.class);

	private DeployedFlow m_flow = null;
	private String m_outdir = null;
	private ITextStream m_outfile = null;
	private StringBuffer m_buffer = null;
	private String m_name = null;
	private String m_physicalName = null;

	public ReportFlowToSAS(DeployedFlow flow, String name, String dirpath,
			IWorkspace workspace) throws RemoteException {
		super(workspace);
		m_flow = flow;
		m_outdir = dirpath;

		// No extension is added because the name becomes the data set name.
		if (name != null && name.length() > 0) {
			setName(name);
		} else {
			setName(m_flow.getName());
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#hasOutputFile()
	 */
	@Override
	/**
	 * Returns <code>true</code> if this report flow instance produces an output file.  A <code>false</code> return value
	 * indicates that the output resides in instance memory and may be retrieved via the <code>getData</code> method.
	 * 
	 */
	public boolean hasOutputFile() {
		// writeFlow sets the physical name to an empty string, so after a successful run this
		// returns true even though the file was temporary.
		return (null != m_physicalName);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#getOutputFile()
	 */
	@Override
	/**
	 * Retrieves the physical name of the output file for this report flow instance.
	 * @return the physical name of the output file for this report flow instance
	 * 
	 */
	public String getOutputFile() {
		return m_physicalName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#getData()
	 */
	@Override
	/**
	 * Returns the comma-separated rows that this report flow instance loads into the data set.
	 * 
	 */
	public String getData() {
		// Null until writeFlow has run.
		return m_buffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#setOUTDir(java.lang.String)
	 */
	@Override
	public boolean setOUTDir(String dir) {
		m_outdir = dir;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#getOUTDir()
	 */
	@Override
	public String getOUTDir() {
		return m_outdir;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#setName(java.lang.String)
	 */
	@Override
	public boolean setName(String name) {
		m_name = name;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#getName()
	 */
	@Override
	public String getName() {
		return m_name;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#writeFlow()
	 */
	@Override
	public boolean writeFlow() throws MdException, IOException,
	InvalidParameterException, SchedulerException {

		//Build the flow report file
		m_buffer = processFlow(m_flow);

		if (m_workspace != null) {

			InvalidParameterException ivpe = null;
			SchedulerException sche = null;
			IFileService rio_file = m_workspace.FileService();
			IDataService rio_data = m_workspace.DataService();
			String fileref = "tempDS"; //$NON-NLS-1$

			// With the TEMP device and an empty physical name the rows go to a temporary file, not
			// to the output directory.
			m_physicalName = ""; //$NON-NLS-1$
			String accessMethodOrDevice = "TEMP"; //$NON-NLS-1$
			String hostOptions = "encoding='UTF8'"; //$NON-NLS-1$
			StringHolder assignedName = new StringHolder(fileref);

			// library on the output directory that receives the data set
			String libref = "schedule"; //$NON-NLS-1$
			ILibref libRef = null;

			try {

				IFileref fileRef = rio_file.AssignFileref(fileref,
						accessMethodOrDevice, m_physicalName, hostOptions,
						assignedName);
				m_outfile = fileRef.OpenTextStream(
						StreamOpenMode.StreamOpenModeForWriting, 1024);

				//Write the flow def to the file
				m_outfile.Write(m_buffer.toString());
				m_outfile.Close();

				libRef = rio_data.AssignLibref(libref, "", m_outdir, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			} catch (GenericError ge) {
				m_physicalName = null;
				return false;
			} catch (NoLibrary ex) {
				SchedulerException se = new SchedulerException();
				se.initCause(ex);
				throw se;
			} catch (InvalidEngine ex) {
				SchedulerException se = new SchedulerException();
				se.initCause(ex);
				throw se;
			} catch (NoAccessMethod ex) {
				SchedulerException se = new SchedulerException();
				se.initCause(ex);
				throw se;
			} catch (LNameNoAssign ex) {
				SchedulerException se = new SchedulerException();
				se.initCause(ex);
				throw se;
			} catch (InvalidLName ex) {
				SchedulerException se = new SchedulerException();
				se.initCause(ex);
				throw se;
			} catch (InvalidPName ex) {
				SchedulerException se = new SchedulerException();
				se.initCause(ex);
				throw se;
			}

			StringBuffer sascode = new StringBuffer();
			StringBuffer sascode2 = new StringBuffer();
			sascode.append("options validvarname=any;\n"); //$NON-NLS-1$
			// single quotes are doubled inside the quoted data set name literal
			sascode.append("data " + libRef.Name().trim() + ".'" + m_name.toLowerCase().replace("'", "''") + "'n (drop=line);\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sascode.append("  infile " + fileref + " MISSOVER LRECL=1024 PAD;\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sascode.append("  input line $CHAR1024.;\n"); //$NON-NLS-1$

			Vector<?> vars = FlowInfo.getColumns(false);
			Vector<?> labels = FlowInfo.getColumns();

			// labels is indexed with the same i, so both column lists must have the same size and
			// order.
			int num = vars.size();

			int position = 0;
			for (int i = 0; i < num; i++) {

				String var = (String) vars.get(i);
				String varname = MetaUtilities.replaceInvalidCharacters(var);
				String label = (String) labels.get(i);
				// scan positions are 1-based, so the third column is read with scan(line, 3, ',').
				position++;

				sascode.append("  attrib " + varname + " length=$512. label='"+ label + "';\n"); //$NON-NLS-1$ //$NON-NLS-2$
				// Values are split on commas only, so a comma inside a value shifts all later
				// columns.
				sascode2.append("  " + varname + " = scan(line, " + position + ", ',');\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			sascode.append(sascode2.toString());
			sascode.append("run;\n"); //$NON-NLS-1$

			try {
				super.submitStatements(sascode);
			} catch (SchedulerException ex) {
				// Data set names over 32 characters are reported as InvalidParameterException. The
				// exception is held so the fileref and libref are still released below.
				if (m_name.length() > 32) {
					ivpe = new InvalidParameterException(
							MetaUtilities.messageString(
									m_bundle.getString("ReportFlowToSAS.DataSetNameOverflow.fmt"), m_name)); //$NON-NLS-1$
					ivpe.initCause(ex);
				} else
					sche = ex;
			}

			// Release failures are ignored so they cannot hide the outcome of the submit.
			try {
				rio_file.DeassignFileref(fileref);
			} catch (GenericError e) {
			} catch (RuntimeException e) {
			}
			try {
				rio_data.DeassignLibref(libref);
			} catch (LNameNoAssign e) {
			} catch (NoWorkDeassign e) {
			} catch (LibraryInUse e) {
			} catch (GenericError e) {
			} catch (RuntimeException e) {
			}

			// The name overflow is reported first, then a submit failure, then the status left by
			// the submit.
			if (ivpe != null)
				throw ivpe;
			if (sche != null)
				throw sche;

			// A status of 1 left by the submit is raised with the status message.
			if (m_status == 1) {
				ProviderException ex = new ProviderException(m_statusMsg);
				throw ex;
			}

			return true;
		}

		return false;
	}

	//Build csv descriptor for output file
	private StringBuffer processFlow(DeployedFlow flow) throws MdException, IOException, InvalidParameterException, SchedulerException {

		StringBuffer buffer = new StringBuffer();

		//Data rows
		Vector<?> data = flow.getData(true);
		Iterator<?> i = data.iterator();
		while (i.hasNext()) {
			Vector<?> row = (Vector<?>) i.next();
			Iterator<?> i2 = row.iterator();

			//Show first column
			Object obj = i2.next();
			// Missing cells are written as a space, not as nothing, because scan treats
			// consecutive commas as one delimiter and would shift the later columns.
			buffer.append((obj != null) ? obj.toString() : " "); //$NON-NLS-1$

			//Print out the rest of the columns
			while (i2.hasNext()) {
				obj = i2.next();
				buffer.append("," + ((obj != null) ? obj.toString() : " ")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			buffer.append("\n"); //$NON-NLS-1$
		}

		return buffer;
	}

}
