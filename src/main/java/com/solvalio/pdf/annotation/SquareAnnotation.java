/*
 * Named annotation of subtype Square that carries a stroke, one unit wide by default and
 * replaceable through setStroke; bounds come from the inherited setter.
 */
package com.solvalio.pdf.annotation;

import java.awt.BasicStroke;

public class SquareAnnotation extends NamedAnnotation {
	private BasicStroke stroke;

	public SquareAnnotation(String name) {
		super(name);
		this.stroke = new BasicStroke(1.0f);
	}

	public String getSubtype() {
		return "Square";
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
}
