/*
 * Keeps the target document, the RTF file path and the page format. print then streams that file
 * into PdfDocumentWriter.renderRtf, which lays it out on new pages.
 */
package com.solvalio.annot;

import com.solvalio.document.PdfDocument;
import com.solvalio.htmlview.PdfDocumentWriter;
import com.solvalio.pdf.PDFException;

import java.awt.print.PageFormat;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.text.BadLocationException;

/**
 * Lays out an RTF file onto new pages of a document.
 */
public class RtfPrinter {
	private PdfDocument document;
	private String fileName;
	private PageFormat pageFormat;

	public RtfPrinter(PdfDocument document, String fileName, PageFormat pageFormat) {
		this.document = document;
		this.fileName = fileName;
		this.pageFormat = pageFormat;
	}

	public void print() throws PDFException, IOException, BadLocationException {
		// The stream is closed after rendering, even when renderRtf throws. A missing file fails
		// here with an IOException before anything is rendered.
		try (InputStream in = new BufferedInputStream(new FileInputStream(fileName))) {
			new PdfDocumentWriter().renderRtf(document, in, pageFormat);
		}
	}
}
