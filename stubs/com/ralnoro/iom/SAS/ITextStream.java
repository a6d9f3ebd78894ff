/* Stand-in for the SAS workspace server (IOM) client library: a text stream on a local file (UTF-8).
 * Writing replaces the file with the text written; reading returns it line by line. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ITextStream extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final IWorkspace m_workspace;
	private final File m_file;
	private BufferedReader m_reader;
	private Writer m_writer;
	private int m_lineNumber;

	ITextStream(IWorkspace workspace, File file, StreamOpenMode mode) throws GenericError
	{
		m_workspace = workspace;
		m_file = file;
		try
		{
			if (mode == StreamOpenMode.StreamOpenModeForReading)
				m_reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			else
				m_writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw error("cannot open " + file.getPath() + ": " + e.getMessage(), e);
		}
	}

	public void Write(String text) throws GenericError
	{
		m_workspace.checkOpen();
		if (m_writer == null)
			throw error(m_file.getPath() + " is not open for writing", null);
		try
		{
			m_writer.write(text);
		}
		catch (IOException e)
		{
			throw error("cannot write " + m_file.getPath() + ": " + e.getMessage(), e);
		}
	}

	/** Reads up to count lines; marks receives the line number of each line read. */
	public void ReadLines(int count, LongSeqHolder marks, StringSeqHolder lines) throws GenericError
	{
		m_workspace.checkOpen();
		if (m_reader == null)
			throw error(m_file.getPath() + " is not open for reading", null);
		List<String> read = new ArrayList<String>();
		try
		{
			String line;
			while (read.size() < count && (line = m_reader.readLine()) != null)
				read.add(line);
		}
		catch (IOException e)
		{
			throw error("cannot read " + m_file.getPath() + ": " + e.getMessage(), e);
		}
		lines.value = read.toArray(new String[0]);
		marks.value = new int[read.size()];
		for (int i = 0; i < marks.value.length; i++)
			marks.value[i] = ++m_lineNumber;
	}

	public void Close() throws GenericError
	{
		try
		{
			if (m_reader != null)
				m_reader.close();
			if (m_writer != null)
				m_writer.close();
		}
		catch (IOException e)
		{
			throw error("cannot close " + m_file.getPath() + ": " + e.getMessage(), e);
		}
		finally
		{
			m_reader = null;
			m_writer = null;
		}
	}
}
