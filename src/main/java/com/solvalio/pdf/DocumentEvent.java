/*
 * Carries a document and an integer event type, both set once in the constructor and read back
 * through the getters. Two event codes are defined here.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.document.Document2;

/**
 * Event object describing a change in a document.
 */
public class DocumentEvent {
	public static final int PAGE_CHANGED = 1;
	public static final int INSERT_LAYER = 2;

	private Document2 document;
	private int eventType;

	public DocumentEvent(Document2 doc, int eventType) {
		this.document = doc;
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}

	public Document2 getDocument() {
		return document;
	}
}
