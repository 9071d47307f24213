/*
 * Each decode call turns a whole byte array into output, folding five characters at a time into
 * one base-85 group that yields four bytes.
 */
package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayOutputStream;

/**
 * Decodes ASCII base-85 data.
 */
public class Ascii85Decoder {

	public byte[] decode(byte[] data) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 / 5 + 4);
		long group = 0;
		int n = 0;

		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			if (c == '~') {
				break;
			} else if (c == 'z' && n == 0) {
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
			} else if (c >= '!' && c <= 'u') {
				group = group * 85 + (c - '!');
				if (++n == 5) {
					writeGroup(out, group, 4);
					group = 0;
					n = 0;
				}
			} else if (c > ' ' && c != 0x7F) {
				throw new PDFException("Invalid character in ASCII85 stream.");
			}
		}

		// a final partial group is padded with 'u'
		if (n == 1) {
			throw new PDFException("Invalid end of ASCII85 stream.");
		} else if (n > 1) {
			for (int i = n; i < 5; i++) {
				group = group * 85 + 84;
			}
			// Padding with 84 and keeping n - 1 bytes turns, for example, three trailing
			// characters into two bytes.
			writeGroup(out, group, n - 1);
		}

		return out.toByteArray();
	}

	private static void writeGroup(ByteArrayOutputStream out, long group, int count) {
		for (int i = 0; i < count; i++) {
			out.write((int) (group >> (24 - 8 * i)) & 0xFF);
		}
	}
}
