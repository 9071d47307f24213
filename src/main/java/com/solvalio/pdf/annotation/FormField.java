/*
 * Base for interactive form fields, all reporting the Widget subtype. It adds field names, an
 * index, a value and a default value, and a second flag word kept apart from the annotation flags
 * inherited from Annotation.
 */
package com.solvalio.pdf.annotation;

public abstract class FormField extends Annotation {
	private int fieldIndex = 0;
		
	public final static int HIGHLIGHT_NONE = 0;
	public final static int HIGHLIGHT_INVERT = 1;
	public final static int HIGHLIGHT_OUTLINE = 2;
	public final static int HIGHLIGHT_PUSH = 3;
	public final static int HIGHLIGHT_TOGGLE = 4;
	private String partialName;
	private String mappingName;
	private String alternateName;
	/**
	 * Own flag word, stored apart from the inherited flags and changed only through
	 * setFormFieldFlags.
	 */
	private int formFieldFlags;
	
	public final static int FLAG_READ_ONLY = 1;
	public final static int FLAG_REQUIRED = 2;
	public final static int FLAG_NO_EXPORT = 4;
	
	/**
	 * Typed as Object; the kind of value stored depends on the caller and is not checked here.
	 */
	private Object value;
	private Object defaultValue;

	public String getSubtype() {
		return "Widget";
	}
	
	public int getFieldIndex() {
		return fieldIndex;
	}
	
	public void setFieldIndex(int idx) {
		this.fieldIndex = idx;
	}

	public String getPartialName() {
		return partialName;
	}
	
	public void setPartialName(String partialName) {
		this.partialName = partialName;
	}
	
	/**
	 * Returns the inherited annotation flag word, the same bits that isHidden and the other
	 * Annotation tests read, not formFieldFlags.
	 */
	public int getFieldFlags() {
		return this.flags;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getAlternateName() {
		return alternateName;
	}

	public void setAlternateName(String name) {
		this.alternateName = name;
	}

	public String getMappingName() {
		return this.mappingName;
	}

	public void setMappingName(String name) {
		this.mappingName = name;
	}
	
	public int getFormFieldFlags() {
		return this.formFieldFlags;
	}
	
	public void setFormFieldFlags(int flags) {
		this.formFieldFlags = flags;
	}

	public Object getValue() {
	    return value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public Object getDefaultValue() {
	    return defaultValue;
	}
	
	public void setDefaultValue(Object dv) {
	    defaultValue = dv;
	}

}
