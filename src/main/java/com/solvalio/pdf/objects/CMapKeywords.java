/*
 * Wraps a single CMap keyword in the inherited operator field, with constants for the bfchar,
 * bfrange and endcmap keywords to compare against.
 */
package com.solvalio.pdf.objects;

public class CMapKeywords extends PdfOperator {
	public static final String BEGIN_BFCHAR = "beginbfchar";
	public static final String END_BFCHAR = "endbfchar";
	public static final String BEGIN_BFRANGE = "beginbfrange";
	public static final String END_BFRANGE = "endbfrange";
	public static final String END_CMAP = "endcmap";
	
	public CMapKeywords (String operator) {
		this.operator = operator;
	}
	
	/**
	 * Exact, case-sensitive comparison; overrides the PdfObject default, which always returns
	 * false.
	 */
	public boolean matches (String name) {
		return operator.equals (name);
	}
}
