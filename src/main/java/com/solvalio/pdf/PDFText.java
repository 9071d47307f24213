package com.solvalio.pdf;

import java.awt.geom.Point2D;

/**
 * A piece of text found on a page, with its four corners in device space.
 */
public class PDFText {
	private String text;
	private int page;
	private Point2D[] quad;

	public PDFText(String text, int page, Point2D[] quad) {
		this.text = text;
		this.page = page;
		this.quad = quad;
	}

	public String getText() {
		return text;
	}

	public int getPage() {
		return page;
	}

	public Point2D[] getQuad() {
		return quad;
	}
}
