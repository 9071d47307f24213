/*
 * Paints axial and radial shadings by precomputing a table of colours over the shading parameter
 * and finding, for each device pixel, its parameter in pattern space. The constructor reads the
 * shading, evaluates its functions into the table and builds the pattern-to-drawing transform.
 * createContext inverts that transform together with the drawing transform, and ShadingContext
 * maps each pixel centre back, calls parameter and looks up the colour.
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
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.render.functions.Function;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The paint of a shading pattern. Axial (type 2) and radial (type 3) shadings are painted through
 * their functions; other types paint nothing.
 */
public class ShadingPaint implements Paint {
	/**
	 * Table size; a parameter s selects entry round(s*255), so s=0.5 picks entry 128.
	 */
	private static final int STEPS = 256;

	private int shadingType;
	private double[] coords;
	/**
	 * Whether to paint beyond s=0 and s=1; both stay false when Extend is absent.
	 */
	private boolean[] extend = new boolean[2];
	/** Pattern space to drawing space. */
	private AffineTransform patternTransform;
	/** ARGB colours for s = 0..1 in STEPS steps. */
	private int[] colors = new int[STEPS];

	public ShadingPaint(PdfDictionary dict, RenderContext rc, float pageHeight) throws PDFException {
		PdfDictionary shading = (PdfDictionary)PdfObject.resolve(dict.getIgnoreCase("Shading"));
		shadingType = NumberUtil.toInt(shading.getIgnoreCase("ShadingType"));
		// Other types return here with patternTransform null, which makes createContext hand out a
		// blank context.
		if (shadingType != PatternPaintFactory.SHADING_AXIAL && shadingType != PatternPaintFactory.SHADING_RADIAL)
			return;

		PdfObject csObj = PdfObject.resolve(shading.getIgnoreCase("ColorSpace"));
		ColorConverter converter;
		if (csObj instanceof PdfName)
			converter = ColorSpaces.createColorSpace(((PdfName)csObj).getName(), null, rc);
		else
			converter = ColorSpaces.createColorSpace((PdfArray)csObj, null, rc);

		// Axial coords are x0,y0,x1,y1 and radial coords are x0,y0,r0,x1,y1,r1, matching the
		// indexes used in parameter.
		coords = ColorSpaces.readDoubleArray((PdfArray)PdfObject.resolve(shading.getIgnoreCase("Coords")), shadingType == PatternPaintFactory.SHADING_AXIAL ? 4 : 6, 0);
		double[] domain = new double[] {0, 1};
		if (shading.getIgnoreCase("Domain") != null)
			domain = ColorSpaces.readDoubleArray((PdfArray)PdfObject.resolve(shading.getIgnoreCase("Domain")), 2, 0);
		PdfArray extendArray = (PdfArray)PdfObject.resolve(shading.getIgnoreCase("Extend"));
		if (extendArray != null) {
			extend[0] = NumberUtil.isTrue(extendArray.get(0));
			extend[1] = NumberUtil.isTrue(extendArray.get(1));
		}

		// One n-output function, or an array of n one-output functions.
		PdfObject fnObj = PdfObject.resolve(shading.getIgnoreCase("Function"));
		Function[] functions;
		if (fnObj instanceof PdfArray) {
			PdfArray fnArray = (PdfArray)fnObj;
			functions = new Function[fnArray.size()];
			for (int i = 0; i < functions.length; i++)
				functions[i] = rc.getFunctionFactory().create(fnArray.get(i));
		} else {
			functions = new Function[] { rc.getFunctionFactory().create(shading.getIgnoreCase("Function")) };
		}

		for (int i = 0; i < STEPS; i++) {
			// t walks the domain evenly: with domain 0..1, entry 0 is t=0, entry 51 is t=0.2 and
			// entry 255 is t=1.
			float t = (float)(domain[0] + (domain[1] - domain[0]) * i / (STEPS - 1));
			float[] comps;
			if (functions.length == 1) {
				comps = functions[0].evaluate(new float[] { t });
			} else {
				comps = new float[functions.length];
				for (int j = 0; j < functions.length; j++)
					comps[j] = functions[j].evaluate(new float[] { t })[0];
			}
			// Alpha is forced to fully opaque, so only pixels left unpainted by getRaster stay
			// transparent.
			colors[i] = converter.toColor(comps).getRGB() | 0xFF000000;
		}

		AffineTransform matrix = new AffineTransform();
		PdfArray matrixObj = (PdfArray)PdfObject.resolve(dict.getIgnoreCase("Matrix"));
		if (matrixObj != null)
			matrix = new AffineTransform(ColorSpaces.readDoubleArray(matrixObj, 6, 0));
		// A point is mapped by the pattern matrix first and then flipped to the page, with y
		// becoming pageHeight - y.
		patternTransform = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
		patternTransform.concatenate(matrix);
	}

	public int getTransparency() {
		return Paint.TRANSLUCENT;
	}

	public void fillPath(Graphics2D gfx, GeneralPath path, Color bg){
		gfx.fill(path);
	}

	public PaintContext createContext(ColorModel model, Rectangle deviceSpace, Rectangle2D userSpace, AffineTransform transform, RenderingHints hints) {
		if (patternTransform == null)
			return new BlankPaintContext();
		try {
			// Device pixels go back through the drawing transform, then into pattern space.
			AffineTransform inverse = patternTransform.createInverse();
			// The result is P^-1 times T^-1, so a device point meets T^-1 first and then P^-1; a
			// singular matrix falls back to a blank context.
			inverse.concatenate(transform.createInverse());
			return new ShadingContext(inverse);
		} catch (NoninvertibleTransformException e) {
			return new BlankPaintContext();
		}
	}

	/**
	 * The parameter s of a point in pattern space, or NaN where the shading paints nothing.
	 */
	private double parameter(double px, double py) {
		double s;
		// Axial: s is the projection of the point on the axis as a fraction of the axis length.
		// Axis (0,0)-(100,0) and point (25,40) give s=0.25, and a zero-length axis gives 0.
		if (shadingType == PatternPaintFactory.SHADING_AXIAL) {
			double dx = coords[2] - coords[0], dy = coords[3] - coords[1];
			double len = dx * dx + dy * dy;
			s = len == 0 ? 0 : ((px - coords[0]) * dx + (py - coords[1]) * dy) / len;
			return clamp(s);
		}
		// Radial: the largest s whose circle, with a radius not below 0, contains the point.
		double cdx = coords[3] - coords[0], cdy = coords[4] - coords[1], dr = coords[5] - coords[2];
		double pdx = px - coords[0], pdy = py - coords[1], r0 = coords[2];
		// The circle for s has centre c0+s*cd and radius r0+s*dr. Setting distance equal to radius
		// gives a*s^2 - 2*b*s + c = 0, so the roots are (b ± sqrt(b^2-a*c))/a, or c/(2b) when a is
		// 0.
		double a = cdx * cdx + cdy * cdy - dr * dr;
		double b = pdx * cdx + pdy * cdy + r0 * dr;
		double c = pdx * pdx + pdy * pdy - r0 * r0;
		double[] roots;
		if (a == 0) {
			roots = b == 0 ? new double[0] : new double[] { c / (2 * b) };
		} else {
			double disc = b * b - a * c;
			if (disc < 0)
				return Double.NaN;
			double s1 = (b + Math.sqrt(disc)) / a, s2 = (b - Math.sqrt(disc)) / a;
			roots = new double[] { Math.max(s1, s2), Math.min(s1, s2) };
		}
		// Example: both centres at the origin, r0=0, r1=100, point at distance 50. Then a=-10000,
		// b=0, c=2500 and the roots are 0.5 and -0.5; 0.5 has radius 50 and is returned.
		for (int i = 0; i < roots.length; i++) {
			if (r0 + roots[i] * dr >= 0 && !Double.isNaN(clamp(roots[i])))
				return clamp(roots[i]);
		}
		return Double.NaN;
	}

	private double clamp(double s) {
		// Outside 0..1 the value snaps to the nearer end if that end is extended; otherwise NaN
		// marks the pixel as unpainted.
		if (s < 0)
			return extend[0] ? 0 : Double.NaN;
		if (s > 1)
			return extend[1] ? 1 : Double.NaN;
		return s;
	}

	private class ShadingContext implements PaintContext {
		private AffineTransform inverse;

		ShadingContext(AffineTransform inverse) {
			this.inverse = inverse;
		}

		public void dispose() {
		}

		public ColorModel getColorModel() {
			return ColorModel.getRGBdefault();
		}

		public Raster getRaster(int x, int y, int w, int h) {
			WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
			int[] pixels = new int[w * h];
			Point2D.Double p = new Point2D.Double();
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					// Pixel centres are sampled; pixels that get NaN keep the value 0, which is
					// transparent in the default ARGB model.
					p.setLocation(x + i + 0.5, y + j + 0.5);
					inverse.transform(p, p);
					double s = parameter(p.x, p.y);
					if (!Double.isNaN(s))
						pixels[j * w + i] = colors[(int)Math.round(s * (STEPS - 1))];
				}
			}
			raster.setDataElements(0, 0, w, h, pixels);
			return raster;
		}
	}
}
