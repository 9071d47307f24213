/*
 * Passes RGB straight through. toRGB packs 0–255 values into opaque ARGB without clamping.
 */
package com.solvalio.b.colors;

import java.awt.Color;

public class RgbConverter implements ColorConverter {

	@Override
	public Color toColor(float[] input) {
		return new Color(input[0], input[1], input[2]);
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	@Override
	public int toRGB(int[] input) {
		return (0xFF000000 | (input[0] << 16) | (input[1] << 8) | input[2]);
	}
}
