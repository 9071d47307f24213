/*
 * Link annotation that starts with an empty point list, a black colour and a one-unit border.
 */
package com.solvalio.pdf.annotation;

import java.awt.Color;
import java.util.Vector;

public class LinkAnnotation extends Annotation {
	public LinkAnnotation() {
		setPoints(new Vector());
		setColor(Color.black);
		setBorderWidth(1);
	}

	public String getSubtype() {
		return "Link";
	}
}
