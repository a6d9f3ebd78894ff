/*
 * Collects the bytes a caller writes in a temporary file and, on close, uploads them as the whole
 * content of a content-service document. The file is written through a buffered stream. close
 * reads the file back into memory, sets it on the document and calls updateDocument. It then logs
 * the time since construction and the time spent in the update alone. Writes made after close are
 * dropped.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import com.ralnoro.services.webdav.FileCleanup;
import com.ralnoro.svcs.content.document.client.Document;
import com.ralnoro.svcs.content.document.client.DocumentService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

public class DAVOutputStream extends OutputStream {
	private DocumentService mService;
	private Document mDoc;
	private File mTempFile;
	private BufferedOutputStream mOutputStream;
	private long mStartTime;
	private ClientLogger mLogger;

	public DAVOutputStream(DocumentService docService, Document doc, ClientLogger logger) throws FileNotFoundException {
		this.mService = docService;
		this.mDoc = doc;
		this.mTempFile = FileCleanup.getInstance().newTemporaryFile(0);
		this.mOutputStream = new BufferedOutputStream(new FileOutputStream(this.mTempFile));
		// Start point for the total write time that close reports.
		this.mStartTime = System.currentTimeMillis();
		this.mLogger = logger;
	}

	@Override
	public void close() throws IOException {
		// Closing first flushes any buffered bytes to the file, so the read below sees every byte
		// written.
		this.mOutputStream.close();
		InputStream is = new BufferedInputStream(new FileInputStream(this.mTempFile));
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) this.mTempFile.length());
		byte[] buffer = new byte[4096];
		while (true) {
			int bytesRead = is.read(buffer);
			if (bytesRead < 0)
				break;
			bos.write(buffer, 0, bytesRead);
		}
		int size = bos.size();
		// The full content is held in memory here and replaces the document's content; nothing is
		// uploaded before this point.
		this.mDoc.setContentStream(bos.toByteArray());
		long updateStartTime = System.currentTimeMillis();
		try {
			this.mService.updateDocument(this.mDoc);
		} catch (Exception e) {
			// Any service failure is rethrown as an IOException carrying the original as its
			// cause, so OutputStream callers can handle it.
			IOException wrapper = new IOException("Error in DAVOutputStream");
			wrapper.initCause(e);
			throw wrapper;
		} finally {
			is.close();
		}
		// Clearing the stream turns later write calls into no-ops through the null check in write.
		this.mTempFile = null;
		this.mOutputStream = null;
		this.mLogger.logMessage(Level.FINE, "Write (stream open) time for (" + this.mDoc.getPath() + "): "
				+ (System.currentTimeMillis() - this.mStartTime) + " update only("
				+ (System.currentTimeMillis() - updateStartTime) + ") bytes=" + size);
	}

	@Override
	public void flush() throws IOException {
		this.mOutputStream.flush();
	}

	@Override
	public void write(int b) throws IOException {
		// stream has already been closed
		if (this.mOutputStream == null)
			return;
		this.mOutputStream.write(b);
	}
}
