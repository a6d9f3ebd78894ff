package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The AppServerAndDirectories class is a holder class for a ServerContext and
 * the Directories associated with that ServerContext
 * </p>
 *
 */

public class AppServerAndDirectories {

	/**
	 * The Server Context associated with this object
	 */
	ServerContext m_oServerContext;
	/**
	 * Holds only the Directory entries, in the order getDataPackages returned them. The index
	 * arguments of the accessors refer to this order.
	 */
	List<Directory> m_lDirectories = new ArrayList<Directory>();

	// /////////////
	// Constructors

	/**
	 * This constructor accepts a ServerContext. It discovers all associated
	 * Directories.
	 * 
	 * @param	serverContext		The ServerContext to process.
	 * @exception	MdException		MD Failure.
	 * @exception	RemoteException		any remote exceptions.
	 */
	public AppServerAndDirectories(ServerContext serverContext) throws MdException, RemoteException {

		// Save the object off
		m_oServerContext = serverContext;

		// Now iterate through the datapackages, saving off the directories
		Iterator<?> iter = m_oServerContext.getDataPackages().iterator();
		while (iter.hasNext()) {

			Object obj = iter.next();
			// Other data package types are skipped.
			if (obj instanceof Directory) {
				m_lDirectories.add((Directory) obj);
			}
		}
	}

	// //////////////////
	// Object Overrides

	public String toString() {

		try {
			return m_oServerContext.getName();
		} catch (RemoteException ex) {
			// Used when the name cannot be fetched remotely.
			return m_oServerContext.toString();
		}
	}

	// /////////////////////////
	// Accessors
	
	/**
	 * This method returns the ServerContext associated with this AppServer Directory object.
	 * 
	 * @return		The associated ServerContext
	 */
	public ServerContext getServerContext() {
		
		return m_oServerContext;
	}
	
	/**
	 * This method adds a new Directory and stores it away
	 * 
	 * @param	directory				The Directory object to add.
	 * @return	boolean					true on success, false otherwise
	 */
	public boolean addDirectory(Directory directory) {
		// There is no duplicate check, and only this local list changes.
		return m_lDirectories.add(directory);
	}
	
	/**
	 * This method returns a directory name 
	 * 
	 * @param	nIndex					The index to the desired directory name
	 * @return	String					The directory name (metadata name not the actual directory)
	 * @exception	RemoteException		any remote exceptions
	 */
	public String getDirectoryName(int nIndex) throws RemoteException {
		return (m_lDirectories.get(nIndex)).getName();
	}
	
	/**
	 * This method deletes a stored directory
	 * 
	 * @param nIndex 					The index of the directory which we would like to delete.
	 */
	public void deleteDirectory(int nIndex) {
		
		// Later entries shift down by one index. An out-of-range index throws
		// IndexOutOfBoundsException.
		m_lDirectories.remove(nIndex);
	}
	
	/**
	 * This method returns the count of the associated Directories.
	 * 
	 * @return		int					The number of directories stored away.
	 */
	public int getDirectoryCount() {
		
		return m_lDirectories.size();
	}
	/**
	 * This method returns the requested directory.
	 * 
	 * @param		nIndex				The index to the directory
	 * @return		Directory					The Directory object associated with that index
	 */
	public Directory getDirectory(int nIndex) {
		
		return (m_lDirectories.get(nIndex));
	}
	public List<Directory> getDirectories() {
		// Returns the live list, so changes made by the caller change this holder.
		return m_lDirectories;
	}
}
