/*
 * Builds PdfStream objects by hand from a Filter name, optional DecodeParms and raw bytes, and
 * compares getDecodedData against bytes worked out in advance; the G4 case also takes its stream
 * from a PDF made with iText and parsed back by ObjectParser.
 */
package com.solvalio.pdf.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.codec.CCITTG4Encoder;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.ObjectParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.Deflater;

import org.junit.Test;

/** Each filter decoding known data through PdfStream.getDecodedData. */
public class FiltersTest {

	private static PdfStream stream(String filter, byte[] raw, PdfDictionary parms) {
		PdfStream s = new PdfStream();
		s.put("Filter", new PdfName(filter));
		if (parms != null) {
			s.put("DecodeParms", parms);
		}
		s.setRawData(raw);
		return s;
	}

	/**
	 * Reads alternating keys and values: a Boolean becomes a PdfBoolean, any other value is cast
	 * to Integer for a PdfNumber, so an odd count or a non-integer value throws.
	 */
	private static PdfDictionary parms(Object... keysAndValues) {
		PdfDictionary d = new PdfDictionary();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			d.put((String) keysAndValues[i], v instanceof Boolean ? new PdfBoolean((Boolean) v) : new PdfNumber((Integer) v));
		}
		return d;
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void decodesAscii85() throws Exception {
		// In ASCII85 the z stands for four zero bytes, spaces and the newline are skipped, and ~>
		// ends the data.
		byte[] raw = "87cUR z D]i+)\n@:B~>".getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals("Hell\0\0\0\0o W!ab".getBytes(StandardCharsets.ISO_8859_1), stream("ASCII85Decode", raw, null).getDecodedData());
	}

	@Test
	public void decodesRunLength() throws Exception {
		// Length byte 2 copies the next three bytes, 254 repeats x 257 - 254 = 3 times, and 128
		// ends the data, dropping the trailing z.
		byte[] raw = bytes(2, 'a', 'b', 'c', 254, 'x', 128, 'z');
		assertArrayEquals("abcxxx".getBytes(StandardCharsets.ISO_8859_1), stream("RunLengthDecode", raw, null).getDecodedData());
	}

	@Test
	public void decodesLzwWithTiffPredictorFromDecodeParms() throws Exception {
		// "-----A---B" in LZW, then undone as horizontal differences in rows of five
		PdfStream s = stream("LZWDecode", bytes(0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, 0x85, 0x01),
				parms("Predictor", 2, "Columns", 5, "EarlyChange", 1));
		s.put("BitsPerComponent", new PdfNumber(1));
		// Each row of five is a running sum mod 256: 45, 90, 135, 180, 225, then 65, 110, 155,
		// 200, and 200 + 66 = 266 wraps to 10.
		assertArrayEquals(bytes(45, 90, 135, 180, 225, 65, 110, 155, 200, 10), s.getDecodedData());
	}

	@Test
	public void decodesFlateWithPngPredictor() throws Exception {
		// Predictor 12 means PNG rows of a filter byte and three samples: Sub gives 1, 2, 3;
		// Average in row three gives 2 + (0 + 2) / 2 = 3, then 2 + (3 + 3) / 2 = 5.
		byte[] rows = bytes(1, 1, 1, 1, 2, 1, 1, 1, 3, 2, 2, 2, 4, 1, 1, 1);
		Deflater deflater = new Deflater();
		deflater.setInput(rows);
		deflater.finish();
		byte[] raw = new byte[64];
		raw = java.util.Arrays.copyOf(raw, deflater.deflate(raw));
		PdfStream s = stream("FlateDecode", raw, parms("Predictor", 12, "Columns", 3));
		assertArrayEquals(bytes(1, 2, 3, 2, 3, 4, 3, 5, 6, 4, 6, 7), s.getDecodedData());
	}

	@Test
	public void decodesCcittG4WithBlackIs1() throws Exception {
		// a 1-bit image as iText writes the card's QR code: CCITT G4 with BlackIs1 true
		BufferedImage qr = new BufferedImage(21, 9, BufferedImage.TYPE_BYTE_BINARY);
		// Twenty-one columns pack into three bytes per row, high bit first; bits marks the pixels
		// left black.
		byte[] bits = new byte[3 * 9];
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 21; x++) {
				if ((x * y + x / 3) % 3 == 0) {
					bits[y * 3 + x / 8] |= 0x80 >> (x % 8);
				} else {
					qr.setRGB(x, y, 0xFFFFFF);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(Image.getInstance(qr, null));
		doc.close();

		PdfStream image = null;
		Enumeration e = ObjectParser.parse(new ByteArrayInputStream(out.toByteArray())).elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof PdfStream && ((PdfStream) o).hasFilter("CCITTFaxDecode")) {
				image = (PdfStream) o;
			}
		}
		byte[] white = new byte[bits.length];
		for (int i = 0; i < bits.length; i++) {
			// The last byte of each row holds only columns 16 to 20, so its three padding bits are
			// masked to zero.
			white[i] = (byte) (i % 3 == 2 ? ~bits[i] & 0xF8 : ~bits[i]);
		}
		// iText encodes the DeviceGray samples (1 = white) as the G4 black runs and sets BlackIs1
		PdfObject blackIs1 = ((PdfDictionary) image.get("DecodeParms")).get("BlackIs1");
		assertTrue(((PdfBoolean) blackIs1).getValue3());
		assertArrayEquals(white, image.getDecodedData());

		// with BlackIs1 false, the G4 black runs decode to 0
		PdfStream plain = stream("CCITTFaxDecode", CCITTG4Encoder.compress(bits, 21, 9), parms("K", -1, "Columns", 21));
		plain.put("Height", new PdfNumber(9));
		assertArrayEquals(white, plain.getDecodedData());
	}

	@Test
	public void decodesCcittG3WithoutEol() throws Exception {
		// two rows of 8: white 8 (10011), then white 4 (1011) and black 4 (011), no EOL codes
		PdfStream s = stream("CCITTFaxDecode", bytes(0x9D, 0xB0), parms("K", 0, "Columns", 8));
		s.put("Height", new PdfNumber(2));
		assertArrayEquals(bytes(0xFF, 0xF0), s.getDecodedData());
	}
}
