/*
 * Stores scheduler files as documents and folders in a content service, under a per-server folder
 * beneath a fixed root. The constructor finds or creates that folder with retries, and every later
 * path is built relative to it. Writes go through DAVOutputStream, which buffers to a temporary
 * file and uploads on close. Reads load the whole document into memory and decode it as UTF-8.
 * Folder deletion walks the navigation tree depth first. Most failures are caught and reported as
 * null, false, -1 or an empty list rather than thrown.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.IPersistenceProvider;
import com.ralnoro.svcs.content.document.client.Document;
import com.ralnoro.svcs.content.document.client.DocumentService;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.navigation.client.ContainerNode;
import com.ralnoro.svcs.content.navigation.client.NavigationNode;
import com.ralnoro.svcs.content.navigation.client.NavigationService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DAVPersistence implements IPersistenceProvider {
	private ClientLogger mLogger;
	/**
	 * Per-server folder set once by the constructor; each path method builds on its path.
	 */
	private Folder mRootFolder;
	private DocumentService mDocumentContentService;
	private FolderService mFolderContentService;
	private NavigationService mNavigationContentService;

	private static final String SASJFSROOT_FOLDER = "/sascontent/System/Applications/SAS Scheduler/SASJFSRoot";

	/**
	 * Blocks until the per-server folder is found or created under the fixed root, or the retries
	 * run out. Each failed attempt counts once, and the 61st failure ends the loop. The worst case
	 * is therefore 61 attempts with 60 waits of 30 seconds, about 30 minutes.
	 */
	public DAVPersistence(DocumentService documentContentService, FolderService folderContentService,
			NavigationService navigationContentService, ClientLogger logger, String uniqueServerAreaName)
					throws IllegalStateException {
		this.mLogger = logger;
		this.mDocumentContentService = documentContentService;
		this.mFolderContentService = folderContentService;
		this.mNavigationContentService = navigationContentService;
		//
		// Create the directory. It is ok if it already exists.
		//
		final int MAX_TRIES = 60, SLEEP_TIME = 30, LOG_MESSAGE_PER_TRIES = 4;
		int retryCount = 0;
		boolean success = false;
		while (true) {
			try {
				Folder baseFolder = this.mFolderContentService.getFolderByPath(SASJFSROOT_FOLDER, 79);
				this.mRootFolder = ensureFolderExists(baseFolder, uniqueServerAreaName);
				// A returned folder whose path lacks the server area name counts as a failed
				// attempt and is retried rather than thrown.
				if (this.mRootFolder.getPath().contains(uniqueServerAreaName)) {
					success = true;
					break;
				}
				if (++retryCount > MAX_TRIES) {
					break;
				}
			} catch (Exception e) {
				// When the last attempt throws, its exception becomes the cause of the
				// IllegalStateException.
				if (++retryCount > MAX_TRIES) {
					throw new IllegalStateException(e);
				}
			}

			// hard-coded waiting time between retries
			try {
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (InterruptedException e) {
			}
			// Logs after every fourth failure, at counts 4, 8, 12 and so on, so a long wait shows
			// progress without a message per attempt.
			if (retryCount % LOG_MESSAGE_PER_TRIES == 0) {
				this.mLogger.logMessage(Level.INFO,
						"Have received " + retryCount + " failures attempting to initialize DAV folders for Distributed-IP scheduler.");
			}
		}

		// Reached without success only when the last attempt returned a folder without the server
		// area name rather than throwing.
		if (!success) {
			throw new IllegalStateException(
					"Failed in all attempts to initialize DAV folders for Distributed-IP scheduler.");
		}

		this.mLogger.logMessage(Level.INFO, "Successfully initialized DAV folders for Distributed-IP scheduler.");
	}

	/**
	 * Returns the folder at dirPath below startFolder, creating any missing levels. A lookup of
	 * the full path is tried first; if it throws or finds nothing, the path is walked one segment
	 * at a time. Empty segments from leading, trailing or doubled slashes are skipped, so "a//b/"
	 * walks a, then b.
	 */
	private Folder ensureFolderExists(Folder startFolder, String dirPath) {
		try {
			Folder folder = this.mFolderContentService.getFolderByPath(startFolder.getPath() + "/" + dirPath, 79);
			if (folder != null) {
				return folder;
			}
		} catch (Exception e) {
			this.mLogger.logMessage(Level.INFO, e);
		}

		String[] segments = dirPath.split("/");
		Folder parent = startFolder;
		try {
			for (int i = 0; i < segments.length; i++) {
				String segment = segments[i].trim();
				if (segment.length() == 0)
					continue;
				Folder testFolder = null;
				// first, see if this is an existing folder
				try {
					testFolder = this.mFolderContentService.getFolderByPath(parent.getPath() + "/" + segment, 79);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A lookup that threw leaves testFolder null, so that segment is treated as
				// missing and created.
				if (testFolder == null) {
					// Folder does not exist - create it
					parent = this.mFolderContentService.createFolder(parent, segment, "");
				} else {
					parent = testFolder;
				}
			}
		} catch (Exception e) {
			// A failure in createFolder aborts the walk; folders already created stay in place.
			throw new IllegalStateException(e);
		}

		return parent;
	}

	/**
	 * Appends data to the document at baseDir plus fileName by rewriting it in full. The existing
	 * bytes go into a new DAVOutputStream first, then the new data, and close uploads the combined
	 * content. A missing document is first created empty. Errors are logged at WARNING and not
	 * rethrown.
	 */
	@Override
	public void addData(String baseDir, String fileName, byte[] data) {
		BufferedOutputStream bos = null;
		try {
			Folder parent = createFolder(baseDir, fileName);
			// now fileName is simple (no more paths, using relative path
			// combination)
			String localFileName = getNameFromPath(fileName);
			Document doc = this.mDocumentContentService.getDocumentByPath(parent.getPath() + "/" + localFileName);
			OutputStream os = null;
			if (doc == null) {
				doc = new Document();
				doc.setContentStream(new byte[0]);
				doc.setAuthor("SASJFS");
				doc.setContentType("text");
				doc.setDescription("");
				doc.setName(localFileName);
				doc = this.mDocumentContentService.createDocument(parent, doc);
				os = new DAVOutputStream(this.mDocumentContentService, doc, this.mLogger);
			} else {
				byte[] savedBytes = doc.getContentStream();
				os = new DAVOutputStream(this.mDocumentContentService, doc, this.mLogger);
				// OutputStream.write(byte[]) goes through DAVOutputStream.write(int) one byte at a
				// time, into its BufferedOutputStream.
				os.write(savedBytes);
			}
			os.write(data);
			os.close();
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					this.mLogger.logMessage(Level.WARNING, e);
				}
			}
		}
	}

	/**
	 * Combines a directory with any path part contained in a file name.
	 * 
	 * @param dir
	 *            the base directory.
	 * 
	 * @param fileName
	 *            may be a simple file name, or one with a relative path
	 *            included.
	 * 
	 * @return the directory combined with the path part of the file name,
	 *         without a trailing '/'.
	 */
	private String generateDirPath(String dir, String fileName) {
		// separate the filename from the path (if present in file name)
		int lastSlash = fileName.lastIndexOf('/');
		// Only a slash after position 0 counts as a path part. Dir "runs" with "flow1/job.log"
		// gives "runs/flow1", while "/job.log" leaves dir as it is.
		if (lastSlash > 0) {
			if (!dir.endsWith("/")) {
				dir = dir + "/";
			}
			dir = dir + fileName.substring(0, lastSlash);
			// remove path name from the file name.
			fileName = fileName.substring(lastSlash + 1);
		}

		// Trims one trailing slash, so "runs/" becomes "runs".
		if (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}

		return dir;
	}

	/** This version is used for adding/writing data. */
	private Folder createFolder(String dir, String fileName) {
		// first creating folder that is on relative path (but really is
		// full path)
		dir = generateDirPath(dir, fileName);

		// Resolved below the per-server folder, so dir "runs" with "flow1/job.log" makes sure
		// root/runs/flow1 exists.
		return ensureFolderExists(this.mRootFolder, dir);
	}

	/**
	 * Joins with one slash unless dir is empty or already ends in one. ("a","b") and ("a/","b")
	 * give "a/b"; ("","b") gives "b".
	 */
	private String combineSegments(String dir, String fileName) {
		String result = dir;
		if (result.length() > 0 && !result.endsWith("/")) {
			result += "/";
		}
		result += fileName;
		return result;
	}

	/**
	 * Returns false both when no document exists at the path and when the lookup or the delete
	 * throws.
	 */
	@Override
	public boolean delete(String dir, String fileName) {
		try {
			Document doc = this.mDocumentContentService
					.getDocumentByPath(this.mRootFolder.getPath() + "/" + combineSegments(dir, fileName));
			if (doc == null) {
				return false;
			}
			this.mDocumentContentService.deleteDocument(doc);
			return true;
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
			return false;
		}
	}

	/**
	 * Empties the folder through deleteTree, then deletes the folder itself; an absent folder is
	 * left alone.
	 */
	@Override
	public void deleteDir(String startDir, String subDir) {
		try {
			Folder targetDir = this.mFolderContentService
					.getFolderByPath(this.mRootFolder.getPath() + "/" + combineSegments(startDir, subDir), 79);
			if (targetDir != null) {
				deleteTree(targetDir);

				this.mFolderContentService.deleteFolder(targetDir);
			}
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		}
	}

	/**
	 * Works depth first. A child whose content object type is 79 is emptied recursively, then
	 * deleted; any other child is deleted as a document. An exception stops the loop at that child
	 * and is only logged, not passed to the caller.
	 */
	private void deleteTree(Folder root) {
		try {
			ContainerNode targetDir = (ContainerNode) (Object) this.mNavigationContentService.getObjectByPath(root.getPath(), 79);
			List<NavigationNode> children = this.mNavigationContentService.getChildren(targetDir);

			for (NavigationNode node : children) {
				if (node.getContentObject().getObjectType() == 79) {
					Folder childFolder = this.mFolderContentService.getFolderByPath(node.getNavigationPath(), 79);
					deleteTree(childFolder);
					this.mFolderContentService.deleteFolder(childFolder);
				} else {
					Document doc = this.mDocumentContentService.getDocumentByPath(node.getNavigationPath());
					this.mDocumentContentService.deleteDocument(doc);
				}
			}
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		}
	}

	/**
	 * Appends to outputBuffer up to maxChars characters, starting at character offset fileIndex of
	 * the UTF-8-decoded document. Returns the count read, which may be below maxChars. Returns -1
	 * at end of content, when the document is absent, or on error. Example: content "abcdef",
	 * fileIndex 2, maxChars 3 appends "cde" and returns 3.
	 */
	@Override
	public int getData(String relativePath, String fileName, long fileIndex, int maxChars, StringBuffer outputBuffer) {
		BufferedReader br = null;
		try {
			// Here relativePath is appended to the root path first, and combineSegments then joins
			// fileName onto that.
			Document doc = this.mDocumentContentService
					.getDocumentByPath(combineSegments(this.mRootFolder.getPath() + "/" + relativePath, fileName));
			if (doc == null) {
				this.mLogger.logMessage(Level.FINER, "No job output at: " + relativePath + fileName);
				return -1;
			}

			InputStream is = new ByteArrayInputStream(doc.getContentStream());
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// now skip until we get to fileIndex
			br.skip(fileIndex);

			// ok, we are at index, now read up to maxChars
			CharBuffer target = CharBuffer.allocate(maxChars);
			// read fills the buffer from position 0; flip then limits it to the characters read,
			// so toString returns only those.
			int charsRead = br.read(target);
			target.flip();
			outputBuffer.append(target.toString());
			return charsRead;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	/**
	 * Falls back to "Unknown path" if reading the root folder's path throws.
	 */
	@Override
	public String getPath() {
		String path = "Unknown path";
		try {
			path = this.mRootFolder.getPath();
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		}
		return path;
	}

	/**
	 * The whole document is loaded into memory before the reader is returned; null means no
	 * document or a failure.
	 */
	@Override
	public Reader getReader(String dir, String fileName) {
		try {
			Document doc = this.mDocumentContentService
					.getDocumentByPath(this.mRootFolder.getPath() + "/" + combineSegments(dir, fileName));
			if (doc == null) {
				return null;
			}
			InputStream is = new ByteArrayInputStream(doc.getContentStream());
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			return new BufferedReader(isr);
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		}
		return null;
	}

	/**
	 * Nothing reaches the store until the returned writer is closed, which closes through to
	 * DAVOutputStream.close. The stream starts empty, so an existing document's content is
	 * replaced, not extended.
	 */
	@Override
	public Writer getWriter(String dir, String fileName) {
		OutputStream os;
		try {
			Folder parent = createFolder(dir, fileName);
			// now fileName is simple (no more paths, using relative path
			// combination)
			String localFileName = getNameFromPath(fileName);
			Document doc = this.mDocumentContentService.getDocumentByPath(parent.getPath() + "/" + localFileName);
			if (doc == null) {
				doc = new Document();
				doc.setContentStream(new byte[0]);
				doc.setAuthor("SASJFS");
				doc.setContentType("text");
				doc.setDescription("");
				doc.setName(localFileName);
				doc = this.mDocumentContentService.createDocument(parent, doc);
			}

			os = new DAVOutputStream(this.mDocumentContentService, doc, this.mLogger);
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			return new BufferedWriter(osw);
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		}
		return null;
	}

	/** Return the filenames in the specified path. */
	@Override
	public List<String> listFiles(String startDir, FilenameFilter nameFilter) {
		// Folders and documents alike are listed by their last path segment, and the filter
		// receives an empty File as its directory argument. On failure the error is logged at INFO
		// and the names collected so far are returned.
		List<String> results = new ArrayList<String>();

		try {
			ContainerNode targetDir = (ContainerNode) (Object) this.mNavigationContentService
					.getObjectByPath(this.mRootFolder.getPath() + "/" + startDir, 79);
			if (targetDir != null) {
				List<NavigationNode> children = this.mNavigationContentService.getChildren(targetDir);
				for (NavigationNode child : children) {
					// this impl of getNameFromPath will be the base name
					String fileName = getNameFromPath(child.getNavigationPath());
					if (nameFilter.accept(new File(""), fileName)) {
						results.add(fileName);
					}
				}
			}
		} catch (Exception e) {
			this.mLogger.logMessage(Level.INFO, e);
		}

		return results;
	}

	/** Returns the last segment of the given path. */
	private String getNameFromPath(String navigationPath) {
		String fileName = navigationPath;
		int index = navigationPath.lastIndexOf("/");
		// A path with no slash comes back unchanged; "a/b/c.log" gives "c.log" and "a/" gives an
		// empty string.
		if (index >= 0) {
			fileName = navigationPath.substring(index + 1);
		}
		return fileName;
	}

	/**
	 * Changes only the document's name, keeping its folder; true only when updateDocument returns
	 * a document.
	 */
	@Override
	public boolean rename(String startDir, String fileName, String newFileName) {
		try {
			Document doc = this.mDocumentContentService
					.getDocumentByPath(this.mRootFolder.getPath() + "/" + combineSegments(startDir, fileName));
			if (doc == null) {
				return false;
			}
			doc.setName(newFileName);
			Document newDoc = this.mDocumentContentService.updateDocument(doc);
			return newDoc != null;
		} catch (Exception e) {
			this.mLogger.logMessage(Level.WARNING, e);
		}
		return false;
	}

	/**
	 * addData emulates appending by rewriting the whole document instead.
	 */
	@Override
	public boolean isAppendSupported() {
		return false;
	}

}
