package com.solvalio.pdf.parser;

import java.io.ByteArrayInputStream;

/**
 * A byte array input stream whose readable window can be moved to a part of the array.
 */
public class SubrangeBuffer extends ByteArrayInputStream {

	public SubrangeBuffer(byte[] data) {
		super(data);
	}

	/**
	 * Makes [start, end) the readable window and moves the position to start.
	 */
	public void setRange(int start, int end) {
		pos = start;
		mark = start;
		count = Math.min(end, buf.length);
	}
}
