/*
 * Turns pattern objects from the document into AWT paints, one paint per pattern dictionary.
 * getPaint resolves the reference and returns the cached paint when there is one. Otherwise
 * createPaint reads the pattern type and builds a tiling pattern from a stream, or a shading paint
 * from anything else, and the result is stored for later calls. The key and code constants are
 * shared with the paint classes in this package.
 */
package com.solvalio.paint;

import com.solvalio.b.colors.ColorConverter;
import com.solvalio.b.colors.ColorSpaces;
import com.solvalio.document2.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;

public class PatternPaintFactory {
	/**
	 * Keyed by the resolved pattern dictionary; once stored, a key keeps its first paint whatever
	 * render context or page height later calls pass.
	 */
	private Hashtable patternCache = new Hashtable();
	
	/**
	 * Dictionary keys are looked up ignoring case. The SHADING codes are also what ShadingPaint
	 * checks to choose between axial and radial drawing.
	 */
	protected static final String PATTERN_TYPE_KEY = "PatternType";
	protected static final String PAINT_TYPE_KEY = "PaintType";
	protected static final int PAINT_TYPE_COLORED = 1;
	protected static final int PAINT_TYPE_UNCOLORED = 2;
	protected static final String TILING_TYPE_KEY = "TilingType";
	protected static final int TILING_CONSTANT_SPACING = 1;
	protected static final int TILING_NO_DISTORTION = 2;
	protected static final int PATTERN_TYPE_SHADING = 2;
	protected static final String BBOX_KEY = "BBox";
	protected static final String X_STEP_KEY = "XStep";
	protected static final String Y_STEP_KEY = "YStep";
	protected static final String RESOURCES_KEY = "Resources";
	protected static final String MATRIX_KEY = "Matrix";
	protected static final String SHADING_TYPE_KEY = "ShadingType";
	protected static final int SHADING_FUNCTION = 1;
	protected static final int SHADING_AXIAL = 2;
	protected static final int SHADING_RADIAL = 3;
	protected static final int SHADING_FREE_FORM = 4;
	protected static final int SHADING_LATTICE = 5;
	protected static final int SHADING_COONS = 6;
	protected static final int SHADING_TENSOR = 7;
	protected static final String COLOR_SPACE_KEY = "ColorSpace";
	private static final String SHADING_KEY = "Shading";
	private static final String BACKGROUND_KEY = "Background";


	public PatternPaintFactory() {
	}

	/**
	 * Example: two calls whose references resolve to the same dictionary build one paint and
	 * return that same object both times.
	 */
	public Paint getPaint(PdfReference reference, RenderContext rc, float pageHeight) throws PDFException {
		PdfDictionary patternObj = (PdfDictionary)PdfObject.resolve(reference);
		Paint pattern = (Paint)patternCache.get(patternObj);
		if (pattern != null)
			return pattern;
		
		Paint paint = createPaint(patternObj, rc, pageHeight);
		patternCache.put(patternObj, paint);
		
		return paint;
	}

	private Paint createPaint(PdfDictionary patternObj, RenderContext rc, float pageHeight) throws PDFException {
		int patternType = NumberUtil.toInt(patternObj.getIgnoreCase(PATTERN_TYPE_KEY));
		
		// Type 1 is tiling and must be a stream, since the tile content is parsed from the stream
		// data; a plain dictionary throws.
		if (patternType == 1){
			if (!(patternObj instanceof PdfStream))
				throw new PDFException("Invalid pattern object.");
			
			return new TilingPattern((PdfStream)patternObj, rc, pageHeight);
		} else if (DebugSettings.isDebug()) {
			int shadingType = NumberUtil.toInt(((PdfDictionary)PdfObject.resolve(patternObj.getIgnoreCase(SHADING_KEY))).getIgnoreCase(SHADING_TYPE_KEY));
			if (shadingType != SHADING_AXIAL && shadingType != SHADING_RADIAL)
				throw new PDFException("Shading patterns not supported.");
		}
		return new ShadingPaint(patternObj, rc, pageHeight);
	}

	private Paint createShadingPaint(PdfStream stream, RenderContext rc) throws PDFException {
		PdfDictionary patternObj = (PdfDictionary)PdfObject.resolve(stream.getIgnoreCase(SHADING_KEY));
		NumberUtil.toInt(patternObj.getIgnoreCase(SHADING_TYPE_KEY));
		PdfObject colorSpaceObj = PdfObject.resolve(patternObj.getIgnoreCase(COLOR_SPACE_KEY));
		
		ColorConverter converter;
		
		if (colorSpaceObj instanceof PdfName) {
			converter = ColorSpaces.createColorSpace(((PdfName)colorSpaceObj).getName(), null, rc);
		} else {
			if (!(colorSpaceObj instanceof PdfArray))
				throw new PDFException("Unsupported pattern color space.");
			PdfArray array = (PdfArray)colorSpaceObj;
			PdfName baseName = (PdfName)array.get(0);
			converter = ColorSpaces.createColorSpace(array, null, rc);
		}
		
		PdfArray backgroundObj = (PdfArray)patternObj.getIgnoreCase(BACKGROUND_KEY);
		
		if (backgroundObj != null) {
			float comps[] = new float[backgroundObj.size()];
			for(int i = 0; i < backgroundObj.size(); i++) {
				comps[i] = NumberUtil.toFloat(backgroundObj.get(i));
			}
			
			converter.toColor(comps);
		}
		
		NumberUtil.toRectangle((PdfArray)PdfObject.resolve(stream.getIgnoreCase(BBOX_KEY)));
		
		AffineTransform matrix = new AffineTransform();
		if (stream.getIgnoreCase(MATRIX_KEY) != null){
			PdfArray matrixObj = (PdfArray)PdfObject.resolve(stream.getIgnoreCase(MATRIX_KEY));
			matrix = new AffineTransform(
					NumberUtil.toDouble(matrixObj.get(0)),
					NumberUtil.toDouble(matrixObj.get(1)),
					NumberUtil.toDouble(matrixObj.get(2)),
					NumberUtil.toDouble(matrixObj.get(3)),
					NumberUtil.toDouble(matrixObj.get(4)),
					NumberUtil.toDouble(matrixObj.get(5)));
		}
		
		return Color.black;
	}
}
