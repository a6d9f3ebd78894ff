/* Stand-in for the content service client library: a folder of the content store, a directory under the store's local
   directory (see FolderService). Not the real library. */
package com.ralnoro.svcs.content.folder.client;

public class Folder {
	private final String path;

	Folder(String path) {
		this.path = path;
	}

	/**
	 * @return the folder's path in the content store, e.g. "/sascontent/System".
	 */
	public String getPath() {
		return path;
	}
}
