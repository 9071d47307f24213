package com.solvalio.annot;

import com.solvalio.pdf.PDFException;

import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

/**
 * What PdfGraphics2D draws on: a page or a form XObject.
 */
public interface PageResource {
	/**
	 * The media box; its height is the height used to flip y.
	 */
	public Rectangle2D getBounds();

	/**
	 * The area the initial clip covers.
	 */
	public Rectangle2D getBoundingBox();

	/**
	 * Called after every drawing call.
	 */
	public void release();

	public String registerImage(Image img) throws PDFException;

	/**
	 * Returns null when the font has no PDF equivalent, and the text is then drawn as outlines.
	 */
	public String registerFont(Font font) throws PDFException;
}
