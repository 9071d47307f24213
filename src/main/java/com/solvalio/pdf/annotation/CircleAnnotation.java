/*
 * Named annotation of subtype Circle that carries a stroke, one unit wide by default and
 * replaceable through setStroke; bounds come from the inherited setter.
 */
package com.solvalio.pdf.annotation;

import java.awt.BasicStroke;

public class CircleAnnotation extends NamedAnnotation {
	private BasicStroke stroke;

	public CircleAnnotation(String name) {
		super(name);
		this.stroke = new BasicStroke(1.0f);
	}

	public String getSubtype() {
		return "Circle";
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
}
