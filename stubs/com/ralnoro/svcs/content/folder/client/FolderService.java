/* Stand-in for the content service client library: folders of the content store kept as directories under a local
   directory, named by the system property ralnoro.content.dir (default: <java.io.tmpdir>/ralnoro-content). A content
   path "/a/b" is the directory <dir>/a/b. Not the real library. */
package com.ralnoro.svcs.content.folder.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FolderService {
	/** Object type of a folder. */
	public static final int FOLDER_TYPE = 79;

	private final File root;

	/** A store in the directory named by ralnoro.content.dir (default: <java.io.tmpdir>/ralnoro-content). */
	public FolderService() {
		this(new File(System.getProperty("ralnoro.content.dir",
				new File(System.getProperty("java.io.tmpdir"), "ralnoro-content").getPath())));
	}

	/** A store in the given directory. */
	public FolderService(File rootDirectory) {
		this.root = rootDirectory;
		root.mkdirs();
	}

	/**
	 * @return the folder at a content path, or null if there is no folder there.
	 */
	public Folder getFolderByPath(String path, int objectType) {
		if (objectType != FOLDER_TYPE) {
			return null;
		}
		String normalized = normalize(path);
		return toFile(normalized).isDirectory() ? new Folder(normalized) : null;
	}

	/**
	 * Creates a folder (and any missing folder above it, when the name holds '/').
	 *
	 * @return the new folder.
	 * @throws IllegalStateException if it cannot be created.
	 */
	public Folder createFolder(Folder parent, String name, String description) {
		String path = normalize(parent.getPath() + "/" + name);
		File dir = toFile(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("Unable to create folder " + path);
		}
		return new Folder(path);
	}

	/**
	 * Deletes an empty folder.
	 *
	 * @throws IllegalStateException if it cannot be deleted (it is not empty).
	 */
	public void deleteFolder(Folder folder) {
		try {
			Files.delete(toFile(normalize(folder.getPath())).toPath());
		} catch (IOException e) {
			throw new IllegalStateException("Unable to delete folder " + folder.getPath(), e);
		}
	}

	private File toFile(String normalizedPath) {
		return new File(root, normalizedPath.substring(1));
	}

	/** "/a//b/" -> "/a/b"; "." and ".." segments are refused. */
	static String normalize(String path) {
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
