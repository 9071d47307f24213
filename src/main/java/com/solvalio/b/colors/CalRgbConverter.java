/*
 * Converts CalRGB components to an sRGB Color. It applies a per-component gamma, then the
 * document's matrix into CIE XYZ, then the shared XYZ-to-sRGB matrix, and finally clamps and
 * applies a 1/2.2 gamma.
 */
package com.solvalio.b.colors;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Color;

public class CalRgbConverter implements ColorConverter {

	private double[] gammas;
	private double[] matrix;

	public CalRgbConverter(PdfArray whitePoint, PdfArray blackPoint, PdfArray gamma, PdfArray matrix) {
		gammas = ColorSpaces.readDoubleArray(gamma, 3, 1);
		// The nine matrix entries are read in order. When the array is absent, the identity matrix
		// passes the gamma-corrected components straight through as X, Y and Z.
		if (matrix != null) {
			this.matrix = new double[9];
			for(int i=0; i<9; ++i) {
				this.matrix[i] = NumberUtil.toDouble(matrix.get(i));
			}
		} else {
			this.matrix = new double[] { 1, 0, 0, 
													   0, 1, 0,
													   0, 0, 1};
		}
	}

	@Override
	public Color toColor(float[] input) {
		// Gamma correction
		input[0] = (float)Math.pow(input[0], gammas[0]);
		input[1] = (float)Math.pow(input[1], gammas[1]);
		input[2] = (float)Math.pow(input[2], gammas[2]);

		// Matrix transformation into CIE XYZ
		double X = input[0] * matrix[0] + input[1] * matrix[3] + input[2] * matrix[6];
		double Y = input[0] * matrix[1] + input[1] * matrix[4] + input[2] * matrix[7];
		double Z = input[0] * matrix[2] + input[1] * matrix[5] + input[2] * matrix[8];

		// Matrix transformation into sRGB
		double r = xyzToSrgbMatrix[0] * X + xyzToSrgbMatrix[3] * Y + xyzToSrgbMatrix[6] * Z;
		double g = xyzToSrgbMatrix[1] * X + xyzToSrgbMatrix[4] * Y + xyzToSrgbMatrix[7] * Z;
		double b = xyzToSrgbMatrix[2] * X + xyzToSrgbMatrix[5] * Y + xyzToSrgbMatrix[8] * Z;

		// Apply calibrated gamma for sRGB
		r = Math.max(0, Math.min(1, r));
		g = Math.max(0, Math.min(1, g));
		b = Math.max(0, Math.min(1, b));
		r = Math.pow(r, 1 / 2.2d);
		g = Math.pow(g, 1 / 2.2d);
		b = Math.pow(b, 1 / 2.2d);

		return new Color((float)r, (float)g, (float)b);
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	@Override
	public int toRGB(int[] input) {
		// Each 0–255 value is scaled to 0–1, so 255 becomes 1.0, and the result is packed ARGB.
		return this.toColor(new float[]{(float)(input[0] / 255.0), (float)(input[1] / 255.0), (float)(input[2] / 255.0)}).getRGB();
	}

	public String getName(int numComponents) {
		return "CalRGB";
	}
	
	public float getDecodeMin(int comp) {
		return 0;
	}
	
	public float getDecodeMax(int comp) {
		return 1;
	}
}
