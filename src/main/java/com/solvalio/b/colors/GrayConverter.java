/*
 * Copies one gray level into all three channels. toRGB expects 0–255 and packs an opaque ARGB
 * value.
 */
package com.solvalio.b.colors;

import java.awt.Color;

public class GrayConverter implements ColorConverter {

	@Override
	public Color toColor(float[] input) {
		return new Color(input[0], input[0], input[0]);
	}

	@Override
	public int getNumComponents() {
		return 1;
	}
	
	@Override
	public int toRGB(int[] input) {
		return 0xFF000000 | (input[0] << 16) | (input[0] << 8) | input[0];
	}
}
