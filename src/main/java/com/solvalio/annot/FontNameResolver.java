package com.solvalio.annot;

import java.awt.Font;

/**
 * Maps Java font names to the PDF base-14 font names.
 */
public class FontNameResolver {
	private static final String[] HELVETICA_NAMES = { "helvetica", "sansserif", "dialog", "arial" };
	private static final String[] TIMES_NAMES = { "timesroman", "times", "serif", "times new roman" };
	private static final String[] COURIER_NAMES = { "courier", "monospaced", "dialoginput", "courier new" };

	/**
	 * Returns the base-14 name for the font, or null when it has none.
	 */
	public static String getFontName(Font font) {
		// getName and not getFamily: the family falls back to another font when the named one is
		// not installed.
		String name = font.getName().toLowerCase();
		int style = (font.isBold() ? Font.BOLD : 0) + (font.isItalic() ? Font.ITALIC : 0);

		if (contains(HELVETICA_NAMES, name)) {
			return new String[] { "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique" }[style];
		} else if (contains(TIMES_NAMES, name)) {
			return new String[] { "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic" }[style];
		} else if (contains(COURIER_NAMES, name)) {
			return new String[] { "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique" }[style];
		}
		return null;
	}

	private static boolean contains(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}
}
