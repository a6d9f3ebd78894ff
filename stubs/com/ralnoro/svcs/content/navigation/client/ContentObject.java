/* Stand-in for the content service client library: what a navigation node stands for, a folder (type 79) or a
   document. Not the real library. */
package com.ralnoro.svcs.content.navigation.client;

public class ContentObject {
	/** Object type of a folder. */
	public static final int FOLDER_TYPE = 79;
	/** Object type of a document. */
	public static final int DOCUMENT_TYPE = 1;

	private final int objectType;

	ContentObject(int objectType) {
		this.objectType = objectType;
	}

	public int getObjectType() {
		return objectType;
	}
}
