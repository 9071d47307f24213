/*
 * All the work happens in the constructor: decodeLzw expands the data, applyPredictor undoes the
 * row prediction, and read serves the result byte by byte.
 */
package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Decodes LZW data and applies the TIFF or PNG predictor to the result.
 */
public class PredictorDecoder extends InputStream {
	private byte[] decoded;
	private int pos;

	public PredictorDecoder(byte[] data, int predictor, int columns, int colors, int bitsPerComponent, int earlyChange) throws PDFException {
		decoded = applyPredictor(decodeLzw(data, earlyChange), predictor, colors, bitsPerComponent, columns);
	}

	public int read() {
		return pos < decoded.length ? decoded[pos++] & 0xFF : -1;
	}

	private static byte[] decodeLzw(byte[] data, int earlyChange) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
		// Codes 0 to 255 are single bytes, 256 clears the table and 257 ends the data, so new
		// entries start at 258; codes grow from 9 to 12 bits.
		byte[][] table = new byte[4096][];
		for (int i = 0; i < 256; i++) {
			table[i] = new byte[] { (byte) i };
		}
		int tableSize = 258;
		int width = 9;
		byte[] prev = null;
		long bits = 0;
		int bitCount = 0;
		int i = 0;

		while (true) {
			while (bitCount < width && i < data.length) {
				// Bytes enter most significant first until a whole code is buffered.
				bits = (bits << 8) | (data[i++] & 0xFF);
				bitCount += 8;
			}
			if (bitCount < width) {
				break;
			}
			int code = (int) (bits >> (bitCount - width)) & ((1 << width) - 1);
			bitCount -= width;

			if (code == 256) {
				tableSize = 258;
				width = 9;
				prev = null;
				continue;
			} else if (code == 257) {
				break;
			}

			byte[] entry;
			if (code < tableSize) {
				entry = table[code];
			} else if (code == tableSize && prev != null) {
				// A code one past the table is the previous string plus its own first byte.
				entry = concat(prev, prev[0]);
			} else {
				throw new PDFException("Invalid LZW code.");
			}
			out.write(entry, 0, entry.length);

			// No entry is added for the first code after a clear, and the table stops growing at
			// 4096.
			if (prev != null && tableSize < 4096) {
				table[tableSize++] = concat(prev, entry[0]);
			}
			prev = entry;

			// With EarlyChange 1 the width grows one code early: a table size of 511 already
			// reaches 512 and switches to 10 bits, while 0 waits for 512.
			if (tableSize + earlyChange >= (1 << width) && width < 12) {
				width++;
			}
		}

		return out.toByteArray();
	}

	private static byte[] concat(byte[] a, byte b) {
		byte[] r = new byte[a.length + 1];
		System.arraycopy(a, 0, r, 0, a.length);
		r[a.length] = b;
		return r;
	}

	/**
	 * Undoes predictor 2 (TIFF horizontal differencing) or 10-15 (PNG, a filter byte per row).
	 */
	public static byte[] applyPredictor(byte[] data, int predictor, int colors, int bpc, int columns) {
		if (predictor < 2) {
			return data;
		}
		// bpp counts whole bytes per pixel, at least 1; 3 colours of 8 bits over 100 columns give
		// bpp 3 and rowBytes 300.
		int bpp = Math.max(1, colors * bpc / 8);
		int rowBytes = (colors * bpc * columns + 7) / 8;

		if (predictor == 2) {
			byte[] out = data.clone();
			int samples = colors * columns;
			for (int row = 0; row + rowBytes <= out.length; row += rowBytes) {
				for (int s = colors; s < samples; s++) {
					// Each sample adds the same component of the pixel to its left; setSample
					// keeps only the low bpc bits, so sums wrap.
					setSample(out, row, s, bpc, getSample(out, row, s, bpc) + getSample(out, row, s - colors, bpc));
				}
			}
			return out;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] prior = new byte[rowBytes];
		byte[] cur = new byte[rowBytes];
		// Any predictor of 3 or more takes this path; each row is a filter-type byte then rowBytes
		// bytes, and the first row sees a zero prior row.
		for (int p = 0; p < data.length; p += rowBytes + 1) {
			int type = data[p] & 0xFF;
			int n = Math.min(rowBytes, data.length - p - 1);
			for (int i = 0; i < n; i++) {
				int raw = data[p + 1 + i] & 0xFF;
				int left = i >= bpp ? cur[i - bpp] & 0xFF : 0;
				int up = prior[i] & 0xFF;
				int upLeft = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				switch (type) {
				case 1:
					raw += left;
					break;
				case 2:
					raw += up;
					break;
				case 3:
					raw += (left + up) / 2;
					break;
				case 4:
					raw += paeth(left, up, upLeft);
					break;
				default:
					break;
				}
				// The byte cast makes the sums wrap modulo 256, and unknown types copy bytes
				// unchanged.
				cur[i] = (byte) raw;
			}
			out.write(cur, 0, Math.max(n, 0));
			byte[] t = prior;
			prior = cur;
			cur = t;
		}
		return out.toByteArray();
	}

	private static int paeth(int a, int b, int c) {
		int p = a + b - c;
		int pa = Math.abs(p - a);
		int pb = Math.abs(p - b);
		int pc = Math.abs(p - c);
		if (pa <= pb && pa <= pc) {
			return a;
		}
		return pb <= pc ? b : c;
	}

	private static int getSample(byte[] b, int row, int index, int bpc) {
		if (bpc == 16) {
			return ((b[row + 2 * index] & 0xFF) << 8) | (b[row + 2 * index + 1] & 0xFF);
		}
		int bit = index * bpc;
		// For bpc 4 and index 3 the sample starts at bit 12, the low nibble of byte 1; 16-bit
		// samples are big-endian.
		return ((b[row + bit / 8] & 0xFF) >> (8 - bpc - bit % 8)) & ((1 << bpc) - 1);
	}

	private static void setSample(byte[] b, int row, int index, int bpc, int value) {
		if (bpc == 16) {
			b[row + 2 * index] = (byte) (value >> 8);
			b[row + 2 * index + 1] = (byte) value;
			return;
		}
		int bit = index * bpc;
		int shift = 8 - bpc - bit % 8;
		int mask = ((1 << bpc) - 1) << shift;
		b[row + bit / 8] = (byte) ((b[row + bit / 8] & ~mask) | ((value << shift) & mask));
	}
}
