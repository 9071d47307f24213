package com.solvalio.pdf.parser;

import java.io.IOException;

/**
 * The offsets of the objects written to a file, numbered from 1; writes the xref table.
 */
public class ObjectMap {
	private long[] offsets = new long[64];
	private int size;

	public void set(int objectNumber, long offset) {
		if (objectNumber >= offsets.length) {
			long[] grown = new long[Math.max(objectNumber + 1, offsets.length * 2)];
			System.arraycopy(offsets, 0, grown, 0, offsets.length);
			offsets = grown;
		}
		offsets[objectNumber] = offset;
		size = Math.max(size, objectNumber);
	}

	/**
	 * Returns the highest object number written.
	 */
	public int size() {
		return size;
	}

	public void write(DocumentReader writer) throws IOException {
		writer.writeString("xref\n0 " + (size + 1) + "\n0000000000 65535 f \n");
		for (int i = 1; i <= size; i++) {
			String offset = Long.toString(offsets[i]);
			writer.writeString("0000000000".substring(offset.length()) + offset + " 00000 n \n");
		}
	}
}
