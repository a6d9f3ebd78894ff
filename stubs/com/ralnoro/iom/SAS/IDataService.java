/* Stand-in for the SAS workspace server (IOM) client library: the data service of a workspace;
 * a libref names an existing directory on this machine (engine "" or BASE). Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;
import com.ralnoro.iom.SAS.IDataServicePackage.InvalidEngine;
import com.ralnoro.iom.SAS.IDataServicePackage.LibraryInUse;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.IDataServicePackage.NoWorkDeassign;
import com.ralnoro.iom.SASIOMDefs.GenericError;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IDataService extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private static final String WORK = "WORK";

	private final IWorkspace m_workspace;
	private final Map<String, ILibref> m_librefs = new HashMap<String, ILibref>();

	IDataService(IWorkspace workspace)
	{
		m_workspace = workspace;
	}

	public synchronized ILibref AssignLibref(String name, String engine, String physicalName, String options)
		throws GenericError, NoLibrary, InvalidEngine, NoAccessMethod, LNameNoAssign, InvalidLName, InvalidPName
	{
		m_workspace.checkOpen();
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]{0,7}"))
			throw new InvalidLName("not a valid libref name: " + name);
		if (key(name).equals(WORK))
			throw new LNameNoAssign("the WORK libref cannot be reassigned");
		// Only an empty engine or BASE is accepted here, and any other engine gives InvalidEngine,
		// whereas a SAS workspace server also assigns librefs with its other engines, such as V9.
		if (engine != null && engine.trim().length() > 0 && !engine.trim().equalsIgnoreCase("BASE"))
			throw new InvalidEngine("engine " + engine + " is not available on this workspace");
		if (physicalName == null || physicalName.trim().length() == 0)
			throw new InvalidPName("no path given for libref " + name);
		File dir = new File(physicalName);
		if (!dir.isDirectory())
			throw new NoLibrary("library " + physicalName + " does not exist");
		ILibref libref = new ILibref(name, dir);
		m_librefs.put(key(name), libref);
		return libref;
	}

	public synchronized void DeassignLibref(String name)
		throws LNameNoAssign, NoWorkDeassign, LibraryInUse, GenericError
	{
		m_workspace.checkOpen();
		if (name != null && key(name).equals(WORK))
			throw new NoWorkDeassign("the WORK libref cannot be deassigned");
		if (name == null || m_librefs.remove(key(name)) == null)
			throw new LNameNoAssign("libref " + name + " is not assigned");
	}

	synchronized void release()
	{
		m_librefs.clear();
	}

	private static String key(String name)
	{
		return name.trim().toUpperCase(Locale.ROOT);
	}
}
