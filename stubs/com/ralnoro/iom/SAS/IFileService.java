/* Stand-in for the SAS workspace server (IOM) client library: the file service of a workspace,
 * working on this machine's disk. Filerefs name local files: access method DISK (or "") a given path,
 * TEMP a new temporary file; other access methods are not available. Host options are accepted and
 * ignored (text is UTF-8). Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.omg.CORBA.StringHolder;

public class IFileService extends IOMObject
{
	private static final long serialVersionUID = 1L;

	/** Number of fields ListFiles can return: name, type, category, size, modified, path. */
	private static final int LIST_FIELDS = 6;

	private final IWorkspace m_workspace;
	private final Map<String, IFileref> m_filerefs = new LinkedHashMap<String, IFileref>();
	private int m_generated;

	IFileService(IWorkspace workspace)
	{
		m_workspace = workspace;
	}

	/**
	 * Assigns a fileref; an empty name gets a generated one. The name used is put in assignedName.
	 */
	public synchronized IFileref AssignFileref(String name, String accessMethod, String physicalName,
			String hostOptions, StringHolder assignedName) throws GenericError
	{
		m_workspace.checkOpen();
		String method = (accessMethod == null) ? "" : accessMethod.trim().toUpperCase(Locale.ROOT);
		if (name == null || name.trim().length() == 0)
			name = String.format("#FR%05d", ++m_generated);
		name = name.trim();
		if (name.length() > 8)
			throw error("fileref name longer than 8 characters: " + name, null);

		File file;
		boolean temporary = false;
		if (method.length() == 0 || method.equals("DISK"))
		{
			if (physicalName == null || physicalName.trim().length() == 0)
				throw error("no physical name given for fileref " + name, null);
			file = new File(physicalName);
		}
		else if (method.equals("TEMP"))
		{
			try
			{
				// TEMP makes its file at once in the JVM's temporary directory, unlike SAS, which
				// keeps TEMP files in the WORK library's directory.
				file = File.createTempFile("iom-" + name.replace('#', '_') + "-", ".tmp");
			}
			catch (IOException e)
			{
				throw error("cannot create a temporary file for fileref " + name, e);
			}
			temporary = true;
		}
		else
		{
			throw error("access method " + accessMethod + " is not available on this workspace", null);
		}

		IFileref old = m_filerefs.remove(key(name));
		if (old != null)
			old.release();
		IFileref fileref = new IFileref(m_workspace, name, file, temporary);
		m_filerefs.put(key(name), fileref);
		if (assignedName != null)
			assignedName.value = name;
		return fileref;
	}

	/** Returns the fileref assigned under the name. */
	public synchronized IFileref UseFileref(String name) throws GenericError
	{
		m_workspace.checkOpen();
		IFileref fileref = (name == null) ? null : m_filerefs.get(key(name));
		if (fileref == null)
			throw error("fileref " + name + " is not assigned", null);
		return fileref;
	}

	public synchronized void DeassignFileref(String name) throws GenericError
	{
		m_workspace.checkOpen();
		IFileref fileref = (name == null) ? null : m_filerefs.remove(key(name));
		if (fileref == null)
			throw error("fileref " + name + " is not assigned", null);
		fileref.release();
	}

	/**
	 * Lists a directory, sorted by name. The field mask chooses which of the six fields are filled
	 * (name, type name, type category, size, modification date-time in milliseconds, full path);
	 * the others come back empty.
	 */
	public void ListFiles(String directory, ListFilesMode mode, boolean[] fieldMask, StringHolder listedPath,
			StringSeqHolder names, StringSeqHolder typeNames, TypeCategorySeqHolder categories,
			LongSeqHolder sizes, DateTimeSeqHolder modified, StringSeqHolder paths)
		throws GenericError, InvalidFieldMask
	{
		m_workspace.checkOpen();
		if (fieldMask == null || fieldMask.length != LIST_FIELDS)
			throw new InvalidFieldMask("the field mask must have " + LIST_FIELDS + " entries");
		File dir = new File(directory);
		File[] entries = dir.listFiles();
		if (entries == null)
			throw error("not a directory: " + directory, null);
		Arrays.sort(entries);

		int n = entries.length;
		listedPath.value = dir.getAbsolutePath();
		names.value = new String[fieldMask[0] ? n : 0];
		typeNames.value = new String[fieldMask[1] ? n : 0];
		categories.value = new TypeCategory[fieldMask[2] ? n : 0];
		sizes.value = new int[fieldMask[3] ? n : 0];
		modified.value = new long[fieldMask[4] ? n : 0];
		paths.value = new String[fieldMask[5] ? n : 0];
		for (int i = 0; i < n; i++)
		{
			File f = entries[i];
			if (fieldMask[0])
				names.value[i] = f.getName();
			if (fieldMask[1])
				typeNames.value[i] = f.isDirectory() ? "Directory" : "File";
			if (fieldMask[2])
				categories.value[i] = f.isDirectory() ? TypeCategory.TypeCategoryDirectory : TypeCategory.TypeCategoryFile;
			if (fieldMask[3])
				sizes.value[i] = (int) Math.min(Integer.MAX_VALUE, f.length());
			if (fieldMask[4])
				modified.value[i] = f.lastModified();
			if (fieldMask[5])
				paths.value[i] = f.getAbsolutePath();
		}
	}

	synchronized void release()
	{
		for (IFileref fileref : m_filerefs.values())
			fileref.release();
		m_filerefs.clear();
	}

	private static String key(String name)
	{
		return name.trim().toUpperCase(Locale.ROOT);
	}
}
