/*
 * Each length byte picks the action: 0 to 127 copy the next len + 1 bytes, 129 to 255 repeat the
 * next byte 257 - len times (254 gives three), 128 ends the data.
 */
package com.solvalio.pdf.filters;

import java.io.ByteArrayOutputStream;

/**
 * Decodes RunLengthDecode data.
 */
public class RunLengthDecoder {

	public byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		int i = 0;

		while (i < data.length) {
			int len = data[i++] & 0xFF;
			if (len == 128) {
				break;
			} else if (len < 128) {
				int n = Math.min(len + 1, data.length - i);
				out.write(data, i, n);
				i += n;
			} else if (i < data.length) {
				for (int k = 0; k < 257 - len; k++) {
					out.write(data[i]);
				}
				i++;
			}
		}

		return out.toByteArray();
	}
}
