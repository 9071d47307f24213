/*
 * Serves pixel components from a table that holds one int array per pixel, in row-major order.
 */
package com.solvalio.render.image;

public class ArrayPixelSource implements PixelSource {
	private int [][] table;
	private int width;
	private int numComponents;
	
	public ArrayPixelSource(int [][] table, int width, int numComponents) {
		this.table = table;
		this.width = width;
		this.numComponents = numComponents;
	}
	
	@Override
	public int[] getPixel(int x, int y, int[] pix) {
		// With width 4, pixel (1, 2) is entry 9. pix must have room for numComponents values.
		int row = y*width+x;
		for (int i=0; i<numComponents; ++i) {
			pix[i] = table[row][i];
		}
		return pix;
	}

	@Override
	public int getNumComponents() {
		return numComponents;
	}

}
