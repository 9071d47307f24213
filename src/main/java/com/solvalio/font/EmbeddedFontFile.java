package com.solvalio.font;

import com.solvalio.render.font.support.FontEncoding;

/**
 * Encoding look-up under the name the page code uses.
 */
public class EmbeddedFontFile {

	public static FontEncoding getEncoding(String name) {
		return FontEncoding.forName(name);
	}
}
