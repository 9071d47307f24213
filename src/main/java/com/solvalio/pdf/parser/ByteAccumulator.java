package com.solvalio.pdf.parser;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer that collects decoded data.
 */
public class ByteAccumulator extends ByteArrayOutputStream {

	public ByteAccumulator() {
		super();
	}

	public ByteAccumulator(int initialCapacity) {
		super(initialCapacity);
	}

	public void append(byte b) {
		write(b);
	}

	public void append(byte[] b) {
		write(b, 0, b.length);
	}
}
