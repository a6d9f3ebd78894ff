/* Stand-in for the content service client library: an entry of the content store (a file or a directory under the
   store's local directory, see NavigationService). Not the real library. */
package com.ralnoro.svcs.content.navigation.client;

public class NavigationNode {
	private final String navigationPath;
	private final ContentObject contentObject;

	NavigationNode(String navigationPath, int objectType) {
		this.navigationPath = navigationPath;
		this.contentObject = new ContentObject(objectType);
	}

	/**
	 * @return the entry's path in the content store, e.g. "/sascontent/a.dat".
	 */
	public String getNavigationPath() {
		return navigationPath;
	}

	public ContentObject getContentObject() {
		return contentObject;
	}
}
