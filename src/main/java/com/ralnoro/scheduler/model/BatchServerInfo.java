package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch server: the server that runs a deployed job. Its type says what kind of server it is
 * (0 generic command line, 1 SAS data step, 2 Java batch server, 3 other server), the subtype names
 * the application of a Java batch server, and it knows the operating system of its host
 * (2 is z/OS) and the deployment directories jobs can be written to.
 */
public class BatchServerInfo extends DisplayInfo {

	/** Image of a batch server in trees and lists. */
	public static final String IconName = "BatchServer.gif";

	/**
	 * These class identifiers are matched ignoring case, and each fixes the type getTypeForClassId
	 * returns.
	 */
	private static final String DataStepServerID = "e20e54b3-e5f4-47ed-b21d-03109bf9a4b8";
	private static final String JavaServerID = "0069e914-b58c-4094-a686-a87df433ec4b";
	private static final String GenericServerID = "a1ff485f-9e44-4c82-90b5-062916cfa9b9";
	private static final String OtherServerID = "d6644527-7a09-4fe2-8bac-1caca2f6a46c";

	private int m_type;
	private int m_subType;
	/**
	 * -1 when no operating system is given, which is what the shorter constructors pass.
	 */
	private int m_operatingSystem = -1;
	private String m_classId;
	private String m_host;
	private String m_jclDirectory;
	private String m_workspaceName;
	private List<DirectoryInfo> m_directories = new ArrayList<DirectoryInfo>();

	/**
	 * A batch server known by name only.
	 * @param name the server name
	 */
	public BatchServerInfo(String name) {
		// -2 is the same type an unrecognized class identifier gives.
		this(name, -2, 0);
	}

	public BatchServerInfo(String name, int type, int subType) {
		this(name, type, subType, -1);
	}

	/**
	 * @param name the server name
	 * @param type the server type
	 * @param subType the application subtype (0 if none)
	 * @param operatingSystem the operating system of the host
	 */
	public BatchServerInfo(String name, int type, int subType, int operatingSystem) {
		super(name, null, null);
		m_type = type;
		m_subType = subType;
		m_operatingSystem = operatingSystem;
	}

	/**
	 * A batch server known by its class identifier, which gives its type.
	 * @param name the server name
	 * @param classId the class identifier of the server component
	 */
	public BatchServerInfo(String name, String classId) {
		this(name, classId, -1);
	}

	public BatchServerInfo(String name, String classId, int operatingSystem) {
		// The type comes from the class identifier, and the subtype is 0.
		this(name, getTypeForClassId(classId), 0, operatingSystem);
		m_classId = classId;
	}

	/**
	 * A null or unknown class identifier gives -2, since equalsIgnoreCase(null) is false.
	 */
	private static int getTypeForClassId(String classId) {
		if (DataStepServerID.equalsIgnoreCase(classId)) {
			return 1;
		}
		if (JavaServerID.equalsIgnoreCase(classId)) {
			return 2;
		}
		if (OtherServerID.equalsIgnoreCase(classId)) {
			return 3;
		}
		if (GenericServerID.equalsIgnoreCase(classId)) {
			return 0;
		}
		return -2;
	}

	public int getType() {
		return m_type;
	}

	public int getSubType() {
		return m_subType;
	}

	public void setSubType(int subType) {
		m_subType = subType;
	}

	public int getOperatingSystem() {
		return m_operatingSystem;
	}

	public String getClassId() {
		return m_classId;
	}

	public String getHost() {
		return m_host;
	}

	public void setHost(String host) {
		m_host = host;
	}

	/** @return the directory the JCL of jobs is written to (z/OS) */
	public String getJCLDirectory() {
		return m_jclDirectory;
	}

	public void setJCLDirectory(String directory) {
		m_jclDirectory = directory;
	}

	public void setWorkspaceNameDataBinding(String name) {
		m_workspaceName = name;
	}

	public List<DirectoryInfo> getDirectories() {
		// The live list is returned; adding to it directly skips the name check of addDirectory.
		return m_directories;
	}

	/**
	 * Adds a deployment directory unless one of the same name is there already.
	 * @param dir the directory
	 * @return true if it was added
	 */
	public boolean addDirectory(DirectoryInfo dir) {
		if (dir == null) {
			return false;
		}
		for (DirectoryInfo d : m_directories) {
			// Names are compared with case. A listed directory with a null name never blocks an
			// addition, so several null-named directories can be added.
			if (d.getName() != null && d.getName().equals(dir.getName())) {
				return false;
			}
		}
		m_directories.add(dir);
		return true;
	}

	/**
	 * @param classId the class identifier of a batch server
	 * @return true if jobs of that kind of server run a source file (SAS data step servers)
	 */
	public static boolean requiresSourceFile(String classId) {
		return DataStepServerID.equalsIgnoreCase(classId);
	}

	/**
	 * @param classId the class identifier of a batch server
	 * @param operatingSystem the operating system of its host
	 * @return true if jobs of that server need a JCL file (SAS data step servers on z/OS)
	 */
	public static boolean requiresJCLFile(String classId, int operatingSystem) {
		// Operating system 2 is z/OS.
		return requiresSourceFile(classId) && operatingSystem == 2;
	}
}
