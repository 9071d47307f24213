/*
 * Splits a byte array into PDF tokens one at a time. next skips whitespace and comments, chooses
 * the token kind from the first byte, records that kind in type and leaves the value in text,
 * longValue, realValue or chars. Callers share pos, so they may read raw bytes from buf at pos or
 * move pos between calls. end bounds every read. Numbers and keywords come from one scan of
 * regular bytes, and readNumber then tells them apart.
 */
package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Splits PDF syntax into tokens: numbers, names, strings, delimiters and keywords.
 * The input is held as bytes, so that the parsers can take raw stream and inline image
 * data from the current position.
 */
public class Tokenizer {
	static final int EOF = 0;
	static final int INTEGER = 1;
	static final int REAL = 2;
	static final int NAME = 3;
	static final int STRING = 4;
	static final int HEX_STRING = 5;
	static final int KEYWORD = 6;
	static final int DELIMITER = 7;

	/**
	 * buf holds the whole input, pos is the next unread byte and end is the exclusive limit, equal
	 * to buf.length in both constructors.
	 */
	byte[] buf;
	int pos;
	int end;

	/** Values of the last token read. */
	int type;
	/**
	 * text carries names, keywords, number text and delimiters; chars carries decoded string bytes
	 * as chars 0 to 255; next resets both to null.
	 */
	String text;
	long longValue;
	double realValue;
	char[] chars;

	public Tokenizer(InputStream in) throws PDFException {
		try {
			buf = in.readAllBytes();
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}
		end = buf.length;
	}

	/**
	 * Shares the caller's array without copying it and starts reading at pos.
	 */
	Tokenizer(byte[] data, int pos) {
		buf = data;
		this.pos = pos;
		end = data.length;
	}

	static boolean isWhitespace(int c) {
		return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
	}

	static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
	}

	private static boolean isRegular(int c) {
		return !isWhitespace(c) && !isDelimiter(c);
	}

	/**
	 * Skips whitespace and comments.
	 */
	void skipWhitespace() {
		while (pos < end) {
			int c = buf[pos] & 0xFF;
			// A comment runs to the line end; the loop then skips the line break as whitespace.
			if (c == '%') {
				while (pos < end && buf[pos] != '\n' && buf[pos] != '\r') {
					pos++;
				}
			} else if (isWhitespace(c)) {
				pos++;
			} else {
				break;
			}
		}
	}

	/**
	 * Reads the next token and returns its type.
	 */
	int next() {
		skipWhitespace();
		text = null;
		chars = null;
		if (pos >= end) {
			return type = EOF;
		}
		int c = buf[pos] & 0xFF;
		switch (c) {
		case '/':
			pos++;
			return readName();
		case '(':
			pos++;
			return readLiteral();
		case '<':
			if (pos + 1 < end && buf[pos + 1] == '<') {
				pos += 2;
				text = "<<";
				return type = DELIMITER;
			}
			pos++;
			return readHex();
		case '>':
			// A lone '>' falls through and comes back as a one-character delimiter.
			if (pos + 1 < end && buf[pos + 1] == '>') {
				pos += 2;
				text = ">>";
				return type = DELIMITER;
			}
			// fall through
		case '[':
		case ']':
		case '{':
		case '}':
		case ')':
			pos++;
			text = String.valueOf((char) c);
			return type = DELIMITER;
		default:
			break;
		}

		// Scans a run of regular bytes: "12.5]" gives text "12.5" and leaves ']' for the next
		// call.
		int start = pos;
		while (pos < end && isRegular(buf[pos] & 0xFF)) {
			pos++;
		}
		text = new String(buf, start, pos - start, StandardCharsets.ISO_8859_1);
		// A leading digit, sign or dot makes a number attempt, so "-.5" becomes REAL -0.5.
		if ((c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.') {
			return readNumber();
		}
		return type = KEYWORD;
	}

	private int readNumber() {
		String s = text.startsWith("+") ? text.substring(1) : text;
		try {
			if (s.indexOf('.') < 0) {
				longValue = Long.parseLong(s);
				return type = INTEGER;
			}
			realValue = Double.parseDouble(s);
			return type = REAL;
		} catch (NumberFormatException e) {
			// "99999999999999999999" overflows Long.parseLong and becomes REAL 1e20; "1.2.3" or a
			// lone "+" falls through to KEYWORD.
			if (s.length() > 1 && s.indexOf('.') < 0 && s.matches("-?\\d+")) {
				// too large for a long
				realValue = Double.parseDouble(s);
				return type = REAL;
			}
			return type = KEYWORD;
		}
	}

	private int readName() {
		StringBuilder sb = new StringBuilder();
		while (pos < end && isRegular(buf[pos] & 0xFF)) {
			int c = buf[pos++] & 0xFF;
			// "/A#20B" gives "A B"; a '#' without two hex digits after it is kept as it stands.
			if (c == '#' && pos + 1 < end && hex(buf[pos]) >= 0 && hex(buf[pos + 1]) >= 0) {
				c = hex(buf[pos]) * 16 + hex(buf[pos + 1]);
				pos += 2;
			}
			sb.append((char) c);
		}
		text = sb.toString();
		return type = NAME;
	}

	private int readLiteral() {
		StringBuilder sb = new StringBuilder();
		// Only unescaped parentheses change depth, so "(a(b)c)" yields a(b)c; an unclosed string
		// runs to end.
		int depth = 1;
		while (pos < end) {
			int c = buf[pos++] & 0xFF;
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (--depth == 0) {
					break;
				}
			} else if (c == '\\' && pos < end) {
				c = buf[pos++] & 0xFF;
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				// A backslash before CR, LF or CRLF joins the lines and appends nothing.
				case '\r':
					if (pos < end && buf[pos] == '\n') {
						pos++;
					}
					continue;
				case '\n':
					continue;
				default:
					// Takes up to three octal digits: "\101" gives 'A'; the mask keeps "\777" at
					// 255. Any other escaped byte stands for itself, so "\(" gives '('.
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						for (int i = 0; i < 2 && pos < end && buf[pos] >= '0' && buf[pos] <= '7'; i++) {
							v = v * 8 + (buf[pos++] - '0');
						}
						c = v & 0xFF;
					}
					break;
				}
			}
			sb.append((char) c);
		}
		chars = sb.toString().toCharArray();
		return type = STRING;
	}

	private int readHex() {
		StringBuilder sb = new StringBuilder();
		// hi holds a pending high nibble, or -1 when none is pending.
		int hi = -1;
		while (pos < end) {
			int c = buf[pos++] & 0xFF;
			if (c == '>') {
				break;
			}
			int h = hex((byte) c);
			if (h < 0) {
				continue;
			}
			if (hi < 0) {
				hi = h;
			} else {
				sb.append((char) (hi * 16 + h));
				hi = -1;
			}
		}
		// An odd digit count pads the last digit with zero: <ABC> gives 0xAB, 0xC0.
		if (hi >= 0) {
			sb.append((char) (hi * 16));
		}
		chars = sb.toString().toCharArray();
		return type = HEX_STRING;
	}

	/**
	 * Returns the digit value 0 to 15, or -1 for a byte that is not a hex digit.
	 */
	private static int hex(byte b) {
		if (b >= '0' && b <= '9') {
			return b - '0';
		} else if (b >= 'a' && b <= 'f') {
			return b - 'a' + 10;
		} else if (b >= 'A' && b <= 'F') {
			return b - 'A' + 10;
		}
		return -1;
	}
}
