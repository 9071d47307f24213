/*
 * A placeholder object whose value is null and which writes nothing, unlike PdfNull, which writes
 * the null keyword.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;

public class PdfVoid extends PdfObject {
	
	/**
	 * Returns null.
	 */
	public Object getValue () {
		return null;
	}

	/**
	 * Don't write anything
	 */
	public void write2(ParseContext ctx) throws IOException, PDFException {
	}
}
