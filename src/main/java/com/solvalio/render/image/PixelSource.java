package com.solvalio.render.image;

/**
 * Gives the colour components of an image's pixels, each 0..255.
 */
public interface PixelSource {
	int[] getPixel(int x, int y, int[] pix);

	int getNumComponents();
}
