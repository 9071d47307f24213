package com.solvalio.b.colors;

import java.awt.Color;

public interface ColorConverter {
	/**
	 * Converts the input colors into {@link Color}
	 * The passed input array may be modified by this method.
	 **/
	Color toColor(float[] input);
	
	int getNumComponents();

	/**
	 * Converts the input colors into an RGB value.
	 **/
	int toRGB(int[] input);
	
	/**
	 * Linear XYZ to sRGB in column order: red is m[0]*X + m[3]*Y + m[6]*Z.
	 */
	static final float[] xyzToSrgbMatrix = new float[] {3.2410f, -0.9692f, 0.0556f, -1.5374f, 1.8760f, -0.2040f, -0.4986f, 0.0416f, 1.0570f};
}
