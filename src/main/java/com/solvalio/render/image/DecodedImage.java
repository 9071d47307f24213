/*
 * Wraps an image that is already fully decoded and returns it unchanged.
 */
package com.solvalio.render.image;

import java.awt.image.BufferedImage;

public class DecodedImage extends PdfImage {
	private BufferedImage image;

	public DecodedImage(BufferedImage image) {
		this.image = image;
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}
}
