/*
 * Pulls the pixels of an AWT image, splits each ARGB value into RGB bytes and an alpha byte, and
 * writes them as 8-bit Flate image streams. The constructor keeps only the image. build returns a
 * reference to the RGB stream, which carries a grey soft mask only when at least one pixel is not
 * fully opaque.
 */
package com.solvalio.annot;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds an image XObject from an AWT image: Flate-compressed RGB, with the alpha channel as a
 * soft mask when the image has transparent pixels.
 */
public class ImageXObjectBuilder {
	private Image image;

	/**
	 * Mode 0, Flate-compressed RGB, is the only mode; it takes no quality.
	 */
	public ImageXObjectBuilder(PdfDocument document, Image image, int mode, float quality) {
		// document, mode and quality are not kept; only the image is needed by build.
		this.image = image;
	}

	public PdfReference build() throws PDFException {
		// forceRGB: the pixels come back in the default ARGB model.
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			// A false result means the grab did not finish, so there are no pixels to encode.
			if (!grabber.grabPixels()) {
				throw new PDFException("Error reading image.");
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag before the failure is reported as a PDFException.
			Thread.currentThread().interrupt();
			throw new PDFException("Error reading image.");
		}
		int width = grabber.getWidth();
		int height = grabber.getHeight();
		int[] pixels = (int[]) grabber.getPixels();

		byte[] rgb = new byte[pixels.length * 3];
		byte[] alpha = new byte[pixels.length];
		boolean transparent = false;
		for (int i = 0; i < pixels.length; i++) {
			// For pixel 0x80FF4020 this gives R 0xFF, G 0x40, B 0x20, and the unsigned shift below
			// gives alpha 0x80.
			rgb[i * 3] = (byte) (pixels[i] >> 16);
			rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
			rgb[i * 3 + 2] = (byte) pixels[i];
			alpha[i] = (byte) (pixels[i] >>> 24);
			// Any alpha other than 0xFF marks the image as transparent.
			transparent |= alpha[i] != (byte) 0xFF;
		}

		PdfStream stream = createImage(width, height, "DeviceRGB", rgb);
		if (transparent) {
			stream.put("SMask", createImage(width, height, "DeviceGray", alpha).createReference());
		}
		return stream.createReference();
	}

	private PdfStream createImage(int width, int height, String colorSpace, byte[] samples) throws PDFException {
		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("XObject"));
		stream.put("Subtype", new PdfName("Image"));
		stream.put("Width", new PdfNumber(width));
		stream.put("Height", new PdfNumber(height));
		stream.put("ColorSpace", new PdfName(colorSpace));
		stream.put("BitsPerComponent", new PdfNumber(8));
		stream.put("Filter", new PdfName("FlateDecode"));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing the deflater finishes the compressed data, and it must happen before baos is
		// read.
		try (DeflaterOutputStream zos = new DeflaterOutputStream(baos)) {
			zos.write(samples);
		} catch (IOException e) {
			throw new PDFException("Error encoding image.");
		}
		stream.setRawData(baos.toByteArray());
		return stream;
	}
}
