package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads plain values from a token stream (for PostScript calculator functions), and parses a
 * whole PDF file into a table of its objects keyed "num:gen:R", with the trailer under "Trailer".
 */
public class ObjectParser {

	/** Returned by next at the end of input. */
	public static final class EndMarker {
	}

	private static final EndMarker END = new EndMarker();

	private static final String[] INHERITED_TRAILER_KEYS = { "Root", "Info", "ID", "Encrypt" };

	private byte[] data;
	/** Offset of the %PDF- header; file offsets are relative to it. */
	private int header;
	private BaseFactory factory = new BaseFactory();
	/** Newest cross-reference entry per object number: {type, field 2, field 3}. */
	private Map xref = new HashMap();
	private int lastNum;
	private int lastGen;
	private int lastEnd;

	public ObjectParser() {
	}

	/**
	 * Returns a String for a keyword or brace, an Integer, a Double, a Boolean, or the end marker.
	 */
	public Object next(Tokenizer t) throws PDFException {
		switch (t.next()) {
		case Tokenizer.EOF:
			return END;
		case Tokenizer.INTEGER:
			return Integer.valueOf((int) t.longValue);
		case Tokenizer.REAL:
			return Double.valueOf(t.realValue);
		case Tokenizer.KEYWORD:
			if ("true".equals(t.text) || "false".equals(t.text)) {
				return Boolean.valueOf(t.text);
			}
			return t.text;
		default:
			return t.text != null ? t.text : new String(t.chars);
		}
	}

	/**
	 * Parses a PDF file. The cross-reference sections are followed from the last startxref
	 * through the Prev chain; when they are missing or wrong, the table is rebuilt by scanning
	 * the file for objects. The stream is not closed.
	 */
	public static Hashtable parse(InputStream in) throws PDFException, IOException {
		ObjectParser p = new ObjectParser();
		p.data = in.readAllBytes();
		p.header = Math.max(0, indexOf(p.data, "%PDF-", 0));
		Hashtable table = null;
		try {
			table = p.readFromXref();
		} catch (PDFException | RuntimeException e) {
			table = null;
		}
		if (table == null) {
			table = p.rebuild();
		}
		return table;
	}

	private Hashtable readFromXref() throws PDFException {
		int sx = lastIndexOf(data, "startxref");
		if (sx < 0) {
			return null;
		}
		Tokenizer t = new Tokenizer(data, sx + 9);
		if (t.next() != Tokenizer.INTEGER) {
			return null;
		}
		long offset = t.longValue;
		List trailers = new ArrayList();
		HashSet visited = new HashSet();
		while (offset >= 0 && visited.add(Long.valueOf(offset))) {
			PdfDictionary trailer = readSection(header + (int) offset);
			trailers.add(trailer);
			offset = trailer.get("Prev") != null ? NumberUtil.toInt(trailer.get("Prev")) : -1;
		}

		Hashtable table = new Hashtable();
		for (Iterator it = xref.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			long[] entry = (long[]) e.getValue();
			int num = ((Integer) e.getKey()).intValue();
			if (entry[0] == 1 && num > 0) {
				PdfObject obj = readObject(header + (int) entry[1]);
				if (lastNum != num) {
					return null;
				}
				table.put(num + ":" + entry[2] + ":R", obj);
			}
		}

		PdfDictionary trailer = copy((PdfDictionary) trailers.get(0));
		for (int i = 1; i < trailers.size(); i++) {
			for (int k = 0; k < INHERITED_TRAILER_KEYS.length; k++) {
				PdfObject value = ((PdfDictionary) trailers.get(i)).get(INHERITED_TRAILER_KEYS[k]);
				if (trailer.get(INHERITED_TRAILER_KEYS[k]) == null && value != null) {
					trailer.put(INHERITED_TRAILER_KEYS[k], value);
				}
			}
		}
		table.put("Trailer", trailer);
		return table;
	}

	/**
	 * Reads a classic xref section and its trailer, or an xref stream, at the given position.
	 * Entries already known from a newer section are kept.
	 */
	private PdfDictionary readSection(int pos) throws PDFException {
		Tokenizer t = new Tokenizer(data, pos);
		int type = t.next();
		if (type == Tokenizer.INTEGER) {
			return readXrefStream(pos, xref);
		} else if (type != Tokenizer.KEYWORD || !PdfOperator.XREF.equals(t.text)) {
			throw new PDFException("Invalid cross-reference table.");
		}

		Map section = new HashMap();
		int save = t.pos;
		while (t.next() == Tokenizer.INTEGER) {
			int first = (int) t.longValue;
			t.next();
			int count = (int) t.longValue;
			for (int i = 0; i < count; i++) {
				t.next();
				long offset = t.longValue;
				t.next();
				long gen = t.longValue;
				t.next();
				section.put(Integer.valueOf(first + i), new long[] { "n".equals(t.text) ? 1 : 0, offset, gen });
			}
			save = t.pos;
		}
		t.pos = save;
		if (t.next() != Tokenizer.KEYWORD || !PdfOperator.TRAILER.equals(t.text)) {
			throw new PDFException("Missing trailer.");
		}
		PdfDictionary trailer = (PdfDictionary) factory.read(t);

		// a hybrid file lists its compressed objects in a separate xref stream
		if (trailer.get("XRefStm") != null) {
			Map streamEntries = new HashMap();
			readXrefStream(header + NumberUtil.toInt(trailer.get("XRefStm")), streamEntries);
			for (Iterator it = streamEntries.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				long[] old = (long[]) section.get(e.getKey());
				if (old == null || old[0] == 0) {
					section.put(e.getKey(), e.getValue());
				}
			}
		}
		for (Iterator it = section.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			xref.putIfAbsent(e.getKey(), e.getValue());
		}
		return trailer;
	}

	/**
	 * Reads the xref stream object at pos into the entries and returns its dictionary.
	 */
	private PdfDictionary readXrefStream(int pos, Map entries) throws PDFException {
		PdfStream s = (PdfStream) readObject(pos);
		PdfArray w = (PdfArray) s.get("W");
		int w0 = NumberUtil.toInt(w.get(0));
		int w1 = NumberUtil.toInt(w.get(1));
		int w2 = NumberUtil.toInt(w.get(2));
		PdfArray index = (PdfArray) s.get("Index");
		if (index == null) {
			index = new PdfArray();
			index.add(new PdfNumber(0));
			index.add(s.get("Size"));
		}
		byte[] d = s.getDecodedData();
		int p = 0;
		for (int k = 0; k + 1 < index.size(); k += 2) {
			int first = NumberUtil.toInt(index.get(k));
			int count = NumberUtil.toInt(index.get(k + 1));
			for (int i = 0; i < count && p + w0 + w1 + w2 <= d.length; i++) {
				long type = w0 == 0 ? 1 : field(d, p, w0);
				long f2 = field(d, p + w0, w1);
				long f3 = field(d, p + w0 + w1, w2);
				p += w0 + w1 + w2;
				entries.putIfAbsent(Integer.valueOf(first + i), new long[] { type, f2, f3 });
			}
		}
		return s;
	}

	private static long field(byte[] d, int p, int width) {
		long v = 0;
		for (int i = 0; i < width; i++) {
			v = (v << 8) | (d[p + i] & 0xFF);
		}
		return v;
	}

	/**
	 * Reads the object "num gen obj ..." at pos; a stream gets its raw data. Sets lastNum,
	 * lastGen and lastEnd.
	 */
	private PdfObject readObject(int pos) throws PDFException {
		Tokenizer t = new Tokenizer(data, pos);
		if (t.next() != Tokenizer.INTEGER) {
			throw new PDFException("Invalid object at " + pos);
		}
		int num = (int) t.longValue;
		t.next();
		int gen = (int) t.longValue;
		if (t.next() != Tokenizer.KEYWORD || !"obj".equals(t.text)) {
			throw new PDFException("Invalid object at " + pos);
		}
		Object o = factory.read(t);
		if (!(o instanceof PdfObject)) {
			throw new PDFException("Invalid object at " + pos);
		}
		int endPos = t.pos;
		if (o instanceof PdfDictionary && t.next() == Tokenizer.KEYWORD && "stream".equals(t.text)) {
			int start = t.pos;
			if (start < data.length && data[start] == '\r') {
				start++;
			}
			if (start < data.length && data[start] == '\n') {
				start++;
			}
			int length = streamLength((PdfDictionary) o);
			int stop = start + length;
			if (length < 0 || stop > data.length || !isKeywordAt(stop, "endstream")) {
				// the length is wrong or unknown: take the data up to endstream
				stop = indexOf(data, "endstream", start);
				if (stop < 0) {
					stop = data.length;
				} else {
					if (stop > start && data[stop - 1] == '\n') {
						stop--;
					}
					if (stop > start && data[stop - 1] == '\r') {
						stop--;
					}
				}
			}
			PdfStream s = new PdfStream();
			s.shallowCopyFrom((PdfDictionary) o);
			s.setRawData(Arrays.copyOfRange(data, start, stop));
			s.setObjectId(num, gen);
			o = s;
			endPos = stop;
		}
		lastNum = num;
		lastGen = gen;
		lastEnd = endPos;
		return (PdfObject) o;
	}

	/**
	 * The direct or indirect /Length of a stream, or -1 when it cannot be found.
	 */
	private int streamLength(PdfDictionary dict) {
		PdfObject length = dict.get("Length");
		if (length instanceof PdfReference) {
			long[] entry = (long[]) xref.get(Integer.valueOf(((PdfReference) length).getObjectNumber3()));
			length = null;
			if (entry != null && entry[0] == 1) {
				try {
					length = readObject(header + (int) entry[1]);
				} catch (PDFException | RuntimeException e) {
					length = null;
				}
			}
		}
		return length instanceof PdfNumber ? ((PdfNumber) length).intValue() : -1;
	}

	private boolean isKeywordAt(int p, String keyword) {
		while (p < data.length && Tokenizer.isWhitespace(data[p] & 0xFF)) {
			p++;
		}
		return indexOf(data, keyword, p) == p;
	}

	/**
	 * Rebuilds the table by scanning the file for "num gen obj"; later definitions win. The
	 * trailer is the last trailer dictionary, else the newest xref stream dictionary, else a
	 * dictionary with /Root.
	 */
	private Hashtable rebuild() throws PDFException {
		Hashtable table = new Hashtable();
		xref.clear();
		PdfDictionary xrefDict = null;
		PdfDictionary rootDict = null;

		int i = header;
		while ((i = indexOf(data, "obj", i)) >= 0) {
			int start = objectStart(i);
			if (start >= 0) {
				try {
					PdfObject o = readObject(start);
					table.put(lastNum + ":" + lastGen + ":R", o);
					xref.put(Integer.valueOf(lastNum), new long[] { 1, start - header, lastGen });
					if (o instanceof PdfStream && ((PdfStream) o).get("Type") != null && ((PdfStream) o).get("Type").isName("XRef")) {
						xrefDict = (PdfDictionary) o;
					} else if (o instanceof PdfDictionary && ((PdfDictionary) o).get("Root") != null) {
						rootDict = (PdfDictionary) o;
					}
					i = Math.max(lastEnd, i + 3);
					continue;
				} catch (PDFException | RuntimeException e) {
					// not an object; scan on
				}
			}
			i += 3;
		}

		PdfDictionary trailer = null;
		int tr = lastIndexOf(data, "trailer");
		if (tr >= 0) {
			Object o = factory.read(new Tokenizer(data, tr + 7));
			if (o instanceof PdfDictionary) {
				trailer = (PdfDictionary) o;
			}
		}
		if (trailer == null) {
			trailer = xrefDict != null ? xrefDict : rootDict;
		}
		if (trailer != null) {
			table.put("Trailer", copy(trailer));
		}
		return table;
	}

	/**
	 * Returns the start of "num gen" before the "obj" at i, or -1.
	 */
	private int objectStart(int i) {
		int p = i - 1;
		int[] counts = new int[4];
		for (int part = 0; part < 4; part++) {
			while (p >= header && (part % 2 == 0 ? Tokenizer.isWhitespace(data[p] & 0xFF) : data[p] >= '0' && data[p] <= '9')) {
				p--;
				counts[part]++;
			}
			if (counts[part] == 0) {
				return -1;
			}
		}
		if (p >= header && !Tokenizer.isWhitespace(data[p] & 0xFF) && !Tokenizer.isDelimiter(data[p] & 0xFF)) {
			return -1;
		}
		return p + 1;
	}

	/**
	 * A plain dictionary holding the entries of a trailer or xref stream dictionary.
	 */
	private static PdfDictionary copy(PdfDictionary src) {
		PdfDictionary dict = new PdfDictionary();
		for (Enumeration e = src.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			dict.put(key, src.get(key));
		}
		return dict;
	}

	private static int indexOf(byte[] d, String s, int from) {
		outer: for (int i = Math.max(0, from); i <= d.length - s.length(); i++) {
			for (int k = 0; k < s.length(); k++) {
				if (d[i + k] != s.charAt(k)) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static int lastIndexOf(byte[] d, String s) {
		outer: for (int i = d.length - s.length(); i >= 0; i--) {
			for (int k = 0; k < s.length(); k++) {
				if (d[i + k] != s.charAt(k)) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
