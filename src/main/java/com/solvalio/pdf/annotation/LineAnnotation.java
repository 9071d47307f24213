/*
 * Named annotation of subtype Line between two end points fixed at construction; its bounds are
 * the box they span and cannot be changed afterwards.
 */
package com.solvalio.pdf.annotation;

import java.awt.BasicStroke;
import java.awt.geom.Rectangle2D;

public class LineAnnotation extends NamedAnnotation {
	double startX;
	double endX;
	double startY;
	double endY;

	private BasicStroke stroke;

	public LineAnnotation(String name, double startX, double startY, double endX, double endY) {
		super(name);
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		this.stroke = new BasicStroke(1.0f);

		// No unit is added here, so an axis-aligned line gets zero width or height; e.g. start
		// (10,5) and end (4,5) give x 4, y 5, width 6, height 0.
		super.setBounds(new Rectangle2D.Double(Math.min(this.startX, this.endX), Math.min(this.startY, this.endY),
				Math.abs(this.endX - this.startX), Math.abs(this.endY - this.startY)));
	}

	/**
	 * Empty override keeps the bounds derived from the end points; the constructor goes through
	 * super.setBounds to set them.
	 */
	public void setBounds(Rectangle2D rect) {
	}

	public String getSubtype() {
		return "Line";
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public double getStartX() {
		return startX;
	}

	public double getEndX() {
		return endX;
	}

	public double getStartY() {
		return startY;
	}

	public double getEndY() {
		return endY;
	}
}
