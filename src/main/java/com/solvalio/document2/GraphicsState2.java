/*
 * Holds the text parameters (font, word and character spacing, rise, horizontal scale, leading), a
 * line width, a current transform and a text render mode as one mutable state. clone gives a
 * separate copy whose transform can change without touching the source, while the font object
 * stays shared. hasFill and hasStroke read the render mode to tell whether glyphs are filled,
 * stroked, both or neither.
 */
package com.solvalio.document2;

import com.solvalio.font.Font2;
import com.solvalio.font.FontFactory;

import java.awt.geom.AffineTransform;

public class GraphicsState2 implements Cloneable {

	private Font2 font;
	private double wordSpacing = 0;
	private double charSpacing = 0;
	private double textRise = 0;
	/**
	 * Starts at 1, while the spacing, rise and leading values start at 0.
	 */
	private double horizontalScale = 1;
	private double leading = 0;
	private double lineWidth = 0;

	/**
	 * Set to an identity transform by the constructor; setTransform stores the given object
	 * itself, so later changes to that object show up in this state.
	 */
	private AffineTransform transform;

	/**
	 * The text render modes as the Tr operator numbers them: 0 to 2 fill, stroke or both, 3
	 * invisible, 4 to 6 the same three adding the text to the clip, and 7 clip only.
	 */
	public static final int MODE_FILL = 0;
	public static final int MODE_STROKE = 1;
	public static final int MODE_FILL_STROKE = 2;
	public static final int MODE_INVISIBLE = 3;
	public static final int MODE_FILL_CLIP = 4;
	public static final int MODE_STROKE_CLIP = 5;
	public static final int MODE_FILL_STROKE_CLIP = 6;
	public static final int MODE_CLIP = 7;
	/**
	 * setRenderMode accepts any int; a value outside 0 to 7 makes both hasFill and hasStroke
	 * return false.
	 */
	private int renderMode = MODE_FILL;


	public GraphicsState2() {
		font = FontFactory.getDefaultFont();
		transform = new AffineTransform();
	}

	/**
	 * Builds the copy through the constructor instead of super.clone, so the default font is
	 * fetched and then replaced. The transform gets its own AffineTransform while the font
	 * reference is shared, and a new field needs its own line here to be carried over.
	 */
	public Object clone()  {
		GraphicsState2 gs2 = new GraphicsState2();
		gs2.font = font;
		gs2.wordSpacing = wordSpacing;
		gs2.charSpacing = charSpacing;
		gs2.textRise = textRise;
		gs2.horizontalScale = horizontalScale;
		gs2.leading = leading;
		gs2.transform = new AffineTransform(transform);
		gs2.renderMode = renderMode;
		gs2.lineWidth = lineWidth;		
		return gs2;
	}	
	
	public Font2 getFont() {
		return font;
	}
	
	public double getWordSpacing() {
		return wordSpacing;
	}
	
	public void setWordSpacing(double wordSpacing) {
		this.wordSpacing = wordSpacing;
	}
	
	public double getCharSpacing() {
		return charSpacing;
	}
	
	public void setCharSpacing(double charSpacing) {
		this.charSpacing = charSpacing;
	}
	
	public double getLeading() {
		return leading;
	}
	
	public void setLeading(double leading) {
		this.leading = leading;
	}

	public double getHorizontalScale() {
		return horizontalScale;
	}
	
	public void setHorizontalScale(double horizontalScale) {
		this.horizontalScale = horizontalScale;
	}
	
	public double getTextRise() {
		return textRise;
	}
	
	public void setTextRise(double textRise) {
		this.textRise = textRise;
	}
	
	public void setFont(Font2 font) {
		this.font = font;
	}
	
	public AffineTransform getTransform() {
		return transform;
	}
	
	public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}
	
	public int getRenderMode() {
		return renderMode;
	}
	
	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	/**
	 * True for the modes that fill, the default MODE_FILL among them.
	 */
	public boolean hasFill() {
		if (renderMode == MODE_FILL ||
				renderMode == MODE_FILL_STROKE ||
				renderMode == MODE_FILL_CLIP ||
				renderMode == MODE_FILL_STROKE_CLIP)
			return true;		
		return false;
	}
	
	/**
	 * True for modes 1, 2, 5 and 6; MODE_INVISIBLE and MODE_CLIP return false here and in hasFill.
	 */
	public boolean hasStroke() {
		if (renderMode == MODE_STROKE ||
			renderMode == MODE_FILL_STROKE ||
			renderMode == MODE_STROKE_CLIP ||
			renderMode == MODE_FILL_STROKE_CLIP)
			return true;
		return false;
	}
}
