/* Stand-in for the SAS workspace server (IOM) client library: a fileref naming a file on this
 * machine's disk, opened as a text (UTF-8, line by line) or a binary stream. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SASIOMDefs.GenericError;

import java.io.File;

public class IFileref extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final IWorkspace m_workspace;
	private final String m_name;
	private final File m_file;
	private final boolean m_temporary;

	IFileref(IWorkspace workspace, String name, File file, boolean temporary)
	{
		m_workspace = workspace;
		m_name = name;
		m_file = file;
		m_temporary = temporary;
	}

	public String FilerefName()
	{
		return m_name;
	}

	/** Opens the file as text; the record length is accepted and ignored. */
	public ITextStream OpenTextStream(StreamOpenMode mode, int recordLength) throws GenericError
	{
		m_workspace.checkOpen();
		return new ITextStream(m_workspace, m_file, mode);
	}

	public IBinaryStream OpenBinaryStream(StreamOpenMode mode) throws GenericError
	{
		m_workspace.checkOpen();
		return new IBinaryStream(m_workspace, m_file, mode);
	}

	/** Called when the fileref is deassigned: a temporary file goes with it. */
	void release()
	{
		if (m_temporary)
			m_file.delete();
	}
}
