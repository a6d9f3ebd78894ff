/*
 * Turns a deployed flow's data rows into comma-separated text with a header of column names, then
 * writes that text through a workspace file service to a file in the output directory. writeFlow
 * first builds the whole text in memory with processFlow, which escapes each data cell with
 * csvField, and then streams it to disk. The text stays in the instance for getData, and
 * m_physicalName holds the written path that hasOutputFile tests.
 */
package com.ralnoro.scheduler.api.report;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

public class ReportFlowToCSV implements ReportFlowInterface {

	/**
	 * Used only by the constructor, to generate a default file name from the flow's info.
	 */
	private Scheduler m_scheduler = null;
	private IWorkspace m_workspace = null;
	private DeployedFlow m_flow = null;
	private String m_outdir = null;
	private ITextStream m_outfile = null;
	/**
	 * Null until writeFlow runs, so calling getData before writeFlow throws NullPointerException.
	 */
	private StringBuffer m_csvbuffer = null;
	private String m_name = null;
	/**
	 * Full path of the written file; null means no file was written, which is what hasOutputFile
	 * tests.
	 */
	private String m_physicalName = null;

	public ReportFlowToCSV(DeployedFlow flow, String name, String dirpath,
			IWorkspace workspace) throws RemoteException, MdException {
		m_scheduler = flow.getSchedulingServer();
		m_workspace = workspace;
		m_flow = flow;
		m_outdir = dirpath;

		// A null name and an empty name both fall through to the generated name; a given name
		// "daily" becomes "daily.csv".
		if (name != null && name.length() > 0) {
			setName(name + ".csv");
		} else {
			try {
				String flowname = m_scheduler.genFlowName(flow.getInfo());
				setName(MetaUtilities.replaceInvalidCharactersInFileName(flowname)
						+ ".csv");
			} catch (SchedulerException se) {
				setName(m_flow.getName() + ".csv");
			} catch (NullPointerException npe) {
				setName(m_flow.getName() + ".csv");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#hasOutputFile()
	 */
	@Override
	public boolean hasOutputFile() {
		return (null != m_physicalName);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#getOutputFile()
	 */
	@Override
	public String getOutputFile() {
		return m_physicalName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.report.ReportFlowInterface#getData()
	 */
	@Override
	public String getData() {
		return m_csvbuffer.toString();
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
		m_csvbuffer = processFlow(m_flow);

		// Without a workspace the report is still built and can be read through getData, but no
		// file is written and false is returned.
		if (m_workspace != null) {

			IFileService rio = m_workspace.FileService();

			String fileref = "tempCSV"; //$NON-NLS-1$
			// Set before the write; the GenericError handler resets it to null, so a failed write
			// never reports an output file.
			m_physicalName = CommandUtilities.createFullPath(m_outdir, m_name, -1);
			String accessMethodOrDevice = "DISK"; //$NON-NLS-1$
			String hostOptions = "encoding='UTF8'"; //$NON-NLS-1$
			StringHolder assignedName = new StringHolder(fileref);

			try {

				IFileref fileRef = rio.AssignFileref(fileref,
						accessMethodOrDevice, m_physicalName, hostOptions,
						assignedName);
				m_outfile = fileRef.OpenTextStream(
						StreamOpenMode.StreamOpenModeForWriting, 1024);

				//Write the flow def to the file
				m_outfile.Write(m_csvbuffer.toString());
				m_outfile.Close();

				rio.DeassignFileref(fileref);

				return true;
			} catch (GenericError ge) {
				m_physicalName = null;
				return false;
			}
		}

		return false;
	}

	//Build csv descriptor for output file
	private StringBuffer processFlow(DeployedFlow flow) throws MdException, IOException, InvalidParameterException, SchedulerException {

		Object obj;
		StringBuffer csvbuffer = new StringBuffer();

		//Header Line
		Vector<?> vars = FlowInfo.getColumns(false);
		// The header takes the column names from FlowInfo and writes them as they are, without
		// csvField. At least one column is needed, because the first next() below throws
		// NoSuchElementException on an empty vector.
		Iterator<?> i = (vars.iterator());

		//Show first column
		csvbuffer.append(i.next().toString());

		//Print out each of the rest of the columns
		while (i.hasNext())
			csvbuffer.append("," + i.next().toString()); //$NON-NLS-1$

		csvbuffer.append("\n"); //$NON-NLS-1$

		//Data rows
		Vector<?> data = flow.getData(true);
		// Each element of the flow data is cast to a Vector that holds one row's cells; a row with
		// no cells would throw NoSuchElementException at its first next().
		i = data.iterator();
		while (i.hasNext()) {
			Vector<?> row = (Vector<?>) i.next();
			Iterator<?> i2 = row.iterator();

			//Show first column
			obj = i2.next();
			// Null cells become empty fields, so a row holding a, null and x,y is written as
			// a,,"x,y".
			csvbuffer.append(csvField((obj != null) ? obj.toString() : "")); //$NON-NLS-1$

			//Print out the rest of the columns
			while (i2.hasNext()) {
				obj = i2.next();
				String objStr = (obj != null) ? obj.toString() : ""; //$NON-NLS-1$
				csvbuffer.append("," + csvField(objStr)); //$NON-NLS-1$
			}

			csvbuffer.append("\n"); //$NON-NLS-1$
		}

		return csvbuffer;
	}

	//Quote a csv field when it holds a separator, quote or line break
	private static String csvField(String s) {
		// A field with no comma, quote or line break is returned unchanged; otherwise its inner
		// quotes are doubled and the whole value is wrapped, so he said "no" becomes "he said
		// ""no""".
		if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)
			return s;
		return "\"" + s.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
