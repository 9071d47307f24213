/*
 * Holds a PDF string as a char array and writes it either as a parenthesized literal with escapes
 * or as hex digits in angle brackets, chosen by the mode given at construction (literal by
 * default).
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;

public class PdfString extends PdfObject {
	
	private char[] chars;

	public static final int MODE_LITERAL = 0;
	public static final int MODE_HEX = 1;

	private int mode;
 
	public PdfString (char[] s) {
		chars = s;
		mode = MODE_LITERAL;
	}
 
	public PdfString (char [] s, int m) {
		chars = s;
		mode = m;
	}
 
	public char[] getChars () {
		return chars;
	}
 
	public String getString () {
		return new String (chars);
	}
 
	/** Returns contents as char array.
	 */
	public Object getValue () {
		return chars;
	}

	/**
	 * Prints the string in literal or hex form
	 */
	public void write2 (ParseContext ctx) throws IOException  {
		if (mode == MODE_LITERAL) {
			ctx.getReader().write('(');
			for (int loop = 0; loop < chars.length; loop++) {
				char ch = chars[loop];
				// Parentheses and backslash get a backslash prefix so the literal's bounds stay
				// unambiguous, e.g. a(b writes as (a\(b).
				if (ch == '(' || ch == ')' || ch == '\\') {
					ctx.getReader().write('\\');
					ctx.getReader().write(ch);
				}
				else if (ch == '\n') {
					ctx.getReader().writeString("\\n");
				}
				else if (ch == '\r') {
					ctx.getReader().writeString("\\r");
				}
				else if (ch == '\t') {
					ctx.getReader().writeString("\\t");
				}
				else if (ch == '\b') {
					ctx.getReader().writeString("\\b");
				}
				else if (ch == '\f') {
					ctx.getReader().writeString("\\f");
				}
				else {
					// The cast keeps only the low eight bits of the char, e.g. U+0141 is passed as
					// 0x41.
					ctx.getReader().write((byte)ch);
				}
			}
			ctx.getReader().write(')');
		}
		else {
			ctx.getReader().write('<');
			for (int loop = 0; loop < chars.length; loop++) {
				int ch = 0xFF&(chars[loop]);
				
				// Only the low byte is used, and values below 16 get a leading zero, e.g. 0x0A
				// writes as 0a, so each char yields two hex digits.
				if (ch < 16) {
					ctx.getReader().write('0');
					ctx.getReader().writeString(Integer.toHexString(ch));
				}
				else {
					ctx.getReader().writeString(Integer.toHexString(ch));
				}
			}
			ctx.getReader().write('>');
		}
	}
}
