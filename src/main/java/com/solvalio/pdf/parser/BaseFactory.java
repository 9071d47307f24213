package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Stack;

/**
 * Builds PDF objects from tokens, and parses content streams into operands and operators
 * for a StackHandler.
 */
public class BaseFactory {

	public BaseFactory() {
	}

	/**
	 * Returns the next complete object, an operator for a keyword, or null at the end.
	 */
	public PdfObject nextObject(Tokenizer t) throws PDFException {
		Object o = read(t);
		if (o instanceof String) {
			return createOperator((String) o);
		}
		return (PdfObject) o;
	}

	/**
	 * Creates the operator for a keyword.
	 */
	protected PdfObject createOperator(String keyword) throws PDFException {
		return new PdfOperator(keyword);
	}

	/**
	 * Parses the input, pushing operands on a stack and handing each operator to the handler.
	 * An inline image reaches the handler as one PdfStream with the EI operator, and %%EOF
	 * is handed over once at the end.
	 */
	public void parse(StackHandler h, InputStream in) throws PDFException {
		Tokenizer t = new Tokenizer(in);
		Stack stack = new Stack();
		int compat = 0;

		Object o;
		while ((o = read(t)) != null) {
			if (o instanceof PdfObject) {
				stack.push(o);
				continue;
			}
			String keyword = (String) o;
			if (PdfOperator.BEGIN_INLINE_IMAGE.equals(keyword)) {
				stack.push(readInlineImage(t));
				keyword = PdfOperator.END_INLINE_IMAGE;
			} else if (PdfOperator.BEGIN_COMPAT.equals(keyword)) {
				compat++;
			} else if (PdfOperator.END_COMPAT.equals(keyword) && compat > 0) {
				compat--;
			}

			PdfObject op;
			try {
				op = createOperator(keyword);
			} catch (PDFException e) {
				if (compat == 0) {
					throw e;
				}
				// unknown operators are skipped inside BX/EX
				stack.clear();
				continue;
			}
			h.handle((PdfOperator) op, stack);
			stack.clear();
		}

		h.handle(new PdfOperator(PdfOperator.EOF_MARKER), stack);
	}

	/**
	 * Reads a PdfObject, or returns a keyword or unmatched delimiter as a String, or null at
	 * the end of input.
	 */
	Object read(Tokenizer t) {
		switch (t.next()) {
		case Tokenizer.EOF:
			return null;
		case Tokenizer.INTEGER: {
			long num = t.longValue;
			int save = t.pos;
			if (num >= 0 && t.next() == Tokenizer.INTEGER) {
				long gen = t.longValue;
				if (t.next() == Tokenizer.KEYWORD && PdfOperator.R_OP.equals(t.text)) {
					return new PdfReference((int) num, (int) gen);
				}
			}
			t.pos = save;
			return number(num);
		}
		case Tokenizer.REAL:
			return new PdfReal(t.realValue);
		case Tokenizer.NAME:
			return new PdfName(t.text);
		case Tokenizer.STRING:
			return new PdfString(t.chars);
		case Tokenizer.HEX_STRING:
			return new PdfString(t.chars, PdfString.MODE_HEX);
		case Tokenizer.DELIMITER:
			if (PdfOperator.ARRAY_START.equals(t.text)) {
				return readArray(t);
			} else if (PdfOperator.DICT_START.equals(t.text)) {
				return readDictionary(t);
			}
			return t.text;
		default:
			if ("true".equals(t.text) || "false".equals(t.text)) {
				return new PdfBoolean("true".equals(t.text));
			} else if ("null".equals(t.text)) {
				return new PdfNull();
			}
			return t.text;
		}
	}

	/**
	 * Integers beyond the int range up to 2^32 wrap into an int (an unsigned /P); larger
	 * ones become reals.
	 */
	private static PdfObject number(long n) {
		if (n >= Integer.MIN_VALUE && n <= 0xFFFFFFFFL) {
			return new PdfNumber((int) n);
		}
		return new PdfReal(n);
	}

	private PdfArray readArray(Tokenizer t) {
		PdfArray array = new PdfArray();
		Object o;
		while ((o = read(t)) != null && !PdfOperator.ARRAY_END.equals(o)) {
			if (o instanceof PdfObject) {
				array.add((PdfObject) o);
			}
		}
		return array;
	}

	PdfDictionary readDictionary(Tokenizer t) {
		PdfDictionary dict = new PdfDictionary();
		Object o;
		while ((o = read(t)) != null && !PdfOperator.DICT_END.equals(o)) {
			if (o instanceof PdfName) {
				Object value = read(t);
				if (value == null || PdfOperator.DICT_END.equals(value)) {
					break;
				}
				// null values are dropped, as PDF treats them as absent
				if (value instanceof PdfObject && !(value instanceof PdfNull)) {
					dict.put(((PdfName) o).getName(), (PdfObject) value);
				}
			}
		}
		return dict;
	}

	/**
	 * Reads an inline image after BI: the entries up to ID, then the raw data up to EI.
	 */
	private PdfStream readInlineImage(Tokenizer t) {
		PdfDictionary dict = new PdfDictionary();
		Object o;
		while ((o = read(t)) != null && !PdfOperator.INLINE_IMAGE_DATA.equals(o)) {
			if (o instanceof PdfName) {
				Object value = read(t);
				if (value instanceof PdfObject) {
					dict.put(((PdfName) o).getName(), (PdfObject) value);
				}
			}
		}
		if (t.pos < t.end && Tokenizer.isWhitespace(t.buf[t.pos] & 0xFF)) {
			t.pos++;
		}
		int start = t.pos;
		int stop = -1;
		int length = inlineLength(dict);
		if (length >= 0 && start + length <= t.end) {
			int p = start + length;
			while (p < t.end && Tokenizer.isWhitespace(t.buf[p] & 0xFF)) {
				p++;
			}
			if (isEndImage(t, p)) {
				stop = start + length;
				t.pos = p + 2;
			}
		}
		for (int i = start; stop < 0 && i < t.end; i++) {
			if (Tokenizer.isWhitespace(t.buf[i] & 0xFF) && isEndImage(t, i + 1)) {
				stop = i;
				t.pos = i + 3;
			}
		}
		if (stop < 0) {
			stop = t.end;
			t.pos = t.end;
		}

		PdfStream image = new PdfStream();
		image.shallowCopyFrom(dict);
		image.setRawData(Arrays.copyOfRange(t.buf, start, stop));
		return image;
	}

	private static boolean isEndImage(Tokenizer t, int p) {
		return p + 1 < t.end && t.buf[p] == 'E' && t.buf[p + 1] == 'I'
				&& (p + 2 == t.end || Tokenizer.isWhitespace(t.buf[p + 2] & 0xFF) || Tokenizer.isDelimiter(t.buf[p + 2] & 0xFF));
	}

	/**
	 * The data length of an unfiltered inline image in a device colour space, or -1.
	 */
	private static int inlineLength(PdfDictionary dict) {
		if (dict.get("F") != null || dict.get("Filter") != null) {
			return -1;
		}
		PdfObject cs = dict.get("CS") != null ? dict.get("CS") : dict.get("ColorSpace");
		int bpc = NumberUtil.toInt(dict.get("BPC") != null ? dict.get("BPC") : dict.get("BitsPerComponent"));
		int comps = -1;
		if (NumberUtil.isTrue(dict.get("IM")) || NumberUtil.isTrue(dict.get("ImageMask"))) {
			comps = 1;
			bpc = 1;
		} else if (cs instanceof PdfArray && ((PdfArray) cs).size() > 0 && (((PdfArray) cs).get(0).isName("I") || ((PdfArray) cs).get(0).isName("Indexed"))) {
			comps = 1;
		} else if (cs != null && (cs.isName("G") || cs.isName("DeviceGray"))) {
			comps = 1;
		} else if (cs != null && (cs.isName("RGB") || cs.isName("DeviceRGB"))) {
			comps = 3;
		} else if (cs != null && (cs.isName("CMYK") || cs.isName("DeviceCMYK"))) {
			comps = 4;
		}
		int w = NumberUtil.toInt(dict.get("W") != null ? dict.get("W") : dict.get("Width"));
		int h = NumberUtil.toInt(dict.get("H") != null ? dict.get("H") : dict.get("Height"));
		if (comps < 0 || bpc <= 0) {
			return -1;
		}
		return h * ((w * comps * bpc + 7) / 8);
	}
}
