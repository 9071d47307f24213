/*
 * Paint context that supplies fully transparent pixels: each raster request returns a new ARGB
 * image of the requested size, whose pixels start at zero.
 */
package com.solvalio.paint;

import java.awt.PaintContext;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

public class BlankPaintContext implements PaintContext {
	public BlankPaintContext() {
	}

	public void dispose() {
	}

	public ColorModel getColorModel() {
		return ColorModel.getRGBdefault();
	}

	public Raster getRaster(int x, int y, int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		return image.getRaster();
	}
}
