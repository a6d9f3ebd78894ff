/* Stand-in for the content service client library: documents of the content store kept as files under a local
   directory, named by the system property ralnoro.content.dir (default: <java.io.tmpdir>/ralnoro-content). A content
   path "/a/b.dat" is the file <dir>/a/b.dat. Not the real library. */
package com.ralnoro.svcs.content.document.client;

import com.ralnoro.svcs.content.folder.client.Folder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DocumentService {
	private final File root;

	/** A store in the directory named by ralnoro.content.dir (default: <java.io.tmpdir>/ralnoro-content). */
	public DocumentService() {
		this(new File(System.getProperty("ralnoro.content.dir",
				new File(System.getProperty("java.io.tmpdir"), "ralnoro-content").getPath())));
	}

	/** A store in the given directory. */
	public DocumentService(File rootDirectory) {
		this.root = rootDirectory;
		root.mkdirs();
	}

	/**
	 * @return the document at a content path, with its content, or null if there is none there.
	 * @throws IOException if it cannot be read.
	 */
	public Document getDocumentByPath(String path) throws IOException {
		String normalized = normalize(path);
		File file = toFile(normalized);
		if (!file.isFile()) {
			return null;
		}
		Document doc = new Document();
		doc.setPath(normalized);
		doc.setName(file.getName());
		doc.setContentStream(Files.readAllBytes(file.toPath()));
		return doc;
	}

	/**
	 * Stores a new document, named by its name, in a folder.
	 *
	 * @return the stored document.
	 * @throws IOException if it cannot be written or a document of that name exists.
	 */
	public Document createDocument(Folder parent, Document doc) throws IOException {
		String path = normalize(parent.getPath() + "/" + doc.getName());
		File file = toFile(path);
		if (file.exists()) {
			throw new IOException("A document already exists at " + path);
		}
		doc.setPath(path);
		write(file, doc.getContentStream());
		return doc;
	}

	/**
	 * Stores a document's content, renaming it first when its name was changed.
	 *
	 * @return the stored document.
	 * @throws IOException if it cannot be written.
	 */
	public Document updateDocument(Document doc) throws IOException {
		String path = normalize(doc.getPath());
		File file = toFile(path);
		if (doc.getName() != null && !doc.getName().equals(file.getName())) {
			String newPath = normalize(path.substring(0, path.lastIndexOf('/')) + "/" + doc.getName());
			File newFile = toFile(newPath);
			Files.move(file.toPath(), newFile.toPath());
			doc.setPath(newPath);
			file = newFile;
		}
		write(file, doc.getContentStream());
		return doc;
	}

	/**
	 * @throws IOException if it cannot be deleted.
	 */
	public void deleteDocument(Document doc) throws IOException {
		Files.deleteIfExists(toFile(normalize(doc.getPath())).toPath());
	}

	private static void write(File file, byte[] content) throws IOException {
		File tmp = new File(file.getParentFile(), "." + file.getName() + ".tmp");
		Files.write(tmp.toPath(), content != null ? content : new byte[0]);
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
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
