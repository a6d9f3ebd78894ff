/* Stand-in for the content service client library: a document of the content store, a file under the store's local
   directory (see DocumentService). Author, content type and description are held, not stored. Not the real library. */
package com.ralnoro.svcs.content.document.client;

public class Document {
	private String path;
	private String name;
	private byte[] contentStream;
	private String author;
	private String contentType;
	private String description;

	public Document() {
	}

	/**
	 * @return the document's path in the content store; null until it is stored.
	 */
	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}

	String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContentStream() {
		return contentStream;
	}

	public void setContentStream(byte[] contentStream) {
		this.contentStream = contentStream;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
