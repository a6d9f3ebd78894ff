/* Stand-in for the content service client library: browsing the content store, kept as files and directories under a
   local directory named by the system property ralnoro.content.dir (default: <java.io.tmpdir>/ralnoro-content).
   Not the real library. */
package com.ralnoro.svcs.content.navigation.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationService {
	private final File root;

	/** A store in the directory named by ralnoro.content.dir (default: <java.io.tmpdir>/ralnoro-content). */
	public NavigationService() {
		this(new File(System.getProperty("ralnoro.content.dir",
				new File(System.getProperty("java.io.tmpdir"), "ralnoro-content").getPath())));
	}

	/** A store in the given directory. */
	public NavigationService(File rootDirectory) {
		this.root = rootDirectory;
		root.mkdirs();
	}

	/**
	 * @return the entry at a content path when it is of the given type (a ContainerNode for a folder),
	 *         or null.
	 */
	public NavigationNode getObjectByPath(String path, int objectType) {
		String normalized = normalize(path);
		File file = toFile(normalized);
		if (objectType == ContentObject.FOLDER_TYPE) {
			return file.isDirectory() ? new ContainerNode(normalized) : null;
		}
		return file.isFile() ? new NavigationNode(normalized, ContentObject.DOCUMENT_TYPE) : null;
	}

	/**
	 * @return the folders and documents in a folder, by name.
	 */
	public List<NavigationNode> getChildren(ContainerNode container) {
		List<NavigationNode> children = new ArrayList<NavigationNode>();
		String parent = normalize(container.getNavigationPath());
		File[] files = toFile(parent).listFiles();
		if (files == null) {
			return children;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue; // a document being written
			}
			String path = (parent.equals("/") ? "" : parent) + "/" + file.getName();
			children.add(file.isDirectory() ? new ContainerNode(path)
					: new NavigationNode(path, ContentObject.DOCUMENT_TYPE));
		}
		return children;
	}

	private File toFile(String normalizedPath) {
		return new File(root, normalizedPath.substring(1));
	}

	/** "/a//b/" -> "/a/b"; "." and ".." segments are refused. */
	private static String normalize(String path) {
		StringBuilder sb = new StringBuilder();
		for (String segment : String.valueOf(path).split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			if (segment.equals(".") || segment.equals("..")) {
				throw new IllegalArgumentException("Invalid content path: " + path);
			}
			sb.append('/').append(segment);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}
}
