package com.solvalio.pdf;

/**
 * Receives the change events a document fires.
 */
public interface IDocumentListener {
	void documentChanged(DocumentEvent event);
}
