/*
 * Maps one input component to a color. The component is raised to the exponent, used to
 * interpolate between two XYZ endpoint colors, then converted through the shared XYZ-to-sRGB
 * matrix and clamped.
 */
package com.solvalio.b.colors;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Color;

// Also known as interpolation converter
public class ExponentialConverter implements ColorConverter {

	double[] maxColor;
	double[] minColor;
	double exponent;

	public ExponentialConverter(double[] maxColor, double[] minColor, double exponent) {
		this.maxColor = maxColor;
		this.minColor = minColor;
		this.exponent = exponent;
	}

	public ExponentialConverter(PdfArray maxColor, PdfArray minColor, PdfObject exponent) {
		this.maxColor = ColorSpaces.readDoubleArray(maxColor, 3, 0);
		this.minColor = ColorSpaces.readDoubleArray(minColor, 3, 0);
		// A missing exponent becomes 1, which makes the interpolation linear.
		if (exponent == null)
			this.exponent = 1;
		else
			this.exponent = NumberUtil.toDouble(exponent);
	}

	@Override
	public Color toColor(float[] input) {
		double c = Math.pow(input[0], exponent);
		// Example: exponent 2 and input 0.5 give c = 0.25, so X lies a quarter of the way from
		// minColor[0] to maxColor[0].
		double X = minColor[0] + c * (maxColor[0] - minColor[0]);
		double Y = minColor[1] + c * (maxColor[1] - minColor[1]);
		double Z = minColor[2] + c * (maxColor[2] - minColor[2]);

		double R = xyzToSrgbMatrix[0] * X + xyzToSrgbMatrix[3] * Y + xyzToSrgbMatrix[6] * Z;
		double G = xyzToSrgbMatrix[1] * X + xyzToSrgbMatrix[4] * Y + xyzToSrgbMatrix[7] * Z;
		double B = xyzToSrgbMatrix[2] * X + xyzToSrgbMatrix[5] * Y + xyzToSrgbMatrix[8] * Z;

		// The result is only clamped, with no output gamma, unlike the CalRGB conversion.
		R = Math.max(0f, Math.min(1f, R));
		G = Math.max(0f, Math.min(1f, G));
		B = Math.max(0f, Math.min(1f, B));

		return new Color((float) R, (float) G, (float) B);
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public int toRGB(int[] input) {
		// The single 0–255 value is scaled to 0–1 before conversion.
		return this.toColor(new float[] { (float)(input[0] / 255d) }).getRGB();
	}
}
