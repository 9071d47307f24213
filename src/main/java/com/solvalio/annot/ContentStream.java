package com.solvalio.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.ParseContext;

import java.awt.Color;
import java.awt.geom.Area;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A page or form content stream that PdfGraphics2D appends operators to.
 */
public class ContentStream extends PdfStream {
	/**
	 * The last fill (rg) and stroke (RG) colours written, or null when unknown.
	 */
	public Color fillColor;
	public Color strokeColor;

	/**
	 * The clip written last, in device space.
	 */
	public Area activeClip;

	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	/**
	 * Whether a q opened by resetClip is still open.
	 */
	private boolean clipGroupOpen = false;

	public ContentStream() {
	}

	/**
	 * Writes each char as one byte, its low 8 bits.
	 */
	public void writeString(String s) {
		for (int i = 0; i < s.length(); i++) {
			writeChar(s.charAt(i));
		}
	}

	public void writeChar(char c) {
		data.write(c & 0xFF);
	}

	public void append(String s) {
		writeString(s);
		writeChar('\n');
	}

	/**
	 * Drops the clip written before: a clip can only be undone by Q, so every clip is written
	 * inside its own q/Q group.
	 */
	public void resetClip() {
		if (clipGroupOpen) {
			writeString("Q\n");
			// Q restores the colours that were current at q.
			fillColor = null;
			strokeColor = null;
		}
		writeString("q\n");
		clipGroupOpen = true;
	}

	/**
	 * Returns the operators written so far, with the open clip group closed.
	 */
	public byte[] getDecodedData() {
		byte[] bytes = data.toByteArray();
		if (!clipGroupOpen) {
			return bytes;
		}
		byte[] closed = new byte[bytes.length + 2];
		System.arraycopy(bytes, 0, closed, 0, bytes.length);
		closed[bytes.length] = 'Q';
		closed[bytes.length + 1] = '\n';
		return closed;
	}

	public void write2(ParseContext ctx) throws IOException, PDFException {
		rawData = getDecodedData();
		super.write2(ctx);
	}
}
