package com.solvalio.render.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * An image XObject or inline image, decoded to a BufferedImage.
 */
public abstract class PdfImage {
	public abstract BufferedImage getImage();

	/**
	 * Unpacks samples of 1, 2, 4, 8 or 16 bits (rows padded to whole bytes), scales them to 0..255
	 * and stores them in the first numComponents bands; any further band (alpha) is set to 255.
	 */
	protected void fillRaster(WritableRaster r, byte[] data, int numComponents, int bitsPerComponent) {
		int width = r.getWidth();
		int rowBits = (width * numComponents * bitsPerComponent + 7) / 8 * 8;
		int max = (1 << bitsPerComponent) - 1;
		for (int y = 0; y < r.getHeight(); y++) {
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < r.getNumBands(); c++) {
					int v = 255;
					if (c < numComponents)
						v = sample(data, y * rowBits + (x * numComponents + c) * bitsPerComponent, bitsPerComponent) * 255 / max;
					r.setSample(x, y, c, v);
				}
			}
		}
	}

	/**
	 * Reads the sample of the given size at a bit offset; bits past the end of the data read as 0.
	 */
	static int sample(byte[] data, int bitOffset, int bits) {
		int v = 0;
		for (int i = 0; i < bits; i += 8) {
			int pos = (bitOffset + i) >> 3;
			int b = pos < data.length ? data[pos] & 0xFF : 0;
			if (bits < 8)
				return (b >> (8 - bits - (bitOffset & 7))) & ((1 << bits) - 1);
			v = (v << 8) | b;
		}
		return v;
	}
}
