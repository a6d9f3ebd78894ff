package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import java.io.FilenameFilter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Files are addressed by a directory plus a name. getWriter appends only where isAppendSupported
 * reports support.
 */
public interface IPersistenceProvider {

	/**
	 * Provides a Writer for the specified file. 
	 * If the append mode is supported, the file will be opened within the append mode. 
	 */
	public Writer getWriter(String dir, String fileName);
	
	public Reader getReader(String dir, String flowId);

	public boolean delete(String dir, String fileName);

	public String getPath();
	public void deleteDir(String dirName, String parentDir);
	
	public void addData(String path, String fileName, byte[] bytes);
	public int getData(String dir, String fileName, long pos, int length, StringBuffer sb);
	
	public boolean rename(String oldDir, String oldName, String newDir);
	public List<String> listFiles(String path, FilenameFilter fileFilter);
	public boolean isAppendSupported();
}
