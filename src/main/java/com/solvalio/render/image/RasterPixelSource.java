/*
 * Serves pixel components straight from an AWT Raster, one component per band.
 */
package com.solvalio.render.image;

import java.awt.image.Raster;

public class RasterPixelSource implements PixelSource {
	private Raster raster;
	
	public RasterPixelSource(Raster raster) {
		this.raster = raster;
	}
	
	@Override
	public int[] getPixel(int x, int y, int[] pixel) {
		// A null pixel array makes the Raster allocate one.
		return raster.getPixel(x,  y, pixel);
	}

	@Override
	public int getNumComponents() {
		return raster.getNumBands();
	}		
}
