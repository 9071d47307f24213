/*
 * Draws and measures one-byte codes from an embedded font program. A code first becomes a glyph
 * name through the PDF encoding, then through the program's built-in encoding. Type1 and CFF
 * outlines are fetched by that name. For TrueType, the glyph index is looked up by Unicode, then
 * by post name, then through the symbol cmap, and finally through the Mac Roman cmap. Outlines and
 * widths are scaled to 1000 units per em by unitScale.
 */
package com.solvalio.font;

import com.solvalio.render.font.support.FontEncoding;
import com.solvalio.render.font.support.FontFileData;

import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.EncodedFont;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.CmapTable;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TrueTypeFont;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * A Type1, CFF or TrueType font with an embedded program and one-byte codes. Type1 and CFF
 * glyphs are found by name; TrueType glyphs through the font's cmap or glyph names.
 */
public class SimpleFont extends Font2 {

	private FontFileData fontFile;

	/**
	 * May be null, in which case no unicodeMapper is created.
	 */
	private FontEncoding encoding;

	public SimpleFont(FontFileData fontFile, double size, String baseFontName, FontEncoding enc) {
		super(size);
		this.fontFile = fontFile;
		this.encoding = enc;
		if (enc != null)
			unicodeMapper = new UnicodeMapper(enc);
	}

	private String glyphName(int code) {
		String name = encoding != null ? encoding.getGlyphName(code) : null;
		// Any failure reading the built-in encoding leaves the name null.
		if (name == null && fontFile.getNamedFont() instanceof EncodedFont) {
			try {
				name = ((EncodedFont) fontFile.getNamedFont()).getEncoding().getName(code);
			} catch (Exception e) {
				// no built-in encoding
			}
		}
		return name;
	}

	private int glyphId(int code) throws Exception {
		TrueTypeFont ttf = fontFile.getTrueType();
		String name = glyphName(code);
		if (name != null) {
			Integer u = (Integer) FontEncoding.glyphCodes.get(name);
			// A Unicode value of 0 means the name has none, so the cmap lookup is skipped.
			int unicode = u != null ? u.intValue() : FontEncoding.codeForName(name);
			int gid = 0;
			try {
				if (unicode != 0)
					gid = ttf.getUnicodeCmapLookup().getGlyphId(unicode);
			} catch (Exception e) {
				// no Unicode cmap
			}
			// A miss in the Unicode cmap gives 0, so the name lookup runs next.
			if (gid == 0)
				gid = ttf.nameToGID(name);
			if (gid != 0)
				return gid;
		}
		CmapTable cmap = ttf.getCmap();
		CmapSubtable symbol = cmap == null ? null : cmap.getSubtable(CmapTable.PLATFORM_WINDOWS, CmapTable.ENCODING_WIN_SYMBOL);
		if (symbol != null) {
			// Tries bases 0, 0xf000, 0xf100 and 0xf200; for code 0x41 that means 0x41, 0xf041,
			// 0xf141 and 0xf241.
			for (int base = 0; base <= 0xf200; base += base == 0 ? 0xf000 : 0x100) {
				int gid = symbol.getGlyphId(base + code);
				if (gid != 0)
					return gid;
			}
		}
		CmapSubtable mac = cmap == null ? null : cmap.getSubtable(CmapTable.PLATFORM_MACINTOSH, CmapTable.ENCODING_MAC_ROMAN);
		// Without a Mac Roman subtable, the code itself is used as the glyph index.
		return mac != null ? mac.getGlyphId(code) : code;
	}

	private double unitScale() throws Exception {
		if (fontFile.getTrueType() != null)
			return 1000.0 / fontFile.getTrueType().getUnitsPerEm();
		List m = fontFile.getNamedFont().getFontMatrix();
		// A FontMatrix starting at 0.001 gives 1, since CFF and Type1 outlines are then already in
		// 1000 units.
		return ((Number) m.get(0)).doubleValue() * 1000.0;
	}

	protected Shape createGlyph(int code) {
		try {
			Shape path;
			if (fontFile.getTrueType() != null) {
				GlyphData glyph = fontFile.getTrueType().getGlyph().getGlyph(glyphId(code));
				path = glyph == null ? null : glyph.getPath();
			} else {
				FontBoxFont font = fontFile.getNamedFont();
				String name = glyphName(code);
				path = name == null || !font.hasGlyph(name) ? null : font.getPath(name);
			}
			double scale = unitScale();
			return path == null ? null : AffineTransform.getScaleInstance(scale, scale).createTransformedShape(path);
		} catch (Exception e) {
			return null;
		}
	}

	protected double glyphWidth(int code) {
		try {
			if (fontFile.getTrueType() != null)
				return fontFile.getTrueType().getAdvanceWidth(glyphId(code)) * unitScale();
			String name = glyphName(code);
			// A code with no name gets width 0.
			return name == null ? 0 : fontFile.getNamedFont().getWidth(name) * unitScale();
		} catch (Exception e) {
			return 0;
		}
	}
}
