/* Stand-in for the content service client library: a folder entry of the content store, whose children
   NavigationService lists. Not the real library. */
package com.ralnoro.svcs.content.navigation.client;

public class ContainerNode extends NavigationNode {
	ContainerNode(String navigationPath) {
		super(navigationPath, ContentObject.FOLDER_TYPE);
	}
}
