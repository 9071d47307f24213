/*
 * Turns a CID into an outline from the embedded TrueType or CFF program, scaled to 1000 units per
 * em for Font2 to place and cache. Widths come from a width table when one is set, else from a
 * single default width.
 */
package com.solvalio.font;

import com.solvalio.render.font.support.FontFileData;

import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TrueTypeFont;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * A descendant font of a Type0 font: glyphs by CID, turned into a glyph index through the
 * CIDToGIDMap for TrueType programs.
 */
public class CidFont extends Font2 {

	private FontFileData fontFile;

	/** One char per CID; null for the identity map. */
	private StringBuffer cidToGid;

	/**
	 * Used only when setWidths has not supplied a table.
	 */
	private int defaultWidth = 1000;

	private WidthTable widthTable;

	public CidFont(FontFileData fontFile, double size, String name, StringBuffer cidToGid) {
		super(size);
		this.fontFile = fontFile;
		this.cidToGid = cidToGid;
	}

	FontFileData getFontFile() {
		return fontFile;
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	/**
	 * firstChar and lastChar are not stored, because glyphWidth looks the table up by CID
	 * directly.
	 */
	public void setWidths(int firstChar, int lastChar, WidthTable widths) {
		widthTable = widths;
	}

	protected Shape createGlyph(int cid) {
		try {
			GeneralPath path;
			double scale;
			TrueTypeFont ttf = fontFile.getTrueType();
			if (ttf != null) {
				// A CID past the end of the map falls back to glyph 0, so with a map of length 3,
				// CID 5 draws glyph 0.
				int gid = cidToGid == null ? cid : cid < cidToGid.length() ? cidToGid.charAt(cid) : 0;
				GlyphData glyph = ttf.getGlyph().getGlyph(gid);
				path = glyph == null ? null : glyph.getPath();
				// With unitsPerEm 2048, for example, the scale is 1000/2048, about 0.488.
				scale = 1000.0 / ttf.getUnitsPerEm();
			} else {
				CFFFont cff = fontFile.getCffFont();
				// The CID is passed straight to the CFF program with no map.
				path = cff.getType2CharString(cid).getPath();
				// A FontMatrix starting at 0.001 gives a scale of 1.
				scale = ((Number) cff.getFontMatrix().get(0)).doubleValue() * 1000.0;
			}
			return path == null ? null : AffineTransform.getScaleInstance(scale, scale).createTransformedShape(path);
		} catch (Exception e) {
			return null;
		}
	}

	protected double glyphWidth(int cid) {
		// Font2.getWidth consults its own /Widths array before calling this.
		return widthTable != null ? widthTable.get(cid) : defaultWidth;
	}
}
