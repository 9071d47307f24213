/*
 * Builds a grayscale image from packed samples. The bit depth and an optional Decode range give a
 * lookup table of 2^bpc gray levels. The stream's bytes become a packed raster indexed into that
 * table. A soft mask, if given, turns the result into an ARGB image.
 */
package com.solvalio.render.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class DecodeLookupImage extends PdfImage {
	private BufferedImage image;

	public DecodeLookupImage(PdfStream imageStream, SoftMask softMask) throws PDFException {
		int width = NumberUtil.toInt(imageStream.getIgnoreCase("width"));
		int height = NumberUtil.toInt(imageStream.getIgnoreCase("height"));
		int bpc = NumberUtil.toInt(imageStream.getIgnoreCase("bitspercomponent"));
		
		// Only the first two Decode entries are read; without Decode the range is 0 to 1.
		double [] decode = new double [] {0, 1};
		if (imageStream.getIgnoreCase("decode") != null) {
			PdfArray decodeArray = (PdfArray)imageStream.getIgnoreCase("decode");
			for (int i = 0; i < decodeArray.size() && i < decode.length; ++i) {
				decode[i] = NumberUtil.toDouble(decodeArray.get(i));
			}
		}
		

		byte[] data = imageStream.getDecodedData();
		IndexColorModel cmodel = createColorModel(bpc, decode);
		// A packed raster starts each row on a byte boundary, so a width of 10 at 1 bit uses 2
		// bytes per row.
		WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(data, data.length), width, height, bpc, null);
		image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cmodel);
		image.setData(raster);

		if (softMask != null) {
			BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = newImage.createGraphics();
			g.drawImage(image, 0, 0, null);
			softMask.apply(newImage);
			image = newImage;
		}
	}
	
	/**
	 * Uses the same gray table for red, green and blue, and reports BITMASK transparency.
	 */
	private class DecodeColorModel extends IndexColorModel {
		public DecodeColorModel(int bpc, int size, byte[] table) {
			super(bpc, size, table, table, table);
		}

		@Override
		public int getTransparency() {
			return BITMASK;
		}
	}

	private IndexColorModel createColorModel(int bpc, double[] decode) {
		int size = (int)Math.pow(2, bpc);
		byte[] table = new byte[size];
		
		for (int i = 0; i < size; ++i) {
			// Levels run linearly from decode[0] to decode[1], scaled to 0-255. At bpc 1 with
			// Decode [1 0], index 0 gives 255 and index 1 gives 0, which inverts the image.
			table[i] = (byte)((decode[0] + (double)i/(size-1)*(decode[1]-decode[0]))*255.0);
		}
		
		return new DecodeColorModel(bpc, size, table);
	}	
	
	@Override
	public BufferedImage getImage() {
		return image;
	}
}
