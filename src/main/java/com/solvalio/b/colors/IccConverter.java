/*
 * Delegates conversion to an AWT ICC_ColorSpace built from the profile, which also sets the
 * component count.
 */
package com.solvalio.b.colors;

import java.awt.Color;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;

public class IccConverter implements ColorConverter {

	private ICC_ColorSpace iccColorSpace; 

	public IccConverter(ICC_Profile profile) {
		iccColorSpace = new ICC_ColorSpace(profile);
	}

	@Override
	public Color toColor(float[] input) {
		float[] rgb = iccColorSpace.toRGB(input);
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	@Override
	public int getNumComponents() {
		return iccColorSpace.getNumComponents();
	}
	
	@Override
	public int toRGB(int[] input) {
		// The input array's length, not getNumComponents, decides how many values are scaled from
		// 0–255 to 0–1.
		float[] floatInput = new float[input.length];
		for(int i=0;i<input.length;++i) {
			floatInput[i] = (float)(input[i] / 255d);
		}
		return this.toColor(floatInput).getRGB();
	}
	
	public ICC_ColorSpace getColorSpace() {
		return iccColorSpace;
	}
}
