package com.solvalio.font;

import com.solvalio.render.font.support.FontEncoding;

/**
 * Turns the codes of a simple font into text through its encoding; codes without a Unicode value
 * are kept as they are.
 */
public class UnicodeMapper {

	private FontEncoding encoding;

	public UnicodeMapper(FontEncoding encoding) {
		this.encoding = encoding;
	}

	public String toUnicode(char[] codes) {
		char[] table = encoding.getCodes();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < codes.length; i++) {
			int code = codes[i] & 0xff;
			text.append(table[code] != 0 ? table[code] : codes[i]);
		}
		return text.toString();
	}
}
