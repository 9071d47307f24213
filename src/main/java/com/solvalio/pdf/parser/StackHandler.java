/*
 * Callback given an operator and the parser's object stack, as implemented by
 * DocumentLoader.handle.
 */
package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfOperator;

import java.util.Stack;

public interface StackHandler {
	public void handle(PdfOperator op, Stack objects) throws PDFException;
}
