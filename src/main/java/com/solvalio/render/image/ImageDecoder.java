/*
 * Turns PDF image streams into PdfImage objects. loadImage resolves a referenced stream and caches
 * the result per stream. createImage first copies abbreviated inline-image keys to their full
 * names. Both end in decodeImage, which picks a stencil, JPEG, JPEG 2000 or color-space-specific
 * decoder and attaches a soft mask when the stream has a Mask entry.
 */
package com.solvalio.render.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.b.colors.CalRgbConverter;
import com.solvalio.b.colors.CmykConverter;
import com.solvalio.b.colors.ColorConverter;
import com.solvalio.b.colors.ColorSpaces;
import com.solvalio.b.colors.GrayConverter;
import com.solvalio.b.colors.IndexedConverter;
import com.solvalio.b.colors.RgbConverter;
import com.solvalio.b.colors.YcckConverter;
import com.solvalio.document2.RenderContext;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class ImageDecoder {
	private static final String WIDTH_KEY = "width";
	private static final String HEIGHT_KEY = "height";
	private static final String MASK_KEY = "mask";
	private static final String IMAGE_MASK_KEY = "imagemask";
	private static final String BITS_PER_COMPONENT_KEY = "bitspercomponent";
	private static final String COLOR_SPACE_KEY = "colorspace";
	private static final String FILTER_KEY = "filter";
	private static final String DCT_DECODE_KEY = "dctdecode";
	private static final String DCT_KEY = "DCT";
	private static final String JPX_DECODE_KEY = "jpxdecode";
	private static final String DECODE_KEY = "decode";
	private static final String DECODE_PARMS_ABBREV_KEY = "DP";
	private static final String DECODE_PARMS_KEY = "DecodeParms";

	/**
	 * Maps each resolved image stream to the PdfImage decoded from it, so a stream drawn several
	 * times is decoded once.
	 */
	private Hashtable cache = new Hashtable();
	
	public PdfImage loadImage(PdfReference ref, PdfDictionary resources, 
			RenderContext rcontext) throws PDFException {
		PdfStream imageStream = (PdfStream)PdfObject.resolve(ref);
		PdfImage ret = (PdfImage)cache.get(imageStream);
		if (ret != null) {
			return ret;
		}
		ret = decodeImage(imageStream, resources, rcontext);
		// Only successful decodes are stored, because a PDFException leaves the method before put.
		cache.put(imageStream, ret);
		return ret;
	}
	
	private static final String CS_KEY = "CS";
	private static final String BPC_KEY = "BPC";
	private static final String D_KEY = "D";
	private static final String F_KEY = "F";
	private static final String H_KEY = "H";
	private static final String IM_KEY = "IM";
	private static final String W_KEY = "W";
	
	/**
	 * Inline images come through here; they are decoded on every call and not cached.
	 */
	public PdfImage createImage(PdfStream image, PdfDictionary resources, RenderContext rcontext) throws PDFException {
		// Each abbreviation that is present overwrites its full-name key, so the stream's own
		// dictionary is changed before decoding.
		copyAlias(image, CS_KEY, COLOR_SPACE_KEY);
		copyAlias(image, BPC_KEY, BITS_PER_COMPONENT_KEY);
		copyAlias(image, D_KEY, DECODE_KEY);
		copyAlias(image, F_KEY, FILTER_KEY);
		copyAlias(image, H_KEY, HEIGHT_KEY);
		copyAlias(image, IM_KEY, IMAGE_MASK_KEY);
		copyAlias(image, W_KEY, WIDTH_KEY);
		copyAlias(image, DECODE_PARMS_ABBREV_KEY, DECODE_PARMS_KEY);
		
		return decodeImage(image, resources, rcontext);
	}
	
	private void copyAlias(PdfStream image, String abbrev, String key) {
		if (image.getIgnoreCase(abbrev) != null) {
			image.put(key, image.getIgnoreCase(abbrev));
		}
	}

	private PdfImage decodeImage(PdfStream imageStream, 
			PdfDictionary resources, RenderContext rcontext) throws PDFException {
		// An image mask is checked first, and it needs no color space.
		if (imageStream.getIgnoreCase(IMAGE_MASK_KEY) != null && NumberUtil.isTrue(imageStream.getIgnoreCase(IMAGE_MASK_KEY))) {
			return new StencilImage(imageStream);
		}

		ColorConverter cs;
		// A named color space is looked up by name together with the resources, and an array form
		// carries its own parameters. Anything else is rejected.
		PdfObject csObj = PdfObject.resolve(imageStream.getIgnoreCase(COLOR_SPACE_KEY));
		if (csObj instanceof PdfName) {
			cs = ColorSpaces.createColorSpace(((PdfName)csObj).getName(), resources, rcontext);
		} else if (csObj instanceof PdfArray) {
			cs = ColorSpaces.createColorSpace((PdfArray)csObj, resources, rcontext);
		} else {
			throw new PDFException("Unsupported image color space.");
		}

		SoftMask softMask = null;

		// a colour key is read from the stream's samples, which a JPEG stream does not give: only a mask image applies to it
		boolean jpeg = imageStream.hasFilter(DCT_DECODE_KEY) || imageStream.hasFilter(DCT_KEY);
		if (imageStream.getIgnoreCase(MASK_KEY) != null && (!jpeg || PdfObject.resolve(imageStream.getIgnoreCase(MASK_KEY)) instanceof PdfStream)) {
			softMask = new SoftMask(imageStream);
		}

		PdfImage image;
		
		// Filters take priority over color space: JPEG and JPEG 2000 streams go to the image
		// readers whatever their color space. Only other streams reach the per-color-space
		// classes.
		if (jpeg) {
			image = decodeJpeg(imageStream, softMask, cs);
		} else if (imageStream.hasFilter(JPX_DECODE_KEY)) {
			image = decodeJpx(imageStream, softMask, cs);
		} else if (cs instanceof RgbConverter) {
			image = new RgbImage(imageStream, softMask);
		} else if (cs instanceof GrayConverter) {
			image = new DecodeLookupImage(imageStream, softMask);
		} else if (cs instanceof CmykConverter) {
			image = new ColorConvertedImage(imageStream, cs, softMask);
		} else if (cs instanceof IndexedConverter) {
			image = new IndexedImage(imageStream, cs, softMask);
		} else {
			// Any color space not matched above goes through the generic converted-image path,
			// like CMYK.
			image = new ColorConvertedImage(imageStream, cs, softMask);
		}

		return image;
	}

	/**
	 * Reads JPEG 2000 by calling ImageIO.read through reflection on the stream's bytes. A null
	 * result means no installed reader accepted the data, and every failure becomes a
	 * PDFException.
	 */
	private PdfImage decodeJpx(PdfStream jpxStream, SoftMask softMask, ColorConverter cs) throws PDFException {
		try {
			Class imageIOClass = Class.forName("javax.imageio.ImageIO");
			
			Method readMethod = imageIOClass.getMethod("read", new Class[] { InputStream.class });
			
			byte [] jpxData = jpxStream.getJpegData();
			InputStream jpxin = new ByteArrayInputStream(jpxData);
			
			BufferedImage image = (BufferedImage)readMethod.invoke(null, new Object [] { jpxin });
			if (image == null) {
				throw new PDFException("Need to install Java Image I/O Tools to support JPEG2000.");
			}
			
			return masked(image, softMask);
		} catch (ClassNotFoundException e) {
			throw new PDFException("Need to install Java Image I/O to support JPEG2000.");
		} catch (NoSuchMethodException e) {
			throw new PDFException("Need to install Java Image I/O to support JPEG2000.");
		} catch (IllegalAccessException e) {
			throw new PDFException("Need to install Java Image I/O to support JPEG2000.");
		} catch (InvocationTargetException e) {
			// The reader's own error message is passed on.
			throw new PDFException(e.getTargetException().getMessage());
		} catch (Throwable t) {
			throw new PDFException("Need to install Java Image I/O to support JPEG2000.");
		}
	}

	/**
	 * RGB, gray and CalRGB JPEGs are decoded straight to a BufferedImage. CMYK is read as a raw
	 * four-band raster and converted by ColorConvertedImage.
	 */
	private PdfImage decodeJpeg(PdfStream imageStream, SoftMask softMask, ColorConverter cs) throws PDFException {
		byte[] jpegData = imageStream.getJpegData();

		try {
			if (cs instanceof RgbConverter || cs instanceof GrayConverter || cs instanceof CalRgbConverter) {
				return masked(ImageIO.read(new ByteArrayInputStream(jpegData)), softMask);
			} else if (cs instanceof CmykConverter) {
				// The raw raster keeps the four bands; the Adobe APP14 marker tells whether they are YCCK.
				ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
				reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(jpegData)));
				Raster raster = reader.readRaster(0, null);
				IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
				// Only the first app14Adobe node is checked; any transform value other than 2
				// keeps the CMYK converter.
				if (tree.getElementsByTagName("app14Adobe").getLength() > 0
						&& "2".equals(((IIOMetadataNode) tree.getElementsByTagName("app14Adobe").item(0)).getAttribute("transform"))) {
					cs = new YcckConverter();
				}
				return new ColorConvertedImage(imageStream, raster, cs, softMask);
			} else {
				// Other color spaces take whatever the JPEG reader produces.
				return masked(ImageIO.read(new ByteArrayInputStream(jpegData)), softMask);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The stack trace is printed, then replaced by a generic message.
			throw new PDFException("Error decoding JPEG image.");
		}
	}

	/**
	 * Without a soft mask the image is wrapped as is. With one, it is first copied into ARGB so
	 * the mask has an alpha channel to write.
	 */
	private PdfImage masked(BufferedImage image, SoftMask softMask) {
		if (softMask != null) {
			BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics g = argb.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			softMask.apply(argb);
			image = argb;
		}
		return new DecodedImage(image);
	}
	
}
