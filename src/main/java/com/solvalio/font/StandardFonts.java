package com.solvalio.font;

import com.solvalio.render.font.support.FontEncoding;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.FontMetrics;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The 14 standard fonts: widths from the AFM metrics in the pdfbox jar, outlines from the JRE's
 * logical fonts (SansSerif, Serif, Monospaced). Never throws.
 */
public class StandardFonts {

	private static final String[] STANDARD = { "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Courier", "Courier-Bold", "Courier-Oblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"Courier-BoldOblique", "Symbol", "ZapfDingbats" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** Alias or standard name to standard name. */
	private static final Hashtable names = new Hashtable();

	private static final Hashtable metrics = new Hashtable();

	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	static {
		for (int i = 0; i < STANDARD.length; i++)
			names.put(STANDARD[i], STANDARD[i]);
		String[][] families = { { "Arial", "Helvetica" }, { "Helvetica", "Helvetica" }, { "TimesNewRoman", "Times" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Times", "Times" }, { "CourierNew", "Courier" }, { "Courier", "Courier" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < families.length; i++) {
			String std = families[i][1];
			boolean times = std.equals("Times"); //$NON-NLS-1$
			String italic = times ? "Italic" : "Oblique"; //$NON-NLS-1$ //$NON-NLS-2$
			names.put(families[i][0], times ? "Times-Roman" : std); //$NON-NLS-1$
			names.put(families[i][0] + ",Bold", std + "-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
			names.put(families[i][0] + ",Italic", std + "-" + italic); //$NON-NLS-1$ //$NON-NLS-2$
			names.put(families[i][0] + ",BoldItalic", std + "-Bold" + italic); //$NON-NLS-1$ //$NON-NLS-2$
		}
		names.put("ArialMT", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("Arial-BoldMT", "Helvetica-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("Arial-ItalicMT", "Helvetica-Oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("Arial-BoldItalicMT", "Helvetica-BoldOblique"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("TimesNewRomanPSMT", "Times-Roman"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("TimesNewRomanPS-BoldMT", "Times-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("TimesNewRomanPS-ItalicMT", "Times-Italic"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("TimesNewRomanPS-BoldItalicMT", "Times-BoldItalic"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("CourierNewPSMT", "Courier"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("CourierNewPS-BoldMT", "Courier-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("CourierNewPS-ItalicMT", "Courier-Oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		names.put("CourierNewPS-BoldItalicMT", "Courier-BoldOblique"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Null when the name is neither a standard font nor one of its aliases.
	 */
	public static Font2 create(String baseName, float size, FontEncoding enc) {
		String std = (String) names.get(baseName);
		return std != null ? new LogicalFont(std, size, enc) : null;
	}

	public static Font2 createFont(String baseName, float size, FontEncoding enc) {
		return create(baseName, size, enc);
	}

	/**
	 * A standard font standing in for a font that is not embedded, chosen by the descriptor flags
	 * (FixedPitch 1, Serif 2, Italic 64, ForceBold 1 << 18) and hints in the name.
	 */
	public static Font2 create(String baseName, int flags, float size, FontEncoding enc) {
		Font2 font = create(baseName, size, enc);
		if (font != null)
			return font;
		String name = baseName == null ? "" : baseName; //$NON-NLS-1$
		if (name.indexOf("Dingbats") >= 0) //$NON-NLS-1$
			return new LogicalFont("ZapfDingbats", size, enc); //$NON-NLS-1$
		if (name.indexOf("Symbol") >= 0) //$NON-NLS-1$
			return new LogicalFont("Symbol", size, enc); //$NON-NLS-1$
		boolean bold = (flags & (1 << 18)) != 0 || name.indexOf("Bold") >= 0; //$NON-NLS-1$
		boolean italic = (flags & 64) != 0 || name.indexOf("Italic") >= 0 || name.indexOf("Oblique") >= 0; //$NON-NLS-1$ //$NON-NLS-2$
		int family = (flags & 1) != 0 || name.indexOf("Courier") >= 0 ? 8 : (flags & 2) != 0 || name.indexOf("Times") >= 0 ? 4 : 0; //$NON-NLS-1$ //$NON-NLS-2$
		return new LogicalFont(STANDARD[family + (bold ? 1 : 0) + (italic ? 2 : 0)], size, enc);
	}

	private static FontMetrics getMetrics(String std) {
		FontMetrics m = (FontMetrics) metrics.get(std);
		if (m == null) {
			try {
				InputStream in = StandardFonts.class.getResourceAsStream("/org/apache/pdfbox/resources/afm/" + std + ".afm"); //$NON-NLS-1$ //$NON-NLS-2$
				m = new AFMParser(in).parse();
				in.close();
				metrics.put(std, m);
			} catch (Throwable e) {
				// widths then come from the substitute outlines
			}
		}
		return m;
	}

	/**
	 * A standard font drawn with a logical font of the JRE.
	 */
	private static class LogicalFont extends Font2 {

		private FontEncoding encoding;

		private FontEncoding builtIn;

		private FontMetrics afm;

		private Font awtFont;

		LogicalFont(String std, float size, FontEncoding enc) {
			super(size);
			boolean symbol = std.equals("Symbol") || std.equals("ZapfDingbats"); //$NON-NLS-1$ //$NON-NLS-2$
			builtIn = FontEncoding.forName(symbol ? std : "StandardEncoding"); //$NON-NLS-1$
			encoding = enc != null ? enc : builtIn;
			unicodeMapper = new UnicodeMapper(encoding);
			afm = getMetrics(std);
			int style = (std.indexOf("Bold") >= 0 ? Font.BOLD : 0) | (std.indexOf("Italic") >= 0 || std.indexOf("Oblique") >= 0 ? Font.ITALIC : 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			awtFont = new Font(std.startsWith("Times") ? "Serif" : std.startsWith("Courier") ? "Monospaced" : "SansSerif", style, 1000); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}

		private String glyphName(int code) {
			String name = encoding.getGlyphName(code);
			return name != null ? name : builtIn.getGlyphName(code);
		}

		private char unicode(int code) {
			String name = glyphName(code);
			if (name != null) {
				Integer u = (Integer) FontEncoding.glyphCodes.get(name);
				int c = u != null ? u.intValue() : FontEncoding.codeForName(name);
				if (c != 0)
					return (char) c;
			}
			return encoding.getCodes()[code];
		}

		private GlyphVector glyphVector(int code) {
			char c = unicode(code);
			return c == 0 ? null : awtFont.createGlyphVector(FRC, new char[] { c });
		}

		protected Shape createGlyph(int code) {
			try {
				GlyphVector gv = glyphVector(code);
				return gv == null ? null : AffineTransform.getScaleInstance(1, -1).createTransformedShape(gv.getOutline());
			} catch (Throwable e) {
				return null;
			}
		}

		protected double glyphWidth(int code) {
			String name = glyphName(code);
			if (afm != null && name != null && afm.getCharMetrics().size() > 0) {
				float w = afm.getCharacterWidth(name);
				if (w > 0 || name.equals("space")) //$NON-NLS-1$
					return w;
			}
			try {
				GlyphVector gv = glyphVector(code);
				return gv == null ? 0 : gv.getGlyphMetrics(0).getAdvance();
			} catch (Throwable e) {
				return 0;
			}
		}
	}
}
