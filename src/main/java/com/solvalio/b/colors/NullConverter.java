/*
 * Yields opaque black whatever the input is.
 */
package com.solvalio.b.colors;

import java.awt.Color;

/**
 * Converter that always yields black.
 */
public class NullConverter implements ColorConverter {

	@Override
	public Color toColor(float[] input) {
		return Color.black;
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public int toRGB(int[] input) {
		// The first value is copied into a float array, but toColor ignores it.
		return toColor(new float[] {input[0], input[0], input[0]}).getRGB();
	}
}
