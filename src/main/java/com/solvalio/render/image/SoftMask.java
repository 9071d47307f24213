package com.solvalio.render.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.image.BufferedImage;

/**
 * The /Mask of an image: a stencil mask stream or a colour-key array. Masked pixels become
 * transparent.
 */
public class SoftMask {
	private boolean[] masked;
	private int width;
	private int height;

	public SoftMask(PdfStream imageStream) throws PDFException {
		PdfObject mask = PdfObject.resolve(imageStream.getIgnoreCase("mask"));
		if (mask instanceof PdfStream) {
			PdfStream stream = (PdfStream) mask;
			width = NumberUtil.toInt(stream.getIgnoreCase("width"));
			height = NumberUtil.toInt(stream.getIgnoreCase("height"));
			masked = StencilImage.readMask(stream, width, height, 1);
		} else {
			// Colour key: a pixel is masked when every raw component lies in its range.
			PdfArray ranges = (PdfArray) mask;
			width = NumberUtil.toInt(imageStream.getIgnoreCase("width"));
			height = NumberUtil.toInt(imageStream.getIgnoreCase("height"));
			int bpc = NumberUtil.toInt(imageStream.getIgnoreCase("bitspercomponent"));
			int n = ranges.size() / 2;
			byte[] data = imageStream.getDecodedData();
			int rowBits = (width * n * bpc + 7) / 8 * 8;
			masked = new boolean[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					boolean in = true;
					for (int c = 0; c < n && in; c++) {
						int v = PdfImage.sample(data, y * rowBits + (x * n + c) * bpc, bpc);
						in = v >= NumberUtil.toInt(ranges.get(2 * c)) && v <= NumberUtil.toInt(ranges.get(2 * c + 1));
					}
					masked[y * width + x] = in;
				}
			}
		}
	}

	/**
	 * Sets alpha 0 on the masked pixels of an ARGB image; a mask of another size is scaled to it.
	 */
	public void apply(BufferedImage argb) {
		int w = argb.getWidth();
		int h = argb.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (masked[(y * height / h) * width + x * width / w])
					argb.setRGB(x, y, argb.getRGB(x, y) & 0x00FFFFFF);
			}
		}
	}
}
