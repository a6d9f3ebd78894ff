/* Stand-in for the platform services WebDAV library: hands out temporary files and removes them when the program
   exits. Not the real library. */
package com.ralnoro.services.webdav;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FileCleanup {
	private static final FileCleanup INSTANCE = new FileCleanup();

	private FileCleanup() {
	}

	public static FileCleanup getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates an empty temporary file, removed when the program exits.
	 *
	 * @param size the expected size in bytes (0 when unknown); informative only
	 * @return the file
	 * @throws UncheckedIOException if it cannot be created
	 */
	public File newTemporaryFile(int size) {
		try {
			File file = File.createTempFile("webdav-", ".tmp");
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
