package com.solvalio.font;

import org.apache.fontbox.cmap.CMap;

import java.awt.Shape;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A composite font: the encoding CMap turns the bytes of a string into codes and CIDs, and the
 * first descendant draws them.
 */
public class Type0Font extends Font2 {

	private CidFont[] descendants;

	public Type0Font(String baseName, double size, CidFont[] descendants) {
		super(size);
		this.descendants = descendants;
	}

	protected int[] toCodes(char[] chars) {
		CMap cmap = descendants[0].getFontFile().getCMap();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++)
			bytes[i] = (byte) chars[i];
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		int[] cids = new int[chars.length];
		int n = 0;
		try {
			while (in.available() > 0)
				cids[n++] = cmap.toCID(cmap.readCode(in));
		} catch (IOException e) {
			// the codes read so far are drawn
		}
		int[] result = new int[n];
		System.arraycopy(cids, 0, result, 0, n);
		return result;
	}

	protected Font2 glyphFont() {
		return descendants[0];
	}

	protected Shape createGlyph(int code) {
		return null;
	}

	protected double glyphWidth(int code) {
		return 0;
	}
}
