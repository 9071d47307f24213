/*
 * Holds a PDF integer that is fixed at construction, boxed by getValue, and written and printed as
 * plain decimal text, with the sign for negative values.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;

public class PdfNumber extends PdfObject {
 
	private int value;

	public PdfNumber (int n) {
		value = n;
	}
 
	public int intValue () {
		return value;
	}
 
	/** Returns an integer number.
	 */
	public Object getValue () {
		return new Integer (value);
	}

	public void write2(ParseContext ctx) throws IOException  {
		ctx.getReader().writeString (Integer.toString(value));
	}
	
	public String toString () {
		return Integer.toString (value);
	}
}
