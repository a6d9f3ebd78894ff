/*
 * Wraps a deployed flow's XML definition in an xmlFlowDef element, together with a generated-by
 * comment, and writes the result to a file through a workspace file service. The constructor picks
 * the file name. writeFlow appends the wrapped definition to an in-memory buffer and then streams
 * that buffer to disk through a binary stream. getData returns the buffer, and m_physicalName
 * records the written path for hasOutputFile and getOutputFile.
 */
package com.ralnoro.scheduler.api.report;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.omg.CORBA.StringHolder;

public class ReportFlowToXML implements ReportFlowInterface {

	/**
	 * Used only by the constructor, to generate a default file name from the flow's info.
	 */
	private Scheduler m_scheduler = null;
	private IWorkspace m_workspace = null;
	private DeployedFlow m_flow = null;
	private String m_outdir = null;
	private IBinaryStream m_outfile = null;
	/**
	 * Created empty and never cleared, so getData returns "" before writeFlow, and each writeFlow
	 * call appends another complete xmlFlowDef after whatever earlier calls built.
	 */
	private StringBuffer m_xmlbuffer = new StringBuffer();
	private String m_name = null;
	private String m_physicalName = null;

	public ReportFlowToXML(DeployedFlow flow, String name, String dirpath,
			IWorkspace workspace) throws RemoteException, MdException {

		m_scheduler = flow.getSchedulingServer();
		m_workspace = workspace;
		m_flow = flow;
		m_outdir = dirpath;

		// A null or empty name falls back to the generated flow name; a given name "daily" becomes
		// "daily.xml".
		if (name != null && name.length() > 0) {
			setName(name + ".xml"); //$NON-NLS-1$
		} else {
			try {
				String flowname = m_scheduler.genFlowName(m_flow.getInfo());
				setName(MetaUtilities.replaceInvalidCharactersInFileName(flowname)
						+ ".xml"); //$NON-NLS-1$
			} catch (SchedulerException se) {
				setName(m_flow.getName() + ".xml"); //$NON-NLS-1$
			} catch (NullPointerException npe) {
				setName(m_flow.getName() + ".xml"); //$NON-NLS-1$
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
		return m_xmlbuffer.toString();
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
		m_xmlbuffer.append("<xmlFlowDef Name=\"" + getName() + "\" Version=\"1.0\">\n"); //$NON-NLS-1$ //$NON-NLS-2$ 

		// MessageFormat fills {0} with the current time and {1} with the file name, and both
		// appear inside the comment text.
		String control = "<!--These statements have been generated with SAS Scheduling API on \"{0}\". " //$NON-NLS-1$
		+ "Modify at your own risk.  Changes may render the definition of \"{1}\" unusable.-->"; //$NON-NLS-1$
		Calendar date = new GregorianCalendar(Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		Object[] args = { date.getTime(), getName() };
		String keycomment = MessageFormat.format(control, args);
		m_xmlbuffer.append(keycomment + "\n"); //$NON-NLS-1$

		m_xmlbuffer.append(m_flow.getXML());
		m_xmlbuffer.append("</xmlFlowDef>\n"); //$NON-NLS-1$

		// Without a workspace the buffer is still built and can be read through getData, but no
		// file is written and false is returned.
		if (m_workspace != null) {

			IFileService rio = m_workspace.FileService();

			String fileref = "tempXML"; //$NON-NLS-1$
			m_physicalName = CommandUtilities.createFullPath(m_outdir, m_name, -1);
			String accessMethodOrDevice = "DISK";
			// No encoding host option is given here; the bytes below are encoded in Java and
			// written through a binary stream.
			String hostOptions = ""; //$NON-NLS-1$
			StringHolder assignedName = new StringHolder(fileref);

			try {

				IFileref fileRef = rio.AssignFileref(fileref,
						accessMethodOrDevice, m_physicalName, hostOptions,
						assignedName);
				m_outfile = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

				//Write the flow def to the file
				m_outfile.Write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes()); //$NON-NLS-1$
				// The buffer is encoded explicitly as UTF-8, which matches the encoding named in
				// the declaration written just before it.
				m_outfile.Write(m_xmlbuffer.toString().getBytes("UTF8")); //$NON-NLS-1$
				m_outfile.Close();

				rio.DeassignFileref(fileref);
				return true;
			} catch (GenericError ge) {
				// A failed assign, open or write clears the path, so hasOutputFile reports false,
				// while the buffer keeps the built XML.
				m_physicalName = null;
				return false;
			}
		}

		return false;
	}

}
