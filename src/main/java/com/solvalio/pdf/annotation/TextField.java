/*
 * Text form field adding its own flag word, a justification and a maximum length to FormField.
 */
package com.solvalio.pdf.annotation;

import javax.swing.SwingConstants;

public class TextField extends FormField {
	public static final String TYPE_TEXT = "Tx";
	
	public final static int FLAG_MULTILINE = 0x1000;
	public final static int FLAG_COMB = 0x2000;
	
	/**
	 * Set and read only through get/setTextFlags, apart from both inherited flag words.
	 */
	private int textFlags;
	/**
	 * Holds SwingConstants values and starts as LEFT.
	 */
	private int justification = SwingConstants.LEFT;
	/**
	 * Stays 0 until setMaxLength is called.
	 */
	private int maxLength;
	
	public int getTextFlags() {
		return this.textFlags;
	}

	public void setTextFlags(int flags) {
		this.textFlags = flags;
	}
	
	public void setJustification(int justification) {
		this.justification = justification;
	}
	
	public int getJustification() {
		return this.justification;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
