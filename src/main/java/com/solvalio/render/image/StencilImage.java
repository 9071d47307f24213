package com.solvalio.render.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.image.BufferedImage;

/**
 * An image mask: painted samples are opaque, the others transparent; the caller paints the
 * opaque ones with the fill colour.
 */
public class StencilImage extends PdfImage {
	private BufferedImage image;

	public StencilImage(PdfStream imageStream) throws PDFException {
		int width = NumberUtil.toInt(imageStream.getIgnoreCase("width"));
		int height = NumberUtil.toInt(imageStream.getIgnoreCase("height"));
		boolean[] painted = readMask(imageStream, width, height, 0);
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (painted[y * width + x])
					image.setRGB(x, y, 0xFF000000);
	}

	/**
	 * Reads a 1-bit mask; a pixel is marked where its sample equals the given value under the
	 * default Decode [0 1], or the other value under [1 0].
	 */
	static boolean[] readMask(PdfStream stream, int width, int height, int markedSample) throws PDFException {
		PdfArray decode = (PdfArray) stream.getIgnoreCase("decode");
		if (decode != null && NumberUtil.toInt(decode.get(0)) == 1)
			markedSample = 1 - markedSample;
		byte[] data = stream.getDecodedData();
		int rowBits = (width + 7) / 8 * 8;
		boolean[] marked = new boolean[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				marked[y * width + x] = sample(data, y * rowBits + x, 1) == markedSample;
		return marked;
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}
}
