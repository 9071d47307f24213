/*
 * Builds a palette image. The samples, packed bpc bits per pixel, index the color model taken from
 * the IndexedConverter. A soft mask, if any, recasts the result as ARGB.
 */
package com.solvalio.render.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.b.colors.ColorConverter;
import com.solvalio.b.colors.IndexedConverter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class IndexedImage extends PdfImage {
	private BufferedImage image;

	public IndexedImage(PdfStream imageStream, ColorConverter cs,
			SoftMask softMask) throws PDFException {
		int width = NumberUtil.toInt(imageStream.getIgnoreCase("width"));
		int height = NumberUtil.toInt(imageStream.getIgnoreCase("height"));
		int bpc = NumberUtil.toInt(imageStream.getIgnoreCase("bitspercomponent"));
		// cs must be an IndexedConverter, which ImageDecoder checks before choosing this class.
		IndexColorModel cm = ((IndexedConverter)cs).getColorModel();
		byte[] data = imageStream.getDecodedData();
		// Rows are padded to a whole byte: a width of 3 at 4 bits takes 2 bytes per row.
		WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(data, data.length), width, height, bpc, null);
		image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);
		image.setData(raster);
		
		if (softMask != null) {
			BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g2 = newImage.createGraphics();
			g2.drawImage(image, 0, 0, null);
			softMask.apply(newImage);
			image = newImage;
		}
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}	
}
