/* Stand-in for the SAS workspace server (IOM) client library: a workspace session served on this
 * machine. Its file service works on this machine's disk, its data service assigns librefs to local
 * directories, its language service keeps submitted code and returns it as the log (SAS itself is not
 * run), and its utilities read this process's environment. A closed session answers every call with
 * OBJECT_NOT_EXIST. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.OBJECT_NOT_EXIST;

public class IWorkspace extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final IFileService m_files = new IFileService(this);
	private final IDataService m_data = new IDataService(this);
	private final ILanguageService m_language = new ILanguageService(this);
	private final IUtilities m_utilities = new IUtilities(this);
	private volatile boolean m_closed;

	public IFileService FileService()
	{
		checkOpen();
		return m_files;
	}

	public IDataService DataService()
	{
		checkOpen();
		return m_data;
	}

	public ILanguageService LanguageService()
	{
		checkOpen();
		return m_language;
	}

	public IUtilities Utilities()
	{
		checkOpen();
		return m_utilities;
	}

	/** Ends the session: its filerefs and librefs are released (temporary files deleted). */
	public void Close() throws GenericError
	{
		checkOpen();
		m_closed = true;
		m_files.release();
		m_data.release();
	}

	void checkOpen()
	{
		if (m_closed)
			throw new OBJECT_NOT_EXIST("the workspace session is closed");
	}
}
