package com.solvalio.font;

import com.solvalio.document2.GraphicsState2;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Hashtable;

/**
 * Base of every PDF font: draws glyph outlines code by code into y-down text space and advances by
 * the glyph widths. Outlines are y-up in 1000 units per text space unit.
 */
public abstract class Font2 {

	protected double size;

	/** Text space units per width unit: 1/1000, or the FontMatrix scale of a Type3 font. */
	protected double widthScale = 0.001;

	protected UnicodeMapper unicodeMapper;

	private FontDescriptor descriptor;

	private int firstChar;

	private int[] widths;

	private int stemV = -1;

	private Hashtable glyphs = new Hashtable();

	protected Font2(double size) {
		this.size = size;
	}

	/**
	 * The outline of a code in y-up units of 1/1000 em, or null when there is no glyph.
	 */
	protected abstract Shape createGlyph(int code);

	/**
	 * The width of a code from the font itself, in width units.
	 */
	protected abstract double glyphWidth(int code);

	/**
	 * Codes or CIDs of a shown string; simple fonts use one byte per code.
	 */
	protected int[] toCodes(char[] chars) {
		int[] codes = new int[chars.length];
		for (int i = 0; i < chars.length; i++)
			codes[i] = chars[i] & 0xff;
		return codes;
	}

	/**
	 * The font that holds the glyphs of the codes given by toCodes.
	 */
	protected Font2 glyphFont() {
		return this;
	}

	/**
	 * g is transformed to text space at the text position, y down. Returns the advance in text
	 * space units.
	 */
	public double drawText(char[] chars, Graphics2D g, GraphicsState2 ts, Paint fill, Paint strokePaint, Stroke stroke) {
		int[] codes = toCodes(chars);
		Font2 font = glyphFont();
		double x = 0;
		for (int i = 0; i < codes.length; i++) {
			font.drawGlyph(codes[i], x, g, ts, fill, strokePaint, stroke);
			x += font.advance(codes[i], font == this, ts);
		}
		return x;
	}

	protected void drawGlyph(int code, double x, Graphics2D g, GraphicsState2 ts, Paint fill, Paint strokePaint, Stroke stroke) {
		Shape glyph = (Shape) glyphs.get(Integer.valueOf(code));
		if (glyph == null) {
			glyph = createGlyph(code);
			if (glyph == null)
				glyph = new GeneralPath();
			glyphs.put(Integer.valueOf(code), glyph);
		}
		double scale = size / 1000.0;
		AffineTransform at = new AffineTransform(scale * ts.getHorizontalScale(), 0, 0, -scale, x, -ts.getTextRise());
		Shape shape = at.createTransformedShape(glyph);
		if (ts.hasFill() && fill != null) {
			g.setPaint(fill);
			g.fill(shape);
		}
		if (ts.hasStroke() && strokePaint != null && stroke != null) {
			g.setPaint(strokePaint);
			g.setStroke(stroke);
			g.draw(shape);
		}
	}

	private double advance(int code, boolean singleByte, GraphicsState2 ts) {
		double w = getWidth(code) * widthScale * size + ts.getCharSpacing();
		if (code == 32 && singleByte)
			w += ts.getWordSpacing();
		return w * ts.getHorizontalScale();
	}

	/**
	 * /Widths first, then the descriptor's MissingWidth for codes outside them, then the font.
	 */
	protected double getWidth(int code) {
		if (widths != null) {
			if (code >= firstChar && code - firstChar < widths.length)
				return widths[code - firstChar];
			if (descriptor != null && descriptor.getMissingWidth() != 0)
				return descriptor.getMissingWidth();
		}
		return glyphWidth(code);
	}

	/**
	 * Advance and height of a string in text space units, for text extraction.
	 */
	public Point2D measureText(char[] chars, GraphicsState2 ts) {
		int[] codes = toCodes(chars);
		Font2 font = glyphFont();
		double x = 0;
		for (int i = 0; i < codes.length; i++)
			x += font.advance(codes[i], font == this, ts);
		return new Point2D.Double(x, size);
	}

	public double getSize() {
		return size;
	}

	/**
	 * Null when the codes have no known Unicode values.
	 */
	public UnicodeMapper getUnicodeMapper() {
		return unicodeMapper;
	}

	public void setDescriptor(FontDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * A null array keeps the widths of the font itself.
	 */
	public void setWidths(int firstChar, int lastChar, int[] widths) {
		if (widths == null)
			return;
		this.firstChar = firstChar;
		this.widths = widths;
	}

	public void setStemV(int stemV) {
		this.stemV = stemV;
	}
}
