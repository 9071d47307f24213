/*
 * Builds an RGB image from three-component samples. 8-bit data is wrapped in place as an
 * interleaved raster. Other depths are unpacked by fillRaster into an integer RGB or ARGB image. A
 * soft mask adds alpha in either case.
 */
package com.solvalio.render.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class RgbImage extends PdfImage {
	private BufferedImage image;
	
	public RgbImage(PdfStream imageStream, SoftMask softMask) throws PDFException {
		int width = NumberUtil.toInt(imageStream.getIgnoreCase("width"));
		int height = NumberUtil.toInt(imageStream.getIgnoreCase("height"));
		int bpc = NumberUtil.toInt(imageStream.getIgnoreCase("bitspercomponent"));

		byte[] data = imageStream.getDecodedData();

		if (bpc == 8) {
			// create interleaved raster
			DataBufferByte dataBuffer = new DataBufferByte(data, data.length);
			int [] offsets = { 0, 1, 2 };
			// Each row is width*3 bytes, with red, green and blue adjacent. For width 4, pixel (1,
			// 2) starts at byte 2*12 + 3 = 27.
			WritableRaster raster = Raster.createInterleavedRaster(dataBuffer, width, height, width*3, 3, offsets, null);
			// This color model has no alpha channel, so the ARGB copy below is needed before a
			// mask can be applied.
			ComponentColorModel cmodel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int [] {8, 8, 8}, false, false, Transparency.BITMASK, DataBuffer.TYPE_BYTE);
			image = new BufferedImage(cmodel, raster, false, null);
			
			if (softMask != null) {
				BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics g = newImage.createGraphics();
				g.drawImage(image, 0, 0, null);
				softMask.apply(newImage);
				image = newImage;
			}
		} else {
			if (softMask == null) {
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				WritableRaster raster = image.getRaster();
				fillRaster(raster, data, 3, bpc);
			} else {
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				WritableRaster raster = image.getRaster();
				fillRaster(raster, data, 3, bpc);
				softMask.apply(image);
			}
		}
	}
	
	@Override
	public BufferedImage getImage() {
		return image;
	}
}
