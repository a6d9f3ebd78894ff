/* Stand-in for the platform services client library (com.ralnoro.services): a folder of the metadata
 * folder tree. No folder tree is served by this stand-in (see OMIServer.getRootFolder). Not the real library. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

public interface FolderInterface
{
	FolderInterface makeSubfolder(String name) throws ServiceException;

	void update() throws ServiceException;
}
