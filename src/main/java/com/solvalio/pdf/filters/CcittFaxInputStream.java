/*
 * The whole stream is read and decoded in the constructor into one byte array that read hands out,
 * returning -1 at its end. For K = 0, decodeOneDimensional walks the data with a bit cursor and
 * the run-code tables; for other K, toTiff prepends a one-strip TIFF header and the raster ImageIO
 * returns is repacked into rows of (Columns + 7) / 8 bytes, first pixel in the high bit.
 */
package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Decodes CCITT Group 3 and Group 4 fax data to 1 bit per pixel, rows padded to whole bytes,
 * with black as 1 when BlackIs1 is set and as 0 otherwise. One-dimensional data (K = 0), which
 * need not have EOL codes, is decoded here; other data is wrapped in a minimal TIFF and handed
 * to the JDK's TIFF image reader.
 */
public class CcittFaxInputStream extends InputStream {
	private static final String WHITE_CODES = "00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 001000 000011 110100 110101 "
			+ "101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 0101000 0101011 0010011 0100100 0011000 00000010 00000011 00011010 "
			+ "00011011 00010010 00010011 00010100 00010101 00010110 00010111 00101000 00101001 00101010 00101011 00101100 00101101 00000100 00000101 00001010 "
			+ "00001011 01010010 01010011 01010100 01010101 00100100 00100101 01011000 01011001 01011010 01011011 01001010 01001011 00110010 00110011 00110100 "
			+ "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 011001100 011001101 011010010 011010011 "
			+ "011010100 011010101 011010110 011010111 011011000 011011001 011011010 011011011 010011000 010011001 010011010 011000 010011011";
	private static final String BLACK_CODES = "0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 0000101 0000111 00000100 00000111 000011000 "
			+ "0000010111 0000011000 0000001000 00001100111 00001101000 00001101100 00000110111 00000101000 00000010111 00000011000 000011001010 000011001011 000011001100 000011001101 000001101000 000001101001 "
			+ "000001101010 000001101011 000011010010 000011010011 000011010100 000011010101 000011010110 000011010111 000001101100 000001101101 000011011010 000011011011 000001010100 000001010101 000001010110 000001010111 "
			+ "000001100100 000001100101 000001010010 000001010011 000000100100 000000110111 000000111000 000000100111 000000101000 000001011000 000001011001 000000101011 000000101100 000001011010 000001100110 000001100111 "
			+ "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 000000110101 0000001101100 0000001101101 0000001001010 0000001001011 0000001001100 0000001001101 0000001110010 "
			+ "0000001110011 0000001110100 0000001110101 0000001110110 0000001110111 0000001010010 0000001010011 0000001010100 0000001010101 0000001011010 0000001011011 0000001100100 0000001100101";
	/**
	 * Codes shared by white and black runs; runTable adds them to both tables.
	 */
	private static final String EXTENDED_CODES = "00000001000 00000001100 00000001101 000000010010 000000010011 000000010100 000000010101 "
			+ "000000010110 000000010111 000000011100 000000011101 000000011110 000000011111";
	/** Run lengths keyed by code string, for white and black. */
	private static final HashMap[] RUNS = { runTable(WHITE_CODES), runTable(BLACK_CODES) };

	private byte[] decoded;
	private int pos;
	/**
	 * Raw input and a bit cursor, used only by the one-dimensional decoder.
	 */
	private byte[] data;
	private int bitPos;

	public CcittFaxInputStream(InputStream in, DecodeParams params) throws PDFException {
		int cols = params.getColumns();
		int rows = params.getRows();
		int k = params.getK();

		BufferedImage image;
		try {
			data = in.readAllBytes();
			if (k == 0) {
				decodeOneDimensional(cols, rows, params.isByteAlign(), params.isBlackIs1());
				return;
			}
			// The TIFF header needs a row count, so only the K = 0 path may run without one.
			if (rows <= 0) {
				throw new PDFException("Missing height of CCITT image.");
			}
			image = ImageIO.read(new ByteArrayInputStream(toTiff(data, cols, rows, k, params.isByteAlign(), params.isBlackIs1())));
		} catch (IOException e) {
			throw new PDFException("Error decoding CCITT stream: " + e.getMessage());
		}
		if (image == null) {
			throw new PDFException("Error decoding CCITT stream.");
		}

		Raster raster = image.getRaster();
		int rowBytes = (cols + 7) / 8;
		// Clipping to both the declared and the decoded size keeps the copy inside the raster and
		// the buffer.
		int height = Math.min(rows, raster.getHeight());
		int width = Math.min(cols, raster.getWidth());
		decoded = new byte[rowBytes * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (raster.getSample(x, y, 0) != 0) {
					// For example x = 10 sets mask 0x20 in the row's second byte.
					decoded[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
	}

	private static HashMap runTable(String codes) {
		HashMap table = new HashMap();
		String[] own = codes.split(" ");
		String[] extended = EXTENDED_CODES.split(" ");
		for (int i = 0; i < own.length; i++) {
			// The first 64 codes give runs 0 to 63; a later index i gives a makeup run of (i - 63)
			// * 64, so index 64 means 64 and index 65 means 128.
			table.put(own[i], Integer.valueOf(i < 64 ? i : (i - 63) * 64));
		}
		for (int i = 0; i < extended.length; i++) {
			// Extended codes give 1792, 1856 and so on in steps of 64.
			table.put(extended[i], Integer.valueOf(1792 + i * 64));
		}
		return table;
	}

	private int bit() {
		if (bitPos >= data.length * 8) {
			return -1;
		}
		int b = (data[bitPos / 8] >> (7 - bitPos % 8)) & 1;
		bitPos++;
		return b;
	}

	/**
	 * Reads one run-length code of the colour (0 white, 1 black), or returns -1.
	 */
	private int readCode(int color) {
		StringBuilder code = new StringBuilder();
		while (code.length() < 13) {
			int b = bit();
			if (b < 0) {
				return -1;
			}
			code.append((char) ('0' + b));
			// The first bit string that matches a table entry is taken; no match within 13 bits,
			// or the end of data, gives -1.
			Integer run = (Integer) RUNS[color].get(code.toString());
			if (run != null) {
				return run.intValue();
			}
		}
		return -1;
	}

	/**
	 * Decodes Modified Huffman rows, skipping EOL codes (with fill bits) before each row.
	 */
	private void decodeOneDimensional(int cols, int rows, boolean byteAlign, boolean blackIs1) {
		int rowBytes = (cols + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With no row count, rows are decoded until one yields no pixels at all.
		for (int y = 0; rows <= 0 || y < rows; y++) {
			if (byteAlign) {
				// Rounds the cursor up to a byte boundary, e.g. bit 13 to bit 16.
				bitPos = (bitPos + 7) / 8 * 8;
			}
			while (true) {
				int start = bitPos;
				int zeros = 0;
				// The loop also consumes the bit that ends the zeros, so an EOL of eleven or more
				// zeros and its 1 is skipped whole; a shorter run of zeros is rewound because it
				// belongs to a code.
				while (bit() == 0) {
					zeros++;
				}
				if (zeros < 11) {
					bitPos = start;
					break;
				}
			}
			byte[] row = new byte[rowBytes];
			int x = 0;
			// Each row starts with a white run and colours then alternate.
			int color = 0;
			while (x < cols) {
				int run = 0;
				int code;
				do {
					code = readCode(color);
					if (code < 0) {
						break;
					}
					run += code;
				} while (code >= 64);
				if (code < 0) {
					break;
				}
				for (int i = x; i < Math.min(cols, x + run); i++) {
					// A pixel is set to 1 for black runs when BlackIs1 is set and for white runs
					// otherwise.
					if ((color == 1) == blackIs1) {
						row[i / 8] |= (byte) (0x80 >> (i % 8));
					}
				}
				x += run;
				color = 1 - color;
			}
			// A row in which no pixels were decoded ends decoding and is not written.
			if (x == 0) {
				break;
			}
			out.write(row, 0, rowBytes);
		}
		decoded = out.toByteArray();
	}

	public int read() {
		return pos < decoded.length ? decoded[pos++] & 0xFF : -1;
	}

	private static byte[] toTiff(byte[] data, int cols, int rows, int k, boolean byteAlign, boolean blackIs1) {
		// K < 0 selects TIFF compression 4, otherwise 3; T4Options bit 0 marks two-dimensional
		// coding for K > 0 and bit 2 fill bits for ByteAlign.
		int compression = k < 0 ? 4 : 3;
		int t4Options = (k > 0 ? 1 : 0) | (byteAlign ? 4 : 0);
		int count = compression == 3 ? 10 : 9;
		// Header, entry count, entries and next-IFD offset come before the data: with ten entries
		// 8 + 2 + 120 + 4 = 134.
		int dataOffset = 8 + 2 + count * 12 + 4;

		ByteArrayOutputStream out = new ByteArrayOutputStream(dataOffset + data.length);
		// Little-endian TIFF header whose first IFD starts at offset 8, straight after it.
		out.write('I');
		out.write('I');
		writeShort(out, 42);
		writeInt(out, 8);
		writeShort(out, count);
		writeEntry(out, 256, 4, cols);
		writeEntry(out, 257, 4, rows);
		writeEntry(out, 258, 3, 1);
		writeEntry(out, 259, 3, compression);
		writeEntry(out, 262, 3, blackIs1 ? 1 : 0);
		writeEntry(out, 273, 4, dataOffset);
		writeEntry(out, 277, 3, 1);
		writeEntry(out, 278, 4, rows);
		writeEntry(out, 279, 4, data.length);
		if (compression == 3) {
			writeEntry(out, 292, 4, t4Options);
		}
		writeInt(out, 0);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	private static void writeEntry(ByteArrayOutputStream out, int tag, int type, int value) {
		writeShort(out, tag);
		writeShort(out, type);
		writeInt(out, 1);
		if (type == 3) {
			writeShort(out, value);
			writeShort(out, 0);
		} else {
			writeInt(out, value);
		}
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >> 8) & 0xFF);
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		writeShort(out, v & 0xFFFF);
		writeShort(out, (v >> 16) & 0xFFFF);
	}
}
