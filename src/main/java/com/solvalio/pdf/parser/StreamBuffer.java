package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a PDF file from a stream into the table of objects that DocumentLoader takes.
 */
public class StreamBuffer {

	private StreamBuffer() {
	}

	public static Hashtable fromStream(InputStream in) throws PDFException, IOException {
		return ObjectParser.parse(in);
	}
}
