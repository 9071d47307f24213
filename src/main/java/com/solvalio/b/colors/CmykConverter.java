/*
 * Converts CMYK with a plain subtractive rule, where each RGB channel is one minus its ink plus
 * black, clamped. For example, C=0.2 and K=0.5 give red = 1 − 0.7 = 0.3. toRGB applies the same
 * rule to 0–255 integers.
 */
package com.solvalio.b.colors;

import java.awt.Color;

public class CmykConverter implements ColorConverter {

	@Override
	public Color toColor(float[] input) {
		float r = 1 -  Math.max(0, Math.min(1, input[0] + input[3]));
		float g = 1 -  Math.max(0, Math.min(1, input[1] + input[3]));
		float b = 1 -  Math.max(0, Math.min(1, input[2] + input[3]));

		return new Color(r, g, b);
	}

	@Override
	public int getNumComponents() {
		return 4;
	}
	
	@Override
	public int toRGB(int[] input) {
		return (0xFF000000 | (0xFF - Math.max(0, Math.min(0xFF, input[0] + input[3]))) << 16 |
				(0xFF - Math.max(0, Math.min(0xFF, input[1] + input[3]))) << 8 |
				(0xFF - Math.max(0, Math.min(0xFF, input[2] + input[3]))));
		
	}

	public String getName(int numComponents) {
		return "CMYKColorSpace";
	}

	public float getDecodeMin(int comp) {
		return 0;
	}

	public float getDecodeMax(int comp) {
		return 1;
	}
}
