package com.solvalio.pdf;

/**
 * Checked exception thrown by the PDF library when a document cannot be read,
 * decoded, rendered or written.
 */
public class PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFException(String message) {
		super(message);
	}
}
