/*
 * Carries per-parse state, all set by the constructor: a running id counter, the creation time,
 * the security handler, an ObjectMap and the DocumentReader.
 */
package com.solvalio.pdf.parser;

import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StandardSecurityHandler;

public class ParseContext {
	private int counter;
	private long createdTime;
	private StandardSecurityHandler encryption;
	private ObjectMap objectMap;
	private DocumentReader reader;

	public ParseContext(DocumentReader reader, int counter, StandardSecurityHandler cryptHandler) {
		this.counter = counter;
		this.encryption = cryptHandler;
		this.createdTime = System.currentTimeMillis();
		this.objectMap = new ObjectMap();
		this.reader = reader;
	}
	
	/**
	 * Returns the current value and then increments it, so the first call yields the counter
	 * passed to the constructor; e.g. starting at 5, calls return 5, 6, 7.
	 */
	public int nextId() {
		return this.counter++;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	/**
	 * Follows reference after reference until a non-reference or null is reached, so a chain of
	 * references collapses to its final object; null input returns null.
	 */
	public PdfObject resolve(PdfObject obj){
		while (obj != null && obj instanceof PdfReference) {
			obj = ((PdfReference)obj).getObject();
		}

		return obj;
	}
	
	public StandardSecurityHandler getEncryption() {
		return encryption;
	}
	
	public ObjectMap getObjectMap() {
		return this.objectMap;
	}
	
	public DocumentReader getReader() {
		return this.reader;
	}
}
