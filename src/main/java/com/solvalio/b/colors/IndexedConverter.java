/*
 * Looks up palette entries in an IndexColorModel.
 */
package com.solvalio.b.colors;

import java.awt.Color;
import java.awt.image.IndexColorModel;

public class IndexedConverter implements ColorConverter {

	private IndexColorModel colorModel;

	public IndexedConverter(IndexColorModel indexCM) {
		colorModel = indexCM;
	}

	@Override
	public Color toColor(float[] input) {
		// The float index is truncated, so 3.7 selects entry 3.
		return new Color(colorModel.getRGB((int)input[0]));
	}

	@Override
	public int getNumComponents() {
		return 1;
	}
	
	@Override
	public int toRGB(int[] input) {
		return colorModel.getRGB(input[0]);
	}

	public IndexColorModel getColorModel() {
		return colorModel;
	}
}
