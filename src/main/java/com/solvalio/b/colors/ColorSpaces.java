/*
 * Turns a PDF color space, given as a name or as an array, into a ColorConverter. Device names and
 * the short forms RGB, G and CMYK map straight to fixed converters; any other name is looked up in
 * the resources dictionary, and the resulting array is dispatched on its first element. Compound
 * spaces (Pattern, Separation, Indexed, and ICCBased alternates) recurse into the same two methods
 * for their base or alternate space, and the RenderContext supplies the function factory for
 * Separation tint transforms. Indexed spaces are flattened once, at creation, into an
 * IndexColorModel by running every lookup entry through the base converter.
 */
package com.solvalio.b.colors;

import com.solvalio.document2.RenderContext;
import com.solvalio.render.functions.Function;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.color.ICC_Profile;
import java.awt.image.IndexColorModel;

public class ColorSpaces {

    /**
     * Keys shared by the CalGray and CalRGB branches, always looked up through getIgnoreCase.
     */
    private static final String WHITE_POINT_KEY = "whitepoint"; //$NON-NLS-1$
    private static final String BLACK_POINT_KEY = "blackpoint"; //$NON-NLS-1$
    private static final String GAMMA_KEY = "gamma"; //$NON-NLS-1$
    private static final String MATRIX_KEY = "matrix"; //$NON-NLS-1$

    /**
     * Returns a double array filled in with the content of an array up to the
     * given size. If no array is given, every entry gets the default value
     * instead.
     * 
     * @param array
     * @param size
     * @param defaultValue
     * @return the computed array
     */
    public static double[] readDoubleArray(PdfArray array, int size, double defaultValue) {
	// With a null array every slot gets defaultValue, so size 3 and default 1.0 give {1.0, 1.0,
	// 1.0}; otherwise only the first size entries of the array are read.
	double[] output = new double[size];
	for (int i = 0; i < size; i++) {
	    if (array == null) {
		output[i] = defaultValue;
	    } else {
		output[i] = NumberUtil.toDouble(array.get(i));
	    }
	}
	return output;
    }

    /**
     * Device names and Pattern are matched before resources is touched, so they work with a null
     * resources dictionary; a bare Pattern name gets a DelegatingConverter with no base.
     */
    public static ColorConverter createColorSpace(String name, PdfDictionary resources, RenderContext context) throws PDFException {
	if (NumberUtil.matches(name, "DeviceRGB") //$NON-NLS-1$
		|| NumberUtil.matches(name, "RGB")) { //$NON-NLS-1$
	    return new RgbConverter();
	} else if (NumberUtil.matches(name, "DeviceGray") //$NON-NLS-1$
		|| NumberUtil.matches(name, "G")) { //$NON-NLS-1$
	    return new GrayConverter();
	} else if (NumberUtil.matches(name, "DeviceCMYK") //$NON-NLS-1$
		|| NumberUtil.matches(name, "CMYK")) { //$NON-NLS-1$
	    return new CmykConverter();
	} else if (NumberUtil.matches(name, "Pattern")) { //$NON-NLS-1$
	    return new DelegatingConverter(null);
	}

	if (resources == null) {
	    throw new PDFException("Unable to find color space resource."); //$NON-NLS-1$
	}

	// Any other name must be a key in resources whose value resolves to a color space array, which
	// the array overload then handles.
	PdfArray a = (PdfArray) PdfObject.resolve(resources.get(name));
	if (a == null) {
	    throw new PDFException("Invalid color space name: " + name); //$NON-NLS-1$
	} else {
	    return createColorSpace(a, resources, context);
	}
    }

    public static ColorConverter createColorSpace(PdfArray a, PdfDictionary resources, RenderContext context) throws PDFException {

	// Element 0 is the family name; each branch below reads the remaining elements by fixed
	// position.
	String name = ((PdfName) a.get(0)).getName();

	if (NumberUtil.matches(name, "calgray")) { //$NON-NLS-1$
	    PdfDictionary d = (PdfDictionary) a.get(1);
	    PdfArray whitePoint = (PdfArray) PdfObject.resolve(d.getIgnoreCase(WHITE_POINT_KEY));
	    PdfArray blackPoint = (PdfArray) PdfObject.resolve(d.getIgnoreCase(BLACK_POINT_KEY));
	    // Gamma is kept as a plain PdfObject and not resolved here, whereas the CalRGB branch
	    // requires an array.
	    PdfObject gamma = d.getIgnoreCase(GAMMA_KEY);

	    return new ExponentialConverter(whitePoint, blackPoint, gamma);
	} else if (NumberUtil.matches(name, "calrgb")) { //$NON-NLS-1$
	    PdfDictionary d = (PdfDictionary) a.get(1);
	    PdfArray whitePoint = (PdfArray) PdfObject.resolve(d.getIgnoreCase(WHITE_POINT_KEY));
	    PdfArray blackPoint = (PdfArray) PdfObject.resolve(d.getIgnoreCase(BLACK_POINT_KEY));
	    PdfArray gamma = (PdfArray) PdfObject.resolve(d.getIgnoreCase(GAMMA_KEY));
	    PdfArray matrix = (PdfArray) PdfObject.resolve(d.getIgnoreCase(MATRIX_KEY));

	    return new CalRgbConverter(whitePoint, blackPoint, gamma, matrix);
	} else if (NumberUtil.matches(name, "lab")) { //$NON-NLS-1$
	    return new NullConverter();
	} else if (NumberUtil.matches(name, "calcmyk")) { //$NON-NLS-1$
	    // CalCMYK reads no parameters and reuses the device CMYK converter.
	    return new CmykConverter();
	} else if (NumberUtil.matches(name, "Pattern")) { //$NON-NLS-1$
	    ColorConverter baseConverter;
	    // A Pattern array may carry an underlying space at index 1, as a name or an array; with
	    // only the family name, RGB is used as the base.
	    if (a.size() > 1) {
		PdfObject base = PdfObject.resolve(a.get(1));
		if (base instanceof PdfArray) {
		    baseConverter = createColorSpace((PdfArray) base, resources, context);
		} else {
		    baseConverter = createColorSpace(((PdfName) base).getName(), resources, context);
		}
	    } else {
		baseConverter = new RgbConverter();
	    }

	    return new DelegatingConverter(baseConverter);
	} else if (NumberUtil.matches(name, "separation")) { //$NON-NLS-1$
	    String colorantName = ((PdfName) a.get(1)).getName();

	    ColorConverter alternate;
	    // The alternate space can be an inline array or a name, and a name goes through the
	    // resource lookup again.
	    PdfObject alternateObj = PdfObject.resolve(a.get(2));
	    if (alternateObj instanceof PdfArray) {
		alternate = createColorSpace((PdfArray) alternateObj, resources, context);
	    } else {
		alternate = createColorSpace(((PdfName) alternateObj).getName(), resources, context);
	    }

	    // The tint transform is passed unresolved so that, when it is an indirect reference, the
	    // context's factory can return its cached Function.
	    Function transform = context.getFunctionFactory().create(a.get(3));
	    return new SeparationConverter(colorantName, alternate, transform);
	} else if (NumberUtil.matches(name, "indexed") || NumberUtil.matches(name, "I")) { //$NON-NLS-1$ //$NON-NLS-2$
	    PdfObject baseObj = PdfObject.resolve(a.get(1));
	    ColorConverter base = null;

	    if (baseObj instanceof PdfName) {
		base = createColorSpace(((PdfName) baseObj).getName(), resources, context);
	    } else if (baseObj instanceof PdfArray) {
		base = createColorSpace((PdfArray) baseObj, resources, context);
	    } else {
		throw new PDFException("Invalid indexed color space definition."); //$NON-NLS-1$
	    }

	    // hiVal is the highest valid index, so the palette holds hiVal + 1 entries;
	    // buildIndexColorModel enforces the 0-255 bound.
	    int hiVal = NumberUtil.toInt(a.get(2));
	    IndexColorModel indexColor = buildIndexColorModel(base, PdfObject.resolve(a.get(3)), hiVal);
	    return new IndexedConverter(indexColor);
	} else if (NumberUtil.matches(name, "iccbased")) { //$NON-NLS-1$

	    PdfStream stream = (PdfStream) PdfObject.resolve(a.get(1));
	    // The component count is read before parsing because only the fallback needs it, when the
	    // stream has no Alternate entry.
	    int numComponents = NumberUtil.toInt(stream.getIgnoreCase("n")); //$NON-NLS-1$

	    try {
		ICC_Profile profile = ICC_Profile.getInstance(stream.getDecodedData());
		return new IccConverter(profile);
	    } catch (Throwable t) {
		PdfObject alternateObj = PdfObject.resolve(stream.getIgnoreCase("alternate")); //$NON-NLS-1$

		if (alternateObj == null) {
		    if (numComponents == 1) {
			return new GrayConverter();
		    } else if (numComponents == 3) {
			return new RgbConverter();
		    } else if (numComponents == 4) {
			return new CmykConverter();
		    } else {
			throw new PDFException("Invalid ICC based color space."); //$NON-NLS-1$
		    }
		}

		if (alternateObj instanceof PdfArray) {
		    return createColorSpace((PdfArray) alternateObj, resources, context);
		} else {
		    return createColorSpace(((PdfName) alternateObj).getName(), resources, context);
		}
	    }
	}

	throw new PDFException("Unsupported color space: " + name); //$NON-NLS-1$
    }

    /**
     * Builds and returns a IndexColorModel that corresponds to the table in the
     * PDF document.
     * 
     * @param base
     * @param lookup the lookup table
     * @param hival
     * @return
     * @throws PDFException
     */
    private static IndexColorModel buildIndexColorModel(ColorConverter base, PdfObject lookup, int hival) throws PDFException {
	byte[] buffer;

	if (hival < 0 || hival > 255) {
	    throw new PDFException("Invalid hival in indexed color space: " + hival); //$NON-NLS-1$
	}

	// Bytes the lookup table must supply, one per component per entry; hival 255 over a
	// three-component base needs 256 * 3 = 768 bytes.
	int tableLength = (hival + 1) * base.getNumComponents();

	if (lookup instanceof PdfStream) {
	    buffer = ((PdfStream) lookup).getDecodedData();
	} else if (lookup instanceof PdfString) {
	    PdfString s = (PdfString) lookup;
	    char[] chars = s.getChars();
	    if (chars == null || chars.length < tableLength) {
		throw new PDFException("Invalid lookup table in indexed color space."); //$NON-NLS-1$
	    }
	    buffer = new byte[tableLength];
	    for (int i = 0; i < tableLength; i++) {
		// Each char is cast to a byte, keeping its low 8 bits, and only the first tableLength
		// chars are copied.
		buffer[i] = (byte) chars[i];
	    }
	} else {
	    throw new PDFException("Invalid lookup table in indexed color space."); //$NON-NLS-1$
	}

	// This repeats the length check for the stream branch, whose decoded data may be null or
	// short; longer data is accepted and the excess ignored.
	if (buffer == null || buffer.length < tableLength) {
	    throw new PDFException("Invalid lookup table in indexed color space."); //$NON-NLS-1$
	}

	// The palette is always stored as interleaved 8-bit red, green and blue, whatever the base
	// space's component count.
	byte[] xlat = new byte[3 * (hival + 1)];

	int[] c = new int[base.getNumComponents()];
	int v;

	for (int i = 0; i < hival + 1; i++) {

	    for (int j = 0; j < base.getNumComponents(); j++) {
		// Entry i starts at byte i * components; each byte is masked to 0-255 before going to the
		// base converter.
		c[j] = buffer[i * base.getNumComponents() + j] & 0xFF;
	    }

	    v = base.toRGB(c);

	    // The packed int is split high to low into the three palette bytes; for example, 0x336699
	    // becomes 0x33, 0x66 and 0x99.
	    xlat[i * 3] = (byte) ((v & 0xFF0000) >> 16);
	    xlat[i * 3 + 1] = (byte) ((v & 0xFF00) >> 8);
	    xlat[i * 3 + 2] = (byte) (v & 0xFF);
	}

	// This builds a palette of 8 bits per pixel with hival + 1 entries, colors read from offset 0,
	// and no alpha.
	return new IndexColorModel(8, hival + 1, xlat, 0, false);
    }
}
