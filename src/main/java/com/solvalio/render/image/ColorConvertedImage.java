package com.solvalio.render.image;

import com.solvalio.b.colors.ColorConverter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * An image whose pixels are converted to RGB one by one through its colour space.
 */
public class ColorConvertedImage extends PdfImage {
	private BufferedImage image;

	public ColorConvertedImage(PdfStream imageStream, ColorConverter cs, SoftMask softMask) throws PDFException {
		int width = NumberUtil.toInt(imageStream.getIgnoreCase("width"));
		int height = NumberUtil.toInt(imageStream.getIgnoreCase("height"));
		int bpc = NumberUtil.toInt(imageStream.getIgnoreCase("bitspercomponent"));
		int n = cs.getNumComponents();
		PdfArray decode = (PdfArray) imageStream.getIgnoreCase("decode");
		byte[] data = imageStream.getDecodedData();
		int rowBits = (width * n * bpc + 7) / 8 * 8;
		int max = (1 << bpc) - 1;
		int[][] table = new int[width * height][n];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < n; c++) {
					double v = (double) sample(data, y * rowBits + (x * n + c) * bpc, bpc) / max;
					if (decode != null)
						v = NumberUtil.toDouble(decode.get(2 * c)) + v * (NumberUtil.toDouble(decode.get(2 * c + 1)) - NumberUtil.toDouble(decode.get(2 * c)));
					table[y * width + x][c] = (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
				}
			}
		}
		convert(new ArrayPixelSource(table, width, n), width, height, cs, softMask);
	}

	public ColorConvertedImage(PdfStream imageStream, Raster raster, ColorConverter cs, SoftMask softMask) throws PDFException {
		convert(new RasterPixelSource(raster), raster.getWidth(), raster.getHeight(), cs, softMask);
	}

	private void convert(PixelSource source, int width, int height, ColorConverter cs, SoftMask softMask) {
		image = new BufferedImage(width, height, softMask == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		int[] pix = new int[source.getNumComponents()];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, 0xFF000000 | cs.toRGB(source.getPixel(x, y, pix)));
		if (softMask != null)
			softMask.apply(image);
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}
}
