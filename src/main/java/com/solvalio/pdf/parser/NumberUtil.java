package com.solvalio.pdf.parser;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions of PDF objects and strings to Java values. No member throws a
 * checked exception: bad input gives a default value.
 */
public final class NumberUtil {

	private NumberUtil() {
	}

	/**
	 * Follows references until the value is not a PdfReference; any other value, null included,
	 * comes back unchanged.
	 */
	private static Object deref(Object o) {
		while (o instanceof PdfReference) {
			o = ((PdfReference) o).getObject();
		}
		return o;
	}

	public static double toDouble(Object o) {
		o = deref(o);
		// PdfNumber is read through intValue, PdfReal through getValue2 and a plain Java Number
		// through doubleValue; anything else, null included, yields 0.
		if (o instanceof PdfNumber) {
			return ((PdfNumber) o).intValue();
		}
		if (o instanceof PdfReal) {
			return ((PdfReal) o).getValue2();
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		return 0;
	}

	public static int toInt(Object o) {
		o = deref(o);
		if (o instanceof PdfNumber) {
			return ((PdfNumber) o).intValue();
		}
		return (int) toDouble(o);
	}

	public static float toFloat(Object o) {
		return (float) toDouble(o);
	}

	/**
	 * Gives the same result as toInt, as getInt does.
	 */
	public static int intValue(PdfObject o) {
		return toInt(o);
	}

	public static int getInt(PdfObject o) {
		return toInt(o);
	}

	/**
	 * Reads an optional sign and the digits that follow it; 0 when there are none.
	 */
	public static int parseInt(Object o) {
		// String.valueOf turns null into "null", which has no leading digits, so null yields 0.
		String s = String.valueOf(o).trim();
		int i = 0;
		boolean negative = false;
		if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
			negative = s.charAt(i) == '-';
			i++;
		}
		long value = 0;
		// Stops at the first non-digit, so "12px" gives 12 and "+7" gives 7; the long accumulator
		// stops taking digits once it passes Integer.MAX_VALUE.
		while (i < s.length() && Character.isDigit(s.charAt(i)) && value <= Integer.MAX_VALUE) {
			value = value * 10 + (s.charAt(i) - '0');
			i++;
		}
		return (int) (negative ? -value : value);
	}

	public static boolean isInteger(Object o) {
		// The whole trimmed text must be a sign and digits, so "12px" is false here although
		// parseInt reads it as 12.
		return o != null && String.valueOf(o).trim().matches("[-+]?\\d+");
	}

	public static boolean toBoolean(Object o) {
		o = deref(o);
		// Compared ignoring case: "TRUE" gives true, "yes" gives false.
		if (o instanceof String) {
			return "true".equalsIgnoreCase((String) o);
		}
		if (o instanceof PdfBoolean) {
			return ((PdfBoolean) o).getValue3();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		return false;
	}

	public static boolean isTrue(PdfObject o) {
		// Unlike toBoolean, only a PdfBoolean can give true here.
		Object v = deref(o);
		return v instanceof PdfBoolean && ((PdfBoolean) v).getValue3();
	}

	public static boolean matches(Object o, String s) {
		return o != null && s != null && o.toString().equalsIgnoreCase(s);
	}

	public static boolean matchesName(String lit, String key) {
		return isSameName(lit, key);
	}

	/**
	 * matchesName, namesEqual and isEqual all delegate here, so null never equals anything, not
	 * even null.
	 */
	public static boolean isSameName(String a, String b) {
		return a != null && b != null && a.equalsIgnoreCase(b);
	}

	public static boolean namesEqual(String a, String b) {
		return isSameName(a, b);
	}

	public static boolean isEqual(String a, String b) {
		return isSameName(a, b);
	}

	public static byte[] toBytes(char[] chars) {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	public static char[] toChars(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns byte -1 into char 255 rather than 65535, so chars up to 255 survive
			// toBytes followed by toChars.
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return chars;
	}

	/**
	 * Reads [x1 y1 x2 y2] as a normalised rectangle; null for a missing or short array.
	 */
	public static Rectangle2D toRectangle(PdfArray a) {
		if (a == null || a.size() < 4) {
			return null;
		}
		double x1 = toDouble(a.get(0));
		double y1 = toDouble(a.get(1));
		double x2 = toDouble(a.get(2));
		double y2 = toDouble(a.get(3));
		// Corners may come in either order: [10 20 5 8] gives x 5, y 8, width 5, height 12.
		return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public static Rectangle2D getRectangle(PdfArray a) {
		return toRectangle(a);
	}

	public static String toText(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Date) {
			// A new formatter is built on each call and uses the default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o);
		}
		return o.toString();
	}
}
