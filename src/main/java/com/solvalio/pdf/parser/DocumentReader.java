package com.solvalio.pdf.parser;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a PDF file to an output stream and counts the bytes written, so that object
 * offsets can be recorded for the cross-reference table.
 */
public class DocumentReader extends OutputStream {
	private OutputStream out;
	private long position;

	public DocumentReader(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		out.write(b & 0xFF);
		position++;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		position += len;
	}

	/**
	 * Writes the low byte of each char.
	 */
	public void writeString(String s) throws IOException {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		write(b, 0, b.length);
	}

	public long getPosition() {
		return position;
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
