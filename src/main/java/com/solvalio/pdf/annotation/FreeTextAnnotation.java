/*
 * Named annotation of subtype FreeText whose border starts one unit wide instead of the inherited
 * zero.
 */
package com.solvalio.pdf.annotation;

public class FreeTextAnnotation extends NamedAnnotation {
	public FreeTextAnnotation(String name) {
		super(name);
		super.borderWidth = 1;
	}

	public String getSubtype() {
		return "FreeText";
	}
}
