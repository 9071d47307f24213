/*
 * Represents the PDF null object: its value is Java null and it writes as the bare keyword null.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;

public class PdfNull extends PdfObject {
	
	/** Returns null.
	 */
	public Object getValue () {
		return null;
	}

	/** Writes the null keyword.
	 */
	public void write2 (ParseContext ctx) throws IOException {
		ctx.getReader().writeString ("null");
	}
}
