/*
 * Converts YCbCr plus a black component to RGB. It applies the BT.601 inverse transform, subtracts
 * K from every channel and clamps. toColor works on 0–1 values with chroma centred at 0.5. toRGB
 * works on 0–255 values centred at 128 and rounds by adding 0.5 before truncation.
 */
package com.solvalio.b.colors;

import java.awt.Color;

public class YcckConverter implements ColorConverter {
	
	@Override
	public Color toColor(float[] input) {
		float Y = input[0];
		float Cb = input[1];
		float Cr = input[2];
		float K = input[3];
		
		// BT.601 constants for YCbCr to RGB Transform
		double r = Y + 1.40200 * (Cr - 0.5);
		double g = Y - 0.34414 * (Cb - 0.5) - 0.71414 * (Cr - 0.5);
		double b = Y + 1.77200 * (Cb - 0.5);
		r -= K;
		g -= K;
		b -= K;
		
		r = Math.max(0, Math.min(1, r));
		g = Math.max(0, Math.min(1, g));
		b = Math.max(0, Math.min(1, b));
		return new Color((float)r, (float)g, (float)b);
	}

	public float getDecodeMin(int comp) {
		return 0;
	}

	public float getDecodeMax(int comp) {
		return 1;
	}

	@Override
	public int getNumComponents() {
		return 4;
	}
	
	@Override
	public int toRGB(int[] input) {
		float Y = input[0];
		float Cb = input[1];
		float Cr = input[2];
		float K = input[3];
		
		// BT.601 constants for YCbCr to RGB Transform
		double r = Y + 1.40200 * (Cr - 128f) - K;
		double g = Y - 0.34414 * (Cb - 128f) - 0.71414 * (Cr - 128f) - K;
		double b = Y + 1.77200 * (Cb - 128f) - K;
		
		int ir = (int) Math.max(0, Math.min(255, r + 0.5));
		int ig = (int) Math.max(0, Math.min(255, g + 0.5));
		int ib = (int) Math.max(0, Math.min(255, b + 0.5));
		return 0xFF000000 | (ir << 16) | (ig << 8) | (ib);
	}
	
	public String getName(int numComponents) {
		return "AdobeYCCK";
	}
}
