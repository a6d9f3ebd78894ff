/* Stand-in for the SAS workspace server (IOM) client library: a binary stream on a local file.
 * Writing replaces the file with the bytes written; reading returns them in pieces, an empty
 * piece at the end. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class IBinaryStream extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final IWorkspace m_workspace;
	private final File m_file;
	private InputStream m_in;
	private OutputStream m_out;

	IBinaryStream(IWorkspace workspace, File file, StreamOpenMode mode) throws GenericError
	{
		m_workspace = workspace;
		m_file = file;
		try
		{
			if (mode == StreamOpenMode.StreamOpenModeForReading)
				m_in = new FileInputStream(file);
			else
				m_out = new FileOutputStream(file);
		}
		catch (IOException e)
		{
			throw error("cannot open " + file.getPath() + ": " + e.getMessage(), e);
		}
	}

	/** Reads up to count bytes into data.value, which is empty at the end of the file. */
	public void Read(int count, OctetSeqHolder data) throws GenericError
	{
		m_workspace.checkOpen();
		if (m_in == null)
			throw error(m_file.getPath() + " is not open for reading", null);
		try
		{
			byte[] buffer = new byte[count];
			int n = m_in.readNBytes(buffer, 0, count);
			data.value = Arrays.copyOf(buffer, n);
		}
		catch (IOException e)
		{
			throw error("cannot read " + m_file.getPath() + ": " + e.getMessage(), e);
		}
	}

	public void Write(byte[] data) throws GenericError
	{
		m_workspace.checkOpen();
		if (m_out == null)
			throw error(m_file.getPath() + " is not open for writing", null);
		try
		{
			m_out.write(data);
		}
		catch (IOException e)
		{
			throw error("cannot write " + m_file.getPath() + ": " + e.getMessage(), e);
		}
	}

	public void Close() throws GenericError
	{
		try
		{
			if (m_in != null)
				m_in.close();
			if (m_out != null)
				m_out.close();
		}
		catch (IOException e)
		{
			throw error("cannot close " + m_file.getPath() + ": " + e.getMessage(), e);
		}
		finally
		{
			m_in = null;
			m_out = null;
		}
	}
}
