/*
 * Adds a name, set once by the constructor, to an annotation.
 */
package com.solvalio.pdf.annotation;

public abstract class NamedAnnotation extends Annotation {
	private String name;

	protected NamedAnnotation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
